/* Stand-in for the bridge host's metadata class of the same name. */
package MITI.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A model of a store: its data packages and the store connections it reads from.
 */
public class MIRStoreModel extends MIRModel
{
    private String systemType = "";
    private short storeType;
    private String systemMajorVersion;
    private String systemMinorVersion;
    private String systemReleaseVersion;
    private final List<MIRDataPackage> dataPackages = new ArrayList<MIRDataPackage>();
    private final List<MIRStoreConnection> storeConnections = new ArrayList<MIRStoreConnection>();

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

    public void setSystemMajorVersion(String version)
    {
        this.systemMajorVersion = version;
    }

    public void setSystemMinorVersion(String version)
    {
        this.systemMinorVersion = version;
    }

    public void setSystemReleaseVersion(String version)
    {
        this.systemReleaseVersion = version;
    }

    public void addDataPackage(MIRDataPackage dataPackage)
    {
        this.dataPackages.add(dataPackage);
    }

    public Iterator<MIRDataPackage> getDataPackageIterator()
    {
        return this.dataPackages.iterator();
    }

    public void addStoreConnection(MIRStoreConnection store)
    {
        this.storeConnections.add(store);
    }

    public List<MIRStoreConnection> getStoreConnections()
    {
        return this.storeConnections;
    }

    public Iterator<MIRStoreConnection> getStoreConnectionIterator()
    {
        return this.storeConnections.iterator();
    }

    /**
     * Drops what the model owns; the model keeps its names, types and origin.
     */
    public void recursiveDelete()
    {
        this.dataPackages.clear();
        this.storeConnections.clear();
    }
}
