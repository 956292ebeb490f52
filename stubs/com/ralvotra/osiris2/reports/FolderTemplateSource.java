/*
 * Stand-in for the report template server, which can't be had: it serves the templates
 * of a folder on this machine through SysReportTemplate itself.
 */
package com.ralvotra.osiris2.reports;

import java.util.List;
import java.util.Map;

public class FolderTemplateSource implements SysReportTemplateSource {
    
    private String rootPath;
    
    public FolderTemplateSource(String rootPath) {
        this.rootPath = rootPath;
    }
    
    public List<Map> getResources(String filepath) throws Exception {
        return new SysReportTemplate(rootPath, filepath).getResources();
    }
    
    public byte[] getContent(String path) throws Exception {
        return new SysReportTemplate(rootPath).getContent(path);
    }
    
    public void saveContent(String path, byte[] bytes, long lastModified) throws Exception {
        new SysReportTemplate(rootPath).saveContent(path, bytes, lastModified);
    }
}
