/*
 * Checks that the search portlet's configuration action saves displayStyle only when cmd is
 * update. The preferences--displayStyle-- field is stored under the plain name displayStyle, and
 * an empty cmd leaves it unset.
 */
package as.asac.accomodationsearch.portlet.action;

import as.asac.accomodationsearch.constants.AccomodationSearchPortletKeys;
import as.asac.accomodationsearch.standin.Example;
import as.asac.accomodationsearch.standin.StandInPortal;

import org.junit.Assert;
import org.junit.Test;

public class AccomodationSearchPortletConfigurationActionTest {

	@Test
	public void testProcessActionStoresDisplayStyleOnUpdateOnly()
		throws Exception {

		Assert.assertEquals("ddmTemplate_A", _processAction("update"));
		Assert.assertNull(_processAction(""));
	}

	private String _processAction(String cmd) throws Exception {
		StandInPortal.install();

		return Example.configure(
			new AccomodationSearchPortletConfigurationAction(),
			AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_SEARCH, "cmd",
			cmd, "preferences--displayStyle--", "ddmTemplate_A"
		).getValue("displayStyle", null);
	}

}
