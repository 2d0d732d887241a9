/*
 * Imports a web catalog from an Oracle BI server, together with its RPD repository file, into a
 * directory structure model, or only browses the catalog when a subset is being chosen. The entry
 * points decode options, set JVM SSL properties and open a main SOAP session plus one pooled
 * session per worker thread. They then walk the catalog in parallel waves, which fill a
 * path-to-object map and a table of files to download for each object. A full import converts the
 * RPD, checks its subject areas against the server and selects objects. It then processes
 * dashboard pages, publisher data models, publisher reports and the remaining reports, in that
 * order. Each kind goes through download, MIMB conversion and stitching phases that share the MIMB
 * cache, the session pool and the set of failed models.
 */
package MITI.bridges.oracle.biee.Import;

import MITI.BiBridgeLib.MIRBiSummarizer;
import MITI.MIRException;
import MITI.bridges.bridgelib.BackupStorage;
import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.bridgelib.SimpleTimer;
import MITI.bridges.bridgelib.session.SessionPool;
import MITI.bridges.cache.MIMBCache;
import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.bridges.concurrent.MIMBTask;
import MITI.bridges.concurrent.MIRThreadPoolManager;
import MITI.bridges.concurrent.Task;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.bridges.javabridge.Browse;
import MITI.bridges.javabridge.JavaBridge;
import MITI.bridges.javabridge.ModelTest;
import MITI.bridges.javabridge.MultiModelImport;
import MITI.bridges.mimb.MIRSetup;
import MITI.bridges.profiles.ProfileIds;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.messages.MIRModelBridge.MBCM;
import MITI.messages.MIROracleBIEE.MBI_OBIEE;
import MITI.messages.MIROracleBIPublisher.MBI_OBIP;
import MITI.messages.MIROracleBIServer.MBI_OBI;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDate;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.MIRMetadataOrigin;
import MITI.sdk.MIROlapSchema;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.mix.MIRMIXImport;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.MiscParams;
import MITI.util.file.FileUtil;
import MITI.util.file.Zip;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.bi11.soa.proxy.Account;
import oracle.bi11.soa.proxy.ItemInfo;
import oracle.bi11.soa.proxy.ItemInfoType;
import oracle.bi11.soa.proxy.NameValuePair;
import oracle.bi11.soa.proxy.SASubjectArea;
import oracle.bi11.soa.proxy.SATable;

import org.apache.axis2.AxisFault;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * Bridge class serving three callers: run performs a full import into the given MIRMixManager,
 * browse returns only the catalog tree, and test checks the RPD file and the login without
 * importing anything. Each call fills instance fields (maps, sets, timers) that assume a fresh
 * instance, because none of them is reset at the start of a call.
 */
