/*
 * Backs an editor page component that lists and edits the name/value entries of one style. prepare
 * stores the style and listener and registers this object with the ExtendedValueList, which reads
 * entries through getAllExtendedValues and reports edits through the react callbacks. Each
 * callback writes to the style through StyleLogic and then refreshes the list. prepare must run
 * before any callback, because every callback uses the stored style.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.ExtendedValues;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.StyleManager;

/**
 * container holding the style values
 * 
 */
@CCGenClass(expressionBase = "#{d.StyleEditorStyleValues}")
public class StyleEditorStyleValues extends PageBeanComponent implements Serializable, ExtendedValueList.IListener {

    private IListener m_listener;

    private StyleWithParent m_styleWP;

    ExtendedValueList m_evlUI = new ExtendedValueList();

    public StyleEditorStyleValues() {
        // In the layout editor preview there is no real style to edit, so a dummy style is
        // prepared with no listener so the page can still render.
        if (HttpSessionAccess.checkIfInLayoutEditorPreview()) {
            StyleWithParent styleWP = StyleLogic.findDummyStyle();
            prepare(styleWP, null);
        }
    }

    public interface IListener {
    }

    public String getRootExpressionUsedInPage() {
        return "#{d.StyleEditorStyleValues}";
    }

    public void prepare(StyleWithParent styleWP, IListener listener) {
        m_styleWP = styleWP;
        m_listener = listener;

        // Registering this object is what routes the list's reads and edits back into the methods
        // below.
        m_evlUI.prepare(this);

    }

    public ExtendedValueList getEvlUI() {
        return m_evlUI;
    }

    @Override
    public ExtendedValues getAllExtendedValues() {
        return StyleLogic.readStyleValues(m_styleWP);
    }

    @Override
    public void reactOnNewExtendedValue(String name, String value) {
        // Adding and changing both build a StyleValue and go through addStyleValue, so the two
        // callbacks store an entry in the same way.
        StyleManager.StyleValue sv = new StyleManager.StyleValue();
        sv.setName(name);
        sv.setValue(value);
        StyleLogic.addStyleValue(m_styleWP.getStyle(), sv);
        m_evlUI.refresh();
    }

    @Override
    public void reactOnRemoveExtendedValue(String name) {
        StyleLogic.removeStyleValue(m_styleWP.getStyle(), name);
        m_evlUI.refresh();
    }

    @Override
    public void reactOnChangeExtendedValue(String name, String value) {
        StyleManager.StyleValue sv = new StyleManager.StyleValue();
        sv.setName(name);
        sv.setValue(value);
        StyleLogic.addStyleValue(m_styleWP.getStyle(), sv);
        m_evlUI.refresh();
    }

    @Override
    public boolean checkIfToRenderFieldInDetailPopup() {
        return true;
    }

    @Override
    public List<String> getValidValuesForNameInDetailPopup() {
        return null;
    }

}
