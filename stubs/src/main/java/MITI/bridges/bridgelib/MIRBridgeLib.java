/* Stand-in for the bridge host's helper library. */
package MITI.bridges.bridgelib;

import MITI.MIRException;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MIRBridgeLib
{
    /**
     * The host keys its user interface by these ids; the stand-in has no user interface.
     */
    public static void setUiId(MIRDirectoryStructureModel structure, MIRFolderContent content, String id)
    {
    }

    public static File makeTempDir(String name) throws MIRException
    {
        try {
            return Files.createTempDirectory(name.replaceAll("[^A-Za-z0-9._-]", "_")).toFile();
        } catch (IOException e) {
            throw new MIRException("Unable to create a temporary folder", e);
        }
    }

    public static String getPhysicalName(MIRStoreConnection store)
    {
        return store.getName();
    }

    /**
     * Every store content: those in the folder tree, at the top level and the connection
     * contents.
     */
    public static Collection<MIRStoreContent> getDirectoryStoreContents(MIRDirectoryStructureModel structure)
    {
        List<MIRStoreContent> result = new ArrayList<MIRStoreContent>();
        collectStoreContents(structure.getFolderContentIterator(), result);
        Iterator<MIRStoreContent> connections = structure.getConnectionStoreContentIterator();
        while (connections.hasNext()) {
            result.add(connections.next());
        }
        return result;
    }

    private static void collectStoreContents(Iterator<MIRFolderContent> iterator, List<MIRStoreContent> result)
    {
        while (iterator.hasNext()) {
            MIRFolderContent content = iterator.next();
            if (content instanceof MIRStoreContent) {
                result.add((MIRStoreContent)content);
            } else if (content instanceof MIRFolder) {
                collectStoreContents(((MIRFolder)content).getFolderContentIterator(), result);
            }
        }
    }

    /**
     * Removes every folder below root that holds neither contents nor references, unless it is
     * one to keep. A folder left empty by the removal of its subfolders goes too.
     */
    public static void stripUnusedFolders(MIRFolder root, Set<? extends MIRFolder> keep)
    {
        Iterator<MIRFolderContent> children = root.getFolderContentIterator();
        while (children.hasNext()) {
            MIRFolderContent child = children.next();
            if (child instanceof MIRFolder) {
                MIRFolder folder = (MIRFolder)child;
                stripUnusedFolders(folder, keep);
                if (!folder.getFolderContentIterator().hasNext()
                    && !folder.getReferencedFolderContentIterator().hasNext()
                    && !keep.contains(folder))
                {
                    folder.delete();
                }
            }
        }
    }

    public static boolean checkFileHeader(File file, String text) throws MIRException
    {
        byte[] expected = text.getBytes(StandardCharsets.UTF_8);
        byte[] head = new byte[expected.length];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(head);
        } catch (EOFException e) {
            return false;
        } catch (IOException e) {
            throw new MIRException("Unable to read '" + file + "'", e);
        }
        return Arrays.equals(head, expected);
    }
}
