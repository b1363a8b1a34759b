/*
 * Shows a fixed subset of a style's global CSS variables in an ExtendedValueList so they can be
 * edited or removed, but not added. prepare stores the style and connects the list's callbacks to
 * CSSStyleLogic calls on that style. It also hides the list's command line and search line and
 * suppresses its headline. readValues narrows the full variable set to the names in
 * s_importantVariables. In layout editor preview the constructor prepares against a dummy style so
 * the page renders without a caller; otherwise prepare must run before the list is used.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.CSSStyleLogic;
import org.daltenia.editor.editortools.logic.ExtendedValue;
import org.daltenia.editor.editortools.logic.ExtendedValues;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

/**
 * Editor of most important CSS variables
 * 
 *
 */
@CCGenClass(expressionBase = "#{t.StyleEditorCSSImportantVariables}")
public class StyleEditorCSSImportantVariables extends PageBeanComponent implements Serializable {

	final static List<String> s_importantVariables = new ArrayList<String>();
	static {
		s_importantVariables.add("@baseColor@");
		s_importantVariables.add("@baseColorDark@");
		s_importantVariables.add("@baseColorLight@");
		s_importantVariables.add("@fontFamily@");
		s_importantVariables.add("@fontDefaultSize@");
		s_importantVariables.add("@fontBigSize@");
		s_importantVariables.add("@buttonBackground@");
	}

	public StyleEditorCSSImportantVariables() {
		if (HttpSessionAccess.checkIfInLayoutEditorPreview()) {
			StyleWithParent styleWP = StyleLogic.findDummyStyle();
			prepare(styleWP, null);
		}
	}

	public String getRootExpressionUsedInPage() {
		return "#{t.StyleEditorCSSImportantVariables}";
	}

	public interface IListener {

	}

	private IListener m_listener;

	ExtendedValueList m_listUI = new ExtendedValueList();

	StyleWithParent m_styleWP;

	/**
	 * preparation
	 * 
	 * @param style
	 * @param listener
	 */
	public void prepare(StyleWithParent style, IListener listener) {
		m_styleWP = style;
		m_listener = listener;
		// The anonymous listener reads m_styleWP when each callback runs, so calling prepare again
		// retargets every callback to the new style.
		m_listUI.prepare(new ExtendedValueList.DefaultListener() {

			@Override
			public void reactOnRemoveExtendedValue(String name) {
				CSSStyleLogic.removeGlobalVariable(m_styleWP, name);
				// Refreshing after removal makes the deleted row disappear; plain value changes
				// skip the refresh because the edited row already shows the new value.
				m_listUI.refresh();
			}

			@Override
			public void reactOnNewExtendedValue(String name, String value) {
				// Creating entries is not offered in this list, so a new-entry callback throws an
				// Error, which is not caught as an Exception.
				throw new Error("Should not be possible...");
			}

			@Override
			public void reactOnChangeExtendedValue(String name, String value) {
				CSSStyleLogic.updateGlobalVariable(m_styleWP, name, value);
			}

			@Override
			public ExtendedValues getAllExtendedValues() {
				return readValues();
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
				// Substitutes variable references inside v using the style's global variables; the
				// ExtendedValue itself is not consulted.
				return CSSStyleLogic.resolveVariablesViaGlobalVariables(m_styleWP, v);
			}

			@Override
			public void reactOnValueHelp(ExtendedValue xv) {
				CSSStyleLogic.openValueHelpForExtendedValue(StyleEditorCSSImportantVariables.this, m_styleWP, xv);
			}

		});
		// Only the grid rows remain visible: no command line, no search line, no headline.
		m_listUI.setRenderCommandLine(false);
		m_listUI.setGridRenderSearchLine(false);
		m_listUI.setGridSuppressHeadline(true);
	}

	/**
	 * getters for JSF
	 * 
	 * @return
	 */
	public ExtendedValueList getListUI() {
		return m_listUI;
	}

	/**
	 * refresh
	 */
	public void refresh() {
		m_listUI.refresh();
	}

	/**
	 * Reads the values
	 * 
	 * @return
	 */
	private ExtendedValues readValues() {
		ExtendedValues all = CSSStyleLogic.readGlobalVariables(m_styleWP);
		ExtendedValues result = new ExtendedValues();
		for (String variable : s_importantVariables) {
			// One lookup per important name; null means the style lacks that variable and it is
			// left out of the result.
			ExtendedValue ev = all.getExtendedValueObject(variable);
			if (ev != null)
				result.add(ev);
		}
		return result;
	}

}
