/*
 * Sends one datagram from a single network interface and gathers the replies on a background task.
 * Each call opens a fresh channel and selector and stores them in the instance fields. It then
 * waits for replies until no datagram arrives within timeout milliseconds, closes the channel and
 * completes the future with one packet per sender.
 */
package hmi.network.hidiscovery.v2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkServiceChannel extends AbstractHiDiscoveryService {

	private static final Logger LOGGER = Logger.getLogger("HiDiscoveryV2");

	private final NetworkInterface nf;

	/**
	 * Milliseconds passed to Selector.select; 0 makes select block with no limit.
	 */
	private final int timeout;

	private Selector selector;

	private DatagramChannel channel;

	public NetworkServiceChannel(NetworkInterface nf, int timeout) {
		this.nf = nf;
		this.timeout = timeout;
	}

	@Override
	protected CompletableFuture<Collection<DatagramPacket>> sendPacket(DatagramPacket packet,
			Optional<Consumer<DatagramPacket>> callback) {

		CompletableFuture<Collection<DatagramPacket>> future = CompletableFuture
				.supplyAsync(() -> {
					Map<SocketAddress, DatagramPacket> responses = new HashMap<>();
					try {

						// Replaces the channel and selector of any earlier call.
						initChannel();

						final ByteBuffer sendBuffer = ByteBuffer.wrap(packet
								.getData());
						channel.send(sendBuffer, packet.getSocketAddress());
						int no = 1;
						while (true) {
							// Returns 0 only when the timeout passes with nothing to read, and
							// that ends the collection.
							final int selected = selector.select(timeout);
							if (selected == 0) {
								closeChannel();
								break;
							}
							// Clearing the selected set lets the next select count this key as
							// ready again.
							selector.selectedKeys().clear();
							final ByteBuffer receiveBuffer = ByteBuffer
									.allocate(Short.MAX_VALUE);
							final InetSocketAddress address = (InetSocketAddress) channel
									.receive(receiveBuffer);

							LOGGER.log(Level.FINE,
									"{0}. Data received from: {1}", new Object[] {
											no,
											address });
							
							final DatagramPacket received = new DatagramPacket(
									receiveBuffer.array(),
									receiveBuffer.array().length, address);
							// Replies are keyed by sender, so a repeat from the same sender
							// replaces the earlier one. The callback runs only for a sender's
							// first reply.
							final DatagramPacket previous = responses.put(address,
									received);
							if (previous == null) {
								callback.ifPresent(x -> x.accept(received));
							}

							no++;

						}
					} catch (SocketTimeoutException se) {
						LOGGER.fine("time finished for reading, stop receiver");
					} catch (IOException ex) {
						LOGGER.log(Level.WARNING,
								"caught IOException while receiving", ex);
					}

					return responses.values();
				});
		return future;
	}

	private void initChannel() throws IOException {
		channel = DatagramChannel.open();
		channel.setOption(StandardSocketOptions.IP_MULTICAST_TTL, 64);
		// Binds to the interface's first address on an ephemeral port. If the interface has no
		// addresses, get(0) throws and the future completes exceptionally.
		channel.bind(new InetSocketAddress(nf.getInterfaceAddresses().get(0)
				.getAddress(), 0));
		channel.configureBlocking(false);
		selector = Selector.open();
		channel.register(selector, SelectionKey.OP_READ);
		LOGGER.info("Creating datagramChannel");
	}

	private void closeChannel() throws IOException {
		if (channel != null) {
			channel.close();
		}
		if (selector != null) {
			selector.close();
		}
	}

}
