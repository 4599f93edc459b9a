/*
 * Reads and writes MIB tables over SNMP through a ClientChannel, reporting every outcome through a
 * TableAsyncCallback from asynchronous continuations. For a table whose parent is a conceptual
 * row, refresh walks it with GET-NEXT (version 1) or GET-BULK (2c and 3), starting at the entry
 * OID. Each response's varbinds are copied into matching entries, and a new request continues from
 * the last returned name until a varbind leaves the table. Scalar groups take one GET of all
 * attributes instead. write sends a SET of the non-index columns, preceded by a spin-lock varbind
 * read from the agent and incremented on later writes. On a failed SET with spin lock support, a
 * return code and parameter rows indexed by the spin-lock value are fetched to build the failure.
 */
package hmi.network.table.snmp;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.ASN1Null;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.NoSuchInstance;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.base.asn1.OidBuffer;
import hmi.network.mib.MibAttribute;
import hmi.network.mib.MibException;
import hmi.network.mib.ObjectName;
import hmi.network.mib.ObjectType;
import hmi.network.mib.table.AbstractDataProvider;
import hmi.network.mib.table.AttributeNotDefinedException;
import hmi.network.mib.table.ClientChannel;
import hmi.network.mib.table.MibMessage;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;
import hmi.network.mib.table.MibTableEntryException;
import hmi.network.mib.table.TableAsyncCallback;
import hmi.network.snmp.Message;
import hmi.network.snmp.MessageV1;
import hmi.network.snmp.MessageV2c;
import hmi.network.snmp.MessageV3;
import hmi.network.snmp.NonTrapPDU;
import hmi.network.snmp.VarBind;
import hmi.network.snmp.usm.USM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SnmpDataProvider extends AbstractDataProvider.
 *
 */
public class SnmpDataProvider extends AbstractDataProvider {

	/**
	 * Identifier for SNMP version property.
	 */
	public static final String PROP_SNMP_VERSION = "snmpVersion";
	/**
	 * Identifier for SNMP community property.
	 */
	public static final String PROP_SNMP_COMMUNITY = "snmpCommunity";
	/**
	 * Identifier for SNMP username property.
	 */
	public static final String PROP_SNMP_USERNAME = "snmpUserName";
	/**
	 * Identifier for SNMP authentication method property.
	 */
	public static final String PROP_AUTHENTICATION = "authentication";
	/**
	 * Identifier for SNMP privacy property.
	 */
	public static final String PROP_PRIVACY = "privacy";
	/**
	 * Identifier for SNMP authentication password property.
	 */
	public static final String PROP_AUTHENTICATION_PASSWORD = "authenticationPassword";
	/**
	 * Identifier for SNMP privacy password property.
	 */
	public static final String PROP_PRIVACY_PASSWORD = "privacyPassword";

	private static final Logger LOGGER = Logger.getLogger("MibTable.Snmp.Client");

	private final ClientChannel channel;
	/**
	 * Null until the first write reads it from the agent; afterwards it holds the last spin-lock
	 * value sent, or SPINLOCK_NOT_SUPPORTED_VALUE when the agent's answer was not an Integer32.
	 */
	private Integer32 spinLock;
	/**
	 * Compared by reference in write and writeConcurrent; its negative value also makes
	 * fillSpinLock leave messages untouched.
	 */
	private static final Integer32 SPINLOCK_NOT_SUPPORTED_VALUE = Integer32.valueOf(-1);
	/**
	 * Raw map keyed by the PROP_ constants; values are read through toString, so a missing
	 * version, community or username throws NullPointerException on the path that needs it.
	 */
	private final Map properties;
	private static final String ATTR_SPINLOCK = "hmMgmtSESpinLock";
	private static final String ATTR_RETCODE = "hmMgmtSeReturnCode";
	private static final String ATTR_PARAMETERVALUE = "hmMgmtSEParameterValue";
	/**
	 * These OID caches are static, so they are filled once from the Mib of whichever table first
	 * asks and then shared by all instances.
	 */
	private static Oid OID_SPINLOCK;
	private static Oid OID_RETCODE;
	private static Oid OID_ERROR_MESSAGE_TYPE_OK;
	private static Oid OID_ERROR_MESSAGE_TYPE_PENDING;
	private static final int SLEEPTIME_FOR_PENDING_OPERATIONS_MSEC = 2000;
	
