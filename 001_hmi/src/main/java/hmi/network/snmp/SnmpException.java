/*
 * Carries an SNMP failure together with an optional integer error code and, for parse failures, a
 * copy of the raw bytes that could not be decoded. Constructors taking an int store it as the
 * code; the others leave it 0, which getMessage treats as no code. When raw bytes are present,
 * getMessage appends the code and the bytes after the base message.
 */
package hmi.network.snmp;

import hmi.network.base.asn1.BERException;

@SuppressWarnings("serial")
public class SnmpException extends Exception {

	public static final int ERR_OUTSIDE_TIMEWINDOW = 10;

	public static final int ERR_UNSUPPORTED_SEC_LEVEL = 11;

	public static final int ERR_UNKNOWN_USER_NAME = 12;

	public static final int ERR_UNKNOWN_ENGINE_ID = 13;

	public static final int ERR_WRONG_DIGESTS = 14;

	public static final int ERR_WRONG_DECRYPTION = 15;

	public static final int ERR_UNDEFINED = 16;

	public static final int ERR_WRONG_PDU_RECEIVED = 20;

	public static final int ERR_NOT_IN_TIME_WINDOW = 31;

	public static final int ERR_INVALID_PRIVACY_PASSWORD = 32;

	/**
	 * Exception durch aufs Socket-Initialisierung
	 */
	static final public int SOCKET_INITIALILZE_EXCEPTION = 1;

	/**
	 * Exception beim Senden des Requests
	 */
	static final public int SEND_EXCEPTION = 2;

	/**
	 * Exception beim Empfangen des Requests
	 */
	static final public int REC_EXCEPTION = 3;

	/**
	 * Exception beim parsen einer Snmp Nachricht
	 */
	static public int ERR_PARSE_EXCEPTION = 33;

	private int error;

	private byte[] data;

	public SnmpException() {
		super();
	}

	public SnmpException(String s) {
		super(s);
	}

	public SnmpException(Throwable cause) {
		super(cause);
	}

	public SnmpException(String s, int error) {
		super(s);
		this.error = error;
	}

	public SnmpException(String message, Throwable cause) {
		super(message, cause);
	}

	public SnmpException(Throwable cause, int error) {
		super(cause);
		this.error = error;
	}

	/**
	 * Copies only the first length bytes, so the caller may reuse its buffer afterwards; a length
	 * larger than data.length makes System.arraycopy throw.
	 */
	SnmpException(BERException e, byte[] data, int length) {
		this(e, ERR_PARSE_EXCEPTION);
		this.data = new byte[length];
		System.arraycopy(data, 0, this.data, 0, length);
	}

	public int getError() {
		return this.error;
	}

	@Override
	public String getMessage() {
		StringBuilder sb;
		if (this.data != null) {
			sb = new StringBuilder();
			sb.append(super.getMessage());
			if (this.error != 0) {
				sb.append("Error: ").append(this.error);
			}
			sb.append("\nData:\n");
			// Each byte becomes one char of its own, so a negative byte turns into a char above
			// 0xFF00 rather than a readable character.
			for (int i = 0; i < this.data.length; i++) {
				sb.append((char) this.data[i]);
			}
			return sb.toString();
		} else {
			return super.getMessage();
		}
	}

}
