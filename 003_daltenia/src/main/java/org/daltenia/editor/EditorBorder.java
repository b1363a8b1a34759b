/*
 * Lets a page edit a border definition string through a map of named parts. `prepare` stores the
 * string, the listener and the explanation, then splits the string into `m_values`. The page edits
 * those values, and `onBuidExpression` joins them back into `m_borderString`.
 * `onBorderStringFlush` splits the current string again, and `onOK` hands the string to the
 * listener. `prepare` should run first, because the listener and the initial values are only set
 * there.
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

@CCGenClass (expressionBase="#{t.EditorBorder}")
public class EditorBorder 
    extends PageBean 
    implements Serializable
{
    // Map that the page binds to directly; it reports every property as a `String`, so each part
    // of the border is edited as text.
    public class StringMap extends HashMap<String,String> implements IPropertyTypeResolver
    {
        public Class resolveType(String propertyExpression)
        {
            return String.class;        
        }
    }
    public interface IListener
    {
        public void reactOnTakeOver (String classString);
    }
    
    // Holds the parts of the border by name (for example "left" or "color2"); it is rebuilt from
    // `m_borderString` on `prepare` and on flush.
    protected StringMap m_values = new StringMap ();

    protected String m_borderString;
    IListener m_listener;
    String m_explanation;
    
    public String getBorderString()
    {
        return m_borderString;
    }
    public void setBorderString(String value)
    {
        m_borderString = value;
    }
    
    public String getPageName() 
    {
        return "/editor/editorborder.jsp";
    }

    public String getRootExpressionUsedInPage()
    {
        return "#{t.EditorBorder}";
    }
   
    public StringMap getValues ()
    {
        return m_values;
    }
    
    public String getExplanation ()
    {
        return m_explanation;
    }

    public void prepare (String borderString, IListener listener, String explanation)
    {
        m_borderString = borderString;
        m_listener = listener;
        m_explanation = explanation;
        transferValueIntoValues();
    }
    
    // Only these ten keys are written out, in this fixed order; any other key in `m_values` is
    // dropped from the rebuilt string.
    public void onBuidExpression (ActionEvent event)
    {
        StringBuffer sb = new StringBuffer ();
        append ("left", sb);
        append ("right", sb);
        append ("top", sb);
        append ("bottom", sb);
        append ("color", sb);

        append ("left2", sb);
        append ("right2", sb);
        append ("top2", sb);
        append ("bottom2", sb);
        append ("color2", sb);

        m_borderString = sb.toString();
    }
    
    public void onBorderStringFlush (ActionEvent event)
    {
        transferValueIntoValues();
    }
    
    public void onOK (ActionEvent event)
    {
        if (m_listener != null)
            m_listener.reactOnTakeOver (m_borderString);
    }
    
    // A JSF expression leaves the map empty, so such a value can't be edited part by part;
    // otherwise the string is first widened by `decodeSpecialStrings` and then split into
    // name/value pairs.
    private void transferValueIntoValues ()
    {
        m_values.clear();
        if (m_borderString != null)
        {
            if (JSFExpressionUtil.checkIfStringIsJSFExpression(m_borderString))
                return;

            String bs = decodeSpecialStrings (m_borderString);
            
            Map<String,String> map = ValueManager.decodeComplexValue (bs);
            
            m_values.clear();
            m_values.putAll (map);
        }
    }
    
    // Adds "name:value", with ";" between entries, and skips blank values. For example, left=1 and
    // color=#000 with nothing else set build "left:1;color:#000".
    private void append (String paramName, StringBuffer sb)
    {
        String value = m_values.get (paramName);
        if (value == null || value.trim().length() == 0)
            return;
        if (sb.length() != 0)
            sb.append (";");
        sb.append (paramName);
        sb.append (":");
        sb.append (value);
    }
    
    // Expands short forms that contain no ":". "#FF0000" becomes
    // "top:1;bottom:1;left:1;right:1;color:#FF0000", and "2" becomes
    // "top:2;bottom:2;left:2;right:2". Strings that contain ":" pass through unchanged.
    private String decodeSpecialStrings (String bs)
    {
        if (bs == null)
            return bs;
        if (bs.length() == 0)
            return bs;
        if (bs.indexOf(':') < 0 && bs.startsWith("#"))
            bs = "top:1;bottom:1;left:1;right:1;color:" + bs;
        else if (bs.indexOf(':') < 0 && ! bs.startsWith("#"))
            bs = "top:" + bs + ";bottom:" + bs + ";left:" + bs + ";right:" + bs;
        return bs;
    }
}