	private final MibTable table;

	private enum State {

		NEW, RUNNING, FINSHED
	}
	/**
	 * refresh only starts from NEW and moves to RUNNING; processSingleVarResponseMsg sets FINSHED,
	 * and update sets NEW on an error status.
	 */
	private State state = State.NEW;
	/**
	 * Each GET-BULK asks for up to 20 successors per request varbind.
	 */
	private static final int MAX_REPETITIONS = 20;

	/**
	 * Constructor.
	 * @param channel Connection channel spec.
	 * @param properties Properties.
	 * @param table Table.
	 */
	public SnmpDataProvider(final ClientChannel channel, final Map properties, final MibTable table) {
		this.table = table;
		this.channel = channel;
		this.properties = properties;			
	}

	/**
	 * Maps the version property to the value used in the message version field and to choose the
	 * request type: "1" gives 0, "2c" gives 1, "3" gives 3. Any other text, such as "2", throws
	 * IllegalArgumentException.
	 */
	private int getVersion() {
		int version;
		switch (properties.get(PROP_SNMP_VERSION).toString()) {
			case "1":
				version = 0;
				break;
			case "2c":
				version = 1;
				break;
			case "3":
				version = 3;
				break;
			default:
				throw new IllegalArgumentException();
		}
		return version;
	}

    /**
     * Write table entry. After successful writing the written values on the server may differ from the written values in the write table entry.
     * @param entry Entry to update.
     * @param callback Callback notified when writing entry is done or failed. 
     * @throws java.lang.IllegalArgumentException Exception thrown if passed table entry is not from data provider's table.
     */
    @Override
    public void write(final MibTableEntry entry, TableAsyncCallback callback) {
        // Reference check against the table this provider was built for, since getVarBindList and
        // processVar resolve OIDs through that table.
        if (entry.getMibTable() != table) {
            throw new IllegalArgumentException();
        }
        // SET request PDU
        final NonTrapPDU pdu = new NonTrapPDU(163);
        pdu.setVarBindList(getVarBindList(entry));
        Message sendMsg = createSNMPMessage(pdu);
        // fillSpinLock may put the spin-lock varbind at position 0 of this same message before it
        // is sent.
        fillSpinLock(sendMsg).thenAcceptAsync(sendMsgWithOptionalSpinLock -> {
            try {
                LOGGER.fine("write: " + sendMsgWithOptionalSpinLock);
				writeConcurrent(sendMsgWithOptionalSpinLock, entry).thenAcceptAsync(responseMsg -> {
	                if (responseMsg == null) {
	                    callback.onFailure(new Exception("No message received"));
	                } else {
	                    final NonTrapPDU receivedPDU = responseMsg.getNonTrapPDU();
	                    LOGGER.fine("response message: " + responseMsg);
	                    // On success the values echoed by the agent are written back into the
	                    // entry, so it reflects what the agent returned.
	                    if (receivedPDU.getErrorStatus() == 0) {
	                        receivedPDU.getVarBindList().forEach((vb) -> {
	                            processVar(entry, vb);
	                        });

	                        callback.onSuccess();
	                    } else if (spinLock == SPINLOCK_NOT_SUPPORTED_VALUE) {
	                        callback.onFailure(new ErrorPduException(receivedPDU));
	                    } else {
	                        throwWithExtendedError(receivedPDU, callback);
	                    }
	                }
				});
            } catch (ExecutionException | InterruptedException ex) {
                callback.onFailure(ex);
            }
        });
    }

