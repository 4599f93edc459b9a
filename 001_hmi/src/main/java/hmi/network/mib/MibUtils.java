/*
 * Static helpers for MIB handling: loading MIB definitions together with their imports into a Mib,
 * building the OID parent chain for a parsed attribute, turning an Oid into a dotted name path,
 * and pairing InetAddress attributes with InetAddressType attributes. Loading runs in two phases.
 * The public load first walks the import graph through a DataResource to collect every definition
 * it needs. transfer then adds them to the Mib in an order where each definition's imports are
 * already present. getMibPathNameFromOid builds a name path from an Oid, and getFormattedPath
 * shortens that path to its last name plus its numeric tail. The InetAddress helpers identify
 * attribute kinds by syntax name and look for partners only among immediate siblings.
 */
package hmi.network.mib;

import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.base.asn1.OidBuffer;
import hmi.network.mib.constants.INET_ADDRESS_MIB;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Util Class
 */
public class MibUtils
{

    /**
     * Holds only static members, so no instances are created.
     */
    private MibUtils()
    {
        // to prevent instanciation
    }

    /**
     * Collects into mibsToLoad the definitions for mibName and, depth first, for every module they
     * import. A name is skipped when the Mib already has it or when a definition of that name is
     * already collected. Definitions are added before their imports are visited, so an import
     * cycle such as A importing B and B importing A ends after each is fetched once.
     */
    private static void load(Mib mib, DataResource mibResource, String mibName, List<MibDefinition> mibsToLoad) throws MibException
    {
        if (!mib.isLoaded(mibName) && !contains(mibsToLoad, mibName))
        {
            // A null resource is only an error when something actually needs fetching; requests
            // for MIBs that are already loaded succeed without one.
            if (mibResource == null)
            {
                // TODO name multiple Mibs
                throw new MibException("Cannot load required MIB <" + mibName + ">, because dataResource is NULL");
            }

            List<MibDefinition> mibDefs = mibResource.createMibDefList(mibName);
            mibsToLoad.addAll(mibDefs);

            for (MibDefinition def : mibDefs)
            // recursively load
            {
                for (String importName : def.getImportModuleNameList())
                {
                    load(mib, mibResource, importName, mibsToLoad);
                }
            }
        }
    }

    /**
     * Loads the named MIBs plus all their transitive imports in one batch. The collected list goes
     * to transfer with ignoreMultipleDefinitions set to true, so definitions that are already
     * loaded are dropped instead of failing.
     */
    public static void load(Mib mib, DataResource mibResource, String... mibNames) throws MibException
    {
        List<MibDefinition> mibsToLoad = new ArrayList<MibDefinition>();
        for (String mibName : mibNames)
        {
            load(mib, mibResource, mibName, mibsToLoad);
        }
        transfer(mib, mibsToLoad, true);
    }

    /**
     * Matches by definition name only.
     */
    private static boolean contains(List<MibDefinition> mibDefintionList, String mibName)
    {
        return mibDefintionList.stream().anyMatch(m -> m.getName().equals(mibName));
    }

    /**
     * Applies nameMapper to each definition in place; a null mapper leaves the list unchanged.
     */
    static void map(NameMapper nameMapper, List<MibDefinition> mibDefinitionList)
    {
        if (nameMapper != null)
        {
            mibDefinitionList.forEach(mibDef->mibDef.map(nameMapper));
        }
    }

