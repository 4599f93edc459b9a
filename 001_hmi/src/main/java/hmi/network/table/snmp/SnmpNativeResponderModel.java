/*
 * Answers SNMP v1, v2c and v3 requests from a list of ServerTable objects that the constructor
 * sorts by smallest base OID. performRequest decodes the raw bytes, looking up a registered User
 * for v3 to build USM credentials. It then picks a message processing model by message class,
 * clones the request as the response and rewrites its PDU: get and set go to the table whose
 * checkOid accepts the OID, while get-next and get-bulk search every table for the closest
 * successor node. The model decides per binding whether to stop early and finalises the outgoing
 * message; any exception makes performRequest return null, and requests are handled one at a time
 * because it is synchronized.
 */
package hmi.network.table.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.base.asn1.BERException;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.mib.constants.SNMP_FRAMEWORK_MIB;
import hmi.network.mib.table.CommandResponderModel;
import hmi.network.mib.table.MibMessage;
import hmi.network.snmp.Message;
import hmi.network.snmp.MessageV1;
import hmi.network.snmp.MessageV2c;
import hmi.network.snmp.MessageV3;
import hmi.network.snmp.NonTrapPDU;
import hmi.network.snmp.SnmpException;
import hmi.network.snmp.VarBind;
import hmi.network.snmp.usm.USM;
import hmi.network.snmp.usm.USMUtilities;
import hmi.network.table.snmp.messageProcessingModel.MessageProcessingModel;
import hmi.network.table.snmp.messageProcessingModel.MessageProcessingModelFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@GwtIncompatible
public class SnmpNativeResponderModel implements CommandResponderModel {

    /**
     * Same list object the caller passed in; the constructor sorts it in place, and its order
     * decides which table wins in performExactRequest and findSuccessorNodeForOid.
     */
    private final List<ServerTable> tableList;
    private final static Logger LOGGER = Logger.getLogger("MibTable.Snmp.Server");

    /**
     * v3 users added through addUser; parseMessage matches incoming user names against it.
     */
    private final List<User> userTable = new ArrayList<User>();

    public SnmpNativeResponderModel(List<ServerTable> tableList) {
        this.tableList = tableList;
        sortTableList();
    }

