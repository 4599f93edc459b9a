/*
 * Converts values between the hex string form used for ASN.1 data and a form shown to users, with
 * one shared instance per kind held as constants. toDisplayString and toAsn1String work in
 * opposite directions, and getName returns an identifier for each converter. AbstractConverter
 * passes both directions through unchanged, so subclasses override only what differs.
 */
package hmi.network.mib;

import hmi.network.base.asn1.OctetString;
import hmi.network.base.types.BridgeId;
import hmi.network.base.types.MacAddress;

import java.nio.charset.StandardCharsets;

import javax.xml.bind.DatatypeConverter;

public interface Converter
{

	// TODO Converter als Enum ?

	public static Converter NONE_CONVERTER			= new NoneConverter();

	public static Converter MAC_ADDRESS_CONVERTER	= new MacAddressConverter();

	public static Converter BRIDGEID_CONVERTER = new BrigedIdConverter();

	/**
	 * A second NoneConverter instance, distinct from NONE_CONVERTER by reference.
	 */
	public static Converter NoneConverter   = new NoneConverter();

	public static Converter IPV4_CONVERTER	= new IPv4Converter();

	public static Converter IPV6_CONVERTER	= new IPv6Converter();

    public static Converter SCRAMBLED_CONVERTER = new ScrambledConverter();

	public static Converter ASCIIConverter	= new ASCIIConverter();

	String toDisplayString(String asn1String);

	String toAsn1String(String displayString);

	String getName();

	static abstract class AbstractConverter implements Converter
	{

		@Override
		public String toDisplayString(String asn1String)
		{
			return asn1String;
		}

		@Override
		public String toAsn1String(String displayString)
		{
			return displayString;
		}

	
	}
	
	static class NoneConverter extends AbstractConverter
	{

		private NoneConverter()
		{
		}

		@Override
		public String getName()
		{
			return "none";
		}

	}

    static class ScrambledConverter extends AbstractConverter
    {

        @Override
        public String toDisplayString(String asn1String)
        {
            // Empty input is returned unchanged.
            if (asn1String.isEmpty()) {
                return super.toDisplayString(asn1String);
            }

            // Each byte is XOR-ed with its index plus one and the result is Base64-encoded; for
            // example, ab gives the bytes 0x60 0x60, shown as YGA=.
            int len = asn1String.length();
            byte[] buffer = new byte[len];

            // TODO: find more secure approach

            for (int i = 0; i < len; i++) {
                // un-scrambled string in ASN.1 hex representation is xor-ed with array-index + 1
                buffer[i] = (byte) (((byte) asn1String.getBytes(StandardCharsets.UTF_8)[i]) ^ (i + 1));
            }

            // store scrambled string into byte array and finally convert to Base64 for returning to the display 
            return DatatypeConverter.printBase64Binary(buffer);
        }

        @Override
        public String toAsn1String(String displayString)
        {

            // XOR with the same index-based key is its own inverse, so decoding YGA= and XOR-ing
            // it again restores ab.
            byte[] asn1StringBuffer = DatatypeConverter.parseBase64Binary(displayString);

            int len = asn1StringBuffer.length;

            for (int i = 0; i < len; i++) {
                // scrambled string in display Base64 representation is converted into byte array
                // and then xor-ed again with array-index + 1
                asn1StringBuffer[i] = (byte) (((byte) asn1StringBuffer[i]) ^ (i + 1));
            }

            // un-scrambled bytes are returned as UTF8 string
            return new String(asn1StringBuffer, StandardCharsets.UTF_8);
        }

        @Override
        public String getName()
        {
            return "scrambled";
        }

    }

	static class ASCIIConverter extends AbstractConverter
	{

		private ASCIIConverter()
		{
		}

		@Override
		public String toDisplayString(String asn1String)
		{
			// Empty input passes through; anything else is decoded as an OctetString and rendered
			// by it.
			return asn1String.isEmpty() ? super.toDisplayString(asn1String)
                    : OctetString.decode(asn1String).toDisplayString();
		}

		@Override
		public String toAsn1String(String displayString)
		{
			return OctetString.valueOf(displayString).toHexString();
		}

		@Override
		public String getName()
		{
			return "ascii";
		}

	}

	static class IPv4Converter extends AbstractConverter
	{

		private IPv4Converter()
		{
		}

		@Override
		public String toDisplayString(String asn1String)
		{
			// Input is space-separated hex octets; for example, c0 a8 00 01 gives 192.168.0.1.
			String[] address = asn1String.split(" ");

			StringBuilder b = new StringBuilder();
			int i = 0;
			for (String s : address)
			{
				Integer digit = Integer.valueOf(s, 16);
				// A dot follows every octet except the fourth.
				b.append(i != 3 ? digit + "." : digit);
				i++;
			}

			return b.toString();
		}

		@Override
		public String toAsn1String(String displayString)
		{
			String[] address = displayString.split("\\.");

			StringBuilder b = new StringBuilder();
			for (String s : address)
			{
				String digit = Integer.toString(Integer.parseInt(s), 16);
				if (b.length() > 0)
				{
					b.append(" ");
				}
				// Values below 16 give one hex digit and get a leading zero, so 0 becomes 00.
				b.append(digit.length() != 2 ? "0" + digit : digit);
			}
			return b.toString();
		}