	/**
	 * Sends the message and completes the returned future with the response. When the agent
	 * reports a spin-lock error, it refreshes the spin lock in the same message and resends
	 * recursively. For example, if the first write read 41 and sent 41, a rejected retry sends 42,
	 * then 43, until the agent stops reporting that error.
	 */
	private CompletableFuture<Message> writeConcurrent(Message msg, MibTableEntry entry) throws ExecutionException, InterruptedException {
		CompletableFuture<Message> c = new CompletableFuture<Message>();
		MibMessage mibMessage = createMessage(msg);
		if (LOGGER.isLoggable(Level.FINE)) {
			StringBuilder sb = new StringBuilder("[");
			for (VarBind vb : msg.getNonTrapPDU().getVarBindList()) {
				sb.append("<").append(vb.getName()).append("=").append(vb.getValueAsString()).append("> ");
			}
			sb.append("]");
			LOGGER.fine("VarBind(s): " + sb.toString());
		}
		channel.executeAsync(mibMessage).thenAcceptAsync(response -> {
			Message responseMsg = ((SnmpMessage) response.getMibMessage()).msg;
			final NonTrapPDU responsePDU = (NonTrapPDU) responseMsg.getPDU();

			// it seems we have an invalid spinlock so we have to repair it!
			if (spinLock != SPINLOCK_NOT_SUPPORTED_VALUE && isSpinLockError(responsePDU)) {
				try {
					fillSpinLock(msg).thenAcceptAsync(msg1 -> {
						try {
							// The retried message still has the spin lock at index 0, so
							// addSpinLock2VarBind overwrites that value instead of inserting a
							// second spin-lock varbind.
							writeConcurrent(msg1, entry).thenAcceptAsync(t -> c.complete(t));
						} catch (Exception ex) {
							c.completeExceptionally(ex);
						}
					});
				} catch (Exception ex) {
					c.completeExceptionally(ex);
				}
			} else {
				c.complete(responseMsg);
			}
		});

		return c;
	}

	/**
	 * Builds one varbind per non-index attribute, naming the instance as attribute OID followed by
	 * the entry index. For example, column OID E.3 with index 7.1 gives E.3.7.1. Index columns are
	 * skipped because their values are already encoded in that suffix.
	 */
	private List<VarBind> getVarBindList(final MibTableEntry entry) throws AttributeNotDefinedException, IllegalArgumentException {
		final List<VarBind> varBindList = new ArrayList<>();
		final Oid index = entry.getIndex();
		for (final ObjectType attribute : entry.getMibTable().getAttributes()) {
			if (!entry.getMibTable().isIndexAttribute(attribute.getName())) {
				final Oid oid = new Oid(new Oid[]{attribute.getObjectId(), index});
				varBindList.add(new VarBind(oid, entry.getValue(attribute.getName())));
			}
		}
		return varBindList;
	}

	private void assertIdleState() throws IllegalStateException {
		if (state != State.NEW) {
			throw new IllegalStateException("Operation in progress");
		}
	}

	/**
	 * Iterate over all entries in the table and put the data for reach entry in entryList of the table.
	 * @param callback Callback notified when iterating over table is done or failed. 
	 */
	@Override
	public void refresh(TableAsyncCallback callback) {
		assertIdleState();
		state = State.RUNNING;
		LOGGER.fine(table.getName());
		// A parent that is an entry means a conceptual row, which needs a walk; otherwise the
		// attributes are scalars fetched by one GET.
		if (table.getParentAttribute().isEntry()) {
			performTableRequest(callback);
		} else {
			performScalarRequest(callback);
		}
	}

	private void performTableRequest(final TableAsyncCallback callback) {
		try {
			Message msg = null;
			switch (getVersion()) {
				case 0:
					msg = createV1GetNextMessage();
					break;
				case 1:
					msg = createV2BulkMessage();
					break;
				case 3:
					msg = createV3BulkMessage();
					break;
				default:
					break;
			}
			final List<VarBind> requestVarBindList = new ArrayList<>();
			// The request names the entry OID itself, so the first GET-NEXT or GET-BULK returns
			// instances from the first column onward.
			requestVarBindList.add(new VarBind(table.getParentAttribute().getObjectId()));
			msg.getPDU().setVarBindList(requestVarBindList);
			LOGGER.fine("performReload: " + msg);
			update(msg, callback);
		} catch (Exception e) {
			callback.onFailure(e);
		}
	}

