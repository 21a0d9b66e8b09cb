/*
 * Stand-in for Liferay Portal, which cannot run here: an in-memory site (vocabularies, categories,
 * journal articles with their asset entries and index documents) and the portal services that the
 * module and the Liferay kernel code it calls reach, set behind the kernel's own facades. It is on
 * the test classpath only and is never part of the bundle.
 */

package as.asac.accomodationsearch.standin;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.model.AssetVocabulary;
import com.liferay.asset.kernel.service.AssetCategoryLocalService;
import com.liferay.asset.kernel.service.AssetEntryLocalService;
import com.liferay.asset.kernel.service.AssetVocabularyLocalService;
import com.liferay.journal.model.JournalArticle;
import com.liferay.journal.service.JournalArticleLocalService;
import com.liferay.portal.kernel.bean.BeanLocator;
import com.liferay.portal.kernel.bean.PortalBeanLocatorUtil;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Company;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactory;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.search.BooleanClause;
import com.liferay.portal.kernel.search.BooleanClauseOccur;
import com.liferay.portal.kernel.search.BooleanQuery;
import com.liferay.portal.kernel.search.Document;
import com.liferay.portal.kernel.search.DocumentImpl;
import com.liferay.portal.kernel.search.Field;
import com.liferay.portal.kernel.search.HitsImpl;
import com.liferay.portal.kernel.search.IndexSearcherHelper;
import com.liferay.portal.kernel.search.Query;
import com.liferay.portal.kernel.search.SearchContext;
import com.liferay.portal.kernel.search.generic.MatchQuery;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.permission.PortletPermission;
import com.liferay.portal.kernel.service.permission.PortletPermissionUtil;
import com.liferay.portal.kernel.servlet.PortletServlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.Http;
import com.liferay.portal.kernel.util.HttpUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.Localization;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsKeys;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.kernel.workflow.WorkflowConstants;
import com.liferay.portal.kernel.xml.SAXReader;
import com.liferay.portal.kernel.xml.SAXReaderUtil;
import com.liferay.registry.BasicRegistryImpl;
import com.liferay.registry.RegistryUtil;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletRequest;
import javax.portlet.PortletPreferences;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.xml.sax.InputSource;

public class StandInPortal {

	public static final long COMPANY_ID = 1;

	public static final long GROUP_ID = 20;

	public static final Locale LOCALE = new Locale("es", "ES");

	public static final Locale[] LOCALES = {LOCALE, Locale.US};

	public static final String URL = "/web/guest/alojamientos";

