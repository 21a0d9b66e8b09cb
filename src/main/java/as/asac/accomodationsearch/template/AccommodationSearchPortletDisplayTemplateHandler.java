/*
 * Gives the search portlet display templates. The templates are tied to the AccomodationSearch
 * model class, named after the portlet's localized title, and linked to the portlet ID.
 */
package as.asac.accomodationsearch.template;

import as.asac.accomodationsearch.model.AccomodationSearch;

import com.liferay.portal.kernel.portletdisplaytemplate.BasePortletDisplayTemplateHandler;
import com.liferay.portal.kernel.template.TemplateHandler;
import com.liferay.portal.kernel.util.PortalUtil;

import java.util.Locale;

import org.osgi.service.component.annotations.Component;

/**
 * Display template context.
 */

@Component(
		immediate = true,
		property = "javax.portlet.name=as_asac_accomodationsearch_AccomodationSearchPortlet",
		service = TemplateHandler.class
	)
public class AccommodationSearchPortletDisplayTemplateHandler extends BasePortletDisplayTemplateHandler {

	@Override
	public String getClassName() {
		return AccomodationSearch.class.getName();
	}

	/**
	 * The title is looked up for the given locale, so the template is named after the portlet in
	 * the viewer's language.
	 */
	@Override
	public String getName(Locale locale) {
		return PortalUtil.getPortletTitle("as_asac_accomodationsearch_AccomodationSearchPortlet", locale);
	}

	@Override
	public String getResourceName() {
		// This ID must match the component property and getName, or they refer to different
		// portlets.
		return "as_asac_accomodationsearch_AccomodationSearchPortlet";
	}

}
