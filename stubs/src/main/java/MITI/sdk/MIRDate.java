/* Stand-in for the bridge host's metadata class of the same name. */
package MITI.sdk;

import java.util.Calendar;

public class MIRDate
{
    private final long time;

    public MIRDate(Calendar calendar)
    {
        this.time = calendar.getTimeInMillis();
    }

    public MIRDate(long time)
    {
        this.time = time;
    }

    public static MIRDate getCurrentDate()
    {
        return new MIRDate(System.currentTimeMillis());
    }

    public long getTime()
    {
        return this.time;
    }

    public int compareTo(MIRDate other)
    {
        return Long.compare(this.time, other.time);
    }

    public int compareTo(Calendar other)
    {
        return Long.compare(this.time, other.getTimeInMillis());
    }
}
