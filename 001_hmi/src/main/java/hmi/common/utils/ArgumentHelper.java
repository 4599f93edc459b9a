package hmi.common.utils;

/**
 * Helper for argument lists.
 */
public class ArgumentHelper {
	/**
	 * Return whether a case-sensitive argument is contained
	 * @param args a collection of strings to be inspected
	 * @param arg the string to be searched
	 * @return true if found
	 */
	public static boolean find(String[] args, String arg) {
		return find( args, arg, true );
	}
	/**
	 * Return whether an argument is contained
	 * @param args a collection of strings to be inspected
	 * @param arg the string to be searched
	 * @param caseSensitive not case-sensitive if false
	 * @return true if found
	 */
	public static boolean find(String[] args, String arg, boolean caseSensitive) {
		return isValidIndex( indexOf( args, arg, caseSensitive ) );
	}

	/**
	 * Get the index of a (case-sensitive) argument
	 * @param args a collection of strings to be inspected
	 * @param arg the string to be searched
	 * @return the index (-1 if not found)
	 */
	public static int indexOf(String[] args, String arg) {
		return indexOf(args, arg, true);
	}
	/**
	 * Get the index of an argument
	 * @param args a collection of strings to be inspected
	 * @param arg the string to be searched
	 * @param caseSensitive not case-sensitive if false
	 * @return the index (-1 if not found)
	 */
	public static int indexOf(String[] args, String arg, boolean caseSensitive) {
		// The scan stops at the first match, so if a key is repeated only its first occurrence
		// counts. args must not be null.
		for (int i = 0; i < args.length; i++) {
			if( areEqual( args[i], arg, caseSensitive ) ) {
				return i;
			}
		}
		// -1 is the only "not found" value, and isValidIndex rejects it.
		return -1;
	}

	/**
	 * Return an argument entry as a String
	 * @param args a collection of strings to be inspected
	 * @param arg  the string (key) to be searched
	 * @return String following the searched key.<br/> 
	 *         Or null, if the argument wasn't found or if it is the last one
	 */
	public static String getStringArg(String[] args, String arg) {
		return getStringArg( args, arg, true );
	}
	/**
	 * Return an argument entry as a String.
	 * @param args a collection of strings to be inspected
	 * @param arg a string (key) to be searched
	 * @param caseSensitive not case-sensitive if false
	 * @return String following the searched key.<br/> 
	 *         Or null, if the argument wasn't found or if it is the last one
	 */
	public static String getStringArg(String[] args, String arg, boolean caseSensitive) {
		int i = indexOf( args, arg, caseSensitive );
		// The value is whatever element follows the key, even if it looks like another key. With
		// {"-a","-b"}, looking up "-a" gives "-b".
		if( isValidIndex( i ) && args.length > i+1 ) {
			return args[i+1];
		} else {
			return null;
		}
	}

	/**
	 * Return an argument entry as a Boolean
	 * @param args a collection of strings to be inspected
	 * @param arg the string (key) to be searched
	 * @return argument value, if found<br/> 
	 *         or true, if there is a key but there is no value<br/>
	 *         or null, if there is no key
	 */
	public static Boolean getBoolArg(String[] args, String arg) {
		return getBoolArg( args, arg, true );
	}
	/**
	 * Return an argument entry as a Boolean.
	 * @param args a collection of strings to be inspected
	 * @param arg a string (key) to be searched
	 * @param caseSensitive not case-sensitive if false
	 * @return argument value, if found<br/> 
	 *         or true, if there is a key but there is no value<br/>
	 *         or null, if there is no key
	 */
	public static Boolean getBoolArg(String[] args, String arg, boolean caseSensitive) {
		int i = indexOf( args, arg, caseSensitive );
		if( isValidIndex( i ) ) {
			// if value is behind the key word 
			// and this is no key - take it...
			if (args.length > i + 1 && !args[i + 1].startsWith("-") && !args[i + 1].startsWith("/")) {
				// Boolean.valueOf gives true only for "true" in any case. With {"-v","yes"},
				// looking up "-v" gives false, not null.
				return Boolean.valueOf( args[i+1] );
			} 
			// else: simply the keyword itself means true value
			else {
				return true;
			}
		} else {
			return null;
		}
	}

