/* Stand-in for the bridge host's interface of the same name. */
package MITI.bridges.javabridge;

import MITI.MIRException;

public interface ModelTest
{
    boolean test(BridgeOptions options) throws MIRException;
}
