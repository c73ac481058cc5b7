/*
 * Turns recorded TCP traffic between clients and a gateway into monitor events, and builds the
 * proxy conditions that choose which traffic gets recorded. getCondition and createConditionTree
 * turn a resource's transport host and port and its header settings (transaction code, datastore,
 * client id, message type) into a condition tree, and store a code page per resource ID.
 * createEvent then decodes each data packet with that code page and sorts client requests by
 * interaction type. Replies from the gateway are matched to earlier requests through maps keyed by
 * correlation ID, so a request must be processed before its reply. Each reply is then recorded as
 * a reply, merged with its request into a single subscribe, or dropped.
 */
package com.talnoro.ibm.ims.connect.recording;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.ibm.ims.connect.IMSConnectConstants;
import com.talnoro.a3.ibm.ims.connect.IMSConnectTransport;
import com.talnoro.a3.ibm.ims.connect.utils.IMSConnectMessageUtils;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.ghTester.recordingstudio.model.UnboundTransportException;
import com.talnoro.ghTester.recordingstudio.providers.VIEBasedMonitorDefinitionProvider;
import com.talnoro.ibm.ims.connect.msg.CommitMode;
import com.talnoro.ibm.ims.connect.msg.InteractionType;
import com.talnoro.ibm.ims.connect.msg.SyncLevel;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.Proxy.Condition;
import com.zaldarex.vie.comms.proxy.Proxy.Condition.Builder;
import com.zaldarex.vie.comms.proxy.Proxy.RecordedEvent;
import com.zaldarex.vie.comms.proxy.Proxy.TCPRecordedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Monitor provider for the TCP proxy; all state is held in instance maps that last across
 * createEvent calls, so events for one correlation ID depend on the events seen before them.
 */
public class IMSConnectMonitorDefinitionProvider extends VIEBasedMonitorDefinitionProvider {

  /**
   * Holds the decoded outbound RESUMETPIPE message until the reply with the same correlation ID
   * arrives and is merged into it.
   */
  private static class PartialSubscribe {
    A3Message message;

    public PartialSubscribe(final A3Message message) {
      this.message = message;
    }

  }

  /**
   * Filled by RESUMETPIPE requests and emptied when the matching reply is merged, one entry per
   * correlation ID.
   */
  private final Map<String, PartialSubscribe> partialSubscribeEvents = new HashMap<>();
  /**
   * Correlation IDs whose next reply must be dropped; added by SENDONLYACK and by ACK/NAK that
   * need a confirm, cleared by the first reply that follows.
   */
  private final Set<String> correlationIdsWithOutstandingAckNakSent = new HashSet<>();
  /**
   * Indicator byte taken from the latest reply, read back when the client answers it with ACK or
   * NAK; null is returned for IDs with no stored byte.
   */
  private final IMSMessageCorrelator<Byte> responseIndicators = new IMSMessageCorrelator<>(null);
  /**
   * Whether an outbound request expects a reply; the false default means a reply with no recorded
   * request is discarded.
   */
  private final IMSMessageCorrelator<Boolean> requestIndicators=  new IMSMessageCorrelator<>(false);
  private final Map<String, String> irmIDs =  new HashMap<>();
  /**
   * Code page per resource ID; createEvent looks it up by its source argument before it falls back
   * to the event's encoding property.
   */
  private final Map<String, String> encodingHints = new HashMap<>();

  /**
   * Builds a new mutable set on every call, so callers may change it without affecting later
   * calls.
   */
  public Set<String> getMonitorableTypes(){
    return new HashSet<>(Arrays.asList("infrastructure_component_resource", "ims_connect_transport"));
  }

  @Override
  public boolean canProvideMonitorDefinition(final Project project,
      final Recordable operationDefinition,
      final TransportResolver transportResolver) throws OperationMonitorProviderException {
    // Delegates to the base overload with the transport type and does not use the resolver.
    return canProvideMonitorDefinition(project, operationDefinition, "ims_connect_transport");
  }

