/*
 * Keeps report template files under a root directory, compiles .jrxml sources into .jasper files
 * on demand, and copies a report with its images and subreports to or from a
 * SysReportTemplateSource. Paths have three layers: a root on disk, a context directory written as
 * /a/b, and a file name. resolveFilePath unifies slashes and strips quotes, and formatResourceName
 * places relative names in the context. fetchResources walks a template's references to build the
 * list that upload sends, while sync pulls a source's list and writes only files whose timestamps
 * differ. saveContent stamps each file so that later timestamp checks match.
 */
package com.ralvotra.osiris2.reports;

import com.ralvotra.io.IOStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

public class SysReportTemplate {
    
    
    /**
     * Chunk size in bytes (4096) for the copy loop in writeBytes.
     */
    static final int DEFAULT_BUFFER_SIZE = 1024 * 4;    
    
    /**
     * Base directory on disk under which template and resource paths are resolved.
     */
    private File rootDir;
    /**
     * Directory of the main report relative to the root, kept in anchored form such as
     * /reports/sales; the single-argument constructor sets it to the separator alone.
     */
    private File contextDir;
    /**
     * Main report file name; it stays null with the single-argument constructor, so methods that
     * join the context and the filename need the two-argument form.
     */
    private String filename;
    private String fileseparator;
    
    /**
     * When true, saveResource prints the target file path to standard output.
     */
    public boolean debug;
    
    /**
     * Builds a template with no main file and the separator as context, for work on resources by
     * name only.
     */
    public SysReportTemplate(String rootPath) {
        if ( rootPath == null || rootPath.trim().length() == 0 ) 
            throw new IllegalArgumentException("rootPath must not be null or empty");

        fileseparator = System.getProperty("file.separator", File.separator);
        contextDir = new File(fileseparator); 
        
        // On a Unix-like base the root path is used as given; otherwise it is placed under
        // osiris.base.dir or user.home.dir when one is set, e.g. base C:\osiris and root reports
        // give C:\osiris\reports.
        if( isLinuxEnv() ) {
            rootDir = new File(rootPath); 
        }
        else { 
            File basedir = getBaseDir();
            if ( basedir == null ) { 
                rootDir = new File(rootPath); 
            }
            else { 
                rootDir = new File(basedir, rootPath); 
            }
        } 
    }    
    
    public SysReportTemplate(String rootPath, String filepath) {
        if ( rootPath == null || rootPath.trim().length() == 0 ) 
            throw new IllegalArgumentException("rootPath must not be null or empty");
        
        if ( filepath == null || filepath.trim().length() == 0 ) 
            throw new IllegalArgumentException("filepath must not be null or empty");        
        
        fileseparator = System.getProperty("file.separator", File.separator);
        
        // Both slash kinds become the platform separator and the path is anchored at the
        // separator, so reports\sales/main.jasper becomes /reports/sales/main.jasper on Unix,
        // giving filename main.jasper and context /reports/sales.
        File file = new File(filepath.replace("\\", fileseparator).replace("/", fileseparator));
        file = new File(fileseparator, file.getPath()); 
        filename = file.getName();
        contextDir = file.getParentFile();
        
        if( isLinuxEnv() ) {
            rootDir = new File(rootPath); 
        }
        else { 
            File basedir = getBaseDir();
            if ( basedir == null ) { 
                rootDir = new File(rootPath); 
            }
            else { 
                rootDir = new File(basedir, rootPath); 
            }
        }         
    }    
    
    /**
     * Treats the environment as Unix-like when osiris.base.dir, or user.home.dir as a fallback,
     * starts with a slash; with neither set it returns false.
     */
    private boolean isLinuxEnv() {
        String sbasedir = System.getProperty("osiris.base.dir"); 
        if ( sbasedir == null || sbasedir.length() == 0 ) { 
            sbasedir = System.getProperty("user.home.dir", ""); 
        }
        return sbasedir.startsWith("/"); 
    }
    
    /**
     * Returns the base directory from osiris.base.dir, falling back to user.home.dir, or null when
     * both are unset or empty.
     */
    private File getBaseDir() { 
        String sbasedir = System.getProperty("osiris.base.dir"); 
        if ( sbasedir == null || sbasedir.length() == 0 ) { 
            sbasedir = System.getProperty("user.home.dir");
        } 
        
        if ( sbasedir == null || sbasedir.length() == 0 ) {
            return null; 
        } 
                
        return new File(sbasedir); 
    }
    
