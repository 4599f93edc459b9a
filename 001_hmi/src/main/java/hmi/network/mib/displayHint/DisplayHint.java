package hmi.network.mib.displayHint;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.Counter;
import hmi.network.base.asn1.Counter64;
import hmi.network.base.asn1.Gauge;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.TimeTicks;
import hmi.network.mib.NotConvertableException;

import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles parsing and interpretation of a DISPLAY-HINT.
 */
public class DisplayHint {

	/**
	 * The parser and its ReInit are static, so one shared instance serves every caller; LOCK must
	 * be held from initParser through the parse call.
	 */
	private static DisplayHintParser parser;
	private static final Object LOCK = new Object();
	
	/**
	 * The first call creates the parser; later calls only reset its input to the new format
	 * string.
	 */
	private static void initParser(String format) {
		Reader stream = new StringReader(format);
		if (parser == null) {
			parser = new DisplayHintParser(stream);
		} else {
			DisplayHintParser.ReInit(stream);
		}
	}
	
	/**
	 * Parses and returns the octetstring from the displayOctetStringHint.
	 * 
	 * @param displayOctetStringHint
	 * @return the octetstring from the displayOctetStringHint.
	 * @throws ParseException
	 */
	public static OctetString parseOctetStringFormat(String displayOctetStringHint) throws ParseException {
		synchronized (LOCK) {
			initParser(displayOctetStringHint);
			return DisplayHintParser.parseOctetStringFormat();
		}
	}

	/**
	 * Parses and returns the number from the displayNumberHint.
	 * 
	 * @param displayNumberHint
	 * @return the number from the displayNumberHint.
	 * @throws ParseException
	 */
	public static Number parseNumberFormat(String displayNumberHint) throws ParseException {
		synchronized (LOCK) {
			initParser(displayNumberHint);
			return DisplayHintParser.parseNumberFormat();
		}
	}

	/**
	 * Models the DISPLAYHINT-NUMBER. Example: <b>d-2</b>
	 */
	public static class Number {
		
		enum Format {
			HEX('x'),
			DECIMAL('d'),
			OCTAL('o'),
			BINARY('b');

			private final char value;

			/**
			 * @param value the numeric value
			 * @return the value from the numeric value.
			 */
			public static Format fromValue(int value) {
				switch (value) {
				case 'x': return HEX;
				case 'd': return DECIMAL;
				case 'o': return OCTAL;
				case 'b': return BINARY;
				default: throw new IllegalArgumentException();
				}
			}

			private Format(char value) {
				this.value = value;
			}
			
			public int getRadix() {
				switch (this) {
				case BINARY:
					return 2;
				case HEX:
					return 16;
				case OCTAL:
					return 8;
				case DECIMAL:
					return 10;
				}
				
				return 0;
			}

			/**
			 * Prints the corresponded character representation of the format.
			 */
			@Override
			public String toString() {
				return "" + value;
			}
			
		}

		/**
		 * decimalPlaces stays null unless the hint carries a "-n" part; toString then prints only
		 * the format letter.
		 */
		private Format format;
		private Integer decimalPlaces;

		void setFormat(Format format) {
			this.format = format;
		}

		void setDecimalPlaces(int decimalPlaces) {
			this.decimalPlaces = decimalPlaces;
		}

		/**
		 * Converts to a valid DISPLAY-HINT-NUMBER.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append(format.toString());

			if (decimalPlaces != null) {
				sb.append("-").append(decimalPlaces);
			}

			return sb.toString();
		}

		/**
		 * converts to a string representation.
		 * 
		 * @param asn1Value
		 * @return
		 */
		public String convert2String(ASN1Class asn1Value) {
			// The ASN.1 value's toString must be a base-10 integer.
			BigInteger decimalNumber = new BigInteger(asn1Value.toString());

			// Decimal places only apply to the 'd' format; e.g. 1234 with d-2 gives "12.34".
			if (Format.DECIMAL == format && decimalPlaces != null) {
				BigDecimal bg = new BigDecimal(decimalNumber);
				return bg.divide(new BigDecimal(Math.pow(10,decimalPlaces))).toString();
			} else {
				// Non-decimal output is upper-cased, e.g. 255 with x gives "FF".
				return decimalNumber.toString(format.getRadix()).toUpperCase();
			}
		}

