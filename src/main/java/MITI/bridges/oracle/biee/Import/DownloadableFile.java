/*
 * Pairs a catalog path and its modification time with the cache file that will hold the item's
 * bytes. configureNativeCacheResource must run before a download task calls getNativeResource,
 * because the resource stays null until then.
 */
package MITI.bridges.oracle.biee.Import;

import MITI.MIRException;
import MITI.bridges.cache.MIMBCache;
import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.sdk.MIRDate;

import java.util.Calendar;

/**
 * One catalog file of an object, with the cache file it is downloaded into.
 */
public class DownloadableFile
{
    public ObieeDownloadTask nativeDownloadTask = null;

    private final String path;
    private final Calendar modified;
    private final String extension;
    private MIMBCacheResourceFile nativeResource = null;

    public DownloadableFile(String path, Calendar modified, String extension)
    {
        this.path = path;
        this.modified = modified;
        this.extension = extension;
    }

    public String getPath()
    {
        return this.path;
    }

    public Calendar getLastModifiedTime()
    {
        return this.modified;
    }

    public MIMBCacheResourceFile configureNativeCacheResource(MIMBCache cache) throws MIRException
    {
        // The cache file is chosen from the path, the modification time wrapped as a MIRDate, and
        // the extension. The returned resource is also kept, so that ObieeDownloadTask can write
        // into it later.
        this.nativeResource = cache.getNativeFile(this.path, new MIRDate(this.modified), this.extension);
        return this.nativeResource;
    }

    /**
     * Null until configureNativeCacheResource.
     */
    public MIMBCacheResourceFile getNativeResource()
    {
        return this.nativeResource;
    }
}
