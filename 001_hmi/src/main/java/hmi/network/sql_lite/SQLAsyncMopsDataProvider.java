/*
 * Translates SQL queries and DML statements into NetConf-style XML requests for a MIB, sends them
 * over the client channel as tunnel messages, and delivers results only through SelectCB or DmlCB
 * callbacks. A one-permit semaphore is acquired before every send made here and released at the
 * start of both the response and error callbacks, so sends from this class go out one at a time. A
 * DML list is either sent as one combined request or chained, each statement being sent from the
 * previous statement's onOk. Filtered updates and deletes first run a select, then write each
 * matching row by its index, again chained through callbacks. Queries that need no MOPS request
 * are answered locally or through the restconf channel.
 */
package hmi.network.sql_lite;

import hmi.dom.base.XmlDocHelper;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.http.tunnel.HttpTunnelMessage;
import hmi.network.mib.MibAttribute;
import hmi.network.mib.ObjectName;
import hmi.network.mib.ObjectType;
import hmi.network.mib.constants.SNMPv2_TC;
import hmi.network.mib.table.ClientChannel;
import hmi.network.mib.table.Request;
import hmi.network.mib.table.RequestCallback;
import hmi.network.mib.table.Response;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class SQLAsyncMopsDataProvider extends SQLMopsDataProvider {
  /**
   * Holds its single permit from just before sendRequest until the response or error callback
   * runs. Each callback releases it before doing anything else, because follow-up requests are
   * sent from inside those callbacks and would otherwise block forever on acquire.
   */
  private final Semaphore connectionSema = new Semaphore(1);

  SQLAsyncMopsDataProvider(
      ClientChannel connection, ClientChannel restconfChannel, XmlDocHelper xmlDocHelper,
      Map<String, Object> propInfo) {
    super(connection, restconfChannel, xmlDocHelper, propInfo);
  }

  /**
   * Turns the inherited synchronous overload into a callback result: its update counts go to onOk,
   * and an SQLException raised while evaluating the reply goes to onFailure instead of
   * propagating.
   */
  private void evaluateDMLResponse(Integer updateCount, String received, MibStatement.DmlCB cb,
      NetconfRequest request) throws SQLException {
    try {
      cb.onOk(evaluateDMLResponse(updateCount, received, request));
    } catch (SQLException e) {
      cb.onFailure(e);
    }
  }

  /**
   * Evaluates the reply to a combined DML request. If the reply holds exactly one ok element and
   * its message-id matches, each statement counts as one processed row, so three statements give
   * onOk(1, 1, 1). Otherwise the reply is searched for attribute errors.
   */
  private void evaluateAllDMLResponse(Integer updates, String received, MibStatement.DmlCB cb,
      NetconfRequest request) throws SQLException {
    try {
      Document doc = xmlHelper.parseDocument(received);
      // The message-id is read from the first rpc-reply element in both branches below.
      NodeList rpcReply = doc.getElementsByTagName("rpc-reply");
      NodeList nl = doc.getDocumentElement().getElementsByTagName("ok");
      if (nl.getLength() == 1) {
        String messageId = ((Element) rpcReply.item(0)).getAttribute("message-id");
        // The comparison is textual: request.messageId 42 matches only the attribute value "42".
        if (messageId.equals(Integer.toString(request.messageId))) {
          Integer[] processed = new Integer[updates];
          Arrays.fill(processed, 1);
          cb.onOk(processed);
        } else {
          cb.onFailure(new SQLException("NetConf MessageID does not match"));
        }

      } else {
        String messageId = ((Element) rpcReply.item(0)).getAttribute("message-id");
        if (messageId.equals(Integer.toString(request.messageId))) {
          // Only the first Attribute element carrying an error attribute is acted on, because the
          // return after the inner loop ends the scan.
          nl = doc.getDocumentElement().getElementsByTagName("Attribute");
          boolean cbCalled = false;
          for (int i = 0; i < nl.getLength(); i++) {
            Element attribute = (Element) nl.item(i);
            Attr errorAttr = attribute.getAttributeNode("error");
            if (errorAttr != null) {
              // nl and i are reused for the extendedErrorHandling elements. Each element with a
              // path attribute reports its own failure, so cb can receive several onFailure calls
              // for one reply.
              nl = doc.getDocumentElement().getElementsByTagName("extendedErrorHandling");
              for (i = 0; i < nl.getLength(); i++) {
                attribute = (Element) nl.item(i);
                Attr pathAttr = attribute.getAttributeNode("path");
                if (pathAttr != null) {
                  cb.onFailure(SQLExtendedErrorException.create(mib, pathAttr.getValue(), "", errorAttr.getValue(),
                      getChildContent(attribute.getChildNodes())));
                  cbCalled = true;
                }
              }
              // With no path-carrying extendedErrorHandling element, the bare error attribute
              // value becomes the message of a plain SQLException.
              if (!cbCalled) {
                callOnFailure(new SQLException(errorAttr.getValue()), cb);
              }
              return;
            }
          }
          // A reply with no attribute errors succeeds, as a single statement's reply does.
          Integer[] processed = new Integer[updates];
          Arrays.fill(processed, 1);
          cb.onOk(processed);
        } else {
          cb.onFailure(new SQLException("NetConf MessageID does not match"));
        }
      }
    } catch (hmi.dom.base.ParseException ex) {
      // A parse failure is thrown rather than passed to cb; the response callbacks that call this
      // method catch it and forward it to onFailure.
      throw new SQLException(ex);
    }
  }

  /**
   * When the where clause resolves to index values, one delete by index is enough; otherwise the
   * matching rows are selected first and deleted one at a time.
   */
  private void executeDeleteWithoutFilterSupport(DeleteFromStmt deleteStmt, MibStatement.DmlCB cb)
      throws SQLException {
    AbstractStmt.Value[] indexValues = resolveToIndexAttributes(deleteStmt.getTableName().getFullyQualifiedName(),
        deleteStmt.getWhere());
    if (indexValues.length > 0) {
      executeSingleDeleteWithIndex(deleteStmt.getTableName(), indexValues, cb);
    } else {
      executeSingleDeleteWithoutIndex(deleteStmt, cb);
    }
  }

  @Override
  public void executeQuery(List<SelectStmt> selectList, MibStatement.SelectCB callback) throws SQLException {
    // Filled by createSingleQueryRequest for each select, then shared by request building, reply
    // parsing and result evaluation, so the same map instance must reach all three.
    Map<SQLDataProviderAdapter.Key, SQLDataProviderAdapter.RequestData> requestMap =
        new TreeMap<SQLDataProviderAdapter.Key, SQLDataProviderAdapter.RequestData>();
    for (SelectStmt selectStmt : selectList) {
      createSingleQueryRequest(mib, selectStmt, requestMap);
    }
    // Three routes: a MOPS request over the connection, a local answer when no request entries
    // were created, or the restconf channel for the rest.
    if (isMopsRequest(requestMap)) {
      try {
        final NetconfRequest xmlRequest = transformToMopRequest(requestMap);
        String data = xmlHelper.transformToString(xmlRequest.getDocument());
        LOGGER.fine("Send: " + data);
        // A validation failure lands in the outer catch and is thrown to the caller synchronously
        // as an SQLException, before the semaphore is taken.
        validate(data);
        LOGGER.fine("Send: " + data);
        HttpTunnelMessage msg = createMopMessage(data);
        // Blocks the calling thread until the previous request's callback has released the permit;
        // an interrupt here also ends up as an SQLException from the catch below.
        connectionSema.acquire();
        connection.sendRequest(msg, new RequestCallback() {
          @Override
          public void onResponseReceived(Request request, Response response) {
            connectionSema.release();
            try {
              String received = convertXMLByte2String(response.getText());
              LOGGER.fine("Received: " + received);
              validate(received);
              // Fills requestMap from the reply; the result sets built below read from it, one per
              // select, in the same order as selectList.
              transferToInternalData(received, requestMap, xmlRequest);
              if (isLogWriteOnCommitEnabled()) {
                // With log-write-on-commit enabled, the fetched table entries are also copied into
                // commitTableList.
                commitTableList.putAll((Map) requestMap);
              }
              List<NavigableResultSet> l = new ArrayList<NavigableResultSet>();
              for (SelectStmt selectStmt : selectList) {
                l.add(evaluateSingleQueryResponse(mib, selectStmt, null, requestMap));
              }
              callback.onOk(l);
            } catch (SQLException ex) {
              callback.onFailure(ex);
            } catch (IOException ex) {
              callback.onFailure(ex);
            } catch (RuntimeException e) {
              callback.onFailure(e);
            }
          }

          @Override
          public void onError(Request request, Exception exception) {
            connectionSema.release();
            // An IllegalStateException from the channel is treated as a lost connection and
            // reported as a non-transient connection exception with its own SQL state.
            if (exception instanceof IllegalStateException) {
              //Connection lost
              exception = new SQLNonTransientConnectionException("Connection is closed", "08M13", 0);
            }
            callOnFailure(exception, callback);
          }
        });
      } catch (Exception ex) {
        throw new SQLException(ex);
      }
    } else if (requestMap.isEmpty()) {
      // An empty map means no remote data was needed, so the selects are answered locally.
      processLocalRequest(requestMap, selectList, callback);
    } else {
      processRestconfRequest(requestMap, selectList, callback, this.restconfChannel, this.propInfo);
    }
  }

  @Override
  public void execute(List<DMLStmt> dmlStmtList, MibStatement.DmlCB cb) throws SQLException {
    // Uses empty Properties, so canExecuteInOneRequest decides only from its defaults.
    executeDMLListWithoutFilterSupport(dmlStmtList, new Properties(), cb);
  }

  @Override
  public void execute(List<DMLStmt> dmlStmtList, Properties properties, MibStatement.DmlCB cb)
      throws SQLException {
    executeDMLListWithoutFilterSupport(dmlStmtList, properties, cb);
  }

  private void executeDMLListWithoutFilterSupport(List<DMLStmt> dmlStatementList, Properties properties,
      MibStatement.DmlCB cb) throws SQLException {
    // One combined request when the properties allow it; otherwise each statement is sent
    // separately.
    if (canExecuteInOneRequest(properties)) {
      executeAllUpdate(dmlStatementList, cb);
    } else {
      // Statements are sent one after another, each from the callback of the previous one
      final Iterator<DMLStmt> dmlStmtIt = dmlStatementList.iterator();
      MibStatement.DmlCB singleCB = new MibStatement.DmlCB() {
        // Running total across the chained statements; a null count adds 0, so counts 1, null and
        // 2 give a total of 3.
        Integer updateCount = 0;

        @Override
        public void onOk(Integer... updateCount) {
          this.updateCount += updateCount[0] == null ? 0 : updateCount[0];
          if (dmlStmtIt.hasNext()) {
            try {
              // The same callback object is passed on, so its total keeps growing. A failure while
              // starting the next statement goes straight to the caller's cb.
              executeSingleDML(dmlStmtIt.next(), this);
            } catch (Exception ex) {
              cb.onFailure(ex);
            }
          } else {
            // After the last statement the caller gets one summed count, not one count per
            // statement.
            cb.onOk(this.updateCount);
          }
        }

        @Override
        public void onFailure(Exception e) {
          callOnFailure(e, cb);
        }
      };
      // Starts the chain with the first statement. The list must hold at least one statement,
      // since next() on an empty iterator throws NoSuchElementException.
      executeSingleDML(dmlStmtIt.next(), singleCB);
    }
  }

  /**
   * Dispatches on the statement's runtime type; only the three types tested here start a request.
   */
  private void executeSingleDML(DMLStmt dmlStmt, MibStatement.DmlCB cb) throws SQLException {
    if (dmlStmt instanceof UpdateStmt) {
      executeUpdateWithoutFilterSupport((UpdateStmt) dmlStmt, cb);
    } else if (dmlStmt instanceof InsertIntoStmt) {
      executeInsertInto((InsertIntoStmt) dmlStmt, cb);
    } else if (dmlStmt instanceof DeleteFromStmt) {
      executeDeleteWithoutFilterSupport((DeleteFromStmt) dmlStmt, cb);
    }
  }

  private void executeUpdateWithoutFilterSupport(UpdateStmt updateStmt, MibStatement.DmlCB cb) throws SQLException {
    MibAttribute attr = mib.getMibAttribute(updateStmt.getFullyQualifiedTableName());
    SQLsearch_condition whereNode = updateStmt.getWhere();
    // A non-entry table with no where clause is written directly with an empty index; all other
    // updates go through the select-then-write path.
    if (!attr.isEntry() && whereNode == null) {
      executeSingleUpdateWithIndex(updateStmt, new AbstractStmt.Value[0], cb);
    } else {
      executeSingleUpdateWithoutIndex(updateStmt, cb);
    }
  }

  private void executeAllUpdate(final List<DMLStmt> dmlStatementList, final MibStatement.DmlCB cb)
      throws SQLException {
    try {
      // One request covers the whole list, and the reply is judged against the list size by
      // evaluateAllDMLResponse.
      final NetconfRequest xmlRequest = createRequest(dmlStatementList);
      String data = xmlHelper.transformToString(xmlRequest.getDocument());
      validate(data);
      LOGGER.fine("Send: " + data);
      HttpTunnelMessage msg = createMopMessage(data);
      connectionSema.acquire();
      connection.sendRequest(msg, new RequestCallback() {
        @Override
        public void onResponseReceived(Request request, Response response) {
          connectionSema.release();
          try {
            String received = convertXMLByte2String(response.getText());
            LOGGER.fine("Received: " + received);
            validate(received);
            evaluateAllDMLResponse(dmlStatementList.size(), received, cb, xmlRequest);
          } catch (SQLException | IOException | RuntimeException e) {
            cb.onFailure(e);
          }
        }

        @Override
        public void onError(Request request, Exception exception) {
          connectionSema.release();
          callOnFailure(exception, cb);
        }
      });
    } catch (Exception ex) {
      throw new SQLException(ex);
    }
  }

  /**
   * indexValues select the target row; an empty array is used for non-entry tables.
   */
  private void executeSingleUpdateWithIndex(final UpdateStmt updateStmt, AbstractStmt.Value[] indexValues,
      final MibStatement.DmlCB cb) throws SQLException {
    try {
      final NetconfRequest xmlRequest = createUpdateRequest(updateStmt, indexValues);
      String data = xmlHelper.transformToString(xmlRequest.getDocument());
      validate(data);
      LOGGER.fine("Send: " + data);
      HttpTunnelMessage msg = createMopMessage(data);
      connectionSema.acquire();
      connection.sendRequest(msg, new RequestCallback() {
        @Override
        public void onResponseReceived(Request request, Response response) {
          connectionSema.release();
          try {
            String received = convertXMLByte2String(response.getText());
            LOGGER.fine("Received: " + received);
            validate(received);
            // A single indexed update is expected to affect one row.
            evaluateDMLResponse(1, received, cb, xmlRequest);
          } catch (SQLException | IOException | RuntimeException e) {
            cb.onFailure(e);
          }
        }

        @Override
        public void onError(Request request, Exception exception) {
          connectionSema.release();
          callOnFailure(exception, cb);
        }
      });
    } catch (Exception ex) {
      throw new SQLException(ex);
    }
  }

  private void executeSingleDeleteWithIndex(ObjectName tableName, AbstractStmt.Value[] indexValues,
      MibStatement.DmlCB cb) throws SQLException {
    try {
      final NetconfRequest xmlRequest = createDeleteRequest(tableName, indexValues);
      String data = xmlHelper.transformToString(xmlRequest.getDocument());
      validate(data);
      LOGGER.fine("Send: " + data);
      HttpTunnelMessage msg = createMopMessage(data);
      connectionSema.acquire();
      connection.sendRequest(msg, new RequestCallback() {
        @Override
        public void onResponseReceived(Request request, Response response) {
          connectionSema.release();
          try {
            String received = convertXMLByte2String(response.getText());
            LOGGER.fine("Received: " + received);
            validate(received);
            evaluateDMLResponse(1, received, cb, xmlRequest);
          } catch (SQLException | IOException | RuntimeException e) {
            cb.onFailure(e);
          }
        }

        @Override
        public void onError(Request request, Exception exception) {
          connectionSema.release();
          callOnFailure(exception, cb);
        }
      });
    } catch (Exception ex) {
      throw new SQLException(ex);
    }
  }

  private void executeSingleUpdateWithoutIndex(final UpdateStmt updateStmt, final MibStatement.DmlCB cb)
      throws SQLException {
    // Builds a select over the same table and where clause to find the rows to update; delete
    // passes false for the last argument instead.
    SelectStmt selectStmt = generateSelectStmtFromWhere(updateStmt.getFullyQualifiedTableName(),
        updateStmt.getWhere(), true);
    executeQuery(Arrays.asList(selectStmt), new MibStatement.SelectCB() {
      @Override
      public void onOk(List<NavigableResultSet> result) {
        NavigableResultSet rs = result.get(0);
        try {
          // Keeps only the rows that satisfy the update's where clause.
          List<NavigableResultSet.Entry> l = ((NavigableResultSetImpl) rs).getEntryList(updateStmt.getWhere(), null);
          final Iterator<NavigableResultSet.Entry> it = l.iterator();
          // Each successful row write adds one, whatever count the write reported, then starts the
          // next row. With three matching rows the count goes 1, 2, 3, and the caller receives
          // onOk(3).
          MibStatement.DmlCB writeCB = new MibStatement.DmlCB() {
            int updateCount = 0;

            @Override
            public void onFailure(Exception caught) {
              cb.onFailure(caught);
            }

            @Override
            public void onOk(Integer... updateCount) {
              this.updateCount++;
              executeUpdateFromIndexResult(it, this, this.updateCount);
            }
          };
          // Starts with count 0; if no row matched, the else branch of
          // executeUpdateFromIndexResult reports 0 at once.
          executeUpdateFromIndexResult(it, writeCB, 0);
        } catch (Exception e) {
          cb.onFailure(e);
        }
      }

      // True only when the table has a RowStatus column, the update does not set it, the row is
      // currently ACTIVE, isWriteActiveAll is false, and no column in the statement's active list
      // is being set.
      private boolean isWriteRowStatusInactiveRequired(UpdateStmt updateStmt, NavigableResultSet.Entry indexEntry)
          throws SQLException {
        boolean required = false;
        MibAttribute mibAttr = mib.getMibAttribute(updateStmt.getFullyQualifiedTableName());
        if (mibAttr instanceof ObjectType) {
          ObjectType rowStatus = ((ObjectType) mibAttr).getRowStatusAttribute();
          if (rowStatus != null) {
            // The current RowStatus comes from the selected entry, so the select must have
            // returned that column.
            Integer currentRowStatusValue = indexEntry.getObject(rowStatus.getName(), Integer.class);
            required = !updateStmt.isValueUpdated(rowStatus.getName());
            required &= (currentRowStatusValue.equals(SNMPv2_TC.RowStatus.ACTIVE.getValue()));
            required &= !updateStmt.isWriteActiveAll();
            for (String active : updateStmt.getActveList()) {
              if (updateStmt.isValueUpdated(active)) {
                required = false;
                break;
              }
            }
          }
        }
        return required;
      }

      private void executeUpdateFromIndexResult(final Iterator<NavigableResultSet.Entry> it,
          final MibStatement.DmlCB writeCB, final int updateCount) {
        if (it.hasNext()) {
          NavigableResultSet.Entry entry = it.next();
          try {
            if (isWriteRowStatusInactiveRequired(updateStmt, entry)) {
              // Set the row to notInService first, then write the values together with active again
              final ObjectType rowStatus = mib.getObjectType(updateStmt.getFullyQualifiedTableName())
                  .getRowStatusAttribute();
              // The first statement sets only RowStatus to NOT_IN_SERVICE and is applied to this
              // row's index.
              UpdateStmt updateStmtWithRowStatusNotInService = processor.computeSingle(
                  "update  " + updateStmt.getTableName().getName() + " set " + rowStatus.getName() + " = "
                      + SNMPv2_TC.RowStatus.NOT_IN_SERVICE.getValue(), UpdateStmt.class);
              executeSingleUpdateWithIndex(updateStmtWithRowStatusNotInService,
                  buildIndexVariables(updateStmt.getTableName(), entry), new MibStatement.DmlCB() {

                    @Override
                    public void onOk(Integer... updateCount) {
                      try {
                        // Rebuilds the caller's update with every original value plus RowStatus
                        // set back to ACTIVE. It is sent to the same index with writeCB, so the
                        // row count advances only after this second write succeeds.
                        StringBuilder sb = new StringBuilder(
                            "update  " + SQLUtils.convertToSQLIdentifier(updateStmt.getFullyQualifiedTableName())
                                + " set ");
                        boolean first = true;
                        // The first flag puts a comma before every value except the first.
                        for (AbstractStmt.Value value : updateStmt.getValues()) {
                          if (!first) {
                            sb.append(", ");
                          } else {
                            first = false;
                          }
                          sb.append(value.getName()).append(" = ")
                              .append(SQLUtils.convert2SQLStringValue(value.getValue()));
                        }
                        sb.append(", ").append(rowStatus.getName()).append(" = ")
                            .append(SNMPv2_TC.RowStatus.ACTIVE.getValue());
                        UpdateStmt updateStmtWithIndex = processor.computeSingle(sb.toString(),
                            UpdateStmt.class);
                        executeSingleUpdateWithIndex(updateStmtWithIndex,
                            buildIndexVariables(updateStmt.getTableName(), entry), writeCB);

                      } catch (Exception ex) {
                        cb.onFailure(ex);
                      }
                    }

                    @Override
                    public void onFailure(Exception ex) {
                      cb.onFailure(ex);
                    }
                  });
            } else {
              try {
                // Rows that need no RowStatus handling are written with a statement from
                // createUpdateStatement, addressed by this row's index.
                UpdateStmt updateStmtWithIndex = createUpdateStatement(updateStmt);
                executeSingleUpdateWithIndex(updateStmtWithIndex,
                    buildIndexVariables(updateStmt.getTableName(), entry), writeCB);
              } catch (Exception ex) {
                cb.onFailure(ex);
              }
            }
          } catch (Exception ex) {
            cb.onFailure(ex);
          }
        } else {
          // No rows remain: the caller receives the number of rows written successfully.
          cb.onOk(updateCount);
        }
      }

      @Override
      public void onFailure(Exception ex) {
        cb.onFailure(ex);
      }
    });
  }

  @Override
  public boolean supportsSyncAccess() {
    // Returns false, so this provider is used only through its callback-based methods.
    return false;
  }

  private void executeSingleDeleteWithoutIndex(final DeleteFromStmt deleteStmt, final MibStatement.DmlCB cb)
      throws SQLException {
    // Deletes select with false as the last argument, where updates pass true.
    SelectStmt selectStmt = generateSelectStmtFromWhere(deleteStmt.getFullyQualifiedTableName(),
        deleteStmt.getWhere(), false);

    executeQuery(Arrays.asList(selectStmt), new MibStatement.SelectCB() {
      @Override
      public void onOk(List<NavigableResultSet> result) {
        try {
          NavigableResultSet rs = result.get(0);
          List<NavigableResultSet.Entry> l = ((NavigableResultSetImpl) rs).getEntryList(deleteStmt.getWhere(), null);
          final Iterator<NavigableResultSet.Entry> it = l.iterator();
          MibStatement.DmlCB writeCB = new MibStatement.DmlCB() {
            // Unlike the update path, this sums the counts each delete reports; two deletes
            // reporting 1 each give a total of 2.
            int updateCountAll = 0;

            @Override
            public void onFailure(Exception caught) {
              cb.onFailure(caught);
            }

            @Override
            public void onOk(Integer... updateCount) {
              updateCountAll += updateCount[0];
              if (it.hasNext()) {
                try {
                  NavigableResultSet.Entry entry = it.next();
                  executeSingleDeleteWithIndex(deleteStmt.getTableName(),
                      buildIndexVariables(deleteStmt.getTableName(), entry), this);
                } catch (Exception e) {
                  cb.onFailure(e);
                }
              } else {
                // After the last row the caller receives the summed count.
                cb.onOk(updateCountAll);
              }
            }
          };
          try {
            if (it.hasNext()) {
              NavigableResultSet.Entry entry = it.next();
              executeSingleDeleteWithIndex(deleteStmt.getTableName(),
                  buildIndexVariables(deleteStmt.getTableName(), entry), writeCB);
            } else {
              // No matching row: the delete succeeds with a count of 0 and no request is sent.
              cb.onOk(0);
            }
          } catch (Exception e) {
            cb.onFailure(e);
          }
        } catch (Exception e) {
          cb.onFailure(e);
        }
      }

      @Override
      public void onFailure(Exception ex) {
        cb.onFailure(ex);
      }
    });
  }

  /**
   * Inserts are sent as one request, whatever the statement holds.
   */
  private void executeInsertInto(final InsertIntoStmt stmt, final MibStatement.DmlCB cb) throws SQLException {
    try {
      final NetconfRequest xmlRequest = createInsertIntoRequest(stmt);
      String data = xmlHelper.transformToString(xmlRequest.getDocument());
      validate(data);
      LOGGER.fine("Send: " + data);
      HttpTunnelMessage msg = createMopMessage(data);
      connectionSema.acquire();
      connection.sendRequest(msg, new RequestCallback() {
        @Override
        public void onResponseReceived(Request request, Response response) {
          connectionSema.release();
          try {
            String received = convertXMLByte2String(response.getText());
            LOGGER.fine("Received: " + received);
            validate(received);
            // The expected count is the number of value lists in the statement, for example 2 for
            // an insert of two rows.
            evaluateDMLResponse(stmt.getValueList().size(), received, cb, xmlRequest);
          } catch (SQLException | IOException | RuntimeException e) {
            cb.onFailure(e);
          }
        }

        @Override
        public void onError(Request request, Exception exception) {
          connectionSema.release();
          callOnFailure(exception, cb);
        }
      });
    } catch (Exception ex) {
      throw new SQLException(ex);
    }
  }

  @Override
  public void close(AsyncCallback cb) {
    // Only the main connection is closed here, and cb receives the result of that close.
    connection.close(cb);
  }
}