		/**
		 * converts the displayString to a {@code ASN1Class} object of the given class.
		 * 
		 * @param displayString
		 * @return
		 * @throws NotConvertableException
		 */
		public ASN1Class convert2ASN1Object(Class<? extends ASN1Class> asn1clazz, String displayString)
				throws NotConvertableException {

			// Any failure, including an unsupported target class, is reported as
			// NotConvertableException.
			try {

				// Reverses the scaling of convert2String: "12.34" with d-2 gives 1234; extra digits
				// are truncated, so "12.345" also gives 1234.
				if (Format.DECIMAL == format && decimalPlaces != null) {
					BigDecimal bg = new BigDecimal(displayString);
					displayString = bg.multiply(new BigDecimal(Math.pow(10,decimalPlaces))).toBigInteger().toString();
				}

				BigInteger bi = new BigInteger(displayString, format.getRadix());

				if (asn1clazz.equals(Integer32.class)) {
					return Integer32.decode(bi.toString());
				} else if (asn1clazz.equals(Gauge.class)) {
					return Gauge.parseGauge(bi.toString());
				} else if (asn1clazz.equals(TimeTicks.class)) {
					return TimeTicks.parseTimeTicks(bi.toString());
				} else if (asn1clazz.equals(Counter.class)) {
					return Counter.parseCounter(bi.toString());
				} else if (asn1clazz.equals(Counter64.class)) {
					return Counter64.valueOf(bi);
				}

				throw new IllegalArgumentException();
			} catch (Exception ex) {
				throw new NotConvertableException("value cannot be parsed to a number", ex);
			}

		}

	}

	/**
	 * Models the DISPLAYHINT-OCTETSTRING. Example:
	 * <code>1a.2x-3:4t-5d[__]8b...</code>
	 */
	public static class OctetString {

		/**
		 * Actual number of octets to format. An optional non-zero leading digit
		 * string specifies the number of times to repeat the associated format. If *,
		 * then the repeat count is indefinite.
		 */
		private final List<Integer> numberList = new ArrayList<>();
		
		/**
		 * Indexed like formatList; entries are null where a spec has no separator.
		 */
		private final List<String> sepCharList = new ArrayList<>();
		private final List<Format> formatList = new ArrayList<>();

		/**
		 * Maps signed bytes to 0..255, e.g. -1 gives 255.
		 */
		private int getUnsignedByte(byte byteValue) {
			return byteValue < 0 ? byteValue + 256 : byteValue;
		}

		enum Format {
			/** Octets contain NVT ASCII character codes (0..127). */
			ASCII('a'),

			/**
			 * Octets contain UTF-8 character codes (0..255).
			 */
			TEXT('t'),

			/**
			 * The octets contain an unsigned number, output in decimal.
			 */
			DECIMAL('d'),

			/** Octets contain binary data. Output in 001 format. */
			BINARY('b'),

			/** Octets contain octal data. Output in base-8 format. */
			OCTAL('o'),

			/** Octets contain hexadecimal data. Output in base-16 format. */
			HEX('x');

			private final char value;

			private Format(char value) {
				this.value = value;
			}

			/**
			 * Prints the corresponded character representation of the format.
			 */
			@Override
			public String toString() {
				return "" + value;
			}
		}

		/**
		 * All three lists share the same position index per spec; the parser must fill them in
		 * step.
		 */
		void setFormat(int pos, Format format) {
			formatList.add(pos, format);
		}

		void setNumber(int pos, int number) {
			numberList.add(pos, number);
		}

		/**
		 * Pads with nulls so the separator lands at the index of its spec, e.g. pos 2 on an empty
		 * list gives [null, null, sep].
		 */
		void setSepChar(int pos, String sepChar) {
			for (int i = sepCharList.size(); i < pos; i++) {
				sepCharList.add(i, null);
			}
			sepCharList.add(pos, sepChar);
		}

