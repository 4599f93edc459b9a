package hmi.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

public final class StringUtilities {
	private StringUtilities() {
		// no instances of this class
	}

	/**
	 * Quotes the input StringBuffer with "", if these quotes are not already part of the string at this position
	 * 
	 * @param b The string buffer to quote (can be null, which is left unchanged and returned)
	 * @return The pointer to the (modified or unchanged) string buffer
	 */
	public static StringBuffer quote(StringBuffer b) {
		if (b == null) {
			return b;
		}
		// An empty buffer becomes a pair of quotes, because charAt(0) would throw
		// StringIndexOutOfBoundsException on it. The two ends are checked separately, so a buffer with only a leading
		// quote gets just a trailing one.
		if (b.length() == 0) {
			return b.append("\"\"");
		}
		if (b.charAt(0) != '"') {
			b.insert(0, '"');
		}
		if (b.charAt(b.length() - 1) != '"') {
			b.append('"');
		}
		return b;
	}

	/**
	 * Same as quote() but with String, quotes the String with "" if the quotes are not already part of the string
	 * 
	 * @param s the input (can be null)
	 * @return The new string or the unchanged input if it already was quoted
	 */
	public static String getQuotedString(String s) {
		if (s != null && !isQuoted(s)) {
			return quote(new StringBuffer(s)).toString();
		} else {
			return s;
		}
	}

	/**
	 * Quotes the input StringBuffer with \", if these quotes are not already part of the string at this position. Any superfluous " or \ at the
	 * beginning and end of string are removed.
	 * 
	 * @param b The string buffer to quote (can be null, which is left unchanged and returned)
	 * @return The pointer to the (modified or unchanged) string buffer
	 */
	public static StringBuffer quoteBackslashed(StringBuffer b) {
		if (b == null) {
			return b;
		}
		// Every leading and trailing backslash or quote is stripped before a fresh \" pair is
		// added, so an already quoted value is not quoted twice. The buffer must keep at least one
		// other character, since charAt on an emptied buffer throws.
		while (b.charAt(0) == '\\' || b.charAt(0) == '"') {
			b.deleteCharAt(0);
		}
		int pos = b.length() - 1;
		while (b.charAt(pos) == '\\' || b.charAt(pos) == '"') {
			b.deleteCharAt(pos);
			pos = b.length() - 1;
		}
		// Inserting '"' and then '\\' at index 0 yields the prefix \" in that order. For example,
		// a b becomes \"a b\".
		b.insert(0, '"');
		b.insert(0, '\\');
		b.append('\\');
		b.append('"');
		return b;
	}

	/**
	 * Quotes the input StringBuffer with "", if these quotes are not already part of the string at this position. This applies if the string
	 * has blanks inside
	 * 
	 * @param b The string buffer to quote (can be null, which is left unchanged and returned)
	 * @return The pointer to the (modified or unchanged) string buffer
	 */
	public static StringBuffer quoteIfHasBlanks(StringBuffer b) {
		if (b == null) {
			return b;
		}
		if (b.indexOf(" ") >= 0) {
			quote(b);
		}
		return b;
	}

	/**
	 * Returns the input String with "" if the input string is not already quoted and contains blanks
	 * 
	 * @param s the input (can be null)
	 * @return The new string or the unchanged input if it already was quoted
	 */
	public static String getQuotedStringIfHasBlanks(String s) {
		// The blank test is repeated here so that a string without blanks is returned as the same
		// instance, without building a buffer.
		if (s != null && s.indexOf(' ') >= 0 && !isQuoted(s)) {
			return quoteIfHasBlanks(new StringBuffer(s)).toString();
		} else {
			return s;
		}
	}

	/**
	 * Quotes the input StringBuffer with \", if these quotes are not already part of the string at this position. This applies if the string
	 * has blanks inside
	 * 
	 * @param b The string buffer to quote (can be null, which is left unchanged and returned)
	 * @return The pointer to the (modified or unchanged) string buffer
	 */
	public static StringBuffer quoteBackslashedIfHasBlanks(StringBuffer b) {
		if (b == null) {
			return b;
		}
		if (b.indexOf(" ") >= 0) {
			quoteBackslashed(b);
		}
		return b;
	}

