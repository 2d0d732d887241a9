/*
 * Test helpers that point the bridge at a stub server directory, build its options, and flatten
 * the returned directory structure into maps and string lists that assertions can compare. The
 * static block sets the stub directory property when the class loads, so any test that uses these
 * helpers already has it. log temporarily swaps System.err to capture what a run prints.
 */
package MITI.bridges.oracle.biee.Import;

import MITI.bridges.javabridge.BridgeOptions;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.MIRStoreContent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the bridge against the sample server of stubs/obiee and reads what it returns.
 */
class BridgeTestSupport
{
    /**
     * Also the base of the RPD's native id: ImportJobTest looks up the RPD content under the
     * absolute path of this file.
     */
    static final String RPD = "stubs/obiee/repository.xml";

    static {
        // Runs once, on the first use of the class and before any options are built.
        System.setProperty("obiee.server.dir", "stubs/obiee");
    }

    interface Job
    {
        void run() throws Exception;
    }

    /**
     * The sample server's login and RPD, then the given "id", "value" pairs.
     */
    static BridgeOptions options(String... pairs)
    {
        // Later pairs overwrite these defaults, so options("file", "") blanks the RPD path and
        // options("subset", ...) adds a selection. An odd number of arguments throws
        // ArrayIndexOutOfBoundsException on the last one.
        BridgeOptions options = new BridgeOptions();
        options.setValue("server", "http://localhost:9704/analytics");
        options.setValue("user", "weblogic");
        options.setValue("password", "welcome1");
        options.setValue("file", RPD);
        for (int i = 0; i < pairs.length; i += 2) {
            options.setValue(pairs[i], pairs[i + 1]);
        }
        return options;
    }

    /**
     * Every content by native id; connection contents as "connection:" + name.
     */
    static Map<String, MIRFolderContent> index(MIRDirectoryStructureModel structure)
    {
        // A LinkedHashMap keeps the order of the walk, which BrowseJobTest compares as a list. A
        // repeated key keeps its first position but takes the later content.
        Map<String, MIRFolderContent> index = new LinkedHashMap<String, MIRFolderContent>();
        addAll(structure.getFolderContentIterator(), index);
        Iterator<MIRStoreContent> connections = structure.getConnectionStoreContentIterator();
        while (connections.hasNext()) {
            MIRStoreContent connection = connections.next();
            // The prefix keeps connection names apart from the native ids of catalog contents.
            index.put("connection:" + connection.getName(), connection);
        }
        return index;
    }

    private static void addAll(Iterator<MIRFolderContent> contents, Map<String, MIRFolderContent> index)
    {
        while (contents.hasNext()) {
            MIRFolderContent content = contents.next();
            index.put(content.getNativeId(), content);
            // Recursing here gives a depth-first pre-order: a folder's children follow it before
            // its next sibling.
            if (content instanceof MIRFolder) {
                addAll(((MIRFolder)content).getFolderContentIterator(), index);
            }
        }
    }

    /**
     * "supplier name/connection name/rule" for each connection the content is a client of.
     */
    static List<String> incoming(MIRFolderContent content)
    {
        List<String> result = new ArrayList<String>();
        // Only connections that list the content among their clients count. Each supplier of such
        // a connection adds one entry, and a null matching rule prints as "null", as in "Sales
        // DW/Sales DW/null".
        Iterator<MIRConnection> connections = ((MIRContent)content).getConnectionIterator();
        while (connections.hasNext()) {
            MIRConnection connection = connections.next();
            if (connection.getClients().contains(content)) {
                for (MIRStoreContent supplier : connection.getSuppliers()) {
                    result.add(supplier.getName() + "/" + connection.getName() + "/" + connection.getMatchingRule());
                }
            }
        }
        return result;
    }

    static List<String> references(MIRFolderContent folder)
    {
        List<String> result = new ArrayList<String>();
        // The cast makes a non-folder argument throw ClassCastException. Ids are listed in the
        // folder's reference order.
        Iterator<MIRFolderContent> references = ((MIRFolder)folder).getReferencedFolderContentIterator();
        while (references.hasNext()) {
            result.add(references.next().getNativeId());
        }
        return result;
    }

    /**
     * What the job logged.
     */
    static String log(Job job) throws Exception
    {
        // Only System.err is captured. The previous stream is restored in finally even when the
        // job throws, and the bytes are decoded as UTF-8 to match the capturing stream.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, "UTF-8"));
        try {
            job.run();
        } finally {
            System.setErr(err);
        }
        return out.toString("UTF-8");
    }
}
