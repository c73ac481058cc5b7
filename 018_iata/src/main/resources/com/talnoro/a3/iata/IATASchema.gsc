<?xml version="1.0" encoding="UTF-8"?>
<!--
  IATA messages in the formatter's form: the message type on the first line, then one element a
  line as ID/value/value..., then END<type>. The printed standard leaves the flight line, the
  configuration and the destination load lines untagged; they are tagged FLT, CFG and DST here.
  An association whose id starts with '#' holds a value; its name names the field.
-->
<schema>
  <root id="MVT" name="Movement"/>
  <root id="LDM" name="Load"/>

  <definition id="FLT" name="Flight">
    <assoc id="#string" name="Flight Number"/>
    <assoc id="#string" name="Day"/>
    <assoc id="#string" name="Registration"/>
    <assoc id="#string" name="Station"/>
  </definition>
  <definition id="AD" name="Actual Departure">
    <assoc id="#string" name="Off Blocks"/>
    <assoc id="#string" name="Airborne"/>
  </definition>
  <definition id="AA" name="Actual Arrival">
    <assoc id="#string" name="Touchdown"/>
    <assoc id="#string" name="On Blocks"/>
  </definition>
  <definition id="ED" name="Estimated Departure">
    <assoc id="#string" name="Time"/>
  </definition>
  <definition id="EA" name="Estimated Arrival">
    <assoc id="#string" name="Time"/>
    <assoc id="#string" name="Station"/>
  </definition>
  <definition id="DL" name="Delay">
    <assoc id="#string" name="Reason Code"/>
    <assoc id="#string" name="Duration"/>
  </definition>
  <definition id="PX" name="Passengers">
    <assoc id="#int" name="Total"/>
  </definition>
  <definition id="CFG" name="Configuration">
    <assoc id="#string" name="Version"/>
    <assoc id="#int" name="Cockpit Crew"/>
    <assoc id="#int" name="Cabin Crew"/>
  </definition>
  <definition id="DST" name="Destination Load">
    <assoc id="#string" name="Station"/>
    <assoc id="#int" name="Adults"/>
    <assoc id="#int" name="Children"/>
    <assoc id="#int" name="Infants"/>
    <assoc id="#int" name="Total Deadload"/>
  </definition>
  <definition id="PAX" name="Passengers by Class">
    <assoc id="#int" name="Class 1"/>
    <assoc id="#int" name="Class 2"/>
    <assoc id="#int" name="Class 3"/>
  </definition>
  <definition id="SI" name="Supplementary Information">
    <assoc id="#string" name="Text"/>
  </definition>
</schema>
