/*
 * File store used by sync and upload; the maps from getResources must carry name and a Long
 * lastmodified.
 */
package com.ralvotra.osiris2.reports;

import java.util.List;
import java.util.Map;

public interface SysReportTemplateSource {
    
    List<Map> getResources( String filepath ) throws Exception;
    
    byte[] getContent(String path) throws Exception;
    
    void saveContent(String path, byte[] bytes, long lastModified) throws Exception;
}
