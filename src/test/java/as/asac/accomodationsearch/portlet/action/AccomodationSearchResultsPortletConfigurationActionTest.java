/*
 * Checks the results portlet's configuration action. On cmd update it stores the initial-results
 * text for es_ES and en_US and the structureKeys preference; for any other cmd it stores none of
 * these. The localized texts arrive under their own names with a language suffix, while
 * structureKeys arrives wrapped as preferences--structureKeys--.
 */
package as.asac.accomodationsearch.portlet.action;

import as.asac.accomodationsearch.constants.AccomodationSearchPortletKeys;
import as.asac.accomodationsearch.standin.Example;
import as.asac.accomodationsearch.standin.StandInPortal;

import javax.portlet.PortletPreferences;

import org.junit.Assert;
import org.junit.Test;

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
		// Example.configure builds a new request, with its own preferences, on each call. So
		// nothing saved by the update call can show up in the assertion on the "other" call.
		StandInPortal.install();

		return Example.configure(
			new AccomodationSearchResultsPortletConfigurationAction(),
			AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_RESULTS, "cmd",
			cmd, "showInitialResultsText_es_ES", "Busque su alojamiento",
			"showInitialResultsText_en_US", "Find your stay",
			"preferences--structureKeys--", "ALOJAMIENTO");
	}

}
