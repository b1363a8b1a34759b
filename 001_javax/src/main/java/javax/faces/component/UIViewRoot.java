package javax.faces.component;

import java.util.Locale;

/**
 * Top of a page's component tree: holds the page's own top component and the view's locale.
 */
public class UIViewRoot extends UIComponent
{
	UIComponent m_realTopComponent;

	Locale m_locale = Locale.getDefault();

	public UIViewRoot(UIComponent realTopComponent)
	{
		m_realTopComponent = realTopComponent;
		addChild(realTopComponent);
	}

	public UIComponent getRealTopComponent()
	{
		return m_realTopComponent;
	}

	public Locale getLocale()
	{
		return m_locale;
	}

	public void setLocale(Locale locale)
	{
		m_locale = locale;
	}
}
