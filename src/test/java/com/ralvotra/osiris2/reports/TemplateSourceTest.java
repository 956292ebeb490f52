/*
 * Tests SysReportTemplate working over an empty cache folder against a FolderTemplateSource on a
 * copy of the example templates. Sync fetches only what is missing or has a different time, upload
 * sends edited sources back and clears the cache, and getReport loads a report that fills through
 * SysReportTemplateClassLoader.
 */
package com.ralvotra.osiris2.reports;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TemplateSourceTest {
    
    @TempDir Path tmp;
    File sales;
    File cache;
    FolderTemplateSource src;
    SysReportTemplate template;
    
    @BeforeEach
    void setUp() throws Exception {
        File server = SysReportTemplateTest.copyTemplates(tmp.resolve("server"));
        sales = new File(server, "reports/sales");
        cache = tmp.resolve("cache").toFile();
        src = new FolderTemplateSource(server.getPath());
        template = new SysReportTemplate(cache.getPath(), "reports/sales/main.jasper");
    }
    
    @Test
    void syncFetchesWhatIsMissingOrChanged() throws Exception {
        // The first sync fetches three files, among them the main report, which is the only one
        // flagged main = 1.
        List<Map> stores = template.sync(src);
        assertEquals(3, stores.size());
        for (Map m: stores) {
            assertEquals(m.get("name").equals("/reports/sales/main.jasper") ? 1 : 0, m.get("main"));
        }
        File logo = new File(cache, "reports/sales/logo.png");
        File sub = new File(cache, "reports/sales/sub.jasper");
        assertEquals(new File(sales, "main.jrxml").lastModified(), new File(cache, "reports/sales/main.jasper").lastModified());
        
        // The cached logo gets new content but keeps its old time, so the next sync, which
        // compares times, leaves it alone. The server's sub.jrxml gets a new time, so sub.jasper
        // is fetched again and takes 1500000000000L.
        long time = logo.lastModified();
        Files.write(logo.toPath(), "kept".getBytes());
        logo.setLastModified(time);
        new File(sales, "sub.jrxml").setLastModified(1500000000000L);
        template.sync(src);
        assertEquals("kept", new String(Files.readAllBytes(logo.toPath())));
        assertEquals(1500000000000L, sub.lastModified());
        
        // Passing true also fetches the .jrxml sources, which gives local sources to edit.
        template.sync(src, true);
        assertTrue(new File(cache, "reports/sales/main.jrxml").exists());
        assertTrue(new File(cache, "reports/sales/sub.jrxml").exists());
    }
    
    @Test
    void uploadSendsChangedSourcesAndRemovesLocalCopies() throws Exception {
        template.sync(src, true);
        File main = new File(cache, "reports/sales/main.jrxml");
        String xml = new String(Files.readAllBytes(main.toPath()), "UTF-8").replace("#,##0.00", "#,##0.0");
        Files.write(main.toPath(), xml.getBytes("UTF-8"));
        main.setLastModified(1600000000000L);
        // The server's sub.jrxml changes content but keeps its time, so upload, seeing no time
        // difference, must not overwrite it with the cached copy.
        File serverSub = new File(sales, "sub.jrxml");
        long subTime = serverSub.lastModified();
        Files.write(serverSub.toPath(), "server copy".getBytes());
        serverSub.setLastModified(subTime);
        
        template.upload(src);
        File serverMain = new File(sales, "main.jrxml");
        assertEquals(xml, new String(Files.readAllBytes(serverMain.toPath()), "UTF-8"));
        assertEquals(1600000000000L, serverMain.lastModified());
        assertEquals("server copy", new String(Files.readAllBytes(serverSub.toPath())));
        // After upload, the cached reports folder is deleted.
        assertFalse(new File(cache, "reports").exists());
    }
    
    @Test
    void getReportSyncsAndFillsThroughTheClassLoader() throws Exception {
        // getReport syncs into the empty cache first, so it works without a prior sync call.
        JasperReport report = template.getReport(src);
        assertEquals("main", report.getName());
        
        Map<String, Object> params = new HashMap();
        params.put(JRParameter.REPORT_CLASS_LOADER, new SysReportTemplateClassLoader(template));
        JasperPrint print = JasperFillManager.fillReport(report, params, new JREmptyDataSource());
        assertTrue(JasperExportManager.exportReportToXml(print).contains("Sales of the month"));
    }
}
