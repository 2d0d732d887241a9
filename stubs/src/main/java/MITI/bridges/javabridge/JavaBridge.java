/* Stand-in for the bridge host's base class of import bridges. */
package MITI.bridges.javabridge;

import MITI.sdk.MIRMetadataOrigin;

public abstract class JavaBridge
{
    protected MIRMetadataOrigin generateMetadataOrigin()
    {
        return new MIRMetadataOrigin();
    }
}
