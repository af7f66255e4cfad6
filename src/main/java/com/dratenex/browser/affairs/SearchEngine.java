/*
 * Lists the supported search engines, each with a numeric code, a display name and a URL template
 * in which %s marks the query. GetSearcher turns a code back into a constant, getResID maps a
 * constant to its icon and getUrl fills the template with a query.
 */
package com.dratenex.browser.affairs;

import android.net.Uri;

import com.dratenex.browser.R;

public enum SearchEngine
{
    Google(1, "Google", "https://www.google.com/search?q=%s"),
    Yahoo(2, "Yahoo", "https://search.yahoo.com/search?q=%s"),
    Baidu(3, "Baidu", "http://www.baidu.com/s?wd=%s"),
    Bing(4, "Bing", "http://www.bing.com/search?q=%s"),
    Duckduckgo(5, "DuckDuckGo", "https://duckduckgo.com/?q=%s"),
    Startpage(6, "StartPage", "https://startpage.com/do/search?query=%s"),
    Ask(7, "Ask", "http://www.ask.com/web?&q=%s"),
    Yandex(8, "Yandex", "https://yandex.ru/yandsearch?text=%s"),
    Qwant(9, "Qwant", "https://www.qwant.com/?q=%s&t=web");

    private int code;
    private String name;
    private String search;

    private SearchEngine(int code, String name, String search)
    {
        this.code = code;
        this.name = name;
        this.search = search;
    }


    /**
     * Linear scan over values(); a code no constant has, such as 0 or 10, falls back to Google
     * instead of returning null.
     */
    public static SearchEngine GetSearcher(int code)
    {
        for (SearchEngine s : SearchEngine.values())
        {
            if (s.code == code)
                return s;
        }

        return Google;
    }


    public int getCode()
    {
        return code;
    }


    public String getName()
    {
        return name;
    }


    /**
     * Each of the nine constants' codes has its own branch, so -1 is not returned for any of them.
     */
    public int getResID()
    {
        if (code == Google.code)
            return R.mipmap.icon_google;
        else if (code == Yahoo.code)
            return R.mipmap.icon_yahoo;
        else if (code == Baidu.code)
            return R.mipmap.icon_baidu;
        else if (code == Bing.code)
            return R.mipmap.icon_bing;
        else if (code == Duckduckgo.code)
            return R.mipmap.icon_duck;
        else if (code == Startpage.code)
            return R.mipmap.icon_startpage;
        else if (code == Ask.code)
            return R.mipmap.icon_ask;
        else if (code == Yandex.code)
            return R.mipmap.icon_yandex;
        else if (code == Qwant.code)
            return R.mipmap.icon_qwant;
        else
            return -1;
    }


    public String getSearch()
    {
        return search;
    }


    public String getUrl(String query)
    {
        return search.replace("%s", Uri.encode(query));
    }

}
