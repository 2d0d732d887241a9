/* Stand-in for the bridge host's metadata class of the same name. */
package MITI.sdk;

public class MIRStoreContent extends MIRContent
{
    MIRDirectoryStructureModel connectionOf;

    /**
     * The structure this is a connection content of, or null.
     */
    public MIRDirectoryStructureModel getConnectionOfDirectoryStructureModel()
    {
        return (this.structure == this.connectionOf) ? this.connectionOf : null;
    }
}
