package org.daltenia.ccaddons.diagram.clipboard;

import java.io.Serializable;

import org.daltenia.ccaddons.pbc.util.JAXBLogic;
import org.daltenia.jsfserver.util.HttpSessionAccess;

/**
 * The diagram clipboard of a dialog session. Content is kept as XML of its JAXB class, taken when
 * it is set, and each get reads a new object from it: later changes to the copied objects do not
 * reach the clipboard, and each paste gets objects of its own.
 */
public class ClipboardManager implements Serializable
{
    String m_content;

    Class  m_contentClass;

    public static ClipboardManager sessionInstance()
    {
        String key = ClipboardManager.class.getName();
        ClipboardManager result = (ClipboardManager) HttpSessionAccess.getCurrentDialogSession().getAttribute(key);
        if (result == null)
        {
            result = new ClipboardManager();
            HttpSessionAccess.getCurrentDialogSession().setAttribute(key, result);
        }
        return result;
    }

    /**
     * null empties the clipboard.
     */
    public void setClipboardContent(Object content)
    {
        if (content == null)
        {
            m_content = null;
            m_contentClass = null;
        }
        else
        {
            m_content = JAXBLogic.marshalObject(content);
            m_contentClass = content.getClass();
        }
    }

    /**
     * Object.class while the clipboard is empty.
     */
    public Class getClipboardClass()
    {
        return m_contentClass != null ? m_contentClass : Object.class;
    }

    /**
     * A new copy of the content, null when empty; with clear the clipboard is emptied afterwards.
     */
    public Object getClipboardContent(boolean clear)
    {
        if (m_content == null)
        {
            return null;
        }
        Object result = JAXBLogic.unmarshalObject(m_content, m_contentClass);
        if (clear)
        {
            setClipboardContent(null);
        }
        return result;
    }

    public boolean isContentAvailable()
    {
        return m_content != null;
    }
}
