/*
 * Backing bean for editing a long text. prepare inserts a line break after each semicolon for
 * display and stores the callback. Each button strips all line breaks again and passes the text to
 * the callback; without a callback the buttons do nothing.
 */
package org.daltenia.editor;

import javax.faces.event.ActionEvent;

public class LongTextEditor
{
    ILongTextEditorCallback m_callback;
    
    String m_text = "Not yet set.";

    public void prepare ( String text, ILongTextEditorCallback callback )
    {
        m_text = convertBeforeEdit ( text );
        m_callback = callback;
    }
    
    public String getText()
    {
        return m_text;
    }
    public void setText ( String value )
    {
        m_text = value;
    }
    
    public void onOK ( ActionEvent ae )
    {
        if ( m_callback != null )
            m_callback.reactOnOK ( convertAfterEdit(  m_text ) );
    }

    public void onOKAndSave ( ActionEvent ae )
    {
        if ( m_callback != null )
            m_callback.reactOnOKAndSave ( convertAfterEdit(  m_text ) );
    }

    public void onCancel ( ActionEvent ae )
    {
        if ( m_callback != null )
            m_callback.reactOnCancel ( convertAfterEdit(  m_text ) );
    }

    private String convertBeforeEdit ( String s )
    {
        if ( s == null ) return null;
        s = s.replace ( ";",";\n" );
        return s;
    }
    
    /**
     * Example: "a;b" is shown as "a;\nb" and returned as "a;b". Line breaks the user typed are
     * removed as well, so separate lines are joined.
     */
    private String convertAfterEdit (String s )
    {
        if ( s == null ) return null;
        s = s.replace ( "\n", "" );
        s = s.replace ( "\r", "" );
        return s;
    }
    
    public static interface ILongTextEditorCallback
    {
        public void reactOnOK ( String text );
        public void reactOnOKAndSave ( String text );
        public void reactOnCancel ( String text );
    }
    
}
