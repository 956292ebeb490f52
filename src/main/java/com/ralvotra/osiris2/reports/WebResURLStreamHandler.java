/*
 * URL handler for the webresource protocol that resolves paths through ReportUtil's factory in
 * developer mode and returns null otherwise.
 */
package com.ralvotra.osiris2.reports;

import com.ralvotra.util.URLStreamHandler;

import java.net.URL;

public class WebResURLStreamHandler extends URLStreamHandler {
    
    private static final String KEY_NAME = "webresource"; 

    public String getProtocol() {
        return KEY_NAME; 
    }
    
    public URL getResource(String spath) {
        if ( ReportUtil.isDeveloperMode()) {
            return ReportUtil.factory.getWebResource(spath);
        }
        else {
            return null; 
        } 
    }
    
    
}
