package hmi.network.sql_lite;

public class VendorCodeError
{
	/**
	 * Code which is used as a vendor error code. Considering the return value in <code>SQLException</code>
	 */
	public enum Error
	{
		/**
		 * Codes are fixed explicitly rather than taken from ordinal(), so reordering the constants
		 * keeps the numbers sent in SQLException.
		 */
		ALIAS_MISSING(0),
		TABLE_ALIAS_NOT_FOUND(1),
		TABLE_NOT_FOUND(2),
		INVALID_TABLE(3),
		MISSING_INDEX_VARS(4),
		INVALID_CONDITIONAL_JOIN(5),
		COLUMN_CANNOT_BE_RESOLVED(6),
		ORDER_BY_COLUMN_MISSING(7),
		AUGMENTED_TABLES_MUST_NOT_HAVE_AN_ON_CLAUSE(8),
		AMBIGOUS_COLUMN(9),
		WRONG_DATA_TYPE(10),
		INCOMPLETE_QUERY(11),
		EXTENDED_ERROR(12); //Error code for snmp exception codes.

		private final int code;

		private Error(int code)
		{
			this.code = code;
		}

		/**
		 * @return the code
		 */
		public int getCode()
		{
			return code;
		}
	}
}
