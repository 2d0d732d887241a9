/* Stand-in for the bridge host's class of the same name. */
package MITI.bridges.bridgelib;

public class SimpleTimer
{
    /**
     * "h:mm:ss.mmm".
     */
    public static String formatElapsedTime(long ms)
    {
        return String.format("%d:%02d:%02d.%03d",
            ms / 3600000, (ms / 60000) % 60, (ms / 1000) % 60, ms % 1000);
    }
}
