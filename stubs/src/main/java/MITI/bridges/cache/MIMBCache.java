/* Stand-in for the bridge host's cache of converted models and downloaded files. */
package MITI.bridges.cache;

import MITI.MIRException;
import MITI.sdk.MIRDate;
import MITI.util.file.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Files under -Dmir.cache.dir (default: the temp dir's mir-cache), a folder per bridge and key.
 * An entry is named from the native id and the date, so a newer date is a new entry.
 */
public class MIMBCache
{
    private static boolean resetXmiCache = false;

    private final File xmiDir;
    private final File nativeDir;
    private final Set<File> used = new HashSet<File>();

    public MIMBCache(String bridgeName, String key, int mirVersion, int nativeVersion)
        throws MIRException
    {
        File root = new File(System.getProperty("mir.cache.dir",
            new File(System.getProperty("java.io.tmpdir"), "mir-cache").getPath()));
        File dir = new File(new File(root, bridgeName), toFileName(key));
        this.xmiDir = new File(dir, "xmi" + mirVersion);
        this.nativeDir = new File(dir, "native" + nativeVersion);
        synchronized (MIMBCache.class) {
            if (resetXmiCache) {
                FileUtil.delete(this.xmiDir);
                resetXmiCache = false;
            }
        }
        if (!(this.xmiDir.isDirectory() || this.xmiDir.mkdirs())
            || !(this.nativeDir.isDirectory() || this.nativeDir.mkdirs()))
        {
            throw new MIRException("Unable to create the cache folder '" + dir + "'");
        }
    }

    /**
     * The next cache made drops its XMI entries.
     */
    public static synchronized void setResetXmiCache(boolean reset)
    {
        resetXmiCache = reset;
    }

    public MIMBCacheResourceFile getXmiFile(String nativeId, MIRDate date) throws MIRException
    {
        return getEntry(this.xmiDir, nativeId, date, "xmi");
    }

    public MIMBCacheResourceFile getNativeFile(String nativeId, MIRDate date, String extension)
        throws MIRException
    {
        return getEntry(this.nativeDir, nativeId, date, extension);
    }

    private synchronized MIMBCacheResourceFile getEntry(
        File dir, String nativeId, MIRDate date, String extension) throws MIRException
    {
        if (nativeId == null) {
            throw new MIRException("A cache entry needs a native id");
        }
        String name = toFileName(nativeId) + "-" + date.getTime() + "." + extension;
        MIMBCacheResourceFile entry = new MIMBCacheResourceFile(new File(dir, name));
        this.used.add(entry.getFile());
        this.used.add(entry.getMarker());
        return entry;
    }

    /**
     * Deletes the entries not asked for since this cache was made.
     */
    public synchronized void garbageCollectOldFiles()
    {
        for (File dir : new File[] { this.xmiDir, this.nativeDir }) {
            File[] files = dir.listFiles();
            for (int i = 0; (files != null) && (i < files.length); i++) {
                if (!this.used.contains(files[i])) {
                    FileUtil.delete(files[i]);
                }
            }
        }
    }

    /**
     * A readable part of the text and its hash, so different texts give different names.
     */
    private static String toFileName(String text)
    {
        String readable = text.replaceAll("[^A-Za-z0-9._-]", "_");
        if (readable.length() > 60) {
            readable = readable.substring(readable.length() - 60);
        }
        return readable + "-" + Integer.toHexString(text.hashCode());
    }
}
