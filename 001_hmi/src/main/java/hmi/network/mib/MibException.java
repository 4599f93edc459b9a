/*
 * MibException carries a category Type plus optional detail: an offending value, a name, a reader
 * position or a list of missing imports. The factory methods fill the value or list after
 * construction, and getLocalizedMessage joins whichever details are set into one multi-line text.
 */
package hmi.network.mib;

import java.util.Arrays;
import java.util.List;

public class MibException extends Exception {

	public enum Type {
		UNDEFINED, IO_ERROR, PARSE_ERROR, LEXICAL_ERROR, PARENT_NOT_FOUND, IMPORT_NOT_FOUND, MIB_ALREADY_LOADED, PARENT_MIB_ATTRIBUTE_NOT_FOUND, NO_PRECEDING_SLIBING,
		NO_FOLLOWING_SLIBING, MIB_ENUM_NOT_FOUND_VALUE, MIB_ENUM_NOT_FOUND_INDEX, NOT_LOADED_DUE_TO
	}

	public enum ImportNotFound {
		MIB_NAME, IMPORT_NAME, FROM_MIB
	}

	private final Type type;

	protected String value;

	private String name;

	/**
	 * Null unless one of the constructors taking a reader position is used; getLocalizedMessage
	 * then skips its line.
	 */
	private final Integer readerPosition;

	private List<String> importNotFoundList;

	/**
	 * Creates an exception carrying a single offending value.
	 * 
	 * @param type of exception type
	 * @param value the offending value
	 * @param msg of exception
	 * @return MibException
	 */
	public static MibException singleValueException(Type type, String value, String msg) {
		// The value is set after construction because no constructor takes it; the field is
		// protected so this static method and subclasses can assign it.
		MibException ex = new MibException(type, msg);
		ex.value = value;
		return ex;
	}

	/**
	 * The list is stored as passed, not copied, so later changes to it show in the message.
	 */
	public static MibException importNotFound(Type type, List<String> importNotFoundList, String msg) {
		MibException ex = new MibException(type, msg);
		ex.importNotFoundList = importNotFoundList;
		return ex;
	}

	public MibException(Type type, String msg) {
		super(msg);
		this.type = type;
		this.readerPosition = null;
	}

	public Integer getReaderPosition() {
		return readerPosition;
	}

	public MibException() {
		type = Type.UNDEFINED;
		this.readerPosition = null;
	}

	public MibException(String msg, Throwable cause) {
		super(msg, cause);
		type = Type.UNDEFINED;
		this.readerPosition = null;
	}

	public MibException(Type type, String msg, Throwable cause) {
		super(msg, cause);
		this.type = type;
		this.readerPosition = null;
	}

	public MibException(Type type, String msg, Throwable cause, Integer readerPosition) {
		super(msg, cause);
		this.type = type;
		this.readerPosition = readerPosition;
	}

	public MibException(Type type, String msg, Throwable cause, Integer readerPosition, String name) {
		super(msg, cause);
		this.type = type;
		this.readerPosition = readerPosition;
		this.name = name;
	}

	public MibException(Throwable cause) {
		super(cause);
		type = Type.UNDEFINED;
		this.readerPosition = null;
	}

	public MibException(String s) {
		super(s);
		type = Type.UNDEFINED;
		this.readerPosition = null;
	}

	public List<String> getImportNotFoundList() {
		return importNotFoundList;
	}

	public String getValue() {
		return value;
	}

	public Type getType() {
		return type;
	}

	/**
	 * Builds the type line, then name, reader position, value and import-list lines only when
	 * present, and finally the raw message. For example, PARSE_ERROR with position 42 and message
	 * "x" gives "PARSE_ERROR\nReaderpos: 42\nx".
	 */
	@Override
	public String getLocalizedMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append(type).append("\n");
		if (name != null)
			sb.append("Name: ").append(name).append("\n");
		if (readerPosition != null)
			sb.append("Readerpos: ").append(readerPosition).append("\n");
		if (value != null)
			sb.append("Value: ").append(value).append("\n");
		// An empty import list is skipped just like a null one.
		if (importNotFoundList != null && !importNotFoundList.isEmpty())
			sb.append("Import-List: " + Arrays.deepToString(importNotFoundList.toArray())).append("\n");
		// Uses the raw message from super.getMessage(); calling getLocalizedMessage here would
		// recurse into this method.
		sb.append(super.getMessage());
		return sb.toString();
	}
}