public class MIROracleBIEEImport extends JavaBridge 
    implements Browse, MultiModelImport, ModelTest
{    
    //
    // Constants
    //
    
    private final static int MIR_CACHE_VERSION = 7;
    /**
     * Passed with MIR_CACHE_VERSION and a key built from the server URL to the MIMBCache
     * constructor in initializeCache.
     */
    private final static int NATIVE_CACHE_VERSION = 0;
    
    
    // 
    // Private Members
    //
    
    private String bo_loginServer   = null;
    /**
     * The bo_ fields hold the decoded bridge options; decodeOptions sets all of them before any
     * other method reads them. The server URL also decides in initSsl whether SSL properties are
     * set, and it forms part of the cache key.
     */
    private String bo_loginUser     = null;
    private String bo_loginPassword = null;
    /**
     * Path of the RPD file. run only warns when the extension is not xml; test rejects the file
     * unless it starts with DECLARE or <?xml.
     */
    private String bo_rpdFilePath = null;
    private String bo_variablesFilePath = null;
    private String bo_datasourcesFilePath = null;
    /**
     * Semicolon-separated catalog paths to import; parseSelectionList turns it into selectionList.
     * In browse mode run replaces it with "/".
     */
    private String bo_subset = null;
    private String bo_optimizeForLargeModels = null;
    private String bo_misc = null;
    /**
     * When false, initializeCache asks MIMBCache to reset its XMI cache, so every model is
     * converted again.
     */
    private boolean bo_incrementalImport = true;
    /**
     * Gates both the browsing of .xdm/.xdo folders and the two publisher import phases in
     * doActualImport.
     */
    private boolean supportPublisher = true;
    /**
     * Number of extra sessions opened by initializeSessions and the pool size given to every
     * MIRThreadPoolManager. test forces it to 1.
     */
    private int bo_worker_threads = 0;
    
    /**
     * Name shown for the root folder, whose native id is the catalog path "/".
     */
    private static final String CATALOG_ROOT = "Reports";
    private static final String RPD_CONTENT_NAME = "BI Repository";
    
    /**
     * Model returned to the caller. browseRepositoryStructure creates it, and connection store
     * contents are added to it on demand.
     */
    private MIRDirectoryStructureModel directoryStructure = null;
    private MIRFolder rootFolder = null;
    /**
     * Distinct, non-empty entries of bo_subset; when it is empty, the whole catalog is selected.
     */
    private HashSet<String> selectionList = new HashSet<String>();
    /**
     * Everything chosen for import, filled only by selectObject. The report and publisher phases
     * iterate this set, so objects selected while dashboard pages are parsed are picked up later.
     */
    private Collection<MIRFolderContent> selectedObjects = new HashSet<MIRFolderContent>();
    /**
     * Files to fetch for each catalog object. Reports and pages normally get one entry, while a
     * publisher object can collect several from its child files.
     */
    private Map<MIRFolderContent, List<DownloadableFile>> downloadableFiles =
        new HashMap<MIRFolderContent, List<DownloadableFile>>();

    /**
     * Catalog path to model object. It serves as the duplicate check during browsing, the lookup
     * for shortcuts, dashboard references and selection paths, and the source of publisher data
     * model suppliers.
     */
    private HashMap<String, MIRFolderContent> objectsByNativeId = new HashMap<String, MIRFolderContent>();
    private MIRMixManager xmiManager = null;
    /**
     * Store content standing for the RPD. It stays null in browse mode, and
     * resolveRpdStoreConnections returns early in that case.
     */
    private MIRStoreContent rpdContent = null;
    private boolean browseOnly = false;
    /**
     * Subject area names found in the converted RPD, compared in doActualImport with the two sets
     * below, which come from the server's metadata service.
     */
    private HashSet<String> rpdSubjectAreas = new HashSet<String>();
    private HashSet<String> soapSubjectAreas = new HashSet<String>();
    /**
     * Server subject areas without tables; they are left out of the check for areas missing from
     * the RPD.
     */
    private HashSet<String> emptySubjectAreas = new HashSet<String>();
    /**
     * Dashboard pages already parsed or attempted, including failed ones, so that mutually
     * referencing pages end the dependency loop. In import mode stripUnusedFolders receives this
     * set.
     */
    private Set<MIRFolder> processedPages = new HashSet<MIRFolder>();
    private File rpdFile = null;
    private MIMBCache cache = null;
    /**
     * Catalog links grouped by the native id of the folder holding them. A LinkedHashMap resolves
     * them in discovery order once browsing has finished.
     */
    private Map<String, List<ItemInfo>> shortcuts = new LinkedHashMap<String, List<ItemInfo>>();
    /**
     * Contents whose MIMB conversion failed; they are never used as stitching suppliers and are
     * deleted at the end of doActualImport.
     */
    private HashSet<MIRContent> failedModels = new HashSet<MIRContent>();
    /**
     * Worker sessions shared by all browse and download tasks; the main session serves direct
     * calls from the import thread.
     */
    private SessionPool<ObieeSession> sessionPool;
    private ObieeSession mainSession;
    /**
     * Every dashboard page met while browsing; in browse mode it is passed to stripUnusedFolders
     * instead of processedPages.
     */
    private Set<MIRFolder> allDashboardPages = new HashSet<MIRFolder>();
    /**
     * Item names the server could not resolve, so that each unknown name is queried only once.
     */
    private Set<String> unknownDashboardPageItems = new HashSet<String>();
    /**
     * Created only when the miscellaneous options contain -backup; each native file and converted
     * input is copied there.
     */
    private BackupStorage backupStorage;
    /**
     * Elapsed milliseconds. Download and MIMB times add up over all phases, and run logs each as a
     * share of the total import time.
     */
    private long totalImportTime = 0;
    private long browseTime = 0;
    private long downloadTime = 0;
    private long mimbTime = 0;
    
    /**
     * Filter handed to MIRMIXImport.sparseLoad wherever only the store connections of an XMI file
     * are read.
     */
    private static short[] FILTER_STORE_CONNECTION = { 2, 216 };
    
    /**
     * JVM-wide system property names. initSsl overrides them and deinitSsl puts the earlier values
     * back.
     */
    private static final String PROP_SSL_TRUST_STORE = "javax.net.ssl.trustStore";
    private static final String OBIEE_SSL_TRUST_STORE = "obiee";
    /**
     * The trust store is looked up as this file name under lib/security of the Java home reported
     * by MIRSetup.
     */
    private static final String PROP_SSL_TRUST_STORE_PASSWORD = "javax.net.ssl.trustStorePassword";
    private static final String OBIEE_TRUST_STORE_PASSWORD = "obieeobiee";
    /**
     * Values returned by System.setProperty in initSsl, kept so that deinitSsl can restore them.
     */
    private String oldSSLStore = null;
    private String oldSSLPassword = null;
    
    /**
     * Item signatures compared in processBrowseResults to decide which kind of catalog object an
     * item becomes.
     */
    private static final String SIGNATURE_QUERY_ITEM = "queryitem1";
    private static final String SIGNATURE_KPI_ITEM = "kpi1";
    private static final String SIGNATURE_DASHBOARD = "dashboarditem1";
    private static final String SIGNATURE_DASHBOARD_PAGE = "dashboardpageitem1";
    private static final String SIGNATURE_GLOBAL_FILTER = "globalfilteritem1";
    private static final String SIGNATURE_PUBLISHER_REPORT = "bipxdometadata";
    private static final String SIGNATURE_PUBLISHER_DATAMODEL = "bipxdmmetadata";
    

    private static boolean isEmpty(String s)
    {
        return ((s == null) || (s.length() == 0));
    }
    
    /**
     * Returns the text after the last dot, or null when there is none or the dot is the first
     * character; for example "repo.xml" gives "xml" and ".rpd" gives null.
     */
    private static String getFileExtension(String path)
    {
        String ext = null;
        if (!isEmpty(path)) {
            int pos = path.lastIndexOf(".");
            if (pos > 0) {
                ext = path.substring(pos + 1);
            }
        }
        return ext;
    }
    
    /**
     * Sets the trust store properties only for an https server URL. A malformed URL is logged at
     * debug level and treated as non-SSL, so the import goes on.
     */
    private void initSsl() throws MIRException
    {
        boolean ssl = false;
        URL url = null;
        try {
            url = new URL(bo_loginServer);
            ssl = ("https".equalsIgnoreCase(url.getProtocol()));
        } catch (MalformedURLException e) {
            BLIB.DBG_DEBUG.log(e, e.getMessage()); 
        }
        if (ssl == false) {
            return;
        }
        
        // When the store file cannot be read, only a warning is logged and the JVM's existing
        // trust settings stay in effect.
        File keyStore = new File(
            MIRSetup.getDefault().getJavaHome(), "lib/security/" + OBIEE_SSL_TRUST_STORE
            );
        if (keyStore.canRead()) {
            String msg = String.format("Found OBIEE SSL certificate store: '%s'", 
                keyStore.getAbsolutePath());
            BLIB.DBG_DEBUG.log(msg);
            // setProperty hands back the earlier value, which may be null; deinitSsl restores only
            // non-null values.
            this.oldSSLStore = System.setProperty(
                PROP_SSL_TRUST_STORE, keyStore.getAbsolutePath());
            this.oldSSLPassword = System.setProperty(
                PROP_SSL_TRUST_STORE_PASSWORD, OBIEE_TRUST_STORE_PASSWORD);
        } else {            
            MBI_OBIEE.WRN_NO_SSL_STORE.log(keyStore.getAbsolutePath());
        }        
    }
    
    private void deinitSsl()
    {
        if (this.oldSSLStore != null) {
            System.setProperty(PROP_SSL_TRUST_STORE, this.oldSSLStore);
        }
        if (this.oldSSLPassword != null) {
            System.setProperty(PROP_SSL_TRUST_STORE_PASSWORD, this.oldSSLPassword);
        }
    }
    
    /**
     * Returns false instead of throwing when a login fails; importMetadata and test turn that into
     * a login error. Before logging in, it redirects log4j output from the SOAP libraries into the
     * bridge logger.
     */
    private boolean initializeSessions() throws MIRException
    {
        MBI_OBIEE.STS_LOGIN_IN_PROGRESS.log(this.bo_loginUser, this.bo_loginServer);
        // All existing appenders are removed from the root logger, so that output from the
        // libraries reaches only the Log4jAppender added below.
        LoggerConfig log4JRootLogger = LoggerContext.getContext(false).getConfiguration().getRootLogger();
        for (String name : log4JRootLogger.getAppenders().keySet()) {
            log4JRootLogger.removeAppender(name);
        }
        log4JRootLogger.setLevel(Level.OFF);
        log4JRootLogger.addAppender(new Log4jAppender(MIRLogger.getLogger()), null, null);

        // A new pool is built on every call. The main session logs in first; if that fails, false
        // is returned before any worker session exists.
        sessionPool = new SessionPool<ObieeSession>();
        MIRSetup setup = MIRSetup.getDefault();
        mainSession = new ObieeSession(bo_loginServer, bo_loginUser, bo_loginPassword, setup);
        if (!mainSession.login()) {
            return false;
        }
        // One extra session per worker thread; the first failed login logs out the sessions
        // already open and returns false.
        for (int i = 0; i < bo_worker_threads; i++) {
            ObieeSession session = new ObieeSession(
                bo_loginServer, bo_loginUser, bo_loginPassword, setup);
            if (!session.login()) {
                sessionPool.CloseAll();
                mainSession.logout();
                return false;
            }
            sessionPool.addSession(session);
        }
        return true;
    }
    
    /**
     * Returns the value of the last property named "Desc", or an empty string when the item is
     * null or has no such property.
     */
    private String getDescription(ItemInfo item)
    {
        String desc = "";
        if (item != null) {
            NameValuePair[] properties = item.getItemProperties();
            if (properties != null) {
                for (int i = 0; i < properties.length; i++) {
                    NameValuePair pair = properties[i];
                    if (pair.getName().equals("Desc")) {
                        desc = pair.getValue();
                    }
                }
            }
        }
        return desc;
    }

    private void setAuthor(ItemInfo item, MIRFolderContent content)
    {
        Account creator = item.getCreator();
        if (creator != null) {
            content.setAuthor(creator.getName());
        }
    }
    
    /**
     * Returns null for a null or already known path. Unlike the store-content builders, it does
     * not hand back the existing object, so processBrowseResults schedules no second browse of a
     * folder reached twice.
     */
    private MIRFolder createChildFolder(ItemInfo item, MIRFolder parent)
    {
        String path = item.getPath();
        String caption = item.getCaption();
        String desc = getDescription(item);
        Calendar modified = item.getLastModified();
        Calendar created = item.getCreated();
        
        if (checkDuplicatePath(path)) {
            return null;
        }
        
        MIRFolder result = new MIRFolder();
        result.setName(caption);
        result.setNativeType("Folder");
        result.setNativeId(path);
        result.setDescription(desc);
        result.setLastModificationTime(new MIRDate(modified));
        result.setCreationTime(new MIRDate(created));
        setAuthor(item, result);
        
        // The folder is registered under its path only after it is attached, so later lookups and
        // duplicate checks see it.
        parent.addFolderContentUniqueName(result);
        this.objectsByNativeId.put(path, result);
        return result;
    }
    
    private MIRStoreContent browseKPIReport(ItemInfo item, MIRFolder parent)
    {
        return browseStoreContent(item, parent, "KPI");
    }
    
    private MIRStoreContent browseAnswerReport(ItemInfo item, MIRFolder parent)
    {
        return browseStoreContent(item, parent, "Answers Report");
    }
    
    private MIRStoreContent browseDashboardPrompt(ItemInfo item, MIRFolder parent)
    {
        return browseStoreContent(item, parent, "Dashboard Prompt");
    }
    
    private MIRStoreContent browsePublisherDataModel(ItemInfo item, MIRFolder parent)
    {
        return browseStoreContent(item, parent, "Publisher DataModel");
    }
    
    private MIRStoreContent browsePublisherReport(ItemInfo item, MIRFolder parent)
    {
        return browseStoreContent(item, parent, "Publisher Report");
    }
    
    /**
     * Shared builder for the five report-like kinds, which differ only in the native type string
     * passed in. A path seen before returns the object already registered under it, so links
     * reached twice resolve to one model object.
     */
    private MIRStoreContent browseStoreContent(ItemInfo item, MIRFolder parent, String nativeType)
    {
        String path = item.getPath();
        String caption = item.getCaption();
        String desc = getDescription(item);
        Calendar modified = item.getLastModified();
        Calendar created = item.getCreated();
        if (checkDuplicatePath(path)) {
            return (MIRStoreContent)this.objectsByNativeId.get(path);
        }
        
        MIRStoreContent result = new MIRStoreContent();
        result.setName(caption);
        result.setNativeType(nativeType);
        result.setNativeId(path);
        result.setDescription(desc);
        setAuthor(item, result);
        result.setLastModificationTime(new MIRDate(modified));
        result.setCreationTime(new MIRDate(created));
        // Only store contents get a UI id derived from their catalog path; folders and dashboard
        // pages do not.
        MIRBridgeLib.setUiId(this.directoryStructure, result, path);
        
        parent.addFolderContentUniqueName(result);
        this.objectsByNativeId.put(path, result);
        return result;
    }
       
    /**
     * Dashboard pages are modeled as folders so that they can hold references to the reports they
     * show. Each page also goes into allDashboardPages for browse mode.
     */
    private MIRFolder browseDashboardPage(ItemInfo item, MIRFolder parent)
    {
        String path = item.getPath();
        String caption = item.getCaption();
        String desc = getDescription(item);
        Calendar modified = item.getLastModified();
        Calendar created = item.getCreated();
        
        if (checkDuplicatePath(path)) {
            return (MIRFolder)this.objectsByNativeId.get(path);
        }
        
        MIRFolder result = new MIRFolder();
        result.setName(caption);
        result.setNativeType("Dashboard Page");
        result.setNativeId(path);
        result.setDescription(desc);
        setAuthor(item, result);
        result.setLastModificationTime(new MIRDate(modified));
        result.setCreationTime(new MIRDate(created));

        this.allDashboardPages.add(result);
        
        parent.addFolderContentUniqueName(result);
        this.objectsByNativeId.put(path, result);
        return result;
    }
    
    private void registerDownloadableFile(MIRFolderContent owner, DownloadableFile file)
    {
        List<DownloadableFile> files = getDownloadableFiles(owner);
        files.add(file);
    }
    
    /**
     * Returns only the first registered file, or null when none is registered. The page, report
     * and data model phases use this single file as the MIMB input.
     */
    private DownloadableFile getDownloadableFile(MIRFolderContent owner)
    {
        List<DownloadableFile> files = getDownloadableFiles(owner);
        if (!files.isEmpty()) {
            return files.get(0);
        }
        return null;
    }
    
    /**
     * Creates and stores an empty list on first access, so even a plain lookup leaves an entry in
     * downloadableFiles.
     */
    private List<DownloadableFile> getDownloadableFiles(MIRFolderContent owner) 
    {
        List<DownloadableFile> files = this.downloadableFiles.get(owner);
        if (files == null) {
            files = new ArrayList<DownloadableFile>();
            this.downloadableFiles.put(owner, files);
        }
        return files;
    }
    
    /**
     * Turns one finished wave of browse tasks into model objects and returns the next wave, one
     * task for each new folder or publisher object. Tasks that failed or returned no children add
     * nothing.
     */
    private Collection<Task> processBrowseResults(Collection<Task> tasks)
    {
        Collection<Task> nextWave = new ArrayList<Task>();
        
        for (Task task : tasks) {
            ObieeBrowseTask browseTask = (ObieeBrowseTask)task;
            
            if (!browseTask.isSuccessful()) {
                continue;
            }
            
            MIRFolder parent = browseTask.getFolder();
            MIRStoreContent parentContent = browseTask.getContent();
            ItemInfo[] list = browseTask.getChildItems();
            
            if (list == null) {
                continue;
            }
            
            MIRFolderContent child = null;
            for (ItemInfo item : list) {
                ItemInfoType type = item.getType();
                String signature = item.getSignature();
                String path = item.getPath();
                ObieeBrowseTask newTask = null;
                DownloadableFile file = null;
                
                Calendar modified = item.getLastModified();
                
                // A folder whose path ends in .xdm or .xdo is a publisher object, not a folder.
                // For example, "/shared/Sales/Orders.xdo" becomes a Publisher Report content, and
                // its browse task carries that content with a null folder, so its children reach
                // the publisher signature branches.
                if (type == ItemInfoType.Folder) {
                    if (this.supportPublisher && 
                        (path.endsWith(".xdm") || path.endsWith(".xdo")))
                    {
                        MIRStoreContent content = null;
                        if (path.endsWith(".xdm")) {
                            content = browsePublisherDataModel(item, parent);
                        } else if (path.endsWith(".xdo")) {
                            content = browsePublisherReport(item, parent);
                        }
                        newTask = new ObieeBrowseTask(path, null, content, sessionPool);
                        nextWave.add(newTask);
                    } else {
                        // createChildFolder returns null for duplicates, and then no task is
                        // scheduled, which keeps the walk from browsing a path twice.
                        if (parent != null) {
                            MIRFolder newParent = createChildFolder(item, parent);
                            if (newParent != null) {
                                newTask = new ObieeBrowseTask(path, newParent, null, sessionPool);
                                nextWave.add(newTask);
                            }
                        } else {
                            // A plain subfolder inside a publisher object is not browsed further.
                            if (parentContent != null) {
                                // Stop browsing the path
                                BLIB.DBG_DEBUG.log("Skipping folder: " + path);
                                continue;
                            }
                        }
                    }                 
                } else if (type == ItemInfoType.Link) {
                    // Links are only collected here because their targets may be found in a later
                    // wave; browseRepositoryStructure resolves them after the last wave.
                    List<ItemInfo> links = this.shortcuts.get(parent.getNativeId());
                    if (links == null) {
                        links = new ArrayList<ItemInfo>();
                        this.shortcuts.put(parent.getNativeId(), links);
                    }
                    links.add(item);
                } else if (type == ItemInfoType.Missing) {
                    // Missing, inaccessible and other non-object items are dropped without
                    // creating anything.
                    continue;
                } else if (type == ItemInfoType.NoAccess) {
                    continue;
                } else if (type != ItemInfoType.Object) {
                    continue; 
                } else if (signature.equals(SIGNATURE_QUERY_ITEM)) {
                    // Answers reports, KPIs, dashboard pages and prompts each become an object
                    // with one XML file to download, stamped with the item's modification time.
                    child = browseAnswerReport(item, parent);
                    file = new DownloadableFile(path, modified, "xml");
                    registerDownloadableFile(child, file);
                } else if (signature.equals(SIGNATURE_KPI_ITEM)) {
                    child = browseKPIReport(item, parent);
                    file = new DownloadableFile(path, modified, "xml");
                    registerDownloadableFile(child, file);
                } else if (signature.equals(SIGNATURE_DASHBOARD)) {
                    // A dashboard marker item creates no object; instead the folder being browsed
                    // is retyped as a Dashboard and takes the item's author.
                    parent.setNativeType("Dashboard");
                    setAuthor(item, parent);
                } else if (signature.equals(SIGNATURE_DASHBOARD_PAGE)) {
                    child = browseDashboardPage(item, parent);
                    file = new DownloadableFile(path, modified, "xml");
                    registerDownloadableFile(child, file);
                } else if (signature.equals(SIGNATURE_PUBLISHER_REPORT) && this.supportPublisher) {
                    String caption = item.getCaption();
                    child = parentContent;
                    // Only the report definition, config, data model and .xpt templates are
                    // registered; sample data, output and image files, and any other caption, add
                    // nothing.
                    if (caption.equals("_report.xdo")) {
                        file = new DownloadableFile(path, modified, "xdo");
                        registerDownloadableFile(child, file);
                    } else if (caption.equals("xdo.cfg")) {
                        file = new DownloadableFile(path, modified, "cfg");
                        registerDownloadableFile(child, file);
                    } else if (caption.equals("_datamodel.xdm")) {
                        file = new DownloadableFile(path, modified, "xdm");
                        registerDownloadableFile(child, file);
                    } else if (caption.endsWith(".xpt")) {
                        file = new DownloadableFile(path, modified, "xpt");
                        registerDownloadableFile(child, file);
                    } else if (caption.endsWith(".xml") ||
                               caption.endsWith(".pdf") ||
                               caption.endsWith(".xlf") ||
                               caption.endsWith(".png") ||
                               caption.endsWith(".rtf"))
                    {
                        // skip auxiliary files
                    } else {
                        continue;
                    }
                } else if (signature.equals(SIGNATURE_PUBLISHER_DATAMODEL) && this.supportPublisher) {
                    // For data models, only _datamodel.xdm is registered; other captions are
                    // ignored.
                    String caption = item.getCaption();
                    child = parentContent;
                    if (caption.equals("_datamodel.xdm")) {
                        file = new DownloadableFile(path, modified, "xdm");
                        registerDownloadableFile(child, file);
                    } else if (caption.endsWith(".xml") ||
                               caption.endsWith(".xlsdata"))
                    {
                        // skip auxiliary files
                    } else {
                        continue;
                    }
                } else if (signature.equals(SIGNATURE_GLOBAL_FILTER)) {
                    child = browseDashboardPrompt(item, parent);
                    file = new DownloadableFile(path, modified, "xml");
                    registerDownloadableFile(child, file);
                }
            }
        }
        
        return nextWave;
    }
    
    /**
     * Adds content to selectedObjects together with what it needs. Ancestors are added without
     * their subtrees; with recursive set, all children follow recursively and referenced contents
     * follow non-recursively. For example, selecting "/shared/Sales" also selects "/shared" and
     * "/" and everything below Sales.
     */
    private void selectObject(MIRFolderContent content, boolean recursive)
    {
        this.selectedObjects.add(content);

        if (content instanceof MIRFolder) {
            MIRFolder folder = (MIRFolder)content;
            MIRFolder parent = folder.getFolder();
            if (parent != null) {
                selectObject(parent, false);
            }
            if (recursive == true) {
                Iterator<MIRFolderContent> children = folder.getFolderContentIterator();
                while (children.hasNext()) {
                    MIRFolderContent child = children.next();
                    selectObject(child, true);
                }
                children = folder.getReferencedFolderContentIterator();
                while (children.hasNext()) {
                    MIRFolderContent child = children.next();
                    selectObject(child, false);
                }
            }
        } else if (content instanceof MIRStoreContent) {
            // A store content pulls in its folder and every folder that references it, such as
            // dashboard pages or folders holding shortcuts to it.
            MIRStoreContent module = (MIRStoreContent) content;
            MIRFolder parent = module.getFolder();
            selectObject(parent, false);
            Iterator<MIRFolderContent> enclosers = module.getReferencedByFolderIterator();
            while (enclosers.hasNext()) {
                MIRFolderContent folder = enclosers.next();
                selectObject(folder, false);
            }
        }
    }
    
    /**
     * Per-object state carried between the download, conversion and copy phases of one import
     * pass.
     */
    private class ObieeReportUtil
    {
        public MIRFolderContent content;
        public MIMBTask mimbTask;
        public MIMBCacheResourceFile xmiResource;
    }
    
    /**
     * Downloads and parses the given dashboard pages that are not yet processed. It returns the
     * unprocessed pages they reference, and doActualImport calls it again with those until nothing
     * new appears.
     */
    private Set<MIRFolderContent> importDashboards(Set<MIRFolderContent> pages)
        throws MIRException
    {               
        Collection<ObieeReportUtil> pageUtils = new ArrayList<ObieeReportUtil>();
        Collection<Task> downloadTasks = new ArrayList<Task>();
        Set<MIRFolderContent> dependentPages = new HashSet<MIRFolderContent>();
        
        Integer total = 0;
        Integer failedImports = 0;
        Integer imported = 0;
        Integer ignored = 0;
        
        // Creating download (extracting) tasks in MT manner
        for (MIRFolderContent page : pages) {
            if (!ObieeUtil.isDashboardPage(page)) {
                continue;
            }
            if (this.processedPages.contains(page)) {
                continue;
            }
            
            total++;
            
            ObieeReportUtil pageUtil = new ObieeReportUtil();
            pageUtil.content = page;
            pageUtils.add(pageUtil);
            
            DownloadableFile file = getDownloadableFile(page);
            // configureNativeCacheResource gives the cache slot for this file; a download task is
            // built only when the slot is not yet written, so unchanged pages are read from the
            // cache.
            if (!file.configureNativeCacheResource(cache).isWritten()) {
                file.nativeDownloadTask = 
                    new ObieeDownloadTask(file, page, sessionPool);
                downloadTasks.add(file.nativeDownloadTask);
            }
        }
        
        // Returns before any thread pool or session unbinding when every page was skipped.
        if (total == 0) {
            return dependentPages;
        }
        
        // Executing download (extracting) tasks
        if (!downloadTasks.isEmpty()) {
            // Pages are downloaded in parallel, but they are parsed below on this thread, because
            // parsing updates shared maps and selections.
            MIRThreadPoolManager manager;
            MBI_OBIEE.STS_DOWNLOADING_DASHBOARDS.log(total);
            manager = new MIRThreadPoolManager(
                "dwnld-dshbrd", bo_worker_threads, MIRLogger.getLogger()
                );
            long downloadStarted = System.currentTimeMillis();
            manager.invokeTasks(downloadTasks);
            downloadTime += System.currentTimeMillis() - downloadStarted;
        }
        
        // Freezing sessions of worker threads
        sessionPool.unbindSessions();
        downloadTasks.clear();
        
        // Parsing downloaded XML files and creating references between objects
        MBI_OBIEE.STS_IMPORTING_DASHBOARDS.log(total);
        
        for (ObieeReportUtil pageUtil : pageUtils) {
            if (!ObieeUtil.isDashboardPage(pageUtil.content)) {
                continue;
            }
            
            if (this.processedPages.contains(pageUtil.content)) {
                ignored++;
                continue;
            }
            
            File localXml = null;
            MIMBCacheResourceFile resource =
                getDownloadableFile(pageUtil.content).getNativeResource();
            if ((resource != null) && resource.isWritten()) {
                localXml = resource.getFile();
            }
            MIRFolder page = (MIRFolder)pageUtil.content;
            
            // Backup copies are named from the native id with a kind prefix, such as
            // DashboardPage_.
            if ((localXml != null) && localXml.canRead() && (this.backupStorage != null)) {
                FileUtil.copy(localXml, this.backupStorage.getFile(
                    page.getNativeId(), "DashboardPage_", ".xml"));
            }
            
            // A page whose XML is missing or unreadable counts as failed, but it is still marked
            // processed below, so the dependency loop does not retry it.
            if ((localXml == null) || !localXml.canRead()) {
                MBI_OBIEE.MSG_NO_DASHBOARD_PAGE_XML.log(page.getNativeId());
                failedImports++;
            } else {
                MBI_OBIEE.STS_IMPORTING_DASHBOARD_PAGE.log(page.getNativeId());
                try {
                    // Exceptions from parsing are caught here, so one bad page does not stop the
                    // others.
                    boolean successful = parseDashboardPageXml(page, localXml, dependentPages);
                    if (successful) {
                        imported++;
                    } else {
                        failedImports++;
                    }
                } catch (Exception e) {
                    MBI_OBIEE.WARN_PARSING_DASHBOARD_PAGE.log(e, page.getNativeId());
                    failedImports++;
                }
            }
            
            this.processedPages.add(page);
        }
        pageUtils.clear();
        
        MBI_OBIEE.INFO_IMPORTED_DASHBOARDS.log(imported, failedImports, ignored);
        return dependentPages;
    }
    
    /**
     * Handles every selected report, including those selected through dashboard page references.
     * It downloads missing XML, converts uncached ones with MIMB tasks in a pool, then copies each
     * XMI into the mix manager and stitches its OLAP connections to the RPD.
     */
    private void importReports() throws MIRException, IOException
    {      
        Integer total = 0;
        Integer imported = 0;
        Collection<ObieeReportUtil> reportUtils = new ArrayList<ObieeReportUtil>();
        Collection<Task> downloadTasks = new ArrayList<Task>();
        
        // Creating download (extracting) tasks in MT manner
        for (MIRFolderContent report : this.selectedObjects) {
            if (!ObieeUtil.isReport(report)) {
                continue;
            }
            
            total++;
            
            ObieeReportUtil reportUtil = new ObieeReportUtil();
            reportUtil.content = report;
            reportUtils.add(reportUtil);
            
            DownloadableFile file = getDownloadableFile(report);
            if (!file.configureNativeCacheResource(cache).isWritten()) {
                file.nativeDownloadTask = 
                    new ObieeDownloadTask(file, report, sessionPool);
                downloadTasks.add(file.nativeDownloadTask);
            }
        }
        
        // Executing download (extracting) tasks
        if (!downloadTasks.isEmpty()) {
            MIRThreadPoolManager manager;
            MBI_OBIEE.STS_DOWNLOADING_REPORTS.log(total);
            manager = new MIRThreadPoolManager("dwnld-rpt", bo_worker_threads,  
                MIRLogger.getLogger());
            long downloadStarted = System.currentTimeMillis();
            manager.invokeTasks(downloadTasks);
            downloadTime += System.currentTimeMillis() - downloadStarted;
        }
        
        // Freezing sessions of worker threads
        sessionPool.unbindSessions();
        downloadTasks.clear();
        
        Integer failedImports = 0;
        
        // Generating MIMB commands and creating references between objects
        MBI_OBIEE.STS_IMPORTING_REPORTS.log(total);
        Collection<MIMBTask> mimbTasks = new ArrayList<MIMBTask>();
        for (ObieeReportUtil reportUtil : reportUtils) {
            if (!ObieeUtil.isReport(reportUtil.content)) {
                continue;
            }
            
            File localXml = null;
            MIMBCacheResourceFile resource =
                getDownloadableFile(reportUtil.content).getNativeResource();
            if ((resource != null) && resource.isWritten()) {
                localXml = resource.getFile();
            }
            String nativeId = reportUtil.content.getNativeId();
            
            if ((localXml != null) && localXml.canRead() && (this.backupStorage != null)) {
                // The backup prefix records the kind of report, because all three kinds share the
                // .xml extension.
                String prefix;
                if (ObieeUtil.isDashboardPrompt(reportUtil.content)) {
                    prefix = "Prompt_";
                } else if (ObieeUtil.isKpiReport(reportUtil.content)) {
                    prefix = "Kpi_";
                } else {
                    prefix = "AnswersReport_";
                }
                FileUtil.copy(localXml, this.backupStorage.getFile(nativeId, prefix, ".xml"));
            }

            // The XMI cache is keyed by native id and modification time; for example, a report
            // unchanged since the last run finds its XMI written, gets no MIMB task and reuses the
            // cached file.
            reportUtil.xmiResource = this.cache.getXmiFile(nativeId, 
                reportUtil.content.getLastModificationTime());
            if ((reportUtil.xmiResource.isWritten() == false) &&
                (localXml != null) && localXml.canRead()) 
                {
                ObieeMIMBTask mimbTask = new ObieeMIMBTask(
                    reportUtil.content, localXml.getAbsolutePath(), reportUtil.xmiResource);
                // Any -model.name in the user's miscellaneous options is removed, so it does not
                // rename every report; the publisher phases replace it with each object's own
                // name.
                MiscParams miscParams = MiscParams.parse(this.bo_misc);
                miscParams.removeValue("-model.name");
                mimbTask.setMiscellaneous(miscParams.toString());
                reportUtil.mimbTask = mimbTask;
            }
            if (reportUtil.mimbTask != null) {
                mimbTasks.add(reportUtil.mimbTask);
            }
        }
        
        // Executing MIMB commands in MT manner
        if (!mimbTasks.isEmpty()) {
            long mimbProcessStarted = System.currentTimeMillis();
            MIRThreadPoolManager manager = new MIRThreadPoolManager(
                "mimb", bo_worker_threads, MIRLogger.getLogger()); 
            manager.invokeTasks(mimbTasks);
            mimbTime += System.currentTimeMillis() - mimbProcessStarted;
        }
        sessionPool.unbindSessions();
        mimbTasks.clear();
        
        // Copying results to export directory
        for (ObieeReportUtil reportUtil : reportUtils) {
            if (!ObieeUtil.isReport(reportUtil.content)) {
                continue;
            }
            
            MIRContent report = (MIRContent)reportUtil.content;
            // A report fails when its task ran and failed, or when no XMI exists, for instance
            // because its XML never downloaded and no task was built. Its model is then removed
            // and it joins failedModels.
            boolean failed = ((reportUtil.mimbTask != null) && !reportUtil.mimbTask.isSuccessful());           
            failed |= !reportUtil.xmiResource.isWritten();
            
            if (failed) {
                report.removeModel();
                this.failedModels.add(report);
                failedImports++;
                continue;
            }
            
            File xmi = reportUtil.xmiResource.getFile();
            xmiManager.copyModel(report, xmi);
            
            // Only OLAP connections, read back from the freshly copied XMI, are stitched to the
            // RPD.
            List<MIRStoreConnection> genericStores = getOlapStoreConnection(xmi);
            stitchReportToRpd(report, genericStores);
            imported++;
        }
        
        MBI_OBIEE.INFO_IMPORTED_REPORTS.log(imported, failedImports);
    }
    
    /**
     * Same three phases as importReports for publisher data models, except that all registered
     * files are downloaded and a data sources file is passed to MIMB. Afterwards every store
     * connection of a data model is stitched to a matching supplier.
     */
    private void importPublisherDataModels()
        throws MIRException
    {                      
        Integer total = 0;
        Integer imported = 0;
        Collection<PublisherDataModel> models = new ArrayList<PublisherDataModel>();
        Collection<Task> downloadTasks = new ArrayList<Task>();
        
        //
        // Creating download (extracting) tasks in MT manner
        //
        for (MIRFolderContent content : this.selectedObjects) {
            if (!ObieeUtil.isPublisherDataModel(content)) {
                continue;
            }
            
            total++;
            
            PublisherDataModel modelUtil = new PublisherDataModel();
            modelUtil.content = (MIRStoreContent)content;
            models.add(modelUtil);
            
            List<DownloadableFile> files = getDownloadableFiles(content);
            for (DownloadableFile file : files) {
                if (!file.configureNativeCacheResource(cache).isWritten()) {
                    file.nativeDownloadTask = 
                        new ObieeDownloadTask(file, content, sessionPool);
                    downloadTasks.add(file.nativeDownloadTask);
                }
            }
        }
        
        //
        // Executing download (extracting) tasks
        //
        if (!downloadTasks.isEmpty()) {
            MIRThreadPoolManager manager;
            MBI_OBIEE.STS_DOWNLOADING_PUBLISHER_DATAMODELS.log(total);
            manager = new MIRThreadPoolManager("dwnld-xdm", bo_worker_threads,  
                MIRLogger.getLogger());
            long downloadStarted = System.currentTimeMillis();
            manager.invokeTasks(downloadTasks);
            downloadTime += System.currentTimeMillis() - downloadStarted;
        }
        
        // Freezing sessions of worker threads
        sessionPool.unbindSessions();
        downloadTasks.clear();
        
        Integer failedImports = 0;

        //
        // Generating MIMB commands and creating references between objects
        //
        MBI_OBIEE.STS_IMPORTING_PUBLISHER_DATAMODELS.log(total);
        Collection<MIMBTask> mimbTasks = new ArrayList<MIMBTask>();
        for (PublisherDataModel modelUtil : models) {
            if (!ObieeUtil.isPublisherDataModel(modelUtil.content)) {
                continue;
            }
            
            File localXml = null;
            MIMBCacheResourceFile resource =
                getDownloadableFile(modelUtil.content).getNativeResource();
            if ((resource != null) && resource.isWritten()) {
                localXml = resource.getFile();
            }
            String nativeId = modelUtil.content.getNativeId();
            
            if ((localXml != null) && localXml.canRead() && (this.backupStorage != null)) {
                FileUtil.copy(localXml, this.backupStorage.getFile(
                    nativeId, "PublisherDataModel_", ".xdm"));
            }
            
            modelUtil.xmiResource = this.cache.getXmiFile(nativeId, 
                modelUtil.content.getLastModificationTime());
            if (!modelUtil.xmiResource.isWritten() && 
                (localXml != null) && localXml.canRead())
            {
                ObieeMIMBTask mimbTask = new ObieeMIMBTask(
                    modelUtil.content, localXml.getAbsolutePath(), modelUtil.xmiResource);
                mimbTask.setDataSourcesFile(this.bo_datasourcesFilePath);
                MiscParams miscParams = MiscParams.parse(this.bo_misc);
                miscParams.removeValue("-model.name");
                // Data models are named after their catalog content instead of any user-supplied
                // -model.name.
                miscParams.addValue("-model.name", modelUtil.content.getName());
                mimbTask.setMiscellaneous(miscParams.toString());
                modelUtil.mimbTask = mimbTask;
            }
            if (modelUtil.mimbTask != null) {
                mimbTasks.add(modelUtil.mimbTask);
            }
        }
        
        // Executing MIMB commands in MT manner
        if (!mimbTasks.isEmpty()) {
            long mimbProcessStarted = System.currentTimeMillis();
            MIRThreadPoolManager manager = new MIRThreadPoolManager(
                "mimb", bo_worker_threads, MIRLogger.getLogger()); 
            manager.invokeTasks(mimbTasks);
            mimbTime += System.currentTimeMillis() - mimbProcessStarted;
        }
        sessionPool.unbindSessions();
        mimbTasks.clear();
        
        // Copying results to export directory
        for (PublisherDataModel modelUtil : models) {
            if (!ObieeUtil.isPublisherDataModel(modelUtil.content)) {
                continue;
            }
            
            MIRContent model = modelUtil.content;
            boolean failed = ((modelUtil.mimbTask != null) && !modelUtil.mimbTask.isSuccessful());           
            failed |= !modelUtil.xmiResource.isWritten();
            
            if (failed) {
                model.removeModel();
                this.failedModels.add(model);
                failedImports++;
                continue;
            }
            
            File xmi = modelUtil.xmiResource.getFile();
            xmiManager.copyModel(model, xmi);
            
            // Each connection picks its supplier by type: an "ORACLE BI SERVER" system goes to the
            // RPD content, an Answers Report connection goes to the catalog report whose native id
            // equals the connection string, and anything else gets a shared connection store
            // content.
            MIRStoreModel storeModel = (MIRStoreModel)MIRMIXImport.sparseLoad(
                xmi, FILTER_STORE_CONNECTION);
            Iterator<MIRStoreConnection> stores = storeModel.getStoreConnections().iterator();
            while (stores.hasNext()) {
                MIRStoreConnection store = stores.next();
                
                MIRStoreContent supplier = null;
                if (store.getSystemType().equals("ORACLE BI SERVER")) {
                    supplier = this.rpdContent;
                } else if (store.getNativeType().equals("Answers Report")) {
                    String nativeId = store.getConnection();
                    MIRFolderContent related = lookupObjectByNativeId(nativeId, true);
                    // An answers report outside the selection is not used, because it will not be
                    // imported.
                    if ((related != null) && selectedObjects.contains(related)) {
                        supplier = (MIRStoreContent)related;
                    }
                } else {
                    supplier = generateConnectionStoreContent(store);
                }
                
                // Stitching passes false, so no matching rule is set on these connections.
                if ((supplier != null) && !failedModels.contains(supplier)) {
                    generateStitchingRule(supplier, model, store, false);
                }
            }
            
            imported++;
        }
        
        MBI_OBIEE.INFO_IMPORTED_PUBLISHER_DATAMODELS.log(imported, failedImports);
    }
    
    /**
     * Publisher reports need an archive rather than a single file, so this phase zips every
     * downloaded file of a report into an xdoz file cached under the report's id and time. The
     * archive is then converted by MIMB and stitched to the RPD or to its data model.
     */
    private void importPublisherReports()
        throws MIRException
    {
        Integer total = 0;
        Integer imported = 0;
        Collection<PublisherReport> reports = new ArrayList<PublisherReport>();
        Collection<Task> downloadTasks = new ArrayList<Task>();
        
        //
        // Creating download (extracting) tasks in MT manner
        //
        for (MIRFolderContent content : this.selectedObjects) {
            if (!ObieeUtil.isPublisherReport(content)) {
                continue;
            }
            
            total++;
            
            PublisherReport reportUtil = new PublisherReport();
            reportUtil.content = (MIRStoreContent)content;
            reports.add(reportUtil);
            
            List<DownloadableFile> files = getDownloadableFiles(content);
            for (DownloadableFile file : files) {
                if (!file.configureNativeCacheResource(cache).isWritten()) {
                    file.nativeDownloadTask = 
                        new ObieeDownloadTask(file, content, sessionPool);
                    downloadTasks.add(file.nativeDownloadTask);
                }
            }
        }
        
        //
        // Executing download (extracting) tasks
        //
        if (!downloadTasks.isEmpty()) {
            MIRThreadPoolManager manager;
            MBI_OBIEE.STS_DOWNLOADING_PUBLISHER_REPORTS.log(total);
            manager = new MIRThreadPoolManager("dwnld-xdo", bo_worker_threads,  
                MIRLogger.getLogger());
            long downloadStarted = System.currentTimeMillis();
            manager.invokeTasks(downloadTasks);
            downloadTime += System.currentTimeMillis() - downloadStarted;
        }
        
        // Freezing sessions of worker threads
        sessionPool.unbindSessions();
        downloadTasks.clear();
        
        Integer failedImports = 0;

        //
        // Generating MIMB commands and creating references between objects
        //
        MBI_OBIEE.STS_IMPORTING_PUBLISHER_REPORTS.log(total);
        Collection<MIMBTask> mimbTasks = new ArrayList<MIMBTask>();
        for (PublisherReport reportUtil : reports) {
            if (!ObieeUtil.isPublisherReport(reportUtil.content)) {
                continue;
            }
            
            MIRFolderContent content = reportUtil.content;
            String nativeId = content.getNativeId();
            MIRDate modified = content.getLastModificationTime();
            
            // The archive is cached separately from the downloaded files; when it is already
            // written for this modification time, it is not rebuilt.
            reportUtil.nativeResource = cache.getNativeFile(nativeId, modified, "xdoz");
            if (!reportUtil.nativeResource.isWritten()) {
                File tempFolder = MIRBridgeLib.makeTempDir(content.getName());
                Collection<DownloadableFile> files = getDownloadableFiles(content);
                for (DownloadableFile file : files) {
                    File extractedFile = file.getNativeResource().getFile();
                    Calendar fileModified = file.getLastModifiedTime();
                    // A file newer than the report itself is only logged, because the archive key
                    // uses the report's time.
                    if ((fileModified != null) && (modified.compareTo(fileModified) < 0)) {
                        BLIB.DBG_DEBUG.log("File '" + file.getPath() + 
                            "' is more recent than '" + nativeId + "'");
                    }
                    // Each file is stored under the last segment of its catalog path, for example
                    // ".../Orders.xdo/_report.xdo" becomes "_report.xdo" in the archive.
                    String filename = file.getPath();
                    int pos = filename.lastIndexOf('/');
                    if (pos != -1) {
                        filename = filename.substring(pos + 1);
                    }
                    File destinationFile = new File(tempFolder, filename);
                    FileUtil.copy(extractedFile, destinationFile);
                }
                File[] filesToArchive = tempFolder.listFiles();
                
                File xdozFile = reportUtil.nativeResource.getFile();
                try {
                    // The resource is marked written only when zipping succeeds. On an IOException
                    // it stays unwritten, so no MIMB task is built and the report is counted as
                    // failed later.
                    Zip.zip(xdozFile, filesToArchive);
                    reportUtil.nativeResource.setWritten();
                } catch (IOException e) {
                    BLIB.DBG_DEBUG.log(e, "Error creating xdoz file: " + e.getMessage());
                }
                // The temporary folder is removed whether or not zipping succeeded.
                FileUtil.delete(tempFolder);
            }
            
            File localXdoz = null;
            MIMBCacheResourceFile resource = reportUtil.nativeResource;
            if ((resource != null) && resource.isWritten()) {
                localXdoz = resource.getFile();
            }
            
            if ((localXdoz != null) && localXdoz.canRead() && (this.backupStorage != null)) {
                FileUtil.copy(localXdoz, this.backupStorage.getFile(
                    nativeId, "PublisherReport_", ".xdoz"));
            }
            
            reportUtil.xmiResource = this.cache.getXmiFile(nativeId, 
                reportUtil.content.getLastModificationTime());
            if (!reportUtil.xmiResource.isWritten() && 
                (localXdoz != null) && localXdoz.canRead())
            {
                ObieeMIMBTask mimbTask = new ObieeMIMBTask(
                    reportUtil.content, localXdoz.getAbsolutePath(), reportUtil.xmiResource);
                mimbTask.setDataSourcesFile(this.bo_datasourcesFilePath);
                MiscParams miscParams = MiscParams.parse(this.bo_misc);
                miscParams.removeValue("-model.name");
                miscParams.addValue("-model.name", reportUtil.content.getName());
                mimbTask.setMiscellaneous(miscParams.toString());
                reportUtil.mimbTask = mimbTask;
            }
            if (reportUtil.mimbTask != null) {
                mimbTasks.add(reportUtil.mimbTask);
            }
        }
        
        // Executing MIMB commands in MT manner
        if (!mimbTasks.isEmpty()) {
            long mimbProcessStarted = System.currentTimeMillis();
            MIRThreadPoolManager manager = new MIRThreadPoolManager(
                "mimb", bo_worker_threads, MIRLogger.getLogger()); 
            manager.invokeTasks(mimbTasks);
            mimbTime += System.currentTimeMillis() - mimbProcessStarted;
        }
        sessionPool.unbindSessions();
        mimbTasks.clear();
        
        // Copying results to export directory
        for (PublisherReport reportUtil : reports) {
            if (!ObieeUtil.isPublisherReport(reportUtil.content)) {
                continue;
            }
            
            MIRContent report = reportUtil.content;
            boolean failed = ((reportUtil.mimbTask != null) && !reportUtil.mimbTask.isSuccessful());           
            failed |= !reportUtil.xmiResource.isWritten();
            
            if (failed) {
                report.removeModel();
                this.failedModels.add(report);
                failedImports++;
                continue;
            }
            
            File xmi = reportUtil.xmiResource.getFile();
            xmiManager.copyModel(report, xmi);
            
            List<MIRStoreConnection> stores = getOlapStoreConnection(xmi);
            for (MIRStoreConnection store : stores) {                
                MIRStoreContent supplier = null;
                // Publisher report connections to the RPD or to a data model are stitched with
                // rule value 0, while RPD stitching of answers reports uses 4 or 6.
                int matchingRule = 0;
                
                if (store.getSystemType().equals("ORACLE BI SERVER")) {
                    supplier = this.rpdContent;
                } else if (store.getNativeType().equals("Publisher DataModel")) {
                    String nativeId = store.getConnection();
                    // The connection path lacks the "/shared" prefix used in catalog ids; for
                    // example "/Sales/Orders.xdm" is looked up as "/shared/Sales/Orders.xdm".
                    nativeId = "/shared" + nativeId;
                    MIRFolderContent related = lookupObjectByNativeId(nativeId, true);
                    if (related != null) {
                        if (selectedObjects.contains(related)) {
                            supplier = (MIRStoreContent)related;
                        }
                    } else {
                        // Only a data model unknown to the catalog is reported; a known but
                        // unselected one is skipped silently.
                        MBI_OBIEE.PUBLISHER_REPORT_MISSING_DATA_MODEL.log(report.getNativeId());
                    }
                }
                
                if ((supplier != null) && !failedModels.contains(supplier)) {
                    generateStitchingRule(supplier, report, store, 
                        true, (short)matchingRule);
                }
            }
            
            imported++;
        }
        
        MBI_OBIEE.INFO_IMPORTED_PUBLISHER_REPORTS.log(imported, failedImports);
    }
    
    /**
     * Links a page to every object its XML refers to and selects what those objects need.
     * Referenced pages not yet processed go into newPages for the next round. The result is always
     * true; failures surface as exceptions from DashboardParser.
     */
    private boolean parseDashboardPageXml(MIRFolder page, File file, Collection<MIRFolderContent> newPages) 
        throws Exception
    {
        boolean result = true;
        Set<String> dependentObjects = DashboardParser.parseDashboardPageXml(file);
        
        if (dependentObjects.isEmpty()) {
            String msg = String.format(
                "Page '%s' does not refer to any supported objects.", page.getNativeId());
            BLIB.DBG_DEBUG.log(msg);
        }
        
        for (String itemName : dependentObjects) {
            // A name the server resolves is replaced by the item's path; otherwise the raw name is
            // looked up as a catalog path.
            ItemInfo item = resolveDashboardPageItem(itemName);
            if (item != null) {
                itemName = item.getPath();
            }
            
            MIRFolderContent content = null;
            if (itemName != null) {
                content = lookupObjectByNativeId(itemName, false);
            }
            if (content == null) {
                MBI_OBIEE.MSG_NO_DASHBOARD_PAGE_REF_CONTENT.log(page.getNativeId(), itemName);
                continue;
            }
            
            // Self-references and repeated references are skipped, so each target is linked and
            // selected once per page.
            if (page == content) {
                continue;
            }
            if (page.containsReferencedFolderContent(content)) {
                String msg = String.format(
                    "Page '%s' already references '%s'", 
                    page.getNativeId(), content.getNativeId()
                    );
                BLIB.DBG_DEBUG.log(msg);
                continue;
            }
            
            String msg = String.format(
                "Adding referenced %s: '%s'", content.getNativeType(), itemName);
            BLIB.DBG_DEBUG.log(msg);
            page.addReferencedFolderContent(content);
            
            // Reports and folders are selected at once, so the later report phases import them;
            // pages are only queued because their own references still need parsing.
            if (ObieeUtil.isReport(content) || ObieeUtil.isFolder(content)) {
                selectObject(content, true);
            } else if (ObieeUtil.isDashboardPage(content)) {
                if (!this.processedPages.contains(content)) {
                    newPages.add(content);
                }
            }
        }
        
        return result;
    }
    
    /**
     * Queries the server through the main session and remembers names that return null. Found
     * items are not remembered, so a known name is queried each time it appears.
     */
    private ItemInfo resolveDashboardPageItem(String itemName)
    {
        ItemInfo item = null;
        if (!this.unknownDashboardPageItems.contains(itemName)) {
            item = mainSession.getItemInfo(itemName, true);
            if (item == null) {
                this.unknownDashboardPageItems.add(itemName);
            }
        }
        return item;
    }
    
    /**
     * Reads only store connections from the XMI and keeps those with the OLAP store type.
     */
    private static List<MIRStoreConnection> getOlapStoreConnection(File xmi) 
        throws MIRException
    {
        List<MIRStoreConnection> stores = new ArrayList<MIRStoreConnection>();
        
        MIRStoreModel storeModel = (MIRStoreModel)MIRMIXImport.sparseLoad(
            xmi, FILTER_STORE_CONNECTION);
        Iterator<MIRStoreConnection> connections = storeModel.getStoreConnectionIterator();
        while (connections.hasNext()) {
            MIRStoreConnection store = connections.next();
            // OLAP store type
            if (store.getStoreType() == 1) {
                stores.add(store);
            }
        }
        
        return stores;
    }
        
    /**
     * Converts the RPD, using the cached XMI when possible, copies it into the mix manager and
     * records the names of its subject areas other than aliases. Any failure is logged and returns
     * false, which doActualImport turns into an error.
     */
    private boolean importRpdModel()
        throws IOException, MIRException
    {
        File xmi = null;
        MIMBCacheResourceFile xmiResource = null;
        
        MIRDate rpdDate = getRpdDate();
        String cacheKey = null;
        // The variables file is part of the cache key, so the same RPD converted with and without
        // variables is cached twice, for example under "/data/repo.xml;/data/vars.txt".
        if (isEmpty(this.bo_variablesFilePath)) {
            cacheKey = this.rpdFile.getAbsolutePath();
        } else {
            cacheKey = String.format("%s;%s", 
                this.rpdFile.getAbsolutePath(), this.bo_variablesFilePath);
        }
        
        try {
            xmiResource = this.cache.getXmiFile(cacheKey, rpdDate);
        } catch (MIRException e) {
            MBI_OBIEE.ERR_RETRIEVING_RPD.log(e, this.rpdFile.getName());
            return false;
        }
        
        if (xmiResource.isWritten()) {
            xmi = xmiResource.getFile();
            MBI_OBIEE.MSG_USING_CACHED_RPD.log(this.rpdFile.getName());
        } else {
            // Unlike the catalog phases, the RPD is converted synchronously on this thread by
            // calling the task directly.
            ObieeMIMBTask mimbTask = new ObieeMIMBTask(
                this.rpdContent, rpdFile.getAbsolutePath(), xmiResource);
            mimbTask.setVariablesFile(this.bo_variablesFilePath);
            mimbTask.setOptimizeForLargeModels(this.bo_optimizeForLargeModels);
            MiscParams miscParams = MiscParams.parse(this.bo_misc);
            miscParams.removeValue("-model.name");
            mimbTask.setMiscellaneous(miscParams.toString());
            mimbTask.call();
            
            if (mimbTask.isSuccessful()) {
                MBI_OBIEE.MSG_NON_CACHED_RPD.log(this.rpdFile.getName());
                xmi = xmiResource.getFile();
            } else {
                return false;
            }
        }
        
        if (this.rpdContent != null) {
            if (this.xmiManager != null) {
                this.xmiManager.copyModel(this.rpdContent, xmi);
            }
        }
        
        MIRStoreModel rpdModel = null;
        // A different filter than FILTER_STORE_CONNECTION, used here to load the data packages of
        // the RPD.
        short[] filter = {2, 140};
        if (xmi != null) {
            try {
                rpdModel = (MIRStoreModel) MIRMIXImport.sparseLoad(xmi, filter);
            } catch (MIRException e) {
                MBI_OBIEE.ERR_ERROR_IMPORTING_MODEL.log(
                    this.rpdFile.getAbsolutePath(), e.toString()
                    );
                return false;
            }
        }
        
        if (rpdModel == null) {
            MBI_OBIEE.ERR_ERROR_IMPORTING_MODEL.log(
                this.rpdFile.getAbsolutePath(), "Model is null or does not exist"
                );
            return false;
        }
        
        Iterator<MIRDataPackage> iterator = rpdModel.getDataPackageIterator();
        while (iterator.hasNext()) {
            MIRDataPackage dp = iterator.next();
            // Aliases are excluded so that only real subject areas take part in the comparison
            // with the server in doActualImport.
            if (dp instanceof MIROlapSchema &&
                !dp.getNativeType().equals("Subject Area Alias")) 
            {
                String name = dp.getName();
                this.rpdSubjectAreas.add(name);
            }
        }
        
        return true;
    }
    
    /**
     * Each OLAP connection gets a connection from the RPD with rule 4. XSA connections are
     * supplied by a generated XSA store content instead, and Variables connections use rule 6.
     */
    private void stitchReportToRpd(MIRContent report, List<MIRStoreConnection> stores)
        throws MIRException
    {
        for (MIRStoreConnection store : stores) {
            MIRStoreContent supplier = this.rpdContent;
            int matchingRule = 4;
            
            if (store.getNativeType().equals("XSA")) {
                supplier = generateXSAConnectionStoreContent(store);
            }
            if (store.getNativeType().equals("Variables")) {
                matchingRule = 6;
            }
            
            generateStitchingRule(supplier, report, store, true, (short)matchingRule);
        }
    }
    
    private static void generateStitchingRule(
        MIRStoreContent supplier, MIRContent report, 
        MIRStoreConnection store, boolean generateMatchingRule)
    {
        generateStitchingRule(supplier, report, 
            store, generateMatchingRule, (short)4);
    }
    
    /**
     * The new MIRConnection is tied into the model only through the supplier and client links
     * added at the end. Its name is the connection's physical name, and the rule is set only when
     * generateMatchingRule is true.
     */
    private static void generateStitchingRule(
        MIRStoreContent supplier, MIRContent report, 
        MIRStoreConnection store, boolean generateMatchingRule, short matchingRule)
    {
        String name = MIRBridgeLib.getPhysicalName(store);
        
        MIRConnection connection = new MIRConnection();
        connection.setName(name);
        connection.setUsage((byte)0);
        if (generateMatchingRule == true) {
            connection.setMatchingRule(matchingRule);
        }
        connection.addSupplierStoreContent(supplier);
        connection.addClientContent(report);
    }
    
    /**
     * Starts from the shared connection content of the same name, then retypes it as XSA with its
     * own profile and an ODBC system type.
     */
    private MIRStoreContent generateXSAConnectionStoreContent(MIRStoreConnection store)
        throws MIRException
    {
        MIRStoreContent supplier = generateConnectionStoreContent(store);
        supplier.setNativeType("XSA");
        supplier.getModel().setNativeType("XSA");
        MIRMetadataOrigin metadataOrigin = supplier.getModel().getMetadataOrigin();
        metadataOrigin.setProfileId(ProfileIds.ORACLE_BUSINESS_INTELLIGENCE__XSA_CONNECTION);
        ((MIRStoreModel)supplier.getModel()).setSystemType("ODBC");
        return supplier;
    }
    
    /**
     * Returns the directory's connection store content with the connection's name, creating one on
     * first use. For example, two reports on a connection named DW share a single content.
     */
    private MIRStoreContent generateConnectionStoreContent(MIRStoreConnection store)
        throws MIRException
    {
        String name = store.getName();
        MIRStoreContent supplier = this.directoryStructure.getConnectionStoreContent(name);
        if (supplier == null) {
            supplier = new MIRStoreContent();
            supplier.setName(name);
            supplier.setNativeType("Connection");
            supplier.setLastModificationTime(new MIRDate(Calendar.getInstance()));
            this.directoryStructure.addConnectionStoreContentUniqueName(supplier);
            
            // The new model copies the store type and system version fields of the connection,
            // plus a metadata origin taken from the root model when one exists.
            MIRStoreModel model = new MIRStoreModel();
            model.setName(name);
            model.setNativeType("Connection");
            model.setStoreType(store.getStoreType());
            model.setSystemMajorVersion(store.getSystemMajorVersion());
            model.setSystemMinorVersion(store.getSystemMinorVersion());
            model.setSystemReleaseVersion(store.getSystemReleaseVersion());
            model.setSystemType(store.getSystemType());
            MIRMetadataOrigin rootOrigin = supplier.getRootModel().getMetadataOrigin();
            if (rootOrigin != null) {
                MIRMetadataOrigin origin = new MIRMetadataOrigin();
                origin.setFrom(rootOrigin);
                model.addMetadataOrigin(origin);
            }
            
            MIRMetadataOrigin metadataOrigin = model.getMetadataOrigin();
            metadataOrigin.setProfileId(ProfileIds.ORACLE_BUSINESS_INTELLIGENCE__CONNECTION);
            
            supplier.addModel(model);
            // The model is written through the mix manager before recursiveDelete drops it from
            // memory; deleting first would lose it.
            this.xmiManager.savePartialModel(supplier);
            model.recursiveDelete();
        }
        return supplier;
    }
    
    /**
     * After the import, stitches the RPD to connection contents for its store connections of types
     * 0 and 2, without a matching rule. It does nothing when there is no RPD content or its XMI
     * file is missing.
     */
    private void resolveRpdStoreConnections() throws MIRException
    {
        if (this.rpdContent == null) {
            return;
        }
        
        File xmi = xmiManager.getFile(this.rpdContent);
        if ((xmi == null) || !xmi.exists()) {
            return;
        }
        
        MIRStoreModel rpdModel = (MIRStoreModel) MIRMIXImport.sparseLoad(
            xmi, FILTER_STORE_CONNECTION);
        
        Iterator<MIRStoreConnection> stores = rpdModel.getStoreConnectionIterator();
        while (stores.hasNext()) {
            MIRStoreConnection store = stores.next();
            
            if ((store.getStoreType() == 0) ||
                (store.getStoreType() == 2))
            {
                MIRStoreContent supplier = generateConnectionStoreContent(store);
                generateStitchingRule(supplier, this.rpdContent, store, false);
            }
        }
    }
    
    private void importPresentationMetadata()
        throws MIRException
    {
        try {
            // Reads every subject area the server publishes for the main session; each adds to the
            // sets compared in doActualImport.
            SASubjectArea[] subjectAreas = mainSession.metadataService.getSubjectAreas(mainSession.sessionID);
            if (subjectAreas != null) {
                for (int i = 0; i < subjectAreas.length; i++) {
                    SASubjectArea subjectArea = subjectAreas[i];
                    importPresentationSubjectArea(subjectArea);
                }
            }
        } catch (AxisFault e) {
            // AxisFault is caught before its superclass RemoteException: it aborts the import,
            // while other remote errors are only logged and leave the server sets partly or fully
            // empty.
            throw new MIRException(MBI_OBIEE.ERR_GENERIC_ERROR.getMessage(e.toString()), e);
        } catch (RemoteException e) {
            MBI_OBIEE.ERR_GENERIC_ERROR.log(e, e.toString());
        }
    }
    
    private void importPresentationSubjectArea(SASubjectArea subjectArea)
    {
        String name = subjectArea.getName();
        // Quotes are removed so server names compare with RPD names; for example "\"Sales\""
        // becomes "Sales".
        name = name.replace("\"", "");
        this.soapSubjectAreas.add(name);
        
        SATable[] tables = subjectArea.getTables();
        if ((tables == null) || (tables.length == 0)) {
            this.emptySubjectAreas.add(name);
        }
    }
    
    /**
     * Returns the later of the RPD and variables file times; for example an RPD from March with a
     * variables file from May yields May, so editing either file invalidates the cached XMI.
     * File.lastModified gives 0 for a missing file.
     */
    private MIRDate getRpdDate()
    {
        if (this.rpdFile == null) {
            this.rpdFile = new File(this.bo_rpdFilePath);
        }
        MIRDate rpdDate = new MIRDate(this.rpdFile.lastModified());
        if (!isEmpty(this.bo_variablesFilePath)) {
            File vars = new File(this.bo_variablesFilePath);
            if (vars.exists()) {
                MIRDate varsDate = new MIRDate(vars.lastModified());
                if (varsDate.compareTo(rpdDate) > 0) {
                    rpdDate = varsDate;
                }
            }
        }
        return rpdDate;
    }
    
    /**
     * Builds the directory model and its root folder, adds the RPD content unless only browsing,
     * then walks the catalog breadth-first. Each wave of browse tasks runs in the pool, and its
     * results produce the next wave until none is left.
     */
    private void browseRepositoryStructure()
        throws MIRException
    {
        this.directoryStructure = new MIRDirectoryStructureModel();
        this.directoryStructure.setName(mainSession.serverName);
        this.directoryStructure.setNativeType("Web Catalog");
        this.directoryStructure.setImportDate(MIRDate.getCurrentDate());
        this.directoryStructure.setType((byte)1);
        this.directoryStructure.addMetadataOrigin(generateMetadataOrigin());
        MIRMetadataOrigin metadataOrigin = this.directoryStructure.getMetadataOrigin();
        metadataOrigin.setProfileId(ProfileIds.ORACLE_BUSINESS_INTELLIGENCE__WEB_CATALOG);
        
        String path = "/";
        this.rootFolder = new MIRFolder();
        this.rootFolder.setName(CATALOG_ROOT);
        this.rootFolder.setNativeType("Web Catalog");
        this.rootFolder.setNativeId(path);
        this.directoryStructure.addFolderContent(this.rootFolder);
        this.objectsByNativeId.put(path, this.rootFolder);
        
        // The RPD content is created before browsing so it sits next to the catalog root in the
        // directory model.
        if (!this.browseOnly) {
            this.rpdFile = new File(this.bo_rpdFilePath);
            this.rpdContent = new MIRStoreContent();
            this.rpdContent.setName(RPD_CONTENT_NAME);
            this.rpdContent.setNativeType("RPD");
            this.rpdContent.setNativeId(this.rpdFile.getAbsolutePath());
            MIRDate modificationTime = getRpdDate();
            this.rpdContent.setLastModificationTime(modificationTime);
            this.directoryStructure.addFolderContent(this.rpdContent);
        }
        
        MBI_OBIEE.STS_IMPORTING_FOLDER_STRUCTURE.log();        
        Collection<Task> nextWave = new ArrayList<Task>();
        nextWave.add(new ObieeBrowseTask(path, this.rootFolder, null, sessionPool));
        
        MIRThreadPoolManager manager = new MIRThreadPoolManager(
            "browse", bo_worker_threads, MIRLogger.getLogger()
            );
        manager.setDisplayProgress(false);
        long browseStarted = System.currentTimeMillis();
        // For example, the first wave browses "/", the second its direct subfolders and publisher
        // objects, and so on, one depth level per round.
        while (true) {
            Collection<Task> wave = nextWave;
            if (wave.isEmpty()) {
                break;
            }
            manager.invokeTasks(wave);
            nextWave = processBrowseResults(wave);
            wave.clear();
        }
        browseTime = System.currentTimeMillis() - browseStarted;
        
        // Resolving shortcuts
        sessionPool.unbindSessions();
        // Shortcuts are resolved only after all waves, when every target path is in
        // objectsByNativeId.
        for (String nativeId : this.shortcuts.keySet()) {
            MIRFolderContent parent = lookupObjectByNativeId(nativeId, true);
            if (!(parent instanceof MIRFolder)) {
                continue;
            }
            List<ItemInfo> links = this.shortcuts.get(nativeId);
            for (ItemInfo item : links) {
                browseShortcut(item, (MIRFolder)parent);
            }
        }
    }
    
    /**
     * A target path that is unknown, or that is not a MIRContent, is ignored; a target already
     * referenced is not added again.
     */
    private void browseShortcut(ItemInfo item, MIRFolder parent)
    {
        String path = item.getTargetPath();
        MIRFolderContent content = lookupObjectByNativeId(path, false);
        if (content instanceof MIRContent) {
            if (!parent.containsReferencedFolderContent(content)) {
                parent.addReferencedFolderContent(content);
            }
        }
    }
    
    private void parseSelectionList()
    {
        // Empty entries are dropped; for example "/shared/A;;/shared/B" yields the two paths.
        String[] elements = this.bo_subset.split(";");
        if (elements != null) {
            for (String element : elements) {
                if (element == null) {
                    continue;
                }
                if (element.isEmpty() == true) {
                    continue;
                }
                this.selectionList.add(element);
            }
        }
    }
    
    /**
     * A null path counts as a duplicate, so no object is ever created without a native id.
     */
    private boolean checkDuplicatePath(String nativePath)
    {
        if (nativePath == null) {
            return true;
        }
        
        Set<String> paths = this.objectsByNativeId.keySet();
        if (paths.contains(nativePath)) {
            BLIB.DBG_DEBUG.log("Found duplicate object path: " + nativePath);
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns null for a null or unknown path, logging the unknown path only when asked.
     */
    private MIRFolderContent lookupObjectByNativeId(String nativePath, boolean logError)
    {
        MIRFolderContent object = null;
        if (nativePath != null) {
            object = this.objectsByNativeId.get(nativePath);
            if ((object == null) && logError) {
                MBI_OBIEE.OBJECT_NOT_FOUND.log(nativePath);
            }
        }
        return object;
    }
    
    /**
     * Runs the import proper after browsing. The order matters: the RPD must be converted before
     * anything is stitched to it, and dashboard pages must select their reports before
     * importReports runs. Publisher data models must be done before publisher reports, which check
     * failedModels. Garbage removal comes last, before RPD connections are resolved.
     */
    @SuppressWarnings("resource")
    private void doActualImport() throws MIRException, IOException
    {
        boolean objectsMismatch = false;
        MBI_OBIEE.STS_IMPORTING_MODEL.log(this.rpdFile.getAbsolutePath());
        
        // The RPD, variables and data sources files are backed up under fixed ids before
        // conversion starts.
        if (this.backupStorage != null) {
            if (this.rpdFile.exists() && this.rpdFile.isFile()) {
                File target = this.backupStorage.getFile("RPD", "RPD_", ".xml");
                FileUtil.copy(this.rpdFile, target);
            }
            if (!isEmpty(bo_variablesFilePath)) {
                File vars = new File(bo_variablesFilePath);
                if (vars.exists() && vars.isFile()) {
                    File target = this.backupStorage.getFile("Variables", "Variables_", ".txt");
                    FileUtil.copy(vars, target);
                }
            }
            if (!isEmpty(this.bo_datasourcesFilePath)) {
                File dataSources = new File(this.bo_datasourcesFilePath);
                if (dataSources.exists() && dataSources.isFile()) {
                    File target = this.backupStorage.getFile("DataSources", "DataSources_", ".xml");
                    FileUtil.copy(dataSources, target);
                }
            }
        }

        // Without the RPD nothing can be stitched, so its model is removed and the whole import
        // stops.
        if (!importRpdModel()) {
            this.rpdContent.removeModel();
            throw new MIRException(MBI_OBIEE.ERR_NO_OBISERVER_IMPORTED.getMessage());
        }
        
        // Check if all subject areas are available for connection to SOAP service
        for (String sa : this.rpdSubjectAreas) {
            // RPD subject areas missing on the server only raise a warning.
            if (!this.soapSubjectAreas.contains(sa)) {
                MBI_OBIEE.WRN_SUBJECT_AREA_NOT_FOUND_ON_SERVER.log(sa);
            }
        }
        // A non-empty server subject area missing from the RPD marks a mismatch; all are logged
        // before the import stops below.
        for (String sa : this.soapSubjectAreas) {
            if (!this.emptySubjectAreas.contains(sa)) {
                if (!this.rpdSubjectAreas.contains(sa)) {
                    MBI_OBIEE.WRN_SUBJECT_AREA_NOT_FOUND_IN_RPD.log(sa);
                    objectsMismatch = true;
                }
            }
        }

        if (objectsMismatch) {
            throw new MIRException(MBI_OBIEE.ERR_RPD_MISMATCH.getMessage());
        }
        
        // With no selection the whole catalog is selected from the root.
        parseSelectionList();
        
        if (this.selectionList.isEmpty()) {
            selectObject(this.rootFolder, true);
        } else {
            for (String p : this.selectionList) { 
                MIRFolderContent object = lookupObjectByNativeId(p, true);
                if (object != null) {
                    selectObject(object, true);
                }
            }
        }
        
        // Importing dashboards
        Set<MIRFolderContent> dependentPages = new HashSet<MIRFolderContent>();
        // The selected dashboard pages seed the dependency loop below.
        for (MIRFolderContent object : this.selectedObjects) {
            if (ObieeUtil.isDashboardPage(object)) {
                dependentPages.add(object); 
            }
        }
        
        // Resolving dependent pages
        Set<MIRFolderContent> newPages = null;
        // Each round imports the current pages and gets back the pages they reference that are not
        // yet processed; processedPages guarantees the loop ends.
        while ((dependentPages != null) && !dependentPages.isEmpty())
        {
            // On the first round newPages is still null; from the second round on it equals
            // dependentPages, so the message is logged only when references led to more pages.
            if (newPages == dependentPages) {
                MBI_OBIEE.INFO_DASHBOARD_DEPENDENCIES.log();
            }
            newPages = importDashboards(dependentPages);
            dependentPages.clear();
            dependentPages = newPages;
        }
        
        // Publisher phases run before importReports, and importReports runs last so that it sees
        // every report selected during page parsing.
        if (this.supportPublisher) {
            importPublisherDataModels();
            importPublisherReports();
        }
        
        // Importing remaining reports
        importReports();
        
        // Every store content except the RPD and the extended subject areas module is checked;
        // failed models and unselected modules that are neither attached to the directory
        // structure nor of type Connection are deleted.
        Collection<MIRStoreContent> garbageModules = new HashSet<MIRStoreContent>();
        for (MIRStoreContent module : MIRBridgeLib.getDirectoryStoreContents(this.directoryStructure)) {
            if (module == this.rpdContent) {
                continue;
            }

            // Keep extended subject areas module
            if (module.getName().equals("Extended Subject Areas")) {
                continue;
            }

            // Removing reports with failed MIMB conversion
            if (this.failedModels.contains(module)) {
                garbageModules.add(module);
                continue;
            }
            
            // Filtering out objects that are not selected for import
            boolean empty = ((module.getConnectionOfDirectoryStructureModel() == null) && 
                             !module.getNativeType().equals("Connection"));
            // A module counts as empty unless it is attached to the directory structure or of native
            // type "Connection". Empty modules are dropped when not selected, so shared connection
            // contents always stay.
            if (empty && !this.selectedObjects.contains(module)) {
                garbageModules.add(module);
            }
        }
        for (MIRStoreContent module : garbageModules) {
            module.delete();
        }
        
        // Runs after garbage removal, so only the RPD's own connections are added at this point.
        resolveRpdStoreConnections();
    }
    
    /**
     * Logs in, browses the catalog, reads the server's subject areas and, unless only browsing,
     * imports. Sessions are released in the finally block, and the tree is trimmed and summarized
     * afterwards.
     */
    private MIRDirectoryStructureModel importMetadata()
    throws MIRException, IOException
    {
        if (!initializeSessions()) {
            throw new MIRException(MBI_OBIEE.ERR_LOGIN_FAILED.getMessage(bo_loginUser, bo_loginServer));
        }
        MBI_OBIEE.STS_LOGIN_SUCCESS.log(bo_loginUser, bo_loginServer);
        
        if (!this.browseOnly) {
            MBI_OBIEE.MSG_NUM_WORKER_THREADS.log(this.bo_worker_threads);
        }
        
        // Sessions are closed and the main session logged out whether or not browsing, reading
        // the subject areas or the import throws.
        try {
            browseRepositoryStructure();
            importPresentationMetadata();
            
            if (!this.browseOnly) {
                doActualImport();
            }
        } catch (MIRException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            sessionPool.CloseAll();
            mainSession.logout();
        }
        
        // In browse mode every dashboard page is passed to stripUnusedFolders; in import mode only
        // the processed pages are.
        if (this.rootFolder != null) {
            if (this.browseOnly) {
                MIRBridgeLib.stripUnusedFolders(this.rootFolder, this.allDashboardPages);
            } else {
                MIRBridgeLib.stripUnusedFolders(this.rootFolder, this.processedPages);
            }
            
            // The summarizer runs only after an import, because it reads the models stored in the
            // mix manager.
            if (!this.browseOnly) {
                MIRBiSummarizer summarizer = new MIRBiSummarizer();
                summarizer.run(this.directoryStructure, this.xmiManager);
            }
        }
        
        return this.directoryStructure;
    }
    
    /**
     * Reads every option into the bo_ fields. singleThreaded, used by test, fixes the worker count
     * at 1; otherwise the worker threads option is passed to
     * MIRThreadPoolManager.computeWorkerThreadsCount.
     */
    private void decodeOptions(BridgeOptions options, boolean singleThreaded)
        throws MIRException
    {
        this.bo_loginServer   = options.getValue(MBI_OBIEE.BP_SERVER_URL, true);
        this.bo_loginUser     = options.getValue(MBI_OBIEE.BP_LOGIN_USER, true);
        this.bo_loginPassword = options.getValue(MBI_OBIEE.BP_LOGIN_PASSWORD, false);
        
        this.bo_rpdFilePath = options.getValue(MBI_OBI.BP_FILE, false);
        this.bo_variablesFilePath = options.getValue(MBI_OBI.BP_VARIABLE_VALUES_FILE, false);
        this.bo_datasourcesFilePath = options.getValue(
            MBI_OBIP.BP_DATASOURCES_FILE);
        this.bo_subset = options.getValue(MBI_OBIEE.BP_REPOSITORY_SUBSET, false);
        this.bo_optimizeForLargeModels = options.getValue(MBI_OBI.BP_OPTIMIZE_FOR_LARGE_MODELS, false);
        
        this.bo_incrementalImport = options.getBooleanValue(
            BLIB.BP_INCREMENTAL_IMPORT);
        if (singleThreaded) {
            this.bo_worker_threads = 1;        
        } else {
            String arg = options.getValue(BLIB.BP_WORKER_THREADS, false);
            this.bo_worker_threads = MIRThreadPoolManager.computeWorkerThreadsCount(arg, false);
        }
        this.bo_misc = options.getValue(MBI_OBI.BP_MISCELLANEOUS, false);
        
        // A -backup value in the miscellaneous options, such as "-backup /tmp/obiee", creates that
        // directory if needed and turns on backup copies.
        MiscParams miscParams = MiscParams.parse(this.bo_misc);
        String path = miscParams.getValue("-backup");
        if ((path != null) && !path.isEmpty()) {
            File backupPath = new File(path);
            if (!backupPath.exists()) {
                backupPath.mkdirs();
            }
            this.backupStorage = new BackupStorage(backupPath, false, MIRLogger.getLogger());
        }
    }
    
    private void initializeCache() throws MIRException
    {
        if (!this.bo_incrementalImport) {
            MIMBCache.setResetXmiCache(true);
        }
        
        // The key joins the server URL parameter id and its value, so each server keeps its own
        // cache.
        String cacheKey = MBI_OBIEE.BP_SERVER_URL.getParameterId() + '=' + bo_loginServer;
        this.cache = new MIMBCache(
            "OracleBIEEImport", cacheKey, MIR_CACHE_VERSION, NATIVE_CACHE_VERSION
            );
    }
    
    /**
     * Shared by run and browse: browse mode applies only when subsetFlag equals the repository
     * subset parameter id; otherwise the cache and mix manager are set up for a full import. Every
     * failure is rewrapped as a MIRException, and the SSL properties and backup index are handled
     * in finally.
     */
    private MIRDirectoryStructureModel run(String subsetFlag , BridgeOptions options, MIRMixManager xmiManager)
        throws MIRException
    {
        decodeOptions(options, false);
        initSsl();
        
        String ext = getFileExtension(this.bo_rpdFilePath);
        // A non-xml RPD extension is only warned about; conversion is still attempted.
        if (!"xml".equalsIgnoreCase(ext)) {
            MBI_OBIEE.WARN_NON_XML_RPD.log();
        }
        
        MIRDirectoryStructureModel directoryStructure = null;
        
        try {
            
            if ((subsetFlag != null) && 
                subsetFlag.equals(MBI_OBIEE.BP_REPOSITORY_SUBSET.getParameterId())) 
            {
                this.browseOnly = true;
                // browse all objects
                this.bo_subset = "/";
            } else {
                this.browseOnly = false;
                initializeCache();
                this.xmiManager = xmiManager;
            }
            
            directoryStructure = importMetadata();
            
            // Garbage collection of old files
            if (this.cache != null) {
                // Old cache files are collected only after a successful import; browse mode has no
                // cache.
                this.cache.garbageCollectOldFiles();
            }
        } catch(Throwable e) {
            throw new MIRException(MBI_OBIEE.ERR_GENERIC_ERROR.getMessage(e.toString()), e);
        } finally {
            deinitSsl();
            if (this.backupStorage != null) {
                this.backupStorage.writeIndex();
            }
        }
        
        // A failed import has already thrown by this point; this guards a null result from
        // importMetadata.
        if (directoryStructure == null) {
            throw new MIRException(MBCM.ERR_IMPORT_ERROR.getMessage());
        }
        
        return directoryStructure;
    }
    
    /**
     * Rounds to the nearest whole percent, e.g. 1,999 of 10,000 ms gives 20. total must be non-zero.
     */
    private static int getPercent(long part, long total)
    {
        return (int)Math.round((part * 100.0) / total); 
    }
    
    /**
     * Runs a full import, because "" never matches the subset flag, then logs total time and the
     * browse, download and MIMB shares. For example, 2 minutes of browsing in a 10-minute import
     * logs 20.
     */
    public MIRDirectoryStructureModel run(BridgeOptions options, MIRMixManager xmiManager)
        throws MIRException
    {
        long totalImportStarted = System.currentTimeMillis();
        MIRDirectoryStructureModel result = run("", options, xmiManager);
        this.totalImportTime  = System.currentTimeMillis() - totalImportStarted;
        
        MBI_OBIEE.MSG_IMPORT_ELAPSED_TIME.log(SimpleTimer.formatElapsedTime(this.totalImportTime));
        MBI_OBIEE.MSG_BROWSE_TIME.log(
            SimpleTimer.formatElapsedTime(this.browseTime), 
            getPercent(this.browseTime, this.totalImportTime));
        MBI_OBIEE.MSG_DOWNLOAD_TIME.log(
            SimpleTimer.formatElapsedTime(this.downloadTime), 
            getPercent(this.downloadTime, this.totalImportTime));
        MBI_OBIEE.MSG_MIMB_TIME.log(
            SimpleTimer.formatElapsedTime(this.mimbTime), 
            getPercent(this.mimbTime, this.totalImportTime));
        
        return result;
    }
    
    /**
     * Passes no mix manager; with the subset flag the catalog is only browsed and the tree
     * returned.
     */
    public MIRDirectoryStructureModel browse(String subsetFlag, BridgeOptions options)
        throws MIRException
    {
        return run(subsetFlag, options, null);
    }
    
    /**
     * Checks that the RPD file is readable and starts with DECLARE or <?xml, then logs in and
     * checks that each subset path exists on the server. Returns false when any path is missing
     * and throws when the login fails.
     */
    public boolean test(BridgeOptions options)
        throws MIRException
    {
        boolean success = false;
        // Uses a single worker session, since test only queries items through the main session.
        decodeOptions(options, true);
        
        if (this.rpdFile == null) {
            this.rpdFile = new File(this.bo_rpdFilePath);
        }
        
        if (!this.rpdFile.exists() || this.rpdFile.isDirectory() || !this.rpdFile.canRead()) {
            throw new MIRException(MBI_OBI.UNABLE_TO_OPEN_INPUT_FILE.getMessage(bo_rpdFilePath));
        }
        if (!MIRBridgeLib.checkFileHeader(this.rpdFile, "DECLARE") && 
            !MIRBridgeLib.checkFileHeader(this.rpdFile, "<?xml")) 
        {
            throw new MIRException(MBI_OBI.INVALID_FILE_FORMAT.getMessage(bo_rpdFilePath));
        }
        
        initSsl();
        
        try {
            success = initializeSessions();
            if (success == false) {
                throw new MIRException(
                    MBI_OBIEE.ERR_LOGIN_FAILED.getMessage(bo_loginUser, bo_loginServer)
                    );
            }
            
            MBI_OBIEE.STS_LOGIN_SUCCESS.log(bo_loginUser, bo_loginServer);
            this.browseOnly = true;
            
            parseSelectionList();
            // Paths are checked directly through the main session, with no browsing of the
            // catalog.
            for (String p : this.selectionList) {
                ItemInfo item = mainSession.getItemInfo(p, true);
                if (item == null) {
                    MBI_OBIEE.OBJECT_NOT_FOUND.log(p);
                    success = false;
                }
            }
            
            // Sessions are released here before the SSL properties are restored in finally.
            sessionPool.CloseAll();
            mainSession.logout();
        } finally {
            deinitSsl();
        }
        
        return success;
    }
}
