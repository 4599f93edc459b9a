/*
 * MibEnum maps integer values to string labels for one MIB enumeration, keeping entries in
 * insertion order in a single list. Each lookup walks that list linearly, so on duplicate labels
 * or values the earliest added entry wins.
 */
package hmi.network.mib;

import hmi.network.base.asn1.Integer32;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MibEnum {

	public static class Entry {
		private final Integer32 intValue;

		private final String stringValue;

		public Entry(Integer32 intValue, String stringValue) {
			this.intValue = intValue;
			this.stringValue = stringValue;
		}

		/**
		 * Unboxes through intValue(), so a null Integer throws NullPointerException before the
		 * Integer32 is built.
		 */
		public Entry(Integer intValue, String stringValue) {
			this(Integer32.valueOf(intValue.intValue()), stringValue);
		}

		@Override
		public String toString() {
			return String.valueOf(intValue) + " \"" + stringValue + "\"";
		}

		public Integer32 getIntValue() {
			return intValue;
		}

		public String getStringValue() {
			return stringValue;
		}

	}

	private List<Entry> entryList = new ArrayList<>();

	public MibEnum() {}

	/**
	 * Arrays.asList on a null array throws, so callers must pass at least an empty array.
	 */
	public MibEnum(Entry[] entry) {
		this();
		entryList.addAll(Arrays.asList(entry));
	}

	public void addEntry(Entry entry) {
		entryList.add(entry);
	}

	/**
	 * Matching is by exact, case-sensitive equals; a miss throws rather than returning null, with
	 * type MIB_ENUM_NOT_FOUND_VALUE and the label as the exception value.
	 */
	public Integer32 getEnumInt(String stringValue) throws MibException {
		for (Iterator iterator = entryList.iterator(); iterator.hasNext();) {
			Entry ev = (Entry)iterator.next();
			if (ev.stringValue.equals(stringValue)) {
				return ev.intValue;
			}
		}
		throw MibException.singleValueException(MibException.Type.MIB_ENUM_NOT_FOUND_VALUE, stringValue, "Mib-EnumValue not found, Value is <" + stringValue + ">");
	}

	/**
	 * Returns the internal list itself, so adding or removing through it changes this enumeration.
	 */
	public List<Entry> getEnumList() {
		return entryList;
	}

	public List<String> getEnumStringsAsList() {
		List<String> r = new ArrayList<>();
		for (Iterator iterator = entryList.iterator(); iterator.hasNext();) {
			Entry ev = (Entry)iterator.next();
			r.add(ev.stringValue);
		}
		return r;
	}

	/**
	 * Compares with Integer32.equals; a miss throws with type MIB_ENUM_NOT_FOUND_INDEX and the
	 * number as text, e.g. value "7".
	 */
	public String getEnumString(Integer32 intValue) throws MibException {
		for (Iterator iterator = entryList.iterator(); iterator.hasNext();) {
			Entry ev = (Entry)iterator.next();
			if (ev.intValue.equals(intValue)) {
				return ev.stringValue;
			}
		}
		throw MibException.singleValueException(MibException.Type.MIB_ENUM_NOT_FOUND_INDEX, "" + intValue, "Mib-EnumValue not found Index is " + intValue);
	}

	public String getEnumString(Integer intValue) throws MibException {
		return getEnumString(Integer32.valueOf(intValue.intValue()));
	}

	public int size() {
		return entryList.size();
	}

	@Override
	public String toString() {
		return entryList.toString();
	}
}
