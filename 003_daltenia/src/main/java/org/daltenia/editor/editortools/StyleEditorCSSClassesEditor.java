/*
 * Pairs the class list with a single class editor: a selection in the list prepares the editor for
 * that class as a top-level hierarchy. The add action opens a modal popup; on creation the list
 * refreshes and selects the new class. prepare must be called before the list can report
 * selections.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

@CCGenClass(expressionBase = "#{t.StyleEditorCSSClassesEditor}")
public class StyleEditorCSSClassesEditor extends PageBeanComponent implements Serializable {

	
	@Override
	public String getRootExpressionUsedInPage()
	{
		return "#{t.StyleEditorCSSClassesEditor}";
	}

	
	private IListener m_listener;
	
	
	public interface IListener 
	{
	}


	StyleWithParent m_style;
	
	/**
	 * Created at once, while m_classUI stays null until the first selection.
	 */
	StyleEditorCSSClassList m_classesUI = new StyleEditorCSSClassList();
	
	StyleEditorCSSClassEditor m_classUI;
	
	public StyleEditorCSSClassesEditor()
	{
		if (HttpSessionAccess.checkIfInLayoutEditorPreview()==true)
		{
			StyleWithParent styleWP = StyleLogic.findDummyStyle();
			prepare(styleWP, null);
		}
	}
	
	public void prepare(StyleWithParent style, IListener listener)
	{
		m_style = style;
		m_listener = listener;
		
		m_classesUI.prepare(style, new StyleEditorCSSClassList.IListener() 
		{
			@Override
			public void reactOnSelection(
					String cssClassName)
			{
				showClass(cssClassName);
			}
		});
	}
	
	public StyleEditorCSSClassList getClassesUI()
	{
		return m_classesUI;
	}
	
	public StyleEditorCSSClassEditor getClassUI()
	{
		return m_classUI;
	}
	
	public void onAddNewClassAction(ActionEvent event)
	{
		// All three ways out of the popup close it; only creation also refreshes and selects.
		StyleEditorCSSNewClass ui = new StyleEditorCSSNewClass();
		ui.prepare(m_style, new StyleEditorCSSNewClass.IListener() 
		{
			@Override
			public void reactOnStyleCreated(
					String className,
					String extendsClassName)
			{
				reactOnAddClass(className, extendsClassName);
				closePopup(ui);
			}
			
			@Override
			public void reactOnCancel()
			{
				closePopup(ui);
			}
		});
		openModalPopup(ui, "Create CSS class", 0, 0, new ModalPopup.IModalPopupListener() 
		{
			@Override
			public void reactOnPopupClosedByUser()
			{
				closePopup(ui);
			}
		});
	}
	
	public void position(String styleseq)
	{
		m_classesUI.position(styleseq);
	}
	
	/**
	 * One editor is reused for every selection; prepare replaces its hierarchy with a one-element
	 * list, so it always shows a top-level class.
	 */
	private void showClass(
			String cssClassName)
	{
		if (m_classUI==null)
			m_classUI = new StyleEditorCSSClassEditor();
		List<String> hier = new ArrayList<String>();
		hier.add(cssClassName);
		m_classUI.prepare(m_style, hier, new StyleEditorCSSClassEditor.IListener() 
		{
		});
	}
	
	/**
	 * Refresh runs first so the new class is among the rows; the current filter is kept, so if it
	 * excludes the new name, selectItem finds nothing to select.
	 */
	private void reactOnAddClass(
			String className,
			String extendsClassName)
	{
		m_classesUI.refresh();
		m_classesUI.selectItem(className);
	}

}
