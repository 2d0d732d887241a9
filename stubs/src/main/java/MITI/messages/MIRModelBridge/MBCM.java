/* Stand-in for the bridge host's messages of the same name. */
package MITI.messages.MIRModelBridge;

import MITI.messages.Message;
import MITI.util.log.MIRLogger;

public interface MBCM
{
    Message ERR_IMPORT_ERROR = new Message(MIRLogger.ERROR, "The import produced no model.");
}