	/**
	 * Like quoteBackslashedIfHasBlanks(StringBuffer b), but constructs a String buffer from the string before.
	 */
	public static StringBuffer quoteBackslashedIfHasBlanks(String s) {
		return quoteBackslashedIfHasBlanks(new StringBuffer(s));
	}

	/**
	 * Removes quotes (") from the beginning and end of the string (if they exist)
	 * 
	 * @param b The string buffer to unquote (can be null, which is left unchanged and returned)
	 * @return The pointer to the (modified or unchanged) string buffer
	 */
	public static StringBuffer unquote(StringBuffer b) {
		if (b == null) {
			return b;
		}
		// The length checks make an empty buffer safe. A buffer holding only one quote loses it in
		// the first step, and the second step then sees an empty buffer.
		if (b.length() > 0 && b.charAt(0) == '"') {
			b.deleteCharAt(0);
		}
		if (b.length() > 0 && b.charAt(b.length() - 1) == '"') {
			b.deleteCharAt(b.length() - 1);
		}
		return b;
	}

	/**
	 * Returns a String without quotes (") at the beginning and end
	 * 
	 * @param s the input (can be null)
	 * @return The new string or the unchanged input if it already was unquoted
	 */
	public static String getUnquotedString(String s) {
		// Only strings that start or end with a quote are copied. A string that is a single quote
		// becomes empty.
		if (s != null && !isUnquoted(s)) {
			return unquote(new StringBuffer(s)).toString();
		} else {
			return s;
		}
	}

	/**
	 * Quotes the input String with quoteChar at the beginning and end, and doubles quotes that are within the input sequence
	 * 
	 * @param s the input
	 * @param quoteChar the quotechar
	 * @return the created string buffer
	 */
	public static StringBuffer quoteAndDoubleQuotes(String s, String quoteChar) {
		StringBuffer sb = new StringBuffer(s);
		// After each insert the original quote has moved to idx + 1, so the search resumes at idx
		// + 2, past the doubled pair. Stepping by 1 would find the same quote again and never end.
		// For example, with quoteChar ' the input it's becomes 'it''s'.
		for (int idx = 0; (idx = sb.indexOf(quoteChar, idx)) >= 0; idx = idx + 2) {
			sb.insert(idx, quoteChar);
		}
		sb.insert(0, quoteChar).append(quoteChar);
		return sb;
	}

	/**
	 * Returns a string that is quoted at the beginning and end and quotechars inside are doubled
	 * 
	 * @param s the input
	 * @param quoteChar the quotechar
	 * @return the created string
	 */
	public static String getQuotedStringAndDoubleQuotes(String s, String quoteChar) {
		return quoteAndDoubleQuotes(s, quoteChar).toString();
	}

	/**
	 * Returns true if a CharSequence starts with " and ends with " / false otherwise
	 * 
	 * @param s the char sequence
	 * @return true, if beginning and end is ", false otherwise
	 */
	public static boolean isQuoted(CharSequence s) {
		return isQuoted(s, '"');
	}

	/**
	 * Returns true if a CharSequence starts with the given character and ends with it, too / false otherwise
	 * 
	 * @param s the char sequence
	 * @return true, if beginning and end is the char, false otherwise
	 */
	public static boolean isQuoted(CharSequence s, char c) {
		// A length of at least 2 keeps a lone quote character from counting as both the opening
		// and the closing quote.
		if (s.length() > 1) {
			return s.charAt(0) == c && s.charAt(s.length() - 1) == c;
		} else {
			return false;
		}
	}

	/**
	 * Returns true if a CharSequence neither starts nor ends with "
	 * 
	 * @param s the char sequence
	 * @return true, if neither beginning nor end is a ", false otherwise
	 */
	public static boolean isUnquoted(CharSequence s) {
		return isUnquoted(s, '"');
	}

	/**
	 * Returns true if a CharSequence neither starts nor ends with the given character
	 * 
	 * @param s the char sequence
	 * @return true, if neither beginning nor end is the character, false otherwise
	 */
	public static boolean isUnquoted(CharSequence s, char c) {
		// An empty sequence counts as unquoted.
		if (s.length() > 0) {
			return s.charAt(0) != c && s.charAt(s.length() - 1) != c;
		} else {
			return true;
		}
	}

