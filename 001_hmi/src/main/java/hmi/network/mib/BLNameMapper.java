/*
 * Builds a NameMapper for a brand label string by filling a map from source prefixes and
 * identifiers to their replacements. Two labels get populated maps, one gets a NameMapper from the
 * no-argument constructor, and any other label gets null.
 */
package hmi.network.mib;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for creating NameMappers for supported brands
 */
public final class BLNameMapper
{
    
    private BLNameMapper() {
        
    }

    public static NameMapper create(String brandlabelingName)
    {

        // Callers must handle a null result for unknown labels, and a null label throws
        // NullPointerException in the string switch.
        switch (brandlabelingName)
        {
            case "abb":
                return BLNameMapper.createABB();
            case "schneider_electric":
                return BLNameMapper.createSchneiderElectric();
            case "hirschmann":
                return new NameMapper();
            default :
                return null;
        }

    }

    public static NameMapper createABB()
    {
        // Short prefixes appear in upper, mixed and lower case, and longer whole identifiers and
        // MIB module names are listed alongside them with their own targets.
        Map<String, String> prefixMapping = new HashMap<>();

        prefixMapping.put("ABB", "HIRSCHMANN");
        prefixMapping.put("ABB2", "HM2");
        prefixMapping.put("Abb", "Hm");
        prefixMapping.put("abb", "hm");

        prefixMapping.put("abbMgmtFinder", "hmMgmtDisc");
        prefixMapping.put("abbMgmtFinderStatusGroup", "hmMgmtDiscoveryStatusGroup");
        prefixMapping.put("abbMgmtFinderCfgGroup", "hmMgmtDiscoveryCfgGroup");
        prefixMapping.put("abb2NetAFSFinder", "hm2NetHiDiscovery");

        prefixMapping.put("ABB-DISCOVERY-MGMT-MIB", "HIRSCHMANN-DISCOVERY-MGMT-MIB");
        prefixMapping.put("LLDP-EXT-ABB-MIB", "LLDP-EXT-HM-MIB");

        prefixMapping.put("abb2DevSecSenseAFSFinderEnabled", "hm2DevSecSenseHiDiscoveryEnabled");
        prefixMapping.put("abb2DHCPServerPoolABBClient", "hm2DHCPServerPoolHirschmannClient");

        return new NameMapper(prefixMapping);
    }

    public static NameMapper createSchneiderElectric()
    {
        // Has the same structure as the map above, with its own source prefixes mapped onto
        // largely the same targets.
        Map<String, String> prefixMapping = new HashMap<>();
        prefixMapping.put("SA", "HIRSCHMANN");
        prefixMapping.put("SA2", "HM2");
        prefixMapping.put("Sa", "Hm");
        prefixMapping.put("sa", "hm");

        prefixMapping.put("saMgmtDisc", "hmMgmtDisc");
        prefixMapping.put("sa2NetEthernetSwitchConfigurator", "hm2NetHiDiscovery");

        prefixMapping.put("SA-DISCOVERY-MGMT-MIB", "HIRSCHMANN-DISCOVERY-MGMT-MIB");
        prefixMapping.put("LLDP-EXT-SA-MIB", "LLDP-EXT-HM-MIB");

        prefixMapping.put("sa2DevSecSenseEthernetSwitchConfiguratorEnabled",
                "hm2DevSecSenseHiDiscoveryEnabled");
        prefixMapping.put("sa2DHCPServerPoolSAClient", "hm2DHCPServerPoolHirschmannClient");

        return new NameMapper(prefixMapping);
    }


}
