package hmi.network.base.asn1;

/**
 * Evaluates an RPN term, given as text, to true or false.
 */
public interface RPNEvaluator {

	/**
	 * @param name an RPN term
	 * @return the result
	 */
	boolean isTrue(final String name);
}
