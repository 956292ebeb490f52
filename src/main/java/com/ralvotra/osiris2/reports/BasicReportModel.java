/*
 * Base for report models whose subclasses supply the compiled main report and its data; the report
 * name defaults to null.
 */
package com.ralvotra.osiris2.reports;

import net.sf.jasperreports.engine.JasperReport;

public abstract class BasicReportModel extends ReportModel {
    public abstract JasperReport getMainReport();
    public abstract Object getReportData();    
    
    public String getReportName(){ return null;}
}
