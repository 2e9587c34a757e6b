package com.almero.multimedia.common;

import java.net.URI;
import java.net.URL;

/**
 * URL helpers for the cloud feeds.
 */
public class URIUtils {

    /**
     * Percent-encodes the path (and query) of an absolute URL whose file names may hold spaces
     * or non-ASCII characters, e.g. "http://h:1/a b.jpg" gives "http://h:1/a%20b.jpg".
     */
    public static String encodePath(String url) throws Exception {
        URL u = new URL(url);
        URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
        return uri.toASCIIString();
    }
}
