/* Stand-in for the bridge host's class of the same name. */
package MITI.messages;

import MITI.util.log.MIRLogger;

/**
 * A logged message: a level of MIRLogger and a text whose %s places take the arguments.
 */
public class Message
{
    private final int level;
    private final String text;

    public Message(int level, String text)
    {
        this.level = level;
        this.text = text;
    }

    public String getMessage(Object... args)
    {
        return String.format(this.text, args);
    }

    public void log(Object... args)
    {
        log(null, args);
    }

    public void log(Throwable e, Object... args)
    {
        MIRLogger.getLogger().log(this.level, getMessage(args), e);
    }
}
