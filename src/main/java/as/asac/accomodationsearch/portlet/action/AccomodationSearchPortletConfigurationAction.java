package as.asac.accomodationsearch.portlet.action;

import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.DefaultConfigurationAction;

import org.osgi.service.component.annotations.Component;

/**
 * Portlet configuration manager.
 */

@Component(
		immediate = true,
		property = "javax.portlet.name=as_asac_accomodationsearch_AccomodationSearchPortlet",
		service = ConfigurationAction.class
	)
public class AccomodationSearchPortletConfigurationAction extends DefaultConfigurationAction {

}
