package hmi.network.sql_lite;

/**
 * Token literal values and constants.
 */
public interface SQLParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int INTEGER_LITERAL = 14;
  /** RegularExpression Id. */
  int DECIMAL_LITERAL = 15;
  /** RegularExpression Id. */
  int HEX_LITERAL = 16;
  /** RegularExpression Id. */
  int OCTAL_LITERAL = 17;
  /** RegularExpression Id. */
  int CALL = 18;
  /** RegularExpression Id. */
  int PARAMS = 19;
  /** RegularExpression Id. */
  int AS = 20;
  /** RegularExpression Id. */
  int ORDER = 21;
  /** RegularExpression Id. */
  int BY = 22;
  /** RegularExpression Id. */
  int SELECT = 23;
  /** RegularExpression Id. */
  int SET = 24;
  /** RegularExpression Id. */
  int COUNT = 25;
  /** RegularExpression Id. */
  int STRING_AGG = 26;
  /** RegularExpression Id. */
  int DELETE = 27;
  /** RegularExpression Id. */
  int VALUES = 28;
  /** RegularExpression Id. */
  int INSERT = 29;
  /** RegularExpression Id. */
  int INTO = 30;
  /** RegularExpression Id. */
  int WHERE = 31;
  /** RegularExpression Id. */
  int UPDATE = 32;
  /** RegularExpression Id. */
  int UNION = 33;
  /** RegularExpression Id. */
  int FROM = 34;
  /** RegularExpression Id. */
  int JOIN = 35;
  /** RegularExpression Id. */
  int LEFT = 36;
  /** RegularExpression Id. */
  int INNER = 37;
  /** RegularExpression Id. */
  int NATURAL = 38;
  /** RegularExpression Id. */
  int FULL = 39;
  /** RegularExpression Id. */
  int OUTER = 40;
  /** RegularExpression Id. */
  int ASC = 41;
  /** RegularExpression Id. */
  int DESC = 42;
  /** RegularExpression Id. */
  int WRITE = 43;
  /** RegularExpression Id. */
  int ACTIVE = 44;
  /** RegularExpression Id. */
  int INACTIVE = 45;
  /** RegularExpression Id. */
  int ALL = 46;
  /** RegularExpression Id. */
  int TRUE = 47;
  /** RegularExpression Id. */
  int WILDCARD = 48;
  /** RegularExpression Id. */
  int FALSE = 49;
  /** RegularExpression Id. */
  int ON = 50;
  /** RegularExpression Id. */
  int AND = 51;
  /** RegularExpression Id. */
  int OR = 52;
  /** RegularExpression Id. */
  int NOT = 53;
  /** RegularExpression Id. */
  int IN = 54;
  /** RegularExpression Id. */
  int asterisk = 55;
  /** RegularExpression Id. */
  int MODULO_OPERATOR = 56;
  /** RegularExpression Id. */
  int DIVISION_SLASH = 57;
  /** RegularExpression Id. */
  int CREATE = 58;
  /** RegularExpression Id. */
  int VIEW = 59;
  /** RegularExpression Id. */
  int DOT = 60;
  /** RegularExpression Id. */
  int PIVOT = 61;
  /** RegularExpression Id. */
  int DOUBLE_QUOTE = 62;
  /** RegularExpression Id. */
  int IS_BIT_SET = 63;
  /** RegularExpression Id. */
  int BIT_SET_OR = 64;
  /** RegularExpression Id. */
  int BIT_SET_COUNT = 65;
  /** RegularExpression Id. */
  int IS_NULL = 66;
  /** RegularExpression Id. */
  int TO_GAUGE = 67;
  /** RegularExpression Id. */
  int TRUNC = 68;
  /** RegularExpression Id. */
  int TO_ASCII = 69;
  /** RegularExpression Id. */
  int COALESCE = 70;
  /** RegularExpression Id. */
  int TO_STRING = 71;
  /** RegularExpression Id. */
  int CONTAINS = 72;
  /** RegularExpression Id. */
  int CROSS = 73;
  /** RegularExpression Id. */
  int LATERAL = 74;
  /** RegularExpression Id. */
  int JSON_OBJECT_KEYS = 75;
  /** RegularExpression Id. */
  int JSON_ARRAY_LENGTH = 76;
  /** RegularExpression Id. */
  int JSON_PRETTY = 77;
  /** RegularExpression Id. */
  int ARRAY_TO_STRING = 78;
  /** RegularExpression Id. */
  int ARRAY = 79;
  /** RegularExpression Id. */
  int POSITION = 80;
  /** RegularExpression Id. */
  int JSON_ARRAY_ELEMENTS = 81;
  /** RegularExpression Id. */
  int JSON_ARRAY_ELEMENTS_TEXT = 82;
  /** RegularExpression Id. */
  int JSON_TO_RECORD = 83;
  /** RegularExpression Id. */
  int JSON_TO_RECORDSET = 84;
  /** RegularExpression Id. */
  int TEXTAREA_TO_RECORDSET = 85;
  /** RegularExpression Id. */
  int NULL = 86;
  /** RegularExpression Id. */
  int XMLTABLE = 87;
  /** RegularExpression Id. */
  int COMMANDLINE = 88;
  /** RegularExpression Id. */
  int BACK = 89;
  /** RegularExpression Id. */
  int COLUMNS = 90;
  /** RegularExpression Id. */
  int PASSING = 91;
  /** RegularExpression Id. */
  int PATH = 92;
  /** RegularExpression Id. */
  int JSON_EACH = 93;
  /** RegularExpression Id. */
  int JSON_TYPEOF = 94;
  /** RegularExpression Id. */
  int HTTPGET = 95;
  /** RegularExpression Id. */
  int HTTPPOST = 96;
  /** RegularExpression Id. */
  int ADD_INTEGER = 97;
  /** RegularExpression Id. */
  int DOUBLE_QUOTED_STRING = 98;
  /** RegularExpression Id. */
  int SINGLE_QUOTED_STRING = 99;
  /** RegularExpression Id. */
  int CSTYLE_ESCAPED_CHARSTRING = 100;
  /** RegularExpression Id. */
  int SQUAREBRACKET_STRING = 101;
  /** RegularExpression Id. */
  int IDENTIFIER = 102;
  /** RegularExpression Id. */
  int BYTEA_LITERAL = 103;
  /** RegularExpression Id. */
  int LETTER = 104;
  /** RegularExpression Id. */
  int DIGIT = 105;
  /** RegularExpression Id. */
  int CHAR_STRING_CONTENT_WITHOUT_DOUBLE_APOSTROPHE = 106;
  /** RegularExpression Id. */
  int CHAR_STRING_CONTENT_WITHOUT_RIGHT_SQUARE_BRACKET = 107;
  /** RegularExpression Id. */
  int CHAR_STRING_CONTENT_WITHOUT_SINGLE_QUOTE = 108;
  /** RegularExpression Id. */
  int COMMA = 109;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "<token of kind 5>",
    "\";\"",
    "\"(\"",
    "\")\"",
    "\"->\"",
    "\"->>\"",
    "\"#>\"",
    "\"#>>\"",
    "\"=\"",
    "<INTEGER_LITERAL>",
    "<DECIMAL_LITERAL>",
    "<HEX_LITERAL>",
    "<OCTAL_LITERAL>",
    "<CALL>",
    "<PARAMS>",
    "<AS>",
    "<ORDER>",
    "<BY>",
    "<SELECT>",
    "<SET>",
    "<COUNT>",
    "<STRING_AGG>",
    "<DELETE>",
    "<VALUES>",
    "<INSERT>",
    "<INTO>",
    "<WHERE>",
    "<UPDATE>",
    "<UNION>",
    "<FROM>",
    "<JOIN>",
    "<LEFT>",
    "<INNER>",
    "<NATURAL>",
    "<FULL>",
    "<OUTER>",
    "<ASC>",
    "<DESC>",
    "<WRITE>",
    "<ACTIVE>",
    "<INACTIVE>",
    "<ALL>",
    "<TRUE>",
    "\"?\"",
    "<FALSE>",
    "<ON>",
    "<AND>",
    "<OR>",
    "<NOT>",
    "<IN>",
    "\"*\"",
    "\"%\"",
    "\"/\"",
    "<CREATE>",
    "<VIEW>",
    "\".\"",
    "<PIVOT>",
    "\"\\\"\"",
    "<IS_BIT_SET>",
    "<BIT_SET_OR>",
    "<BIT_SET_COUNT>",
    "<IS_NULL>",
    "<TO_GAUGE>",
    "<TRUNC>",
    "<TO_ASCII>",
    "<COALESCE>",
    "<TO_STRING>",
    "<CONTAINS>",
    "<CROSS>",
    "<LATERAL>",
    "<JSON_OBJECT_KEYS>",
    "<JSON_ARRAY_LENGTH>",
    "<JSON_PRETTY>",
    "<ARRAY_TO_STRING>",
    "<ARRAY>",
    "<POSITION>",
    "<JSON_ARRAY_ELEMENTS>",
    "<JSON_ARRAY_ELEMENTS_TEXT>",
    "<JSON_TO_RECORD>",
    "<JSON_TO_RECORDSET>",
    "<TEXTAREA_TO_RECORDSET>",
    "<NULL>",
    "<XMLTABLE>",
    "<COMMANDLINE>",
    "<BACK>",
    "<COLUMNS>",
    "<PASSING>",
    "<PATH>",
    "<JSON_EACH>",
    "<JSON_TYPEOF>",
    "<HTTPGET>",
    "<HTTPPOST>",
    "<ADD_INTEGER>",
    "<DOUBLE_QUOTED_STRING>",
    "<SINGLE_QUOTED_STRING>",
    "<CSTYLE_ESCAPED_CHARSTRING>",
    "<SQUAREBRACKET_STRING>",
    "<IDENTIFIER>",
    "<BYTEA_LITERAL>",
    "<LETTER>",
    "<DIGIT>",
    "<CHAR_STRING_CONTENT_WITHOUT_DOUBLE_APOSTROPHE>",
    "<CHAR_STRING_CONTENT_WITHOUT_RIGHT_SQUARE_BRACKET>",
    "<CHAR_STRING_CONTENT_WITHOUT_SINGLE_QUOTE>",
    "\",\"",
    "\"<\"",
    "\">\"",
    "\"<=\"",
    "\">=\"",
    "\"<>\"",
    "\"@>\"",
    "\"<@\"",
    "\"+\"",
    "\"-\"",
    "\"::\"",
  };

}
