/*
 * Runs AssetSearchUtil searches against the sample site, rebuilt before each test, and checks page
 * titles in order, totals and session errors. _renderRequest turns name/value pairs into a
 * results-portlet request whose session id is abc. Example.search then runs it with a page number
 * and page size. _assertSearch compares the page's Spanish titles and the total. The site holds
 * three ALOJAMIENTO articles, 101 to 103, and one GUIA article, 104, which every expected result
 * here leaves out.
 */
package as.asac.accomodationsearch.util;

import as.asac.accomodationsearch.constants.AccomodationSearchPortletKeys;
import as.asac.accomodationsearch.model.AccomodationSearch;
import as.asac.accomodationsearch.standin.Example;
import as.asac.accomodationsearch.standin.StandInPortal;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.journal.model.JournalArticle;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.portlet.MockRenderRequest;

public class AssetSearchUtilTest {

	@Before
	public void setUp() {
		// Rebuilding empties and refills the shared site data, so each test starts from the same
		// four articles and seven categories.
		Example.buildSampleSite();
	}

	@Test
	public void testEmptyFieldsError() throws Exception {
		// Only field and cmd are sent, with no search text and no category. The expected outcome
		// is no entry list, a total of 0 and the session error errror-empty-fields.
		MockRenderRequest renderRequest = _renderRequest(
			"field", "4", "cmd", "search");

		AccomodationSearch accomodationSearch = Example.search(
			renderRequest, 1, 10);

		Assert.assertEquals(0, accomodationSearch.getTotal());
		Assert.assertNull(accomodationSearch.getAssetEntries());
		Assert.assertTrue(
			SessionErrors.contains(renderRequest, "errror-empty-fields"));
	}

	/**
	 * Article 104 also holds 2-6 and category 11, but it has the GUIA structure, so it is not a
	 * hit either.
	 */
	@Test
	public void testFieldKeepsArticlesWhoseRangeHoldsIt() throws Exception {

		// "2-6" holds 5, "1-3" does not and "5" has no dash

		_assertSearch(
			1, Arrays.asList("Hotel Mar Azul"), "field", "5",
			"anyCategoryIds", "11,12,13", "cmd", "search");
	}

	@Test
	public void testFieldTotalAndPageComeAfterTheRangeFilter()
		throws Exception {

		// Field 2 lies in 2-6 (101) and 1-3 (102) but not in 5 (103), so the total is 2. Page 2 of
		// size 1 then holds the second hit, Apartamentos Sol, so both the total and the page are
		// taken after the range filter.
		_assertSearch(
			2, Arrays.asList("Apartamentos Sol"), 2, 1, "field", "2",
			"anyCategoryIds", "11,12,13", "cmd", "search");
	}

	@Test
	public void testGroupCategoriesMap() {
		// The TreeMap sorts the vocabulary keys, which gives the toString below a fixed order.
		Map<String, List<String>> titles = new TreeMap<>();

		for (Map.Entry<String, List<AssetCategory>> entry :
				AssetSearchUtil.groupCategoriesMap(
					new long[] {11}, new long[] {21},
					new String[] {"21-22"}, StandInPortal.LOCALE).entrySet()) {

			titles.put(entry.getKey(), new ArrayList<>());

			for (AssetCategory assetCategory : entry.getValue()) {
				titles.get(entry.getKey()).add(
					assetCategory.getTitle(StandInPortal.LOCALE));
			}
		}

		// Category 11 is filed under Tipo de alojamiento, the description of vocabulary 1.
		// Categories 21 and the pair 21-22 give Costa and Playa under Zona, the title of
		// vocabulary 2, whose description is empty.
		Assert.assertEquals(
			"{Tipo de alojamiento=[Hotel], Zona=[Costa, Playa]}",
			titles.toString());
	}

	@Test
	public void testGroupEntrySearchesItsCategoryWithinItsParent()
		throws Exception {

		// Only article 101 holds Playa (22), the child of Costa (21). Article 102 holds Costa
		// without Playa and is not a hit.
		_assertSearch(
			1, Arrays.asList("Hotel Mar Azul"), "relCategoryIds", "21-22",
			"cmd", "search");
	}

