package hmi.network.ssh;

import hmi.network.telnet.TelnetProtocolInterface;

/**
 * Interface to an SSHDevice
 * 
 * 
 */
public abstract class SSHProtocolInterface extends TelnetProtocolInterface
{

}
