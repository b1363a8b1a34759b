/*
 * Popup form that collects the name and value of a new extended value and hands them to a
 * listener. prepare supplies the existing values for the duplicate check, the choice between a
 * free name field and a combo, and the listener. onNewAction validates the input and calls the
 * listener; closing the popup is left to the listener. onNewNameAction offers the listener's valid
 * names in an IdTextSelection, and the chosen id becomes the new name.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.ExtendedValues;
import org.daltenia.jsfserver.defaultscreens.ISetId;
import org.daltenia.jsfserver.defaultscreens.IdTextSelection;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

@CCGenClass(expressionBase = "#{d.ExtendedValueListNew}")
public class ExtendedValueListNew extends PageBeanComponent implements Serializable
{

	private IListener m_listener;

	String m_newValue;

	String m_newName;

	ExtendedValues m_extendedValues;

	/**
	 * Drives the page through getRenderedField and its negation getRenderedComboField, so exactly
	 * one of the two name inputs is shown.
	 */
	boolean m_renderedField = true;

	@Override
	public String getRootExpressionUsedInPage()
	{
		return "#{d.ExtendedValueListNew}";
	}

	/**
	 * Must be called before onNewAction, which reads m_extendedValues without checking it.
	 */
	public void prepare(ExtendedValues ev, boolean renderField, IListener listener)
	{
		m_renderedField = renderField;
		m_extendedValues = ev;
		m_listener = listener;
	}

	public String getNewValue()
	{
		return m_newValue;
	}

	public void setNewValue(String value)
	{
		m_newValue = value;
	}

	public String getNewName()
	{
		return m_newName;
	}

	public void setNewName(String value)
	{
		m_newName = value;
	}

	public void onCancelAction(ActionEvent event)
	{
		if (m_listener != null)
			m_listener.reactOnCancel();
	}

	/**
	 * The checks run in order and the first failure's message goes to the status bar, for example
	 * name "a" with value " " gives the "value is not defined" alert. The duplicate check uses the
	 * untrimmed name.
	 */
	public void onNewAction(ActionEvent event)
	{
		try {
			if (m_newName == null || m_newName.trim().length() == 0)
				throw new Exception("The name of the value is not defined. Please define.");
			if (m_extendedValues.checkIfNameExists(m_newName))
				throw new Exception("The name of the value is already defined. Please select a different name.");
			if (m_newValue == null || m_newValue.trim().length() == 0)
				throw new Exception("The value is not defined. Please define.");

			if (m_listener != null)
				m_listener.reactOnNewValue(m_newName, m_newValue);

		} catch (Throwable t) {
			Statusbar.outputAlert(t.getMessage());
		}
	}

	public boolean getRenderedComboField()
	{
		return !getRenderedField();
	}

	public boolean getRenderedField()
	{
		return m_renderedField;
	}

	public void setRenderedField(boolean value)
	{
		m_renderedField = value;
	}

	public void onNewNameAction(ActionEvent event)
	{
		// A null list opens no selection; otherwise each name serves as both id and text, and the
		// callback writes the chosen id straight into m_newName.
		List<String> names = m_listener.getValidNames();
		if (names != null) {
			IdTextSelection idts = IdTextSelection.createInstance();
			for (String name : names)
				idts.addLine(name, name);
			idts.setRenderFilterText(true);
			idts.setRenderIdColumn(false);
			idts.setCallBack(new ISetId() {
				public void setId(String id)
				{
					m_newName = id;
				}
			});
		}
	}

	public interface IListener
	{

		public void reactOnNewValue(String name, String value);

		public void reactOnCancel();

		public List<String> getValidNames();
	}

}
