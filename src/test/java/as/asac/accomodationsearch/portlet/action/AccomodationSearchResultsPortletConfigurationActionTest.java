package as.asac.accomodationsearch.portlet.action;

import as.asac.accomodationsearch.constants.AccomodationSearchPortletKeys;
import as.asac.accomodationsearch.standin.StandInPortal;

import javax.portlet.PortletPreferences;

import org.junit.Assert;
import org.junit.Test;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;

public class AccomodationSearchResultsPortletConfigurationActionTest {

	@Test
	public void testProcessActionStoresLocalizedTextOnUpdateOnly()
		throws Exception {

		PortletPreferences preferences = _processAction("update");

		Assert.assertEquals(
			"Busque su alojamiento",
			preferences.getValue("showInitialResultsText_es_ES", null));
		Assert.assertEquals(
			"Find your stay",
			preferences.getValue("showInitialResultsText_en_US", null));
		Assert.assertEquals(
			"ALOJAMIENTO", preferences.getValue("structureKeys", null));

		Assert.assertNull(
			_processAction("other").getValue(
				"showInitialResultsText_es_ES", null));
	}

	private PortletPreferences _processAction(String cmd) throws Exception {
		StandInPortal.install();

		MockActionRequest actionRequest = StandInPortal.prepare(
			new MockActionRequest(),
			AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_RESULTS,
			new MockHttpSession());

		actionRequest.addParameter("cmd", cmd);
		actionRequest.addParameter(
			"portletResource",
			AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_RESULTS);
		actionRequest.addParameter(
			"showInitialResultsText_es_ES", "Busque su alojamiento");
		actionRequest.addParameter(
			"showInitialResultsText_en_US", "Find your stay");
		actionRequest.addParameter(
			"preferences--structureKeys--", "ALOJAMIENTO");

		new AccomodationSearchResultsPortletConfigurationAction().processAction(
			new MockPortletConfig(), actionRequest, new MockActionResponse());

		return actionRequest.getPreferences();
	}

}
