/*
 * Class loader whose getResource looks names up through a SysReportTemplate, resolving them under
 * its root and context and compiling .jasper files on demand; a null template gives null.
 */
package com.ralvotra.osiris2.reports;

import java.net.URL;

public class SysReportTemplateClassLoader extends ClassLoader {
    
    private SysReportTemplate template;

    public SysReportTemplateClassLoader(SysReportTemplate temp) { 
        template = temp; 
    }

    public URL getResource(String name) {
        try {
            if ( template == null ) return null;
            return template.getResource( name );
        }
        catch(RuntimeException re) {
            throw re; 
        }
        catch(Throwable ex) {
            throw new RuntimeException(ex);
        }
    }
    
}
