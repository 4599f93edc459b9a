/*
 * A growable byte buffer that writes BER tag-length-value elements for SNMP types, plus a nested
 * `Iterator` that reads them back. Each build method appends a tag byte, a definite length and
 * then the content. Sequences and object IDs are first encoded into a separate `BERBuffer` and
 * then wrapped, because the header needs the finished content length. The iterator reads the outer
 * `buf` and `length` through its own cursor; each parse step consumes tag, length and content, and
 * throws `BERException` when the tag or length doesn't match.
 */
package hmi.network.base.asn1;

import java.math.BigInteger;

/**
 * The interface of BERBuffer class providing basic functionality for the 
 * structural construction of the BER encoded data. 
 * 
 */


public class BERBuffer {
	  
  /**
   * Context-specific tags for varbind exception values; `buildException` writes them with empty
   * content, for example 82 00.
   */
  public static final int NO_SUCH_OBJECT_EXCEPTION = 0x80;
  public static final int NO_SUCH_INSTANCE_EXCEPTION = 0x81;
  public static final int END_OF_MIB_VIEW_EXCEPTION = 0x82;
  
  /**
   * A set high bit in a length byte marks the long form; its low 7 bits count the length bytes
   * that follow.
   */
  private final static int LONG_LEN = 0x80;
  /**
   * A tag whose low five bits are all set announces a multi-byte tag number, which `getAsn1Object`
   * rejects.
   */
  private final static int EXTENSION_ID = 0x1F;
  private final static int CONSTRUCTOR = 0x20;
  private final static int CONTEXT = 0x80;
  private final static int APPLICATION = 0x40;

  // ASN.1 universal classes 
  public final static int BOOLEAN = 0x01;
  public final static int INTEGER = 0x02;
  public final static int BIT_STR = 0x03;
  public final static int OCTET_STR = 0x04;
  public final static int NULL = 0x05;
  public final static int OBJECT_ID = 0x06;
  public final static int SEQUENCE = 0x10;
  public final static int SET = 0x11;

  // SNMP application classes 
  public final static int IP_ADDRESS = APPLICATION;
  /**
   * Application tags: Counter 0x41, Gauge 0x42, TimeTicks 0x43, Opaque 0x44, Counter64 0x46.
   */
  public final static int COUNTER = APPLICATION + 1;
  public final static int GAUGE = APPLICATION + 2;
  public final static int TIME_TICKS = APPLICATION + 3;
  public final static int OPAQUE = APPLICATION + 4;
  public final static int COUNTER64 = APPLICATION + 6;

  // SNMP context classes 
  public final static int GET_REQ = CONTEXT + CONSTRUCTOR + 0;
  public final static int GET_NEXT_REQ = CONTEXT + CONSTRUCTOR + 1;
  public final static int GET_RESP = CONTEXT + CONSTRUCTOR + 2;
  public final static int SET_REQ = CONTEXT + CONSTRUCTOR + 3;
  public final static int TRAP = CONTEXT + CONSTRUCTOR + 4;
  public final static int BULK = CONTEXT + CONSTRUCTOR + 5;
  public final static int INFORM = CONTEXT + CONSTRUCTOR + 6;
  public final static int TRAPv2 = CONTEXT + CONSTRUCTOR + 7;
  public final static int REPORT = CONTEXT + CONSTRUCTOR + 8;

  /**
   * The backing array can be larger than the data; only the first `length` bytes count, and the
   * spare capacity is ignored by `equals`, `getByte` and the appends.
   */
  byte[] buf;
  private int length;

  /** Constructs a BERBuffer from a byte array. */
  public BERBuffer(byte[] buf) {
    // Cloned so that later changes to the caller's array don't reach this buffer.
    this.buf = buf.clone();
    length = buf.length;
  }

  /** Constructs a BERBuffer from the first "length" bytes of a byte array. */
  public BERBuffer(byte[] buf, int length) {
    // `arraycopy` throws if `length` is larger than the source array.
    this.buf = new byte[length];
    System.arraycopy(buf, 0, this.buf, 0, length);
    this.length = length;
  }

  /** Constructs an empty BERBuffer with room for 32 bytes. */
  public BERBuffer() {
    buf = new byte[32];
  }

  /**
   * Clears the BERBuffer.
   */
  public void clear() {
    // Keeps the allocated array and only resets the fill mark; later appends overwrite the old
    // bytes.
    length = 0;
  }

  /**
   * Appends a byte array to the current buffer.
   */
  public BERBuffer append(byte[] b) {
    // Grows to exactly the size needed, with no spare room.
    if (buf.length - length < b.length) realloc(length + b.length);
    System.arraycopy(b, 0, buf, length, b.length);
    length += b.length;
    return this;
  }

