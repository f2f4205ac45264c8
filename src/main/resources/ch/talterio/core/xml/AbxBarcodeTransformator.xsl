<?xml version="1.0" encoding="UTF-8"?>
<!-- Barcodedaten, Schritt 1: jedes Feld der Steuererklärung (StEDaten) als <V n="Name" z="Zeile">Wert</V>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="UTF-8" indent="no"/>

	<xsl:template match="/StEDaten">
		<Abx j="{@year}" v="{@version}">
			<xsl:apply-templates select=".//*[not(*)]"/>
		</Abx>
	</xsl:template>

	<xsl:template match="*">
		<V n="{name()}">
			<xsl:if test="parent::Row">
				<xsl:attribute name="z"><xsl:value-of select="count(../preceding-sibling::Row) + 1"/></xsl:attribute>
			</xsl:if>
			<xsl:value-of select="."/>
		</V>
	</xsl:template>
</xsl:stylesheet>
