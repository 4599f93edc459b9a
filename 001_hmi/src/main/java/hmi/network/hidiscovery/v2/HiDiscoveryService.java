package hmi.network.hidiscovery.v2;

import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * This Interface defines the hidiscovery API.
 */
public interface HiDiscoveryService {

	/**
	 * Tries to locate all available HiDiscovery devices in the network.
	 *
	 * @param callback callback consumer that receives ScanResults for all
	 * interfaces
	 * @return future with the found devices
	 * @throws HiDiscoveryV2Exception
	 */
	CompletableFuture<Collection<HiDiscoveryDevice>> scan(
			Optional<Consumer<HiDiscoveryDevice>> callback)
			throws HiDiscoveryV2Exception;

	/**
	 * Switches the blink mode of a HiDICOS device.
	 *
	 * @param device the hidiscovery device whose blinking mode should be
	 * switched
	 * @param blinkingOn true, if the given devices should blink; false else.
	 * @return future with the result of the operation
	 * @throws hmi.network.hidiscovery.v2.HiDiscoveryV2Exception
	 */
	CompletableFuture<Boolean> blink(HiDiscoveryDevice device, boolean blinkingOn)
			throws HiDiscoveryV2Exception;

	/**
	 * Setzt den Arbeitsmodus der HiDiscovery-Geräte.
	 *
	 * @param disc configuration to set persistent on device
	 * @return future with the result of the operation
	 * @throws hmi.network.hidiscovery.v2.HiDiscoveryV2Exception
	 */
	CompletableFuture<Boolean> set(HiDiscoveryDevice disc) throws HiDiscoveryV2Exception;



}
