package hmi.network.base.asn1;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/** OID im BufferStyle */
public final class OidBuffer implements Cloneable {

	/**
	 * Nodes are stored as int as in Oid; getNodeAt reads them back unsigned.
	 */
	private final List<Integer> node = new ArrayList<Integer>();

	public OidBuffer() {
		//
	}

	/**
	 * Consumes the first node. Values above Integer.MAX_VALUE throw OidException after the node
	 * has already been removed.
	 */
	public Integer32 cutInteger() {
		long subId = cutSubIdentifier();
		if (subId > Integer.MAX_VALUE) {
			throw new OidException("Max value exceeded for Integer32");
		}
		return Integer32.valueOf((int) subId);
	}

	public OctetString cutOctetString(final int length) {
		// The value is read before the nodes are removed; each node becomes one byte, cut to its
		// low 8 bits.
		OctetString value = new OctetString(getOid().subOid(0, length).toByteArray());
		cutFromStart(length);
		return value;
	}

	public TimeTicks cutTimeTicks() {
		return TimeTicks.valueOf(cutSubIdentifier());
	}

	public Counter cutCounter() {
		return Counter.valueOf(cutSubIdentifier());
	}

	public Gauge cutGauge() {
		return Gauge.valueOf(cutSubIdentifier());
	}

	public OctetString cutOctetString(final boolean readUntilEnd) {
		int length = (readUntilEnd ? getSize() : cutLength());
		OctetString value = new OctetString(getOid().subOid(0, length).toByteArray());
		cutFromStart(length);
		return value;
	}

	public Oid cutObjectIdentifier(final boolean readUntilEnd) throws ArrayIndexOutOfBoundsException {
		// Same length rule as cutOctetString(boolean).
		int length = (readUntilEnd ? getSize() : cutLength());
		Oid value = getOid().subOid(0, length);
		cutFromStart(length);
		return value;
	}

	public IpAddress cutIpAddress() throws RuntimeException {
		try {
			// Takes exactly four nodes with no length prefix. UnknownHostException is rethrown
			// unchecked.
			IpAddress value = getOid().subOid(0, 4).asIpAddress();
			cutFromStart(4);
			return value;
		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}
	}

	public IpAddress cutIpAddress(final boolean readUntilEnd) 
                throws RuntimeException {
		try {
			// Same length rule as cutOctetString(boolean).
			int length = (readUntilEnd ? getSize() : cutLength());
			OctetString os = cutOctetString(length);
			return IpAddress.getByAddress(os.getBytes());
		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}
	}

	private int cutLength() {
		return (int) cutSubIdentifier();
	}

	private long cutSubIdentifier() {
		// Throws IndexOutOfBoundsException on an empty buffer.
		long subIdentifer = getNodeAt(0);
		cutFromStart(1);
		return subIdentifer;
	}

	@Override
	public Object clone() {
		OidBuffer newObj = new OidBuffer();
		// Integer values are immutable, so copying the references gives a buffer that changes
		// independently.
		for (Integer n : node) {
			newObj.node.add(n);
		}
		return newObj;
	}

	public OidBuffer(final long value) throws OidException {
		add(value);
	}

	public OidBuffer(final Oid source) {
		set(source);
	}

	public OidBuffer(final String source) throws OidException {
		set(source);
	}

	public OidBuffer add(final long value) throws OidException {
		// Range-checked like Oid nodes before the cast to int.
		Oid.checkValue(value);
		node.add( (int) value);
		return this;
	}

	/**
	 * Fuegt eine Oid zur bestehenden Oid.
	 *
	 * @param oid
	 *            Die Oid die an das Ende der bestehenden Oid angefuegt wird
	 * @return die Instance auf der diese Methode aufgerufen wird
	 */
	public OidBuffer add(final Oid oid) {
		int size = oid.getSize();
		for (int i = 0; i < size; i++) {
			this.add(oid.getNodeAt(i));
		}
		return this;
	}

	/**
	 * Fuegt eine Oid zur bestehenden Oid.
	 *
	 * @param a_oid
	 *            Die Oid die an das Ende der bestehenden Oid angefuegt wird
	 * @return die Instance auf der diese Methode aufgerufen wird
	 */
	public OidBuffer add(final OidBuffer a_oid) {
		return add(a_oid.getOid());
	}

