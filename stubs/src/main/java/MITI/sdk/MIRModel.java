/* Stand-in for the bridge host's metadata class of the same name. */
package MITI.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class MIRModel extends MIRElement
{
    private final List<MIRMetadataOrigin> origins = new ArrayList<MIRMetadataOrigin>();

    public void addMetadataOrigin(MIRMetadataOrigin origin)
    {
        this.origins.add(origin);
    }

    /**
     * The first origin, or null.
     */
    public MIRMetadataOrigin getMetadataOrigin()
    {
        return this.origins.isEmpty() ? null : this.origins.get(0);
    }
}