  /**
   * Appends a BERBuffer to the current buffer.
   */
  public BERBuffer append(BERBuffer data) {
    // Passes `data.length`, not `data.buf.length`, so the other buffer's spare capacity is not
    // copied.
    return append(data.buf, data.length);
  }

  /**
   * Appends a byte array to the current buffer. Note that only the first
   * "length" bytes are appended.
   */
  public BERBuffer append(byte[] b, int len) {
    if (buf.length - length < len) realloc(length + len);
    System.arraycopy(b, 0, buf, length, len);
    length += len;
    return this;
  }

  /**
   * Insert byte into buffer at a particular position
   */
  public void insert(int insertPosition, byte b) {

    // Grows by 32 bytes when full, then shifts the tail one place right. `insertPosition` must lie
    // between 0 and `length`. `encodeSubIdentifier` uses this to place bytes in front of ones
    // already written.
    if (buf.length == length) realloc();

    System.arraycopy(buf, insertPosition, buf, insertPosition + 1, length
        - insertPosition);
    ++length;
    buf[insertPosition] = b;
  }

  public void append(int i) {
    // The cast keeps the low 8 bits, so tag 0xA0 is stored with the bit pattern A0 even though the
    // byte value is negative.
    append((byte) i);
  }

  /** Appends a byte to the current buffer. */
  public void append(byte b) {
    if (buf.length == length) realloc();
    buf[length] = b;
    ++length;
  }

  /** Reallocate memory for the buffer with extra space. */
  private void realloc() {
    int bufferOffset = 32;
    byte[] newByte = new byte[buf.length + bufferOffset];
    System.arraycopy(buf, 0, newByte, 0, buf.length);
    buf = newByte;
  }

  /**
   * Reallocate memory for the buffer with extra space. 'newSize' is the size of
   * the newly allocated data area.
   */
  private void realloc(int newSize) {
    // Only called when the needed size is larger than `buf.length`, so the whole old array fits
    // into the new one.
    byte[] newByte = new byte[newSize];
    System.arraycopy(buf, 0, newByte, 0, buf.length);
    buf = newByte;
  }
  
  /**
   * Convert the buffer to a hex encoded String representation.
   */
  @Override
  public String toString() {
    // Only the used bytes appear in the hex string.
    return new OctetString(buf, length).toHexString();
  }
  
  public OctetString toOctetString() {
    return new OctetString(buf, length);
  }
  
  /**
   * Equality check
   */
  @Override
  public boolean equals(Object comp) {
    if ((comp instanceof BERBuffer) == false)
      return false;
    else
    {
      BERBuffer ba = (BERBuffer) comp;
      // Two buffers with the same bytes but different capacities are equal.
      if (ba.length != length) return false;
      
      for (int i = 0; i < ba.length; i++)
        if (ba.buf[i] != buf[i]) return false;
    }
    return true;
  }

  // ----------- Conversion Functions -----------

  public byte[] getByte() {
    // Returns a trimmed copy, so callers cannot change the buffer through it.
    byte[] b = new byte[length];
    System.arraycopy(buf, 0, b, 0, length);
    return b;
  }

  // ----------- Iterator ---------------------
  public Iterator getIterator() {
    // Each iterator starts at offset 0 with its own cursor over this buffer's current bytes.
    return new Iterator();
  }

  // ----------- Build Functions ------------

  public void buildIpAddress(IpAddress address) {
    build(IP_ADDRESS, address.getAddress());
  }

  public void buildCounter(Counter counter) throws BERException {
    // `encode` gives minimal two's complement, so a value with its top bit set gets a leading
    // zero: 200 becomes 00 C8, giving 41 02 00 C8.
    build(COUNTER, encode(counter.longValue()));
  }

  public void buildCounter64(Counter64 counter) {
    // `toByteArray` likewise adds a leading 00 for values of 2^63 and above, giving 9 content
    // bytes.
    build(COUNTER64, counter.getValue().toByteArray());
  }

  public void buildGauge(Gauge value) {
    build(GAUGE, encode(value.longValue()));
  }

  public void buildTimeTicks(TimeTicks a_ticks) {
    build(TIME_TICKS, encode(a_ticks.longValue()));
  }

  public void buildNull() {
    long value = 0;
    // Writes 05 00 with no content.
    buildHeader(NULL, (int) value);
  }

  public void buildInt(int value) {
    // For example, -1 gives 02 01 FF and 128 gives 02 02 00 80.
    build(INTEGER, encode(value));
  }

