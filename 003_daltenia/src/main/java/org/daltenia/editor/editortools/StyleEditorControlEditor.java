/*
 * Edits one control variant of a style, identified by control tag and variant name: its styleseq
 * CSS class, how it inherits (extension type, extends tag, extends variant), its attribute list
 * and an attached comment. prepare must run first. It stores the three keys and connects the
 * attribute list to StyleLogic's control-variant read, update and remove calls. It also fills the
 * styleseq choices from the style's CSS classes and points the comment bean at a key built from
 * control and variant. The header getters and setters keep no copy and read or write through
 * StyleLogic on each call, so they reflect the style as it is then. The listener hears only when
 * the user opens the styleseq class.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.ccaddons.pbc.CCCommentAttacher;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.CSSStyleLogic;
import org.daltenia.editor.editortools.logic.ENUMControlInheritanceType;
import org.daltenia.editor.editortools.logic.ExtendedValue;
import org.daltenia.editor.editortools.logic.ExtendedValues;
import org.daltenia.editor.editortools.logic.OriginString;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.ISetId;
import org.daltenia.jsfserver.defaultscreens.IdTextSelection;
import org.daltenia.jsfserver.elements.events.BaseActionEventFlush;
import org.daltenia.jsfserver.elements.events.BaseActionEventValueHelp;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

/**
 * The control editor consists of a header part ecnapsulated in a border and
 * containing the styleseq and a control title row. Below there is a list of the
 * style attributes of that control.
 * 
 *
 */
@CCGenClass(expressionBase = "#{t.StyleEditorControlEditor}")
public class StyleEditorControlEditor extends PageBeanComponent implements Serializable {

	public StyleEditorControlEditor() {
		if (HttpSessionAccess.checkIfInLayoutEditorPreview()) {
			StyleWithParent styleWP = StyleLogic.findDummyStyle();
			// Preview needs concrete keys, so a fixed control "t:link" with variant
			// "alwaysunderline" is shown on a dummy style.
			prepare(styleWP, "t:link", "alwaysunderline", null);
		}
	}

	public String getRootExpressionUsedInPage() {
		return "#{t.StyleEditorControlEditor}";
	}

	/**
	 * Listener for events initiated by the control editor
	 * 
	 *
	 */
	public interface IListener {
		public void reactOnOpenCSSStyleClass(String styleClass);
	}

	private IListener m_listener;

	/**
	 * Choices offered for the styleseq field; prepare clears and refills it from the style's CSS
	 * classes.
	 */
	ValidValuesBinding m_styleseqVVS = new ValidValuesBinding();

	ExtendedValueList m_attributesUI = new ExtendedValueList();

	CCCommentAttacher m_commentBean = new CCCommentAttacher();

	/**
	 * Important elements for editor processing
	 */
	StyleWithParent m_style;
	String m_control;
	String m_variant;

	/**
	 * Preparation of the editor
	 * 
	 * @param styleWP
	 * @param control
	 * @param listener
	 */
	public void prepare(StyleWithParent styleWP, String control, String variant, IListener listener) {
		m_listener = listener;
		m_style = styleWP;
		m_control = control;
		m_variant = variant;
		// Set before prepare on the list, so the search line is already hidden when the list is
		// wired.
		m_attributesUI.setGridRenderSearchLine(false);
		// Every callback addresses m_style, m_control and m_variant as they are when it runs, so a
		// later prepare retargets them.
		m_attributesUI.prepare(new ExtendedValueList.DefaultListener() {

			@Override
			public void reactOnRemoveExtendedValue(String name) {
				StyleLogic.removeControlVariantValue(m_style, m_control, m_variant, name);
				m_attributesUI.refresh();
			}

			@Override
			public void reactOnNewExtendedValue(String name, String value) {
				StyleLogic.updateControlVariantValue(m_style, m_control, m_variant, name, value);
				m_attributesUI.refresh();
			}

			@Override
			public ExtendedValues getAllExtendedValues() {
				return StyleLogic.readControlVariantValues(m_style, m_control, m_variant);
			}

			@Override
			public void reactOnChangeExtendedValue(String name, String value) {
				// Unlike the CSS variable editors, a changed value also refreshes the list.
				StyleLogic.updateControlVariantValue(m_style, m_control, m_variant, name, value);
				m_attributesUI.refresh();
			}

			@Override
			public boolean checkIfToRenderFieldInDetailPopup() {
				return false;
			}

			@Override
			public List<String> getValidValuesForNameInDetailPopup() {
				// The names come from the control alone, independent of style and variant, and are
				// copied into a new list before being returned.
				List<String> names = StyleLogic.readAllAttributeNames(m_control);
				List<String> result = new ArrayList<String>(names);
				return result;
			}

			@Override
			public String resolveValue(ExtendedValue xv, String v) {
				// Attribute values are not resolved here; null is returned for any input.
				return null;
			}

			@Override
			public void reactOnValueHelp(ExtendedValue xv) {
				CSSStyleLogic.openValueHelpForExtendedValue(StyleEditorControlEditor.this, m_style, xv);
			}
		});

		/*
		 * Fill the styseq list
		 */
		List<OriginString> l = CSSStyleLogic.readCSSStyleClasses(m_style);
		// Clearing first keeps a repeated prepare from doubling entries.
		m_styleseqVVS.clear();
		for (OriginString os : l) {
			m_styleseqVVS.addValidValue(os.getObject(), os.getObject());
		}

		/*
		 * prepare comment bean
		 */
		String commentFileName = m_style.getFileNameComment();
		// The comment key is the fixed prefix followed by control and variant joined with
		// underscores, so the dummy preview uses the prefix plus "t:link_alwaysunderline".
		m_commentBean.prepare(commentFileName, "VAIRANT_" + m_control + "_" + m_variant, null);
		m_commentBean.setEditIconImage("/org.daltenia.editor.editortools.resources.edit_16x16.svg.ccclresource");
	}

