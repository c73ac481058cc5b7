<?xml version="1.0" encoding="UTF-8"?>
<!--
  The email message: the header's mail headers (the fields the producer pane edits) and the body
  text. An association whose id starts with '#' holds a value; its name names the field.
-->
<schema>
  <root id="EmailMessage" name="Email Message"/>

  <definition id="EmailMessage" name="Email Message">
    <assoc id="Headers" name="Headers"/>
    <assoc id="#string" name="text"/>
  </definition>
  <definition id="Headers" name="Headers">
    <assoc id="#string" name="From"/>
    <assoc id="#string" name="To"/>
    <assoc id="#string" name="CC"/>
    <assoc id="#string" name="BCC"/>
    <assoc id="#string" name="Reply To"/>
    <assoc id="#string" name="Subject"/>
  </definition>
</schema>