	private void performScalarRequest(final TableAsyncCallback callback) {
		Message msg = null;
		// GET request PDU
		final NonTrapPDU pdu = new NonTrapPDU(160);
		switch (getVersion()) {
			case 0:
				msg = createV1Message(pdu);
				break;
			case 1:
				msg = createV2Message(pdu);
				break;
			case 3:
				msg = createV3Message(pdu);
				break;
			default:
				break;
		}
		final List<VarBind> requestVarBindList = new ArrayList<>();
		for (final ObjectType ot : table.getAttributes()) {
			// Requests the scalar instance of every attribute of the group in a single GET.
			requestVarBindList.add(new VarBind(Oid.createScalarInstance(ot.getObjectId())));
		}
		msg.getPDU().setVarBindList(requestVarBindList);
		LOGGER.fine("performReload: " + msg);
		update(msg, callback);
	}

	/**
	 * Sends one request and chains the next from the response, recursing until
	 * processSingleVarResponseMsg returns null. Error status 0 processes and continues, 2 ends the
	 * walk as a success, and any other status resets state to NEW and fails. A null response
	 * message also counts as success.
	 */
	private void update(final Message sendMessage, TableAsyncCallback callback) {
		channel.executeAsync(createMessage(sendMessage)).thenAcceptAsync(response -> {
			try {
				Message responseMsg = ((SnmpMessage) response.getMibMessage()).msg;
				if (responseMsg != null) {
					int errorStatus = ((NonTrapPDU) responseMsg.getPDU()).getErrorStatus();
					LOGGER.fine("response message: " + responseMsg);
					switch (errorStatus) {
						case 0:
							final Message nextMsg = processSingleVarResponseMsg(responseMsg);
							if (nextMsg != null) {
								update(nextMsg, callback);
							} else {
								callback.onSuccess();
							}
							break;
						case 2:
							callback.onSuccess();
							break;
						default:
							state = State.NEW;
							callback.onFailure(new ErrorPduException(null));
							break;
					}
				} else {
					callback.onSuccess();
				}
			} catch (Exception ex) {
				callback.onFailure(ex);
			}
		});
	}

	private MessageV1 createV1GetNextMessage() {
		// GET-NEXT request PDU
		return createV1Message(new NonTrapPDU(161));
	}

	private MessageV2c createV2BulkMessage() {
		return createV2Message(createBulkPdu());
	}

	private MessageV3 createV3BulkMessage() {
		return createV3Message(createBulkPdu());
	}

	/**
	 * With non-repeaters 0 every request varbind repeats, so the single starting varbind yields up
	 * to MAX_REPETITIONS successors.
	 */
	private NonTrapPDU createBulkPdu() throws IllegalArgumentException {
		// GET-BULK request PDU
		final NonTrapPDU bulkPdu = new NonTrapPDU(165);
		bulkPdu.setNonRepeaters(0);
		bulkPdu.setMaxRepetitions(MAX_REPETITIONS);
		return bulkPdu;
	}

	private MessageV1 createV1Message(final NonTrapPDU pdu) {
		return new MessageV1(pdu, getCommunity());
	}

	private MessageV2c createV2Message(final NonTrapPDU pdu) {
		return new MessageV2c(pdu, getCommunity());
	}

	/**
	 * Version 3 credentials come from properties. Authentication and privacy default to "" and
	 * their passwords to null when not set.
	 */
	private MessageV3 createV3Message(final NonTrapPDU pdu) {
		MessageV3 msg = new MessageV3(pdu);
		USM usm = msg.getUSM();
		usm.setMsgUserName(getUsername());
		usm.setAuthentication(getAuthentication());
		usm.setPrivacy(getPrivacy());
		usm.setAuthenticationPassword(getAuthPassword());
		usm.setPrivacyPassword(getPrivacyPassword());
		return msg;
	}

	private OctetString getUsername() {
		return OctetString.valueOf(properties.get(PROP_SNMP_USERNAME).toString());
	}

	private OctetString getCommunity() {
		return OctetString.valueOf(properties.get(PROP_SNMP_COMMUNITY).toString());
	}

