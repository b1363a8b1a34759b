/*
 * Holds the URL that the HTML viewer page shows, together with a listener; both are set by
 * prepare, and the URL can also be changed through its setter. IListener declares no methods, so
 * the listener is only stored.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.pagebean.PageBean;

/**
 * UI of rendering HTML pages
 */
@CCGenClass (expressionBase="#{t.HtmlPageViewerUI}")
public class HtmlPageViewerUI extends PageBean implements Serializable
{

    private IListener m_listener;

    // Starts as "about:blank" so the viewer has a valid URL before prepare runs.
    String m_pageUrl = "about:blank";

    public String getPageName()
    {
        return "/editor/htmlPageViewer.jsp";
    }

    public String getRootExpressionUsedInPage()
    {
        return "#{t.HtmlPageViewerUI}";
    }

    public void prepare ( String pageUrl, IListener listener )
    {
        m_pageUrl = pageUrl;
        m_listener = listener;
    }

    public String getPageUrl()
    {
        return m_pageUrl;
    }

    public void setPageUrl(String value)
    {
        m_pageUrl = value;
    }

    public static interface IListener extends Serializable
    {

    }

}
