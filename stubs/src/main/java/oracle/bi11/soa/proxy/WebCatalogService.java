/* Stand-in for the BI server's web catalog service: the catalog/ folder of -Dobiee.server.dir. */
package oracle.bi11.soa.proxy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.apache.axis2.AxisFault;

/**
 * A folder is a Folder item and a file an Object item. X.atr holds X's optional properties:
 * signature, creator, description, created (yyyy-MM-dd) and target, which makes X a Link.
 */
public class WebCatalogService
{
    private final String url;

    public WebCatalogService(String url)
    {
        this.url = url;
    }

    public ItemInfo[] getSubItems(String path, String sessionId) throws AxisFault
    {
        File dir = getFile(path, sessionId);
        if (!dir.isDirectory()) {
            throw new AxisFault("Not a folder: " + path);
        }
        String[] names = dir.list();
        Arrays.sort(names);
        List<ItemInfo> items = new ArrayList<ItemInfo>();
        for (String name : names) {
            if (!name.endsWith(".atr")) {
                items.add(getItem((path.endsWith("/") ? path : path + "/") + name, new File(dir, name)));
            }
        }
        return items.toArray(new ItemInfo[0]);
    }

    /**
     * With resolveLinks, a link gives the item it points to.
     */
    public ItemInfo getItemInfo(String path, boolean resolveLinks, String sessionId) throws AxisFault
    {
        ItemInfo item = getItem(path, getFile(path, sessionId));
        if (resolveLinks && (item.type == ItemInfoType.Link)) {
            return getItemInfo(item.targetPath, false, sessionId);
        }
        return item;
    }

    public byte[] readObject(String path, String sessionId) throws AxisFault
    {
        File file = getFile(path, sessionId);
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new AxisFault("Unable to read " + path, e);
        }
    }

    private File getFile(String path, String sessionId) throws AxisFault
    {
        SAWSessionService.checkSession(this.url, sessionId);
        // Items are read from files under the local catalog folder, where the real web catalog
        // service fetches them from the server over the network.
        File file = new File(new File(SAWSessionService.getServerDir(), "catalog"), path);
        if (!path.startsWith("/") || !file.exists()) {
            throw new AxisFault("Path not found: " + path);
        }
        return file;
    }

    private static ItemInfo getItem(String path, File file) throws AxisFault
    {
        Properties atr = SAWSessionService.loadProperties(new File(file.getPath() + ".atr"));
        String parent = file.getParentFile().getName();
        String signature = parent.endsWith(".xdo") ? "bipxdometadata"
            : parent.endsWith(".xdm") ? "bipxdmmetadata" : "";

        ItemInfo item = new ItemInfo();
        item.path = path;
        item.caption = file.getName();
        item.targetPath = atr.getProperty("target");
        item.type = (item.targetPath != null) ? ItemInfoType.Link
            : file.isDirectory() ? ItemInfoType.Folder : ItemInfoType.Object;
        item.signature = atr.getProperty("signature", signature);
        item.lastModified = Calendar.getInstance();
        item.lastModified.setTimeInMillis(file.lastModified());
        item.created = item.lastModified;
        if (atr.getProperty("created") != null) {
            item.created = Calendar.getInstance();
            try {
                item.created.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(atr.getProperty("created")));
            } catch (ParseException e) {
                throw new AxisFault("Invalid created date of " + path, e);
            }
        }
        if (atr.getProperty("creator") != null) {
            item.creator = new Account(atr.getProperty("creator"));
        }
        if (atr.getProperty("description") != null) {
            item.itemProperties = new NameValuePair[] {
                new NameValuePair("Desc", atr.getProperty("description")) };
        }
        return item;
    }
}
