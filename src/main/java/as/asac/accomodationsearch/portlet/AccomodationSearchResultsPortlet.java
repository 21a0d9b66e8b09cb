/*
 * Removes one category from the active search filters and redirects back to the page with the
 * reduced filters as public render parameters. The three category lists arrive as comma-joined
 * strings, in the form the search portlet writes them. The category is dropped from the "all" and
 * "any" lists. Its direct children are also dropped from the "any" list. Every "relation" entry
 * whose second dash-separated part is that category is removed. The URL is then rebuilt exactly as
 * the search portlet does, so the results portlet re-renders with the remaining filters.
 */
package as.asac.accomodationsearch.portlet;

import as.asac.accomodationsearch.constants.AccomodationSearchPortletKeys;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HttpUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.List;
import java.util.Objects;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.ProcessAction;

import org.osgi.service.component.annotations.Component;

@Component(
	immediate = true,
	property = {
		"com.liferay.portlet.display-category=root//Asac//accomodation-search",
		"com.liferay.portlet.header-portlet-css=/css/main.css",
		"com.liferay.portlet.instanceable=false",
		"com.liferay.portlet.css-class-wrapper=accomodation-search-results-portlet",
		"javax.portlet.display-name=Resultados Alojamientos",
		"javax.portlet.init-param.template-path=/results/",
		"javax.portlet.init-param.view-template=/results/view.jsp",
		"javax.portlet.init-param.config-template=/results/config.jsp",
		"javax.portlet.name=" + AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_RESULTS,
		"javax.portlet.resource-bundle=content.Language",
		"javax.portlet.security-role-ref=power-user,user",
		"javax.portlet.supported-public-render-parameter=searchText",
		"javax.portlet.supported-public-render-parameter=allCategoryIds",
		"javax.portlet.supported-public-render-parameter=anyCategoryIds",
		"javax.portlet.supported-public-render-parameter=relCategoryIds",
		"javax.portlet.supported-public-render-parameter=field",
		"javax.portlet.supported-public-render-parameter=cmd",
		"javax.portlet.init-param.add-process-action-success-action=false"
	},
	service = Portlet.class
)
public class AccomodationSearchResultsPortlet extends MVCPortlet {
	
	private static Log _log = LogFactoryUtil.getLog(AccomodationSearchResultsPortlet.class);