		/**
		 * Converts to a valid DISPLAY-HINT-OCTETSTRING.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < formatList.size(); i++) {
				if (numberList.get(i) != null) {
					sb.append(numberList.get(i));
				}
				sb.append(formatList.get(i).toString());
				String sepCharactor = getSepChar(i);
				if (sepCharactor != null)
					sb.append(sepCharactor);
			}

			return sb.toString();
		}

		/**
		 * Checks if it is possible to convert the object with the Format
		 * specifications.
		 * 
		 * @return false if the formatList has entries that contains the Format#BINARY or
		 *         Format#OCTAL
		 */
		public boolean canConvertToASN1Object() {
			return !formatList.stream().anyMatch(f -> (f == Format.BINARY || f == Format.OCTAL));
		}

		/**
		 * converts the displayString to a {@code OctetString} object
		 * 
		 * @param displayString
		 * @return
		 * @throws NotConvertableException
		 */
		public hmi.network.base.asn1.OctetString convert2ASN1Object(String displayString)
				throws NotConvertableException {

			if (!canConvertToASN1Object()) {
				throw new NotConvertableException();
			}

			List<Byte> byteList = new ArrayList<Byte>();

			int sourcePos = 0;
			int pos = 0;
			// Each spec is applied once in order; after the loop pos is the last spec index.
			for (pos = 0; pos < numberList.size(); pos++) {

				sourcePos = convert2Asn1Object(numberList.get(pos), formatList.get(pos), getSepChar(pos), displayString,
						byteList, sourcePos);

			}
			pos--;
			/**
			 * converts the remaining bytes if there are any, the formatList.get(pos) we get
			 * always the last one (e.g.: abc 2a-14 2a-14[:-.]*t => [:-.] will be used for
			 * all remaining bytes)
			 */
			while (sourcePos < displayString.length()) {
				sourcePos = convert2Asn1Object(numberList.get(pos), formatList.get(pos), getSepChar(pos), displayString,
						byteList, sourcePos);
			}

			byte[] bytes = new byte[byteList.size()];

			for (int i = 0; i < byteList.size(); i++) {
				bytes[i] = byteList.get(i).byteValue();
			}
			return new hmi.network.base.asn1.OctetString(bytes);
		}

		/**
		 * Returns the string representation of the given OctetString.
		 * 
		 * @param asn1Value
		 * @return
		 */
		public String convert2String(hmi.network.base.asn1.OctetString asn1Value) {
			StringBuilder sb = new StringBuilder();

			int sourcePos = 0;
			int pos = 0;
			// Each spec is applied once in order; e.g. spec "1x:" on bytes 0A 0B gives "0a:" here,
			// then "0b" from the loop below.
			for (pos = 0; pos < numberList.size(); pos++) {

				sourcePos = convert2String(numberList.get(pos), formatList.get(pos), getSepChar(pos), asn1Value, sb,
						sourcePos);

			}
			pos--;
			/**
			 * converts the remaining bytes if there are any, the formatList.get(pos) we get
			 * always the last one (e.g.: abc 2a-14 2a-14[:-.]*t => [:-.] will be used for
			 * all remaining bytes)
			 */
			while (sourcePos < asn1Value.getLength()) {
				sourcePos = convert2String(numberList.get(pos), formatList.get(pos), getSepChar(pos), asn1Value, sb,
						sourcePos);
			}

			return sb.toString();
		}

		private String getSepChar(int pos) {
			return sepCharList.size() > pos ? sepCharList.get(pos) : null;
		}

		/**
		 * Consumes up to number bytes, fewer if the source ends; returns the next unread position.
		 */
		private int convert2String(int number, Format format, String sepChar, hmi.network.base.asn1.OctetString source,
				StringBuilder sb, int sourcePos) {

			List<Byte> byteList = new ArrayList<Byte>();

			int j = 0;
			while (j < number) {
				if (sourcePos < source.getLength()) {
					byteList.add(source.getBytes()[sourcePos++]);
					j++;
				} else {
					break;
				}
			}

			if (format == Format.ASCII || format == Format.TEXT) {
				byte[] data = new byte[byteList.size()];
				for (int i = 0; i < byteList.size(); i++) {
					data[i] = byteList.get(i);
				}
				try {
					sb.append(new String(data, StandardCharsets.UTF_8));
				} catch (IllegalArgumentException e) {
					sb.append(String.valueOf('\uFFFD'));
				}
			} else if (format == Format.DECIMAL) {
				// Bytes are read as one unsigned big-endian number, e.g. 01 00 gives "256".
				byte[] primitiveByteArray = new byte[byteList.size()];
				for (int i = 0; i < byteList.size(); i++) {
					primitiveByteArray[i] = byteList.get(i);
				}
				sb.append(new BigInteger(1, primitiveByteArray).toString());
			} else if (format == Format.OCTAL) {
				byteList.forEach(b -> {
					sb.append(Integer.toString(getUnsignedByte(b), 8));
				});
			} else if (format == Format.HEX) {
				for (Byte b : byteList) {

					// Hex is lower-case and padded to two digits per octet, e.g. 0x0A gives "0a".
					String s = Integer.toString(getUnsignedByte(b), 16);

					if (s.length() == 1)
						s = "0" + s;

					sb.append(s);
				}
			} else if (format == Format.BINARY) {
				byteList.forEach(b -> {
					sb.append(toBinaryString(b));
				});
			}
			// No separator after the last octet, so output never ends with one.
			if (sepChar != null && sourcePos < source.getLength()) {
				sb.append(sepChar);
			}
			return sourcePos;
		}

