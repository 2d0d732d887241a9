/* Stand-in for the bridge host: starts a job of the bridge from the command line. */
package MITI.bridges.javabridge;

import MITI.MIRException;
import MITI.bridges.oracle.biee.Import.MIROracleBIEEImport;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.mix.MIRMixManager;

import java.io.File;
import java.util.Iterator;

/**
 * test|browse|import -parameter value ... [-output DIR]. Test prints its result; browse and
 * import print the structure they return.
 */
public class BridgeRunner
{
    private static final String USAGE =
        "usage: test|browse|import -<parameter id> <value> ... [-output DIR]\n"
        + "parameters: server, user, password, file, variables, datasources, subset, optimize,\n"
        + "            misc, incremental, threads; import needs -output";

    public static void main(String[] args)
    {
        if ((args.length % 2 == 0) || !args[0].matches("test|browse|import")) {
            usage();
        }
        BridgeOptions options = new BridgeOptions();
        String output = null;
        for (int i = 1; i < args.length; i += 2) {
            if (!args[i].startsWith("-")) {
                usage();
            } else if (args[i].equals("-output")) {
                output = args[i + 1];
            } else {
                options.setValue(args[i].substring(1), args[i + 1]);
            }
        }
        MIROracleBIEEImport bridge = new MIROracleBIEEImport();
        try {
            if (args[0].equals("test")) {
                System.out.println(bridge.test(options));
            } else if (args[0].equals("browse")) {
                print(bridge.browse("subset", options), null);
            } else if (output == null) {
                usage();
            } else {
                MIRMixManager xmiManager = new MIRMixManager(new File(output));
                print(bridge.run(options, xmiManager), xmiManager);
            }
        } catch (MIRException e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }

    private static void usage()
    {
        System.out.println(USAGE);
        System.exit(1);
    }

    private static void print(MIRDirectoryStructureModel structure, MIRMixManager xmiManager)
    {
        System.out.println(structure.getNativeType() + " \"" + structure.getName() + "\"");
        Iterator<MIRFolderContent> contents = structure.getFolderContentIterator();
        while (contents.hasNext()) {
            print(contents.next(), xmiManager, "  ");
        }
        System.out.println("Connections:");
        Iterator<MIRStoreContent> connections = structure.getConnectionStoreContentIterator();
        while (connections.hasNext()) {
            print(connections.next(), xmiManager, "  ");
        }
    }

    /**
     * A line for the object, then its references, incoming connections, XMI file and children.
     */
    private static void print(MIRFolderContent content, MIRMixManager xmiManager, String indent)
    {
        StringBuilder line = new StringBuilder(indent + content.getNativeType() + " \"" + content.getName() + "\"");
        if (content.getNativeId() != null) {
            line.append(" [").append(content.getNativeId()).append(']');
        }
        if (content.getAuthor() != null) {
            line.append(" by ").append(content.getAuthor());
        }
        if ((content.getDescription() != null) && !content.getDescription().isEmpty()) {
            line.append(": ").append(content.getDescription());
        }
        System.out.println(line);
        if (content instanceof MIRFolder) {
            Iterator<MIRFolderContent> references = ((MIRFolder)content).getReferencedFolderContentIterator();
            while (references.hasNext()) {
                System.out.println(indent + "  -> " + references.next().getNativeId());
            }
        } else {
            Iterator<MIRConnection> connections = ((MIRContent)content).getConnectionIterator();
            while (connections.hasNext()) {
                MIRConnection connection = connections.next();
                if (connection.getClients().contains(content)) {
                    for (MIRStoreContent supplier : connection.getSuppliers()) {
                        Short rule = connection.getMatchingRule();
                        System.out.println(indent + "  <- " + supplier.getName() + " via \"" + connection.getName()
                            + "\"" + ((rule == null) ? "" : " (rule " + rule + ")"));
                    }
                }
            }
            File xmi = (xmiManager == null) ? null : xmiManager.getFile((MIRContent)content);
            if (xmi != null) {
                System.out.println(indent + "  xmi: " + xmi.getPath());
            }
        }
        if (content instanceof MIRFolder) {
            Iterator<MIRFolderContent> children = ((MIRFolder)content).getFolderContentIterator();
            while (children.hasNext()) {
                print(children.next(), xmiManager, indent + "  ");
            }
        }
    }
}
