/*
 * Registers a configuration action for the search results portlet. On submit, it reads which
 * portlet is being configured and the command, then loads that portlet's setup preferences. When
 * the command is "update", it saves the localized "showInitialResultsText" values from the request
 * and stores them. The default configuration handling always runs afterward.
 */
package as.asac.accomodationsearch.portlet.action;

import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.DefaultConfigurationAction;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;

import java.util.Objects;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;

import org.osgi.service.component.annotations.Component;

/**
 * Portlet configuration manager.
 */
@Component(
	immediate = true,
	property = "javax.portlet.name=as_asac_accomodationsearch_AccomodationSearchResultsPortlet",
	service = ConfigurationAction.class
)
public class AccomodationSearchResultsPortletConfigurationAction extends DefaultConfigurationAction {
	
	
	@Override
	public void processAction(
			PortletConfig portletConfig,
			ActionRequest actionRequest,
			ActionResponse actionResponse)
		throws Exception {
		
		// This names the portlet whose preferences are being edited, so the preferences are loaded
		// for that portlet rather than for the configuration screen.
		String portletResource = ParamUtil.getString(
			actionRequest, "portletResource");

		String cmd = ParamUtil.getString(actionRequest, "cmd");
		System.out.println("cmd: " + cmd);

		PortletPreferences preferences =
			PortletPreferencesFactoryUtil.getPortletSetup(
				actionRequest, portletResource);

		// Any command other than "update" skips the localized save, and only the default handling
		// runs.
		if (Objects.equals(cmd, "update")) {
			LocalizationUtil.setLocalizedPreferencesValues(
						actionRequest, preferences, "showInitialResultsText");
			// The localized values are stored here, before the default handling runs.
			preferences.store();
		}
		super.processAction(portletConfig, actionRequest, actionResponse);
	}
}
