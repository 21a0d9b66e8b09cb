/*
 * Plays Liferay Portal's part on the stand-in portal: builds a sample site, posts the search form
 * with the arguments given (name=value, repeatable), shows what the results view shows for the
 * redirect's public render parameters, and removes the first active filter.
 */

package as.asac.accomodationsearch.standin;

import as.asac.accomodationsearch.constants.AccomodationSearchPortletKeys;
import as.asac.accomodationsearch.model.AccomodationSearch;
import as.asac.accomodationsearch.portlet.AccomodationSearchPortlet;
import as.asac.accomodationsearch.portlet.AccomodationSearchResultsPortlet;
import as.asac.accomodationsearch.util.AssetSearchUtil;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.journal.model.JournalArticle;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.Portlet;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockRenderRequest;

public class Example {

	public static final String STRUCTURE_KEY = "ALOJAMIENTO";

	public static void main(String[] args) throws Exception {
		buildSampleSite();

		MockHttpSession session = new MockHttpSession();

		MockActionRequest actionRequest = StandInPortal.prepare(
			new MockActionRequest(),
			AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_SEARCH, session);

		for (String arg : args) {
			String[] parameter = arg.split("=", 2);

			actionRequest.addParameter(parameter[0], parameter[1]);
		}

		String redirect = send(
			StandInPortal.createPortlet(AccomodationSearchPortlet.class),
			actionRequest);

		System.out.println("Redirect: " + redirect);

		MockRenderRequest renderRequest = StandInPortal.prepare(
			new MockRenderRequest(),
			AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_RESULTS, session);

		// The portal keeps a page's public render parameters itself; here they are copied by hand
		// from the redirect onto a new render request. The query after the first ? is split at &,
		// each name loses its p_r_p_ prefix and each value is URL-decoded.
		for (String parameter : redirect.substring(
				redirect.indexOf('?') + 1).split("&")) {

			String[] pair = parameter.split("=", 2);

			renderRequest.addParameter(
				pair[0].replaceFirst("^p_r_p_", ""),
				URLDecoder.decode(pair[1], "UTF-8"));
		}

		AccomodationSearch accomodationSearch = search(renderRequest, 1, 10);

		System.out.println("Results: " + accomodationSearch.getTotal());

		if (SessionErrors.contains(renderRequest, "errror-empty-fields")) {
			System.out.println("  errror-empty-fields");
		}
		else {
			for (AssetEntry assetEntry : accomodationSearch.getAssetEntries()) {
				System.out.println(
					"  " + assetEntry.getTitle(StandInPortal.LOCALE));
			}
		}

		Map<String, List<AssetCategory>> filters =
			AssetSearchUtil.groupCategoriesMap(
				categoryIds(renderRequest, "allCategoryIds"),
				categoryIds(renderRequest, "anyCategoryIds"),
				StringUtil.split(
					ParamUtil.getString(renderRequest, "relCategoryIds")),
				StandInPortal.LOCALE);

		System.out.println("Active filters:");

		AssetCategory first = null;

		for (Map.Entry<String, List<AssetCategory>> entry :
				filters.entrySet()) {

			StringBuilder sb = new StringBuilder("  " + entry.getKey() + ":");

			for (AssetCategory assetCategory : entry.getValue()) {
				sb.append(" " + assetCategory.getTitle(StandInPortal.LOCALE));

				if (first == null) {
					first = assetCategory;
				}
			}

			System.out.println(sb);
		}

		if (first == null) {
			return;
		}

		MockActionRequest deleteRequest = StandInPortal.prepare(
			new MockActionRequest(),
			AccomodationSearchPortletKeys.ACCOMODATIONSEARCH_RESULTS, session);

		deleteRequest.setParameters(renderRequest.getParameterMap());
		deleteRequest.addParameter(ActionRequest.ACTION_NAME, "deleteCategory");
		deleteRequest.addParameter(
			"categoryId", String.valueOf(first.getCategoryId()));

		System.out.println(
			"Removing " + first.getTitle(StandInPortal.LOCALE) + ": " +
				send(
					StandInPortal.createPortlet(
						AccomodationSearchResultsPortlet.class),
					deleteRequest));
	}

