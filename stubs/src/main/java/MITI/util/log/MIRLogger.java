/* Stand-in for the bridge host's logger. */
package MITI.util.log;

/**
 * Prints "LEVEL: text" lines to stderr; debug lines only with -Dmir.debug=true.
 */
public class MIRLogger
{
    public static final int ERROR = 0;
    public static final int WARNING = 1;
    public static final int INFO = 2;
    public static final int STATUS = 3;
    public static final int DEBUG = 4;

    private static final String[] LEVEL_NAMES = { "ERROR", "WARNING", "INFO", "STATUS", "DEBUG" };
    private static final MIRLogger LOGGER = new MIRLogger();

    public static MIRLogger getLogger()
    {
        return LOGGER;
    }

    public synchronized void log(int level, String text, Throwable e)
    {
        if ((level == DEBUG) && !Boolean.getBoolean("mir.debug")) {
            return;
        }
        System.err.println(LEVEL_NAMES[level] + ": " + text);
        if ((e != null) && Boolean.getBoolean("mir.debug")) {
            e.printStackTrace();
        }
    }
}
