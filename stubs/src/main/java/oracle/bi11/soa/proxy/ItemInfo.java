/* Stand-in for the BI server's web service proxy of the same name. */
package oracle.bi11.soa.proxy;

import java.util.Calendar;

/**
 * One web catalog item, as WebCatalogService describes it.
 */
public class ItemInfo
{
    String path;
    String caption;
    ItemInfoType type;
    String signature;
    Calendar lastModified;
    Calendar created;
    Account creator;
    NameValuePair[] itemProperties;
    String targetPath;

    public String getPath()
    {
        return this.path;
    }

    public String getCaption()
    {
        return this.caption;
    }

    public ItemInfoType getType()
    {
        return this.type;
    }

    public String getSignature()
    {
        return this.signature;
    }

    public Calendar getLastModified()
    {
        return this.lastModified;
    }

    public Calendar getCreated()
    {
        return this.created;
    }

    public Account getCreator()
    {
        return this.creator;
    }

    public NameValuePair[] getItemProperties()
    {
        return this.itemProperties;
    }

    public String getTargetPath()
    {
        return this.targetPath;
    }
}
