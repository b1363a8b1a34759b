/*
 * Backs a popup for editing a padding value as separate left, right, top and bottom entries.
 * prepare stores the padding string and decodes it into m_values, which the page binds to;
 * onBuidExpression assembles the string back from those entries, and onOK hands the current string
 * to the listener. A string without any ':' counts as one value for all four sides, and a JSF
 * expression is left undecoded, so all entries stay empty.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.daltenia.editor.annotations.CCGenClass;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.IPropertyTypeResolver;
import org.daltenia.util.valuemgmt.JSFExpressionUtil;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass (expressionBase="#{t.EditorPadding}")
public class EditorPadding
    extends PageBean
    implements Serializable
{
    protected String m_paddingString;
    
    
    
    public interface IListener
    {
        public void reactOnTakeOver(String paddingString);
    }
    
    // content
    //--------------------------------------------------------------------------
    
    public class StringMap
        extends HashMap<String, String>
        implements IPropertyTypeResolver
    {
        /**
         * Reports String as the type for every property name.
         */
        public Class resolveType(String propertyName)
        {
            return String.class;
        }
    }

    // methods of Pagebean
    //--------------------------------------------------------------------------

    /**
     * Constructor on the class.
     */
    public EditorPadding()
    {
        
    }
    
    public String getPaddingString()
    {
        return m_paddingString;
    }

    public void setPaddingString(String value)
    {
        m_paddingString = value;
    }
    
    @Override
    public String getPageName()
    {
        return "/editor/editorpadding.jsp";
    }

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.EditorPadding}";
    }

    // access of data
    //--------------------------------------------------------------------------
    protected StringMap m_values = new StringMap();
    
    public StringMap getValues()
    {
        return m_values;
    }
    
    IListener m_listener;
    String               m_explanation;

    public String getExplanation()
    {
        return m_explanation;
    }
    
    /* Api to fill this popup
     */
    public void prepare(String paddingString, IListener listener, String explanation)
    {
        m_paddingString = paddingString;
        m_listener = listener;
        m_explanation = explanation;
        transferValueIntoValues();
    }
    
    // methods called from client
    //--------------------------------------------------------------------------
    /* Action
     */
    public void onBuidExpression(ActionEvent event)
    {
        // Sides are appended in the order left, right, top, bottom, and blank entries are skipped:
        // left "5px", top "2px" and an empty right give "left:5px;top:2px"; with all entries
        // blank, the string becomes empty rather than null.
        StringBuffer sb = new StringBuffer();
        append("left", sb);
        append("right", sb);
        append("top", sb);
        append("bottom", sb);
        m_paddingString = sb.toString();
    }

    /* Action
     */
    public void onShadowStringFlush(ActionEvent event)
    {
        // Re-decodes m_paddingString into the entries, e.g. after it was changed through
        // setPaddingString.
        transferValueIntoValues();
    }
    
    /* Action
     */
    public void onOK(ActionEvent event)
    {
        // Passes the string as last built or set, so onBuidExpression must run first for edits to
        // the entries to be included.
        if (m_listener != null)
            m_listener.reactOnTakeOver(m_paddingString);
    }
    
    // internal
    //--------------------------------------------------------------------------
    private void transferValueIntoValues()
    {
        // Entries are cleared first, so a null or JSF-expression string leaves them all empty.
        m_values.clear();
        if (m_paddingString != null)
        {
            if (JSFExpressionUtil.checkIfStringIsJSFExpression(m_paddingString))
                return;
            String bs = decodeSpecialStrings(m_paddingString);
            Map<String,String> map = ValueManager.decodeComplexValue(bs);
            m_values.clear();
            m_values.putAll(map);
        }
    }
    
    private void append(String paramName, StringBuffer sb)
    {
        String value = m_values.get(paramName);
        if (   value == null
            || value.trim().length() == 0)
            return;
        // The separator goes only between pairs, so the result never starts with ';'.
        if (sb.length() != 0)
            sb.append(";");
        sb.append(paramName);
        sb.append(":");
        sb.append(value);
    }

    private String decodeSpecialStrings(String bs)
    {
        if (bs == null) return bs;
        if (bs.length() == 0) return bs;
        // A bare value like "4px" becomes "top:4px;bottom:4px;left:4px;right:4px" before decoding;
        // strings that already hold a ':' pass unchanged.
        if (bs.indexOf(':') < 0)
            bs = "top:" + bs + ";bottom:" + bs + ";left:" + bs + ";right:" + bs;
        return bs;
    }
    
}
