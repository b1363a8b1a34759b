/*
 * Edits one CSS style class of a style, found by a class hierarchy path that begins with a
 * top-level class name and adds one sub-class name per nesting level. prepare connects three grid
 * lists (style properties, risc values and variables) to CSSStyleLogic read, update and remove
 * calls on m_style and m_classHierarchy. It then builds one child editor per sub-class, each with
 * the path extended by that sub-class name, and the children repeat this for their own
 * sub-classes. Only the top editor, whose m_parent is null, prepares the comment bean and shows
 * the comment and cross reference parts. prepare must run before getTitle, getLeftIndent or
 * onCrossReferenceAction, which all read m_classHierarchy.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.pbc.CCCommentAttacher;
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
import org.daltenia.tool.CSSStyleClass;

@CCGenClass(expressionBase = "#{t.StyleEditorCSSClassEditor}")
public class StyleEditorCSSClassEditor extends PageBeanComponent implements Serializable {

	
	@Override
	public String getRootExpressionUsedInPage()
	{
		return "#{t.StyleEditorCSSClassEditor}";
	}
	
	
	private IListener m_listener;
	private StyleWithParent m_style;
	
	/**
	 * Path from the top-level class down to this editor's class; its size sets indent and initial
	 * folding, and element 0 is the class used for cross references.
	 */
	private List<String> m_classHierarchy;
	
	/**
	 * Null for a top-level editor; only the child constructor sets it, and it decides whether the
	 * comment, the cross reference and the left border line appear.
	 */
	StyleEditorCSSClassEditor m_parent;
	
	
	public interface IListener 
	{
	}

	
	ExtendedValueList m_styleUI = new ExtendedValueList();
	
	ExtendedValueList m_riscUI = new ExtendedValueList();
	
	ExtendedValueList m_varUI = new ExtendedValueList();
	
	List<SubEditorsItem> m_subEditors = new ArrayList<StyleEditorCSSClassEditor.SubEditorsItem>();
	
	boolean m_foldableOpened;
	
	CCCommentAttacher m_commentBean = new CCCommentAttacher();
	
	/**
	 * In the layout editor preview, prepares itself with the dummy style and a one-element
	 * hierarchy so the page has content without a caller.
	 */
	public StyleEditorCSSClassEditor()
	{
		//
		// initialize through prepare call
		//
		m_varUI.switchToGrowingGridMode();
		m_riscUI.switchToGrowingGridMode();
		m_styleUI.switchToGrowingGridMode();
		
		m_varUI.setGridSuppressHeadline(true);
		m_riscUI.setGridSuppressHeadline(true);
		m_styleUI.setGridSuppressHeadline(true);

		m_varUI.setGridRenderSearchLine(false);
		m_riscUI.setGridRenderSearchLine(false);
		m_styleUI.setGridRenderSearchLine(false);

		if (HttpSessionAccess.checkIfInLayoutEditorPreview()==true)
		{
			List<String> ch = new ArrayList<>();
			ch.add("risctabbedline");
			StyleWithParent styleWP = StyleLogic.findDummyStyle();
			prepare(styleWP, ch, null);
		}
	}
	
	/**
	 * Child constructor: same grid setup without the preview preparation; the parent set here
	 * makes prepare skip the comment bean.
	 */
	public StyleEditorCSSClassEditor(StyleEditorCSSClassEditor parent)
	{
		//
		// initialize through prepare call
		//
		m_varUI.switchToGrowingGridMode();
		m_riscUI.switchToGrowingGridMode();
		m_styleUI.switchToGrowingGridMode();
		
		m_varUI.setGridSuppressHeadline(true);
		m_riscUI.setGridSuppressHeadline(true);
		m_styleUI.setGridSuppressHeadline(true);

		m_varUI.setGridRenderSearchLine(false);
		m_riscUI.setGridRenderSearchLine(false);
		m_styleUI.setGridRenderSearchLine(false);
		
		m_parent = parent;
	}
	
	/**
	 * Can be called again on the same instance: the fields are replaced and m_subEditors is
	 * cleared before it is rebuilt, so children from an earlier class do not stay behind.
	 */
	public void prepare(StyleWithParent style, List<String> classHierarchy, IListener listener)
	{
		m_classHierarchy = classHierarchy;
		
		m_style = style;
		m_listener = listener;
		
		// The listeners read m_style and m_classHierarchy when they are called, not when they are
		// created, so they follow later prepare calls; every change ends with refresh so the grid
		// reloads through getAllExtendedValues.
		m_styleUI.prepare(new ExtendedValueList.DefaultListener() 
		{
			@Override
			public void reactOnRemoveExtendedValue(
					String name)
			{
				CSSStyleLogic.removeStyleForStyle(m_style,  m_classHierarchy, name);
				m_styleUI.refresh();
			}
			
			@Override
			public void reactOnNewExtendedValue(
					String name,
					String value)
			{
				CSSStyleLogic.updateStyleForStyle(m_style, m_classHierarchy, name, value);
				m_styleUI.refresh();
			}
			
			public ExtendedValues getAllExtendedValues() 
			{
				return  CSSStyleLogic.readStylesForStyle(m_style, m_classHierarchy);
			}

			public void reactOnChangeExtendedValue(
					String name,
					String value)
			{
				CSSStyleLogic.updateStyleForStyle(m_style, m_classHierarchy, name, value);
				m_styleUI.refresh();
			}
			
			// Of the three lists, only the style list returns true here; the risc and variable
			// lists return false and supply names through getValidValuesForNameInDetailPopup
			// instead.
			@Override
			public boolean checkIfToRenderFieldInDetailPopup()
			{
				return true;
			}

			public List<String> getValidValuesForNameInDetailPopup()
			{
				return null;
			}

			@Override
			public String resolveValue(
					ExtendedValue xv,
					String v)
			{
				// Values in all three lists are resolved against the variables of the same style
				// and class hierarchy.
				return CSSStyleLogic.resolveVariableValuesInStyleClass(
						m_style, 
						m_classHierarchy, 
						v);
			}

			public void reactOnValueHelp(
					ExtendedValue xv)
			{
				// This editor is passed as the owner of the value help.
				CSSStyleLogic.openValueHelpForExtendedValue(StyleEditorCSSClassEditor.this, m_style, xv);
			}
		});
		
		m_riscUI.prepare(new ExtendedValueList.DefaultListener() 
		{
			@Override
			public void reactOnRemoveExtendedValue(
					String name)
			{
				CSSStyleLogic.removeRiscValueForStyle(m_style, m_classHierarchy, name);
				m_riscUI.refresh();
			}
			
			public void reactOnNewExtendedValue(	
					String name,
					String value)
			{
				CSSStyleLogic.updateRiscValueForStyle(m_style, m_classHierarchy, name, value);
				m_riscUI.refresh();
			}
			
			public ExtendedValues getAllExtendedValues() 
			{
				return CSSStyleLogic.readRiscValuesForStyle(m_style, m_classHierarchy);
			}

			public void reactOnChangeExtendedValue(
					String name,
					String value)
			{
				CSSStyleLogic.updateRiscValueForStyle(m_style, m_classHierarchy, name, value);
				m_riscUI.refresh();
			}
			
			@Override
			public boolean checkIfToRenderFieldInDetailPopup()
			{
				return false;
			}
			
			@Override
			public List<String> getValidValuesForNameInDetailPopup()
			{
				// A fixed set of names, built as a new list on each call.
				List<String> result = new ArrayList<String>();
				result.add("border");
				result.add("inset");
				result.add("background");
				result.add("font");
				result.add("margin");
				result.add("_backgroundModifierActive");
				result.add("_backgroundModifierDisabled");
				result.add("_backgroundModifierFocus");
				result.add("_backgroundModifierHover");
				result.add("_hoverEffectResizeInsets");
				result.add("_hoverEffectResizeInsetsTo");
				result.add("_withHover");

				return result;
			}

			@Override
			public String resolveValue(
					ExtendedValue xv,
					String v)
			{
				return CSSStyleLogic.resolveVariableValuesInStyleClass(
						m_style, 
						m_classHierarchy, 
						v);
			}
			
			@Override
			public void reactOnValueHelp(
					ExtendedValue xv)
			{
				CSSStyleLogic.openValueHelpForExtendedValue(StyleEditorCSSClassEditor.this, m_style, xv);
			}

		});
		
		m_varUI.prepare(new ExtendedValueList.DefaultListener() 
		{
			@Override
			public void reactOnRemoveExtendedValue(
					String name)
			{
				CSSStyleLogic.removeVariableForStyle(m_style, m_classHierarchy, name);
				m_varUI.refresh();
			}
			
			@Override
			public void reactOnNewExtendedValue(
					String name,
					String value)
			{
				CSSStyleLogic.updateVariableForStyle(m_style, m_classHierarchy, name, value);
				m_varUI.refresh();
			}
			
			public ExtendedValues getAllExtendedValues() 
			{
				return CSSStyleLogic.readVariablesForStyle(m_style, m_classHierarchy);
			}

			public void reactOnChangeExtendedValue(
					String name,
					String value)
			{
				CSSStyleLogic.updateVariableForStyle(m_style, m_classHierarchy, name, value);
				m_varUI.refresh();
			}
			
			@Override
			public boolean checkIfToRenderFieldInDetailPopup()
			{
				return false;
			}
			
			@Override
			public List<String> getValidValuesForNameInDetailPopup()
			{
				// Names are gathered in a HashSet so each appears once, then sorted for display;
				// collected {b, a, b} becomes [a, b].
				Set<String> all = new HashSet<String>();
				StyleLogic.readAllVariableNames(m_style, m_classHierarchy, all);
				List<String> result = new ArrayList<String>();
				result.addAll(all);
				Collections.sort(result);
				return result;
			}

			@Override
			public String resolveValue(
					ExtendedValue xv,
					String v)
			{
				return CSSStyleLogic.resolveVariableValuesInStyleClass(
						m_style, 
						m_classHierarchy, 
						v);
			}

			public void reactOnValueHelp(
					ExtendedValue xv)
			{
				CSSStyleLogic.openValueHelpForExtendedValue(StyleEditorCSSClassEditor.this, m_style, xv);
			}
		});
		
		//
		// sub editors
		//
		m_subEditors.clear();
		// Each child gets a copy of the hierarchy plus its sub-class name, so this editor's list
		// stays unchanged: ["a"] with sub-class "b" gives the child ["a", "b"], and the child's
		// prepare goes one level deeper.
		ExtendedValues subClassNames = CSSStyleLogic.readSubClassesForStyle(m_style, m_classHierarchy);
		for (ExtendedValue subClassName : subClassNames)
		{
			StyleEditorCSSClassEditor ui = new StyleEditorCSSClassEditor(this);
			List<String> newHierarchy = new ArrayList<String>(m_classHierarchy);
			newHierarchy.add(subClassName.getEffectiveValue());
			ui.prepare(m_style, newHierarchy, new IListener() 
			{
			});
			m_subEditors.add(new SubEditorsItem(ui));
		}
		
		//
		// keep expanded
		//
		m_foldableOpened = true;
		// Levels 1 and 2 start opened and level 3 or more start folded, so ["a", "b", "c"] starts
		// folded; because this runs on every prepare, a fold state the user set is reset.
		if (m_classHierarchy.size()>=3)
		{
			m_foldableOpened = false;
		}
		
		// Only the top editor keys a comment, using the style's comment file and "CLASS_" plus the
		// class name.
		if (m_parent==null)
		{
			String commentFileName = m_style.getFileNameComment();
			String styleClassName = readNameOfStyleClass();
			m_commentBean.prepare(commentFileName, "CLASS_" + styleClassName, null);
			m_commentBean.setEditIconImage("/org.daltenia.editor.editortools.resources.edit_16x16.svg.ccclresource");
		}
	}
	
	public ExtendedValueList getStyleUI()
	{
		return m_styleUI;
	}
	
	public ExtendedValueList getRiscUI()
	{
		return m_riscUI;
	}
	
	public ExtendedValueList getVarUI()
	{
		return m_varUI;
	}
	
	public List<SubEditorsItem> getSubEditors()
	{
		return m_subEditors;
	}
	
	/**
	 * Row wrapper for a child editor; as an inner class it also keeps a reference to the enclosing
	 * editor.
	 */
	public class SubEditorsItem implements Serializable
	{
		StyleEditorCSSClassEditor i_ui;
		
		public SubEditorsItem(StyleEditorCSSClassEditor ui)
		{
			i_ui = ui;
		}
		
		public StyleEditorCSSClassEditor getUi()
		{
			return i_ui;
		}
	}
	
	/**
	 * Class name, plus the extended class when there is one, for example "x, extends: y".
	 */
	public String getTitle()
	{
		CSSStyleClass sc = CSSStyleLogic.readStyleClass(m_style, m_classHierarchy);
		String title= sc.getName();
		if (sc.getExtends()!=null)
			title += ", extends: " + sc.getExtends();
		return title;
	}
	
	public int getLeftIndent()
	{
		// 50 per level: a top-level class gets 50 and its direct sub-class 100.
		return m_classHierarchy.size() * 50;
	}
	
	/**
	 * Child panes add a left line to the bottom line so nesting stays visible.
	 */
	public String getPaneBorder()
	{
		if (m_parent==null)
			return "bottom:1;color:#00000018";
		else
			return "bottom:1;left:1;color:#00000018";
	}
	
	public boolean getFoldableOpened()
	{
		return m_foldableOpened;
	}
	
	public void setFoldableOpened(boolean value)
	{
		m_foldableOpened = value;
	}
	
	public CCCommentAttacher getCommentBean()
	{
		return m_commentBean;
	}
	
	public boolean getRenderedComment()
	{
		return m_parent==null;
	}
	
	public boolean getRenderedCrossReference()
	{
		return m_parent==null;
	}
	
	/**
	 * Always rooted at element 0, the top-level class, so the hierarchy must not be empty or
	 * get(0) throws.
	 */
	public void onCrossReferenceAction(ActionEvent event)
	{
		CrossReference root = new CrossReference(CRRelationType.ROOT, 
				CRObjectType.CLASS, 
				m_classHierarchy.get(0));
		CrossReferenceMgr crm = new CrossReferenceMgr(this, m_style, root);
		crm.open();
	}
	
	private String readNameOfStyleClass()
	{
		CSSStyleClass sc = CSSStyleLogic.readStyleClass(m_style, m_classHierarchy);
		String result = sc.getName();
		return result;
	}
}
