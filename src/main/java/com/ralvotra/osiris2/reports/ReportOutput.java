/*
 * Wraps a filled JasperPrint together with the ReportModel that produced it, and answers the
 * viewer's display flags. Each flag comes from the model when there is one. Without a model the
 * local defaults apply: not dynamic, paginated, save and print allowed, back not allowed. Editing
 * is reported as not allowed in every case.
 */
package com.ralvotra.osiris2.reports;

import net.sf.jasperreports.engine.JasperPrint;

public class ReportOutput { 
    private ReportModel model;    
    private JasperPrint jprint; 
    
    private boolean dynamic = false;
    private boolean ignorePagination = false;
    private boolean allowSave = true;
    private boolean allowPrint = true;
    private boolean allowBack = false;
    
    public ReportOutput(JasperPrint jprint, ReportModel model) {
        // Only the print is required; a null model is accepted and makes the flag getters fall
        // back to the defaults below.
        if ( jprint == null ) {
            throw new IllegalArgumentException("JasperPrint must be set in ReportOutput object");
        }
        this.jprint = jprint; 
        this.model = model; 
    } 

    public ReportModel getModel() { return model; } 
    public JasperPrint getOutput() { return jprint; } 
    
    public boolean isDynamic() {
        if ( model == null ) return dynamic;
        
        return model.isDynamic();
    } 
    
    public boolean isIgnorePagination() { 
        if ( model == null ) return ignorePagination;
        
        return model.isIgnorePagination(); 
    } 
    
    public boolean isAllowSave() { 
        if ( model == null ) return allowSave;
        
        return model.isAllowSave(); 
    } 
    
    public boolean isAllowPrint() { 
        if ( model == null ) return allowPrint;
        
        return model.isAllowPrint(); 
    } 
    
    public boolean isAllowBack() { 
        if ( model == null ) return allowBack;
        
        return model.isAllowBack(); 
    } 
    
    public boolean isAllowEdit() { return false; } 
}
