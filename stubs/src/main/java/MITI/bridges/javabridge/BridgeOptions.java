/* Stand-in for the bridge host's class of the same name. */
package MITI.bridges.javabridge;

import MITI.MIRException;
import MITI.messages.BridgeParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameter values the host hands to a bridge, keyed by parameter id.
 */
public class BridgeOptions
{
    private final Map<String, String> values = new HashMap<String, String>();

    public void setValue(String id, String value)
    {
        this.values.put(id, value);
    }

    /**
     * The value, else the parameter's default, else "". A required parameter without a value
     * throws.
     */
    public String getValue(BridgeParameter param, boolean required) throws MIRException
    {
        String value = this.values.get(param.getParameterId());
        if ((value == null) || value.isEmpty()) {
            value = (param.getDefaultValue() == null) ? "" : param.getDefaultValue();
        }
        if (required && value.isEmpty()) {
            throw new MIRException("The parameter '" + param.getParameterId() + "' is required.");
        }
        return value;
    }

    public String getValue(BridgeParameter param) throws MIRException
    {
        return getValue(param, false);
    }

    public boolean getBooleanValue(BridgeParameter param) throws MIRException
    {
        return Boolean.parseBoolean(getValue(param, false));
    }
}
