package hmi.network.sql_lite;

/**
 * The JJTree syntactic nodes.
 */
public interface SQLParserTreeConstants {

  /** Node. */
  public int JJTSTART = 0;
  /** Node. */
  public int JJTURL = 1;
  /** Node. */
  public int JJTCREATEVIEW = 2;
  /** Node. */
  public int JJTJSON_EACH = 3;
  /** Node. */
  public int JJTJSON_TYPEOF = 4;
  /** Node. */
  public int JJTJSON_OBJECT_KEYS = 5;
  /** Node. */
  public int JJTJSON_ARRAY_LENGTH_FUNCTION = 6;
  /** Node. */
  public int JJTJSON_PRETTY_FUNCTION = 7;
  /** Node. */
  public int JJTARRAY_TO_STRING_FUNCTION = 8;
  /** Node. */
  public int JJTPOSITION_FUNCTION = 9;
  /** Node. */
  public int JJTARRAY_FUNCTION = 10;
  /** Node. */
  public int JJTJSON_ARRAY_ELEMENTS_FUNCTION = 11;
  /** Node. */
  public int JJTJSON_ARRAY_ELEMENTS_TEXT_FUNCTION = 12;
  /** Node. */
  public int JJTJSON_TO_RECORD_FUNCTION = 13;
  /** Node. */
  public int JJTTEXTAREA_TO_RECORDSET_FUNCTION = 14;
  /** Node. */
  public int JJTJSON_TO_RECORDSET_FUNCTION = 15;
  /** Node. */
  public int JJTXMLDATA = 16;
  /** Node. */
  public int JJTXPATHROOT = 17;
  /** Node. */
  public int JJTXML_COLUMNS = 18;
  /** Node. */
  public int JJTXML_COLUMN = 19;
  /** Node. */
  public int JJTXML_COLUMN_PATH = 20;
  /** Node. */
  public int JJTXML_COLUMN_NAME = 21;
  /** Node. */
  public int JJTJSONPATH = 22;
  /** Node. */
  public int JJTJSONPATH2 = 23;
  /** Node. */
  public int JJTASJSONOBJECT = 24;
  /** Node. */
  public int JJTASTEXT = 25;
  /** Node. */
  public int JJTASJSONOBJECTBYPATH = 26;
  /** Node. */
  public int JJTASTEXTBYPATH = 27;
  /** Node. */
  public int JJTJSONNODE = 28;
  /** Node. */
  public int JJTARRAYINDEX = 29;
  /** Node. */
  public int JJTCALL = 30;
  /** Node. */
  public int JJTPARAMS = 31;
  /** Node. */
  public int JJTSELECT = 32;
  /** Node. */
  public int JJTUPDATE = 33;
  /** Node. */
  public int JJTWRITE_ACTIVE = 34;
  /** Node. */
  public int JJTSEARCH_CONDITION = 35;
  /** Node. */
  public int JJTVOID = 36;
  /** Node. */
  public int JJTLOGICAL = 37;
  /** Node. */
  public int JJTBOOLEAN_PRIMARY = 38;
  /** Node. */
  public int JJTPREDICATE = 39;
  /** Node. */
  public int JJTCOMPARISON_PREDICATE = 40;
  /** Node. */
  public int JJTINSERT = 41;
  /** Node. */
  public int JJTINACTIVE = 42;
  /** Node. */
  public int JJTDELETE = 43;
  /** Node. */
  public int JJTQUERY_EXPRESSION = 44;
  /** Node. */
  public int JJTTABLE_EXPRESSION = 45;
  /** Node. */
  public int JJTFROM_CLAUSE = 46;
  /** Node. */
  public int JJTWHERE_CLAUSE = 47;
  /** Node. */
  public int JJTORDER_BY_CLAUSE = 48;
  /** Node. */
  public int JJTSORT_SPECIFICATION_LIST = 49;
  /** Node. */
  public int JJTSORT_SPECIFICATION = 50;
  /** Node. */
  public int JJTSORT_KEY = 51;
  /** Node. */
  public int JJTORDERING_SPECIFICATION = 52;
  /** Node. */
  public int JJTSELECT_LIST = 53;
  /** Node. */
  public int JJTASTERISK = 54;
  /** Node. */
  public int JJTDIVIDE = 55;
  /** Node. */
  public int JJTSELECT_SUBLIST = 56;
  /** Node. */
  public int JJTDERIVED_COLUMN = 57;
  /** Node. */
  public int JJTAS_CLAUSE = 58;
  /** Node. */
  public int JJTSETVALUE = 59;
  /** Node. */
  public int JJTASN1VALUE = 60;
  /** Node. */
  public int JJTNULLVALUE = 61;
  /** Node. */
  public int JJTBYTEA = 62;
  /** Node. */
  public int JJTWILDCARD = 63;
  /** Node. */
  public int JJTINSERT_COLUMN_LIST = 64;
  /** Node. */
  public int JJTCOLUMN_NAME_LIST = 65;
  /** Node. */
  public int JJTVALUELIST = 66;
  /** Node. */
  public int JJTVALUE_EXPRESSION = 67;
  /** Node. */
  public int JJTLOGICALEXPRESSION = 68;
  /** Node. */
  public int JJTAND = 69;
  /** Node. */
  public int JJTOR = 70;
  /** Node. */
  public int JJTRELATIONAL = 71;
  /** Node. */
  public int JJTADDITIVEEXPRESSION = 72;
  /** Node. */
  public int JJTPLUS = 73;
  /** Node. */
  public int JJTMINUS = 74;
  /** Node. */
  public int JJTMULTIPLICATIVEEXPRESSION = 75;
  /** Node. */
  public int JJTMODULO = 76;
  /** Node. */
  public int JJTTRUNC_FUNCTION = 77;
  /** Node. */
  public int JJTADD_FUNCTION = 78;
  /** Node. */
  public int JJTCONTAINS_FUNCTION = 79;
  /** Node. */
  public int JJTCOALESCE_FUNCTION = 80;
  /** Node. */
  public int JJTIS_BIT_SET_FUNCTION = 81;
  /** Node. */
  public int JJTBIT_SET_OR_FUNCTION = 82;
  /** Node. */
  public int JJTIN_FUNCTION = 83;
  /** Node. */
  public int JJTBIT_SET_COUNT_FUNCTION = 84;
  /** Node. */
  public int JJTIS_NULL_FUNCTION = 85;
  /** Node. */
  public int JJTIS_NOT_FUNCTION = 86;
  /** Node. */
  public int JJTPIVOT = 87;
  /** Node. */
  public int JJTPIVOTTABLE = 88;
  /** Node. */
  public int JJTTOSTRING_FUNCTION = 89;
  /** Node. */
  public int JJTTOASCII_FUNCTION = 90;
  /** Node. */
  public int JJTNUMERIC_PRIMARY = 91;
  /** Node. */
  public int JJTCAST = 92;
  /** Node. */
  public int JJTNEWTYPEVAR = 93;
  /** Node. */
  public int JJTSCALAR_SUBQUERY = 94;
  /** Node. */
  public int JJTSUBQUERY = 95;
  /** Node. */
  public int JJTVALUE_EXPRESSION_PRIMARY = 96;
  /** Node. */
  public int JJTTRUE_PARA = 97;
  /** Node. */
  public int JJTFALSE_PARA = 98;
  /** Node. */
  public int JJTINTEGER = 99;
  /** Node. */
  public int JJTCOLUMN_REFERENCE = 100;
  /** Node. */
  public int JJTSET_FUNCTION_SPECIFICATION = 101;
  /** Node. */
  public int JJTSTRINGAGGREGATOR = 102;
  /** Node. */
  public int JJTSEP = 103;
  /** Node. */
  public int JJTDISPLAYHINT = 104;
  /** Node. */
  public int JJTAGGREGATORCOUNT = 105;
  /** Node. */
  public int JJTON = 106;
  /** Node. */
  public int JJTCOLUMN_NAME = 107;
  /** Node. */
  public int JJTCHARSTRING = 108;
  /** Node. */
  public int JJTTABLE_REFERENCE = 109;
  /** Node. */
  public int JJTTABLE_PRIMARY_OR_JOINED_TABLE = 110;
  /** Node. */
  public int JJTDERIVED_TABLE = 111;
  /** Node. */
  public int JJTTABLE_PRIMARY = 112;
  /** Node. */
  public int JJTTABLE_OR_QUERY_NAME = 113;
  /** Node. */
  public int JJTHTTP = 114;
  /** Node. */
  public int JJTHTTPPOST = 115;
  /** Node. */
  public int JJTCOMMANDLINE = 116;
  /** Node. */
  public int JJTBACKLIST = 117;
  /** Node. */
  public int JJTRECORD_STRUCTURE = 118;
  /** Node. */
  public int JJTCOLUMN = 119;
  /** Node. */
  public int JJTJOINED_TABLE = 120;
  /** Node. */
  public int JJTCROSS_JOIN_LATERAL = 121;
  /** Node. */
  public int JJTUNQUALIFIED_JOIN = 122;
  /** Node. */
  public int JJTFULLOUTERJOIN = 123;
  /** Node. */
  public int JJTQUALIFIED_JOIN = 124;
  /** Node. */
  public int JJTJOIN_SPECIFICATION = 125;
  /** Node. */
  public int JJTJOIN_CONDITION = 126;
  /** Node. */
  public int JJTJOIN_TYPE = 127;
  /** Node. */
  public int JJTCROSS_JOIN = 128;
  /** Node. */
  public int JJTTABLE_REFERENCE_LIST = 129;
  /** Node. */
  public int JJTUNIONTABLE = 130;
  /** Node. */
  public int JJTCORRELATION_NAME = 131;
  /** Node. */
  public int JJTMETHOD_NAME = 132;
  /** Node. */
  public int JJTTABLE_NAME = 133;
  /** Node. */
  public int JJTACTUAL_IDENTIFIER = 134;
  /** Node. */
  public int JJTREGULAR_IDENTIFIER = 135;
  /** Node. */
  public int JJTDELIMITED_IDENTIFIER = 136;


