/*
 * Stand-in for the maker's util library (com.ralvotra.util.URLStreamHandler), which can't be had:
 * a handler that opens the URL that getResource gives for the path of the one it is asked for.
 */
package com.ralvotra.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public abstract class URLStreamHandler extends java.net.URLStreamHandler {

    public abstract String getProtocol();

    public abstract URL getResource(String spath);

    protected URLConnection openConnection(URL u) throws IOException {
        URL url = getResource( u.getPath() );
        if ( url == null ) {
            throw new FileNotFoundException( u.toString() );
        }
        return url.openConnection();
    }
}