	/**
	 * Return an argument entry as a Byte
	 * @param args a collection of strings to be inspected
	 * @param arg  The string (key) to be searched
	 * @return     Value following the searched key.<br/> 
	 *             Or null, if the argument wasn't found, if it is the last one or is no number
	 */
	public static Byte getByteArg(String[] args, String arg) {
		return getByteArg( args, arg, true );
	}
	/**
	 * Return an argument entry as a Byte
	 * @param args a collection of strings to be inspected
	 * @param arg  The string (key) to be searched
	 * @param caseSensitive not case-sensitive if false
	 * @return     Value following the searched key.<br/> 
	 *             Or null, if the argument wasn't found, if it is the last one or is no number
	 */
	public static Byte getByteArg(String[] args, String arg, boolean caseSensitive) {
		int i = indexOf( args, arg, caseSensitive );
		if( isValidIndex( i ) && args.length > i+1 ) {
			try {
				// Byte only holds -128..127, so "200" throws NumberFormatException and null is
				// returned.
				return Byte.valueOf( args[i+1] );
			} catch (NumberFormatException nfe) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Return an argument entry as a Character
	 * @param args a collection of strings to be inspected
	 * @param arg  The string (key) to be searched
	 * @return     First character of the string following the searched key.<br/> 
	 *             Or null, if the argument wasn't found, if it is the last one or is empty
	 */
	public static Character getCharArg(String[] args, String arg) {
		return getCharArg( args, arg, true );
	}
	/**
	 * Return an argument entry as a Character
	 * @param args a collection of strings to be inspected
	 * @param arg  The string (key) to be searched
	 * @param caseSensitive not case-sensitive if false
	 * @return     First character of the string following the searched key.<br/> 
	 *             Or null, if the argument wasn't found, if it is the last one or is empty
	 */
	public static Character getCharArg(String[] args, String arg, boolean caseSensitive) {
		int i = indexOf( args, arg, caseSensitive );
		// An empty value gives null. For a longer value only the first character is kept, so "abc"
		// gives 'a'.
		if( isValidIndex( i ) && args.length > i+1 && args[i+1].length() > 0 ) {
			return new Character( args[i+1].charAt(0) );
		} else {
			return null;
		}
	}

	/**
	 * Return an argument entry as a Double
	 * @param args a collection of strings to be inspected
	 * @param arg  The string (key) to be searched
	 * @return     String following the searched key.<br/> 
	 *             Or null, if the argument wasn't found, if it is the last one or is no number
	 */
	public static Double getDoubleArg(String[] args, String arg) {
		return getDoubleArg( args, arg, true );
	}
	/**
	 * Return an argument entry as a Double
	 * @param args a collection of strings to be inspected
	 * @param arg  The string (key) to be searched
	 * @param caseSensitive not case-sensitive if false
	 * @return     String following the searched key.<br/> 
	 *             Or null, if the argument wasn't found, if it is the last one or is no number
	 */
	public static Double getDoubleArg(String[] args, String arg, boolean caseSensitive) {
		int i = indexOf( args, arg, caseSensitive );
		if( isValidIndex( i ) && args.length > i+1 ) {
			try {
				// Double.valueOf also accepts forms such as "1e3", "NaN" and surrounding blanks.
				return Double.valueOf( args[i+1] );
			} catch (NumberFormatException nfe) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Return an argument entry as a Float
	 * @param args a collection of strings to be inspected
	 * @param arg The string (key) to be searched
	 * @return String following the searched key.<br/>
	 * Or null, if the argument wasn't found or if it is the last one or no number
	 */
	public static Float getFloatArg(String[] args, String arg) {
       return getFloatArg( args, arg, true );
    }
	/**
	 * Return an argument entry as a Float
	 * @param args a collection of strings to be inspected
	 * @param arg The string (key) to be searched
	 * @param caseSensitive not case-sensitive if false
	 * @return String following the searched key.<br/>
	 * Or null, if the argument wasn't found or if it is the last one or no number
	 */
    public static Float getFloatArg(String[] args, 
									String arg, boolean caseSensitive) {
		int i = indexOf(args, arg, caseSensitive);
		if (isValidIndex(i) && args.length > i + 1) {
			try {
				// Float.valueOf accepts the same forms as Double.valueOf. Values beyond the float
				// range become infinity instead of failing.
				return Float.valueOf(args[i + 1]);
			} catch (NumberFormatException nfe) {
				return null;
			}
		} else {
			return null;
		}
    }

	/**
	 * Return an argument entry as an Integer
	 * @param args a collection of strings to be inspected
	 * @param arg  The string (key) to be searched
	 * @return     String following the searched key.<br/> 
	 *             Or null, if the argument wasn't found or if it is the last one or is no number
	 */
	public static Integer getIntArg(String[] args, String arg) {
		return getIntArg( args, arg, true );
	}
	/**
	 * Return an argument entry as an Integer
	 * @param args a collection of strings to be inspected
	 * @param arg  The string (key) to be searched
	 * @param caseSensitive not case-sensitive if false
	 * @return String following the searched key.<br/> 
	 *         Or null, if the argument wasn't found or if it is the last one or is no number
	 */
	public static Integer getIntArg(String[] args, String arg, boolean caseSensitive) {
		int i = indexOf( args, arg, caseSensitive );
		if( isValidIndex( i ) && args.length > i+1 ) {
			try {
				// Values outside the int range fail to parse, so "2147483648" gives null rather
				// than a wrapped number.
				return Integer.valueOf( args[i+1] );
			} catch (NumberFormatException nfe) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Return an argument entry as a Long
	 * @param args a collection of strings to be inspected
	 * @param arg  The string (key) to be searched
	 * @return     String following the searched key.<br/> 
	 *             Or null, if the argument wasn't found or if it is the last one or no number
	 */
	public static Long getLongArg(String[] args, String arg) {
		return getLongArg( args, arg, true );
	}
	/**
	 * Return an argument entry as a Long
	 * @param args a collection of strings to be inspected
	 * @param arg  The string (key) to be searched
	 * @param caseSensitive not case-sensitive if false
	 * @return     String following the searched key.<br/> 
	 *             Or null, if the argument wasn't found or if it is the last one or no number
	 */
	public static Long getLongArg(String[] args, String arg, boolean caseSensitive) {
		int i = indexOf( args, arg, caseSensitive );
		if( isValidIndex( i ) && args.length > i+1 ) {
			try {
				// Values beyond the long range give null, just like text that is not a number.
				return Long.valueOf( args[i+1] );
			} catch (NumberFormatException nfe) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Return an argument entry as a Short
	 * @param args a collection of strings to be inspected
	 * @param arg  The string (key) to be searched
	 * @return     String following the searched key.<br/> 
	 *             Or null, if the argument wasn't found or if it is the last one or is no number
	 */
	public static Short getShortArg(String[] args, String arg) {
		return getShortArg( args, arg, true);
	}
	/**
	 * Return an argument entry as a Short
	 * @param args a collection of strings to be inspected
	 * @param arg  The string (key) to be searched
	 * @param caseSensitive not case-sensitive if false
	 * @return     String following the searched key.<br/> 
	 *             Or null, if the argument wasn't found or if it is the last one or is no number
	 */
	public static Short getShortArg(String[] args, String arg, boolean caseSensitive) {
		int i = indexOf( args, arg, caseSensitive );
		if( isValidIndex( i ) && args.length > i+1 ) {
			try {
				// Short only holds -32768..32767, so "40000" gives null.
				return Short.valueOf( args[i+1] );
			} catch (NumberFormatException nfe) {
				return null;
			}
		} else {
			return null;
		}
	}

	private static boolean areEqual(String a, String b, boolean caseSensitive) {
		// The array element is the receiver, so a null element throws here. A null search key
		// never matches, because equals(null) and equalsIgnoreCase(null) are false.
		return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
	}
	private static boolean isValidIndex(int index) {
		// Any non-negative index is treated as found.
		return  index >= 0;
	}
}
