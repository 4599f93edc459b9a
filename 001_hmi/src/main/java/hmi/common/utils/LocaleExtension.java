package hmi.common.utils;

import java.util.Enumeration;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Support for localized names.
 */
public class LocaleExtension {
	/**
	 * Qualifier
	 */
	public static class Qualifier {
		/**
		 * The constructor is private, so these four are the only instances and getLocaleExtension
		 * can compare them with ==.
		 */
		public static final Qualifier WITH_VARIANT = new Qualifier(1);
		public static final Qualifier WITH_COUNTRY = new Qualifier(2);
		public static final Qualifier WITH_LANGUAGE = new Qualifier(3);
		public static final Qualifier NOTHING = new Qualifier(4);

		private final int id;

		private Qualifier(int id) {
			this.id = id;
		}

		/** @return enumeration of all qualifier elements, most specific first. */
		public static Enumeration elements() {
			// Each call returns a fresh enumeration in the fixed order variant, country, language,
			// nothing.
			return new Enumeration() {
				int count = 0;

				@Override
				public boolean hasMoreElements() {
					return count < 4;
				}

				@Override
				public Object nextElement() {
					Object el = null;
					if (count < 4) {
						switch (count) {
						case 0:
							el = WITH_VARIANT;
							break;
						case 1:
							el = WITH_COUNTRY;
							break;
						case 2:
							el = WITH_LANGUAGE;
							break;
						case 3:
							el = NOTHING;
							break;
						}
						count++;
						return el;
					} else {
						// Asking for a fifth element throws, as the Enumeration contract requires.
						throw new NoSuchElementException("");
					}
				}
			};
		}
	}

	private static void appendLanguage(Locale locale, StringBuffer sb) {
		if (locale.getLanguage().length() > 0) {
			sb.append("_");
			sb.append(locale.getLanguage());
		}
	}

	private static void appendCountry(Locale locale, StringBuffer sb) {
		if (locale.getCountry().length() > 0) {
			sb.append("_");
			sb.append(locale.getCountry());
		}
	}

	private static void appendVariant(Locale locale, StringBuffer sb) {
		if (locale.getVariant().length() > 0) {
			sb.append("_");
			sb.append(locale.getVariant());
		}
	}

	/**
	 * @param locale defines locale
	 * @param what defines what
	 * @return file name extension (without leading '.') for accessing the
	 *      properties with the localisation data of the given item. 
	 */
	public static String getLocaleExtension(Locale locale, Qualifier what) {
		// Empty locale parts are skipped. For Locale("de","DE","X") the results are "_de_DE_X",
		// "_de_DE", "_de" and "", in qualifier order. Locale("","DE") with WITH_COUNTRY gives
		// "_DE".
		StringBuffer ret = new StringBuffer();
		if (what == Qualifier.WITH_VARIANT) {
			appendLanguage(locale, ret);
			appendCountry(locale, ret);
			appendVariant(locale, ret);
		} else if (what == Qualifier.WITH_COUNTRY) {
			appendLanguage(locale, ret);
			appendCountry(locale, ret);
		} else if (what == Qualifier.WITH_LANGUAGE) {
			appendLanguage(locale, ret);
		}
		return ret.toString();
	}

	/**
	 * Private constructor - is not allowed to be called because its a utility
	 * class with static members.
	 */
	private LocaleExtension() {
	}
}
