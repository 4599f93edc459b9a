package hmi.network.hidiscovery.v2.cmdline;

import hmi.network.hidiscovery.v2.HiDiscoveryDevice;
import hmi.network.hidiscovery.v2.HiDiscoveryService;
import hmi.network.hidiscovery.v2.NetworkServiceDatagram;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public class Scan2
{
    /**
     * args[0] is an address assigned to the local interface to scan on.
     */
    public static void main(String... args) throws Exception
    {
        final HiDiscoveryService service = new NetworkServiceDatagram(NetworkInterface.getByInetAddress(InetAddress.getByName(args[0])),10000);
        // The consumer prints each device as the scan reports it.
        final CompletableFuture<Collection<HiDiscoveryDevice>> scanResult = service.scan(Optional.of((Consumer<HiDiscoveryDevice>) d -> System.out.println(d)));
        // get() blocks until the scan future completes.
        final Collection<HiDiscoveryDevice> deviceList = scanResult.get();
        // Only the first device found is told to blink. With no devices, nothing is sent. The
        // answer is awaited, so the request goes out before the exit.
        deviceList.stream().findFirst().ifPresent(x -> {
            System.out.println("blink " + x + ": " + service.blink(x,true).join());
        });

        System.exit(0);
    }
}
