package hmi.network.sql_lite;

/**
 * Annotation to suppress false positive warnings.
 *
 */
public @interface SuppressFBWarnings
{

	/**
	 * No retention is declared, so these values stay in class files and cannot be read by
	 * reflection.
	 */
	String[] value() default
	{
	};

	String justification() default "";
}
