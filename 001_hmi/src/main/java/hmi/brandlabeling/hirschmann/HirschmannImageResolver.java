/*
 * Chooses a product image file name from a launcher's jar location, window title and launch class,
 * and also from an OEM product or a HiOS family id or name. IMAGE_MAP drives both the jar-path
 * lookup and the HiOS lookup. Each row holds a jar path fragment, a HiOS family id, a family name
 * and an icon file, with empty strings where a row has no HiOS identity. Rows are scanned in table
 * order and the first match wins.
 */
package hmi.brandlabeling.hirschmann;

import hmi.brandlabeling.common.ImageResolver;

import java.net.URL;

public class HirschmannImageResolver implements ImageResolver {

	/**
	 * Icon of the Eagle row; getImageFileName recognises that row by this value and swaps in
	 * EAGLE_SDV or EAGLE_ONE depending on the title.
	 */
	private static final String EAGLE_R = "eagle_ruggedized.png";
	private static final String EAGLE_ONE = "eagle-new.png";
	private static final String EAGLE_SDV = "eagle.png";
	private static final String OCTOPUS_ICON = "octopus-8m.png";
	private static final String IHIVISION_ICON = "ihivision.png";
	private static final String RAILSWITCHRUGGED_ICON = "rs-rugged.png";
	private static final String RAILSWITCH_ICON = "rs-24.png";
	private static final String POWERMICE_ICON = "ms4128-5.png";
	private static final String MACH4000_ICON = "mach4002-48-4g.png";
	private static final String MICE_ICON = "ms30-08.png";
	private static final String MACHRUGGEDSWITCH_ICON = "mar.png";
	private static final String RSP_ICON = "rsp.png";
	private static final String MSP_ICON = "MSP.png";
	private static final String MACH3000_ICON = "mach3002.png";
	private static final String EES_ICON = "ees.png";
	private static final String RS2_ICON = "rs2.png";
    private static final String MACH100_ICON = "mach100.png";
    private static final String RSPL_ICON = "rspl.png";
    private static final String RSPS_ICON = "rsps.png";
    private static final String RSPE_ICON = "rspe.png";
    private static final String GRS_ICON = "grs.png";
    private static final String RED_ICON = "red.png";
    private static final String RDD_ICON = "rdd.png";
    private static final String HIRSCHMANN_ICON = "hirschmann.png";
    private static final String BAT_ICON = "batfam.png";
    private static final String OWL_ICON = "owl.png";
    private static final String OWL_M12_ICON = "owl-lte-m12.png";
    private static final String GECKO_ICON = "gecko.png";
    private static final String BOBCAT_ICON = "brs.png";
    private static final String HISCOM_IS30 = "hiscom_is30.png";
    private static final String HISCOM_DIN_RAIL = "hiscom-bn48.png";
    private static final String HISCOM_19_INCH = "hiscom-bn3049.png";
    private static final String GARRETTCOM_ICON = "garrettcom.png";

