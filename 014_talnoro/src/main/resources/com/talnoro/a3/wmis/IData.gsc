<?xml version="1.0" encoding="UTF-8"?>
<!-- The base of the integration server's schemas: "IData", the pipeline document, which holds any
     named values. Service signatures and documents read from the server extend it. -->
<schema>
  <definition id="IData" name="IData"/>
</schema>