	@Test
	public void testGroupSearchIsPagedOnce() throws Exception {
		// Pair 21-11 matches article 101 and 21-12 matches 102, so the total is 2. Page 2 of size
		// 1 holds a single entry of the combined result.
		AccomodationSearch accomodationSearch = Example.search(
			_renderRequest("relCategoryIds", "21-11,21-12", "cmd", "search"),
			2, 1);

		Assert.assertEquals(2, accomodationSearch.getTotal());
		Assert.assertEquals(1, accomodationSearch.getAssetEntries().size());
	}

	@Test
	public void testKeywordsMatchThePhrase() throws Exception {
		// AL MAR matches "Vistas al mar" of article 101 regardless of case. Article 102's "A un
		// paso del mar" contains mar but not the phrase al mar.
		_assertSearch(
			1, Arrays.asList("Hotel Mar Azul"), "searchText", "AL MAR", "cmd",
			"search");
	}

	@Test
	public void testSearchModeKeepsStructureAndCategoryMatches()
		throws Exception {

		// Category 11 is held by 101 and 104, and 104 has the GUIA structure, so only Hotel Mar
		// Azul remains.
		_assertSearch(
			1, Arrays.asList("Hotel Mar Azul"), "anyCategoryIds", "11",
			"cmd", "search");
	}

	@Test
	public void testSearchModeOrderIsShuffledBySessionId() throws Exception {
		List<String> titles = new ArrayList<>(
			Arrays.asList(
				"Hotel Mar Azul", "Apartamentos Sol", "Casa del Monte"));

		// The expected order is the three hits shuffled by a Random seeded with the hash of abc,
		// which is the session id _renderRequest gives every request.
		Collections.shuffle(titles, new Random("abc".hashCode()));

		_assertSearch(
			3, titles, "anyCategoryIds", "11,12,13", "cmd", "search");
	}

	@Test
	public void testSimpleCountGivesTheHitCount() throws Exception {
		// A request without parameters is enough here, because only its ThemeDisplay and servlet
		// request are passed on.
		ThemeDisplay themeDisplay = (ThemeDisplay)_renderRequest(
		).getAttribute(WebKeys.THEME_DISPLAY);

		// Articles 101, 102 and 104 hold category 21 and mention mar. Article 104 has the GUIA
		// structure, which leaves 2.
		Assert.assertEquals(
			2,
			AssetSearchUtil.searchJournalArticlesSimpleCount(
				new String[] {JournalArticle.class.getName()},
				new String[] {Example.STRUCTURE_KEY}, "mar", new long[0],
				new long[] {21}, themeDisplay, themeDisplay.getRequest()));
	}

	@Test
	public void testWithoutCmdPagesTheWholeList() throws Exception {
		// With no parameters at all, every ALOJAMIENTO article counts, for a total of 3. Page 2 of
		// size 2 holds only the third, Casa del Monte.
		_assertSearch(3, Arrays.asList("Casa del Monte"), 2, 2);
	}

	/**
	 * Titles are compared as ordered lists, so the order within the page is checked as well as the
	 * total.
	 */
	private void _assertSearch(
			int total, List<String> titles, int cur, int delta,
			String... parameters)
		throws Exception {

		AccomodationSearch accomodationSearch = Example.search(
			_renderRequest(parameters), cur, delta);

		List<String> actualTitles = new ArrayList<>();

		for (AssetEntry assetEntry : accomodationSearch.getAssetEntries()) {
			actualTitles.add(assetEntry.getTitle(StandInPortal.LOCALE));
		}

		Assert.assertEquals(titles, actualTitles);
		Assert.assertEquals(total, accomodationSearch.getTotal());
	}

	private void _assertSearch(
			int total, List<String> titles, String... parameters)
		throws Exception {

		_assertSearch(total, titles, 1, 10, parameters);
	}

	/**
	 * Parameters come as name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
	 * on the last name. The session id abc is the seed the shuffle test relies on.
	 */
	private MockRenderRequest _renderRequest(String... parameters)
		throws Exception {

		MockRenderRequest renderRequest = StandInPortal.prepare(
			new MockRenderRequest(),
			AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_RESULTS,
			new MockHttpSession(null, "abc"));

		for (int i = 0; i < parameters.length; i += 2) {
			renderRequest.addParameter(parameters[i], parameters[i + 1]);
		}

		return renderRequest;
	}

}
