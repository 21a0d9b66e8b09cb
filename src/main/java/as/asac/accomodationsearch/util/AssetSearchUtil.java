/*
 * Runs Liferay index searches over journal-article assets, filtered by structure, keywords and
 * categories, and returns a total count with one page of asset entries. searchJournalArticles is
 * the entry point. It moves selected categories whose parent matches a group entry out of the
 * any-list, then runs one search for the plain filters and one per group entry through
 * searchJournalArticlesSimple, merging the hits. It then either keeps only entries whose numeric
 * range field contains the given value or keeps them all. It shuffles them in a session-seeded
 * order when cmd is "search" and cuts the page in memory when the index could not page.
 * searchJournalArticlesSimpleCount builds the same query but only counts, groupCategoriesMap
 * groups selected categories by vocabulary label, and the class holds no state beyond its logger.
 */
package as.asac.accomodationsearch.util;

import as.asac.accomodationsearch.comparators.AssetEntryOrderByTitle;
import as.asac.accomodationsearch.model.AccomodationSearch;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.model.AssetVocabulary;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetVocabularyLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.search.BooleanClauseOccur;
import com.liferay.portal.kernel.search.BooleanQuery;
import com.liferay.portal.kernel.search.Document;
import com.liferay.portal.kernel.search.Field;
import com.liferay.portal.kernel.search.Hits;
import com.liferay.portal.kernel.search.HitsImpl;
import com.liferay.portal.kernel.search.IndexSearcherHelperUtil;
import com.liferay.portal.kernel.search.SearchContext;
import com.liferay.portal.kernel.search.SearchContextFactory;
import com.liferay.portal.kernel.search.generic.BooleanQueryImpl;
import com.liferay.portal.kernel.search.generic.MatchQuery;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

