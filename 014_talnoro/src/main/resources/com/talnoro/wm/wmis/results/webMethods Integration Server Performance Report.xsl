<?xml version="1.0" encoding="UTF-8"?>
<!-- Performance: how often each call was made and its average time. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/coverage">
    <html><body>
      <h2>Performance</h2>
      <table border="1">
        <tr><th>Service</th><th>Calls</th><th>Count</th><th>Average (ms)</th></tr>
        <xsl:for-each select="activity">
          <tr>
            <td><xsl:value-of select="@process"/></td>
            <td><xsl:value-of select="@name"/></td>
            <td><xsl:value-of select="@count"/></td>
            <td><xsl:value-of select="@average"/></td>
          </tr>
        </xsl:for-each>
      </table>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
