/*
 * Tests three report hooks: a file resolver rooted at a folder, the webresource: URL handler,
 * which goes through ReportUtil.factory only while developer mode is on, and ReportOutput, which
 * copies its flags from a ReportModel or uses defaults when the model is null.
 */
package com.ralvotra.osiris2.reports;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Scanner;

import net.sf.jasperreports.engine.JasperPrint;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JasperHookTest {
    
    @TempDir Path tmp;
    
    @Test
    void customFileResolverReturnsFilesUnderItsParent() throws Exception {
        File logo = Files.write(tmp.resolve("logo.png"), "png".getBytes()).toFile();
        CustomFileResolver resolver = new CustomFileResolver(tmp.toString());
        assertEquals(logo, resolver.resolveFile("logo.png"));
        // A name that doesn't exist under the folder resolves to null rather than to a File.
        assertNull(resolver.resolveFile("missing.png"));
    }
    
    @Test
    void webResourcesOpenOnlyInDeveloperMode() throws Exception {
        Files.write(tmp.resolve("style.css"), "css".getBytes());
        // The property and the factory are process-wide, so both are saved here and restored in
        // finally, leaving other tests unaffected.
        String mode = System.getProperty("osiris.developer.mode");
        ReportUtil.WebResourceFactory factory = ReportUtil.factory;
        try {
            ReportUtil.factory = path -> {
                // The handler passes the path "/style.css"; dropping the leading slash resolves it
                // inside the temp folder.
                try { return tmp.resolve(path.substring(1)).toUri().toURL(); }
                catch(MalformedURLException e) { throw new RuntimeException(e); }
            };
            URL url = new URL(null, "webresource:/style.css", new WebResURLStreamHandler());
            System.setProperty("osiris.developer.mode", "true");
            try (Scanner in = new Scanner(url.openStream())) {
                assertEquals("css", in.next());
            }
            System.clearProperty("osiris.developer.mode");
            // With the property cleared, the same URL no longer opens and fails with
            // FileNotFoundException.
            assertThrows(FileNotFoundException.class, () -> url.openStream());
        }
        finally {
            ReportUtil.factory = factory;
            if ( mode == null ) System.clearProperty("osiris.developer.mode");
            else System.setProperty("osiris.developer.mode", mode);
        }
    }
    
    @Test
    void reportOutputTakesFlagsFromTheModel() {
        ReportModel model = new ReportModel() {
            public boolean isAllowBack() { return true; }
        };
        ReportOutput output = new ReportOutput(new JasperPrint(), model);
        assertTrue(output.isAllowBack());
        assertTrue(output.isAllowSave());
        
        // A null model gives the defaults: back and dynamic off, print on.
        ReportOutput plain = new ReportOutput(new JasperPrint(), null);
        assertFalse(plain.isAllowBack());
        assertTrue(plain.isAllowPrint());
        assertFalse(plain.isDynamic());
        // A null print is rejected at construction.
        assertThrows(IllegalArgumentException.class, () -> new ReportOutput(null, model));
    }
}
