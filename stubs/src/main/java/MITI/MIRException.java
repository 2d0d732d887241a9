/* Stand-in for the bridge host's class of the same name. */
package MITI;

public class MIRException extends Exception
{
    private static final long serialVersionUID = 1L;

    public MIRException(String message)
    {
        super(message);
    }

    public MIRException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
