/* Stand-in for the BI server's web service proxy of the same name. */
package oracle.bi11.soa.proxy;

public class Account
{
    private final String name;

    public Account(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }
}
