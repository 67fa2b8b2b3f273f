package com.tq.shequ.util;

import android.text.TextUtils;

public class UrlUtils {

    /** The one server the API and the images come from: the same setting as ApiClient.SERVER_DOMAIN. */
    private static String server() {
        return System.getProperty("shequ.server", "https://www.service.example");
    }

    public static String resolveUrl(String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
            // Construct full URL
            String server = server();
            if (server.endsWith("/")) {
                url = server + stripLeadingSlash(url);
            } else {
                url = server + prependSlash(url);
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
