<?xml version="1.0" encoding="UTF-8"?>
<!--
  CICS messages of the transaction gateway transport: a commarea (its bytes in "data") or a
  channel (its name, CCSID and code page, then one container a field: BIT data with an optional
  CCSID, or CHAR text). An association whose id starts with '#' holds a value.
-->
<schema>
  <root id="Commarea" name="Commarea"/>
  <root id="Channel" name="Channel"/>

  <definition id="Commarea" name="Commarea">
    <assoc id="#byte[]" name="data"/>
  </definition>
  <definition id="Channel" name="Channel">
    <assoc id="#string" name="name"/>
    <assoc id="#int" name="CCSID"/>
    <assoc id="#string" name="CodePage"/>
    <assoc id="Container" name="Container"/>
  </definition>
  <definition id="Container" name="Container">
    <assoc id="#int" name="CCSID"/>
    <assoc id="#byte[]" name="data"/>
    <assoc id="#string" name="text"/>
  </definition>
</schema>