  /** Node names. */
  String[] jjtNodeName = {
    "Start",
    "url",
    "createView",
    "json_each",
    "json_typeof",
    "json_object_keys",
    "json_array_length_function",
    "json_pretty_function",
    "array_to_string_function",
    "position_function",
    "array_function",
    "json_array_elements_function",
    "json_array_elements_text_function",
    "json_to_record_function",
    "textarea_to_recordset_function",
    "json_to_recordset_function",
    "xmldata",
    "xpathRoot",
    "xml_columns",
    "xml_column",
    "xml_column_path",
    "xml_column_name",
    "jsonPath",
    "jsonPath2",
    "asJsonObject",
    "asText",
    "asJsonObjectByPath",
    "asTextByPath",
    "jsonNode",
    "arrayIndex",
    "call",
    "params",
    "select",
    "update",
    "write_active",
    "search_condition",
    "void",
    "Logical",
    "boolean_primary",
    "predicate",
    "comparison_predicate",
    "insert",
    "inactive",
    "delete",
    "query_expression",
    "table_expression",
    "from_clause",
    "where_clause",
    "order_by_clause",
    "sort_specification_list",
    "sort_specification",
    "sort_key",
    "ordering_specification",
    "select_list",
    "asterisk",
    "divide",
    "select_sublist",
    "derived_column",
    "as_clause",
    "setValue",
    "asn1Value",
    "nullValue",
    "bytea",
    "wildcard",
    "insert_column_list",
    "column_name_list",
    "valueList",
    "value_expression",
    "LogicalExpression",
    "and",
    "or",
    "Relational",
    "AdditiveExpression",
    "plus",
    "minus",
    "MultiplicativeExpression",
    "modulo",
    "trunc_function",
    "add_function",
    "contains_function",
    "coalesce_function",
    "is_bit_set_function",
    "bit_set_or_function",
    "in_function",
    "bit_set_count_function",
    "is_null_function",
    "is_not_function",
    "pivot",
    "pivotTable",
    "toString_function",
    "toAscii_function",
    "numeric_primary",
    "cast",
    "newTypeVar",
    "scalar_subquery",
    "subquery",
    "value_expression_primary",
    "true_para",
    "false_para",
    "integer",
    "column_reference",
    "set_function_specification",
    "stringAggregator",
    "sep",
    "displayHint",
    "aggregatorCount",
    "on",
    "column_name",
    "CharString",
    "table_reference",
    "table_primary_or_joined_table",
    "derived_table",
    "table_primary",
    "table_or_query_name",
    "http",
    "httppost",
    "commandline",
    "backList",
    "record_structure",
    "column",
    "joined_table",
    "cross_join_lateral",
    "unqualified_join",
    "fullOuterJoin",
    "qualified_join",
    "join_specification",
    "join_condition",
    "join_type",
    "cross_join",
    "table_reference_list",
    "unionTable",
    "correlation_name",
    "method_name",
    "table_name",
    "actual_identifier",
    "regular_identifier",
    "delimited_identifier",
  };

}
