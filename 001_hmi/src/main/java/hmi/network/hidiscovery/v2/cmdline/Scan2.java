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
    public static void main(String... args) throws Exception
    {
        // The given arguments are replaced, so this address is always used.
        args = new String[] { "10.115.37.140" };


        final HiDiscoveryService service = new NetworkServiceDatagram(NetworkInterface.getByInetAddress(InetAddress.getByName(args[0])),10000);
        // The consumer prints each device as the scan reports it.
        final CompletableFuture<Collection<HiDiscoveryDevice>> scanner2 = service.scan(Optional.of((Consumer<HiDiscoveryDevice>) d -> System.out.println(d)));
        // get() blocks until the scan future completes.
        final Collection<HiDiscoveryDevice> deviceList = scanner2.get();
        // Only the first device found is told to blink. With no devices, nothing is sent.
        deviceList.stream().findFirst().ifPresent(x -> {
            service.blink(x,true);
        });

        System.exit(0);
    }
}