	/**
	 * Replaces a substring token by another string in a StringBuffer
	 * 
	 * @param b the input (can be null)
	 * @param token the token to search for
	 * @param replacement the token that replaces it
	 * @return the new buffer
	 */
	public static StringBuffer replaceToken(StringBuffer b, String token, String replacement) {
		if (b == null) {
			return b;
		}
		// Only the first occurrence of token is replaced.
		int pos = b.indexOf(token);
		if (pos >= 0) {
			b.replace(pos, pos + token.length(), replacement);
		}
		return b;
	}

	/**
	 * Replaces a substring token by another string in a String
	 * 
	 * @param s the input
	 * @param token the token to search for
	 * @param replacement the token that replaces it
	 * @return the new buffer
	 */
	public static StringBuffer replaceToken(String s, String token, String replacement) {
		return replaceToken(new StringBuffer(s), token, replacement);
	}

	/**
	 * Splits a string into whitespace separated substrings, taking quotes into account.
	 */
	public static String[] splitBlanksKeepQuoted(final String cmd) {
		List<String> args = splitBlanks2ListKeepQuoted(cmd);
		return args.toArray(new String[args.size()]);
	}

	/**
	 * Splits a string into whitespace separated substrings, taking quotes into account.
	 */
	public static List<String> splitBlanks2ListKeepQuoted(final String cmd) {
		final List<String> args = new ArrayList<String>();
		// A null command yields an empty list, and so does an empty string.
		if (cmd != null) {
			StringBuffer sb = new StringBuffer();
			// end holds the character that closes the current token: a blank outside quotes and
			// '"' inside them. Quote characters themselves are never copied into a token.
			char end = ' ';
			int start = 0;
			while (start < cmd.length() && cmd.charAt(start) == ' ') {
				++start;
			}
			for (int i = start; i < cmd.length(); ++i) {
				char ch = cmd.charAt(i);
				if (ch == '"' && end != '"') {
					end = '"';
				} else if (ch == end || i == cmd.length() - 1) {
					// The last character closes the token even without a terminator, so it is kept
					// unless it is the closing quote.
					if (ch != '"' && i == cmd.length() - 1) {
						sb.append(ch);
					}
					end = ' ';
					// Trimming also strips blanks just inside quotes, so " a " yields a.
					args.add(sb.toString().trim());
					sb = new StringBuffer();
					// Skipping the following blanks keeps a run of blanks from producing empty
					// tokens. For example, a  "b c" d gives [a, b c, d].
					while (i + 1 < cmd.length() && cmd.charAt(i + 1) == ' ') {
						++i;
					}
				} else {
					sb.append(ch);
				}
			}
		}
		return args;
	}

	/**
	 * Creates a single string from a list of strings, by concatenating single elements with blanks, and quotes those that already have blanks
	 * (esp. args for external processes)
	 */
	public static StringBuffer concatQuoteThoseWithBlanks(String[] strings) {
		return concatQuoteThoseWithBlanks(strings, -1, -1);
	}

	/**
	 * Reverse function of splitBlanks2ListKeepQuoted (esp. args for external processes)
	 */
	public static StringBuffer concatQuoteThoseWithBlanks(String[] strings, int first, int last) {
		StringBuffer b = new StringBuffer();
		// A negative first or last means from the start or to the end. A last index past the array
		// is capped by the loop condition.
		int dofirst = (first < 0) ? 0 : first;
		int dolast = (last < 0) ? strings.length - 1 : last;
		for (int i = dofirst; i < strings.length && i <= dolast; i++) {
			if (b.length() > 0) {
				b.append(' ');
			}
			b.append(getQuotedStringIfHasBlanks(strings[i]));
		}
		return b;
	}

	/**
	 * Creates a single string from a list of strings, by concatenating single elements with blanks, and quotes with backslashes those that
	 * already have blanks (esp. args for external processes)
	 */
	public static StringBuffer concatQuoteBackslashedThoseWithBlanks(String[] strings) {
		return concatQuoteBackslashedThoseWithBlanks(strings, -1, -1);
	}

	/**
	 * Reverse function of splitBlanks2ListKeepQuoted (esp. args for external processes)
	 */
	public static StringBuffer concatQuoteBackslashedThoseWithBlanks(String[] strings, int first, int last) {
		StringBuffer b = new StringBuffer();
		int dofirst = (first < 0) ? 0 : first;
		int dolast = (last < 0) ? strings.length - 1 : last;
		for (int i = dofirst; i < strings.length && i <= dolast; i++) {
			if (b.length() > 0) {
				b.append(' ');
			}
			b.append(quoteBackslashedIfHasBlanks(strings[i]));
		}
		return b;
	}