    /**
     * Moves definitions from mibDefinitionList into mib and empties the caller's list as it goes.
     * Each pass adds every definition whose import module names all appear in mib.getMibList(), so
     * one pass can unblock others in the next. For example, with [B imports A, A imports nothing],
     * the first pass skips B and adds A, and the second pass adds B. Passes repeat until the list
     * is empty or a pass changes nothing.
     */
    public static void transfer(Mib mib, List<MibDefinition> mibDefinitionList, boolean ignoreMultipleDefinitions) throws MibException
    {
        MibDefinition mibDef = null;

        while (mibDefinitionList.size() > 0)
        {
            boolean changed = false;
            for (Iterator<MibDefinition> it = mibDefinitionList.iterator(); it.hasNext();)
            {
                mibDef = it.next();
                // check if mib is already in mib definition list
                if (mib.isLoaded(mibDef.getName()))
                {
                    // A definition whose name is already loaded is either dropped or, when
                    // duplicates are not tolerated, rejected with MIB_ALREADY_LOADED.
                    if (ignoreMultipleDefinitions)
                    {
                        it.remove();
                        changed = true;
                    }
                    else
                    {
                        throw MibException.singleValueException(MibException.Type.MIB_ALREADY_LOADED, mibDef.getName(),
                                "MIB <" + mibDef.getName() + "> is already loaded");
                    }
                }
                else if (mib.getMibList().containsAll(mibDef.getImportModuleNameList()))
                {
                    mib.addMIBDefinition(mibDef);
                    it.remove();
                    changed = true;
                }
            }

            // No progress means the remaining definitions wait on imports that are absent or
            // mutually dependent, so further passes would repeat without end.
            if (!changed)
            {
                break;
            }
        }

        // Only the first leftover definition is reported. Its import list minus the loaded MIB
        // names gives the imports that are missing.
        if (!mibDefinitionList.isEmpty())
        {
            for (MibDefinition def : mibDefinitionList)
            {
                List<String> importedNameList = new ArrayList<String>(def.getImportModuleNameList());
                importedNameList.removeAll(mib.getMibList());
                throw MibException.importNotFound(MibException.Type.IMPORT_NOT_FOUND, importedNameList,
                        "Mib cannot be loaded (Imports missing): " + def.getName());
            }
        }
    }

    /**
     * Rejects an address whose type is IPv4 but whose length is not 4 octets, for example a
     * 16-octet value typed IPv4. Other address types are not length-checked here.
     */
    public static void checkInetAddressDependencies(OctetString addrValue, Integer addrTypeValue) throws ValueOutOfRangeException
    {
        // an IPv4 address must consist of exactly 4 octets
        if (addrTypeValue.equals(INET_ADDRESS_MIB.InetAddressType.IPv4.getValue()) && addrValue.getLength() != 4)
        {
            throw new ValueOutOfRangeException(null);
        }
    }

    /**
     * Source of parsed MIB definitions by module name; one name may yield several definitions.
     */
    public interface DataResource
    {
        public List<MibDefinition> createMibDefList(String mibName) throws MibException;
    }

    /**
     * Attaches attribute under its OID chain in mibdef. list holds the chain from the root
     * component down to the attribute's own component, must have at least two entries, and loses
     * its last element. Each unnamed intermediate node gets a generated name: its parent's name,
     * then "x", then the hex sub-id. Under iso, an unnamed sub-id 3 becomes isox3, and an unnamed
     * sub-id 26 beneath it becomes isox3x1a.
     */
    static void addOidTree(MibDefinition mibdef, MibAttribute attribute, List<ObjectIdentifier> list)
    {
        String parentName = getParentName(list.get(0));
        for (int i = 1; i < list.size() - 1; i++) // 0 is already covered, last must be removed seperately
        // recursively fills the parent tree
        {
            ObjectIdentifier identifier = list.get(i);
            if (identifier.getName().isEmpty())
            {
                identifier.setName(parentName + "x" + Integer.toHexString(identifier.getSubId()));
            }
            parentName = identifier.getName();
        }

        // The last component supplies the attribute's own sub-id. The new last element is its
        // parent, resolved to a root name when it is an unnamed root.
        ObjectIdentifier listElement = list.remove(list.size() - 1);
        parentName = getParentName(list.get(list.size() - 1));

        attribute.setSubId(listElement.getSubId());
        attribute.setParentName(parentName);
        mibdef.addEntry(attribute);

        // Walks upward, linking each intermediate node to the one above it. A node is added only
        // if mibdef has no attribute of that name yet, so ancestors shared with earlier calls are
        // not added twice. Index 0 is the root and is never added.
        for (int i = list.size() - 1; i > 0; i--) // 0 is already covered
        // recursively fills the parent object list
        {
            listElement = list.get(i);
            parentName = list.get(i - 1).getName();

            listElement.setParentName(parentName);
            if (mibdef.getMibAttribute(listElement.getName()) == null)
            {
                mibdef.addEntry(listElement);
            }
        }
    }

