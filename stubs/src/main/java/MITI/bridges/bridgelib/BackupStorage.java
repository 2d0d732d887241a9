/* Stand-in for the bridge host's class of the same name. */
package MITI.bridges.bridgelib;

import MITI.util.log.MIRLogger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands out numbered files in one folder and records which native object each one holds.
 */
public class BackupStorage
{
    private final File dir;
    private final MIRLogger logger;
    private final Map<File, String> index = new LinkedHashMap<File, String>();

    public BackupStorage(File dir, boolean compress, MIRLogger logger)
    {
        this.dir = dir;
        this.logger = logger;
    }

    public synchronized File getFile(String nativeId, String prefix, String extension)
    {
        File file = new File(this.dir, prefix + (this.index.size() + 1) + extension);
        this.index.put(file, nativeId);
        return file;
    }

    /**
     * Writes index.txt: a "file<TAB>native id" line each.
     */
    public synchronized void writeIndex()
    {
        try (PrintWriter out = new PrintWriter(new File(this.dir, "index.txt"), "UTF-8")) {
            for (Map.Entry<File, String> entry : this.index.entrySet()) {
                out.println(entry.getKey().getName() + "\t" + entry.getValue());
            }
        } catch (IOException e) {
            this.logger.log(MIRLogger.WARNING, "Unable to write the backup index: " + e, e);
        }
    }
}
