/*
 * A worker task that asks a pooled session for the sub-items of one catalog path. It keeps the
 * result together with the folder or store content that the caller attaches the children to. call
 * records its outcome in the inherited successful field. getChildItems stays null until call has
 * run, and also when the listing fails.
 */
package MITI.bridges.oracle.biee.Import;

import MITI.bridges.bridgelib.session.SessionPool;
import MITI.bridges.concurrent.Task;
import MITI.messages.MIROracleBIEE.MBI_OBIEE;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRStoreContent;

import java.rmi.RemoteException;

import oracle.bi11.soa.proxy.ItemInfo;

/**
 * Lists the children of one catalog path, for the folder or Publisher content it belongs to.
 */
public class ObieeBrowseTask extends Task
{
    private final String path;
    private final MIRFolder folder;
    private final MIRStoreContent content;
    private final SessionPool<ObieeSession> sessionPool;
    private ItemInfo[] childItems = null;

    public ObieeBrowseTask(String path, MIRFolder folder, MIRStoreContent content,
        SessionPool<ObieeSession> sessionPool)
    {
        this.path = path;
        this.folder = folder;
        this.content = content;
        this.sessionPool = sessionPool;
    }

    @Override
    public Boolean call()
    {
        try {
            // A null array sets successful to false. On a RemoteException the path and fault text
            // are logged as a warning rather than rethrown, and successful is left unassigned, so
            // it keeps whatever value Task gave it.
            this.childItems = this.sessionPool.getSession().getSubItems(this.path);
            this.successful = (this.childItems != null);
        } catch (RemoteException e) {
            MBI_OBIEE.ERR_BROWSE_FAILED.log(e, this.path, e.getMessage());
        }
        return this.successful;
    }

    public MIRFolder getFolder()
    {
        return this.folder;
    }

    public MIRStoreContent getContent()
    {
        return this.content;
    }

    public ItemInfo[] getChildItems()
    {
        return this.childItems;
    }
}
