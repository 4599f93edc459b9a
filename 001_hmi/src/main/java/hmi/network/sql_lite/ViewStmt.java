/*
 * Holds the create-view parse-tree root; the Mib argument is accepted but never stored.
 */
package hmi.network.sql_lite;

import hmi.network.mib.Mib;

/**
 * Encapsulation of a create-view statement.
 * 
 */
class ViewStmt implements Statement
{
	private final SQLcreateView root;
	
	ViewStmt(Mib mib, SQLcreateView sqLcreateView) {
		root = sqLcreateView;
	}

	SQLcreateView getRoot() {
		return root;
	}
}
