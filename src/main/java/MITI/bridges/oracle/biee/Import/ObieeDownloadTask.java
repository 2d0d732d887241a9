/*
 * A worker task that copies one catalog item's bytes through a pooled session into the cache file
 * prepared for it, then marks that resource as written. configureNativeCacheResource must have
 * been called on the DownloadableFile first, because getNativeResource is null before that.
 */
package MITI.bridges.oracle.biee.Import;

import MITI.bridges.bridgelib.session.SessionPool;
import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.bridges.concurrent.Task;
import MITI.messages.MIROracleBIEE.MBI_OBIEE;
import MITI.sdk.MIRFolderContent;

import java.io.IOException;

/**
 * Downloads one catalog file into its native cache file and marks it written.
 */
public class ObieeDownloadTask extends Task
{
    private final DownloadableFile file;
    private final MIRFolderContent owner;
    private final SessionPool<ObieeSession> sessionPool;

    public ObieeDownloadTask(DownloadableFile file, MIRFolderContent owner,
        SessionPool<ObieeSession> sessionPool)
    {
        this.file = file;
        this.owner = owner;
        this.sessionPool = sessionPool;
    }

    @Override
    public Boolean call()
    {
        MIMBCacheResourceFile resource = this.file.getNativeResource();
        try {
            this.sessionPool.getSession().readObject(this.file.getPath(), resource.getFile());
            // The resource is marked only after the write completes, so a failed read leaves it
            // unmarked. RemoteException is an IOException, so web service faults land in the same
            // catch, which logs the owner's native id rather than the path.
            resource.setWritten();
            this.successful = true;
        } catch (IOException e) {
            MBI_OBIEE.ERR_DOWNLOAD_FAILED.log(e, this.owner.getNativeId(), e.getMessage());
        }
        return this.successful;
    }
}