    // Bound to the "deleteCategory" action name, so the view must submit with that name for this
    // method to run.
    @ProcessAction(name = "deleteCategory")
    public void deleteCategory(ActionRequest actionRequest,
            ActionResponse actionResponse) throws Exception {
        ThemeDisplay themeDisplay
                = (ThemeDisplay) actionRequest.getAttribute(
                        WebKeys.THEME_DISPLAY);
        themeDisplay.getScopeGroupId();
        themeDisplay.getCompanyId();
        themeDisplay.getUserId();
        String urlCurrent = themeDisplay.getURLCurrent();
        Layout layout = themeDisplay.getLayout();
        
        String categoryId = ParamUtil.getString(actionRequest, "categoryId");
        String searchText = ParamUtil.getString(actionRequest, "searchText");
        String field = ParamUtil.getString(actionRequest, "field");
        String cmd = ParamUtil.getString(actionRequest, "cmd");
        // Splits on commas, reversing the merge done when the URL was built, e.g. "12,34" becomes
        // ["12","34"].
        String[] allCategoryIds = StringUtil.split(ParamUtil.getString(actionRequest, "allCategoryIds"));
        String[] anyCategoryIds = StringUtil.split(ParamUtil.getString(actionRequest, "anyCategoryIds"));
        String[] relCategoryIds = StringUtil.split(ParamUtil.getString(actionRequest, "relCategoryIds"));
        
        if (_log.isDebugEnabled()) {
            _log.debug("urlCurrent: " + urlCurrent);
            _log.debug("searchText: " + searchText);
            _log.debug("field: " + field);
            _log.debug("cmd: " + cmd);
            _log.debug("categoryId: " + categoryId);
            _log.debug("allCategoryIds: " + StringUtil.merge(allCategoryIds));
            _log.debug("anyCategoryIds: " + StringUtil.merge(anyCategoryIds));
            _log.debug("relCategoryIds: " + StringUtil.merge(relCategoryIds));
        }
        
        // Removes only exact string matches of categoryId from these two lists.
        allCategoryIds = ArrayUtil.remove(allCategoryIds, categoryId);
        anyCategoryIds = ArrayUtil.remove(anyCategoryIds, categoryId);
        // A non-numeric categoryId turns into 0 here. For id 34 with children 40 and 41, any
        // ["34","40","7"] ends as ["7"]; children are not removed from the "all" list.
        List<AssetCategory> children = AssetCategoryLocalServiceUtil.getChildCategories(GetterUtil.getLong(categoryId));
        for (AssetCategory child : children) {
        	if (ArrayUtil.contains(anyCategoryIds, String.valueOf(child.getCategoryId()))) {
        		anyCategoryIds = ArrayUtil.remove(anyCategoryIds, String.valueOf(child.getCategoryId()));
        	}
        }
        // relCategoryIds entries have the form "<id>-<categoryId>"
        String[] deleteKeys = new String[0];
        // Precondition: each entry contains a dash, since params[1] must exist.
        for (String relCategoryId : relCategoryIds) {
        	String[] params = StringUtil.split(relCategoryId, "-");
        	long catId = GetterUtil.getLong(params[1]);
        	// The id is parsed to a long and back before comparing, e.g. "5-34" matches categoryId
        	// "34", while "5-034" also normalises to "34" and matches.
        	if (Objects.equals(String.valueOf(catId), categoryId)) {
        		deleteKeys = ArrayUtil.append(deleteKeys, relCategoryId);
        	}
        }
        // Matches are gathered first, then removed: e.g. rel ["5-34","6-12"] with categoryId "34"
        // collects ["5-34"] and leaves ["6-12"].
        if (!ArrayUtil.isEmpty(deleteKeys)) {
        	for (String deleteKey : deleteKeys) {
        		relCategoryIds = ArrayUtil.remove(relCategoryIds, deleteKey);
        	}
        }
        if (_log.isDebugEnabled()) {
	        _log.debug("urlCurrent: " + urlCurrent);
	        _log.debug("searchText: " + searchText);
	        _log.debug("field: " + field);
	        _log.debug("cmd: " + cmd);
	        _log.debug("categoryId: " + categoryId);
	        _log.debug("allCategoryIds: " + StringUtil.merge(allCategoryIds));
	        _log.debug("anyCategoryIds: " + StringUtil.merge(anyCategoryIds));
	        _log.debug("relCategoryIds: " + StringUtil.merge(relCategoryIds));
        }
		try {
	        // Same rebuild as in the search portlet: the friendly URL plus all six p_r_p_
	        // parameters, with empty lists written as "".
	        urlCurrent = PortalUtil.getLayoutFriendlyURL(layout, themeDisplay);
	        _log.debug("urlCurrent0: " + urlCurrent);
	        urlCurrent = HttpUtil.addParameter(urlCurrent, "p_r_p_searchText", searchText);
            urlCurrent = HttpUtil.addParameter(urlCurrent, "p_r_p_field", field);
            urlCurrent = HttpUtil.addParameter(urlCurrent, "p_r_p_allCategoryIds", StringUtil.merge(allCategoryIds));
            urlCurrent = HttpUtil.addParameter(urlCurrent, "p_r_p_anyCategoryIds", StringUtil.merge(anyCategoryIds));
            urlCurrent = HttpUtil.addParameter(urlCurrent, "p_r_p_relCategoryIds", StringUtil.merge(relCategoryIds));
            urlCurrent = HttpUtil.addParameter(urlCurrent, "p_r_p_cmd", cmd);
            _log.debug("urlCurrent1: " + urlCurrent);
		} catch (PortalException e) {
			_log.error(e);
		}
        // If the friendly URL lookup failed, this redirects to the original current URL, and the
        // filters stay unchanged.
        actionResponse.sendRedirect(urlCurrent);
	}
}
