/*
 * Holds a process-wide web resource factory, and reports developer mode only when
 * osiris.developer.mode is exactly "true".
 */
package com.ralvotra.osiris2.reports;

import java.net.URL;

public final class ReportUtil {
    
    public static WebResourceFactory factory;
    
    public static boolean isDeveloperMode() {
        return "true".equals(System.getProperty("osiris.developer.mode"));
    }
    
    public static interface WebResourceFactory {
        URL getWebResource(String path);
    }
}
