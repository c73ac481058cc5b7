<?xml version="1.0" encoding="UTF-8"?>
<!-- The broker event as the broker formatter writes it: the event type name, then the event's own
     fields (any name and type); the envelope fields go in the header. -->
<schema>
  <root id="BrokerEvent" name="Broker Event"/>
  <definition id="BrokerEvent" name="Broker Event">
    <assoc id="#string" name="__typeName"/>
  </definition>
  <definition id="Envelope" name="Envelope">
    <assoc id="#int" name="_env.appSeqn"/>
    <assoc id="#string" name="_env.businessContext"/>
    <assoc id="#string" name="_env.errorsTo"/>
    <assoc id="#string" name="_env.errorRequestsTo"/>
    <assoc id="#int" name="_env.flags"/>
    <assoc id="#string" name="_env.locale"/>
    <assoc id="#string" name="_env.replyTo"/>
    <assoc id="#int" name="_env.tag"/>
    <assoc id="#string" name="_env.trackId"/>
    <assoc id="#string" name="_env.transactionId"/>
    <assoc id="#string" name="_env.pubId"/>
    <assoc id="#datetime" name="_env.recvTime"/>
  </definition>
</schema>
