/*
 * Handles the search form's submit by turning the posted fields into public render parameters on
 * the page's own URL, then redirecting there. It reads the search text, field, command and three
 * multi-valued category selections. It drops blank and "false" category values and joins each list
 * with commas. It adds all six values as p_r_p_ parameters so that every portlet on the page
 * declaring the same public render parameters, such as the results portlet, renders with them
 * after the redirect.
 */
package as.asac.accomodationsearch.portlet;

import as.asac.accomodationsearch.constants.AccomodationSearchPortletKeys;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.HttpUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletException;

import org.osgi.service.component.annotations.Component;

/**
 * The six supported-public-render-parameter names must match the p_r_p_ suffixes written in
 * processAction, or the values will not reach the render phase; instanceable=false limits the page
 * to one copy.
 */
@Component(
	immediate = true,
	property = {
		"com.liferay.portlet.display-category=root//Asac//accomodation-search",
		"com.liferay.portlet.header-portlet-css=/css/main.css",
		"com.liferay.portlet.instanceable=false",
		"com.liferay.portlet.css-class-wrapper=accomodation-search-portlet",
		"javax.portlet.display-name=Buscador Alojamientos",
		"javax.portlet.init-param.template-path=/search/",
		"javax.portlet.init-param.view-template=/search/view.jsp",
		"javax.portlet.init-param.config-template=/search/config.jsp",
		"javax.portlet.name=" + AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_SEARCH,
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
public class AccomodationSearchPortlet extends MVCPortlet {
	
	private static Log _log = LogFactoryUtil.getLog(AccomodationSearchPortlet.class);

    @Override
    public void processAction(ActionRequest actionRequest,
            ActionResponse actionResponse) throws IOException, PortletException {
        _log.debug("processAction");
        ThemeDisplay themeDisplay
                = (ThemeDisplay) actionRequest.getAttribute(
                        WebKeys.THEME_DISPLAY);
        themeDisplay.getLocale();
        
        Layout layout = themeDisplay.getLayout();
        
        // Kept as the fallback target: if the friendly URL lookup below throws, the redirect goes
        // to this URL without any search parameters.
        String urlCurrent = themeDisplay.getURLCurrent();
        String searchText = ParamUtil.getString(actionRequest, "searchText");
        String field = ParamUtil.getString(actionRequest, "field");
        String cmd = ParamUtil.getString(actionRequest, "cmd");
        // The form posts categories under "...Form" names, separate from the public render
        // parameter names, and each may hold several values.
        String[] allCategoryIds  = ParamUtil.getStringValues(actionRequest, "allCategoryIdsForm");
        String[] anyCategoryIds  = ParamUtil.getStringValues(actionRequest, "anyCategoryIdsForm");
        String[] relCategoryIds  = ParamUtil.getStringValues(actionRequest, "relCategoryIdsForm");
        
        // Guarded so the three merges are only built when debug logging is on.
        if (_log.isDebugEnabled()) {
            _log.debug("urlCurrent: " + urlCurrent);
            _log.debug("searchText: " + searchText);
            _log.debug("field: " + field);
            _log.debug("cmd: " + cmd);
            _log.debug("allCategoryIds: " + StringUtil.merge(allCategoryIds));
            _log.debug("anyCategoryIds: " + StringUtil.merge(anyCategoryIds));
            _log.debug("relCategoryIds: " + StringUtil.merge(relCategoryIds));
        }
        
        try {
        	// Starts from the page's friendly URL rather than the current URL, so no stale query
        	// string from an earlier search carries over.
        	urlCurrent = PortalUtil.getLayoutFriendlyURL(layout, themeDisplay);
			
		    // Unselected inputs post "" or "false"; removing both leaves only real ids, e.g.
		    // ["12","","false","34"] becomes ["12","34"] and merges to "12,34".
		    allCategoryIds = ArrayUtil.remove(allCategoryIds, "");
		    allCategoryIds = ArrayUtil.remove(allCategoryIds, "false");
		    anyCategoryIds = ArrayUtil.remove(anyCategoryIds, "");
		    anyCategoryIds = ArrayUtil.remove(anyCategoryIds, "false");
		    relCategoryIds = ArrayUtil.remove(relCategoryIds, "");
		    relCategoryIds = ArrayUtil.remove(relCategoryIds, "false");
		    
		    // Each value is added even when empty, so an empty list still sets its parameter, to
		    // "", on the URL.
		    urlCurrent = HttpUtil.addParameter(urlCurrent, "p_r_p_searchText", searchText);
		    urlCurrent = HttpUtil.addParameter(urlCurrent, "p_r_p_field", field);
		    urlCurrent = HttpUtil.addParameter(urlCurrent, "p_r_p_allCategoryIds", StringUtil.merge(allCategoryIds));
		    urlCurrent = HttpUtil.addParameter(urlCurrent, "p_r_p_anyCategoryIds", StringUtil.merge(anyCategoryIds));
		    urlCurrent = HttpUtil.addParameter(urlCurrent, "p_r_p_relCategoryIds", StringUtil.merge(relCategoryIds));
		    urlCurrent = HttpUtil.addParameter(urlCurrent, "p_r_p_cmd", cmd);
		    _log.debug("urlCurrent: " + urlCurrent);
        } catch (PortalException e) {
			_log.error(e);
		}
        // Redirecting after the action sends the browser to a plain GET of the page carrying the
        // new parameters.
        actionResponse.sendRedirect(urlCurrent);
    }
}
