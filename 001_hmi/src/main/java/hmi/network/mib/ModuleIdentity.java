/*
 * MIB attribute for a module identity statement. It holds last-updated, organization and contact
 * text plus a list of description/revision pairs. getVersionList creates the version list on first
 * use, and both addVersion and toString go through it. The package-private setter can replace the
 * whole list.
 */
package hmi.network.mib;

import java.util.ArrayList;
import java.util.List;

public class ModuleIdentity
        extends MibAttribute
{
    public ModuleIdentity(MibDefinition mibDefinition, String name)
    {
        super(mibDefinition, name);
    }

    public void setLastUpdated(String lastUpdated)
    {
        this.lastUpdated = lastUpdated;
    }

    public String getLastUpdated()
    {
        return this.lastUpdated;
    }

    public void setOrganization(String organization)
    {
        this.organization = organization;
    }

    public String getOrganization()
    {
        return organization;
    }

    public void setContactInfo(String contactInfo)
    {
        this.contactInfo = contactInfo;
    }

    public String getContactInfo()
    {
        return contactInfo;
    }

    public List<Version> getVersionList()
    {
        if (versionList == null)
        {
            versionList = new ArrayList<Version>();
        }

        return versionList;
    }

    /**
     * Calls clear directly on the field, so the list must already exist, for example after a
     * getVersionList or addVersion call.
     */
    void removeAllDescriptions()
    {
        versionList.clear();

    }

    public void addVersion(String description, String revision)
    {
        getVersionList().add(new Version(description, revision));
    }

    /**
     * One revision entry; both strings are required, and null for either throws
     * IllegalArgumentException.
     */
    public static class Version
    {
        String description;
        String revision;

        public Version(String description, String revision)
        {
            if (description == null || revision == null)
            {
                throw new IllegalArgumentException();
            }

            this.description = description;
            this.revision = revision;
        }
    }

    private String lastUpdated;
    private String contactInfo;
    private String organization;
    private List<Version> versionList;

    void setVersionList(List<Version> versionList)
    {
        this.versionList = versionList;
    }

    /**
     * Produces a single-line dump. Each version follows the header directly, as in Name <x> ...
     * >Description <d> Revision <r>.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("Name <").append(getName());
        sb.append("> LastUpdated <").append(lastUpdated);
        sb.append("> Organization <").append(this.organization);
        sb.append("> ContactInfo <").append(this.contactInfo);
        sb.append("> Description <").append(getDescription());
        sb.append(">");
        for (Version version : getVersionList())
        {
            sb.append("Description <")
                    .append(version.description)
                    .append("> Revision <")
                    .append(version.revision)
                    .append(">");
        }
        return sb.toString();
    }
}
