<schema>
  <!-- The body of a queue-manager message as MQDynamicFormatter decodes it: header blocks
       chained by format, then the payload. -->
  <root id="MQ Message" name="MQ Message"/>
  <definition id="MQ Message" name="MQ Message">
    <assoc id="RFH2" name="RFH2"/>
    <assoc id="RFH1" name="RFH1"/>
    <assoc id="#string" name="text"/>
    <assoc id="#bytes" name="data"/>
  </definition>
  <definition id="RFH2" name="RFH2">
    <assoc id="#int" name="encoding"/>
    <assoc id="#int" name="codePage"/>
    <assoc id="#int" name="flags"/>
    <assoc id="#int" name="CCSID"/>
  </definition>
  <definition id="RFH1" name="RFH1">
    <assoc id="#int" name="encoding"/>
    <assoc id="#int" name="codePage"/>
    <assoc id="#int" name="flags"/>
  </definition>
</schema>
