/*
 * Holds the portlet names that register the search form portlet and the results portlet.
 */
package as.asac.accomodationsearch.constants;

public class AccomodationSearchPortletKeys {
	public static final String ACCOMODATIONSEARCH_SEARCH = "as_asac_accomodationsearch_AccomodationSearchPortlet";
	public static final String ACCOMODATIONSEARCH_RESULTS = "as_asac_accomodationsearch_AccomodationSearchResultsPortlet";

}
