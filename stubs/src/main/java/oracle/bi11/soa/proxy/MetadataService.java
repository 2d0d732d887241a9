/* Stand-in for the BI server's metadata web service: subject areas of subjectareas.properties. */
package oracle.bi11.soa.proxy;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Each line "subject area=table,table" is a subject area; an empty value gives no tables.
 */
public class MetadataService
{
    private final String url;

    public MetadataService(String url)
    {
        this.url = url;
    }

    public SASubjectArea[] getSubjectAreas(String sessionId) throws RemoteException
    {
        SAWSessionService.checkSession(this.url, sessionId);
        Properties properties = SAWSessionService.loadProperties("subjectareas.properties");
        List<SASubjectArea> areas = new ArrayList<SASubjectArea>();
        for (String name : properties.stringPropertyNames()) {
            List<SATable> tables = new ArrayList<SATable>();
            for (String table : properties.getProperty(name).split(",")) {
                if (!table.trim().isEmpty()) {
                    tables.add(new SATable(table.trim()));
                }
            }
            areas.add(new SASubjectArea(name, tables.toArray(new SATable[0])));
        }
        return areas.toArray(new SASubjectArea[0]);
    }
}
