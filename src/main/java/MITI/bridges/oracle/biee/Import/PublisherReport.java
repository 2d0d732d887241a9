package MITI.bridges.oracle.biee.Import;

import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.bridges.concurrent.MIMBTask;
import MITI.sdk.MIRStoreContent;

/**
 * Ties a Publisher report to its xdoz archive, its MIMB task and its XMI resource.
 */
public class PublisherReport
{
    public MIRStoreContent content;
    public MIMBTask mimbTask;
    public MIMBCacheResourceFile nativeResource;
    public MIMBCacheResourceFile xmiResource;
}
