/*
 * Lets a page edit a color string as two parts, "color" and "transparency". `prepare` stores the
 * string, the listener and the explanation, then splits the string into `m_values`.
 * `onBuidExpression` joins the parts back into `m_colorString`, `onBorderStringFlush` splits it
 * again, and `onOK` hands the string to the listener. `prepare` should come first, because the
 * listener is only set there.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.HashMap;

import org.daltenia.editor.annotations.CCGenClass;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.IPropertyTypeResolver;
import org.daltenia.util.valuemgmt.JSFExpressionUtil;

@CCGenClass (expressionBase="#{t.EditorColor}")
public class EditorColor 
    extends PageBean 
    implements Serializable
{
    // Map that the page binds to directly; it reports every property as a `String`.
    public class StringMap extends HashMap<String,String> implements IPropertyTypeResolver
    {
        public Class resolveType(String propertyExpression)
        {
            return String.class;        
        }
    }
    public interface IListener
    {
        public void reactOnTakeOver (String colorString);
    }
    
    protected StringMap m_values = new StringMap ();

    protected String m_colorString;
    IListener m_listener;
    String m_explanation;
    
    public String getColorString()
    {
        return m_colorString;
    }
    public void setColorString(String value)
    {
        m_colorString = value;
    }
    
    public String getPageName() 
    {
        return "/editor/editorcolor.jsp";
    }

    public String getRootExpressionUsedInPage()
    {
        return "#{t.EditorColor}";
    }
   
    public StringMap getValues ()
    {
        return m_values;
    }
    
    public String getExplanation ()
    {
        return m_explanation;
    }

    public void prepare (String colorString, IListener listener, String explanation)
    {
        m_colorString = colorString;
        m_listener = listener;
        m_explanation = explanation;
        transferValueIntoValues();
    }
    
    // Joins the parts with no separator, color first, and leaves out blank parts; "#112233" plus
    // "44" gives "#11223344".
    public void onBuidExpression (ActionEvent event)
    {
        StringBuffer sb = new StringBuffer ();
        append ("color", sb);
        append ("transparency", sb);
        m_colorString = sb.toString();
    }
    
    public void onBorderStringFlush (ActionEvent event)
    {
        m_values.clear();
        transferValueIntoValues();
    }
    
    public void onOK (ActionEvent event)
    {
        if (m_listener != null)
            m_listener.reactOnTakeOver (m_colorString);
    }
    
    // Only values that start with "#" are split. The first seven characters become "color" and
    // characters 7 and 8 become "transparency". Each substring sits in its own try, so "#112233"
    // yields a color with no transparency, and a value shorter than seven characters yields
    // neither part. JSF expressions and other values leave the map empty.
    private void transferValueIntoValues ()
    {
        m_values.clear();
        if (m_colorString != null)
        {
            if (JSFExpressionUtil.checkIfStringIsJSFExpression(m_colorString))
                return;
            
            if (m_colorString.startsWith("#"))
            {
                try
                {
                    m_values.put("color", m_colorString.substring(0,7));
                }
                catch (Throwable t)
                {
                    
                }
                try
                {
                    m_values.put("transparency", m_colorString.substring(7,9));
                }
                catch (Throwable t)
                {
                    
                }
            }
        }
    }
    
    private void append (String paramName, StringBuffer sb)
    {
        String value = m_values.get (paramName);
        if (value == null || value.trim().length() == 0)
            return;
        sb.append (value);
    }
    

}
