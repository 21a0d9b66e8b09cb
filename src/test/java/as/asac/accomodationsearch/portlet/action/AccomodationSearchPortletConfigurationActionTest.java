package as.asac.accomodationsearch.portlet.action;

import as.asac.accomodationsearch.constants.AccomodationSearchPortletKeys;
import as.asac.accomodationsearch.standin.StandInPortal;

import org.junit.Assert;
import org.junit.Test;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;

public class AccomodationSearchPortletConfigurationActionTest {

	@Test
	public void testProcessActionStoresDisplayStyleOnUpdateOnly()
		throws Exception {

		Assert.assertEquals("ddmTemplate_A", _processAction("update"));
		Assert.assertNull(_processAction(""));
	}

	private String _processAction(String cmd) throws Exception {
		StandInPortal.install();

		MockActionRequest actionRequest = StandInPortal.prepare(
			new MockActionRequest(),
			AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_SEARCH,
			new MockHttpSession());

		actionRequest.addParameter("cmd", cmd);
		actionRequest.addParameter(
			"portletResource",
			AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_SEARCH);
		actionRequest.addParameter(
			"preferences--displayStyle--", "ddmTemplate_A");

		new AccomodationSearchPortletConfigurationAction().processAction(
			new MockPortletConfig(), actionRequest, new MockActionResponse());

		return actionRequest.getPreferences().getValue("displayStyle", null);
	}

}
