/* Stand-in for the bridge host's class of the same name. */
package MITI.util.file;

import MITI.MIRException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil
{
    public static void copy(File source, File target) throws MIRException
    {
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new MIRException("Unable to copy '" + source + "' to '" + target + "'", e);
        }
    }

    public static void delete(File file)
    {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