    public String getRootPath() {
        return rootDir.getPath();
    }
    
    public String getContextPath() {
        return contextDir.getPath();
    }
    
    public String getFilename() {
        return filename;
    }
    
    public String formatResourceName(String fname) {
        return formatResourceName(fname, getContextPath()); 
    }
    
    /**
     * Absolute names and names that already begin with the context are returned normalised; others
     * are joined to ctxPath, e.g. on Unix img/logo.png with context /reports/sales gives
     * /reports/sales/img/logo.png. A null context acts as empty, so the normalised name comes back
     * unchanged.
     */
    public String formatResourceName(String fname, String ctxPath) {
        String _fname = resolveFilePath(fname);
        String _ctxPath = (ctxPath == null ? "" : resolveFilePath(ctxPath));
        if ( _fname.startsWith(fileseparator) ) { 
            return _fname; 
        }
        
        if ( _fname.startsWith(_ctxPath ) ) { 
            return _fname; 
        }
        
        return new File(ctxPath, _fname).getPath();
    }
    
    /**
     * Recursively adds a report and the files it references to files, as maps of name and
     * lastmodified. A .jasper name is looked up through its .jrxml source, and names with no file
     * under the root are skipped. The entry keeps the name as passed, e.g. main.jasper, with the
     * timestamp of the .jrxml found. visited holds .jrxml paths already parsed, so a subreport
     * referenced twice, or a cycle, is parsed once.
     */
    private void fetchResources(String ctxPath, String fname, Set<Map> files, boolean for_upload, Set<String> visited) throws Exception {
        String fpath = formatResourceName(fname, ctxPath);
        fpath = fpath.replace(".jasper", ".jrxml");
        File file = new File(getRootPath(), fpath);
        
        if ( !file.exists()) return;
        
        if ( fpath.endsWith(".jrxml") && visited.add( fpath )) {
            byte[] bytes = IOStream.toByteArray( file );
            if ( bytes == null || bytes.length == 0 ) {
                throw new Exception("no content found from "+ file.getPath());
            } 
            
            String str = new String(bytes, StandardCharsets.UTF_8);
            // check for imageExpressions and subreportExpressions
            Pattern pttn = Pattern.compile("<imageExpression.*>.*?</imageExpression>|<subreportExpression.*>.*?</subreportExpression>");                
            Matcher matcher = pttn.matcher( str );
            List<String[]> xlist = new ArrayList();
            while ( matcher.find() ) {
                String g = matcher.group();
                int index = g.indexOf("![CDATA[");

                boolean isImage = g.startsWith("<imageExpression");
                String pref = g.substring(index+8).trim();
                pref = pref.substring(0, pref.indexOf("]"));
                pref = resolveFilePath(pref);
                // An image expression that is only a field, parameter or variable reference such
                // as $P{LOGO} names no file and is skipped; subreport expressions of that form are
                // still followed and find no file.
                if ( isImage && pref.matches("^\\$[FPV]{1,1}\\{.*\\}$")) { 
                    // ignore this expression
                } else { 
                    //we should only ignore hardcoded paths in the report template. 
                    //otherwise include it
                    if ( pref.startsWith( this.fileseparator )) { 
                        // Absolute references are resolved from the root rather than from the
                        // current report's context.
                        xlist.add( new String[]{"", pref});
                    }
                    else { 
                        xlist.add( new String[]{ctxPath, pref} );
                    } 
                }
            } 
            
            // References are followed only after the whole template has been scanned, all sharing
            // the same visited set.
            for (String[] arr: xlist) {
                fetchResources( arr[0], arr[1], files, for_upload, visited );
            }
            // A headerinfo file in the same context is gathered too when it exists.
            fetchResources( ctxPath, "headerinfo", files, false, visited );
        }
        
        // Every existing file reached is recorded, after the files it references.
        Map map = new HashMap();
        map.put("name", fname);
        map.put("lastmodified", file.lastModified());        
        files.add( map );
    }
    
    public List<Map> getResources() throws Exception {
        return getResourcesImpl( false );
    }
    
    /**
     * Starts the walk from the main report, so it needs the two-argument constructor; the set is
     * copied into a list in no particular order.
     */
    public List<Map> getResourcesImpl( boolean for_upload ) throws Exception {
        Set<Map> files = new HashSet();
        File file = new File(getContextPath(), getFilename());
        
        fetchResources(file.getParentFile().getPath(), file.getName(), files, for_upload, new HashSet() );
        List<Map> list = new ArrayList();
        for (Map m: files) {
            list.add(m); 
        }
        return list;
    }
    