	public static synchronized void install() {
		if (_installed) {
			return;
		}

		_installed = true;

		// portal.properties, of which the kernel reads only this one here

		Properties properties = new Properties();

		properties.setProperty(PropsKeys.XML_SECURITY_ENABLED, "true");

		PropsUtil.setProps(
			_proxy(
				Props.class, "get",
				(Answer)args -> properties.getProperty((String)args[0]),
				"getArray", (Answer)args -> StringUtil.split(
					properties.getProperty((String)args[0], ""))));

		new PortalUtil().setPortal(_portal());

		new HttpUtil().setHttp(
			_proxy(
				Http.class, "addParameter",
				(Answer)args -> args[0] +
					(((String)args[0]).contains("?") ? "&" : "?") + args[1] +
						"=" + URLEncoder.encode((String)args[2], "UTF-8")));

		new LanguageUtil().setLanguage(
			_proxy(
				Language.class, "getLanguageId",
				(Answer)args -> LocaleUtil.toLanguageId((Locale)args[0])));

		new LocalizationUtil().setLocalization(
			_proxy(
				Localization.class, "getLocalizedName",
				(Answer)args -> args[0] + "_" + args[1],
				"setLocalizedPreferencesValues",
				(Answer)StandInPortal::_setLocalizedPreferencesValues));

		new SAXReaderUtil().setSAXReader(
			_proxy(SAXReader.class, "read", (Answer)StandInPortal::_read));

		new PortletPreferencesFactoryUtil().setPortletPreferencesFactory(
			_proxy(
				PortletPreferencesFactory.class, "getPortletSetup",
				(Answer)args -> ((PortletRequest)args[0]).getPreferences()));

		// Every user of the site may configure its portlets here.

		new PortletPermissionUtil().setPortletPermission(
			_proxy(PortletPermission.class, "check", (Answer)args -> null));

		Map<String, Object> services = new HashMap<>();

		services.put(
			AssetCategoryLocalService.class.getName(),
			_proxy(
				AssetCategoryLocalService.class, "fetchAssetCategory",
				(Answer)args -> _categories.get(args[0]), "getChildCategories",
				(Answer)args -> _childCategories(
					(long)args[0])));
		services.put(
			AssetVocabularyLocalService.class.getName(),
			_proxy(
				AssetVocabularyLocalService.class, "fetchAssetVocabulary",
				(Answer)args -> _vocabularies.get(args[0])));
		services.put(
			AssetEntryLocalService.class.getName(),
			_proxy(
				AssetEntryLocalService.class, "fetchEntry",
				(Answer)args -> JournalArticle.class.getName().equals(
					args[0]) ? _entries.get(args[1]) : null));
		// Any group id gets a group of that id in company 1, whereas Liferay's getGroup throws
		// NoSuchGroupException for an id it does not hold.
		services.put(
			GroupLocalService.class.getName(),
			_proxy(
				GroupLocalService.class, "getGroup",
				(Answer)args -> _proxy(
					Group.class, "getGroupId", args[0], "getCompanyId",
					COMPANY_ID)));

		PortalBeanLocatorUtil.setBeanLocator(
			_proxy(
				BeanLocator.class, "locate", (Answer)args -> services.get(
					args[0]),
				"getClassLoader", StandInPortal.class.getClassLoader()));

		RegistryUtil.setRegistry(new BasicRegistryImpl());

		RegistryUtil.getRegistry().registerService(
			IndexSearcherHelper.class,
			_proxy(
				IndexSearcherHelper.class, "search",
				(Answer)args -> _search(
					(SearchContext)args[0], (Query)args[1]),
				"searchCount", (Answer)args -> (long)_search(
					(SearchContext)args[0], (Query)args[1]).getLength()));
	}

	public static void clear() {
		_vocabularies.clear();
		_categories.clear();
		_articles.clear();
		_entries.clear();
		_documents.clear();
	}

	public static void addVocabulary(
		long vocabularyId, String title, String description) {

		_vocabularies.put(
			vocabularyId,
			_proxy(
				AssetVocabulary.class, "getVocabularyId", vocabularyId,
				"getTitle", title, "getDescription", description));
	}

	public static void addCategory(
		long categoryId, long vocabularyId, long parentCategoryId,
		String title) {

		_categories.put(
			categoryId,
			_proxy(
				AssetCategory.class, "getCategoryId", categoryId,
				"getVocabularyId", vocabularyId, "getParentCategoryId",
				parentCategoryId, "getTitle", title));
	}

	/**
	 * Adds the article with its asset entry (class PK = resource primary
	 * key) and its index document.
	 */
	public static void addArticle(
		long resourcePrimKey, String articleId, String title,
		String ddmStructureKey, String content, long... categoryIds) {

		_articles.put(
			articleId,
			_proxy(
				JournalArticle.class, "getResourcePrimKey", resourcePrimKey,
				"getGroupId", GROUP_ID, "getArticleId", articleId, "getTitle",
				title, "getDDMStructureKey", ddmStructureKey,
				"getContentByLocale", content));

		_entries.put(
			resourcePrimKey,
			_proxy(
				AssetEntry.class, "getEntryId", resourcePrimKey + 1000,
				"getClassName", JournalArticle.class.getName(), "getClassPK",
				resourcePrimKey, "getTitle", title));

		Document document = new DocumentImpl();

		document.addKeyword(Field.COMPANY_ID, COMPANY_ID);
		document.addKeyword(Field.GROUP_ID, GROUP_ID);
		document.addKeyword(
			Field.ENTRY_CLASS_NAME, JournalArticle.class.getName());
		document.addKeyword(Field.ENTRY_CLASS_PK, resourcePrimKey);
		document.addKeyword(Field.STATUS, WorkflowConstants.STATUS_APPROVED);
		document.addKeyword("latest", true);
		document.addKeyword("ddmStructureKey", ddmStructureKey);
		document.addKeyword("assetCategoryIds", categoryIds);
		document.addText(
			LocalizationUtil.getLocalizedName(
				"content", LocaleUtil.toLanguageId(LOCALE)),
			content.replaceAll("<[^>]*>", " "));

		_documents.add(document);
	}

