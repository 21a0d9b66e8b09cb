/*
 * Checks what the display template handler reports: its Spanish name is Buscador Alojamientos, its
 * class name is the AccomodationSearch model's, and its resource name is the search portlet's.
 */
package as.asac.accomodationsearch.template;

import as.asac.accomodationsearch.constants.AccomodationSearchPortletKeys;
import as.asac.accomodationsearch.model.AccomodationSearch;
import as.asac.accomodationsearch.standin.StandInPortal;

import org.junit.Assert;
import org.junit.Test;

public class AccommodationSearchPortletDisplayTemplateHandlerTest {

	@Test
	public void testTemplateTypeIsNamedAfterTheSearchPortlet() {
		StandInPortal.install();

		AccommodationSearchPortletDisplayTemplateHandler handler =
			new AccommodationSearchPortletDisplayTemplateHandler();

		Assert.assertEquals(
			"Buscador Alojamientos", handler.getName(StandInPortal.LOCALE));
		Assert.assertEquals(
			AccomodationSearch.class.getName(), handler.getClassName());
		Assert.assertEquals(
			AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_SEARCH,
			handler.getResourceName());
	}

}