    /**
     * Lists files under the root accepted by handler, which may be a FileFilter, a FilenameFilter
     * or a Groovy closure returning a Boolean. Names are relative to the root, e.g.
     * /sales/main.jrxml for root /data/reports. A null or other handler matches nothing.
     */
    public List<Map> getResources(Object handler) {
        List<Map> results = new ArrayList(); 
        File dir = new File(getRootPath());
        ResourceFilter filter = new ResourceFilter(handler);
        scanResources(dir.listFiles(), filter, results);
        
        return results;
    }
    
    /**
     * Returns false for a null name or a file not present under the root; otherwise scanDelete
     * removes it, its compiled or source twin, and any parent directories left empty.
     */
    public boolean removeResource(String name) {
        if ( name == null ) return false;
        
        File file = new File(getRootPath(), resolveFilePath(name));
        if ( !file.exists() ) return false;
        
        try { 
            scanDelete( name );
            return true; 
        } 
        catch(RuntimeException re) {
            throw re;
        }
        catch(Throwable t) {
            throw new RuntimeException(t);
        }
    } 
    
    /**
     * Writes bytes to name under the root and creates parent directories. checkInsideRoot rejects
     * names such as ../x that normalise outside the root, and checked failures are rethrown as
     * RuntimeException.
     */
    public void saveResource(String name, byte[] bytes) {
        if ( name == null ) {
            throw new IllegalArgumentException("name  parameter is required");
        }

        if ( bytes == null ) {
            throw new IllegalArgumentException("bytes  parameter is required for resource '"+name+"'");
        }
        
        ByteArrayInputStream bais = null;
        FileOutputStream fos = null;
        try {
            File file = new File(getRootPath(), resolveFilePath(name));
            checkInsideRoot( file );
            if ( file.getParentFile() != null ) {
                file.getParentFile().mkdirs();
            }
            
            if ( debug ) {
                System.out.println("[saveResource] file ==> " + file);
            }
            
            bais = new ByteArrayInputStream(bytes);
            fos = new FileOutputStream(file);           
            IOStream.write(bais, fos);
        } 
        catch(RuntimeException re) {
            throw re; 
        }
        catch(Throwable t) {
            throw new RuntimeException(t); 
        } 
        finally {
            try { fos.close(); }catch(Throwable ignore) {;}
            try { bais.close(); }catch(Throwable ignore) {;}
        }
    }
    
    /**
     * Depth-first walk: directories are entered but never matched themselves, and a directory
     * whose listing is null is skipped.
     */
    private void scanResources(File[] files, ResourceFilter filter, List<Map> results) {
        if ( files == null || files.length == 0 ) return;
        
        String sroot = getRootPath();
        for (File file: files) { 
            if ( file.isDirectory() ) {
                scanResources(file.listFiles(), filter, results); 
            } 
            else if ( filter.accept(file, file.getName()) ) {
                HashMap map = new HashMap();
                map.put("name", file.getPath().substring(sroot.length()));
                map.put("rootpath", sroot);
                results.add( map );
            }
        }
    }
    
    /**
     * Ensures that a compiled .jasper exists: it recompiles from a .jrxml beside it when the
     * .jasper is missing or its timestamp differs in either direction. Without a source, an
     * existing .jasper is used as it is, and a .jasper still missing afterwards raises
     * IOException.
     */
    private void verifyJasperFile(File file) throws Exception {
        if ( !file.getPath().endsWith(".jasper") ) { 
            throw new IllegalStateException("'"+file.getPath()+"'  must be a jasper file");
        }

        if( file.exists() && file.isDirectory() ) {
            throw new IllegalStateException("'"+file.getPath()+"'  should not be a directory");
        }   
        
        File srcFile = new File(file.getPath().replace(".jasper", ".jrxml"));
        if ( srcFile.exists() && (!file.exists() || srcFile.lastModified() != file.lastModified() )) { 
            // recompile when the .jrxml source differs from the compiled .jasper
            JasperCompileManager.compileReportToFile(srcFile.getAbsolutePath(), file.getAbsolutePath());
            // Giving the .jasper the source's timestamp marks the pair as matching; without it,
            // every call would compile again.
            file.setLastModified( srcFile.lastModified() );
        } 
        if ( !file.exists() ) {
            throw new IOException("'"+file.getPath()+"'  file not found");
        }
    }
    
