package com.ralvotra.osiris2.reports;

import com.ralvotra.rcp.common.MsgBox;

import java.io.File;

import net.sf.jasperreports.engine.util.FileResolver;

public class CustomFileResolver implements FileResolver {
    
    private String parentName;
    
    public CustomFileResolver(String parentName) {
    }
    
    public File resolveFile(String name) {
        try {
            MsgBox.alert( name );
            return null;
        }
        catch(Exception e) {
            throw new RuntimeException( e );
        }
    }
    
}
