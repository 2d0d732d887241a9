/* Stand-in for the BI server's session web service: it serves the folder -Dobiee.server.dir. */
package oracle.bi11.soa.proxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.axis2.AxisFault;

/**
 * Logs users of users.properties on and off. The server only answers on this machine.
 */
public class SAWSessionService
{
    /**
     * Sessions live only in this static in-memory set, shared by all instances of this stub and
     * lost when the JVM exits; the real session service keeps sessions on the BI server.
     */
    private static final Set<String> SESSIONS = Collections.synchronizedSet(new HashSet<String>());

    private final String url;

    public SAWSessionService(String url)
    {
        this.url = url;
    }

    public String logon(String user, String password) throws AxisFault
    {
        checkHost(this.url);
        // Credentials are checked against users.properties in the local server folder rather than
        // by the server itself.
        String expected = loadProperties("users.properties").getProperty(user);
        if ((expected == null) || !expected.equals(password)) {
            throw new AxisFault("Invalid user name or password for '" + user + "'");
        }
        String sessionId = UUID.randomUUID().toString();
        SESSIONS.add(sessionId);
        return sessionId;
    }

    public void logoff(String sessionId) throws AxisFault
    {
        checkSession(this.url, sessionId);
        SESSIONS.remove(sessionId);
    }

    static void checkHost(String url) throws AxisFault
    {
        String host;
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            throw new AxisFault("Invalid server URL '" + url + "'");
        }
        if (!host.equals("localhost") && !host.equals("127.0.0.1")) {
            throw new AxisFault("Unable to connect to '" + host + "'");
        }
    }

    static void checkSession(String url, String sessionId) throws AxisFault
    {
        checkHost(url);
        if (!SESSIONS.contains(sessionId)) {
            throw new AxisFault("Invalid session ID '" + sessionId + "'");
        }
    }

    static File getServerDir() throws AxisFault
    {
        String dir = System.getProperty("obiee.server.dir");
        if (dir == null) {
            throw new AxisFault("No server folder: -Dobiee.server.dir is not set");
        }
        return new File(dir);
    }

    /**
     * A missing file gives no properties.
     */
    static Properties loadProperties(File file) throws AxisFault
    {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new AxisFault("Unable to read '" + file + "'", e);
            }
        }
        return properties;
    }

    static Properties loadProperties(String name) throws AxisFault
    {
        return loadProperties(new File(getServerDir(), name));
    }
}
