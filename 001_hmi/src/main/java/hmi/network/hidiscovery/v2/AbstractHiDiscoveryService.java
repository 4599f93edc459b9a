package hmi.network.hidiscovery.v2;

import java.net.DatagramPacket;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * The HiDiscovery requests over the transport of a subclass: scan, blink and set are each one
 * packet to the multicast group, and the devices answer with datagrams.
 */
public abstract class AbstractHiDiscoveryService implements HiDiscoveryService {

	/**
	 * Sends the packet and completes with all answers; the callback sees each answer as it
	 * arrives.
	 */
	protected abstract CompletableFuture<Collection<DatagramPacket>> sendPacket(DatagramPacket packet,
			Optional<Consumer<DatagramPacket>> callback);

	/**
	 * Completes with a device for every answer, including those that could not be parsed (see
	 * HiDiscoveryDevice.checkError).
	 */
	@Override
	public CompletableFuture<Collection<HiDiscoveryDevice>> scan(Optional<Consumer<HiDiscoveryDevice>> callback)
			throws HiDiscoveryV2Exception {
		// The callback gets each answer parsed as it arrives, and the collected answers are parsed
		// again for the result, so with a callback every answer is parsed twice.
		return sendPacket(HiDiscoveryDevice.buildScanPacket(),
				callback.<Consumer<DatagramPacket>>map(c -> p -> c.accept(HiDiscoveryDevice.createFromScanPacket(p))))
				.thenApply(packets -> packets.stream().map(HiDiscoveryDevice::createFromScanPacket)
						.collect(Collectors.toList()));
	}

	@Override
	public CompletableFuture<Boolean> blink(HiDiscoveryDevice device, boolean blinkingOn)
			throws HiDiscoveryV2Exception {
		// Blink and set share the uuid matching of sendToDevice.
		return sendToDevice(device, device.buildBlinkPacket(blinkingOn));
	}

	@Override
	public CompletableFuture<Boolean> set(HiDiscoveryDevice disc) throws HiDiscoveryV2Exception {
		return sendToDevice(disc, disc.buildSetPacket());
	}

	/**
	 * True when an answer without error carries the uuid of the device.
	 */
	private CompletableFuture<Boolean> sendToDevice(HiDiscoveryDevice device, DatagramPacket packet) {
		// The packet goes to the multicast group, so other devices may answer too; only a matching
		// uuid counts, an error answer is a failure, and no answer at all gives false.
		return sendPacket(packet, Optional.empty()).thenApply(packets -> packets.stream()
				.map(HiDiscoveryDevice::createFromSetAnswerPacket)
				.anyMatch(answer -> !answer.checkError() && device.getUuid().equals(answer.getUuid())));
	}
}
