<?xml version="1.0" encoding="UTF-8"?>
<!--
  IMS Connect message body: the data segments of a request or reply, each the bytes of one
  segment without its LLZZ (the first carries the transaction code), in the message's code page.
-->
<schema>
  <root id="IMSConnectMessage" name="IMS Connect Message"/>
  <definition id="IMSConnectMessage" name="IMS Connect Message">
    <assoc id="#bytes" name="segment"/>
  </definition>
</schema>
