/* Stand-in for the bridge host's metadata class of the same name. */
package MITI.sdk;

public class MIRMetadataOrigin
{
    private String profileId;

    public void setProfileId(String profileId)
    {
        this.profileId = profileId;
    }

    public void setFrom(MIRMetadataOrigin other)
    {
        this.profileId = other.profileId;
    }
}