  public void buildInteger(Integer32 i) {
    buildInt(i.getValue());
  }

  public void buildOctetString(OctetString content) {
    build(OCTET_STR, content.getBytes());
  }

  public void buildException(int exTypeCode) {

    // Codes other than the three exception tags write nothing.
    switch (exTypeCode) {
      case END_OF_MIB_VIEW_EXCEPTION:
        build(END_OF_MIB_VIEW_EXCEPTION, new byte[0]);
        break;
      case NO_SUCH_INSTANCE_EXCEPTION:
        build(NO_SUCH_INSTANCE_EXCEPTION, new byte[0]);
        break;
      case NO_SUCH_OBJECT_EXCEPTION:
        build(NO_SUCH_OBJECT_EXCEPTION, new byte[0]);
        break;
      default:
    }

  }

  /**
   * Builds a BERBuffer from type and byte array portions
   */
  public void build(int type, byte[] content) {
    build(type, content, content.length);
  }

  /**
   * Only the first `length` bytes of `content` are written, and the header records that same
   * count.
   */
  public void build(int type, byte[] content, int length) {
    buildHeader(type, length);
    append(content, length);
  }

  public void build(int type, BERBuffer content) {
    build(type, content.buf, content.length);
  }

  public void buildSequence(BERBuffer content) {
    // 0x10 | 0x20 gives the SEQUENCE tag 0x30.
    build(SEQUENCE | CONSTRUCTOR, content);
  }

  public void buildObjectID(Oid a_oid) throws BERException {
    int l = a_oid.getSize();
    BERBuffer body = new BERBuffer();

    // At least two arcs are needed because the first two are packed into one subidentifier.
    if (l < 2) throw new BERException("Invalid ObjectId");

    long id0 = a_oid.getNodeAt(0);
    long id1 = a_oid.getNodeAt(1);
    // For example, OID 1.3.6 gives a first subidentifier of 40*1 + 3 = 43 (0x2B), then 6.
    body.encodeSubIdentifier((40 * id0) + id1);

    for (int i = 2; i < l; i++)
      body.encodeSubIdentifier(a_oid.getNodeAt(i));

    build(OBJECT_ID, body);
  }

  /**
   * Writes a base-128 number, lowest 7-bit group first, each group inserted at the same spot, so
   * earlier groups are pushed right and the most significant group ends up first. Only the last
   * byte lacks the 0x80 continuation bit. For example, 300 = 2*128 + 44 gives 82 2C. Zero gives
   * one 00 byte because the loop body runs once.
   */
  private void encodeSubIdentifier(long subId) {
    byte bt = 0;
    int insertPoint = length;
    long remainingValue = subId;
    do {
      bt |= (byte) (remainingValue & 0x7fL);
      insert(insertPoint, (byte) (bt & 0xFF));
      remainingValue >>= 7;

      // Every byte produced after the first one lands before it in the output and so carries the
      // continuation bit.
      bt = (byte) (0x80 & 0xFF); // Set continue bit and clear data to 0
    } while (remainingValue != 0);

  }

  /**
   * Builds an ASN.1 Header for a given type and size
   */
  private void buildHeader(int type, int length) {
    append(type);
    buildLength(length);
  }

  /**
   * Encodes a long into a byte array
   */
  private static byte[] encode(long a_long) {
    // Big-endian minimal two's complement: 0 gives 00, 128 gives 00 80, and -129 gives FF 7F.
    return new BigInteger(Long.toString(a_long), 10).toByteArray();
  }

  /** Encode length portion of header */
  private void buildLength(int a_length) {
    // Short form below 128, otherwise long form with one or two length bytes
    if (a_length < LONG_LEN)
      append((char) a_length);
    else if (a_length < 0x100) {
      // For example, 200 is written as 81 C8.
      append(LONG_LEN | 0x1);
      append((char) a_length);
    } else {
      // For example, 300 is written as 82 01 2C.
      append(LONG_LEN | 0x2);
      append((char) ((a_length >> 8) & 0xFF));
      append((char) ((a_length) & 0xFF));
    }
  }

  // ------------- Nested Iterator Class ------------

  public class Iterator {
    /**
     * Offset in the outer `buf` of the next unread byte; every parse method reads and advances it.
     */
    private int index;

    // ---------- Parsing Functions -------------------

    public ASN1Null parseNull() throws BERException {
      int c = consumeChar();
      if (c != NULL) throw new BERException("Wrong type (parseNull) c: " + c
          + ", BERBuffer: " + BERBuffer.this.toString());

      // NULL content must be empty; 05 00 is the only accepted form.
      if (parseLength() != 0) throw new BERException("Invalid length");

      return ASN1Null.INSTANCE;
    }

