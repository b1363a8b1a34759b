/*
 * Editor for all global CSS variables of a style, shown with category and cross-reference columns.
 * prepare connects the ExtendedValueList's callbacks to CSSStyleLogic on the stored style: reading
 * returns every global variable, new and changed entries both go through updateGlobalVariable, and
 * removal through removeGlobalVariable. A cross-reference action opens a CrossReferenceMgr rooted
 * at the chosen variable's name. In layout editor preview the constructor prepares against a dummy
 * style; otherwise prepare must run before the list is used.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.CRObjectType;
import org.daltenia.editor.editortools.logic.CRRelationType;
import org.daltenia.editor.editortools.logic.CSSStyleLogic;
import org.daltenia.editor.editortools.logic.CrossReference;
import org.daltenia.editor.editortools.logic.ExtendedValue;
import org.daltenia.editor.editortools.logic.ExtendedValues;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

/**
 * Editor of CSS variables
 * 
 *
 */
@CCGenClass(expressionBase = "#{t.StyleEditorCSSVariables}")
public class StyleEditorCSSVariables extends PageBeanComponent implements Serializable {

	public StyleEditorCSSVariables() {
		if (HttpSessionAccess.checkIfInLayoutEditorPreview()) {
			StyleWithParent styleWP = StyleLogic.findDummyStyle();
			prepare(styleWP, null);
		}
	}

	public String getRootExpressionUsedInPage() {
		return "#{t.StyleEditorCSSVariables}";
	}

	public interface IListener {

	}

	private IListener m_listener;

	StyleWithParent m_styleWP;

	ExtendedValueList m_variablesUI = new ExtendedValueList();

	/**
	 * Refresh
	 */
	public void refresh() {
		m_variablesUI.refresh();
	}

	/**
	 * preparation
	 * 
	 * @param styleWP
	 * @param listener
	 */
	public void prepare(StyleWithParent styleWP, IListener listener) {
		m_styleWP = styleWP;
		m_listener = listener;
		// Callbacks read m_styleWP when they run, so they always act on the style of the latest
		// prepare call.
		m_variablesUI.prepare(new ExtendedValueList.DefaultListener() {

			@Override
			public void reactOnRemoveExtendedValue(String name) {
				CSSStyleLogic.removeGlobalVariable(m_styleWP, name);
				m_variablesUI.refresh();
			}

			@Override
			public void reactOnNewExtendedValue(String name, String value) {
				// New entries use the same update call as edits; the refresh afterwards is what
				// makes the new row appear, whereas an edit does not refresh.
				CSSStyleLogic.updateGlobalVariable(m_styleWP, name, value);
				m_variablesUI.refresh();
			}

			@Override
			public void reactOnChangeExtendedValue(String name, String value) {
				CSSStyleLogic.updateGlobalVariable(m_styleWP, name, value);
			}

			@Override
			public ExtendedValues getAllExtendedValues() {
				// Unlike the important-variables editor, nothing is filtered: the list shows
				// whatever the style defines.
				return CSSStyleLogic.readGlobalVariables(m_styleWP);
			}

			@Override
			public boolean checkIfToRenderFieldInDetailPopup() {
				return true;
			}

			@Override
			public List<String> getValidValuesForNameInDetailPopup() {
				return null;
			}

			@Override
			public String resolveValue(ExtendedValue xv, String v) {
				return CSSStyleLogic.resolveVariablesViaGlobalVariables(m_styleWP, v);
			}

			@Override
			public void reactOnCrossReferenceAction(ExtendedValue xv, String v) {
				// The variable's name is the root of the cross-reference search, with relation
				// type ROOT and object type VARIABLE.
				CrossReference cr = new CrossReference(CRRelationType.ROOT, CRObjectType.VARIABLE, xv.getName());
				CrossReferenceMgr crm = new CrossReferenceMgr(StyleEditorCSSVariables.this, m_styleWP, cr);
				crm.open();
			}

			@Override
			public void reactOnValueHelp(ExtendedValue xv) {
				CSSStyleLogic.openValueHelpForExtendedValue(StyleEditorCSSVariables.this, m_styleWP, xv);
			}

		});
		// These two columns are switched on only for this full variable list.
		m_variablesUI.setRenderCategoryColumn(true);
		m_variablesUI.setRenderCrossReferenceColumn(true);
	}

	/**
	 * getters for JSF
	 * 
	 * @return
	 */
	public ExtendedValueList getVariablesUI() {
		return m_variablesUI;
	}

}