	private String getAuthentication() {
		final Object auth = properties.get(PROP_AUTHENTICATION);
		return auth == null ? "" : auth.toString();
	}

	private String getPrivacy() {
		final Object privacy = properties.get(PROP_PRIVACY);
		return privacy == null ? "" : privacy.toString();
	}

	/**
	 * getBytes encodes with the platform default charset, as does getAuthPassword.
	 */
	private byte[] getPrivacyPassword() {
		final Object privPassword = properties.get(PROP_PRIVACY_PASSWORD);
		return privPassword == null ? null : privPassword.toString().getBytes();
	}

	private byte[] getAuthPassword() {
		final Object authPassword = properties.get(PROP_AUTHENTICATION_PASSWORD);
		return authPassword == null ? null : authPassword.toString().getBytes();
	}

	/**
	 * Continues the walk with the same message version as the response, starting from the name of
	 * its last varbind. For example, if a bulk response ends at E.2.15, the next request asks for
	 * successors of E.2.15.
	 */
	private Message createNextMessage(final Message receivedMessage) {
		Message nextMsg;
		if (receivedMessage instanceof MessageV3) {
			nextMsg = createV3BulkMessage();
		} else if (receivedMessage instanceof MessageV2c) {
			nextMsg = createV2BulkMessage();
		} else {
			nextMsg = createV1GetNextMessage();
		}
		// An empty varbind list would make get(-1) fail, but processSingleVarResponseMsg only
		// calls here when the list is non-empty.
		final List<VarBind> receivedVbList = receivedMessage.getPDU().getVarBindList();
		nextMsg.getPDU().addVarBind(receivedVbList.get(receivedVbList.size() - 1).getName());
		return nextMsg;
	}

	/**
	 * Walks the response varbinds in order and stops at the first one that is outside the table.
	 * That is one whose MIB parent is not the table entry, one that is endOfMibView, or one whose
	 * name lacks the entry prefix. Varbinds before that point are stored; only a fully in-table,
	 * non-empty response yields a follow-up request.
	 */
	private Message processSingleVarResponseMsg(final Message receivedMessage) throws MibException {
		boolean inTable = true;
		Message nextMsg = null;
		final List<VarBind> receivedVbList = receivedMessage.getPDU().getVarBindList();
		for (final VarBind vb : receivedVbList) {
			final OidBuffer instance = new OidBuffer(vb.getName());
			final MibAttribute attr = table.getMib().getMibAttribute(vb.getName(), false);
			if (!attr.getParent().equals(table.getParentAttribute())) {
				inTable = false;
				break;
			}
			if (vb.isEndOfMibView()) {
				inTable = false;
				break;
			}
			if (vb.getName().beginsWith(table.getParentAttribute().getObjectId())) {
				// Removes the entry OID and one more arc, the column number, leaving the instance
				// index. For example, with entry OID E of size n, E.3.7.1 loses n+1 arcs and
				// leaves 7.1.
				instance.cutFromStart(table.getParentAttribute().getObjectId().getSize() + 1);
				MibTableEntry entry;
				try {
					entry = table.getFirstEntry(new MibTable.IndexCharacteristic(instance.getOid()));
				} catch (MibTableEntryException e) {
					// The first varbind seen for an index creates and adds its row; later columns
					// of that index find it through getFirstEntry.
					entry = table.createEntry(instance.getOid());
					table.addEntry(entry);
				}
				try {
					processVar(entry, vb);
				} catch (IllegalArgumentException e) {
				}
			} else {
				inTable = false;
				break;
			}
		}
		// Scalar groups never request a next message, even when all varbinds matched.
		if (!table.getParentAttribute().isEntry()) {
			inTable = false;
		}
		if (inTable && !receivedVbList.isEmpty()) {
			nextMsg = createNextMessage(receivedMessage);
		} else {
			state = State.FINSHED;
		}
		return nextMsg;
	}

