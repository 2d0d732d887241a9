/* Stand-in for the bridge host's class of the same name. */
package MITI.messages;

public class BridgeParameter
{
    private final String id;
    private final String defaultValue;

    public BridgeParameter(String id, String defaultValue)
    {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public String getParameterId()
    {
        return this.id;
    }

    public String getDefaultValue()
    {
        return this.defaultValue;
    }
}
