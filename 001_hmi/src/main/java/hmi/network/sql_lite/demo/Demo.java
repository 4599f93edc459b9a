/*
 * Connects to a device over the jdbc:mops HTTP scheme, runs one query and prints it, all through
 * callbacks. The constructor sets up logging and connection options and asks for a connection. The
 * success callback creates a statement whose query callback prints the first result set. Every
 * callback ends the process with System.exit, so the main thread only sleeps until one of them
 * fires.
 */
package hmi.network.sql_lite.demo;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.base.utils.AuthenticationScheme;
import hmi.network.sql_lite.MibConnection;
import hmi.network.sql_lite.MibStatement;
import hmi.network.sql_lite.NavigableResultSet;
import hmi.network.sql_lite.ResultMetaData;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogManager;

/**
 * JVM-only example that connects, reads sysName once, and exits.
 * Arguments: [host [port [user password]]], by default 127.0.0.1 80 admin private.
 */
@GwtIncompatible
public class Demo {

    public static void main(String[] args) throws Exception{
        new Demo(args);
    }

    /**
     * Quiet every logger but WARNING and above, while the console handler passes whatever reaches
     * it.
     */
    private Demo(String... args)  throws Exception{
        String s = ".level=WARNING\njava.util.logging.ConsoleHandler.level=FINEST\nhandlers= java.util.logging.ConsoleHandler";
        LogManager lm = LogManager.getLogManager();
        lm.readConfiguration(new ByteArrayInputStream(s.getBytes()));

        // The factory and docHelper entries are the options handed to getConnection.
        Map info = new HashMap();
        info.put("factory", new MibConnection.JavaNativeFactory());
        info.put("docHelper", new XmlJavaDocHelper());
        String url = "jdbc:mops:http://" + (args.length > 0 ? args[0] : "127.0.0.1") + ":" + (args.length > 1 ? args[1] : "80");

        // User and password come from args[2] and args[3] independently, so giving only a user
        // keeps the password "private"; the password is turned into bytes with the platform
        // default charset.
        MibConnection.getConnection(url,
                new AuthenticationScheme(args.length > 2 ? args[2] : "admin", (args.length > 3 ? args[3] : "private").getBytes()),
                info, new AsyncCallback<MibConnection>() {
                    @Override
                    public void onFailure(Exception e){
                        System.out.println("onFailure: "+e.toString());
                        System.exit(0);
                    }
                    @Override
                    public void onSuccess(MibConnection t) {
                        accessData(t);
                    }
                });

        // Keeps main from returning before a callback runs; the callbacks end the process, so this
        // sleep is not meant to run out.
        Thread.sleep(1000000);
    }

    private static void accessData(MibConnection c){
        MibStatement statement = c.createStatement();
        statement.executeQuery("select sysName from system", new MibStatement.SelectCB() {
            @Override
            public void onOk(List<NavigableResultSet> result) {
                // Only the first result set is printed, matching the single select statement.
                printResult(result.iterator().next());
                System.exit(0);
            }
            @Override
            public void onFailure(Exception ex) {
                System.out.println("onFailure: "+ex.toString());
                System.exit(0);
            }
        });
    }

    /**
     * Prints the column labels on one line, then each row with tab-separated values; columns are
     * numbered from 1.
     */
    private static void printResult(NavigableResultSet rs){
        try {
            ResultMetaData rsmd = rs.getMetaData();
            for (int col = 1; col <= rsmd.getColumnCount(); col++) {
                System.out.print(rsmd.getColumnLabel(col) + " ");
            }
            System.out.println();
            while (rs.next()){
                for (int col = 1; col <= rsmd.getColumnCount(); col++) {
                    System.out.print(rs.getObject(col, Object.class) + "\t");
                }
                System.out.println();
            }
        }catch (SQLException ex){
            // A read error is printed rather than rethrown, so the caller still goes on to
            // System.exit.
            ex.printStackTrace();
        }
    }
}