	/**
	 * Creates the portlet as the portal does, from the name and init
	 * parameters of its component descriptor in OSGI-INF.
	 */
	public static <T extends GenericPortlet> T createPortlet(Class<T> clazz)
		throws Exception {

		InputStream inputStream = clazz.getResourceAsStream(
			"/OSGI-INF/" + clazz.getName() + ".xml");

		org.w3c.dom.NodeList properties =
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				inputStream).getElementsByTagName("property");

		Map<String, String> initParameters = new HashMap<>();
		String portletName = null;

		for (int i = 0; i < properties.getLength(); i++) {
			org.w3c.dom.Element property =
				(org.w3c.dom.Element)properties.item(i);

			String name = property.getAttribute("name");

			// Only the portlet name and the init-param properties are read from the descriptor,
			// and other component properties are ignored. 25 is the length of
			// javax.portlet.init-param., so the rest of the property name is the parameter's name.
			if (name.equals("javax.portlet.name")) {
				portletName = property.getAttribute("value");
			}
			else if (name.startsWith("javax.portlet.init-param.")) {
				initParameters.put(
					name.substring(25), property.getAttribute("value"));
			}
		}

		MockPortletConfig portletConfig = new MockPortletConfig(
			new MockPortletContext(), portletName);

		initParameters.forEach(portletConfig::addInitParameter);

		T portlet = clazz.newInstance();

		portlet.init(portletConfig);

