// Stand-in for the UI framework's complex value editor shown as a row: the editor plus how the row looks (buttons, border, padding), which is kept as given.
package org.daltenia.jsfserver.util.pagebeancomponents;

public class ROWComplexValueEditor extends ComplexValueEditor
{
    boolean m_withButtons;

    String m_border;

    String m_padding;

    public void setWithButtons(boolean withButtons)
    {
        m_withButtons = withButtons;
    }

    public void setBorder(String border)
    {
        m_border = border;
    }

    public void setPadding(String padding)
    {
        m_padding = padding;
    }

    public String getRootExpressionUsedInPage()
    {
        return "#{d.ROWComplexValueEditor}";
    }
}
