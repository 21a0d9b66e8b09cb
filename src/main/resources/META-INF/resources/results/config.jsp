<%@ include file="/init.jsp" %>

<liferay-portlet:actionURL portletConfiguration="<%= true %>" var="configurationActionURL" />

<aui:form action="<%= configurationActionURL %>" method="post" name="fm">
	<aui:input name="<%= Constants.CMD %>" type="hidden" value="<%= Constants.UPDATE %>" />

	<aui:field-wrapper label="show-initial-results-text">
		<liferay-ui:input-localized name="showInitialResultsText" xml='<%= LocalizationUtil.getLocalizationXmlFromPreferences(portletPreferences, renderRequest, "showInitialResultsText") %>' />
	</aui:field-wrapper>

	<aui:input label="structure-keys" name="preferences--structureKeys--" type="text" value='<%= portletPreferences.getValue("structureKeys", StringPool.BLANK) %>' />

	<aui:button-row>
		<aui:button type="submit" />
	</aui:button-row>
</aui:form>