    public IpAddress parseIpAddress() throws BERException {
      int raw = (int) decode(IP_ADDRESS);

      int a0 = (raw >> 24) & 0xff;
      int a1 = (raw >> 16) & 0xff;
      int a2 = (raw >> 8) & 0xff;
      int a3 = (raw) & 0xff;

      String ip = new String("" + a0 + "." + a1 + "." + a2 + "." + a3);

      return IpAddress.tryParse(ip);
    }

    public int parseInt() throws BERException {
      return parseInteger().getValue();
    }

    public Integer32 parseInteger() throws BERException {
      // The cast keeps the low 32 bits of the decoded value.
      return Integer32.valueOf((int) decode(INTEGER));
    }

    public OctetString parseOctetString() throws BERException {
      return new OctetString(parse(OCTET_STR).getByte());
    }

    public BERBuffer parseSequence() throws BERException {
      // The index moves past the whole sequence; the returned content needs its own iterator to
      // read its elements.
      return parse(SEQUENCE | CONSTRUCTOR);
    }

    public OctetString parseOpaque() throws BERException {
      return new OctetString(parse(OPAQUE).getByte());
    }

    public TimeTicks parseTimeTicks() throws BERException {
      long i = decode(TIME_TICKS);
      TimeTicks c = null;
      // `decode` sign-extends content whose first byte has its high bit set, and adding 0xFFFFFFFE
      // + 2 = 2^32 maps it back into the unsigned range; content FF FF FF FF gives -1 and then
      // 4294967295.
      if (i < 0) {
        // SMI TimeTicks range 0..2^32-1
        c = TimeTicks.valueOf(0xfFFFFFFEL + i + 2);
      } else
        c = TimeTicks.valueOf(i);
      
      return c;
    }

    public Gauge parseGauge() throws BERException {
      long i = decode(GAUGE);
      Gauge c = null;
      // Same unsigned correction as in `parseTimeTicks`.
      if (i < 0) {
        // SMI Gauge range 0..2^32-1
        c = Gauge.valueOf(0xfFFFFFFEL + i + 2);
      } else
        c = Gauge.valueOf(i);

      return c;
    }

    public Counter parseCounter() throws BERException {
      long l = decode(COUNTER);
      Counter c = null;
      // Same unsigned correction as in `parseTimeTicks`.
      if (l < 0) {
        // SMI Counter range 0..2^32-1
        c = Counter.valueOf(0xfFFFFFFEL + l + 2);
      } else
        c = Counter.valueOf(l);
      return c;
    }

    public Counter64 parseCounter64() throws BERException {
      // `Counter64.valueOf(long)` adds 2^64 to negative values; content 00 followed by eight FF
      // bytes shifts the leading 00 out, decodes to -1 and gives 2^64-1.
      return Counter64.valueOf(decode(COUNTER64));
    }

    public BERBuffer parse(int a_type) throws BERException {
      int c = consumeChar();

      // The tag must match exactly; there is no class or constructed-bit leniency.
      if (c != a_type) throw new BERException("Wrong type (parse), c: " + c
          + ", a_type: " + a_type
          + ", BERBuffer: " + BERBuffer.this.toString());

      int length = parseLength();
      byte[] b = new byte[length];
      // `parseLength` has already checked that `length` bytes remain, so this copy stays in
      // bounds.
      System.arraycopy(buf, index, b, 0, length);
      moveIndexPos(length);
      return new BERBuffer(b);
    }

    // Decodes lengths and simple types
    private long decode(int a_type) throws BERException {
      int type = consumeChar();
      if (type != a_type) throw new BERException("Wrong type (decode), type: "
          + type + ", a_type: " + a_type + ", BERBuffer: "
          + BERBuffer.this.toString());

      int length = parseLength();
      if (length >= 9) {
        // `readChar` only peeks, so the leading byte checked here is still read in the loop below.
        if (readChar() != 0) throw new BERException("Number too big");
      }
      long value = 0;
      int pos = 0;

      int bytes = length;
      // Sign extension on high bit
      if ((readChar() & 0x80) != 0) value = -1;

      while (length-- != 0)
        value = (value << 8) | consumeChar();

      return value;

    }

