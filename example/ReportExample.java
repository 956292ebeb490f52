/*
 * Builds a report from templates served out of one folder: it loads the main report into a local
 * cache folder, fills it with rows taken from the command line, and writes a PDF. It then prints
 * what a further sync reports, the page count and the output's flags. The anonymous
 * BasicReportModel only hands the loaded report and the rows to the fill and to ReportOutput.
 */
import com.ralvotra.osiris2.reports.BasicReportModel;
import com.ralvotra.osiris2.reports.FolderTemplateSource;
import com.ralvotra.osiris2.reports.ReportOutput;
import com.ralvotra.osiris2.reports.SysReportTemplate;
import com.ralvotra.osiris2.reports.SysReportTemplateClassLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * The caller's part: syncs a report from a template server, fills it and writes a PDF.
 * Arguments: templates-folder cache-folder report-path output-pdf [item=amount ...]
 */
public class ReportExample {
    
    public static void main(String[] args) throws Exception {
        FolderTemplateSource source = new FolderTemplateSource(args[0]);
        final SysReportTemplate template = new SysReportTemplate(args[1], args[2]);
        
        final List<Map<String, ?>> rows = new ArrayList();
        for (int i = 4; i < args.length; i++) {
            // Splits on the first '=' only, so "pen=2.5" gives item "pen" and amount 2.5. An
            // argument with no '=' gives a single element, so pair[1] throws, and a non-numeric
            // amount makes Double.valueOf throw.
            String[] pair = args[i].split("=", 2);
            Map<String, Object> row = new HashMap();
            row.put("item", pair[0]);
            row.put("amount", Double.valueOf(pair[1]));
            rows.add(row);
        }
        
        final JasperReport report = template.getReport(source);
        BasicReportModel model = new BasicReportModel() {
            public JasperReport getMainReport() { return report; }
            public Object getReportData() { return rows; }
        };
        
        Map<String, Object> params = new HashMap();
        // The fill loads the resources the report refers to, such as subreports, through a loader
        // backed by the cached template.
        params.put(JRParameter.REPORT_CLASS_LOADER, new SysReportTemplateClassLoader(template));
        JasperPrint print = JasperFillManager.fillReport(model.getMainReport(), params, 
            new JRMapCollectionDataSource((List<Map<String, ?>>) model.getReportData()));
        
        ReportOutput output = new ReportOutput(print, model);
        JasperExportManager.exportReportToPdfFile(output.getOutput(), args[3]);
        
        for (Map m: template.sync(source)) {
            // Integer.valueOf(1).equals tolerates a missing or null "main" entry, which prints no
            // marker.
            System.out.println("synced: " + m.get("name") + (Integer.valueOf(1).equals(m.get("main")) ? " (main)" : ""));
        }
        System.out.println("pages: " + print.getPages().size());
        System.out.println("allowSave=" + output.isAllowSave() + " allowPrint=" + output.isAllowPrint() 
            + " allowBack=" + output.isAllowBack() + " dynamic=" + output.isDynamic());
    }
}