    /**
     * Resolves the path through the context under the root.
     */
    public URL getResource(String path) throws Exception {
        File file = new File(getRootPath(), formatResourceName( path ));
        return getResource( file ); 
    }
    
    /**
     * A .jasper is compiled first when needed; null is returned when no file exists.
     */
    public URL getResource(File file) throws Exception {
        if ( file.getPath().endsWith(".jasper") ) {
            verifyJasperFile( file );
        } 
        if ( file.exists() ) {
            return file.toURI().toURL();
        } 
        return null;
    }
    
    /**
     * Reads the bytes after the same compile check as getResource, returning null when the file is
     * absent.
     */
    public byte[] getContent(String path) throws Exception {
        File file = new File(getRootPath(), formatResourceName( path ));
        if ( file.getPath().endsWith(".jasper") ) {
            verifyJasperFile( file );
            if ( file.exists() ) {
                return IOStream.toByteArray( file );
            } 
        }
        if ( file.exists() ) {
            return IOStream.toByteArray( file );
        } 
        
        return null;
    }
    
    /**
     * Writes the bytes under the root, creating directories, and sets the modified time to
     * lastModified, the value sync and upload compare to skip unchanged files.
     */
    public void saveContent(String path, byte[] bytes, long lastModified) throws Exception {
        File file = new File(getRootPath(), formatResourceName( path ));
        checkInsideRoot( file );
        
        if ( file.getParentFile() != null ) { 
            file.getParentFile().mkdirs(); 
        } 

        FileOutputStream fos = null; 
        ByteArrayInputStream bis = null; 
        try {
            bis = new ByteArrayInputStream( bytes ); 
            fos = new FileOutputStream(file);
            IOStream.write(bis, fos); 
        }
        catch(RuntimeException re) {
            throw re; 
        } 
        catch(Throwable t) 
        {
            throw new RuntimeException(t);
        } 
        finally {
            try { fos.close(); }catch(Throwable ignore){;}
            try { bis.close(); }catch(Throwable ignore){;}
        }
        // Set after writing, because the write itself updates the modified time.
        file.setLastModified(lastModified); 
    }
    
    
    public List<Map> sync(SysReportTemplateSource src) throws Exception {
        File file = new File(getContextPath(), getFilename());
        return sync(src, file.getPath(), false);
    }
    
    public List<Map> sync(SysReportTemplateSource src, boolean sourceFile) throws Exception {
        File file = new File(getContextPath(), getFilename());
        return sync(src, file.getPath(), sourceFile);
    }
    
    public List<Map> sync(SysReportTemplateSource src, String filepath) throws Exception {
        return sync(src, filepath, false);
    }
    
    /**
     * Copies a report and its resources from src into this template. Each resource is saved under
     * this template's context, and the entry matching filepath is saved under the main file name,
     * so the report can carry a different name here. A file whose local timestamp equals the
     * source's is not fetched again. Returns the local names, with main set to 1 for the main
     * report and 0 otherwise.
     */
    public List<Map> sync(SysReportTemplateSource src, String filepath, boolean sourceFile) throws Exception {
        // The requested path is anchored at the separator, and its parent becomes the context for
        // fetching from src, apart from this template's own context.
        File srcFile = new File(fileseparator, filepath.replace("\\", fileseparator)); 
        filepath = srcFile.getPath(); 
        String _contextPath = srcFile.getParent(); 
        
        List<Map> stores = new ArrayList();
        List<Map> resources = src.getResources( filepath );
        
        for (Map map: resources) {
            String _name = (String)map.get("name");
            // The source must supply lastmodified as a Long; a missing value fails during
            // unboxing.
            long lastmodified = (Long)map.get("lastmodified");            
            // Matching is by suffix, e.g. filepath /sales/main.jasper and name main.jasper.
            boolean isReportName = filepath.endsWith(_name);
            String saveFileName = null;
            if ( isReportName ) {
                //main file 
                saveFileName = new File(getContextPath(), getFilename()).getPath();
            }
            else {
                saveFileName = formatResourceName(_name, getContextPath());
            } 
            
            // In source mode the .jrxml is stored and requested in place of the compiled file.
            if ( sourceFile ) { 
                saveFileName = saveFileName.replace(".jasper", ".jrxml"); 
            }
            
            File file = new File(getRootPath(), saveFileName);
            if ( file.exists() && file.lastModified() == lastmodified) { 
                Map store = new HashMap();
                store.put("name", saveFileName);
                store.put("main", (isReportName? 1: 0));
                stores.add(store); 
                continue; 
            }

            String resname = formatResourceName( _name, _contextPath );
            if ( sourceFile ) { 
                resname = resname.replace(".jasper", ".jrxml"); 
            } 
            
            byte[] bytes = src.getContent( resname );
            // A missing non-source resource such as an image is skipped, but a missing .jrxml
            // stops the sync with IOException.
            if ( bytes == null ) { 
                if ( saveFileName.endsWith(".jrxml")) { 
                    throw new IOException("'"+resname+"'  resouce not found"); 
                }
                continue; 
            } 
            
            saveContent( saveFileName, bytes, lastmodified );
            Map store = new HashMap();
            store.put("name", saveFileName);
            store.put("main", (isReportName? 1: 0));
            stores.add(store); 
        }
        
        return stores;
    } 
    