	/**
	 * Gibt true zurueck wenn diese Instanz mit a_oid beginnt
	 */
	public boolean beginsWith(final OidBuffer a_oid) {
		int l = a_oid.getSize();
		if (getSize() >= l && l >= 1) { // zu wenige nodes z.B 1.2.3.5 <
										// 1.2.3.5.0.4.5
			for (int i = 0; i < l; i++) {
				if (getNodeAt(i) != a_oid.getNodeAt(i))
					return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/** Gibt true zurueck wenn diese Instanz mit a_oid endet */
	public boolean endsWith(final OidBuffer a_oid) {
		int l = a_oid.getSize();
		int diff = getSize() - l;
		if (diff >= 0 && l >= 1) {
			for (int i = l - 1; i >= 0; i--) {
				if (getNodeAt(i + diff) != a_oid.getNodeAt(i))
					return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public void cutFromStart(final int count) {
		// Removes from the front one node at a time. A count beyond the size throws once the
		// buffer is empty.
		for (int i = 0; i < count; i++) {
			this.removeAt(0);
		}
	}

	/**
	 * Gleichheit Oid haben die gleiche laenge (anzahl nodes) und die gleichen
	 * nodes
	 */
	public boolean equals(final OidBuffer a_oid) {
		// This overload is picked only when the static type is OidBuffer; equals(Object) delegates
		// here.
		if (a_oid != null && getSize() == a_oid.getSize()) {
			for (int i = 0; i < this.getSize(); i++) {
				if (getNodeAt(i) != a_oid.getNodeAt(i))
					return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * equals(Object) never reaches this overload, so an Oid passed as Object compares unequal.
	 */
	public boolean equals(final Oid a_object) {
		if (a_object != null) {
			Oid oid = a_object;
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
	 * Gleichheit Oid haben die gleiche laenge (anzahl nodes) und die gleichen
	 * nodes
	 */
	@Override
	public boolean equals(final Object object) {
		if (object != null && object instanceof OidBuffer) {
			return equals( (OidBuffer) object);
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
	public OidBuffer getOidBufferFromEnd(final int a_length) {
		OidBuffer ret = new OidBuffer();
		if (a_length <= getSize()) {
			for (int i = 0; i < a_length; i++) {
				ret.add(this.getNodeAt( (this.getSize() - a_length) + i));
			}
		}
		return ret;
	}

	/** Gibt die Laenge der Oid zurueck */
	public int getSize() {
		return node.size();
	}

	/** Delete a Node */
	public OidBuffer deleteNodeAt(final int index) {
		node.remove(index);
		return this;
	}

	/**
	 * end is inclusive. Removing from the end backwards keeps the lower indices valid.
	 */
	public OidBuffer delete(final int start, final int end) {
		for (int i = end; i >= start; i--) {
			node.remove(i);
		}
		return this;
	}

	/** Insert a Oid at a specific Offset */
	public OidBuffer insert(final int offset, final Oid oid) {
		// Nodes go in at offset + i, so they keep their order; an offset equal to the size
		// appends.
		for (int i = 0; i < oid.getSize(); i++) {
			node.add(i + offset, (int) oid.getNodeAt(i));
		}
		return this;
	}

	/** Replace the nodes from start to end (inclusive) with a Oid. */
	public OidBuffer replace(final int start, final int end, final Oid oid) {
		// Removes start..end inclusive, then inserts oid at start, so the lengths may differ.
		delete(start, end);
		insert(start, oid);
		return this;
	}

	@Override
	public int hashCode() {
		// Hashes the same dotted text that equality compares node by node, so equal buffers hash
		// alike.
		return toString().hashCode();
	}

	/**
	 * ueberprueft ob diese Oid unter a_oid positioniert ist z.B. OID a < OID b.
	 *
	 * @param a_oid
	 *            die mit der zu vergleichenden Oid verglichen werden soll
	 * @return true wenn die aufrufende Oid < a_oid
	 */
	public boolean isLessThen(final OidBuffer a_oid) {
		// Strict lexicographic order: a proper prefix is less, and equal buffers give false, e.g.
		// 1.2 < 1.2.3 but not 1.2.3 < 1.2.
		int i = 0;
		while (i < getSize() && i < a_oid.getSize()) {
			if (getNodeAt(i) > a_oid.getNodeAt(i)) {
				return false;
			} else if (getNodeAt(i) < a_oid.getNodeAt(i)) {
				return true;
			}
			i++;
		}
		return (i != a_oid.getSize());
	}

	/** Liefert den Node am Index zurueck */
	public long getNodeAt(final int a_index) {
		return Oid.toUnsigned(node.get(a_index));
	}

	/** Liefer die Nummer der letzten SubId zurueck */
	public int getLastNode() {
		return node.get(getSize() - 1);
	}

	/** Delete a SubId on a specific position (from 0 to length - 1) */
	public void removeAt(final int a_position) {
		node.remove(a_position);
	}

	/** Setter Command */
	public void set(final OidBuffer source) {
		set(source.getOid());
	}

	/** Setter Command */
	public void set(final Oid source) {
		this.clear();
		for (int i = 0; i < source.getSize(); i++) {
			this.add(source.getNodeAt(i));
		}
	}

	/** UnMarchalls a String into a Oid Instance */
	public void set(final String a_oid) throws OidException {
		// Parsed by hand. Leading dots are skipped and a trailing dot adds nothing, e.g. "..1.3."
		// gives 1.3. Two dots in a row add -1, which add rejects with OidException.
		this.clear();
		int i = 0;
		int l = a_oid.length();
		// -1 marks that no digit has been read since the last dot.
		long value = -1;
		while (i < l && a_oid.charAt(i) == '.')
			i++;
		while (i < l) {
			char ch = a_oid.charAt(i);
			if (ch == '.') {
				this.add(value);
				value = -1;
			} else {
				if (value < 0) {
					value = 0;
				}
				try {
					// Each character is parsed on its own, so signs and other non-digits end in
					// OidException.
					value = (value * 10) + Long.parseLong(a_oid.substring(i, i + 1));
				} catch (NumberFormatException nfe) {
					throw new OidException("not a valid oid: <" + a_oid + ">");
				}

			}
			i++;
		}
		if (value >= 0) {
			this.add(value);
		}
	}

	/** Loescht die Oid */
	private void clear() {
		node.clear();
	}

	@Override
	public String toString() {
		int l = node.size();
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < l; i++) {
			res.append(this.getNodeAt(i));
			if (i < l - 1) {
				res.append(".");
			}
		}
		return res.toString();
	}

	public Oid getOid() {
		// Reparses the dotted text on every call, and each cut method calls it once per value
		// read.
		return new Oid(toString());
	}

}
