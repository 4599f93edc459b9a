/*
 * Holds one parsed configuration: the MIB tables it carries plus header data such as product id,
 * variant, version, checksum, user name and security level. The string constants name the tags and
 * attributes used to find those parts; the encryption parser looks up Header, Config, MibData and
 * Footer elements and name attributes by them. Tables are kept in insertion order and found by
 * name on demand.
 */
package hmi.network.ocf;

import hmi.network.mib.table.MibTable;

import java.util.ArrayList;
import java.util.List;

public class OCFConfig
{
    public static final String ROOT = "Config";
    public static final String HEADER = "Header";
    public static final String FOOTER = "Footer";
    public static final String MIB = "MIB";
    public static final String SCALAR = "Scalar";
    public static final String TABLE = "Table";
    public static final String NAME = "name";
    public static final String VARIABLE = "Variable";
    public static final String ENTRY = "Entry";
    public static final String CONFIG = "Config";
    public static final String PRODUCTID = "productId";
    public static final String VARIANT = "variant";
    
    public static final String SW_MAJOR_REL_NUM = "swMajorRelNum";
    public static final String SW_MINOR_REL_NUM = "swMinorRelNum";
    public static final String USERNAME = "Username";
    public static final String SECURITY_LEVEL = "SecurityLevel";
    public static final String SW_BUGFIX_REL_NUM = "swBugfixRelNum";
    public static final String MIB_DATA = "MibData";
    public static final String CIPHERDATA = "CipherData";
    public static final String CIPHERVALUE = "CipherValue";
    public static final String CHECKSUM = "Checksum";
    public static final String VALUE = "value";
    public static final String CONVERT = "convert";
    public static final String EXCEPTION = "exception";
    public static final String ATTRIBUTE = "Attribute";
    public static final String ENCRYPTEDDATA = "EncryptedData";
    public static final String ENCRYPTIONMAGIC = "encryptionMagic";
    public static final String ACCESS = "Access";

    
    public static final String NO_SUCH_OBJECT = "noSuchObject";
    public static final String NO_SUCH_INSTANCE = "noSuchInstance";
    public static final String NOT_FOUND = "notFound";
    public static final String NO_CHILD = "noChild";
    public static final String COMPRESSED_DATA = "CompressedData";
    
    /**
     * Package-private, so code in this package can assign it without the setter; checksum has no
     * setter at all.
     */
    String productId;

    String checksum;

    /**
     * Tables in the order they were added; duplicates and repeated names are allowed.
     */
    private final List<MibTable> list = new ArrayList<>();

    /**
     * Starts as a fresh Version, so the three release-number getters have something to read before
     * setVersion is called.
     */
    private Version version = new Version();

    private String username;

    private String securityLevel;

    private String variant;
    
    public OCFConfig()
    {
    }

    /**
     * Copies the given tables' references into this config's own list; a null list makes
     * ArrayList.addAll throw NullPointerException.
     */
    public OCFConfig(List<MibTable> tables)
    {
        list.addAll(tables);
    }

    public void add(MibTable table)
    {
        list.add(table);
    }

    /**
     * Returns the internal list itself, so changes made by the caller change this config.
     */
    public List<MibTable> getTables()
    {
        return list;
    }

    /**
     * Appends after any tables already present, keeping their order.
     */
    void addAll(List<MibTable> clientTables)
    {
        list.addAll(clientTables);
    }

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public String getSwMajorRelNum()
    {
        // String concatenation turns the number into text, for example a major number of 3 gives
        // "3".
        return "" + version.getMajorNo();
    }

    public String getSwMinorRelNum()
    {
        return "" + version.getMinorNo();
    }

    public String getSwBugfixRelNum()
    {
        return "" + version.getBugfixNo();
    }

    public String getChecksum()
    {
        return checksum;
    }

    public Version getVersion()
    {
        return version;
    }

    public void setVersion(Version version)
    {
        this.version = version;
    }

    public MibTable getTable(String tableName)
    {
        // Linear search with exact, case-sensitive name comparison; the first table with the name
        // wins if names repeat.
        for (MibTable table : getTables())
        {
            if (table.getName().equals(tableName)) { return table; }
        }

        // Null means no table has that name; callers must check for it.
        return null;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getUsername()
    {
        return username;
    }

    public void setSecurityLevel(String securityLevel)
    {
        this.securityLevel = securityLevel;
    }

    public String getSecurityLevel()
    {
        return securityLevel;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public String getVeriant() {
        return variant;
    }
}
