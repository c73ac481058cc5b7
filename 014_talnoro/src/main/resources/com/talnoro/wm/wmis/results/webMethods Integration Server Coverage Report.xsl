<?xml version="1.0" encoding="UTF-8"?>
<!-- Coverage: each service and the services it calls, and whether the run called them. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/coverage">
    <html><body>
      <h2>Coverage</h2>
      <table border="1">
        <tr><th>Service</th><th>Calls</th><th>Calls made</th><th>Covered</th></tr>
        <xsl:for-each select="activity">
          <tr>
            <td><xsl:value-of select="@process"/></td>
            <td><xsl:value-of select="@name"/></td>
            <td><xsl:value-of select="@count"/></td>
            <td><xsl:choose><xsl:when test="@count &gt; 0">yes</xsl:when><xsl:otherwise>no</xsl:otherwise></xsl:choose></td>
          </tr>
        </xsl:for-each>
      </table>
      <p>Covered: <xsl:value-of select="count(activity[@count &gt; 0])"/> of <xsl:value-of select="count(activity)"/></p>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
