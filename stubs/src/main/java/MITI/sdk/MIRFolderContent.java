/* Stand-in for the bridge host's metadata class of the same name. */
package MITI.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An object of a directory structure: in a folder, at the top level, or a connection content.
 */
public abstract class MIRFolderContent extends MIRElement
{
    private String nativeId;
    private String description;
    private String author;
    private MIRDate lastModificationTime;
    private MIRDate creationTime;
    MIRFolder folder;
    MIRDirectoryStructureModel structure;
    final List<MIRFolder> referencedBy = new ArrayList<MIRFolder>();

    public String getNativeId()
    {
        return this.nativeId;
    }

    public void setNativeId(String nativeId)
    {
        this.nativeId = nativeId;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getAuthor()
    {
        return this.author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public MIRDate getLastModificationTime()
    {
        return this.lastModificationTime;
    }

    public void setLastModificationTime(MIRDate time)
    {
        this.lastModificationTime = time;
    }

    public void setCreationTime(MIRDate time)
    {
        this.creationTime = time;
    }

    public MIRFolder getFolder()
    {
        return this.folder;
    }

    public Iterator<MIRFolderContent> getReferencedByFolderIterator()
    {
        return new ArrayList<MIRFolderContent>(this.referencedBy).iterator();
    }

    /**
     * The directory structure this object is in, through its folders.
     */
    public MIRDirectoryStructureModel getRootModel()
    {
        return (this.folder != null) ? this.folder.getRootModel() : this.structure;
    }

    /**
     * Takes the object out of its folder or structure and out of the folders referencing it.
     */
    public void delete()
    {
        if (this.folder != null) {
            this.folder.children.remove(this);
            this.folder = null;
        }
        if (this.structure != null) {
            this.structure.contents.remove(this);
            this.structure.connectionContents.values().remove(this);
            this.structure = null;
        }
        for (MIRFolder referencing : this.referencedBy) {
            referencing.references.remove(this);
        }
        this.referencedBy.clear();
    }
}
