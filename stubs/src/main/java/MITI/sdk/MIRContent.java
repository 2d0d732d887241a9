/* Stand-in for the bridge host's metadata class of the same name. */
package MITI.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A folder content that holds a model and takes part in connections.
 */
public class MIRContent extends MIRFolderContent
{
    private MIRModel model;
    final List<MIRConnection> connections = new ArrayList<MIRConnection>();

    public void addModel(MIRModel model)
    {
        this.model = model;
    }

    public MIRModel getModel()
    {
        return this.model;
    }

    public void removeModel()
    {
        this.model = null;
    }

    /**
     * The connections this content is a client or a supplier of.
     */
    public Iterator<MIRConnection> getConnectionIterator()
    {
        return new ArrayList<MIRConnection>(this.connections).iterator();
    }

    /**
     * Its connections go with it.
     */
    @Override
    public void delete()
    {
        super.delete();
        for (MIRConnection connection : this.connections) {
            for (MIRContent other : connection.getContents()) {
                if (other != this) {
                    other.connections.remove(connection);
                }
            }
        }
        this.connections.clear();
    }
}
