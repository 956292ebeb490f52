/*
 * Default viewer flags; a subclass overrides only those it changes, as JasperHookTest does with
 * isAllowBack.
 */
package com.ralvotra.osiris2.reports;

public abstract class ReportModel {
    
    public boolean isDynamic() { return false; }
    public boolean isIgnorePagination() { return false; }
    public boolean isAllowSave() { return true; }
    public boolean isAllowPrint() { return true; }
    public boolean isAllowBack() { return false; }
}