	/**
	 * Strips the entry index from the varbind name to get the column OID, then stores the value
	 * under that attribute's name. For example, E.3.7.1 with index 7.1 becomes E.3. Varbinds not
	 * ending in the index are ignored, and unknown attributes or rejected values leave the entry
	 * unchanged.
	 */
	private void processVar(final MibTableEntry entry, final VarBind var) {
		Oid oid = var.getName();
		if (oid.endsWith(entry.getIndex())) {
			oid = oid.getOidFromStart(oid.getSize() - entry.getIndex().getSize());
			try {
				entry.setValue(table.getMib().getMibAttribute(oid).getName(), var.getValue());
			} catch (AttributeNotDefinedException e) {
			} catch (IllegalArgumentException e) {
			}
		}
	}

	private MibMessage createMessage(final Message message) {
		// The address is left null for every request this provider sends.
		return new SnmpMessage(message, null);
	}

	/**
	 * Issues a one-varbind GET and completes with the value of the response's first varbind, which
	 * may be an error marker such as NoSuchInstance rather than data.
	 */
	private CompletableFuture<ASN1Class> getScalarValue(Oid oid) throws InterruptedException, ExecutionException {
		CompletableFuture<ASN1Class> c = new CompletableFuture<ASN1Class>();
		// GET request PDU
		final NonTrapPDU pdu = new NonTrapPDU(160);
		pdu.addVarBind(oid);
		Message msg = createSNMPMessage(pdu);
		channel.executeAsync(createMessage(msg)).thenAcceptAsync(response -> {
			Message mibMessage = ((SnmpMessage) response.getMibMessage()).msg;
			c.complete(mibMessage.getNonTrapPDU().getVarBindList().get(0).getValue());
		});
		return c;
	}
	
	private Message createSNMPMessage(NonTrapPDU pdu) {
		Message msg = null;
		switch (getVersion()) {
			case 0:
				msg = createV1Message(pdu);
				break;
			case 1:
				msg = createV2Message(pdu);
				break;
			case 3:
				msg = createV3Message(pdu);
				break;
			default:
				break;
		}
		return msg;
	}

	/**
	 * Handles three cases. If no spin lock is known yet, it reads one; an Integer32 is stored and
	 * inserted as read, and anything else marks spin lock as unsupported. A non-negative spin lock
	 * is incremented by one and inserted. The unsupported marker, -1, leaves the message
	 * unchanged. The future completes with the same message object in every case.
	 */
	private CompletableFuture<Message> fillSpinLock(Message msg) {
		CompletableFuture<Message> c = new CompletableFuture<Message>();
		if (spinLock == null) {
			try {
				getScalarValue(getSpinlockOid()).thenAcceptAsync(t -> {
					if (t instanceof Integer32) {
						spinLock = (Integer32) t;
						addSpinLock2VarBind(msg);
					} else {
						spinLock = SPINLOCK_NOT_SUPPORTED_VALUE;
					}
					c.complete(msg);
				});
			} catch (InterruptedException | ExecutionException e) {
				spinLock = SPINLOCK_NOT_SUPPORTED_VALUE;
				c.complete(msg);
			}
		} else if (spinLock.getValue() >= 0) {
			spinLock = (Integer32)spinLock.add(1L);
			addSpinLock2VarBind(msg);
			c.complete(msg);
		} else {
			c.complete(msg);
		}
		return c;
	}

	/**
	 * Keeps the spin lock first so that error index 1 in a response points at it, which
	 * isSpinLockError relies on.
	 */
	private void addSpinLock2VarBind(final Message msg) throws NullPointerException {
		final Oid spinLockOid = getSpinlockOid();
		final List<VarBind> v = msg.getNonTrapPDU().getVarBindList();
		if (v.get(0).getName().equals(spinLockOid)) {
			v.get(0).setValue(spinLock);
		} else {
			v.add(0, new VarBind(spinLockOid, spinLock));
			msg.getNonTrapPDU().setVarBindList(v);
		}
	}

	private Oid getSpinlockOid() {
		if (OID_SPINLOCK == null) {
			// The scalar instance of the spin-lock object, because the write sends its value and
			// getScalarValue reads it.
			OID_SPINLOCK = Oid.createScalarInstance(table.getMib().getObjectType(ATTR_SPINLOCK).getObjectId());
		}
		return OID_SPINLOCK;
	}
	
