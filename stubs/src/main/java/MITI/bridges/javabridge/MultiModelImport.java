/* Stand-in for the bridge host's interface of the same name. */
package MITI.bridges.javabridge;

import MITI.MIRException;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.mix.MIRMixManager;

public interface MultiModelImport
{
    MIRDirectoryStructureModel run(BridgeOptions options, MIRMixManager xmiManager) throws MIRException;
}
