package MITI.bridges.oracle.biee.Import;

import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.bridges.concurrent.MIMBTask;
import MITI.sdk.MIRStoreContent;

/**
 * Ties a Publisher data model to its MIMB task and XMI resource.
 */
public class PublisherDataModel
{
    public MIRStoreContent content;
    public MIMBTask mimbTask;
    public MIMBCacheResourceFile xmiResource;
}
