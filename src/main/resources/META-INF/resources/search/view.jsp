<%@ include file="/init.jsp" %>

<portlet:actionURL var="searchURL" />

<liferay-ddm:template-renderer className="<%= AccomodationSearch.class.getName() %>" displayStyle="<%= displayStyle %>" displayStyleGroupId="<%= displayStyleGroupId %>" entries="<%= new ArrayList<AccomodationSearch>() %>">
	<aui:form action="<%= searchURL %>" method="post" name="fm">
		<aui:input name="cmd" type="hidden" value="search" />

		<aui:input label="search-text" name="searchText" type="text" value="<%= searchText %>" />

		<aui:input label="number-of-people" name="field" type="number" value="<%= field %>" />

		<%
		for (AssetVocabulary assetVocabulary : AssetVocabularyLocalServiceUtil.getGroupVocabularies(scopeGroupId)) {
		%>

			<fieldset>
				<legend><%= HtmlUtil.escape(assetVocabulary.getTitle(locale)) %></legend>

				<%
				for (AssetCategory assetCategory : AssetCategoryLocalServiceUtil.getVocabularyCategories(assetVocabulary.getVocabularyId(), QueryUtil.ALL_POS, QueryUtil.ALL_POS, null)) {
				%>

					<label>
						<input <%= ArrayUtil.contains(anyCategoryIds, assetCategory.getCategoryId()) ? "checked" : StringPool.BLANK %> name="<portlet:namespace />anyCategoryIdsForm" type="checkbox" value="<%= assetCategory.getCategoryId() %>" />

						<%= HtmlUtil.escape(assetCategory.getTitle(locale)) %>
					</label>

				<%
				}
				%>

			</fieldset>

		<%
		}
		%>

		<aui:button type="submit" value="search" />
	</aui:form>
</liferay-ddm:template-renderer>