		@Override
		public String getName()
		{
			return "ipv4";
		}

	}

	static class IPv6Converter extends AbstractConverter
	{

		final private static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

		private IPv6Converter()
		{
		}

		@Override
		public String toDisplayString(String asn1String)
		{
			// Konvertieren HexString to ByteArray
			byte[] data = new byte[asn1String.length() / 2];
			// Input must be an even-length hex string with no separators. Each two-character pair
			// becomes one byte, and an odd length throws at charAt(i + 1).
			for (int i = 0; i < asn1String.length(); i += 2)
			{
				data[i / 2] = (Integer.decode("0x" + asn1String.charAt(i) + asn1String.charAt(i + 1))).byteValue();
			}

			// Konvertierung ByteArray zu IP-Adresse
			StringBuilder sb = new StringBuilder();
			int colonAppender = 0;
			for (byte b : data)
			{
				// Adding 0x100 and dropping the first digit yields two lower-case, zero-padded hex
				// digits per byte.
				sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
				colonAppender++;
				// A colon after every second byte groups the output into 16-bit blocks.
				if (colonAppender % 2 == 0)
				{
					sb.append(":");
				}
			}
			// Drops the trailing colon; empty input leaves nothing to delete and throws
			// StringIndexOutOfBoundsException.
			sb.deleteCharAt(sb.length() - 1);
			String ipv6Address = sb.toString();

			// entfernen Nullen vom Anfang jeden Blocks
			ipv6Address = ipv6Address.replaceAll("^0{1,3}", "");
			// Up to three leading zeros are cut from each block, so 2001:0db8:0000:...:0001
			// becomes 2001:db8:0:0:0:0:0:1.
			ipv6Address = ipv6Address.replaceAll("(:0{1,3})", ":");
			ipv6Address = ipv6Address.replaceAll("(0{4}:)", "0:");

			// entfernen EQUIL Gruppen der Nullen
			ipv6Address = ipv6Address.replaceAll("((?:(?:^|:)0+\\b){2,}):?(?!\\S*\\b\\1:0+\\b)(\\S*)", "::$2");

			// The compression step turns a run of two or more zero blocks into ::, so the example
			// ends as 2001:db8::1.
			return ipv6Address;
		}

		@Override
		public String toAsn1String(String displayString)
		{
			final int IPV6_PART_COUNT = 8;

			// expand "::" to the missing number of empty groups
			if (displayString.contains("::"))
			{
				// Counting colons shows how many groups were left out. For example, 2001:db8::1
				// has 4 colons, so the loop adds 3 and the address becomes 2001:db8:::::1 with
				// eight fields.
				int count = 0;
				for (int i = 0; i < displayString.length(); i++)
				{

					if (displayString.charAt(i) == ':')
					{
						count++;
					}

				}
				StringBuffer buffer = new StringBuffer("::");
				for (int i = 0; i + count < (IPV6_PART_COUNT - 1); i++)
				{
					buffer.append(":");
				}
				displayString = displayString.replace("::", buffer);
			}

			// At most eight fields result, and an address that gives fewer makes address[i] throw
			// ArrayIndexOutOfBoundsException.
			String[] address = displayString.split(":", IPV6_PART_COUNT);

			byte[] bytes = new byte[2 * IPV6_PART_COUNT];

			for (int i = 0; i < IPV6_PART_COUNT; ++i)
			{
				int piece = (address[i].equals("")) ? 0 : Integer.parseInt(address[i], 16);
				bytes[2 * i] = (byte) ((piece & 0xff00) >>> 8);
				bytes[2 * i + 1] = (byte) (piece & 0xff);
			}

			// Bytes are written as upper-case hex with no separators, so the example gives
			// 20010DB8000000000000000000000001.
			char[] hexChars = new char[bytes.length * 2];
			for (int j = 0; j < bytes.length; j++)
			{
				int v = bytes[j] & 0xFF;
				hexChars[j * 2] = HEX_ARRAY[v >>> 4];
				hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
			}
			return new String(hexChars);
		}

		@Override
		public String getName()
		{
			return "ipv6";
		}

	}

	static class MacAddressConverter extends AbstractConverter
	{

		private MacAddressConverter()
		{
		}

		@Override
		public String toDisplayString(String asn1String)
		{
			// Parsing and formatting are done by MacAddress.
			return new MacAddress(asn1String).toFormattedString();
		}

		@Override
		public String toAsn1String(String displayString)
		{
			// Colons become spaces and outer whitespace is trimmed, so 00:11:22:33:44:55 gives 00
			// 11 22 33 44 55.
			return displayString.replace(":", " ").trim();
		}

		@Override
		public String getName()
		{
			return "macAddress";
		}

	}

	static class BrigedIdConverter extends AbstractConverter
	{
		private BrigedIdConverter()
		{
		}

		@Override
		public String toDisplayString(String asn1String)
		{
			// The hex input is decoded to an OctetString and BridgeId builds the display text;
			// toAsn1String goes the other way through BridgeId and toHexString.
			return BridgeId.parseBridgeId(OctetString.decode(asn1String));
		}

		@Override
		public String toAsn1String(String displayString)
		{

			return BridgeId.decodeBridgeId(displayString).toHexString();

		}

		@Override
		public String getName()
		{
			return "bridgeId";
		}
	}

}
