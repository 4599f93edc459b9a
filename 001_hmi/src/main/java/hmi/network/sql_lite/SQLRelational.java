package hmi.network.sql_lite;

/**
 * Parse tree node for the Relational production.
 *
 */
public class SQLRelational extends SimpleNode {
  /**
   * Create a new instance.
   *
   * @param id Parser Tree Constant ID
   */
  public SQLRelational(int id) {
    // id indexes SQLParserTreeConstants.jjtNodeName, where "Relational" sits at JJTRELATIONAL, 71.
    super(id);
  }

  /**
   * Create a new instance.
   *
   * @param p      Parser instance
   * @param id     Parser Tree Constant ID
   */
  public SQLRelational(SQLParser p, int id) {
    super(p, id);
  }
}
