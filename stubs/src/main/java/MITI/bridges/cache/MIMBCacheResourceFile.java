/* Stand-in for the bridge host's class of the same name. */
package MITI.bridges.cache;

import java.io.File;
import java.io.IOException;

/**
 * A cache file; a marker beside it tells that it was written completely.
 */
public class MIMBCacheResourceFile
{
    private final File file;
    private final File marker;

    MIMBCacheResourceFile(File file)
    {
        this.file = file;
        this.marker = new File(file.getPath() + ".written");
    }

    public File getFile()
    {
        return this.file;
    }

    public void setWritten()
    {
        try {
            this.marker.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to mark " + this.file + " as written", e);
        }
    }

    public boolean isWritten()
    {
        return this.marker.exists() && this.file.exists();
    }

    File getMarker()
    {
        return this.marker;
    }
}
