package hmi.network.sql_lite;

import hmi.dom.base.XmlDocHelper;
import hmi.network.mib.Mib;
import hmi.network.mib.MibUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Compute a string consisting of SQL statements to a List of Statements. Each
 * Statement represents an executable SQL query.
 */
public class SQLTransformer {
	private final Mib mib;

	private final MibUtils.DataResource mibStreamResource;

	private final Map<String, Node> viewMap;

	/**
	 * The parser keeps static state shared by all instances, so init and every use of SQLParser
	 * are guarded by LOCK.
	 */
	private static boolean init = false;

	private final static Object LOCK = new Object();

	private final static Logger LOGGER = Logger.getLogger("SQL.parser");

	private final XmlDocHelper xmlHelper;

	/**
	 * The parser is initialized before the null check, so this happens even when the constructor
	 * throws.
	 */
	SQLTransformer(Mib mib, MibUtils.DataResource mibStreamResource, Map<String, Node> viewMap, XmlDocHelper xmlHelper) {
		// generate parser
		// this code is just executed once
		this.initSQLParser();
		this.mib = mib;
		this.mibStreamResource=mibStreamResource;

		this.viewMap = viewMap;
        if (xmlHelper==null){
            throw new IllegalArgumentException();
        }
        this.xmlHelper = xmlHelper;

	}

	/**
	 * Creates one SQLParser over an empty stream, only once per class. Later parses reuse its
	 * static state through ReInit.
	 */
	private void initSQLParser() {
		synchronized (LOCK) {
			if (!init) {
				new SQLParser(new InputStream() {
					@Override
					public int read() throws IOException {
						return -1;
					}
				});
				init = true;
			}
		}

	}

    /**
     * Parses the given statements, wrapping any exception in a
     * {@code RuntimeException}.
     * 
     * @param sql
     *            The statement.
     */

    public List<Statement> compute2(String sql) {
        try {
            return compute3(sql);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
	/**
	 * Parses the statement present in {@code sql}.
	 * 
	 * @param sql SQL statement.
	 *           
	 * @param stmtClass
	 *            {@code Class} instance representing {@code Statement}.
	 * @return A {@code Statement} object instance of type {@code stmtClass}.
	 * @throws IllegalArgumentException
	 *             if {@code sql} contains more than one statement.
	 */
	public <T> T computeSingle(String sql, Class<T> stmtClass) {
        try {

            // An empty sql gives an empty list, so get(0) throws IndexOutOfBoundsException. Parse
            // errors arrive wrapped in RuntimeException.
            List<Statement> stmts = compute2(sql);
            if (stmts.size() > 1) {
                throw new IllegalArgumentException(sql + " contains more than one sql statement");
            }
            return (T) stmts.get(0);
        }catch (ClassCastException e) {
            throw new RuntimeException(e);
        }
	}
    public <T> T computeSingle2(String sql, Class<T> stmtClass) throws SQLException {
        try {

            // An empty sql gives an empty list here too, and get(0) then throws
            // IndexOutOfBoundsException.
            List<Statement> stmts = compute3(sql);
            if (stmts.size() > 1) {
                throw new SQLSyntaxErrorException(sql + " contains more than one sql statement");
            }
            return (T) stmts.get(0);
        }catch (ClassCastException e) {
            throw new SQLSyntaxErrorException(sql+ " is not of type: " + stmtClass);
        }
    }



	/**
     * Parses the given {@code statements}
     * @param sql SQL statements.
     * @return the {@code List} of {@code Statement}s.
     * @throws SQLException If an error occurs.
     */
	public List<Statement> compute3(String sql) throws SQLException {
		 // Only the exact empty string skips parsing; whitespace-only input still goes to the
		 // parser.
		 if (sql.isEmpty()){
			 return Collections.emptyList();
		 }
		return this.getStmtList(this.parse(sql), sql);
	}

	/**
	 * 
	 * Parse {@code Statement}s to the root node of its parse tree.
	 * 
	 * @param sql SQL statements to parse
	 * @return Returns the root of the node representing the parsed statements.
	 * @throws SQLSyntaxErrorException
	 */
	public SQLStart parse(String sql) throws SQLSyntaxErrorException {
		// ReInit followed by Start must not interleave with another parse, so both run under LOCK.
		synchronized (LOCK) {
			SQLParser.ReInit(new StringReader(sql));

			SQLStart start;
			try {
				start = SQLParser.Start();
			} catch (TokenMgrError | ParseException error) {
				throw new SQLSyntaxErrorException("Parse error in statement: " + sql, error);
			}

			return start;

		}
	}

	public SQLsearch_condition parseSearchCondition(String sql) throws SQLException {
		try {
			synchronized (LOCK) {
				SQLParser.ReInit(new StringReader(sql));
				return SQLParser.search_condition();
			}
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Convert the tree of nodes to a list of Statements.
	 * 
	 * @param n
	 *            The root node of the tree.
	 * @param statements
	 *            The query string.
	 * @return List of Statements.
	 */
	public List<Statement> getStmtList(SQLStart n,String statements) throws SQLException {
		List<Statement> stmtList = new ArrayList<>();

		// A limit of -1 keeps trailing empty pieces, so "a;" gives ["a", ""]. The i-th parsed
		// statement takes the i-th piece as its text.
		String[] statementArray =statements.split(";",  -1);
		for (int i = 0; i < n.jjtGetNumChildren(); i++) {
			Node node = n.jjtGetChild(i);

			SimpleNode sn;
			// At FINE level, the tree dump and a blank line go to standard output.
			if (LOGGER.isLoggable(Level.FINE)) {
				sn = (SimpleNode) node;
				sn.dump("");
				System.out.println();
			}
			String statement = statementArray[i];
			Statement stmt;
			if (node instanceof SQLselect) {
				stmt = new SelectStmt(this.xmlHelper,mib, mibStreamResource, this, this.viewMap, (SQLselect) node, statement);
			} else if (node instanceof SQLupdate) {
				stmt = new UpdateStmt(this.mib, mibStreamResource, (SQLupdate) node, statement);
			} else if (node instanceof SQLinsert) {
				stmt = new InsertIntoStmt(this.mib,mibStreamResource, (SQLinsert) node, statement);
			} else if (node instanceof SQLdelete) {
				stmt = new DeleteFromStmt(this.mib,mibStreamResource, (SQLdelete) node, statement);
			} else if (node instanceof SQLcreateView) {
				stmt = new ViewStmt(this.mib, (SQLcreateView) node);
			} else if (node instanceof SQLcall) {
				stmt = new CallStmt((SQLcall) node);
			} else {
				// The first unsupported node aborts the whole list; no statements are returned.
				throw new SQLFeatureNotSupportedException(node.toString());
			}

			stmtList.add(stmt);
		}

		return stmtList;
	}

	Mib getMib() {
		return this.mib;
	}

	MibUtils.DataResource getMibResource() {
		return this.mibStreamResource;
	}

}