    public void upload(SysReportTemplateSource src) throws Exception {
        upload(src, true);
    }
    
    /**
     * Pushes this template's report and resources to src, then deletes the local copies. The
     * source's listing is keyed by normalised name. A resource is not sent when its remote entry
     * has no timestamp or one equal to the local one. Every resource, sent or not, is then deleted
     * locally through scanDelete, along with its twin and emptied directories.
     */
    public void upload(SysReportTemplateSource src, boolean sourceFile) throws Exception {
        File file = new File(getContextPath(), getFilename());

        Map oldResMap = new HashMap();
        List<Map> oldRes = src.getResources( file.getPath() );         
        if ( oldRes != null ) {
            for (Map mo: oldRes) {
                String sname = (String)mo.get("name"); 
                sname = resolveFilePath( sname ); 
                oldResMap.put( sname, mo ); 
            }
        }        
        
        //move the files over to the other server
        List<Map> resources = getResourcesImpl( true );
        List<String> forDeletion = new ArrayList();
        
        for (Map map: resources) {
            long lastmodified = (Long)map.get("lastmodified");            

            String _name = (String) map.get("name");
            _name = resolveFilePath( _name ); 
            map.put("name", _name); 
            
            // Absolute names stay as they are; others are placed in this template's context.
            String ctxpath = (_name.startsWith(fileseparator)? "": getContextPath()); 
            String fname = formatResourceName( _name, ctxpath );
            // With sourceFile, the default for upload(src), the .jrxml is sent instead of the
            // .jasper.
            if ( sourceFile ) {
                fname = fname.replace(".jasper", ".jrxml");
            }                                    
            forDeletion.add( fname );

            Map d = (Map) oldResMap.get( _name ); 
            if ( d != null ) { 
                Object olm = d.get("lastmodified"); 
                if ( olm == null || olm.equals( map.get("lastmodified") )) {
                    continue; 
                } 
            }             

            byte[] bytes = getContent( fname );
            if ( bytes == null ) {
                throw new IOException("'"+fname+"'  resource not found"); 
            } 

            src.saveContent(fname, bytes, lastmodified); 
        }
        
        // Deletion runs only once every send has succeeded; a failed send throws before this point
        // and leaves all local files.
        for(String s: forDeletion ) { 
            scanDelete( s ); 
        }
    }
    
    /**
     * Deletes a file under the root, then climbs toward it. At each level it removes the .jasper
     * or .jrxml twin of the name, deletes files, and deletes directories only when empty, stopping
     * at the root. E.g. removing /sales/main.jrxml also removes main.jasper and, if nothing else
     * remains, the sales directory.
     */
    private void scanDelete( String sfile ) throws Exception { 
        File root = new File( getRootPath() ); 
        File file = new File(root, resolveFilePath( sfile )); 
        checkInsideRoot( file );
        while (file != null && !file.getPath().equals(root.getPath())) {
            if ( file.getName().endsWith(".jrxml") ) {
                File ff = new File(file.getParent(), file.getName().replace(".jrxml", ".jasper"));
                if ( ff.exists() ) ff.delete();
            }
            else if ( file.getName().endsWith(".jasper") ) {
                File ff = new File(file.getParent(), file.getName().replace(".jasper", ".jrxml"));
                if ( ff.exists() ) ff.delete();
            }
            
            if ( file.exists() ) {
                if ( file.isDirectory()) {
                    File[] children = file.listFiles();
                    if ( children == null || children.length == 0 ) {
                        file.delete();
                    } 
                } else {
                    file.delete(); 
                } 
            }            
            file = file.getParentFile();
        }        
    }
    
    
    /**
     * Loads the compiled main report through getResource, which compiles the .jrxml first when
     * needed.
     */
    public JasperReport getReport() throws Exception { 
        File dir = new File(getRootPath(), getContextPath());
        File file = new File(dir, getFilename());
        return (JasperReport)JRLoader.loadObject(getResource(file));
    }
    