	public ValidValuesBinding getStyleseqVVS() {
		return m_styleseqVVS;
	}

	public String getStyleseq() {
		// styleseq is kept as an ordinary control-variant value under the name "styleseq"; the
		// setter writes it with the same update call the attribute list uses.
		return StyleLogic.readControlVariantValue(m_style, m_control, m_variant, "styleseq");
	}

	public void setStyleseq(String value) {
		StyleLogic.updateControlVariantValue(m_style, m_control, m_variant, "styleseq", value);
	}

	public ENUMControlInheritanceType getExtensionType() {
		return StyleLogic.findControlInheritanceType(m_style, m_control, m_variant);
	}

	public void setExtensionType(ENUMControlInheritanceType value) {
		StyleLogic.setControlInheritanceType(value, m_style, m_control, m_variant);
	}

	public String getExtendsTag() {
		return StyleLogic.findExtendsTag(m_style, m_control, m_variant);
	}

	public void setExtendsTag(String value) {
		StyleLogic.setExtendsTag(value, m_style, m_control, m_variant);
	}

	public String getExtendsVariant() {
		return StyleLogic.findExtendsVariant(m_style, m_control, m_variant);
	}

	public void setExtendsVariant(String value) {
		StyleLogic.setExtendsVariant(value, m_style, m_control, m_variant);
	}

	public ExtendedValueList getAttributesUI() {
		return m_attributesUI;
	}

	public String getTitle() {
		// E.g. "t:link, alwaysunderline"; a null variant becomes the text "null".
		return m_control + ", " + m_variant;
	}

	/**
	 * front-end: refresh action
	 * 
	 * @param event
	 */
	public void onRefreshAction(ActionEvent event) {
		m_attributesUI.refresh();
	}

	public boolean getOpenStyelClassEnabled() {
		// Enabled only while the variant has a styleseq, re-read from the style on every call.
		return getStyleseq() != null;
	}

	public void onOpenStyleClassAction(ActionEvent event) {
		if (m_listener != null) {
			// Sends the styleseq as read at click time, which can be null if nothing is set.
			m_listener.reactOnOpenCSSStyleClass(getStyleseq());
		}
	}

	public void onStyleSeqAction(ActionEvent event) {
		// Value help opens a filterable picker of the style's classes, and a flush event only
		// refreshes the attributes; other events are ignored.
		if (event instanceof BaseActionEventValueHelp) {
			IdTextSelection idts = IdTextSelection.createInstance();
			List<OriginString> oss = CSSStyleLogic.readCSSStyleClasses(m_style);
			for (OriginString os : oss) {
				idts.addLine(os.getObject(), os.getObject());
			}
			idts.setCallBack(new ISetId() {
				@Override
				public void setId(String id) {
					// Goes through setStyleseq so the choice is stored in the style, then
					// refreshes the attribute list so it shows the current state.
					setStyleseq(id);
					m_attributesUI.refresh();
				}
			});
			idts.setRenderIdColumn(false);
			idts.setRenderFilterText(true);
		} else if (event instanceof BaseActionEventFlush) {
			m_attributesUI.refresh();
		}
	}

	public CCCommentAttacher getCommentBean() {
		return m_commentBean;
	}

}
