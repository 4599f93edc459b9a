/*
 * MIB attribute for a module compliance statement, holding the Module entries added to it in
 * insertion order.
 */
package hmi.network.mib;

import java.util.ArrayList;
import java.util.List;

public class ModuleCompliance
        extends MibAttribute
{
    public ModuleCompliance(MibDefinition mibDefinition, String name)
    {
        super(mibDefinition, name);
    }

    public void addModule(Module module)
    {
        moduleList.add(module);
    }

    public List getModuleList()
    {
        return moduleList;
    }

    /**
     * Created with the object; getModuleList hands out this same list.
     */
    private final List<Module> moduleList = new ArrayList<Module>();
}
