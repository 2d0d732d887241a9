/* Stand-in for the BI server's web service proxy of the same name. */
package oracle.bi11.soa.proxy;

public class SASubjectArea
{
    private final String name;
    private final SATable[] tables;

    public SASubjectArea(String name, SATable[] tables)
    {
        this.name = name;
        this.tables = tables;
    }

    public String getName()
    {
        return this.name;
    }

    public SATable[] getTables()
    {
        return this.tables;
    }
}
