/*
 * Maps a file extension to a MIME type through the JDK's file-name map.
 */
package com.raltezo.common.utils;

import java.net.URLConnection;

public final class MimeUtil {

    public static final String DEFAULT_MIME = "application/octet-stream";

    /**
     * @param extension 扩展名，不含点
     */
    public static String getMIME(String extension) {
        // The "file." prefix turns the extension into a file name the map can look up. An unknown
        // extension such as "bin" gives null, which becomes DEFAULT_MIME.
        return StringUtil.emptyToDefault(URLConnection.getFileNameMap().getContentTypeFor("file." + extension),
                DEFAULT_MIME);
    }
}
