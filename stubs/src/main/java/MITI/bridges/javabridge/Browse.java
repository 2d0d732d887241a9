/* Stand-in for the bridge host's interface of the same name. */
package MITI.bridges.javabridge;

import MITI.MIRException;
import MITI.sdk.MIRDirectoryStructureModel;

public interface Browse
{
    MIRDirectoryStructureModel browse(String subsetFlag, BridgeOptions options) throws MIRException;
}
