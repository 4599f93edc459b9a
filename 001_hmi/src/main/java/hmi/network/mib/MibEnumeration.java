/*
 * Lets enum-like MIB value sets expose a name and an integer value, and offers static helpers to
 * look members up by value, print them as "name = value" lists and adapt one to the ASN.1
 * value-and-name interface.
 */
package hmi.network.mib;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.HasASN1ValueAndName;
import hmi.network.base.asn1.Integer32;

public interface MibEnumeration {

	Integer getValue();

	String getName();

	class Utils {

		/**
		 * The cast to T is unchecked, so a wrong target type fails only where the result is used;
		 * e.g. value 2 over {up=1, down=2} returns down, and no match throws
		 * IllegalArgumentException.
		 */
		public static <T extends MibEnumeration> T fromValue(Integer value, MibEnumeration[] enumerations ) {
			for (MibEnumeration e:enumerations) {
				if (e.getValue().equals(value)) {
					return (T)e;
				}
			}
			throw new IllegalArgumentException();
		}


		/**
		 * A comma goes before every entry but the first, e.g. up=1, down=2 gives "up = 1,down =
		 * 2".
		 */
		public static String asExpression(MibEnumeration... mibEnum) {
			StringBuilder sb = new StringBuilder();
			for (MibEnumeration mibE:mibEnum) {
				if (!sb.toString().isEmpty()) {
					sb.append(",");
				}
				sb.append(mibE.getName()).append(" = ").append(mibE.getValue());
			}
			return sb.toString();
		}

		public static HasASN1ValueAndName asValueAndName(MibEnumeration mibEnum) {
			return new HasASN1ValueAndName() {
				@Override
				public String getName() {
					return mibEnum.getName();
				}

				@Override
				public ASN1Class getValue() {
					return Integer32.valueOf(mibEnum.getValue().intValue());
				}
			};
		}
	}
}
