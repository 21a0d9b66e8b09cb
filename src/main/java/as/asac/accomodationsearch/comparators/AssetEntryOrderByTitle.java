/*
 * Sorts asset entries alphabetically by their title in one fixed locale, ascending by default or
 * descending when the two-argument constructor is given true.
 */
package as.asac.accomodationsearch.comparators;

import com.liferay.asset.kernel.model.AssetEntry;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

public class AssetEntryOrderByTitle implements Comparator<AssetEntry>, Serializable {
	private Locale locale;
	/**
	 * Left false by the one-argument constructor, so that form always sorts ascending.
	 */
	private boolean orderType;
	
	public AssetEntryOrderByTitle(Locale locale) {
		this.locale = locale;
	}
	
	public AssetEntryOrderByTitle(Locale locale, boolean orderType) {
		this.locale = locale;
		this.orderType = orderType;
	}
	
	@Override
	public int compare(AssetEntry assetEntry1, AssetEntry assetEntry2) {
		int ret = 0;
		
		// Titles are compared with String.compareTo, so order is case-sensitive by code unit, e.g.
		// "Zeta" sorts before "alpha".
		String at = assetEntry1.getTitle(locale);
		String bt = assetEntry2.getTitle(locale);
		
        // orderType false sorts ascending, true sorts descending
        if (orderType == false) {
            ret = at.compareTo(bt);
        } else {
            ret = -at.compareTo(bt);
        }
        
		return ret;
	}
}
