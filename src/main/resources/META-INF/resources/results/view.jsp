<%@ include file="/init.jsp" %>

<%
String[] structureKeys = StringUtil.split(portletPreferences.getValue("structureKeys", StringPool.BLANK));
String showInitialResultsText = LocalizationUtil.getPreferencesValue(portletPreferences, "showInitialResultsText", themeDisplay.getLanguageId());
%>

<c:if test="<%= Validator.isNull(cmd) %>">
	<p><%= HtmlUtil.escape(showInitialResultsText) %></p>
</c:if>

<%
Map<String, List<AssetCategory>> categoriesMap = AssetSearchUtil.groupCategoriesMap(allCategoryIds, anyCategoryIds, relCategoryIds, locale);

for (Map.Entry<String, List<AssetCategory>> entry : categoriesMap.entrySet()) {
%>

	<div>
		<strong><%= HtmlUtil.escape(entry.getKey()) %></strong>

		<%
		for (AssetCategory assetCategory : entry.getValue()) {
		%>

			<portlet:actionURL name="deleteCategory" var="deleteCategoryURL">
				<portlet:param name="categoryId" value="<%= String.valueOf(assetCategory.getCategoryId()) %>" />
				<portlet:param name="searchText" value="<%= searchText %>" />
				<portlet:param name="field" value="<%= field %>" />
				<portlet:param name="cmd" value="<%= cmd %>" />
				<portlet:param name="allCategoryIds" value="<%= StringUtil.merge(allCategoryIds) %>" />
				<portlet:param name="anyCategoryIds" value="<%= StringUtil.merge(anyCategoryIds) %>" />
				<portlet:param name="relCategoryIds" value="<%= StringUtil.merge(relCategoryIds) %>" />
			</portlet:actionURL>

			<span>
				<%= HtmlUtil.escape(assetCategory.getTitle(locale)) %>

				<aui:a href="<%= deleteCategoryURL %>" label="remove" />
			</span>

		<%
		}
		%>

	</div>

<%
}
%>

<liferay-ui:search-container emptyResultsMessage="no-results-were-found">

	<%
	AccomodationSearch accomodationSearch = AssetSearchUtil.searchJournalArticles(new String[] {JournalArticle.class.getName()}, structureKeys, searchText, allCategoryIds, anyCategoryIds, relCategoryIds, field, themeDisplay, renderRequest, searchContainer.getCur(), searchContainer.getDelta(), cmd);

	searchContainer.setTotal(accomodationSearch.getTotal());
	%>

	<liferay-ui:search-container-results results="<%= (accomodationSearch.getAssetEntries() != null) ? accomodationSearch.getAssetEntries() : new ArrayList<AssetEntry>() %>" />

	<liferay-ui:search-container-row className="com.liferay.asset.kernel.model.AssetEntry" modelVar="assetEntry">
		<liferay-ui:search-container-column-text name="title" value="<%= HtmlUtil.escape(assetEntry.getTitle(locale)) %>" />
	</liferay-ui:search-container-row>

	<liferay-ui:search-iterator />
</liferay-ui:search-container>

<%-- The search above adds this error, so it is shown after it. --%>

<liferay-ui:error key="errror-empty-fields" message="errror-empty-fields" />
