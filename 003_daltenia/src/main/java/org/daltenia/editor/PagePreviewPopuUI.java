/*
 * Previews an editor page in a popup by holding the URL of an embedded sub page. prepare splits
 * the starting URL into a base and its query parameters. The parameters can then be edited through
 * the setter, and refresh rebuilds the URL from the base and the current parameters. Every rebuild
 * appends a fresh counter parameter.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.valuemgmt.UniqueIdCreator;

/**
 * UI for the preview of the editor page
 * 
 */
@CCGenClass(expressionBase = "#{t.PagePreviewPopuUI}")
public class PagePreviewPopuUI extends PageBean implements Serializable {

	String m_pageName;

	/**
	 * After prepare this holds the URL without its query string.
	 */
	String m_originalURL;

	String m_subPageURL;

	String m_subPageURLParameters;

	String m_title;

	public void onParametersAction(ActionEvent event) {
	}

	@Override
	public String getPageName() {
		return "/editor/pagepreviewpopup.jsp";
	}

	@Override
	public String getRootExpressionUsedInPage() {
		return "#{t.PagePreviewPopuUI}";
	}

	public PagePreviewPopuUI() {
	}

	public String getSubPageURL() {
		return m_subPageURL;
	}

	public String getSubPageURLParameters() {
		return m_subPageURLParameters;
	}

	public void setSubPageURLParameters(String subPageURLParameters) {
		m_subPageURLParameters = subPageURLParameters;
	}

	public String getTitle() {
		return m_title;
	}

	public void onRefreshAction(ActionEvent event) {
		updateURL();
	}

	public void prepare(String pageName, String urlToStart) {
		m_pageName = pageName;
		m_originalURL = urlToStart;
		m_title = m_pageName;
		m_subPageURLParameters = null;
		// For example, "/x.jsp?a=1" gives base "/x.jsp" and parameters "a=1". With no "?", the
		// parameters stay null.
		int index = m_originalURL.indexOf("?");
		if (index >= 0) {
			m_subPageURLParameters = m_originalURL.substring(index + 1);
			m_originalURL = m_originalURL.substring(0, index);
		}
		updateURL();
	}

	private void updateURL() {
		m_subPageURL = m_originalURL;
		// Null or empty parameters leave just the base. For example, base "/x.jsp" with "a=1" ends
		// as "/x.jsp?a=1&counter=<id>", and with no parameters it ends as "/x.jsp?counter=<id>".
		if (m_subPageURLParameters != null && m_subPageURLParameters.length() > 0)
		{
			m_subPageURL = m_originalURL + "?" + m_subPageURLParameters ;
	    }

		// unique counter parameter forces a reload of the page
		if (m_subPageURL.contains("?"))
			m_subPageURL = m_subPageURL + "&";
		else
			m_subPageURL = m_subPageURL + "?";
		m_subPageURL = m_subPageURL + "counter=" + UniqueIdCreator.createId();
	}
}
