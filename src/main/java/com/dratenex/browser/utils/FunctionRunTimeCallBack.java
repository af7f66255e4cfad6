/*
 * Lets a lambda run once through countTime, which logs its wall-clock duration in milliseconds.
 */
package com.dratenex.browser.utils;

import android.util.Log;

public interface FunctionRunTimeCallBack {
    void doSometing();

    static void countTime(FunctionRunTimeCallBack func){
        long start = System.currentTimeMillis();
        func.doSometing();
        Log.i("Kestrel countime",String.format("方法使用时间 %d ms", System.currentTimeMillis()-start));
    }
}