    /**
     * Syncs the main report and its resources from src as compiled files, not sources, before
     * loading it locally.
     */
    public JasperReport getReport(SysReportTemplateSource src) throws Exception { 
        File file = new File(getContextPath(), getFilename());
        sync(src, file.getPath());
        return getReport();
    }
    
    /**
     * Copies to the end of the stream in DEFAULT_BUFFER_SIZE chunks and flushes; neither stream is
     * closed here.
     */
    private void writeBytes(InputStream iis, OutputStream oos) throws Exception {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int EOF = -1, len = 0;
        while ((len = iis.read(buffer)) != EOF) {
            oos.write(buffer, 0, len);
        }     
        oos.flush();
    }   
    
    
    /**
     * Both paths are made absolute and normalised so '..' segments are resolved before the test.
     * Path.startsWith compares whole name elements, so /data/reports2 is not inside /data/reports.
     */
    private void checkInsideRoot(File file) throws IOException {
        java.nio.file.Path root = new File(getRootPath()).getAbsoluteFile().toPath().normalize();
        java.nio.file.Path target = file.getAbsoluteFile().toPath().normalize();
        if ( !target.startsWith(root) ) {
            throw new IOException("'"+file.getPath()+"'  is outside of the root path");
        }
    }
    
    /**
     * Converts both slash kinds to the platform separator and strips one pair of surrounding
     * double quotes, as found in report expressions, e.g. "img\logo.png" becomes img/logo.png on
     * Unix. A lone leading quote is kept, and null passes through.
     */
    private String resolveFilePath(String path) { 
        if ( path == null ) return path;
        
        //replace all path slashes with the file separator of the user's env 
        path = path.replace("\\", fileseparator).replace("/", fileseparator); 
        
        if ( path.startsWith("\"")) { 
            if ( path.endsWith("\"")) { 
                return path.substring(1, path.length()-1); 
            }
        }
        return path; 
    } 
    
    /************************************************************************
     * PRIVATE CLASSES 
     ************************************************************************/
    private class ResourceFilter implements FilenameFilter {
        FileFilter fileFilter;
        FilenameFilter filenameFilter;
        Object closure; 

        /**
         * Keeps the handler in the first matching slot, FileFilter before FilenameFilter before
         * closure; a null or unrecognised handler leaves all three null, so accept rejects
         * everything.
         */
        ResourceFilter(Object handler) {
            if ( handler == null ) {
                //do nothing
            }
            else if ( handler instanceof FileFilter ) {
                fileFilter = (FileFilter)handler;
            }
            else if ( handler instanceof FilenameFilter ) {
                filenameFilter = (FilenameFilter)handler;
            }
            else if ( isClosure(handler.getClass()) ) {
                closure = handler;
            }
        }
        
        /**
         * Walks the superclass chain and compares class names with groovy.lang.Closure, so no
         * Groovy type is referenced here.
         */
        boolean isClosure( Class clazz ) {
            if ( clazz == null ) return false;

            if ( clazz.getName().equals("groovy.lang.Closure")) {
                return true;
            }
            return isClosure( clazz.getSuperclass()); 
        }

        @Override        
        public boolean accept(File file, String name) 
        {
            // Directories are rejected before any handler is consulted.
            if ( file == null || file.isDirectory() ) return false;
            
            if ( fileFilter != null ) {
                return fileFilter.accept(file);
            }
            else if ( filenameFilter != null ) {
                return filenameFilter.accept(file, file.getName());
            }
            else if ( closure != null ) {
                return call(file); 
            }
            else {
                return false; 
            }
        }
        
        /**
         * Calls the closure's call(Object) by reflection with the file; a result that is not a
         * Boolean counts as rejection, and checked failures are rethrown unchecked.
         */
        boolean call( File file ) {
            try {
                Method m = closure.getClass().getMethod("call", new Class[]{Object.class} );
                Object o = m.invoke( closure, new Object[]{ file });
                if ( !(o instanceof Boolean) ) {
                    return false;
                }
                return ((Boolean)o).booleanValue();
            }
            catch(RuntimeException re) {
                throw re; 
            } 
            catch(Throwable t) {
                throw new RuntimeException(t);
            }
        }
    }    
}