  /**
   * Returns null instead of an empty list when nothing is recorded; otherwise the list holds
   * exactly one event.
   */
  @Override
  public List<UnmaskedMonitorEvent> createEvent(final String source,
    final String correlationId,
    final List<PairValue<String, String>> properties,
    final RecordedEvent event) throws Exception {
  List<UnmaskedMonitorEvent> events = new ArrayList<>();
  A3Message message = null;
  DirectionType directionType = DirectionType.UNKNOWN;
  String transaction = "Unknown Transaction";
  String IMSServer = "Unknown IMS Datastore";
  String encodingProperty = null;
  // A later pair with the same key overwrites an earlier one; for example TranCode "ABC" with no
  // DatastoreName gives the description "ABC on Unknown IMS Datastore".
  for(PairValue<String, String> pair : properties) {
    if("TranCode".equals(pair.getFirst())) {
      transaction = pair.getSecond();
    }
    if("DatastoreName".equals(pair.getFirst())) {
      IMSServer = pair.getSecond();
    }
    if("encoding".equals(pair.getFirst())) {
      encodingProperty = pair.getSecond();
    }
  }
  String description = transaction + " on " + IMSServer;


  // Only TCP DATA events in either direction produce a message; any other event leaves message
  // null and the method returns null.
  switch(event.getType()) {
    case TCP:
      TCPRecordedEvent tcpEvent = event.getTcpRecordedEvent();
      switch(tcpEvent.getType()) {
      case DATA:
          switch (tcpEvent.getDataDirection()) {
          case FROM_CLIENT:
              // The per-resource code page wins over the event's encoding property, which is used
              // only when no hint was stored.
              String encoding = encodingHints.get(source);
              if (encoding == null) {
              encoding = encodingProperty;
              }
              message = IMSConnectMessageUtils.createA3MessageFromClient(tcpEvent.getData().toByteArray(),encoding);
              if (message != null) {
              Message header = message.getHeader();
              String interactionTypeString = IMSConnectConstants.getStringFieldValue(header, "InteractionType");
              // A missing InteractionType does not drop the message: it is still published with
              // direction UNKNOWN.
              if (interactionTypeString != null) {
                //Its request data
                InteractionType interactionType = InteractionType.valueOf(interactionTypeString);
                // Stored before the switch, so ACK, NAK and RESUMETPIPE packets also update the
                // IRMId used to decode the next reply.
                irmIDs.put(correlationId,IMSConnectConstants.getStringFieldValue(header, "IRMId"));
                switch (interactionType) {
                // An ACK or NAK here answers a reply seen earlier; isACKConfirmNeeded reads and
                // removes the indicator byte that reply stored.
                case ACK:
                case NAK:
                    //Remember what Messages we have sent ack and nak messages so we can ignore those response
                    if(isACKConfirmNeeded(header,correlationId)) {
                    correlationIdsWithOutstandingAckNakSent.add(correlationId);
                    }
                    //Nothing to publish
                    return null;
                // Nothing is recorded yet; the reply later turns this request into a single
                // SUBSCRIBE event.
                case RESUMETPIPE:
                    // Keep the outbound message so it can be combined with the response into a single subscribe
                    PartialSubscribe partialSubscribe = new PartialSubscribe(message);
                    partialSubscribeEvents.put(correlationId, partialSubscribe);
                    requestIndicators.put(correlationId, true);
                    //Nothing to publish
                    return null;
                case SENDONLY:
                    directionType = DirectionType.PUBLISH;
                    requestIndicators.put(correlationId, false);
                    //Publish
                    break;
                // Published now, with the acknowledgement reply marked to be dropped so it is not
                // recorded as a reply.
                case SENDONLYACK:
                    directionType = DirectionType.PUBLISH;
                    requestIndicators.put(correlationId, false);
                    correlationIdsWithOutstandingAckNakSent.add(correlationId);
                    //Publish
                    break;
                // Marks the ID so that its reply is recorded as REPLY.
                case SENDRECV:
                    directionType = DirectionType.REQUEST;
                    requestIndicators.put(correlationId, true);
                    // This is a request
                    break;
                }
              }
              }
          break;
          case TO_CLIENT:
              String replyEncoding = encodingHints.get(source);
              if (replyEncoding == null) {
              replyEncoding = encodingProperty;
              }
              // The reply decoder gets the IRMId last seen from the client on this correlation ID,
              // or null if none was seen.
              message = IMSConnectMessageUtils.createA3MessageToClient(tcpEvent.getData().toByteArray(), replyEncoding,irmIDs.get(correlationId));
              if (message != null) {
              Message header = message.getHeader();
              // Stored even when this reply is then dropped, because the client's ACK or NAK to it
              // needs the byte.
              setResponseIndicator(header, correlationId);
              }

              // Set.remove is true only when the ID was marked, so each mark drops exactly one
              // reply.
              if (correlationIdsWithOutstandingAckNakSent.remove(correlationId)) {
                // Also consumes one count from the request correlator so its counts stay matched
                // to replies.
                requestIndicators.remove(correlationId);
                //Ignore this as we sent back a ACK and the user was not expecting this response
                return null;
              }
              // Unboxes the correlator's result; an unknown ID yields the false default and the
              // reply is discarded.
              boolean requestIndicator = requestIndicators.remove(correlationId);
              if(requestIndicator){
              // A pending RESUMETPIPE request turns the reply into one SUBSCRIBE; without one, a
              // SENDRECV reply is a plain REPLY.
              if (partialSubscribeEvents.containsKey(correlationId)) {
                PartialSubscribe partialSubscribe = partialSubscribeEvents.remove(correlationId);
                message = collapseMessagesToSingleSubscribe(partialSubscribe.message, message);
                directionType = DirectionType.SUBSCRIBE;
              }
              else {
                directionType = DirectionType.REPLY;
              }
              }
              else {
              // Not a response to a request, nothing to record
                message = null;
              }
              break;
          default:
              break;
          }
          break;
      default:
          break;
      }
    default:
      break;
  }
  if (message == null) {
    return null;
  }
  // Added after any merge, so a SUBSCRIBE carries the reply's receive time in its header.
  message.getHeader().add(new MessageField("rcvdTimestamp", GHDate.createDateTime(event.getTimestamp()), NativeTypes.DATETIME.getType()));
  events.add(new DefaultUnmaskedMonitorEvent(message, description, event.getTimestamp(), correlationId, directionType));
  return events;
  }

