/* Stand-in for the bridge host's messages of the same name. */
package MITI.messages.MIROracleBIServer;

import MITI.messages.BridgeParameter;
import MITI.messages.Message;
import MITI.util.log.MIRLogger;

public interface MBI_OBI
{
    BridgeParameter BP_FILE = new BridgeParameter("file", null);
    BridgeParameter BP_VARIABLE_VALUES_FILE = new BridgeParameter("variables", null);
    BridgeParameter BP_OPTIMIZE_FOR_LARGE_MODELS = new BridgeParameter("optimize", null);
    BridgeParameter BP_MISCELLANEOUS = new BridgeParameter("misc", null);
    Message UNABLE_TO_OPEN_INPUT_FILE = new Message(MIRLogger.ERROR, "Unable to open the input file '%s'.");
    Message INVALID_FILE_FORMAT = new Message(MIRLogger.ERROR,
        "The file '%s' is neither a repository XML file nor a UDML file.");
}
