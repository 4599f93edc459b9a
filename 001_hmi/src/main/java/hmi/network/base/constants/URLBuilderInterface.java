package hmi.network.base.constants;

/**
 * Interface for url builder.
 */
public interface URLBuilderInterface {

	/**
	 * Builds the url.
	 *
	 * @return The url
	 */
	String build();

}
