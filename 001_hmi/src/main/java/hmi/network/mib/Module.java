/*
 * Plain holder for one module entry of a compliance statement: its name, the names of its
 * mandatory parts and the compliances added to it.
 */
package hmi.network.mib;

import java.util.ArrayList;
import java.util.List;

public class Module
{
    public void addCompliance(Compliance compliance)
    {
        getComplianceList().add(compliance);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setMandatoryPartList(List<String> mandatoryPartList)
    {
        this.mandatoryPartList = mandatoryPartList;
    }

    public List<Compliance> getComplianceList()
    {
        return complianceList;
    }

    public List<String> getMandatoryPartList()
    {
        return mandatoryPartList;
    }

    private String name;

    /**
     * Created with the object and never replaced, so addCompliance always appends to this list;
     * mandatoryPartList stays null until set and is kept by reference.
     */
    private final List<Compliance> complianceList = new ArrayList<>();

    private List<String> mandatoryPartList;
}
