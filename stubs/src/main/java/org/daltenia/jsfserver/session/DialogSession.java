// Stand-in for the UI framework's dialog session: the attributes, locale, servlet temp directory and client type of one user dialog.
package org.daltenia.jsfserver.session;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DialogSession
{
    public static final String CLIENTTYPE_RISC = "risc";
    public static final String CLIENTTYPE_SWING = "swing";
    public static final String CLIENTTYPE_FX = "fx";

    Map<String, Object> m_attributes = new ConcurrentHashMap<String, Object>();
    Locale m_locale = Locale.getDefault();
    File m_servletTempDirectory;
    String m_clientType = CLIENTTYPE_RISC;
    boolean m_layoutEditorPreview = false;

    public DialogSession(File servletTempDirectory)
    {
        m_servletTempDirectory = servletTempDirectory;
    }

    public Object getAttribute(String name)
    {
        return m_attributes.get(name);
    }

    /**
     * A null value removes the attribute.
     */
    public void setAttribute(String name, Object value)
    {
        if (value == null)
            m_attributes.remove(name);
        else
            m_attributes.put(name, value);
    }

    public java.util.Set<String> getAttributeNames()
    {
        return m_attributes.keySet();
    }

    public Locale getLocale() { return m_locale; }
    public void setLocale(Locale value) { m_locale = value; }

    public File getServletTempDirectory() { return m_servletTempDirectory; }

    /**
     * One of the CLIENTTYPE_* values; a test may switch it, the default is the RISC browser client.
     */
    public String getClientType() { return m_clientType; }
    public void setClientType(String value) { m_clientType = value; }

    /**
     * True while the dialog runs inside the layout editor's preview; a test may switch it.
     */
    public boolean getLayoutEditorPreview() { return m_layoutEditorPreview; }
    public void setLayoutEditorPreview(boolean value) { m_layoutEditorPreview = value; }
}
