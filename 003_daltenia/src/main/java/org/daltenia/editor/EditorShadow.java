/*
 * Backs a dialog for editing a shadow value made of hoffset, voffset, blur and color. prepare and
 * onShadowStringFlush split the shadow string into m_values, which the page edits field by field.
 * onBuidExpression joins the fields back into the string, and onOK hands that string to the
 * IListener. A JSF expression is left as it is and yields no fields.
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

@CCGenClass (expressionBase="#{t.EditorShadow}")
public class EditorShadow extends PageBean implements Serializable 
{
    @Override
    public String getPageName()
    {
        return "/editor/editorshadow.jsp";
    }

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.EditorShadow}";
    }
    
    public interface IListener
    {
        void reactOnTakeOver(String shadowString);
    }
    
    // resolveType reports String for every key, so each bound field is treated as text.
    public class StringMap extends HashMap<String, String> implements IPropertyTypeResolver
    {

        @Override
        public Class resolveType(String propertyName)
        {
           return String.class;
        }
    }
    
    // Field values keyed by hoffset, voffset, blur and color, rebuilt from m_shadowString on each
    // transfer.
    protected StringMap m_values = new StringMap();

    protected String m_shadowString;
    
    IListener m_listener;
    
    String m_explanation;
    
    public String getShadowString()
    {
        return m_shadowString;
    }

    public void setShadowString(String shadowString)
    {
        this.m_shadowString = shadowString;
    }
    
    public StringMap getValues()
    {
        return m_values;
    }
    
    public String getExplanation()
    {
        return m_explanation;
    }

    public void prepare(
        String shadowString,
        IListener listener,
        String explanation
        )
    {
        m_shadowString = shadowString;
        m_listener = listener;
        m_explanation = explanation;
        
        transferValueIntoValues();
    }
    
    public void onBuidExpression(ActionEvent event)
    {
        // Fields are written in a fixed order and blank ones are skipped. Example: hoffset 2px and
        // blur 4px with voffset and color empty give hoffset:2px;blur:4px. Keys other than the
        // four are dropped.
        StringBuffer sb = new StringBuffer();
        append("hoffset", sb);
        append("voffset", sb);
        append("blur", sb);
        append("color", sb);
        m_shadowString = sb.toString();
    }
    
    public void onShadowStringFlush(ActionEvent event)
    {
        transferValueIntoValues();
    }
    
    public void onOK(ActionEvent event)
    {
        // Passes the current string as it is; field edits reach it only after onBuidExpression has
        // run.
        if(m_listener != null)
            m_listener.reactOnTakeOver(m_shadowString);
    }

    private void transferValueIntoValues()
    {
        // Cleared first, so a null string or a JSF expression leaves the fields empty.
        m_values.clear();
        if(m_shadowString != null)
        {
            if(JSFExpressionUtil.checkIfStringIsJSFExpression(m_shadowString) == true)
            {
                return;
            }
            String bs = decodeSpecialStrings(m_shadowString);
            @SuppressWarnings("unchecked")
            Map<String, String> map = ValueManager.decodeComplexValue(bs);
            m_values.clear();
            m_values.putAll(map);
        }       
    }
    
    private void append(
        String paramName,
        StringBuffer sb
        )
    {
        String value = m_values.get(paramName);
        // Null or blank values are omitted rather than written as empty pairs, and ';' goes only
        // between pairs.
        if(value == null || value.trim().length() == 0)
            return;
        if(sb.length() != 0)
            sb.append(";");
        sb.append(paramName);
        sb.append(":");
        sb.append(value);
    }
    
    private String decodeSpecialStrings(
        String bs
        )
    {
        if(bs == null)
            return bs;
        if(bs.length() == 0)
            return bs;
        // A value without ':' is split at whitespace and assigned to the fields in order. For
        // example, "2px 3px 4px #000" becomes "hoffset:2px;voffset:3px;blur:4px;color:#000".
        if(bs.indexOf(':') < 0)
        {
            String[] names = {"hoffset", "voffset", "blur", "color"};
            String[] parts = bs.trim().split("\\s+");
            StringBuffer sb = new StringBuffer();
            // Parts beyond four are ignored, and fewer parts fill only the leading names: "2px
            // 3px" gives hoffset:2px;voffset:3px.
            for (int i = 0; i < parts.length && i < names.length; i++)
            {
                if (sb.length() != 0)
                    sb.append(";");
                sb.append(names[i]).append(":").append(parts[i]);
            }
            bs = sb.toString();
        }
        return bs;
    }
}