		/**
		 * Parses one spec from source into byteList and returns the next unread character index.
		 */
		private int convert2Asn1Object(int number, Format format, String sepChar, String source, List<Byte> byteList,
				int sourcePos) throws NotConvertableException {

			if (format == Format.DECIMAL) {
				Integer endIndex = null;
				if (sepChar != null) {
					// The decimal text runs to the next separator or to the end of the input.
					endIndex = source.indexOf(sepChar, sourcePos);
				}
				if (endIndex == null || endIndex == -1) {
					endIndex = source.length();
				}

				BigInteger b = new BigInteger(source.substring(sourcePos, endIndex));

				// Writes number bytes big-endian and keeps only the low 8*number bits, e.g. "256"
				// with number 2 gives 01 00, and "300" with number 1 gives 0x2C.
				for (int i = number - 1; i >= 0; i--) {

					byteList.add((byte) (b.shiftRight(8 * i).intValue() & 0xFF));
				}

				// Steps past the separator; at the end of input this passes the length, which ends
				// the caller's loop.
				sourcePos = endIndex + 1;
			} else {
				int j = 0;
				while (j < number && sourcePos < source.length()) {

					if (format == Format.ASCII || format == Format.TEXT) {
						// Each character becomes its UTF-8 bytes, so one character may yield
						// several octets.
						for (byte b : source.substring(sourcePos, sourcePos + 1).getBytes(StandardCharsets.UTF_8)) {
							byteList.add(b);
						}
						sourcePos++;
					} else if (format == Format.HEX) {
						String sourceToParse = null;
						try {
							// Two hex characters per octet; an odd character left at the end
							// throws "Invalid length".
							sourceToParse = source.substring(sourcePos, sourcePos + 2);
						} catch (IndexOutOfBoundsException ex) {
							throw new NotConvertableException("Invalid length", ex, source);
						}
						byteList.add((byte) Integer.parseInt(sourceToParse, 16));
						sourcePos = sourcePos + 2;
					} else {
						throw new NotConvertableException();
					}
					j++;
				}
				if (sepChar != null) {
					// The separator is checked against one character at sourcePos; at the end of
					// input it is skipped without a check.
					if (source.length() > sourcePos && !source.substring(sourcePos, sourcePos + 1).equals(sepChar))
						throw new NotConvertableException("Invalid format, missing separator character", source);
					sourcePos = sourcePos + 1;
				}
			}

			return sourcePos;
		}

		/**
		 * Always eight digits, most significant bit first, e.g. 5 gives "00000101"; only the low 8
		 * bits of i are used, so byte -1 gives "11111111".
		 */
		private static String toBinaryString(int i) {
			StringBuilder sb = new StringBuilder();
			sb.append((i & 0x80) == 0 ? "0" : "1");
			sb.append((i & 0x40) == 0 ? "0" : "1");
			sb.append((i & 0x20) == 0 ? "0" : "1");
			sb.append((i & 0x10) == 0 ? "0" : "1");
			sb.append((i & 0x08) == 0 ? "0" : "1");
			sb.append((i & 0x04) == 0 ? "0" : "1");
			sb.append((i & 0x02) == 0 ? "0" : "1");
			sb.append((i & 0x01) == 0 ? "0" : "1");
			return sb.toString();
		}
	}
}
