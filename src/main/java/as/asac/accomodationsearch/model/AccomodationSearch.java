/*
 * Pairs a count with a list of asset entries for one search result.
 */
package as.asac.accomodationsearch.model;

import com.liferay.asset.kernel.model.AssetEntry;

import java.util.List;

public class AccomodationSearch {
	/**
	 * Public fields with accessors; total is stored apart from the list, and nothing here keeps it
	 * equal to the list size.
	 */
	public int total; public List<AssetEntry> assetEntries;
	
	public AccomodationSearch(int total, List<AssetEntry> assetEntries) {
		super();
		this.total = total;
		this.assetEntries = assetEntries;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<AssetEntry> getAssetEntries() {
		return assetEntries;
	}

	public void setAssetEntries(List<AssetEntry> assetEntries) {
		this.assetEntries = assetEntries;
	}

}
