/*
 * Plain holder of key, vlaue, ident and dir strings plus DLEntity and LiveDownloader references;
 * no logic.
 */
package com.dratenex.browser.primary;

import com.dratenex.browser.affairs.download.DLEntity;
import com.dratenex.browser.affairs.download.LiveDownloader;

public class PackStruct {
    public String key;
    public String vlaue;
    public String ident;
    public String dir;
    public DLEntity dl;
    public LiveDownloader LDl;
}
