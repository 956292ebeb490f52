/*
 * Resolves file names asked for by JasperReports against a fixed parent directory. It shows each
 * requested name in an alert, returns null when the file does not exist, and rethrows any failure
 * as unchecked.
 */
package com.ralvotra.osiris2.reports;

import com.ralvotra.rcp.common.MsgBox;

import java.io.File;

import net.sf.jasperreports.engine.util.FileResolver;

public class CustomFileResolver implements FileResolver {
    
    private String parentName;
    
    public CustomFileResolver(String parentName) {
        this.parentName = parentName;
    }
    
    public File resolveFile(String name) {
        try {
            MsgBox.alert( name );
            File file = new File( parentName, name );
            return ( file.exists() ? file : null );
        }
        catch(Exception e) {
            throw new RuntimeException( e );
        }
    }
    
}