    /**
     * Parse the length portion of an ASN.1 Message
     */
    private int parseLength() throws BERException {
      // Short form: a byte below 0x80 is itself the length. Long form: its low 7 bits give 1 to 4
      // big-endian length bytes, so 82 01 2C means 300. A lone 0x80 is the indefinite form and is
      // rejected.
      int length = 0;

      int lengthbyte = consumeChar();
      if ((lengthbyte & LONG_LEN) != 0) {
        lengthbyte &= ~LONG_LEN; // turn MSB off
        if (lengthbyte == 0) throw new BERException(
            "Indefinite Length not supported");

        if (lengthbyte > 4) throw new BERException("Length too long");

        for (int i = 0; i < lengthbyte; i++) {
          length <<= 8;
          length |= (consumeChar() & 0xff);
        }

      } else
        length = lengthbyte;

      // Rejects a negative result from a 4-byte length with the top bit set, and any length past
      // the outer buffer's end. Callers copy `length` bytes only after this check.
      if (length < 0 || length > BERBuffer.this.length - index)
        throw new BERException("Length exceeds available data at: " + index);

      return length;
    }

    private int readChar() throws BERException {
      try {
        // Peeks without advancing and turns the signed byte into 0..255; an index past the array
        // becomes a `BERException`.
        return ((buf[index] < 0) ? 256 + (int) buf[index] : (int) buf[index]);
      } catch (ArrayIndexOutOfBoundsException e) {
        throw new BERException("Run out of data at: " + index);
      }
    }

    /** Test to see if extension ID is present */
    private boolean isExtensionId(int a_byte) {
      return ((a_byte & EXTENSION_ID) == EXTENSION_ID);
    }

    /** Return entire ASN.1 object as BERBuffer */

    public BERBuffer getAsn1Object() throws BERException {
      int startPos = getIndexPosition();
      // For `04 02 41 42`, `startPos` is 0, the header ends at index 2, and all 4 bytes are
      // returned with tag and length included; the tag itself is not checked.
      int type = consumeChar() & 0xFF; // Unsigned byte
      if (isExtensionId(type))
        throw new BERException("Extension ID not supported");

      int length = parseLength();
      byte[] b = new byte[length + (index - startPos)];
      System.arraycopy(buf, startPos, b, 0, (length + (index - startPos)));
      BERBuffer asn1Object = new BERBuffer(b);
      moveIndexPos(length);
      return asn1Object;
    }

    /**
     * Parse an oid
     */
    public Oid parseObjectID() throws BERException {

      int type = consumeChar();
      OidBuffer value = new OidBuffer();
      if (type != OBJECT_ID) throw new BERException(
          "Wrong type (parseObjectID), type: " + type + ", OBJECT_ID: "
              + OBJECT_ID + ", BERBuffer: " + BERBuffer.this.toString());

      int length = parseLength();
      // Empty content gives an empty `Oid`.
      if (length == 0) return new Oid();

      int endPos = length + getIndexPosition();
      // Decode first sub ID from ISO/ITU assignments
      long subid = decodeSubIdentifier();
      // The first subidentifier holds two arcs: 43 splits into 43 % 40 = 3 and (43 - 3) / 40 = 1,
      // giving 1.3.
      long subid1 = subid % 40;
      long subid0 = (subid - subid1) / 40;

      // Add first 2 elements to ObjectId
      value = value.add(subid0).add(subid1);

      // Stops at the end of this element's content; a subidentifier is read to its final byte even
      // if that lies past `endPos`.
      while (getIndexPosition() < endPos) {
        subid = decodeSubIdentifier();
        value = value.add(subid);
      }

      return value.getOid();

    }

    /**
     * Returns the next subID within an ObjectId
     */

    private long decodeSubIdentifier() throws BERException {
      long value = 0;
      byte bt;
      int count = 0;

      do {
        bt = (byte) consumeChar();
        // The count is checked before the byte is added, so at most 8 groups (56 bits) are
        // accepted; for example, 82 2C gives (2 << 7) | 44 = 300.
        if (count >= 8) // at most 8 bytes of 7 bits each
          throw new BERException("ObjectId: Number too big");

        value = value << 7; // Left shift data
        value = value | (bt & 0x7f); // add remaining 7 bits to value

        count++;
      } while ((bt & 0x80) != 0);

      return value;
    }

    public int getAsn1ObjectType() throws BERException {
      // Peeks at the next tag without consuming it, so callers can choose the matching parse
      // method.
      return readChar();
    }

    public int getIndexPosition() {
      return index;
    }

    private void moveIndexPos(int count) {
      index += count;
    }

    private int consumeChar() throws BERException {

      int c = readChar();
      // `readChar` throws before the index moves, so a failed read leaves the cursor unchanged.
      moveIndexPos(1);
      return c;
    }

    public boolean hasNext() {
      // `length` here is the outer buffer's fill mark; the result is true while unread bytes
      // remain.
      return length > index;
    }
  }

}
