/*
 * Browses the stub catalog once for the whole class and checks the tree it returns. The checks
 * cover which paths appear and in what walk order, the native types, authors and descriptions set
 * on them, how Publisher items, dashboards and shortcuts become contents and references, and that
 * folders left empty are dropped.
 */
package MITI.bridges.oracle.biee.Import;

import static MITI.bridges.oracle.biee.Import.BridgeTestSupport.options;
import static MITI.bridges.oracle.biee.Import.BridgeTestSupport.references;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.MIRStoreContent;

import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class BrowseJobTest
{
    /**
     * Filled once by browse before any test runs; the tests only read it.
     */
    private static Map<String, MIRFolderContent> catalog;

    @BeforeClass
    public static void browse() throws Exception
    {
        // options("file", "") overrides the default RPD path with an empty string, and "subset" is
        // passed as the first argument to browse.
        catalog = BridgeTestSupport.index(new MIROracleBIEEImport().browse("subset", options("file", "")));
    }

    @Test
    public void browseBuildsTheCatalogTree()
    {
        // The expected list follows the depth-first order of index. A change in the order that
        // browsing adds children therefore fails this test even when the set of paths is the same.
        assertEquals(Arrays.asList("/", "/shared", "/shared/Links", "/shared/Publisher",
            "/shared/Publisher/Orders Report.xdo", "/shared/Publisher/Orders.xdm", "/shared/Sales",
            "/shared/Sales/Margin KPI", "/shared/Sales/Region Prompt", "/shared/Sales/Revenue",
            "/shared/Sales/_portal", "/shared/Sales/_portal/Sales Dashboard",
            "/shared/Sales/_portal/Sales Dashboard/Details", "/shared/Sales/_portal/Sales Dashboard/Overview"),
            Arrays.asList(catalog.keySet().toArray()));
        MIRFolderContent revenue = catalog.get("/shared/Sales/Revenue");
        assertEquals("Answers Report", revenue.getNativeType());
        assertEquals("weblogic", revenue.getAuthor());
        assertEquals("Revenue by region", revenue.getDescription());
        assertEquals("KPI", catalog.get("/shared/Sales/Margin KPI").getNativeType());
        assertEquals("Dashboard Prompt", catalog.get("/shared/Sales/Region Prompt").getNativeType());
    }

    @Test
    public void publisherFoldersBecomeContents()
    {
        assertTrue(catalog.get("/shared/Publisher/Orders.xdm") instanceof MIRStoreContent);
        assertEquals("Publisher DataModel", catalog.get("/shared/Publisher/Orders.xdm").getNativeType());
        assertEquals("Publisher Report", catalog.get("/shared/Publisher/Orders Report.xdo").getNativeType());
        // The data model file inside the .xdm folder is not listed as a content of its own.
        assertFalse(catalog.containsKey("/shared/Publisher/Orders.xdm/_datamodel.xdm"));
    }

    @Test
    public void dashboardItemTypesItsFolderAndPagesAreKept()
    {
        MIRFolderContent dashboard = catalog.get("/shared/Sales/_portal/Sales Dashboard");
        assertEquals("Dashboard", dashboard.getNativeType());
        assertEquals("manager", dashboard.getAuthor());
        MIRFolderContent page = catalog.get("/shared/Sales/_portal/Sales Dashboard/Overview");
        // A page is a MIRFolder with native type "Dashboard Page", which ObieeUtil.isFolder
        // excludes. Browsing alone gives a page no references; the import adds them.
        assertTrue(page instanceof MIRFolder);
        assertEquals("Dashboard Page", page.getNativeType());
        assertTrue(references(page).isEmpty());
    }

    @Test
    public void shortcutBecomesAReference()
    {
        // The shortcut folder references the report, and the report's back link returns that same
        // folder object.
        assertEquals(Arrays.asList("/shared/Sales/Revenue"), references(catalog.get("/shared/Links")));
        assertEquals(catalog.get("/shared/Links"),
            catalog.get("/shared/Sales/Revenue").getReferencedByFolderIterator().next());
    }

    @Test
    public void foldersWithoutContentAreStripped()
    {
        // None of these appears among the expected paths, so folders with no kept content below
        // them are removed, including nested ones.
        assertFalse(catalog.containsKey("/shared/Archive"));
        assertFalse(catalog.containsKey("/users"));
        assertFalse(catalog.containsKey("/users/weblogic"));
    }
}