import javax.portlet.RenderRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AssetSearchUtil {

	private static Log _log = LogFactoryUtil.getLog(AssetSearchUtil.class);

	/**
	 * Returns the total and one page of asset entries. Each groupCategoryIds entry must read
	 * "parentId-categoryId", since both parts are read by index and a string without "-" fails on
	 * params[1]. cur is a 1-based page number (0 is treated as 1) and delta the page size. field
	 * is a number checked against each article's range field, and cmd "search" turns on the
	 * empty-input check and the shuffle.
	 */
	public static AccomodationSearch searchJournalArticles(String[] entryClassNames, String[] structureKeys, String keywords, long[] allCategoryIds, long[] anyCategoryIds, String[] groupCategoryIds, String field, ThemeDisplay themeDisplay, RenderRequest renderRequest, int cur, int delta, String cmd) {

		_log.debug("SEARCH searchJournalArticles");
		
		// Start time for the total search time logged at the end.
		long pre = System.currentTimeMillis();
		
		AccomodationSearch accomodationSearch = null;
		List<AssetEntry> results = new ArrayList<>();
		// GetterUtil yields 0 for a null or non-numeric field, so value is 0 whenever no field is
		// given.
		int value = GetterUtil.getInteger(field);
		HttpServletRequest httpServletRequest = themeDisplay.getRequest();
		Locale locale = themeDisplay.getLocale();

		// Fixed to "random", so the only ordering this method applies is the session-seeded
		// shuffle.
		String orderBy = "random";
		boolean orderByType = false;

		long[] parentCategoryIds = new long[0];
		for (long anyCategoryId : anyCategoryIds) {
			AssetCategory assetCategory = AssetCategoryLocalServiceUtil.fetchAssetCategory(anyCategoryId);
			if (Validator.isNotNull(assetCategory)) {
				if (Validator.isNull(assetCategory.getParentCategoryId())) {
					parentCategoryIds = ArrayUtil.append(parentCategoryIds, assetCategory.getParentCategoryId());
				} else {
					if (!ArrayUtil.contains(parentCategoryIds, assetCategory.getParentCategoryId())) {
						parentCategoryIds = ArrayUtil.append(parentCategoryIds, assetCategory.getParentCategoryId());
					}
				}
			}
		}

		// Collects the parent part of every group entry; "10-5" and "30-7" give {10, 30}. The
		// split below uses it to find which selected categories belong to a group.
		long[] parentGroupCategoryIds = new long[0];
		for (String groupCategoryId : groupCategoryIds) {
			String[] params = StringUtil.split(groupCategoryId, "-");
			long parentCategoryId = GetterUtil.getLong(params[0]);
			parentGroupCategoryIds = ArrayUtil.append(parentGroupCategoryIds, parentCategoryId);
		}

		if (Objects.equals(cmd, "search")) {
			
			// With cmd "search", a request with no categories and no keywords but with a field
			// stops here. A session error key is added and a result with count 0 and a null list
			// is returned.
			if (ArrayUtil.isEmpty(allCategoryIds) && ArrayUtil.isEmpty(anyCategoryIds) && ArrayUtil.isEmpty(groupCategoryIds) && Validator.isNull(keywords) && Validator.isNotNull(field)) {
				SessionErrors.add(renderRequest, "errror-empty-fields");
				return new AccomodationSearch(0, null);
			}
			
		}

		if(_log.isDebugEnabled()) {
			_log.debug("keywords: " + keywords);
			_log.debug("field: " + field);
			_log.debug("value: " + value);
			_log.debug("entryClassNames: " + StringUtil.merge(entryClassNames));
			_log.debug("structureKeys: " + StringUtil.merge(structureKeys));
			_log.debug("allCategoryIds: " + StringUtil.merge(allCategoryIds));
			_log.debug("anyCategoryIds: " + StringUtil.merge(anyCategoryIds));
			_log.debug("groupCategoryIds: " + StringUtil.merge(groupCategoryIds));
			_log.debug("parentGroupCategoryIds: " + StringUtil.merge(parentGroupCategoryIds));
		}

		// Splits the any-categories. One whose parent is a group parent moves into
		// groupCategoryIdsMap under that parent, and a parent selected next to its child is
		// dropped. The for-each walks the array as it was at loop start, so reassigning
		// anyCategoryIds inside does not change which ids are visited. Example: any {11, 12, 20}
		// and group {"10-5"}, with 11 and 12 under parent 10 and 20 at top level, end with map
		// {10: [11, 12]} and any {20}.
		Map<Long, long[]> groupCategoryIdsMap = new HashMap<>();
		for (long anyCategoryId : anyCategoryIds) {
			AssetCategory assetCategory = AssetCategoryLocalServiceUtil.fetchAssetCategory(anyCategoryId);
			if (Validator.isNotNull(assetCategory)) {
				if (ArrayUtil.contains(parentGroupCategoryIds, assetCategory.getParentCategoryId())) {
					anyCategoryIds = ArrayUtil.remove(anyCategoryIds, anyCategoryId);
					if (!groupCategoryIdsMap.containsKey(assetCategory.getParentCategoryId())) {
						long[] childrenIds = new long[0];
						childrenIds = ArrayUtil.append(childrenIds, anyCategoryId);
						groupCategoryIdsMap.put(assetCategory.getParentCategoryId(), childrenIds);
					} else {
						long[] childrenIds = groupCategoryIdsMap.get(assetCategory.getParentCategoryId());
						childrenIds = ArrayUtil.append(childrenIds, anyCategoryId);
						groupCategoryIdsMap.put(assetCategory.getParentCategoryId(), childrenIds);
					}
				}
				if (ArrayUtil.contains(anyCategoryIds, assetCategory.getParentCategoryId())) {
					anyCategoryIds = ArrayUtil.remove(anyCategoryIds, assetCategory.getParentCategoryId());
				}
			}
		}

		// Converts the 1-based page to an index range. cur 3 and delta 10 give start 20 and end
		// 30, while cur 0 or 1 gives 0 to delta.
		int start = (cur == 1 || cur == 0) ? 0 : (cur - 1) * delta;
		int end = start + delta;

		if(_log.isDebugEnabled()) {
			_log.debug("start: " + start);
			_log.debug("end: " + end);
			_log.debug("anyCategoryIds: " + StringUtil.merge(anyCategoryIds));
			for (Map.Entry<Long, long[]> entry : groupCategoryIdsMap.entrySet()) {
				_log.debug("groupCategoryIdsMap: " + entry.getKey() + ": " + StringUtil.merge(entry.getValue()));
			}
		}

		// Holds each search's hits under its own key ("basic" or the group entry string), so the
		// loops below walk all sub-searches together.
		HitsImpl impl = new HitsImpl();

		int startQuery = start;
		int endQuery = end;

		int size = 0;

		boolean basicSearch = true;
		// With group entries and no any-categories left after the split, the plain search is
		// skipped and only the per-group searches run; in every other case it runs too.
		boolean groupSimpleCondition = !ArrayUtil.isEmpty(groupCategoryIds) && ArrayUtil.isEmpty(anyCategoryIds);
		if (groupSimpleCondition) {
			basicSearch = false;
		}

		_log.debug("groupSimpleCondition: " + groupSimpleCondition);

		// When group categories or a field are used, or no cmd is given, every index query is
		// unbounded (-1/-1) so every hit is fetched and the list is cut to start..end later in
		// memory, after the field filter.
		boolean pageInMemory = !ArrayUtil.isEmpty(groupCategoryIds) || Validator.isNotNull(field) || Validator.isNull(cmd);
		if (pageInMemory) {
			startQuery = -1;
			endQuery = -1;
		}

		if (basicSearch) {

			_log.debug("basicSearch: ");

			_log.debug("startQuery: " + startQuery);
			_log.debug("endQuery: " + endQuery);

			// size here is the index's total hit count, not the length of the returned page.
			Hits subHits = searchJournalArticlesSimple(entryClassNames, structureKeys, keywords, allCategoryIds, anyCategoryIds, themeDisplay, httpServletRequest, startQuery, endQuery);
			impl.addGroupedHits("basic", subHits);
			size = subHits.getLength();

		}

		// Runs one search per group entry. The all-categories plus the entry's child must match,
		// and at least one selected sibling under that parent must match, or the parent id itself
		// when none were selected. Example: "10-5" with map {10: [11, 12]} searches all+5 with any
		// {11, 12}.
		for (String groupCategoryId : groupCategoryIds) {
			String[] params = StringUtil.split(groupCategoryId, "-");
			long parentCategoryId = GetterUtil.getLong(params[0]);
			long categoryId = GetterUtil.getLong(params[1]);
			long[] relCategoryIdsAll = ArrayUtil.append(allCategoryIds, categoryId);
			long[] relCategoryIdsAny = groupCategoryIdsMap.containsKey(parentCategoryId) ? groupCategoryIdsMap.get(parentCategoryId) : new long[] { parentCategoryId };
			Hits hitsGroup = searchJournalArticlesSimple(entryClassNames, structureKeys, keywords, relCategoryIdsAll, relCategoryIdsAny, themeDisplay, httpServletRequest, startQuery, endQuery);
			// Totals add up across searches, so an article found by two searches is counted twice.
			size += hitsGroup.getLength();
			impl.addGroupedHits(groupCategoryId, hitsGroup);
		}

		_log.debug("total: hits: " + size);

		if (Validator.isNotNull(field)) {
			_log.debug("FILTER field: ");
			for (Map.Entry<String, Hits> entry : impl.getGroupedHits().entrySet()) {
				Document[] docs = entry.getValue().getDocs();
				for (Document document : docs) {
					_log.trace("document: " + document);
					String className = document.get(Field.ENTRY_CLASS_NAME);
					long classPK = GetterUtil.getLong(document.get(Field.ENTRY_CLASS_PK));
					AssetEntry assetEntry = AssetEntryLocalServiceUtil.fetchEntry(className, classPK);
					if (Validator.isNotNull(assetEntry)) {
						// The article field holds a range like "2-6"; with value 4 the entry is
						// kept, with value 7 it is dropped.
						String fieldValue = JournalToolImpl.getJournalArticleFieldFromAsset(assetEntry, "BuscadorNGlobal");
						_log.trace("fieldValue: " + fieldValue);
						if (Validator.isNotNull(fieldValue)) {
							int[] minMax = GetterUtil.getIntegerValues(StringUtil.split(fieldValue, "-"));
							// A value with no "-" gives a one-element array, so minMax[1] throws
							// and the entry is skipped without logging.
							try {
								int min = minMax[0];
								int max = minMax[1];
								if (min <= value && value <= max) {
									results.add(assetEntry);
								}
							} catch (ArrayIndexOutOfBoundsException e) {
							}
						}
					}
					// Reset on every document, so after the loop size counts the kept entries
					// instead of the index total. With no documents it keeps the summed hit count.
					size = results.size();
				}
			}

			_log.debug("results total: " + results.size());
			// When the index returned every hit, the page is cut here after filtering, so start
			// and end count filtered entries.
			if (pageInMemory) {
				results = ListUtil.subList(results, start, end);
			}

			accomodationSearch = new AccomodationSearch(size, results);

		} else {

			_log.debug("NO FILTER field: ");

			// Clamps end to the summed hit total before the slice below.
			if (end > size) {
				end = size;
			}

			for (Map.Entry<String, Hits> entry : impl.getGroupedHits().entrySet()) {
				Document[] docs = entry.getValue().getDocs();
				for (Document document : docs) {
					_log.trace("document: " + document);
					String className = document.get(Field.ENTRY_CLASS_NAME);
					long classPK = GetterUtil.getLong(document.get(Field.ENTRY_CLASS_PK));
					AssetEntry assetEntry = AssetEntryLocalServiceUtil.fetchEntry(className, classPK);
					// Hits whose asset entry can no longer be fetched are dropped, so results can
					// be shorter than size.
					if (Validator.isNotNull(assetEntry)) {
						results.add(assetEntry);
					}
				}
			}

			// The shuffle runs before the slice. With in-memory paging, each page is a different
			// part of one session-stable sequence; with index paging, only the returned page is
			// shuffled.
			if (Objects.equals(cmd, "search")) {
				long preSort = System.currentTimeMillis();
				results = order(results, orderBy, orderByType, locale, httpServletRequest);
				long postSort = System.currentTimeMillis();
				_log.debug("Time sort: " + (postSort - preSort) + "ms");
			}

			_log.debug("results total: " + results.size());
			if (pageInMemory) {
				results = ListUtil.subList(results, start, end);
			}

			accomodationSearch = new AccomodationSearch(size, results);

		}

		if (_log.isTraceEnabled()) {
			for (AssetEntry result : results) {
				_log.trace("assetEntry: {entryId:" + result.getEntryId() + ", title: " + result.getTitle() + "}");
			}
		}
		
		long pos = System.currentTimeMillis();
		_log.debug("Search time :: " + (pos-pre) + " ms");
		
		return accomodationSearch;

	}
	
	/**
	 * Sorts entries in place and returns the same list. "title" uses the locale-aware title
	 * comparator, "random" shuffles, and any other value leaves the order unchanged.
	 */
	private static List<AssetEntry> order(List<AssetEntry> entries, String orderBy, boolean orderByType, Locale locale, HttpServletRequest httpServletRequest) {
		
		_log.debug("Order: {entries:" + entries.size()+", orderBy: " + orderBy + "}");
		
		switch (orderBy) {
		case "title":
			Comparator<AssetEntry> comparator = new AssetEntryOrderByTitle(locale);
			Collections.sort(entries, comparator);
			break;
		case "random":
			// Seeded with the session id so the order stays stable within a session
			HttpServletRequest request = PortalUtil.getOriginalServletRequest(httpServletRequest);
		    HttpSession session = request.getSession();
		    // Equal session ids give the same seed, so the same entries in the same input order
		    // shuffle identically on each call in one session.
		    int sessionRandom = session.getId().hashCode();
			Collections.shuffle(entries, new Random(sessionRandom));
			break;
		}

		return entries;
	}

	/**
	 * Runs one index search limited to the current scope group, approved and latest versions.
	 * Structure keys and any-categories are OR groups and all-categories are ANDed; each group is
	 * itself required. Returns empty hits if the search throws a PortalException.
	 */
	public static Hits searchJournalArticlesSimple(String[] entryClassNames, String[] structureKeys, String keywords, long[] allCategoryIds, long[] anyCategoryIds, ThemeDisplay themeDisplay, HttpServletRequest httpServletRequest, int start, int end) {

		_log.debug("SEARCH searchJournalArticlesSimple");

		// Limits the search to the current scope group in the current company.
		long scopeGroupId = themeDisplay.getScopeGroupId();
		long companyId = themeDisplay.getCompanyId();
		themeDisplay.getCompanyGroupId();

		Hits results = null;

		long[] groupIds = { scopeGroupId };

		try {

			if(_log.isDebugEnabled()) {
				_log.debug("keywords: " + keywords);
				_log.debug("entryClassNames: " + StringUtil.merge(entryClassNames));
				_log.debug("structureKeys: " + StringUtil.merge(structureKeys));
				_log.debug("allCategoryIds: " + StringUtil.merge(allCategoryIds));
				_log.debug("anyCategoryIds: " + StringUtil.merge(anyCategoryIds));
				_log.debug("start: " + start);
				_log.debug("end: " + end);
			}

			SearchContext searchContext = SearchContextFactory.getInstance(httpServletRequest);
			searchContext.setCompanyId(companyId);
			searchContext.setGroupIds(groupIds);
			searchContext.setStart(start);
			searchContext.setEnd(end);

			if (!ArrayUtil.isEmpty(entryClassNames)) {
				searchContext.setEntryClassNames(entryClassNames);
			}
			// The search context gets the raw keywords; the quoting below only affects the content
			// clause, because it happens after this call.
			if (Validator.isNotNull(keywords)) {
				searchContext.setKeywords(keywords);
			}

			BooleanQuery fullQuery = new BooleanQueryImpl();

			BooleanQuery booleanQueryDDMStructureKey = new BooleanQueryImpl();
			BooleanQuery booleanQueryAllAssetCategoryIds = new BooleanQueryImpl();
			BooleanQuery booleanQueryAnyAssetCategoryIds = new BooleanQueryImpl();

			// Only approved, latest article versions can match, so older versions of an article do
			// not come back as separate hits.
			MatchQuery matchQueryStatus = new MatchQuery(Field.STATUS, String.valueOf(WorkflowConstants.STATUS_APPROVED));
			fullQuery.add(matchQueryStatus, BooleanClauseOccur.MUST.getName());

			MatchQuery matchQueryLatest = new MatchQuery("latest", String.valueOf(true));
			fullQuery.add(matchQueryLatest, BooleanClauseOccur.MUST.getName());

			// Quotes the keywords so the content field, localized to the request's language, must
			// contain them as a phrase: sea view becomes "sea view".
			if (Validator.isNotNull(keywords)) {
				keywords = "\"" + keywords + "\"";
				MatchQuery contentQuery = new MatchQuery(LocalizationUtil.getLocalizedName("content", searchContext.getLanguageId()), keywords);
				fullQuery.add(contentQuery, BooleanClauseOccur.MUST.getName());
			}

			// Structure keys are alternatives; a document needs one of them, because the group
			// becomes a required clause below.
			for (String ddmStructureKey : structureKeys) {
				MatchQuery matchQueryddmStructureKey = new MatchQuery("ddmStructureKey", ddmStructureKey);
				booleanQueryDDMStructureKey.add(matchQueryddmStructureKey, BooleanClauseOccur.SHOULD);
			}

			// Every all-category must be present on the document.
			for (long assetCategoryId : allCategoryIds) {
				MatchQuery matchQueryAssetCategoryIds = new MatchQuery("assetCategoryIds", String.valueOf(assetCategoryId));
				booleanQueryAllAssetCategoryIds.add(matchQueryAssetCategoryIds, BooleanClauseOccur.MUST);
			}

			// Any-categories are alternatives; one match is enough once the group is required
			// below.
			for (long assetCategoryId : anyCategoryIds) {
				MatchQuery matchQueryAssetCategoryIds = new MatchQuery("assetCategoryIds", String.valueOf(assetCategoryId));
				booleanQueryAnyAssetCategoryIds.add(matchQueryAssetCategoryIds, BooleanClauseOccur.SHOULD);
			}

			// The three groups become required clauses of the full query, next to status, latest
			// and keywords.
			fullQuery.add(booleanQueryDDMStructureKey, BooleanClauseOccur.MUST.getName());
			fullQuery.add(booleanQueryAllAssetCategoryIds, BooleanClauseOccur.MUST.getName());
			fullQuery.add(booleanQueryAnyAssetCategoryIds, BooleanClauseOccur.MUST.getName());

			results = IndexSearcherHelperUtil.search(searchContext, fullQuery);

			_log.debug("SEARCH simple {length: " + results.getLength() + ", docs size: " + results.getDocs().length + "}");

		} catch (PortalException e) {
			_log.error(e);
			// On failure an empty result with an empty docs array is returned, so callers can loop
			// over getDocs without a null check.
			results = new HitsImpl();
			results.setDocs(new Document[0]);
		}

		return results;

	}

	/**
	 * Counts the documents matching the same query that searchJournalArticlesSimple builds,
	 * without paging. Returns 0 when the search throws a PortalException.
	 */
	public static int searchJournalArticlesSimpleCount(String[] entryClassNames, String[] structureKeys, String keywords, long[] allCategoryIds, long[] anyCategoryIds, ThemeDisplay themeDisplay, HttpServletRequest httpServletRequest) {

		_log.debug("SEARCH searchJournalArticlesSimpleCount");

		long scopeGroupId = themeDisplay.getScopeGroupId();
		long companyId = themeDisplay.getCompanyId();
		themeDisplay.getCompanyGroupId();

		int count = 0;

		long[] groupIds = { scopeGroupId };

		try {

			if(_log.isDebugEnabled()) {
				_log.debug("keywords: " + keywords);
				_log.debug("entryClassNames: " + StringUtil.merge(entryClassNames));
				_log.debug("structureKeys: " + StringUtil.merge(structureKeys));
				_log.debug("allCategoryIds: " + StringUtil.merge(allCategoryIds));
				_log.debug("anyCategoryIds: " + StringUtil.merge(anyCategoryIds));
			}

			// No start or end is set here, since only the count is read.
			SearchContext searchContext = SearchContextFactory.getInstance(httpServletRequest);
			searchContext.setCompanyId(companyId);
			searchContext.setGroupIds(groupIds);

			if (!ArrayUtil.isEmpty(entryClassNames)) {
				searchContext.setEntryClassNames(entryClassNames);
			}
			if (Validator.isNotNull(keywords)) {
				searchContext.setKeywords(keywords);
			}

			BooleanQuery fullQuery = new BooleanQueryImpl();

			BooleanQuery booleanQueryDDMStructureKey = new BooleanQueryImpl();
			BooleanQuery booleanQueryAllAssetCategoryIds = new BooleanQueryImpl();
			BooleanQuery booleanQueryAnyAssetCategoryIds = new BooleanQueryImpl();

			MatchQuery matchQueryStatus = new MatchQuery(Field.STATUS, String.valueOf(WorkflowConstants.STATUS_APPROVED));
			fullQuery.add(matchQueryStatus, BooleanClauseOccur.MUST.getName());

			MatchQuery matchQueryLatest = new MatchQuery("latest", String.valueOf(true));
			fullQuery.add(matchQueryLatest, BooleanClauseOccur.MUST.getName());

			if (Validator.isNotNull(keywords)) {
				keywords = "\"" + keywords + "\"";
				MatchQuery contentQuery = new MatchQuery(LocalizationUtil.getLocalizedName("content", searchContext.getLanguageId()), keywords);
				fullQuery.add(contentQuery, BooleanClauseOccur.MUST.getName());
			}

			for (String ddmStructureKey : structureKeys) {
				MatchQuery matchQueryddmStructureKey = new MatchQuery("ddmStructureKey", ddmStructureKey);
				booleanQueryDDMStructureKey.add(matchQueryddmStructureKey, BooleanClauseOccur.SHOULD);
			}

			for (long assetCategoryId : allCategoryIds) {
				MatchQuery matchQueryAssetCategoryIds = new MatchQuery("assetCategoryIds", String.valueOf(assetCategoryId));
				booleanQueryAllAssetCategoryIds.add(matchQueryAssetCategoryIds, BooleanClauseOccur.MUST);
			}

			for (long assetCategoryId : anyCategoryIds) {
				MatchQuery matchQueryAssetCategoryIds = new MatchQuery("assetCategoryIds", String.valueOf(assetCategoryId));
				booleanQueryAnyAssetCategoryIds.add(matchQueryAssetCategoryIds, BooleanClauseOccur.SHOULD);
			}

			fullQuery.add(booleanQueryDDMStructureKey, BooleanClauseOccur.MUST.getName());
			fullQuery.add(booleanQueryAllAssetCategoryIds, BooleanClauseOccur.MUST.getName());
			fullQuery.add(booleanQueryAnyAssetCategoryIds, BooleanClauseOccur.MUST.getName());

			// searchCount returns a long; GetterUtil turns it into the int result.
			count = GetterUtil.getInteger(IndexSearcherHelperUtil.searchCount(searchContext, fullQuery));

			_log.debug("SEARCH simpleCount {size: " + count + "}");

		} catch (PortalException e) {
			_log.error(e);
		}

		return count;

	}

	/**
	 * Groups the categories behind the selected ids under a vocabulary label: its localized
	 * description if set, else its localized title. Ids come from both arrays plus the child part
	 * of each "parentId-categoryId" entry. Ids without a category or vocabulary are skipped, and
	 * an id given twice appears twice in its list. The TreeMap keeps labels in natural string
	 * order.
	 */
	public static Map<String, List<AssetCategory>> groupCategoriesMap(long[] allCategoryIds, long[] anyCategoryIds, String[] relCategoryIds, Locale locale) {

		Map<String, List<AssetCategory>> map = new TreeMap<>();

		long[] categoryIds = ArrayUtil.append(allCategoryIds);
		categoryIds = ArrayUtil.append(categoryIds, anyCategoryIds);

		for (String relCategoryId : relCategoryIds) {
			String[] params = StringUtil.split(relCategoryId, "-");
			// Only the child id is used; each entry must contain "-" or params[1] throws.
			long categoryId = GetterUtil.getLong(params[1]);
			categoryIds = ArrayUtil.append(categoryIds, categoryId);
		}

		for (long categoryId : categoryIds) {
			AssetCategory assetCategory = AssetCategoryLocalServiceUtil.fetchAssetCategory(categoryId);
			if (Validator.isNotNull(assetCategory)) {
				AssetVocabulary assetVocabulary = AssetVocabularyLocalServiceUtil.fetchAssetVocabulary(assetCategory.getVocabularyId());
				if (Validator.isNotNull(assetVocabulary)) {
					// Two vocabularies with the same label share one list.
					String assetVocabularyTitle = Validator.isNotNull(assetVocabulary.getDescription(locale)) ? assetVocabulary.getDescription(locale) : assetVocabulary.getTitle(locale);
					if (map.containsKey(assetVocabularyTitle)) {
						List<AssetCategory> assetCategories = map.get(assetVocabularyTitle);
						assetCategories.add(assetCategory);
						map.put(assetVocabularyTitle, assetCategories);
					} else {
						List<AssetCategory> assetCategories = new ArrayList<AssetCategory>();
						assetCategories.add(assetCategory);
						map.put(assetVocabularyTitle, assetCategories);
					}
				}
			}
		}

		return map;

	}

}