    /**
     * Unnamed identifiers are treated as roots and named after their top-level arc; an unnamed
     * sub-id other than 0, 1 or 2 yields null.
     */
    private static String getParentName(ObjectIdentifier identifier)
    {
        String name = identifier.getName();
        if (name.isEmpty())
        {
            int id = identifier.getSubId();
            name = getRootNodeName(id);
        }
        return name;
    }

    /**
     * Names of the three top-level OID arcs 0, 1 and 2; any other id gives null.
     */
    public static String getRootNodeName(int id)
    {
        switch (id)
        {
        case 0:
            return "ccitt";
        case 1:
            return "iso";
        case 2:
            return "joint-iso-ccitt";
        default:
            return null;
        }
    }

    /**
     * Writes the attribute name on its own CRLF-terminated line, preceded by one tab per
     * indentation level. The loop writes indendation−1 tabs and the check adds the last, so 3
     * gives three tabs. Children then follow depth first, one level deeper.
     */
    public static void print(MibAttribute attribute, Writer out, int indendation) throws IOException
    {
        for (int x = indendation - 1; x > 0; x--)
        {
            out.write("\t");
        }
        if (indendation > 0)
        {
            out.write("\t");
        }
        out.write(attribute.getName());
        out.write("\r\n");
        for (MibAttribute child : attribute.getChildList())
        {
            print(child, out, indendation + 1);
        }
    }

    /**
     * Shortens a dotted path to its last name segment plus any numeric segments after it. A name
     * segment resets the result and a numeric one appends, so iso.org.system.sysDescr.0 gives
     * sysDescr.0. StringTokenizer skips empty tokens, so charAt(0) always finds a character. An
     * input with no tokens, such as an empty path, returns null.
     */
    static String getFormattedPath(String mibPathName)
    {
        StringTokenizer st = new StringTokenizer(mibPathName, ".");
        String path = null;
        while (st.hasMoreElements())
        {
            String sub = st.nextToken();
            if (Character.isDigit(sub.charAt(0)))
            {
                if (path == null)
                {
                    path = sub;
                }
                else
                {
                    path = path + "." + sub;
                }
            }
            else
            {
                // only last name is of interest (first is root element)
                path = sub;
            }
        }
        return path;
    }

    /**
     * Short name that keeps the trailing sub-ids beyond the deepest known node.
     */
    public static String getPathNameFromOid(Mib mib, Oid oid)
    {
        return getFormattedPath(getMibPathNameFromOid(mib, oid, true));
    }

    /**
     * Short name without trailing index sub-ids, because the path is built with withIndex false.
     */
    public static String getAttributeName(Mib mib, Oid oid)
    {
        return getFormattedPath(getMibPathNameFromOid(mib, oid, false));
    }

    public static String getMibPathNameFromOid(Mib mib, Oid oid)
    {
        return getMibPathNameFromOid(mib, oid, true);
    }

    /**
     * Builds the dotted name path for oid, starting at the root node of its first sub-id.
     * getDeepestPath supplies the attributes matched along the oid, and each one removes one
     * leading sub-id from rest. Whatever remains, such as an instance index, lies beyond the
     * deepest known node and is appended only when withIndex is set. An empty oid gives the empty
     * string.
     */
    public static String getMibPathNameFromOid(Mib mib, Oid oid, boolean withIndex)
    {
        String ret;
        if (oid.getSize() > 0)
        {
            MibAttribute attribute = mib.getRootNode(oid.subOid(0, 1));
            OidBuffer rest = new OidBuffer(oid);
            StringBuilder path = new StringBuilder();

            List<MibAttribute> attributes = attribute.getDeepestPath(oid);// formattedPath needs first node too!
            for (MibAttribute attr : attributes)
            {
                if (path.length() > 0)
                {
                    path.append(".");
                }
                path.append(attr.getName());
                rest.removeAt(0);
            }

            if (rest.getSize() > 0 && withIndex)
            {
                path.append(".");
                path.append(rest.toString());
            }
            ret = path.toString();
        }
        else
        {
            ret = "";
        }
        return ret;
    }