  /**
   * Changes and returns the outbound message: reply header fields replace outbound fields with the
   * same name and are added at the end, and reply body fields are appended after the outbound
   * body. For example, an outbound header [MessageType, IRMId] and a reply header [MessageType]
   * give [IRMId, MessageType].
   */
  private A3Message collapseMessagesToSingleSubscribe(final A3Message outboundMessage, final A3Message returnMessage) {
    Message returnHeader = returnMessage.getHeader();
    for(MessageField messageField : returnHeader) {
      if (outboundMessage.getHeader().getChild(messageField.getName()) != null) {
        outboundMessage.getHeader().remove(messageField.getName());
      }
      outboundMessage.getHeader().add(messageField);
    }

    Message returnBody = returnMessage.getBody();
    for(MessageField messageField : returnBody) {
      outboundMessage.getBody().add(messageField);
    }
    return outboundMessage;
  }

  @Override
  public Proxy.ProxyType getProxyType() {
    return Proxy.ProxyType.TCP;
  }

  /**
   * Only the first endpoint getter is read, and an unbound logical transport ID raises
   * UnboundTransportException before the resolver is used.
   */
  @Override
  protected Condition getCondition(final Recordable recordableResource, final Project project, final TransportResolver transportResolver) throws OperationMonitorProviderException{
    String logicalID = recordableResource.getProperties().getTestEndpointGetter(0).getTransportID();
    if (!transportResolver.isBound(logicalID)) {
      throw new UnboundTransportException(project.getApplicationModel(), logicalID);
    }
    IMSConnectTransport imsConnectTransport = (IMSConnectTransport) transportResolver.resolve(logicalID);
    String host = imsConnectTransport.getHost();
    int port = imsConnectTransport.getPort();
    // Stores the transport's code page first, so a CodePage header value set later in
    // createConditionTree overrides it.
    encodingHints.put(recordableResource.getID(), imsConnectTransport.getCodePage());
    Condition gatewayCondition = buildConditionForHostAndPort(host, port);
    // A resource that is not a messaging operation is matched only on host and port.
    if (!(recordableResource instanceof MessagingOperationDefinition)) {
      return gatewayCondition;
    }
    else {
      return createConditionTree(recordableResource, project, gatewayCondition);
    }
  }

