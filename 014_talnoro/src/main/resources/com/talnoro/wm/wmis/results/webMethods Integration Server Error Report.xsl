<?xml version="1.0" encoding="UTF-8"?>
<!-- Errors: the calls that failed. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/coverage">
    <html><body>
      <h2>Errors</h2>
      <table border="1">
        <tr><th>Service</th><th>Calls</th><th>Errors</th></tr>
        <xsl:for-each select="activity[@errors &gt; 0]">
          <tr>
            <td><xsl:value-of select="@process"/></td>
            <td><xsl:value-of select="@name"/></td>
            <td><xsl:value-of select="@errors"/></td>
          </tr>
        </xsl:for-each>
      </table>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
