/*
 * Name of a MIB object with an optional namespace, written as namespace::name. Equality, hashing,
 * ordering and toString all use the fully qualified form. Two names are therefore equal only if
 * both namespace presence and text agree. equalsIgnoreNamespace offers a looser match.
 */
package hmi.network.mib;

public class ObjectName
    implements Comparable<ObjectName>
{
    public final static String NAMESPACE_SEPARATOR = "::";

    private String name;
    private String namespace;

    public ObjectName(String name, String namespace) throws IllegalArgumentException
    {
        if (name == null)
        {
            throw new IllegalArgumentException("Name is NULL");
        }

        this.name = name;
        this.namespace = namespace;
    }

    /**
     * Splits at the first separator: IF-MIB::ifIndex gives namespace IF-MIB and name ifIndex,
     * while a::b::c gives namespace a and name b::c. Without a separator, the namespace stays
     * null.
     */
    public ObjectName(String name) throws IllegalArgumentException
    {
        if (name == null)
        {
            throw new IllegalArgumentException("Name is NULL");
        }

        int separator = name.indexOf(NAMESPACE_SEPARATOR);

        if (separator == -1)
        {
            this.name = name;
        }
        else
        {
            namespace = name.substring(0, separator);
            this.name = name.substring(namespace.length() + NAMESPACE_SEPARATOR.length(), name.length());
        }
    }

    public boolean isNamespaceSet()
    {
        return namespace != null;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String getName()
    {
        return name;
    }

    public String getFullyQualifiedName()
    {
        StringBuilder sb = new StringBuilder();

        if (namespace != null)
        {
            sb.append(namespace);
            sb.append(NAMESPACE_SEPARATOR);
        }

        sb.append(name);

        return sb.toString();
    }

    @Override
    public int hashCode()
    {
        return getFullyQualifiedName().hashCode();
    }

    @Override
    public boolean equals(Object compareObject)
    {
        if (compareObject == null || !(compareObject instanceof ObjectName))
        {
            return false;
        }
        return this.getFullyQualifiedName().equals((((ObjectName) compareObject).getFullyQualifiedName()));
    }

    /**
     * When both sides have a namespace, the full names must match. If either lacks one, only the
     * bare names are compared, so ifIndex matches IF-MIB::ifIndex.
     */
    public boolean equalsIgnoreNamespace(Object compareObject)
    {
        if (compareObject == null || !(compareObject instanceof ObjectName))
        {
            return false;
        }

        ObjectName compareObjectName = (ObjectName) compareObject;

        if (this.isNamespaceSet() && compareObjectName.isNamespaceSet())
        {
            return this.getFullyQualifiedName().equals(compareObjectName.getFullyQualifiedName());
        }

        return this.getName().equals(compareObjectName.getName());
    }

    @Override
    public String toString()
    {
        return getFullyQualifiedName();
    }

    /**
     * Compares the same qualified string that equals uses, so the ordering agrees with equals.
     */
    @Override
    public int compareTo(ObjectName o)
    {
        return toString().compareTo(o.toString());
    }
}
