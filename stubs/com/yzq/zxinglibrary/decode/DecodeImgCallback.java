/*
 * Stand-in for com.yzq.zxinglibrary.decode.DecodeImgCallback of the yzq "zxinglibrary" QR
 * scanner library, which no reachable registry serves. It is the callback of DecodeImgThread.
 */
package com.yzq.zxinglibrary.decode;

import com.google.zxing.Result;

public interface DecodeImgCallback {
    void onImageDecodeSuccess(Result result);

    void onImageDecodeFailed();
}
