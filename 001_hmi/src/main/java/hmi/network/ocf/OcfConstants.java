/*
 * Holds the name used for the OCF logger.
 */
package hmi.network.ocf;

public class OcfConstants
{
    public static final String LOGGER_NAME = "OCF"; 
}
