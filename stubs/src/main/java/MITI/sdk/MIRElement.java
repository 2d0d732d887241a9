/* Stand-in for the bridge host's metadata class of the same name. */
package MITI.sdk;

import java.util.Collection;

/**
 * What every metadata object has: a name and a native type.
 */
public abstract class MIRElement
{
    private String name;
    private String nativeType;

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getNativeType()
    {
        return this.nativeType;
    }

    public void setNativeType(String nativeType)
    {
        this.nativeType = nativeType;
    }

    /**
     * Gives the element a name no other element of the collection has: "name", "name_2", ...
     */
    static void setUniqueName(MIRElement element, Collection<? extends MIRElement> others)
    {
        String base = element.getName();
        String name = base;
        for (int n = 2; containsName(others, name); n++) {
            name = base + "_" + n;
        }
        element.setName(name);
    }

    private static boolean containsName(Collection<? extends MIRElement> elements, String name)
    {
        for (MIRElement element : elements) {
            if ((element.getName() != null) && element.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
