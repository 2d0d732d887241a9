/* Stand-in for the bridge host's messages of the same name. */
package MITI.messages.MIROracleBIPublisher;

import MITI.messages.BridgeParameter;

public interface MBI_OBIP
{
    BridgeParameter BP_DATASOURCES_FILE = new BridgeParameter("datasources", null);
}
