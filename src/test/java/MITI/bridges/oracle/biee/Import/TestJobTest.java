/*
 * Runs MIROracleBIEEImport.test on option sets built by options, each given one named setting.
 * Good settings give true and an unknown subset path gives false. A refused login or an unusable
 * input file must instead throw a MIRException whose message names the cause. The HTTPS case
 * checks that test() sets the JVM trust store properties from the folder in mir.java.home.
 */
package MITI.bridges.oracle.biee.Import;

import static MITI.bridges.oracle.biee.Import.BridgeTestSupport.options;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MITI.MIRException;
import MITI.bridges.javabridge.BridgeOptions;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestJobTest
{
    /**
     * JUnit makes a fresh TemporaryFolder for each test and deletes it afterward, so the UDML file
     * and the lib/security tree do not carry over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void goodSettingsPass() throws Exception
    {
        assertTrue(new MIROracleBIEEImport().test(options("subset", "/shared/Sales;/shared/Publisher/Orders.xdm")));
    }

    @Test
    public void unknownSubsetPathFails() throws Exception
    {
        // The subset lists one known path and one unknown; one unknown path is enough for test()
        // to return false rather than throw.
        assertFalse(new MIROracleBIEEImport().test(options("subset", "/shared/Sales;/shared/Missing")));
    }

    @Test
    public void refusedLoginIsAnError() throws Exception
    {
        // Both the wrong password and the other server URL must throw; only the first case also
        // checks that the message names the user 'weblogic'.
        assertTestError(options("password", "wrong"), "Unable to log in as 'weblogic'");
        assertTestError(options("server", "http://bi.example.com:9704/analytics"), "Unable to log in");
    }

    @Test
    public void missingOrForeignRpdIsAnError() throws Exception
    {
        // A missing file and a folder give the same open error, while an existing file of another
        // format is reported as neither repository XML nor UDML.
        assertTestError(options("file", "stubs/obiee/none.xml"), "Unable to open the input file");
        assertTestError(options("file", "stubs/obiee"), "Unable to open the input file");
        assertTestError(options("file", "stubs/obiee/users.properties"), "neither a repository XML file nor a UDML");
        // A file whose text starts with a UDML DECLARE statement is accepted as input.
        File udml = this.temp.newFile("repository.udml");
        Files.write(udml.toPath(), "DECLARE SUBJECT AREA \"Sales\"".getBytes("UTF-8"));
        assertTrue(new MIROracleBIEEImport().test(options("file", udml.getPath())));
    }

    @Test
    public void httpsUsesTheObieeTrustStore() throws Exception
    {
        // Builds <mir.java.home>/lib/security/obiee as an empty file; test() with an https server
        // must point javax.net.ssl.trustStore at it and set the password checked below.
        File security = new File(this.temp.getRoot(), "lib/security");
        security.mkdirs();
        File store = new File(security, "obiee");
        store.createNewFile();
        System.setProperty("mir.java.home", this.temp.getRoot().getPath());
        try {
            assertTrue(new MIROracleBIEEImport().test(options("server", "https://localhost:9804/analytics")));
            assertEquals(store.getAbsolutePath(), System.getProperty("javax.net.ssl.trustStore"));
            assertEquals("obieeobiee", System.getProperty("javax.net.ssl.trustStorePassword"));
        } finally {
            System.clearProperty("mir.java.home");
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }

    /**
     * Passes only when test() throws a MIRException whose message contains the text. A normal
     * return reaches fail, whose AssertionError is not caught here. The actual message is the
     * assertion's label, so a mismatch shows it.
     */
    private static void assertTestError(BridgeOptions options, String message)
    {
        try {
            new MIROracleBIEEImport().test(options);
            fail("no error");
        } catch (MIRException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