	/**
	 * Returns the number of characters/occurrences in a string
	 */
	public static int numberOfChars(String string, char c) {
		int ret = 0;
		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) == c) {
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Builds a string by separating a collection of string elements by newline
	 */
	public static String toSeparatedString(Collection<String> list) {
		return toSeparatedString(list, "\n");
	}

	/**
	 * Builds a string by separating a collection of string elements by the given separator
	 */
	public static String toSeparatedString(Collection<String> list, CharSequence s) {
		StringBuilder b = new StringBuilder();
		int i = 0;
		for (String elem : list) {
			b.append(elem);
			// Comparing against size puts the separator only between elements. An empty collection
			// gives an empty string.
			if (i < list.size() - 1) {
				b.append(s);
			}
			i++;
		}
		return b.toString();
	}

	/**
	 * Builds a html string by adding html tags to a collection of string elements by newline
	 */
	public static String toHtmlString(final Collection<String> list) {
		final StringBuilder b = new StringBuilder();
		int i = 0;
		b.append("<html>");
		for (String string : list) {
			// An empty line becomes a horizontal rule and is not followed by <br>. A leading !
			// marks the line bold and is dropped from the text.
			if (string.length() == 0) {
				b.append("<hr>");
			} else {
				if (string.startsWith("!")) {
					b.append("<b>");
					b.append(htmlise(string.substring(1)));
					b.append("</b>");
				} else {
					b.append(htmlise(string));
				}
				// No <br> is added after the last line.
				if (i < list.size() - 1) {
					b.append("<br>");
				}
			}
			++i;
		}
		b.append("</html>");
		return b.toString();
	}

	/**
	 * Encodes the characters which have a special meaning in html so that they are displayed properly in a html string
	 */
	public static String htmlise(String s) {
		// & must be replaced first; otherwise the & in &lt; and the other entities would be
		// escaped again. Newlines are converted last so that the <br> tags are not escaped.
		s = s.replaceAll("&", "&amp;");
		s = s.replaceAll("<", "&lt;");
		s = s.replaceAll(">", "&gt;");
		s = s.replaceAll("\"", "&quot;");
		s = s.replaceAll("\n", "<br>");
		return s;
	}

	/**
	 * Returns a String with HEX-Macadrdress-Formatting XX:XX:XX:XX:XX:XX out of a oid-style String 1.2.3.4.5.6.
	 */
	public static String oidStrToMacAddrStr(String oidStr) {
		final StringBuilder ret = new StringBuilder();
		final StringTokenizer st = new StringTokenizer(oidStr, ".");
		String token;
		int i = 0;
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			if (ret.length() != 0) {
				ret.append(":");
			}
			// Each token is read as a decimal number and written in lower-case hex, padded to two
			// digits. For example, 0.26.43.60.77.94 gives 00:1a:2b:3c:4d:5e. A non-numeric token
			// throws NumberFormatException.
			token = Integer.toHexString(new Integer(token));
			if (token.length() == 1) {
				ret.append("0");
			}
			ret.append(token);
			++i;
		}
		return ret.toString();
	}

	/**
	 * @param s string
	 * @return string without tags, e.g., out of <html>Text</html> with "Text"
	 */
	public static String removeTags(String s) {
		while (true) {
			// Only tags made of letters, '/' and ',' are removed. Anything with blanks, digits or
			// attributes stays, so a<b und a>b survives. The pass repeats until nothing changes,
			// because removing one tag can join the remaining characters into a new tag, as in
			// <<b>b>.
			String newString = s.replaceAll("<[/,a-z,A-Z]*>", "");
			if (newString.equals(s)) {
				return s;
			}
			s = newString;
		}
	}

	/**
	 * @param s string
	 * @return string with linefeeds and tabs replaced by blanks
	 */
	public static String removeControlCodes(String s) {
		s = s.replace('\n', ' ');
		s = s.replace('\t', ' ');
		return s;
	}

	public static void main(String[] args) {
		// Prints: Das  ist ein String  mit a<b und a>b
		System.out.println(StringUtilities.removeTags("<html>Das <b> ist ein String </B> mit a<b und a>b</html>"));
	}
}
