/* Stand-in for the bridge host's metadata class of the same name. */
package MITI.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Ties client contents to the supplier store contents they read from.
 */
public class MIRConnection extends MIRElement
{
    private byte usage;
    private Short matchingRule;
    private final List<MIRStoreContent> suppliers = new ArrayList<MIRStoreContent>();
    private final List<MIRContent> clients = new ArrayList<MIRContent>();

    public void setUsage(byte usage)
    {
        this.usage = usage;
    }

    public void setMatchingRule(short matchingRule)
    {
        this.matchingRule = matchingRule;
    }

    /**
     * Null when no rule was set.
     */
    public Short getMatchingRule()
    {
        return this.matchingRule;
    }

    public void addSupplierStoreContent(MIRStoreContent supplier)
    {
        this.suppliers.add(supplier);
        supplier.connections.add(this);
    }

    public void addClientContent(MIRContent client)
    {
        this.clients.add(client);
        client.connections.add(this);
    }

    public List<MIRStoreContent> getSuppliers()
    {
        return this.suppliers;
    }

    public List<MIRContent> getClients()
    {
        return this.clients;
    }

    List<MIRContent> getContents()
    {
        List<MIRContent> contents = new ArrayList<MIRContent>(this.suppliers);
        contents.addAll(this.clients);
        return contents;
    }
}
