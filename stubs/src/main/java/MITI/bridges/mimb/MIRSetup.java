/* Stand-in for the bridge host's setup. */
package MITI.bridges.mimb;

public class MIRSetup
{
    private static final MIRSetup DEFAULT = new MIRSetup();

    public static MIRSetup getDefault()
    {
        return DEFAULT;
    }

    /**
     * -Dmir.java.home, else the running Java's home.
     */
    public String getJavaHome()
    {
        return System.getProperty("mir.java.home", System.getProperty("java.home"));
    }
}
