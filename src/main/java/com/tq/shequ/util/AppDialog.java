package com.tq.shequ.util;

import android.text.TextUtils;

public class AppDialog {

    public static String resolveUrl(String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://")) {
            // Construct full URL
            if ("http://www.server.example".endsWith("/")) {
                url = "http://www.server.example" + stripLeadingSlash(url);
            } else {
                url = "http://www.server.example" + prependSlash(url);
            }
        }
        return url;
    }

    private static String prependSlash(String path) {
        if (!path.startsWith("/")) {
            return "/" + path;
        }
        return path;
    }

    private static String stripLeadingSlash(String path) {
        if (path.startsWith("/")) {
            return path.substring(1);
        }
        return path;
    }

    /**
     * @param path absolute local path
     */
    public static String toFileUrl(String path) {
        return "file://" + path;
    }

    /**
     * Resolve remote server url path
     */
    public static String resolveRemoteUrl(String path) {
        return resolveUrl(path);
    }

}