    /**
     * Checks the dependency of an InetAddress/InetAddressType attribute on the other
     * 
     * @param attr
     * @return true if this attribute has a dependency on another (InetAddress or InetAddressType) attribute
     */
    public static boolean hasInetAddressDependency(MibAttribute attr)
    {
        // Only InetAddress or InetAddressType attributes can have a dependency. Each lookup
        // returns null for the wrong kind, so only the lookup matching the attribute's kind can
        // contribute.
        boolean inetDep = false;
        if (isInetAddress(attr) || isInetAddressType(attr))
        {
            inetDep = getInetAddressTypeDependency(attr) != null || getInetAddressDependency(attr) != null;
        }
        return inetDep;
    }

    /**
     * Pairing rule: the type attribute's name is the address name plus Type, so ipAddr pairs with
     * ipAddrType.
     */
    private static String getInetAddressTypeName(String addrAttrName)
    {
        final String ADDRTYPE_SUFFIX = "Type";
        return addrAttrName + ADDRTYPE_SUFFIX;
    }

    /**
     * Gets the ObjectType that is the InetAddressTypeDependency of the given InetAddressTypeAttribute
     * 
     * @param addrTypeAttr
     * @return MibAttribute that is InetAddress attribute (as a dependency of attr)
     */
    public static MibAttribute getInetAddressTypeDependency(MibAttribute addrTypeAttr)
    {
        // Tries the following sibling first, then the preceding one. A missing sibling surfaces as
        // a MibException, which just moves on to the next check.
        if (!isInetAddressType(addrTypeAttr))
        {
            return null;
        }
        MibAttribute ret = null;
        try
        {
            MibAttribute followingSibling = addrTypeAttr.getFollowingSibling();
            if (isInetAddress(followingSibling) && getInetAddressTypeName(followingSibling.getName()).equals(addrTypeAttr.getName()))
            {
                return followingSibling;
            }

        }
        catch (MibException e)
        {
            // ok since attr has no following sibling
        }
        try
        {
            MibAttribute precedingSibling = addrTypeAttr.getPrecedingSibling();
            if (isInetAddress(precedingSibling) && getInetAddressTypeName(precedingSibling.getName()).equals(addrTypeAttr.getName()))
            {
                return precedingSibling;
            }

        }
        catch (MibException e)
        {
            // ok since attr has no preceding sibling
        }

        return ret;
    }

    /**
     * Gets the ObjectType that is the InetAddressDependency of the given InetAddressAttribute
     * 
     * @param addrAttr
     * @return MibAttribute that is InetAddressType attribute (as a dependency of attr)
     */
    public static MibAttribute getInetAddressDependency(MibAttribute addrAttr)
    {
        // Mirror of getInetAddressTypeDependency, but with the preceding sibling tried first.
        if (!isInetAddress(addrAttr))
        {
            return null;
        }
        MibAttribute ret = null;
        try
        {
            MibAttribute precedingSibling = addrAttr.getPrecedingSibling();
            if (isInetAddressType(precedingSibling) && precedingSibling.getName().equals(getInetAddressTypeName(addrAttr.getName())))
            {
                return precedingSibling;
            }
        }
        catch (MibException e1)
        {
            // ok since attr has no preceding sibling
        }
        try
        {
            MibAttribute followingSibling = addrAttr.getFollowingSibling();

            if (isInetAddressType(followingSibling) && followingSibling.getName().equals(getInetAddressTypeName(addrAttr.getName())))
            {
                return followingSibling;
            }
        }
        catch (MibException e)
        {
            // ok since attr has no following sibling
        }

        return ret;
    }

    /**
     * Only ObjectType attributes carry a syntax; every other attribute kind gives false.
     */
    public static boolean isInetAddress(MibAttribute attr)
    {
        if (attr instanceof ObjectType)
        {
            return ((ObjectType) attr).getSyntax().hasName(INET_ADDRESS_MIB.INET_ADDRESS);
        }
        return false;
    }

    public static boolean isInetAddressType(MibAttribute attr)
    {
        if (attr instanceof ObjectType)
        {
            return ((ObjectType) attr).getSyntax().hasName(INET_ADDRESS_MIB.INET_ADDRESS_TYPE);
        }
        return false;
    }

    public static boolean isInetAddressPrefix(MibAttribute attr)
    {
        if (attr instanceof ObjectType)
        {
            return ((ObjectType) attr).getSyntax().hasName(INET_ADDRESS_MIB.INET_ADDRESS_PEFIX_LENGTH);
        }
        return false;
    }
}
