/*
 * Reads one named field from the web content article behind an asset entry. The asset's class
 * primary key finds the latest article, and the site's default locale picks which translation of
 * its content to read. An XPath query over that content's XML then returns the text of the
 * matching dynamic element. Any miss or error gives an empty string.
 */
package as.asac.accomodationsearch.util;

import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.journal.model.JournalArticle;
import com.liferay.journal.service.JournalArticleLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.xml.Document;
import com.liferay.portal.kernel.xml.Node;
import com.liferay.portal.kernel.xml.SAXReaderUtil;

import java.io.StringReader;
import java.util.Locale;

public class JournalToolImpl {
	
	private static Log _log = LogFactoryUtil.getLog(JournalToolImpl.class);

	public static String getJournalArticleFieldFromAsset(AssetEntry aAssetEntry,String aField) {

		JournalArticle journalArticle;
		try {
			journalArticle = JournalArticleLocalServiceUtil.fetchLatestArticle(aAssetEntry.getClassPK());
			// The article may not exist for this key, so this returns empty before the group and
			// article id are read from it.
			if (!Validator.isNotNull(journalArticle)){
				return "";
			}
			return getJournalArticleField(journalArticle.getGroupId(), journalArticle.getArticleId(), aField);
		
		} catch (SystemException e) {
			_log.error(e);
			return "";
		}

	}
	private static String getJournalArticleField(long groupId, String aArticleId, String aField) {

		Locale currentLocale = null;
		try {
			// If the site's default locale cannot be resolved, the portal-wide default locale is
			// used so the lookup can still go ahead.
			currentLocale = PortalUtil.getSiteDefaultLocale(groupId);
		} catch (PortalException e) {
			_log.error(e);
			
			currentLocale = LocaleUtil.getDefault();
		}

		return getJournalArticleField(groupId, aArticleId, aField, currentLocale);
	}
	
	private static String getJournalArticleField(long groupId, String aArticleId, String aField, Locale currentLocale) { 
		
		String labelString = "";
		// Any exception from fetching, reading or parsing is swallowed by the catch below, so
		// callers get an empty string rather than an error.
		try {
			
		JournalArticle jArticle = JournalArticleLocalServiceUtil.getArticle(groupId, aArticleId);

		String content = jArticle.getContentByLocale(LanguageUtil.getLanguageId(currentLocale));
		Document document = SAXReaderUtil.read(new StringReader(content));
		document.selectSingleNode("/root");
		// This matches a dynamic element with that name at any depth and takes its first
		// dynamic-content child. For example, aField "price" selects the content of the element
		// named 'price'.
		Node dynamicElementNode = document
				.selectSingleNode("//*/dynamic-element[@name='" + aField + "']/dynamic-content");

		// An absent node, null text and empty text all leave the result as the empty string.
		if (Validator.isNotNull(dynamicElementNode) && Validator.isNotNull(dynamicElementNode.getText())
				&& dynamicElementNode.getText().length()>0) {
			labelString = dynamicElementNode.getText();

		}

		} catch (Exception e) {}
		return labelString;

	}


}
