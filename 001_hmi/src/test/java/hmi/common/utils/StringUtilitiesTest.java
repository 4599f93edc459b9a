package hmi.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilitiesTest {

	/** Only tags of letters, '/' and ',' go, also those that removing another one forms; a<b and a>b stay. */
	@Test
	void removeTagsKeepsComparisons() {
		assertEquals("Das  ist ein String  mit a<b und a>b",
				StringUtilities.removeTags("<html>Das <b> ist ein String </B> mit a<b und a>b</html>"));
		// The inner <b> goes first, and the "<b>" that its removal leaves behind goes as well, so
		// only "x" stays.
		assertEquals("x", StringUtilities.removeTags("<<b>b>x"));
	}
}
