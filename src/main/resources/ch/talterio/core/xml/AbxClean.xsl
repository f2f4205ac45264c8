<?xml version="1.0" encoding="UTF-8"?>
<!-- Barcodedaten, Schritt 2: ohne leere Werte und private Notiz, eine Zeile "Name[.Zeile]=Wert" je Feld. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>

	<xsl:template match="/Abx">
		<xsl:value-of select="concat('J=', @j, ';V=', @v)"/>
		<xsl:for-each select="V[normalize-space(.) != '' and @n != 'MDT_CPrivateNotiz']">
			<xsl:text>&#10;</xsl:text>
			<xsl:value-of select="@n"/>
			<xsl:if test="@z">.<xsl:value-of select="@z"/></xsl:if>
			<xsl:text>=</xsl:text>
			<xsl:value-of select="normalize-space(.)"/>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
