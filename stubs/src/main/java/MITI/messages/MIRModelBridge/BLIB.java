/* Stand-in for the bridge host's messages of the same name. */
package MITI.messages.MIRModelBridge;

import MITI.messages.BridgeParameter;
import MITI.messages.Message;
import MITI.util.log.MIRLogger;

public interface BLIB
{
    Message DBG_DEBUG = new Message(MIRLogger.DEBUG, "%s");
    BridgeParameter BP_INCREMENTAL_IMPORT = new BridgeParameter("incremental", "true");
    BridgeParameter BP_WORKER_THREADS = new BridgeParameter("threads", null);
}