	/**
	 * Two vocabularies (the second with a parent category and its child) and
	 * four accommodation articles, one of another structure.
	 */
	public static void buildSampleSite() {
		StandInPortal.install();
		StandInPortal.clear();

		StandInPortal.addVocabulary(1, "Tipo", "Tipo de alojamiento");
		StandInPortal.addCategory(11, 1, 0, "Hotel");
		StandInPortal.addCategory(12, 1, 0, "Apartamento");
		StandInPortal.addCategory(13, 1, 0, "Casa rural");
		StandInPortal.addVocabulary(2, "Zona", "");
		StandInPortal.addCategory(21, 2, 0, "Costa");
		StandInPortal.addCategory(22, 2, 21, "Playa");
		StandInPortal.addCategory(23, 2, 0, "Montaña");

		StandInPortal.addArticle(
			101, "A101", "Hotel Mar Azul", STRUCTURE_KEY,
			content("2-6", "Vistas al mar"), 11, 21, 22);
		StandInPortal.addArticle(
			102, "A102", "Apartamentos Sol", STRUCTURE_KEY,
			content("1-3", "A un paso del mar"), 12, 21);
		StandInPortal.addArticle(
			103, "A103", "Casa del Monte", STRUCTURE_KEY,
			content("5", "Junto al bosque"), 13, 23);
		StandInPortal.addArticle(
			104, "A104", "Guía de la costa", "GUIA",
			content("2-6", "Todo el mar"), 11, 21);
	}

	public static long[] categoryIds(PortletRequest portletRequest, String name) {
		return StringUtil.split(ParamUtil.getString(portletRequest, name), 0L);
	}

	/**
	 * Runs the search of the results view for the request's public render
	 * parameters.
	 */
	public static AccomodationSearch search(
		RenderRequest renderRequest, int cur, int delta) {

		return AssetSearchUtil.searchJournalArticles(
			new String[] {JournalArticle.class.getName()},
			new String[] {STRUCTURE_KEY},
			ParamUtil.getString(renderRequest, "searchText"),
			categoryIds(renderRequest, "allCategoryIds"),
			categoryIds(renderRequest, "anyCategoryIds"),
			StringUtil.split(
				ParamUtil.getString(renderRequest, "relCategoryIds")),
			ParamUtil.getString(renderRequest, "field"),
			(ThemeDisplay)renderRequest.getAttribute(WebKeys.THEME_DISPLAY),
			renderRequest, cur, delta,
			ParamUtil.getString(renderRequest, "cmd"));
	}

	/**
	 * Sends the portlet's configuration form with the parameters given (name,
	 * value, ...) and returns the portlet's preferences.
	 */
	public static PortletPreferences configure(
			ConfigurationAction configurationAction, String portletName,
			String... parameters)
		throws Exception {

		MockActionRequest actionRequest = StandInPortal.prepare(
			new MockActionRequest(), portletName, new MockHttpSession());

		// The configuration request is made as the configured portlet itself, which names itself
		// as portletResource. In the portal it belongs to the configuration portlet, and
		// portletResource names the portlet being configured.
		actionRequest.addParameter("portletResource", portletName);

		for (int i = 0; i < parameters.length; i += 2) {
			actionRequest.addParameter(parameters[i], parameters[i + 1]);
		}

		configurationAction.processAction(
			new MockPortletConfig(), actionRequest, new MockActionResponse());

		return actionRequest.getPreferences();
	}

	/**
	 * Lets the portlet process the action and returns where it redirects.
	 */
	public static String send(
			Portlet portlet, MockActionRequest actionRequest)
		throws Exception {

		MockActionResponse actionResponse = new MockActionResponse();

		portlet.processAction(actionRequest, actionResponse);

		return actionResponse.getRedirectedUrl();
	}

	private static String content(String range, String text) {
		return "<root available-locales=\"es_ES\" default-locale=\"es_ES\">" +
			"<dynamic-element name=\"BuscadorNGlobal\" type=\"text\">" +
				"<dynamic-content language-id=\"es_ES\">" + range +
					"</dynamic-content></dynamic-element>" +
			"<dynamic-element name=\"Descripcion\" type=\"text\">" +
				"<dynamic-content language-id=\"es_ES\">" + text +
					"</dynamic-content></dynamic-element></root>";
	}

}
