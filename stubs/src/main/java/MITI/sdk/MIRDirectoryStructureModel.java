/* Stand-in for the bridge host's metadata class of the same name. */
package MITI.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Top-level folder contents, and the connection contents shared by name.
 */
public class MIRDirectoryStructureModel extends MIRModel
{
    private MIRDate importDate;
    private byte type;
    final List<MIRFolderContent> contents = new ArrayList<MIRFolderContent>();
    final Map<String, MIRStoreContent> connectionContents = new LinkedHashMap<String, MIRStoreContent>();

    public void setImportDate(MIRDate importDate)
    {
        this.importDate = importDate;
    }

    public void setType(byte type)
    {
        this.type = type;
    }

    public void addFolderContent(MIRFolderContent content)
    {
        content.structure = this;
        this.contents.add(content);
    }

    public Iterator<MIRFolderContent> getFolderContentIterator()
    {
        return new ArrayList<MIRFolderContent>(this.contents).iterator();
    }

    public MIRStoreContent getConnectionStoreContent(String name)
    {
        return this.connectionContents.get(name);
    }

    public void addConnectionStoreContentUniqueName(MIRStoreContent content)
    {
        setUniqueName(content, this.connectionContents.values());
        content.structure = this;
        content.connectionOf = this;
        this.connectionContents.put(content.getName(), content);
    }

    public Iterator<MIRStoreContent> getConnectionStoreContentIterator()
    {
        return new ArrayList<MIRStoreContent>(this.connectionContents.values()).iterator();
    }
}