  /**
   * If a header name repeats, the last value wins. A blank TranCode raises an exception. The
   * result is a left-nested AND chain in the order gateway, TranCode, DatastoreName, clientid,
   * MessageType, skipping blank parts: with only a datastore and a message type it is ((gateway
   * AND TranCode) AND DatastoreName) AND MessageType.
   */
  protected Condition createConditionTree(final Recordable recordableResource,
    final Project project, final Condition gatewayCondition) throws OperationMonitorProviderException {
    String tranCode = null;
    String dataStore = null;
    String clientId = null;
    String messageType = null;

    MessagingOperationDefinition op = (MessagingOperationDefinition) recordableResource;
    MEPProperties.EndpointGetter ep = op.getProperties().getTestEndpointGetter(0);
    MessageFieldNode header = ep.getHeaderNode();
    if(header != null && header.getChildCount() > 0) {
      for(final MessageFieldNode child : header.getChildren()) {
        if("TranCode".equals(child.getName())) {
          tranCode = (String) child.getValue();
        }
        else if("DatastoreName".equals(child.getName())) {
          dataStore = (String) child.getValue();
        }
        else if("ClientId".equals(child.getName())){
          clientId = (String) child.getValue();
        }
        else if("MessageType".equals(child.getName())){
          messageType = (String) child.getValue();
        }
        else if("CodePage".equals(child.getName())){
          // Blank code pages are ignored so they do not replace the transport's code page.
          String cp = (String) child.getValue();
          if (!StringUtils.isBlankOrNull(cp)) {
            encodingHints.put(recordableResource.getID(), cp);
          }
        }
      }
    }
    if(StringUtils.isBlankOrNull(tranCode)) {
      String opId = op.getID();
      // The error message uses the operation's name from the application model, not its ID.
      String opName = project.getApplicationModel().getItem(opId).getName();
      throw new OperationMonitorProviderException("Unable to determine transaction name for operation '"+ opName +"'");
    }
    List<Builder> conditionParems = new ArrayList<>();
    if(!StringUtils.isBlankOrNull(dataStore)) {
      Builder dataStoreCondition = Condition.newBuilder();
      dataStoreCondition.setType(Condition.Type.CONNECTION_PROPERTY);
      // Condition values are trimmed, so header values with spaces still match the recorded
      // connection properties.
      dataStoreCondition.setStringCondition(dataStore.trim());
      dataStoreCondition.setPropertyName("DatastoreName");
      conditionParems.add(dataStoreCondition);
    }
    // Auto-generated client ids are not added to the conditions
    if(!StringUtils.isBlankOrNull(clientId) && !IMSConnectConstants.isClientIdAutoGenerated(clientId)) {
      Builder clientIdCondition = Condition.newBuilder();
      clientIdCondition.setType(Condition.Type.CONNECTION_PROPERTY);
      clientIdCondition.setStringCondition(clientId.trim());
      clientIdCondition.setPropertyName("clientid");
      conditionParems.add(clientIdCondition);
    }
    if(!StringUtils.isBlankOrNull(messageType)) {
      Builder messageCondition = Condition.newBuilder();
      messageCondition.setType(Condition.Type.CONNECTION_PROPERTY);
      messageCondition.setStringCondition(messageType.trim());
      messageCondition.setPropertyName("MessageType");
      // The trimmed value set above is replaced: "Type-1" gives "1" and any other non-blank type
      // gives "2".
      if("Type-1".equals(messageType)) {
        messageCondition.setStringCondition("1");
      }
      else {
        messageCondition.setStringCondition("2");
      }
      conditionParems.add(messageCondition);
    }
    Builder tranCodeCondition = Condition.newBuilder();
    tranCodeCondition.setType(Condition.Type.CONNECTION_PROPERTY);
    tranCodeCondition.setStringCondition(tranCode.trim());
    tranCodeCondition.setPropertyName("TranCode");

    Builder  andCondition = Condition.newBuilder();
    andCondition.setType(Condition.Type.AND);
    andCondition.setFirstCondition(gatewayCondition);
    andCondition.setSecondCondition(tranCodeCondition);
    if (!conditionParems.isEmpty()) {
      // Each pass wraps the chain so far as the first operand and the next optional condition as
      // the second.
      for (Builder conditionParemeter : conditionParems) {
        Builder cbComp = Condition.newBuilder();
        cbComp.setType(Condition.Type.AND);
        cbComp.setFirstCondition(andCondition);
        cbComp.setSecondCondition(conditionParemeter.build());
        andCondition = cbComp;
      }
    }
    return andCondition.build();
  }

  /**
   * Builds AND(HOST, PORT), which is both the whole condition for plain resources and the root of
   * every operation tree.
   */
  private Condition buildConditionForHostAndPort(final String host, final int port) {
    Builder cbHost = Condition.newBuilder();
    cbHost.setType(Condition.Type.HOST);
    cbHost.setStringCondition(host);
    Builder cbPort = Condition.newBuilder();
    cbPort.setType(Condition.Type.PORT);
    cbPort.setIntCondition(port);
    Builder cbAnd = Condition.newBuilder();
    cbAnd.setType(Condition.Type.AND);
    cbAnd.setFirstCondition(cbHost.build());
    cbAnd.setSecondCondition(cbPort.build());
    return cbAnd.build();
  }