	private Oid getRetCodeOid() {
		if (OID_RETCODE == null)
			OID_RETCODE = table.getMib().getObjectType(ATTR_RETCODE).getObjectId();
		return OID_RETCODE;
	}
	
	private Oid getMessageTypeOkOid() {
		if (OID_ERROR_MESSAGE_TYPE_OK == null)
			OID_ERROR_MESSAGE_TYPE_OK = table.getMib().getObjectType("hmMgmtSESOkReturn").getObjectId();
		return OID_ERROR_MESSAGE_TYPE_OK;
	}
	
	
	private Oid getMessageTypePendingOid() {
		if (OID_ERROR_MESSAGE_TYPE_PENDING == null)
			OID_ERROR_MESSAGE_TYPE_PENDING = table.getMib().getObjectType("hmMgmtSESPendingReturn").getObjectId();
		return OID_ERROR_MESSAGE_TYPE_PENDING;
	}
	
	private void throwExceptionWithParameter(ASN1Class operationCode, NonTrapPDU responsePDU, TableAsyncCallback callback) {
		try {
			getParameterForExtendedError().thenAcceptAsync(t -> {
				callback.onFailure(new ErrorPduException(table.getMib(), responsePDU, (Oid) operationCode, t));
			});
		} catch (ExecutionException | InterruptedException ex) {
			callback.onFailure(ex);
		}	
	}
	
	private void throwWithExtendedError(NonTrapPDU responsePDU, TableAsyncCallback callback) {
		try {
			// Reads the return-code column at the row indexed by the spin-lock value just sent,
			// e.g. retcode OID followed by 42.
			getScalarValue(new Oid(getRetCodeOid(), spinLock.getValue())).thenAcceptAsync(operationCode -> {
				if (responsePDU.getErrorStatus() != 0) {
					// ASN1Null, NoSuchInstance or a null value mean no return code exists for this
					// row, so the plain PDU error is reported.
					if ((operationCode instanceof ASN1Null) || (operationCode instanceof NoSuchInstance)) {
						callback.onFailure(new ErrorPduException(responsePDU));
					} else {
						if (operationCode != null) { // valid retcode is present
							throwExceptionWithParameter(operationCode, responsePDU, callback);
						} else { // invalid retcode. Use exception based on PDU errorcode instead
							callback.onFailure(new ErrorPduException(responsePDU));
						}
					}
				} else
					callback.onSuccess();
				
			});
		} catch (InterruptedException | ExecutionException ex) {
			callback.onFailure(ex);
		}
	}
	
	/**
	 * Loads the whole parameter table through a separate provider instance with its own state and
	 * spin lock. It keeps only rows whose index starts with the current spin-lock value and
	 * collects their parameter values as display strings, in table order.
	 */
	private CompletableFuture<List<String>> getParameterForExtendedError() throws ExecutionException, InterruptedException {
		CompletableFuture<List<String>> c = new CompletableFuture<List<String>>();
		MibTable parameterTable = new MibTable(table.getMib(), new ObjectName("hmMgmtSEParameterEntry"));
		parameterTable.setDataProvider(new SnmpDataProvider(channel, properties, parameterTable));
		parameterTable.refresh().thenAcceptAsync(t -> {
			List<String> parameterList = new ArrayList<>();
			for (final MibTableEntry entry : parameterTable.getEntryList()) {
				if (entry.getIndex().beginsWith(new Oid(spinLock.getValue()))) {
					parameterList.add(entry.getOctetStringValue(ATTR_PARAMETERVALUE).toDisplayString());
				}
			}
			c.complete(parameterList);
		});
		
		return c;
	}
	
	/**
	 * Error index 1 names the first varbind, where addSpinLock2VarBind puts the spin lock.
	 */
	private static boolean isSpinLockError(NonTrapPDU pdu) {
		return pdu.getErrorStatus() == 12 && pdu.getErrorIndex() == 1;
	}

}