		return portlet;
	}

	/**
	 * Makes the request one of the portlet on the site's page, as the portal
	 * does before it calls the portlet.
	 */
	public static <T extends MockPortletRequest> T prepare(
			T portletRequest, String portletName, HttpSession session)
		throws Exception {

		MockHttpServletRequest request = new MockHttpServletRequest();

		request.setSession(session);

		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setCompany(
			_proxy(
				Company.class, "getCompanyId", COMPANY_ID, "getGroupId",
				COMPANY_ID + 100, "getAccount", null));
		themeDisplay.setUser(
			_proxy(User.class, "getUserId", 10L, "getContact", null));
		themeDisplay.setScopeGroupId(GROUP_ID);
		themeDisplay.setLayout(_layout);
		themeDisplay.setPlid(_layout.getPlid());
		themeDisplay.setLocale(LOCALE);
		themeDisplay.setRequest(request);
		themeDisplay.setURLCurrent(URL + "?p_p_id=" + portletName);

		request.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);

		portletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		portletRequest.setAttribute(WebKeys.PORTLET_ID, portletName);
		portletRequest.setAttribute(
			PortletServlet.PORTLET_SERVLET_REQUEST, request);

		return portletRequest;
	}

	public static Bundle bundle() {
		return _bundle;
	}

	@FunctionalInterface
	private interface Answer {

		public Object answer(Object[] args) throws Exception;

	}

	private static List<AssetCategory> _childCategories(long categoryId) {
		List<AssetCategory> children = new ArrayList<>();

		for (AssetCategory category : _categories.values()) {
			if (category.getParentCategoryId() == categoryId) {
				children.add(category);
			}
		}

		return children;
	}

	/**
	 * The portlet's servlet request, which holds the portlet request's
	 * parameters.
	 */
	private static HttpServletRequest _getHttpServletRequest(Object[] args) {
		PortletRequest portletRequest = (PortletRequest)args[0];

		return new HttpServletRequestWrapper(
			(HttpServletRequest)portletRequest.getAttribute(
				PortletServlet.PORTLET_SERVLET_REQUEST)) {

			@Override
			public String getParameter(String name) {
				return portletRequest.getParameter(name);
			}

			@Override
			public Map<String, String[]> getParameterMap() {
				return portletRequest.getParameterMap();
			}

			@Override
			public String[] getParameterValues(String name) {
				return portletRequest.getParameterValues(name);
			}

		};
	}

	/**
	 * Only MatchQuery and BooleanQuery are handled, and any other query fails the cast below. A
	 * value counts as a phrase only in a tokenized field and in double quotes, and is then tested
	 * as a case-insensitive substring. Any other value must equal a stored value exactly, whereas
	 * a search engine matches analyzed terms.
	 */
	private static boolean _matches(Document document, Query query) {
		if (query instanceof MatchQuery) {
			MatchQuery matchQuery = (MatchQuery)query;

			Field field = document.getField(matchQuery.getField());

			if (field == null) {
				return false;
			}

			String value = matchQuery.getValue();

			boolean phrase =
				field.isTokenized() && (value.length() > 1) &&
				value.startsWith("\"") && value.endsWith("\"");

			for (String fieldValue : field.getValues()) {
				if (phrase ?
						StringUtil.toLowerCase(fieldValue).contains(
							StringUtil.toLowerCase(StringUtil.unquote(value))) :
						value.equals(fieldValue)) {

					return true;
				}
			}

			return false;
		}

		boolean must = false;
		boolean should = false;
		boolean shouldMatched = false;

		for (BooleanClause<Query> booleanClause :
				((BooleanQuery)query).clauses()) {

			boolean matched = _matches(document, booleanClause.getClause());
			String occur = booleanClause.getBooleanClauseOccur().getName();

			if (occur.equals(BooleanClauseOccur.MUST.getName())) {
				if (!matched) {
					return false;
				}

				must = true;
			}
			else if (occur.equals(BooleanClauseOccur.MUST_NOT.getName())) {
				if (matched) {
					return false;
				}
			}
			else {
				should = true;
				shouldMatched |= matched;
			}
		}

		return must || !should || shouldMatched;
	}

	/**
	 * Only the methods named here are answered. escapeRedirect returns any URL unchanged, whereas
	 * Liferay's checks it against the portal's redirect security settings.
	 */
	private static Portal _portal() {
		return _proxy(
			Portal.class, "getLayoutFriendlyURL",
			(Answer)args -> ((Layout)args[0]).getFriendlyURL(),
			"getSiteDefaultLocale", LOCALE, "getPortletTitle",
			(Answer)args -> ResourceBundle.getBundle(
				"content.Language", (Locale)args[1]).getString(
					"javax.portlet.title." + args[0]),
			"getOriginalServletRequest",
			(Answer)args -> {
				ServletRequest request = (ServletRequest)args[0];

				while (request instanceof HttpServletRequestWrapper) {
					request = ((HttpServletRequestWrapper)request).getRequest();
				}

				return request;
			},
			"getHttpServletRequest", (Answer)StandInPortal::_getHttpServletRequest,
			"getPortletId",
			(Answer)args -> ((PortletRequest)args[0]).getAttribute(
				WebKeys.PORTLET_ID),
			"getLiferayPortletRequest",
			(Answer)args -> _proxy(
				LiferayPortletRequest.class, "getPortletName",
				((PortletRequest)args[0]).getAttribute(WebKeys.PORTLET_ID),
				"getPlid", _layout.getPlid()),
			"escapeRedirect", (Answer)args -> args[0],
			// The action response has been redirected, so no render
			// parameters are left to copy.
			"copyRequestParameters", null);
	}

	@SuppressWarnings("unchecked")
	private static <T> T _proxy(Class<T> clazz, Object... answers) {
		Map<String, Object> map = new HashMap<>();

		for (int i = 0; i < answers.length; i += 2) {
			map.put((String)answers[i], answers[i + 1]);
		}

		return (T)Proxy.newProxyInstance(
			clazz.getClassLoader(), new Class<?>[] {clazz},
			(proxy, method, args) -> {
				String name = method.getName();

				if (map.containsKey(name)) {
					Object answer = map.get(name);

					if (answer instanceof Answer) {
						return ((Answer)answer).answer(args);
					}

					return answer;
				}
				else if (name.equals("equals")) {
					return proxy == args[0];
				}
				else if (name.equals("hashCode")) {
					return System.identityHashCode(proxy);
				}
				else if (name.equals("toString")) {
					return clazz.getSimpleName() + map;
				}

				throw new UnsupportedOperationException(
					clazz.getSimpleName() + "." + name);
			});
	}

	private static Object _read(Object[] args) throws Exception {
		org.w3c.dom.Document document =
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				new InputSource((Reader)args[0]));

		return _proxy(
			com.liferay.portal.kernel.xml.Document.class, "selectSingleNode",
			(Answer)xPathArgs -> {
				org.w3c.dom.Node node =
					(org.w3c.dom.Node)XPathFactory.newInstance().newXPath(
					).evaluate(
						(String)xPathArgs[0], document, XPathConstants.NODE);

				return (node == null) ? null : _proxy(
					com.liferay.portal.kernel.xml.Node.class, "getText",
					node.getTextContent());
			});
	}

	/**
	 * Only the company id and the query select hits. The search context's sorts and other settings
	 * are ignored, so hits keep the order the articles were added in and carry no scores.
	 */
	private static HitsImpl _search(
		SearchContext searchContext, Query query) {

		List<Document> documents = new ArrayList<>();

		for (Document document : _documents) {
			if ((GetterUtil.getLong(document.get(Field.COMPANY_ID)) ==
					searchContext.getCompanyId()) &&
				_matches(document, query)) {

				documents.add(document);
			}
		}

		HitsImpl hits = new HitsImpl();

		hits.setLength(documents.size());

		if (searchContext.getStart() >= 0) {
			documents = ListUtil.subList(
				documents, searchContext.getStart(), searchContext.getEnd());
		}

		hits.setDocs(documents.toArray(new Document[documents.size()]));

		return hits;
	}

	/**
	 * Values are set only for es_ES and en_US, whereas Liferay's covers the portal's available
	 * locales. A missing parameter is stored as an empty string.
	 */
	private static Object _setLocalizedPreferencesValues(Object[] args)
		throws Exception {

		PortletPreferences preferences = (PortletPreferences)args[1];

		for (Locale locale : LOCALES) {
			String name = args[2] + "_" + LocaleUtil.toLanguageId(locale);

			preferences.setValue(
				name, ParamUtil.getString((PortletRequest)args[0], name));
		}

		return null;
	}

	private static final Map<String, JournalArticle> _articles =
		new HashMap<>();
	private static final Map<Long, AssetCategory> _categories =
		new HashMap<>();
	private static final List<Document> _documents = new ArrayList<>();
	private static final Map<Long, AssetEntry> _entries = new HashMap<>();
	private static boolean _installed;
	private static final Layout _layout = _proxy(
		Layout.class, "getPlid", 30L, "getGroupId", GROUP_ID,
		"getFriendlyURL", URL, "isTypeControlPanel", false);
	private static final Map<Long, AssetVocabulary> _vocabularies =
		new HashMap<>();

	/**
	 * Only JournalArticleLocalService is found. Its getArticle ignores the group id and gives null
	 * for an unknown article id, where Liferay's throws NoSuchArticleException.
	 */
	private static final BundleContext _bundleContext = _proxy(
		BundleContext.class, "createFilter",
		(Answer)args -> FrameworkUtil.createFilter((String)args[0]),
		"addServiceListener", null, "getServiceReferences",
		(Answer)args -> JournalArticleLocalService.class.getName().equals(
			args[0]) ? new ServiceReference<?>[] {
				_proxy(ServiceReference.class, "getProperty", null)
			} : null,
		"getService",
		(Answer)args -> _proxy(
			JournalArticleLocalService.class, "fetchLatestArticle",
			(Answer)articleArgs -> {
				for (JournalArticle article : _articles.values()) {
					if (article.getResourcePrimKey() == (long)articleArgs[0]) {
						return article;
					}
				}

				return null;
			},
			"getArticle", (Answer)articleArgs -> _articles.get(articleArgs[1])));

	private static final Bundle _bundle = _proxy(
		Bundle.class, "getBundleContext", _bundleContext);

}
