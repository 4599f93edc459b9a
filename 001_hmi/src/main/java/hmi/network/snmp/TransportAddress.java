package hmi.network.snmp;

/**
 * The interface <code>TransportAddress</code> defines addresses for various
 * transport protocols used in SNMP messages.
 */
public interface TransportAddress {
}
