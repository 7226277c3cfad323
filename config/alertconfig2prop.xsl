<?xml version="1.0"?>
<!-- Turns config/alertConfiguration.xml into the properties that AlertConfiguration.load reads:
     threshold.count, threshold.N.statName|statField|type|value|message, eventAsAlert.count,
     eventAsAlert.N.eventCode|message and alertHistoryLength.value. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="ISO-8859-1"/>
  <xsl:template match="/AlertConfiguration">
    <xsl:text>threshold.count=</xsl:text>
    <xsl:value-of select="count(thresholds/threshold)"/>
    <xsl:text>&#10;</xsl:text>
    <xsl:for-each select="thresholds/threshold">
      <xsl:variable name="n" select="position()"/>
      <xsl:value-of select="concat('threshold.', $n, '.statName=', @statName, '&#10;')"/>
      <xsl:value-of select="concat('threshold.', $n, '.statField=', @statField, '&#10;')"/>
      <xsl:value-of select="concat('threshold.', $n, '.type=', @type, '&#10;')"/>
      <xsl:value-of select="concat('threshold.', $n, '.value=', @value, '&#10;')"/>
      <xsl:value-of select="concat('threshold.', $n, '.message=', @message, '&#10;')"/>
    </xsl:for-each>
    <xsl:text>eventAsAlert.count=</xsl:text>
    <xsl:value-of select="count(eventsAsAlerts/eventAsAlert)"/>
    <xsl:text>&#10;</xsl:text>
    <xsl:for-each select="eventsAsAlerts/eventAsAlert">
      <xsl:variable name="n" select="position()"/>
      <xsl:value-of select="concat('eventAsAlert.', $n, '.eventCode=', @eventCode, '&#10;')"/>
      <xsl:value-of select="concat('eventAsAlert.', $n, '.message=', @message, '&#10;')"/>
    </xsl:for-each>
    <xsl:if test="alertHistoryLength">
      <xsl:value-of select="concat('alertHistoryLength.value=', alertHistoryLength/@value, '&#10;')"/>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