    private void sortTableList() {
        Collections.sort(tableList, new Comparator<ServerTable>() {

            public int compare(ServerTable o1, ServerTable o2) {
                Oid one = o1.getSmallestBaseOid();
                Oid two = o2.getSmallestBaseOid();

                for (int i = 0; i < one.getSize(); i++) {
                    if (i >= two.getSize()) {
                        return -1;
                    }
                    if (one.getNodeAt(i) < two.getNodeAt(i)) {
                        return -1;
                    } else if (one.getNodeAt(i) > two.getNodeAt(i)) {
                        return 1;
                    }
                }
                if (two.getSize() > one.getSize()) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Returns the encoded reply wrapped in an SnmpMessage with no address, or null when nothing
     * should be sent; the channels set the destination afterwards.
     */
    public synchronized MibMessage performRequest(MibMessage incomingData) {
        MibMessage outgoingMsg = null;
        try {
            Message incomingMsg = parseMessage(incomingData.getData());
            Message outgoingMessage = performRequestIntern(incomingMsg);
            if (outgoingMessage == null) {
                // A null response calls the trap hook, which does nothing in this class, and the
                // method returns null.
                sendAuthenticationFailureTrap();
            } else {

                if (LOGGER.isLoggable(Level.FINER)) {
                    LOGGER.log(Level.FINER, "outgoing: {0}", outgoingMessage.toString());
                }
                // The return value is discarded; any exception raised here lands in the handlers
                // below, so a response that cannot be encoded produces no reply.
                outgoingMessage.toCodedByteBuffer();
                outgoingMsg = new SnmpMessage(outgoingMessage, null);
            }

        } catch (SnmpException ex) {
            // Decoding failures are logged at FINE only; both handlers return null, so the sender
            // gets no answer.
            LOGGER.log(Level.FINE, "Received data not parsable as a PDU", ex);
            outgoingMsg = null;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot process PDU", ex);
            outgoingMsg = null;
        }

        return outgoingMsg;
    }

    private Message performRequestIntern(Message requestMessage) throws SnmpException {
        MessageProcessingModel model = getMessageProcessingModel(requestMessage);

        // The response starts as a clone of the request so header and security fields carry over
        // and only the PDU is rewritten; a PDU that is not a NonTrapPDU fails the cast below and
        // performRequest treats it as an error.
        Message responseMessage = (Message) requestMessage.clone();

        NonTrapPDU pdu = (NonTrapPDU) responseMessage.getPDU();

        // if processing the incoming message fails, the request isn't processed,
        // but the outgoing message is still prepared and sent back
        if (model.processIncomingMessage(responseMessage)) {
            OctetString securityName = null;
            SNMP_FRAMEWORK_MIB.SnmpSecurityLevel securityLevel = model.getSecurityLevel(requestMessage);

            switch (pdu.getType()) {
                case 160: // get request
                case 163: // set request
                    if (model.supportsRequest(pdu.getType())) {
                        performExactRequest(model, pdu, securityName, securityLevel);
                        // Type 162 is set only after processing, so a PDU type the model does not
                        // support, or one not listed here, goes back with its original type and
                        // bindings.
                        pdu.setType(162); // response
                    }
                    break;
                case 161: // get-next request
                    if (model.supportsRequest(pdu.getType())) {
                        performNextRequest(model, pdu);
                        pdu.setType(162);
                    }
                    break;
                case 165: // get-bulk request
                    if (model.supportsRequest(pdu.getType())) {
                        performBulkRequest(model, pdu, securityName, securityLevel);
                        pdu.setType(162);
                    }


                    break;
            }
        }

        model.processOutgoingMessage(responseMessage);


        return responseMessage;
    }

    protected void sendAuthenticationFailureTrap() {
    }

    /**
     * The first nonRepeaters bindings get one successor each; the rest are walked maxRepetitions
     * times. matchVarBind rewrites entries of the original list in place, so each repetition
     * continues from the previous result: non-repeaters 1, max-repetitions 2 and bindings A, B, C
     * give A1, B1, C1, B2, C2, where B2 is the successor of B1.
     */
    private void performBulkRequest(MessageProcessingModel model, NonTrapPDU pdu, OctetString securityName, SNMP_FRAMEWORK_MIB.SnmpSecurityLevel securityLevel) throws SnmpException {
        List<VarBind> varBindList = pdu.getVarBindList();
        pdu.clearVarBindList();
        // non-repeaters and max-repetitions share the fields of error-status and error-index
        int nonRepeaters = Math.max(pdu.getNonRepeaters(), 0);
        // A zero or negative maxRepetitions adds no repeated bindings, since the outer loop body
        // never runs.
        int maxRepetitions = pdu.getMaxRepetitions();
        // Both fields must be cleared because they held non-repeaters and max-repetitions; left
        // alone, those counts would go back as error status and index.
        pdu.setErrorStatus(0);
        pdu.setErrorIndex(0);
        int i = 0;

        // When the model returns true for a missing successor, the non-repeater pass ends; the
        // repeater pass below still starts at index nonRepeaters.
        while (i < varBindList.size() && i < nonRepeaters) {
            VarBind val = varBindList.get(i);
            if (matchVarBind(val)) {
                pdu.addVarBind(((VarBind) val.clone()));
            } else {
                if (model.processVarBindNullValue(pdu, i + 1, val, varBindList)) {
                    break;
                }
            }
            i += 1;
        }

        for (int j = 0; j < maxRepetitions; j += 1) {
            for (i = nonRepeaters; i < varBindList.size(); i += 1) {
                VarBind val = varBindList.get(i);
                if (matchVarBind(val)) {
                    pdu.addVarBind(((VarBind) val.clone()));
                } else {
                    // A true result ends only the current pass over the repeaters; the next
                    // repetition starts again at index nonRepeaters.
                    if (model.processVarBindNullValue(pdu, i + 1, val, varBindList)) {
                        break;
                    }
                }
            }
        }

    }

    /**
     * Replaces each binding with a clone carrying the next OID and its value across all tables;
     * the original entry stays unchanged and is what the model receives when no successor exists.
     * Indexes passed to the model are 1-based.
     */
    private void performNextRequest(MessageProcessingModel model, NonTrapPDU pdu) throws SnmpException {
        List<VarBind> varBindList = pdu.getVarBindList();
        pdu.clearVarBindList();

        for (int i = 0; i < varBindList.size(); ++i) {
            VarBind val = (VarBind) varBindList.get(i).clone();
            if (matchVarBind(val)) {
                pdu.addVarBind(val);
            } else if (model.processVarBindNullValue(pdu, i + 1, varBindList.get(i), varBindList)) {
                break;
            }
        }
    }

    /**
     * Handles get (160) and set (163) by delegating each binding to the overload below. A non-zero
     * error status set by a table stops the loop with the failing binding appended and its 1-based
     * index recorded. Otherwise the model sees each found and each unmatched binding; a true
     * result returns at once, leaving only the bindings appended so far.
     */
    private void performExactRequest(
            MessageProcessingModel model,
            NonTrapPDU pdu, OctetString securityName,
            SNMP_FRAMEWORK_MIB.SnmpSecurityLevel securityLevel)
            throws SnmpException {

        boolean write = (pdu.getType() == 163);

        List<VarBind> varBindList = pdu.getVarBindList();
        pdu.clearVarBindList();

        for (int i = 0; i < varBindList.size(); ++i) {
            VarBind val = varBindList.get(i);
            VarBind processedVarBind = performExactRequest(val, write, pdu);
            if (pdu.getErrorStatus() != 0) {
                pdu.addVarBind(processedVarBind);
                pdu.setErrorIndex(i + 1);
                break;
            } else if (processedVarBind != null) {
                if (model.processVarBindValue(pdu, i + 1, val, varBindList)) {
                    return;
                } else {
                    pdu.addVarBind(processedVarBind);
                }
            } else {
                if (model.processVarBindNullValue(pdu, i + 1, val, varBindList)) {
                    return;
                }
            }
        }

    }

    /**
     * Every table is tested and the last one in sorted order whose checkOid accepts the name is
     * used; null means no table claims the OID. requestExact may change val and the PDU, so the
     * clone is taken afterwards to carry the result.
     */
    protected VarBind performExactRequest(VarBind val, boolean write, NonTrapPDU pdu) throws SnmpException {

        ServerTable clientTable = null;

        for (ServerTable table : tableList) {
            if (table.checkOid(val.getName())) {
                clientTable = table;
            }
        }

        if (clientTable == null) {
            return null;
        }

        clientTable.requestExact(val, write, pdu);
        return (VarBind) val.clone();
    }

    /**
     * Overwrites name and value of val in place with the successor node; returns false and leaves
     * val untouched when no table has one.
     */
    private boolean matchVarBind(VarBind val) throws SnmpException {
        ServerTable.Node node = findSuccessorNodeForOid(val.getName());
        if (node != null) {
            val.setName(node.getOid());
            val.setValue(node.getValue());
            return true;
        }
        return false;
    }

    /**
     * The first table with a successor gives the candidate; a later hit replaces it only when
     * table.isBetween(potentialTable) holds and the node shares a longer prefix with the request,
     * or an equally long one with a smaller next node. Example: request 1.3.6.1.2, candidate
     * 1.3.6.1.4.1 and new node 1.3.6.1.3.1 both match 4 nodes; at index 4, 3 < 4, so the new node
     * wins.
     */
    private ServerTable.Node findSuccessorNodeForOid(Oid requestedOID) {
        ServerTable.Node potentialResult = null;
        ServerTable potentialTable = null;
        Iterator<ServerTable> it = tableList.iterator();
        while (it.hasNext()) {
            ServerTable table = it.next();
            ServerTable.Node node = table.findSuccessorForOid(requestedOID);
            if (node != null) {
                if (potentialResult == null) {
                    potentialResult = node;
                    potentialTable = table;
                    // A single hit found in the last table is returned at once.
                    if (!it.hasNext()) {
                        return potentialResult;
                    }
                    continue;
                }
                if (table.isBetween(potentialTable)) {
                    int l1 = matchLength(requestedOID, potentialResult.getOid());
                    int l2 = matchLength(requestedOID, node.getOid());
                    if (l2 == l1) {
                        int nextNodePos = l1;
                        if (node.getOid().getNodeAt(nextNodePos) < potentialResult.getOid().getNodeAt(nextNodePos)) {
                            potentialResult = node;
                            potentialTable = table;
                        }
                    } else if (l2 > l1) {
                        potentialResult = node;
                        potentialTable = table;
                    }
                }
            }

        }
        return potentialResult;
    }

    /**
     * Linear search by source table name; returns the first match when names repeat and null when
     * none matches.
     */
    public ServerTable getTable(String name) {

        for (ServerTable table : tableList) {
            if (table.getSourceTable().getName().equals(name)) {
                return table;
            }
        }

        return null;
    }

    private int matchLength(Oid requestedOID, Oid oid) {

        int i = 0;
        for (i = 0; i < oid.getSize()
                && (requestedOID.getSize() - 1) >= i
                && oid.getNodeAt(i) == requestedOID.getNodeAt(i); i += 1);
        return i;
    }

    /**
     * v3 needs tables named snmpEngine and usmUserEntry in the list; the v1 and v2c models get
     * null. Any other message class raises UnsupportedOperationException, which performRequest
     * turns into a null reply.
     */
    private MessageProcessingModel getMessageProcessingModel(Message requestMessage) {

        if (requestMessage instanceof MessageV2c) {
            return MessageProcessingModelFactory.getV2cModel(null);
        } else if (requestMessage instanceof MessageV3) {
            return MessageProcessingModelFactory.getV3Model(getTable("snmpEngine").getSourceTable(), getTable("usmUserEntry").getSourceTable());
        } else if (requestMessage instanceof MessageV1) {
            return MessageProcessingModelFactory.getV1Model(null);
        }

        throw new UnsupportedOperationException();
    }

    private Message parseMessage(byte[] data) throws SnmpException, BERException {
        Message message = null;
        // The version is read from the encoded data first, because v3 needs the user name before
        // the message can be decoded with that user's keys.
        switch (Message.getVersion(data, data.length)) {

            case 0:
                message = Message.parseCodedData(data, data.length);
                break;
            case 1:
                message = Message.parseCodedData(data, data.length);
                break;
            case 3:
                OctetString userName = MessageV3.getUserName(data, data.length);
                User user = getUser(userName);
                if (user != null) {

                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("user [" + userName.toDisplayString() + "] found");
                    }

                    // Passwords become bytes only when set; User leaves them null depending on the
                    // chosen protocols.
                    message = new MessageV3(data, data.length, new USM(
                            USMUtilities.convertAuthProtocol(user.getAuthProtocol()),
                            user.authPassword == null ? null : user.authPassword.getBytes(),
                            USMUtilities.convertPrivProtocol(user.getPrivProtocol()),
                            user.privPassword == null ? null : user.privPassword.getBytes()));


                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("successfully created native snmp message, version 3");
                    }
                } else {
                    // An unknown user name still yields a MessageV3, built without USM
                    // credentials.
                    message = new MessageV3(data, data.length);
                }
                break;
        }

        LOGGER.fine(message.toString());

        return message;
    }

    /**
     * Compares each stored name with equals; for duplicate names the first added user wins, and
     * null means no match.
     */
    private User getUser(OctetString userName) {
        for (User user : userTable) {
            if (user.getUserName().equals(userName)) {
                return user;
            }
        }

        return null;
    }

    void addUser(User user) {
        userTable.add(user);
    }

    /**
     * authPassword and privPassword are package-visible because parseMessage reads them directly.
     */
    public static class User {

        OctetString authPassword;
        OctetString privPassword;
        private final OctetString userName;
        private final Oid authProtocol;
        private final Oid privProtocol;

        Object getUserName() {
            return userName;
        }

        Oid getAuthProtocol() {
            return authProtocol;
        }

        Oid getPrivProtocol() {
            return privProtocol;
        }

        public User(OctetString engineID, OctetString userName, Oid authProtocol, byte[] authPasswordKey, Oid privProtocol, byte[] privacyPasswordKey) throws SnmpException {
            this.userName = userName;

            this.authProtocol = authProtocol;
            this.privProtocol = privProtocol;

            USMUtilities.convertAuthProtocol(new Oid(authProtocol));

            // The auth password is kept only when authProtocol differs from this fixed OID, and
            // the privacy password only when privProtocol also differs from its fixed OID;
            // otherwise both stay null.
            if (!authProtocol.equals(new Oid("1.3.6.1.6.3.10.1.1.1"))) {
                authPassword = new OctetString(authPasswordKey);
                if (!privProtocol.equals(new Oid("1.3.6.1.6.3.10.1.2.1"))) {
                    privPassword = new OctetString(privacyPasswordKey);
                }
            }
        }
    }
}
