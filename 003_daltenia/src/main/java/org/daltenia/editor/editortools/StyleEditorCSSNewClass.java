/*
 * Collects a name for a new CSS class and the name of an existing class it extends, then asks
 * CSSStyleLogic to add it to the style given to prepare. onCreateAction rejects blank names with a
 * status bar alert, reports any thrown failure the same way, and notifies the listener only after
 * addClass returns. onExtendsClassNameAction answers a value-help request with a filterable popup
 * of the style's existing classes, whose choice fills the extends field. The listener is optional:
 * with null, create and cancel have no effect beyond adding the class.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.CSSStyleLogic;
import org.daltenia.editor.editortools.logic.OriginString;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.ISetId;
import org.daltenia.jsfserver.defaultscreens.IdTextSelection;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.events.BaseActionEventValueHelp;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

/**
 * Create a new class
 * 
 *
 */
@CCGenClass(expressionBase = "#{t.StyleEditorCSSNewClass}")
public class StyleEditorCSSNewClass extends PageBeanComponent implements Serializable {

	public StyleEditorCSSNewClass() {
		if (HttpSessionAccess.checkIfInLayoutEditorPreview()) {
			StyleWithParent styleWP = StyleLogic.findDummyStyle();
			prepare(styleWP, null);
		}
	}

	public String getRootExpressionUsedInPage() {
		return "#{t.StyleEditorCSSNewClass}";
	}

	public interface IListener {
		public void reactOnStyleCreated(String className, String extendedClassName);

		public void reactOnCancel();
	}

	private IListener m_listener;

	String m_extendsClassName;

	String m_className;

	StyleWithParent m_styleWP;

	/**
	 * preparation..
	 * 
	 * @param styleWP
	 * @param listener
	 */
	public void prepare(StyleWithParent styleWP, IListener listener) {
		m_styleWP = styleWP;
		m_listener = listener;
	}

	public String getExtendsClassName() {
		return m_extendsClassName;
	}

	public void setExtendsClassName(String value) {
		m_extendsClassName = value;
	}

	public String getClassName() {
		return m_className;
	}

	public void setClassName(String value) {
		m_className = value;
	}

	public void onCreateAction(ActionEvent event) {
		try {
			// trim makes whitespace-only input count as empty, so "  " alerts and adds nothing; a
			// name that passes is still handed to addClass untrimmed.
			if (m_className == null || m_className.trim().length() == 0) {
				Statusbar.outputAlert("Please define a name for the class");
				return;
			}
			if (m_extendsClassName == null || m_extendsClassName.trim().length() == 0) {
				Statusbar.outputAlert("Please define from which existing class your class extends");
				return;
			}
			CSSStyleLogic.addClass(m_styleWP, m_className, m_extendsClassName);
			if (m_listener != null)
				m_listener.reactOnStyleCreated(m_className, m_extendsClassName);
		} catch (Throwable t) {
			Statusbar.outputAlert(t.getMessage());
		}
	}

	public void onCancelAction(ActionEvent event) {
		if (m_listener != null)
			m_listener.reactOnCancel();
	}

	public void onExtendsClassNameAction(ActionEvent event) {
		// Only value-help events open the picker; any other event on the field does nothing.
		if (event instanceof BaseActionEventValueHelp) {
			IdTextSelection idts = IdTextSelection.createInstance();
			List<OriginString> oss = CSSStyleLogic.readCSSStyleClasses(m_styleWP);
			for (OriginString os : oss) {
				// Each class name serves as both id and text, and the id column is hidden.
				idts.addLine(os.getObject(), os.getObject());
			}
			idts.setCallBack(new ISetId() {
				@Override
				public void setId(String id) {
					// The choice is written straight into the field, the same storage
					// setExtendsClassName uses.
					m_extendsClassName = id;
				}
			});
			idts.setRenderIdColumn(false);
			idts.setRenderFilterText(true);
		}
	}

}
