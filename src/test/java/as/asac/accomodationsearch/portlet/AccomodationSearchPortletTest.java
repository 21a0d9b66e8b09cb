/*
 * Posts the search form to AccomodationSearchPortlet and checks the redirect it answers with. The
 * search text, field, command and the three category selections reach the page URL as p_r_p_
 * public render parameters, in a fixed order. The form sends each category selection under a name
 * ending in Form.
 */
package as.asac.accomodationsearch.portlet;

import as.asac.accomodationsearch.constants.AccomodationSearchPortletKeys;
import as.asac.accomodationsearch.standin.Example;
import as.asac.accomodationsearch.standin.StandInPortal;

import org.junit.Assert;
import org.junit.Test;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.portlet.MockActionRequest;

public class AccomodationSearchPortletTest {

	@Test
	public void testProcessActionRedirectsWithPublicRenderParameters()
		throws Exception {

		Example.buildSampleSite();

		MockActionRequest actionRequest = StandInPortal.prepare(
			new MockActionRequest(),
			AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_SEARCH,
			new MockHttpSession());

		actionRequest.addParameter("searchText", "mar azul");
		actionRequest.addParameter("field", "4");
		actionRequest.addParameter("cmd", "search");
		// No blank or "false" entry in these arrays appears in the expected URL. The values that
		// remain are joined with commas, so anyCategoryIds reads 21,22, which is encoded as
		// 21%2C22, while 11 and 21-22 pass through as they are.
		actionRequest.addParameter("allCategoryIdsForm", new String[] {"11", "", "false"});
		actionRequest.addParameter("anyCategoryIdsForm", new String[] {"false", "21", "22"});
		actionRequest.addParameter("relCategoryIdsForm", new String[] {"", "21-22"});

		Assert.assertEquals(
			StandInPortal.URL + "?p_r_p_searchText=mar+azul&p_r_p_field=4" +
				"&p_r_p_allCategoryIds=11&p_r_p_anyCategoryIds=21%2C22" +
					"&p_r_p_relCategoryIds=21-22&p_r_p_cmd=search",
			Example.send(
				StandInPortal.createPortlet(AccomodationSearchPortlet.class),
				actionRequest));
	}

}
