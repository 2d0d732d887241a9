/*
 * Wraps one logon to the BI web services. The constructor builds the session, catalog and metadata
 * clients on the same server URL. login stores the session id that every catalog call then sends,
 * and logout ends the session. Call login before getItemInfo, getSubItems or readObject, because
 * sessionID is null until a successful login and again after logout.
 */
package MITI.bridges.oracle.biee.Import;

import MITI.bridges.bridgelib.session.Session;
import MITI.bridges.mimb.MIRSetup;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.messages.MIROracleBIEE.MBI_OBIEE;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.RemoteException;

import oracle.bi11.soa.proxy.ItemInfo;
import oracle.bi11.soa.proxy.MetadataService;
import oracle.bi11.soa.proxy.SAWSessionService;
import oracle.bi11.soa.proxy.WebCatalogService;

/**
 * One login to the BI server and the web services used with it.
 */
public class ObieeSession implements Session
{
    public String sessionID = null;
    public String serverName = null;
    public MetadataService metadataService = null;

    private final String user;
    private final String password;
    private final SAWSessionService sessionService;
    private final WebCatalogService catalogService;

    public ObieeSession(String serverUrl, String user, String password, MIRSetup setup)
    {
        this.user = user;
        this.password = password;
        this.sessionService = new SAWSessionService(serverUrl);
        this.catalogService = new WebCatalogService(serverUrl);
        this.metadataService = new MetadataService(serverUrl);
        try {
            this.serverName = new URL(serverUrl).getHost();
        } catch (MalformedURLException e) {
            this.serverName = serverUrl;
        }
    }

    /**
     * A fault is logged and gives false.
     */
    public boolean login()
    {
        try {
            // On a fault, sessionID keeps its previous value, and the caller only sees false.
            this.sessionID = this.sessionService.logon(this.user, this.password);
            return true;
        } catch (RemoteException e) {
            MBI_OBIEE.ERR_LOGIN_FAULT.log(e, this.serverName, e.getMessage());
            return false;
        }
    }

    public void logout()
    {
        // Without a session id there is nothing to end, so calling logout again does nothing.
        if (this.sessionID == null) {
            return;
        }
        try {
            this.sessionService.logoff(this.sessionID);
        } catch (RemoteException e) {
            // A logoff fault is logged only at debug level. sessionID is cleared in either case,
            // so later calls treat the session as ended.
            BLIB.DBG_DEBUG.log(e, e.getMessage());
        }
        this.sessionID = null;
    }

    /**
     * Null when the server has no such item.
     */
    public ItemInfo getItemInfo(String path, boolean resolveLinks)
    {
        try {
            // Any RemoteException is logged at debug level and turned into null, not only a
            // missing item, so callers cannot tell a fault from an absent path.
            return this.catalogService.getItemInfo(path, resolveLinks, this.sessionID);
        } catch (RemoteException e) {
            BLIB.DBG_DEBUG.log(e, e.getMessage());
            return null;
        }
    }

    public ItemInfo[] getSubItems(String path) throws RemoteException
    {
        // Unlike getItemInfo, this lets faults propagate; ObieeBrowseTask catches and logs them.
        return this.catalogService.getSubItems(path, this.sessionID);
    }

    /**
     * Writes the content of the catalog item into the file.
     */
    public void readObject(String path, File file) throws IOException
    {
        // The whole item is held in memory as a byte array. Files.write creates the target file or
        // truncates an existing one before writing.
        Files.write(file.toPath(), this.catalogService.readObject(path, this.sessionID));
    }
}
