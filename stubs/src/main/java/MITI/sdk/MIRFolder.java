/* Stand-in for the bridge host's metadata class of the same name. */
package MITI.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MIRFolder extends MIRFolderContent
{
    final List<MIRFolderContent> children = new ArrayList<MIRFolderContent>();
    final List<MIRFolderContent> references = new ArrayList<MIRFolderContent>();

    /**
     * A child whose name is taken already gets a suffix.
     */
    public void addFolderContentUniqueName(MIRFolderContent content)
    {
        setUniqueName(content, this.children);
        content.folder = this;
        this.children.add(content);
    }

    public Iterator<MIRFolderContent> getFolderContentIterator()
    {
        return new ArrayList<MIRFolderContent>(this.children).iterator();
    }

    public Iterator<MIRFolderContent> getReferencedFolderContentIterator()
    {
        return new ArrayList<MIRFolderContent>(this.references).iterator();
    }

    public boolean containsReferencedFolderContent(MIRFolderContent content)
    {
        return this.references.contains(content);
    }

    public void addReferencedFolderContent(MIRFolderContent content)
    {
        this.references.add(content);
        content.referencedBy.add(this);
    }
}
