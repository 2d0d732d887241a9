/* Stand-in for the bridge host's metadata class of the same name. */
package MITI.sdk;

/**
 * A store that a model reads from, named as the model names it.
 */
public class MIRStoreConnection extends MIRElement
{
    private String systemType = "";
    private short storeType;
    private String connection = "";

    public String getSystemType()
    {
        return this.systemType;
    }

    public void setSystemType(String systemType)
    {
        this.systemType = systemType;
    }

    public short getStoreType()
    {
        return this.storeType;
    }

    public void setStoreType(short storeType)
    {
        this.storeType = storeType;
    }

    public String getConnection()
    {
        return this.connection;
    }

    public void setConnection(String connection)
    {
        this.connection = connection;
    }

    /**
     * The XMI here holds no versions.
     */
    public String getSystemMajorVersion()
    {
        return null;
    }

    public String getSystemMinorVersion()
    {
        return null;
    }

    public String getSystemReleaseVersion()
    {
        return null;
    }
}
