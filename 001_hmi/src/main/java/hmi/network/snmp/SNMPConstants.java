/*
 * Holds the shared logger name used by the SNMP classes.
 */
package hmi.network.snmp;

public class SNMPConstants {
	
	private SNMPConstants(){}
	
	 //Configuration
	 public static String LOGGER_NAME = "network.snmp";
	
	
}
