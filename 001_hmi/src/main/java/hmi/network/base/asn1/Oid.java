package hmi.network.base.asn1;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Eine Klasse zum verwalten von ObjektIdentifiern nach dem Asn1 Format (zB
 * SNMP).
 */
public class Oid extends ASN1Class implements Cloneable,
		Serializable, Comparable {
	// -------------------------------------------------------------------
	// static
	// -------------------------------------------------------------------
	private static final String REGEX_OBJECT_IDENTIFIER = "^[0-9]*\\.[0-9]*(\\.[0-9]*)*$";

	/**
	 * Used by isOid. It needs at least one dot, so a single number such as "5" does not match,
	 * unlike numericOidPattern.
	 */
	private static final Pattern REGEX_OBJECTIDENTIFIER_PATTERN = Pattern
			.compile(REGEX_OBJECT_IDENTIFIER);

	/**
	 * Built through create, so this is the same cached instance that create(0) returns.
	 */
	public static final Oid ZERO_OID = create(0L);

	public static final long serialVersionUID = 6517956793140280183L;

	/** zum erkennen von '[0-9]+[.[0-9]+]*' */
	public static final Pattern numericOidPattern = Pattern.compile("^\\s*([0-9]+\\.)*[0-9]+\\s*$");

	/**
	 * Largest sub-identifier, 2^32 - 1. Nodes are kept as int and read back unsigned through
	 * toUnsigned.
	 */
	private static final long MAX_VALUE = 4294967295L;
	private int[] node_;
	/** Cache for the hash code */
	private int hash;

	// -------------------------------------------------------------------
	// Konstruktoren
	// -------------------------------------------------------------------
	/**
	 * erzeugt eine leere Oid
	 */
	public Oid() {
		node_ = new int[0];
	}

	/**
	 * With the length field, the node count goes in front, e.g. 1.3.6 becomes 3.1.3.6. Otherwise
	 * this same instance is returned.
	 */
	public Oid toOid(boolean withLengthField) {
		return (withLengthField ? createInstanceWithLength(this) : this);
	}

	/**
	 * erzeugt eine Scalar Oid anhand der uebergebenen Basis OID.
	 *
	 * @param baseOid
	 *            die Basis Oid
	 * @return die erzeugte Oid
	 */
	public static Oid createScalarInstance(final Oid baseOid) {
		return new Oid(baseOid, 0);
	}

	/**
	 * Reverses the int storage of a node. Non-negative values stay as they are; negative ones
	 * become value + 2^32, e.g. -1 gives 4294967295.
	 */
	static long toUnsigned(int value) {
		return (value >= 0 ? value : MAX_VALUE + value + 1);
	}

	/**
	 * Shared instances for single-node Oids 0 to 255.
	 */
	private static class OidCache {
		final static Oid[] cache = new Oid[256];
	}

	/**
	 * Values 0 to 255 return one shared instance per value, so callers get no new object there.
	 * Larger values always get a new one.
	 */
	public static Oid create(final long value) {
		if (value <= 255) {
			int index = (int) value;
			Oid oid = OidCache.cache[index];
			if (oid == null) {
				OidCache.cache[index] = new Oid(index);
			}
			return OidCache.cache[index];
		}
		return new Oid(value);
	}

	/**
	 * toByteArray cuts every node to its low 8 bits before the bytes are used as the address.
	 */
	public IpAddress asIpAddress() throws UnknownHostException {
		return IpAddress.getByAddress(this.toByteArray());
	}

	/**
	 * Returns a new Oid with its own node array rather than calling Object.clone.
	 */
	public Object clone() {
		return new Oid(this);
	}

	/**
	 * Sucht eine OID innerhalb dieser OID
	 *
	 * @param searchOid
	 *            die Suchoid
	 * @return -1 wen OID nicht enthalten
	 */
	public int indexOf(final Oid searchOid) {
		// Returns the first position where searchOid occurs as a contiguous run, e.g. 2.3 in
		// 1.2.3.2.3 gives 1. Returns -1 if either Oid is empty.
		if (getSize() >= 1 && searchOid.getSize() >= 1) {
			int i;
			for (i = 0; i < this.getSize(); i++) {
				int j;
				// Stops at the first mismatch or at the end of this Oid; only a complete run of
				// searchOid counts as found.
				for (j = 0; j < searchOid.getSize() && i + j < getSize()
						&& this.getNodeAt(i + j) == searchOid.getNodeAt(j); j++) {
					//
				}
				if (j == searchOid.getSize()) {
					return i;
				}
			}
		} else {
			return -1;
		}
		return -1;
	}

	/**
	 * Ueberprueft ob die Oid in der uebergebenen Range ist.
	 *
	 * @param smallerOid
	 *            die erste Oid
	 * @param biggerOid
	 *            die zweite Oid
	 * @return true wenn die Oid groesser als smallerOid und kleiner als
	 *         bigerOid ist
	 */
	public boolean isBetween(final Oid smallerOid, final Oid biggerOid) {
        // Both bounds are exclusive: an Oid equal to smallerOid or biggerOid gives false.
        boolean smaller = (compareTo(biggerOid) < 0);
        boolean bigger = (compareTo(smallerOid) > 0);
        return smaller && bigger;
	}

	public static Oid createInstanceWithLength(final OctetString source) {
		// Prefixes the octet count, then the values from getInts, matching the layout
		// OidBuffer.cutOctetString(false) reads.
		return (new Oid(source.getLength())).concat(new Oid(source.getInts()));
	}

	public static Oid createInstanceWithLength(final Oid source) {
		return (new Oid(source.getSize())).concat(source);
	}

	public static Oid createInstance(final String source) {
		return new Oid(OctetString.valueOf(source).getInts());
	}

	/** Add a Oid to a Oid */
	public Oid concat(final Oid oid) {
		// Goes through OidBuffer, which range-checks every node and reparses the joined text.
		OidBuffer o = new OidBuffer(this);
		o.add(oid);
		return o.getOid();
	}

	/**
	 * erzeugt eine Oid und haengt an das Ende der uebergebenen Oid die
	 * uebergebene Subid an.
	 *
	 * @param a_oid
	 *            Grund-Oid
	 * @param a_addValue
	 *            subID die an das Ende angehaengt werden soll
	 */
	public Oid(final Oid a_oid, final long a_addValue) throws OidException {
		// Copies into an array one slot longer; the new last slot is then filled and
		// range-checked.
		node_ = Arrays.copyOf(a_oid.node_, a_oid.getSize() + 1);
		set(getSize() - 1, a_addValue);
	}

	/**
	 * Erzeugt ein Objekt mit der uebergebenen Oid
	 *
	 * @param a_oid
	 *            Die uebergebene Oid
	 * @exception OidException
	 *                wenn die uebergebene Oid ungueltig ist
	 */
	public Oid(final String a_oid) throws OidException {
		set(a_oid);
	}

	/**
	 * erzeugt eine OID nur mit dem uebergebenen Wert
	 */
	public Oid(final long value) throws OidException {
		allocate(1);
		set(0, value);
	}

	/**
	 * Each byte is read unsigned, e.g. (byte) 0xFF becomes node 255, so every node lies in 0 to
	 * 255.
	 */
	public Oid(final byte[] bytes) throws OidException {
		allocate(bytes.length);
		for (int pos = 0; pos < bytes.length; pos++) {
			int octet = bytes[pos];
			if (octet < 0) {
				octet += 256;
			}
			set(pos, octet);
		}
	}

	public Oid(final long[] values) throws OidException {
		allocate(values.length);
		for (int pos = 0; pos < values.length; pos++) {
			set(pos, values[pos]);
		}
	}

	public Oid(final int[] values) throws OidException {
		allocate(values.length);
		for (int pos = 0; pos < values.length; pos++) {
			set(pos, values[pos]);
		}
	}

	private void allocate(final int l) {
		node_ = new int[l];
	}

	/**
	 * Accepts 0 to 4294967295; anything else throws OidException, which is unchecked.
	 */
	static void checkValue(final long value) {
		if (value < 0) {
			throw new OidException("negativ Id for Oid is not allowed");
		} 
        if (value > MAX_VALUE) {
			throw new OidException("Value too big");
		}
	}

	/**
	 * The cast keeps the low 32 bits. Values above Integer.MAX_VALUE are stored negative and
	 * restored by toUnsigned.
	 */
	private void set(final int position, final long value) throws OidException {
		checkValue(value);
		node_[position] = (int) value;
	}

	/**
	 * Copiere Konstruktur
	 *
	 * @exception java.lang.NullPointerException
	 *                wenn der uebergebene Parameter null oder nicht
	 *                initialisiert ist
	 */
	public Oid(final Oid a_oid) {
		node_ = new int[a_oid.node_.length];
		System.arraycopy(a_oid.node_, 0, node_, 0, a_oid.node_.length);
	}

	/**
	 * Konstruktur fuer mehr als 1 Oid
	 *
	 * @exception java.lang.NullPointerException -
	 *                wen a_oid oder ein Element null ist
	 */
	public Oid(final Oid[] a_oid) {
		// Joins all given Oids in order. The first pass sums the sizes so the array is allocated
		// once.
		int l = 0;
		for (Oid o : a_oid) {
			l += o.getSize();
		}
		node_ = new int[l];
		int pos = 0;
		for (Oid o : a_oid) {
			System.arraycopy(o.node_, 0, node_, pos, o.getSize());
			pos += o.getSize();
		}
	}

	/**
	 * Ueberprueft ob diese Oid mit der uebergebenen Oid beginnt
	 *
	 * @param a_oid
	 *            Die Uebergebene Oid
	 * @return true wenn diese Oid mit der uebergebenen Oid beginnt
	 */
	public boolean beginsWith(final Oid a_oid) {
		// An empty Oid on either side gives false.
		int len = a_oid.getSize();
		if (getSize() >= 1 && len >= 1) {
			// zu wenige nodes z.B 1.2.3.5 < 1.2.3.5.0.4.5
			if (getSize() < len) {
				return false;
			}
			for (int i = 0; i < len; i++) {
				if (getNodeAt(i) != a_oid.getNodeAt(i))
					return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Gibt true zurueck wenn diese Instanz mit a_oid endet
	 */
	public boolean endsWith(final Oid a_oid) {
		int len = a_oid.getSize();
		// diff is the offset where the suffix would start. An empty a_oid gives false.
		int diff = getSize() - len;
		if (diff >= 0 && len >= 1) {
			for (int i = len - 1; i >= 0; i--) {
				if (getNodeAt(i + diff) != a_oid.getNodeAt(i))
					return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Gleichheit Oid haben die gleiche laenge (anzahl nodes) und die gleichen
	 * nodes
	 */
	public boolean equals(final Object a_object) {
		// Same size and same nodes in order, matching what hashCode hashes.
		if (a_object != null && a_object instanceof Oid) {
			Oid oid = (Oid) a_object;
			if (getSize() == oid.getSize()) {
				for (int i = 0; i < getSize(); i++) {
					if (getNodeAt(i) != oid.getNodeAt(i))
						return false;
				}
			} else {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Gibt eine Oid anhand des uebergebenen Endes zurueck
	 *
	 * @param a_length
	 *            die Laenge des Endes
	 * @return das Ende der Oid, leer wenn Ende nach dieser Oid
	 */
	public Oid getOidFromEnd(final int a_length) {
		Oid newOid = new Oid();
		if (a_length <= getSize()) {
			newOid.allocate(a_length);
			for (int i = 0; i < a_length; i++) {
				newOid.set(i, getNodeAt((getSize() - a_length) + i));
			}
		}
		return newOid;
	}

	/**
	 * Gibt die Laenge der Oid zurueck
	 */
	public int getSize() {
		return (node_.length);
	}

	public int hashCode() {
		int h = hash;
		// A hash of 0 means not yet computed, so an Oid whose hash really is 0, such as the empty
		// one, is recomputed on every call.
		if (h == 0) {
			int len = getSize();
			for (int i = 0; i < len; i++) {
				// The cast gives back the stored int bits, so large unsigned nodes hash by their
				// stored value.
				h = 31 * h + (int) getNodeAt(i);
			}
			hash = h;
		}
		return h;
	}

	/**
	 * Liefert den Node am Index zurueck
	 *
	 * @exception ArrayIndexOutOfBoundsException
	 *                wenn der Index ungueltig ist
	 */
	public long getNodeAt(final int pos) throws ArrayIndexOutOfBoundsException {
		return toUnsigned(node_[pos]);
	}

	/**
	 * Gibt eine Teiloid der Oid ab Punkt beginIndex zurueck
	 *
	 * @param beginIndex
	 *            Startpunkt ab dem die OID zurueck soll
	 * @return die gewuenschte instance oder leer wenn der Startpunkt nach dem
	 *         ende der Oid ist
	 */
	public Oid subOid(final int beginIndex) {
		Oid newOid = new Oid();
		// A beginIndex equal to the size also yields an empty Oid, through a zero-length
		// allocation.
		if (beginIndex > getSize()) {
			return newOid;
		} 
        int newPos = 0;
        newOid.allocate(getSize() - beginIndex);
        for (int pos = beginIndex; pos < getSize(); pos++, newPos++) {
            newOid.set(newPos, getNodeAt(pos));
        }
		return newOid;
	}

	/**
	 * Konwertiert eine Oid in ein byte Array
	 *
	 * @return das byte array; jede subid wird auf die unteren 8 Bit gekuerzt
	 */
	public byte[] toByteArray() {
		byte[] b = new byte[getSize()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) getNodeAt(i);
		}
		return b;
	}

	/**
	 * Erzeugt eine neue Instance die nur den Teil der uebergebenen Parameter
	 * enthaelt
	 */
	public Oid subOid(final int beginIndex, final int endIndex) {
		Oid newOid = new Oid();
		int len = getSize();
		// endIndex is exclusive and clamped to the size, e.g. (1, 10) on 1.2.3 gives 2.3.
		int end = (endIndex > len ? len : endIndex);
		newOid.allocate(end - beginIndex);
		for (int pos = beginIndex, newPos = 0; pos < len && pos < end;
				pos++, newPos++) {
			newOid.set(newPos, getNodeAt(pos));
		}
		return newOid;
	}

	/** Gibt die Oid vom Anfang bis zur angegebenen Laenge zurueck */
	public Oid getOidFromStart(final int length) {
		Oid newOid = new Oid();
		int newSize = length;
		// A length beyond the size returns a full copy.
		if (length > getSize()) {
			newSize = getSize();
		}
		newOid.allocate(newSize);
		for (int pos = 0; pos < newSize && pos < getSize(); pos++) {
			newOid.set(pos, getNodeAt(pos));
		}
		return newOid;
	}

	public long getLastNode() throws ArrayIndexOutOfBoundsException {
		// Throws ArrayIndexOutOfBoundsException on an empty Oid.
		return getNodeAt(getSize() - 1);
	}

	/**
	 * Setzt die Nodes aus einem durch '.' getrennten String
	 */
	private void set(final String txt) throws OidException {
		int[] intArray;
		
		try {
			
			// An empty string gives an empty Oid. Any part that is not a number throws
			// OidException. split drops trailing empty parts, so "1.2." parses as 1.2 while "1..2"
			// fails.
			if (txt.isEmpty()) {
				intArray = new int[0];
				
			} else {
				String[] nodes = txt.split("\\.");

				intArray = new int[nodes.length];
				int pos = 0;
				for (String s : nodes) {
					intArray[pos] = (int) Long.parseLong(s);
					pos++;
				}
			}
		} catch (NumberFormatException nfe) {
			throw new OidException("not a valid oid: <" + txt + ">");
		}
		node_ = intArray;
	}

	/**
	 * berechnet aus dieser Oid einen normalen String mit einem '.' als
	 * separator
	 */
	@Override
	public String toString() {
		// Nodes are printed unsigned; an empty Oid gives an empty string.
		int l = getSize();
		StringBuilder res = new StringBuilder();
		for (int pos = 0; pos < l; pos++) {
			res.append(getNodeAt(pos));
			if (pos < l - 1) {
				res.append(".");
			}
		}
		return res.toString();
	}

	/** Vergleich zweier Oid Objekte (is kleiner ist groesser)
	 *
	 * @return -1,0,1 */
	public int compareTo(final Object obj) {
		// Lexicographic by unsigned node value, and a proper prefix is smaller, e.g. 1.2 < 1.2.0 <
		// 1.3. An argument that is not an Oid throws ClassCastException.
		Oid compareOid = (Oid) obj;
		for (int i = 0; i < getSize(); i++) {
			if (i >= compareOid.getSize())
				return 1;
			if (getNodeAt(i) < compareOid.getNodeAt(i))
				return -1;
			if (getNodeAt(i) > compareOid.getNodeAt(i))
				return 1;
		}
		if (compareOid.getSize() > getSize()) {
			return -1;
		}
		return 0;
	}

	static boolean isOid(final String parameter) {
		// With both anchors in the pattern, find only succeeds if the whole string matches.
		return REGEX_OBJECTIDENTIFIER_PATTERN.matcher(parameter).find();
	}

}