    /**
     * Fragments are matched with String.contains on the jar path, so longer fragments must come
     * before their prefixes. The four Rail Switch Power rows come before "STARTrs", and
     * "STARTm1000" comes before "STARTm100". Moving "STARTrs" up would give every Rail Switch
     * Power jar the plain Rail Switch icon.
     */
    private 
	static final String[][] IMAGE_MAP = {
			
			// {jar path part, HiOS family id, HiOS family name, icon name}
		{
			"STARTpm", "", "",
			POWERMICE_ICON
		}, {
			"STARTm4002", "", "",
			MACH4000_ICON
		}, {
			"STARTmice", "", "",
			MICE_ICON
		}, {
			"STARTrsr", "", "",
			RAILSWITCHRUGGED_ICON
		}, {
			"STARTrspl","6", "Rail Switch Power Lite",
			RSPL_ICON
		}, {
			"STARTrsps","5", "Rail Switch Power Smart",
			RSPS_ICON
		}, {
			"STARTrspe","8", "Rail Switch Power Enhanced",
			RSPE_ICON
		}, {
			"STARTrsp","2","Rail Switch Power",
			RSP_ICON
		}, {
			"STARTmsp","4", "MICE Switch Power",
			MSP_ICON
		}, {
			"STARTrs", "", "",
			RAILSWITCH_ICON
		}, {
			"STARTom","11",	"Octopus",
			OCTOPUS_ICON
		}, {
			"STARTocb", "", "",
			OCTOPUS_ICON
		},
		{
			"STARTeagle","3","Eagle",
			EAGLE_R
		},
		{
			"STARTmar", "", "",
			MACHRUGGEDSWITCH_ICON
		}, {
			"STARTm1000", "", "",
			MACHRUGGEDSWITCH_ICON
		}, {
			"STARTm100", "", "",
			MACH100_ICON
		},
		{
			"STARTos", "", "",
			OCTOPUS_ICON
		}, {
			"STARToct", "", "",
			OCTOPUS_ICON
		}, {
			"StartRS2", "", "",
			RS2_ICON
		}, {
			"Rs2Device", "", "",
			RS2_ICON
		}, {
			"STARTees", "1", "Embedded Ethernet Switch",
			EES_ICON
		}, 
        {
            "STARTgrs", "10", "GREYHOUND",
            GRS_ICON
        }, 
        {
            "STARTred", "12", "RED",
            RED_ICON
        },
        {
            "STARTrdd", "13", "RDD",
            RDD_ICON
        },
        {
            "STARTbobcat", "15", "BOBCAT",
            BOBCAT_ICON
        },
		{
			"IndHiVisionSource","",	"",
			IHIVISION_ICON
		}
	};

	/**
	 * Tries the jar path first, then the launch class, then the title. Example: a path containing
	 * "STARTeagle" with the title "EAGLE One" yields eagle-new.png, while the same path with a
	 * title holding neither Eagle variant yields eagle_ruggedized.png.
	 */
	@Override
	public String getImageFileName(URL jarURL, String title, String launchClass) {
		for (String[] entry : IMAGE_MAP) {
			if (jarURL.getPath().contains(entry[0])) {
				// special eagle icon select
				if (entry[3].equals(EAGLE_R)) {
					if (title.contains("EagleSDV")) {
						return EAGLE_SDV;
					} else if (title.contains("EAGLE One")) {
						return EAGLE_ONE;
					}
					return EAGLE_R;
				}
				return entry[3];
			}
		}

		// Reached only when no fragment occurs in the path; an unknown launch class gets the
		// generic brand icon without the title being checked.
		if (launchClass != null) {
			switch (launchClass) {
				case "DE.hirschmann.JVision.ICC.Main":
					return MICE_ICON;
				case "DE.hirschmann.JVision.Mach3.Main":
					return MACH3000_ICON;
				default:
					return HIRSCHMANN_ICON;
			}
		} else {
			if (title.equals("RS2")) {
				return RS2_ICON;
			}
			return HIRSCHMANN_ICON;
		}
	}
	
	/**
	 * Any OemProduct constant not listed here yields null.
	 */
	@Override
	public String getOemProductImageFileName(OemProduct product) {
		switch (product) {
			case BAT:
				return BAT_ICON;
			case GECKO:
				return GECKO_ICON;
			case OWL:
				return OWL_ICON;
			case OWL_M12:
				return OWL_M12_ICON;
			case GARRETTCOM:
				return GARRETTCOM_ICON;
			case HISCOM_DIN_RAIL:
				return HISCOM_DIN_RAIL;
			case HISCOM_IS30:
				return HISCOM_IS30;
			case HISCOM_19_INCH:
				return HISCOM_19_INCH;
			default:
				return null;
		}
	}
	
	/**
	 * All rows are searched by id before any are searched by name, so an id match wins. A null id
	 * or name matches no row, since String.equals(null) is false; if neither matches, the generic
	 * "hios.png" is returned.
	 */
	@Override
	public String getHiosImageFileName(String familyId, String familyName) {
		for (String[] entry : IMAGE_MAP) {
			if (entry[1].equals(familyId)) {
				return entry[3];
			}
		}
		for (String[] entry : IMAGE_MAP) {
			if (entry[2].equals(familyName)) {
				return entry[3];
			}
		}
		return "hios.png";
	}
}
