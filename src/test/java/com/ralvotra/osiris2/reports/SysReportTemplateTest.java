/*
 * Tests SysReportTemplate against a fresh copy of the example template folder, made in a temp
 * directory for each test. It covers listing a report's resources, scanning the folder with file,
 * name and Groovy closure filters, saving and removing files, and compiling .jrxml sources into
 * .jasper on read. The copy leaves out .jasper files, so the .jasper files the tests read are
 * compiled from their .jrxml.
 */
package com.ralvotra.osiris2.reports;

import static org.junit.jupiter.api.Assertions.*;

import groovy.lang.GroovyShell;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SysReportTemplateTest {
    
    @TempDir Path tmp;
    File server;
    File sales;
    
    /** Copies example/templates, the README example's template server, into dir (without compiled files). */
    static File copyTemplates(Path dir) throws IOException {
        Path from = Paths.get("example/templates");
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk visits a folder before its contents, so each directory exists before the
            // files under it are copied; the method reference lets the stream serve as an Iterable
            // for the loop.
            for (Path p: (Iterable<Path>) paths::iterator) {
                if ( p.toString().endsWith(".jasper") ) continue;
                Path to = dir.resolve(from.relativize(p).toString());
                if ( Files.isDirectory(p) ) Files.createDirectories(to);
                else Files.copy(p, to);
            }
        }
        return dir.toFile();
    }
    
    @BeforeEach
    void setUp() throws IOException {
        server = copyTemplates(tmp.resolve("server"));
        sales = new File(server, "reports/sales");
    }
    
    @Test
    void getResourcesListsSubreportsImagesAndHeaderinfo() throws Exception {
        File main = new File(sales, "main.jrxml");
        String xml = new String(Files.readAllBytes(main.toPath()), "UTF-8");
        // After the first image, adds one whose expression is a parameter, plus a file literally
        // named after that expression; the count of four shows that such an image is not listed as
        // a resource.
        xml = xml.replace("</image>", "</image><image><imageExpression><![CDATA[$P{LOGO}]]></imageExpression></image>");
        Files.write(main.toPath(), xml.getBytes("UTF-8"));
        // sub.jrxml refers back to main.jasper, so the count of four also shows that a report
        // reached twice is listed once.
        Files.write(new File(sales, "sub.jrxml").toPath(), "<subreportExpression><![CDATA[\"main.jasper\"]]></subreportExpression>".getBytes("UTF-8"));
        Files.write(new File(sales, "headerinfo").toPath(), "h".getBytes());
        Files.write(new File(sales, "$P{LOGO}").toPath(), "x".getBytes());
        
        Map<Object, Object> times = new HashMap();
        for (Map m: new SysReportTemplate(server.getPath(), "reports/sales/main.jasper").getResources()) {
            times.put(m.get("name"), m.get("lastmodified"));
        }
        assertEquals(4, times.size(), times.toString());
        // A .jasper entry carries the time of its .jrxml source, since only the source is in the
        // folder.
        assertEquals(main.lastModified(), times.get("main.jasper"));
        assertEquals(new File(sales, "sub.jrxml").lastModified(), times.get("sub.jasper"));
        assertEquals(new File(sales, "logo.png").lastModified(), times.get("logo.png"));
        assertEquals(new File(sales, "headerinfo").lastModified(), times.get("headerinfo"));
    }
    
    @Test
    void getResourcesScansWithEachKindOfHandler() throws Exception {
        SysReportTemplate template = new SysReportTemplate(server.getPath());
        FileFilter fileFilter = f -> f.getName().startsWith("main");
        FilenameFilter nameFilter = (d, n) -> n.endsWith(".png");
        Object closure = new GroovyShell().evaluate("{ f -> f.name == 'sub.jrxml' }");
        
        // Names are paths from the root with a leading slash; each filter matches exactly one file
        // here.
        assertEquals("[/reports/sales/main.jrxml]", names(template.getResources(fileFilter)));
        assertEquals("[/reports/sales/logo.png]", names(template.getResources(nameFilter)));
        assertEquals("[/reports/sales/sub.jrxml]", names(template.getResources(closure)));
    }
    
    static String names(List<Map> list) {
        List<Object> names = new ArrayList();
        for (Map m: list) names.add(m.get("name"));
        return names.toString();
    }
    
    @Test
    void saveAndRemoveResources() throws Exception {
        SysReportTemplate template = new SysReportTemplate(server.getPath());
        template.saveResource("reports/new/a.jrxml", "a".getBytes());
        File a = new File(server, "reports/new/a.jrxml");
        assertEquals("a", new String(Files.readAllBytes(a.toPath())));
        
        // A path leading out of the root is refused, and nothing is written beside the server
        // folder.
        assertThrows(RuntimeException.class, () -> template.saveResource("../outside", "x".getBytes()));
        assertFalse(new File(server.getParentFile(), "outside").exists());
        assertThrows(IllegalArgumentException.class, () -> template.saveResource(null, "x".getBytes()));
        assertThrows(IllegalArgumentException.class, () -> template.saveResource("b", null));
        
        // With a compiled sibling present, removing the source also takes the .jasper and the
        // emptied reports/new folder, while the sales folder stays; a second removal of the same
        // path returns false.
        Files.write(new File(server, "reports/new/a.jasper").toPath(), "c".getBytes());
        assertTrue(template.removeResource("reports/new/a.jrxml"));
        assertFalse(new File(server, "reports/new").exists());
        assertTrue(sales.exists());
        assertFalse(template.removeResource("reports/new/a.jrxml"));
    }
    
    @Test
    void getContentCompilesStaleJasperAndSaveContentKeepsTime() throws Exception {
        SysReportTemplate root = new SysReportTemplate(server.getPath());
        File jrxml = new File(sales, "sub.jrxml");
        File jasper = new File(sales, "sub.jasper");
        assertNotNull(root.getContent("reports/sales/sub.jasper"));
        assertEquals(jrxml.lastModified(), jasper.lastModified());
        
        // 1500000000000L is earlier than the time of the freshly copied source, yet the read still
        // recompiles and copies that time, so any difference in time counts as stale, not only a
        // newer source.
        jrxml.setLastModified(1500000000000L);
        assertNotNull(root.getResource("/reports/sales/sub.jasper"));
        assertEquals(1500000000000L, jasper.lastModified());
        assertThrows(IOException.class, () -> root.getContent("reports/sales/none.jasper"));
        
        // saveContent creates the missing images folder and sets the given time on the file.
        root.saveContent("reports/sales/images/logo.png", "png".getBytes(), 1400000000000L);
        assertEquals(1400000000000L, new File(sales, "images/logo.png").lastModified());
        SysReportTemplate template = new SysReportTemplate(server.getPath(), "reports/sales/main.jasper");
        // Paths without a leading slash resolve against the main report's folder, and backslashes
        // are treated as slashes.
        assertEquals(template.getResource("images/logo.png"), template.getResource("images\\logo.png"));
        assertArrayEquals("png".getBytes(), template.getContent("images\\logo.png"));
    }
}
