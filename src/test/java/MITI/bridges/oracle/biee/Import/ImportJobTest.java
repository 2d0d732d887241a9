/*
 * Runs full imports against the stub server, with a fresh cache and output folder for each test.
 * The tests check how the repository, reports, dashboard pages and Publisher objects are converted
 * and stitched, and how a subset or the incremental cache limits the work. They also check what a
 * backup folder holds and which RPD problems end the run with a MIRException. The last test calls
 * DashboardParser directly on a small page.
 */
package MITI.bridges.oracle.biee.Import;

import static MITI.bridges.oracle.biee.Import.BridgeTestSupport.incoming;
import static MITI.bridges.oracle.biee.Import.BridgeTestSupport.index;
import static MITI.bridges.oracle.biee.Import.BridgeTestSupport.log;
import static MITI.bridges.oracle.biee.Import.BridgeTestSupport.options;
import static MITI.bridges.oracle.biee.Import.BridgeTestSupport.references;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MITI.MIRException;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.mix.MIRMixManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportJobTest
{
    /**
     * Prefix of the dashboard's page paths; page names are appended to it.
     */
    private static final String PAGES = "/shared/Sales/_portal/Sales Dashboard/";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MIRMixManager xmiManager;

    @Before
    public void useNewCache() throws Exception
    {
        // A new cache directory for every test keeps models cached by one test out of the next.
        // Setting it in @Before places it ahead of each import.
        System.setProperty("mir.cache.dir", this.temp.newFolder("cache").getPath());
        this.xmiManager = new MIRMixManager(this.temp.newFolder("output"));
    }

    private Map<String, MIRFolderContent> runImport(String... pairs) throws Exception
    {
        // Indexes the result the same way BrowseJobTest does, so keys are native ids or
        // "connection:" plus a name.
        return index(new MIROracleBIEEImport().run(options(pairs), this.xmiManager));
    }

    @Test
    public void importConvertsAndStitchesTheCatalog() throws Exception
    {
        Map<String, MIRFolderContent> catalog = runImport();

        // The RPD content's native id is the absolute path of the RPD file.
        MIRContent rpd = (MIRContent)catalog.get(new File(BridgeTestSupport.RPD).getAbsolutePath());
        assertTrue(this.xmiManager.getFile(rpd).isFile());
        // Entries read supplier/connection/rule: the RPD is a client of the Sales DW connection,
        // with no rule.
        assertEquals(Arrays.asList("Sales DW/Sales DW/null"), incoming(rpd));
        // The report is stitched to two BI Repository connections, with rules 4 and 6, and the KPI
        // is stitched only to the first.
        assertEquals(Arrays.asList("BI Repository/Sales/4", "BI Repository/Variables/6"),
            incoming(catalog.get("/shared/Sales/Revenue")));
        assertEquals(Arrays.asList("BI Repository/Sales/4"), incoming(catalog.get("/shared/Sales/Margin KPI")));
        assertTrue(this.xmiManager.getFile((MIRContent)catalog.get("/shared/Sales/Region Prompt")).isFile());
        // A page's references can include another page, as Overview reaches Details.
        assertEquals(Arrays.asList("/shared/Sales/Revenue", PAGES + "Details"), references(catalog.get(PAGES + "Overview")));
        assertEquals(Arrays.asList("/shared/Sales/Margin KPI", "/shared/Sales/Region Prompt"),
            references(catalog.get(PAGES + "Details")));
        assertEquals("Connection", catalog.get("connection:Sales DW").getNativeType());
        assertFalse(catalog.containsKey("/shared/Archive"));
    }

    @Test
    public void xsaSubjectAreaGetsAConnectionContentThatTheSweepKeeps() throws Exception
    {
        Map<String, MIRFolderContent> catalog = runImport();
        String xsa = "XSA('weblogic'.'Budget')";
        // The XSA subject area gets its own connection content, named by the whole XSA expression,
        // and the Region Prompt is its client with rule 4.
        assertEquals(Arrays.asList(xsa + "/" + xsa + "/4"), incoming(catalog.get("/shared/Sales/Region Prompt")));
        assertEquals("XSA", catalog.get("connection:" + xsa).getNativeType());
    }

    @Test
    public void publisherObjectsAreStitched() throws Exception
    {
        Map<String, MIRFolderContent> catalog = runImport();
        // The data model is a client of the Revenue report, the repository and the Warehouse
        // source. The Publisher report is in turn a client of the data model, with rule 0.
        assertEquals(Arrays.asList("Revenue//shared/Sales/Revenue/null", "BI Repository/Oracle BI EE/null",
            "Warehouse/Warehouse/null"), incoming(catalog.get("/shared/Publisher/Orders.xdm")));
        assertEquals(Arrays.asList("Orders.xdm//Publisher/Orders.xdm/0"),
            incoming(catalog.get("/shared/Publisher/Orders Report.xdo")));
        assertEquals("Connection", catalog.get("connection:Warehouse").getNativeType());
    }

    @Test
    public void subsetKeepsTheSelectionAndWhatItsPagesReach() throws Exception
    {
        // Selecting only Overview still brings in Details and the items Details reaches, but
        // nothing from Publisher.
        Map<String, MIRFolderContent> catalog = runImport("subset", PAGES + "Overview");
        assertTrue(catalog.containsKey(PAGES + "Details"));
        assertTrue(catalog.containsKey("/shared/Sales/Margin KPI"));
        assertEquals(Arrays.asList("/shared/Sales/Margin KPI", "/shared/Sales/Region Prompt"),
            references(catalog.get(PAGES + "Details")));
        assertFalse(catalog.containsKey("/shared/Publisher/Orders.xdm"));
        assertFalse(catalog.containsKey("connection:Warehouse"));

        // Subset paths are separated by semicolons, and a path absent from the catalog does not
        // stop the run. With the report left out, the data model loses its Revenue connection.
        catalog = runImport("subset", "/shared/Publisher;/shared/Missing");
        assertEquals(Arrays.asList("BI Repository/Oracle BI EE/null", "Warehouse/Warehouse/null"),
            incoming(catalog.get("/shared/Publisher/Orders.xdm")));
        assertFalse(catalog.containsKey("/shared/Sales/Revenue"));
        assertFalse(catalog.containsKey(PAGES + "Overview"));
    }

    @Test
    public void secondRunUsesTheCacheUnlessNotIncremental() throws Exception
    {
        // The first run in the fresh cache converts the repository. The second finds it cached and
        // neither downloads nor runs mimb tasks. With incremental set to false the repository is
        // converted again and three mimb tasks run.
        assertTrue(log(() -> runImport()).contains("Converted the repository"));
        String cached = log(() -> runImport());
        assertTrue(cached.contains("Using the cached model of the repository"));
        assertFalse(cached.contains("Downloading"));
        assertFalse(cached.contains("mimb:"));
        String again = log(() -> runImport("incremental", "false"));
        assertTrue(again.contains("Converted the repository"));
        assertTrue(again.contains("mimb: 3 tasks done"));
    }

    @Test
    public void backupKeepsInputsAndDownloads() throws Exception
    {
        File backup = new File(this.temp.getRoot(), "backup");
        // The misc option passes -backup followed by the folder path in quotes.
        runImport("misc", "-backup \"" + backup.getPath() + "\"");
        List<String> index = Files.readAllLines(new File(backup, "index.txt").toPath());
        // index.txt holds one line per kept file: the file name, a tab, then its source, here RPD
        // or a catalog path.
        assertTrue(index.contains("RPD_1.xml\tRPD"));
        assertTrue(index.contains("PublisherReport_5.xdoz\t/shared/Publisher/Orders Report.xdo"));
        for (String line : Arrays.asList("DashboardPage_", "AnswersReport_", "Kpi_", "Prompt_", "PublisherDataModel_")) {
            assertTrue(line, index.toString().contains(line));
        }
        // The plus one is index.txt itself, so the folder holds exactly the listed files and
        // nothing else.
        assertEquals(index.size() + 1, backup.list().length);
    }

    @Test
    public void rpdMissingServerSubjectAreaIsAMismatch() throws Exception
    {
        File rpd = this.temp.newFile("finance.xml");
        // This RPD has only a Finance subject area, so the server's Sales area is missing from it
        // and the run must throw.
        Files.write(rpd.toPath(), "<?xml version=\"1.0\"?><Repository><PresentationCatalog name=\"Finance\"/></Repository>".getBytes("UTF-8"));
        assertImportError(options("file", rpd.getPath()), "does not match the subject areas");
    }

    @Test
    public void unreadableRpdImportsNothing() throws Exception
    {
        File rpd = this.temp.newFile("repository.udml");
        // UDML text is not XML, so the run is expected to end with the error that no repository
        // was imported.
        Files.write(rpd.toPath(), "DECLARE SUBJECT AREA \"Sales\"".getBytes("UTF-8"));
        assertImportError(options("file", rpd.getPath()), "No Oracle BI Server repository (RPD) was imported");
    }

    @Test
    public void dashboardParserReadsPathAttributesOnce() throws Exception
    {
        File page = this.temp.newFile("page.xml");
        // Covers a prefixed path attribute, an unprefixed one, a repeat of /b, a path-like value
        // under another attribute name, and a path given as element text. Only /b and then /a
        // should come out.
        Files.write(page.toPath(), ("<p:page xmlns:p=\"urn:p\"><p:view p:path=\"/b\"/><view path=\"/a\"/>"
            + "<view path=\"/b\" name=\"/c\"/><paths>/d</paths></p:page>").getBytes("UTF-8"));
        assertEquals(Arrays.asList("/b", "/a"), Arrays.asList(DashboardParser.parseDashboardPageXml(page).toArray()));
    }

    private void assertImportError(BridgeOptions options, String message)
    {
        // Passes only if run throws a MIRException whose message contains the given text. The
        // message is also the assertion text, so a mismatch shows what was thrown.
        try {
            new MIROracleBIEEImport().run(options, this.xmiManager);
            fail("no error");
        } catch (MIRException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
