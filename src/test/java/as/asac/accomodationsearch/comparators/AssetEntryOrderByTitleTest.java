/*
 * Checks that AssetEntryOrderByTitle orders asset entries by their Spanish title: A to Z when
 * built with the locale alone, and Z to A when its second argument is true. _sortedTitles fetches
 * the sample site's entries by class PK, sorts them with the comparator it is given and returns
 * their titles in the new order.
 */
package as.asac.accomodationsearch.comparators;

import as.asac.accomodationsearch.standin.Example;
import as.asac.accomodationsearch.standin.StandInPortal;

import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.journal.model.JournalArticle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class AssetEntryOrderByTitleTest {

	@Test
	public void testOrdersByTitleAscendingOrDescending() {
		Example.buildSampleSite();

		Assert.assertEquals(
			Arrays.asList(
				"Apartamentos Sol", "Casa del Monte", "Hotel Mar Azul"),
			_sortedTitles(new AssetEntryOrderByTitle(StandInPortal.LOCALE)));
		Assert.assertEquals(
			Arrays.asList(
				"Hotel Mar Azul", "Casa del Monte", "Apartamentos Sol"),
			_sortedTitles(
				new AssetEntryOrderByTitle(StandInPortal.LOCALE, true)));
	}

	private List<String> _sortedTitles(AssetEntryOrderByTitle comparator) {
		List<AssetEntry> assetEntries = new ArrayList<>();

		// Fetching 101, 103, 102 gives Hotel Mar Azul, Casa del Monte, Apartamentos Sol, which is
		// not ascending, so the first assertion holds only if the comparator reorders the list.
		for (long classPK : new long[] {101, 103, 102}) {
			assetEntries.add(
				AssetEntryLocalServiceUtil.fetchEntry(
					JournalArticle.class.getName(), classPK));
		}

		assetEntries.sort(comparator);

		List<String> titles = new ArrayList<>();

		for (AssetEntry assetEntry : assetEntries) {
			titles.add(assetEntry.getTitle(StandInPortal.LOCALE));
		}

		return titles;
	}

}
