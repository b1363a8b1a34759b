/*
 * Backs a dialog that collects a name and a value for a new entry of an ExtendedValues set and
 * reports the user's actions to an IListener. prepare must run first: it supplies the value set
 * used for the duplicate check, the flag choosing a text field or a combo for the name, and the
 * listener. The page binds newName and newValue through the getters and setters. onNewAction
 * validates both inputs and passes them to the listener, showing any failure as a status bar
 * alert. Value help and name selection go through the listener, and their callbacks write the
 * chosen text back into m_newValue or m_newName.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.ExtendedValue;
import org.daltenia.editor.editortools.logic.ExtendedValues;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.ISetId;
import org.daltenia.jsfserver.defaultscreens.IdTextSelection;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Bean for dialog accessing the ExtendedValues
 */
@CCGenClass(expressionBase="#{t.ExtendedValueListNew}")
public class ExtendedValueListNew

        extends PageBeanComponent

        implements Serializable

{

    /**
     * Set only by prepare; it receives new values, cancels and value help requests, and it
     * supplies the names offered for selection.
     */
    private IListener      m_listener;

    String m_newValue;
    String m_newName;
    ExtendedValues m_extendedValues;
    /**
     * Starts true; getRenderedComboField returns the inverse, so exactly one of the name field and
     * the name combo is rendered.
     */
    boolean           m_renderedField = true;
    
    /**
     * Application beans have to implement this method
     */
    public String getRootExpressionUsedInPage()
    {
        return "#{t.ExtendedValueListNew}";
    }

    /**
     * Preparations denoting the rendered field and handler
     */
    public void prepare(ExtendedValues ev, boolean renderField, IListener listener)
    {
        // Only these three fields are replaced; m_newName and m_newValue keep any text from an
        // earlier use of the bean.
        m_renderedField = renderField;
        m_extendedValues = ev;
        m_listener = listener;
    }
    
    /**
     * new value
     * @return
     */
    public String getNewValue()
    {
        return m_newValue;
    }

    public void setNewValue(String value)
    {
        m_newValue = value;
    }

    /**
     * new name
     * @return
     */
    public String getNewName()
    {
        return m_newName;
    }

    public void setNewName(String value)
    {
        m_newName = value;
    }

    /**
     * cancel
     * @param event
     */
    public void onCancelAction(ActionEvent event)
    {
        if (m_listener != null)
            m_listener.reactOnCancel();
    }

    /**
     * value
     * @param event
     */
    public void onValueAction(ActionEvent event) {
        // The anonymous subclass copies every later setValue call into m_newValue, so a value
        // picked through value help lands in the dialog's own field.
        ExtendedValue xv = new ExtendedValue() {
            @Override
            public void setValue(String value) {
                super.setValue(value);
                m_newValue = value;
            }};
        xv.setName(m_newName);
        xv.setValue(m_newValue);
        // The listener receives xv itself and can write a result back by calling setValue on it.
        m_listener.reactOnValueHelp(xv);
    }
    
    /**
     * new
     * @param event
     */
    public void onNewAction(ActionEvent event) {
        // Checks run in order (blank name, duplicate name, blank value), and only the first
        // failure is reported; for example, a name of "  " trims to length 0 and yields the first
        // message.
        try {
            if (    m_newName == null
                ||  m_newName.trim().length() == 0) {
                throw new Exception("The name of the value is not defined. Please define.");
            }
            // Uses the ExtendedValues passed to prepare.
            if (m_extendedValues.checkIfNameExists(m_newName)) {
                throw new Exception("The name of the value is already defined. Please select a different name.");
            }
            if (    m_newValue == null
                ||  m_newValue.trim().length() == 0) {
                throw new Exception("The value is not defined. Please define.");
            }
            if (m_listener != null)
                m_listener.reactOnNewValue(m_newName, m_newValue);
        } catch (Throwable t) {
            // Any Throwable, including one thrown inside the listener, ends as an alert showing
            // its message and is not rethrown.
            Statusbar.outputAlert(t.getMessage());
        }
    }
    
    /**
     * rendered field combo
     * @return
     */
    public boolean getRenderedComboField() {
        return !getRenderedField();
    }
    
    /**
     * rendered field
     * @return
     */
    public boolean getRenderedField() {
        return m_renderedField;
    }

    public void setRenderedField(boolean value) {
        m_renderedField = value;
    }
    
    /**
     * name select
     * @param event
     */
    public void onNewNameAction(ActionEvent event) {
        // A null list opens no selection.
        List<String> names = m_listener.getValidNames();
        if (names != null) {
            // Each name serves as both id and text, and the id column is hidden.
            IdTextSelection idts = IdTextSelection.createInstance();
            for (String name : names) {
                idts.addLine(name, name);
            }
            idts.setRenderFilterText(true);
            idts.setRenderIdColumn(false);
            // The chosen id replaces m_newName, so the next render shows the selected name.
            idts.setCallBack(new ISetId() {
                @Override
                public void setId(String id) {
                    m_newName = id;
                }});
        }
    }
    
    public static interface IListener
    {
        public void reactOnNewValue(String name, String value);
        public void reactOnCancel();
        public List<String> getValidNames();
        public void reactOnValueHelp(ExtendedValue currentValue);
    }
    
}