  /**
   * Type-1 replies store ResponseIndicator from their OTMAMessageControlHeader child, Type-2
   * replies store ProctLevelFlag from the header, and other types store nothing.
   */
  private void setResponseIndicator(final Message header, final String correlationId) {
    String messageType = IMSConnectConstants.getStringFieldValue(header, "MessageType");
    if("Type-1".equals(messageType)) {
      Message controlHeader = header.getChildMessage("OTMAMessageControlHeader");
      byte responseIndicator = IMSConnectConstants.getByteFieldValue(controlHeader, "ResponseIndicator");
      responseIndicators.put(correlationId, responseIndicator);
    }
    else {
      if("Type-2".equals(messageType)) {
        byte responseIndicator = IMSConnectConstants.getByteFieldValue(header, "ProctLevelFlag");
        responseIndicators.put(correlationId, responseIndicator);
      }
    }

  }

  /**
   * A true result marks the ID so the next reply is dropped. Type-1 returns true only for
   * SyncLevel CONFIRM with bit 0x20 of the stored byte clear, so 0x00 gives true and 0x20 gives
   * false. Type-2 returns true unless the mode is COMMIT_THEN_SEND and both F1 and the stored flag
   * have bit 0x02 set. Any other type returns false.
   */
  private boolean isACKConfirmNeeded(final Message header, final String correlationId) {
    String messageType = IMSConnectConstants.getStringFieldValue(header, "MessageType");
    CommitMode commitMode = null;
    if("Type-1".equals(messageType)) {
      Message stateHeader = header.getChildMessage("OTMAStateDataHeader");
      byte syncLevel = IMSConnectConstants.getByteFieldValue(stateHeader, "SyncLevel");
      // Removing here uses up the byte the previous reply stored, so a second ACK for the same
      // reply cannot reuse it.
      byte responseIndicator = responseIndicators.remove(correlationId);
      if (syncLevel ==  SyncLevel.CONFIRM.toValue()){
        //Now check if we should send response back
        if ((responseIndicator & 0x20) != 0x20) {
          return true;
        }
      }

      return false;
    }
    else {
      if("Type-2".equals(messageType)) {
        String commitModeString = IMSConnectConstants.getStringFieldValue(header, "CommitMode");
        byte f1 = IMSConnectConstants.getByteFieldValue(header, "F1");
        byte proctLevelFlg = responseIndicators.remove(correlationId);
        commitMode = CommitMode.valueOf(commitModeString);
        if (CommitMode.COMMIT_THEN_SEND == commitMode){
          if ((f1 & 2) == 2){
            //Now check if we should send response back
            if ((proctLevelFlg & 2) == 2) {
              return false;
            }
          }
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isEagerRecordingSupported() {
    // Recording depends on request and reply state built from the start of a conversation, and
    // this provider reports eager recording as unsupported.
    return false;
  }

  /**
   * Reference-counted map from correlation ID to one stored value. For example, two puts of true
   * for "c1" set the count to 2; the first remove returns true and leaves 1; the second returns
   * true and deletes the entry; a third returns the default.
   */
  private static class IMSMessageCorrelator<T> {
    private final HashMap<String, PairValue<AtomicInteger, T>> map = new HashMap<>();
    private final T defaultValue;

    public IMSMessageCorrelator(final T defaultValue) {
      this.defaultValue = defaultValue;
    }

    /**
     * Only the value from the first put is kept; later puts for the same ID raise the count but
     * ignore their new value.
     */
    public void put(final String correlationId, final T indicator) {
      PairValue<AtomicInteger, T> value = map.get(correlationId);

      if (value == null) {
        map.put(correlationId, PairValue.of(new AtomicInteger(1), indicator));
      } else {
        value.getFirst().incrementAndGet();
      }
    }

    /**
     * Returns the default for unknown IDs; otherwise it lowers the count, deletes the entry when
     * it reaches zero, and still returns the stored value.
     */
    public T remove(final String correlationId) {
      if (map.isEmpty() || !map.containsKey(correlationId)) {
        return defaultValue;
      }

      PairValue<AtomicInteger, T> value = map.get(correlationId);
      if (value != null) {
        int count = value.getFirst().decrementAndGet();

        if (count == 0) {
          map.remove(correlationId);
        }

        return value.getSecond();
      }

      return defaultValue;
    }

    public boolean containsKey(final String correlationId) {
      return map.containsKey(correlationId);
    }

    public boolean isEmpty() {
      return map.isEmpty();
    }
  }
}
