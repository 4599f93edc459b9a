/*
 * Loads MIB modules from a folder, then opens two SNMPv1 connections that share one options map,
 * factory and loaded MIB. Each connection, on success, runs the same sysName query and prints the
 * rows. A connection or query failure prints the error and ends the whole process, taking the
 * other connection with it. A successful query does not exit, so after both results print the main
 * thread waits out its long sleep and then prints "finished".
 */
package hmi.network.sql_lite.demo;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.base.utils.AuthenticationScheme;
import hmi.network.mib.Mib;
import hmi.network.mib.MibLoader;
import hmi.network.snmp.MultiChannelHandler;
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
 * Opens two connections with one shared setup and prints sysName from each.
 * Arguments: [host:port host:port [community [mibFolder]]], by default 127.0.0.1:161 127.0.0.1:1161 public and the
 * folder of the example modules, 001_hmi/src/test/resources/mibs; the MIBs are the folder's *.mib files.
 */
@GwtIncompatible
public class MultiDemo {

    public static void main(String[] args) throws Exception{
        new MultiDemo(args);
    }

    private MultiDemo(String... args)  throws Exception{
        String s = ".level=WARNING\njava.util.logging.ConsoleHandler.level=FINEST\nhandlers= java.util.logging.ConsoleHandler";
        LogManager lm = LogManager.getLogManager();
        lm.readConfiguration(new ByteArrayInputStream(s.getBytes()));
        Mib mib = new Mib();
        new MibLoader(mib).setSingleThreaded(true).loadMibs((args.length > 3 ? args[3] : "001_hmi/src/test/resources/mibs") + "/*.mib");

        Map info = new HashMap();
        // One factory instance, with one multi-channel handler, is placed in the options map that
        // both connections receive, so they share it.
        info.put("factory", new MibConnection.JavaNativeFactory(2000, 3, new MultiChannelHandler(1, 200)));
        info.put("docHelper", new XmlJavaDocHelper());
        // The loaded MIB is passed in the options map.
        info.put("mib", mib);

        String community = args.length > 2 ? args[2] : "public";
        String url = "jdbc:snmp:udp://" + (args.length > 1 ? args[0] : "127.0.0.1:161") + "?snmpVersion=1&snmpCommunity=" + community;
        openConnection(url, info);
        // The second URL differs only in its host:port; with no arguments it points to port 1161.
        url = "jdbc:snmp:udp://" + (args.length > 1 ? args[1] : "127.0.0.1:1161") + "?snmpVersion=1&snmpCommunity=" + community;
        openConnection(url, info);
        // Gives both asynchronous connections time to report; nothing ends the process early on
        // success.
        Thread.sleep(1000000);
        System.out.println("finished");
    }

    private void openConnection(String url, Map info){
        // The credentials are fixed and do not come from the arguments.
        MibConnection.getConnection(url,
                new AuthenticationScheme("admin", "private".getBytes()),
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

    }

    private static void accessData(MibConnection c){
        MibStatement statement = c.createStatement();
        // The table is named with its module prefix, SNMPv2_MIB.system.
        statement.executeQuery("select sysName from SNMPv2_MIB.system", new MibStatement.SelectCB() {
            @Override
            public void onOk(List<NavigableResultSet> result) {
                // Unlike the single-connection example, this does not exit, so the second
                // connection can still print its result.
                printResult(result.iterator().next());
            }
            @Override
            public void onFailure(Exception ex) {
                System.out.println("onFailure: "+ex.toString());
                System.exit(0);
            }
        });
    }

    /**
     * Prints the labels, then each row with tab-separated values, using 1-based column numbers.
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
                    System.out.print(rs.getObject(col, Object.class)+ "\t");
                }
                System.out.println();
            }
        }catch (SQLException ex){
            // A read error is only printed; the other connection keeps running.
            ex.printStackTrace();
        }
    }
}
