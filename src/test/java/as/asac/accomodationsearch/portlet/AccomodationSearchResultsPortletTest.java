/*
 * Sends a deleteCategory action that names category 21 to AccomodationSearchResultsPortlet. It
 * checks that the redirect repeats the current search parameters with that category removed from
 * each category list.
 */
package as.asac.accomodationsearch.portlet;

import as.asac.accomodationsearch.constants.AccomodationSearchPortletKeys;
import as.asac.accomodationsearch.standin.Example;
import as.asac.accomodationsearch.standin.StandInPortal;

import javax.portlet.ActionRequest;

import org.junit.Assert;
import org.junit.Test;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.portlet.MockActionRequest;

public class AccomodationSearchResultsPortletTest {

	@Test
	public void testDeleteCategoryRedirectsWithoutItAndItsChildren()
		throws Exception {

		Example.buildSampleSite();

		MockActionRequest actionRequest = StandInPortal.prepare(
			new MockActionRequest(),
			AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_RESULTS,
			new MockHttpSession());

		actionRequest.addParameter(ActionRequest.ACTION_NAME, "deleteCategory");
		actionRequest.addParameter("categoryId", "21");
		actionRequest.addParameter("searchText", "mar");
		actionRequest.addParameter("field", "4");
		actionRequest.addParameter("cmd", "search");
		actionRequest.addParameter("allCategoryIds", "21,11");
		actionRequest.addParameter("anyCategoryIds", "21,22,12");
		actionRequest.addParameter("relCategoryIds", "0-21,21-22");

		// In the sample site, 22 (Playa) is a child of 21 (Costa). So allCategoryIds 21,11 keeps
		// 11, and anyCategoryIds 21,22,12 keeps only 12. relCategoryIds 0-21,21-22 drops 0-21,
		// whose second id is 21, but keeps 21-22.
		Assert.assertEquals(
			StandInPortal.URL + "?p_r_p_searchText=mar&p_r_p_field=4" +
				"&p_r_p_allCategoryIds=11&p_r_p_anyCategoryIds=12" +
					"&p_r_p_relCategoryIds=21-22&p_r_p_cmd=search",
			Example.send(
				StandInPortal.createPortlet(
					AccomodationSearchResultsPortlet.class),
				actionRequest));
	}

}
