package org.daltenia.editor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.util.file.PropertiesFileManager;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Helper to convert normal texts to literal accesses
 */
@CCGenClass (expressionBase="#{t.ConvertTextsToLiteralsUI}")
public class ConvertTextsToLiteralsUI
	extends PageBean
	implements Serializable
{
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// interface allowing communication between Editor and the dialog
	public interface IListener
		extends Serializable
	{
		// react if the user wants to cancel
		public void reactOnCancel ();
		
		// react if the user wants to save
		public void reactOnSave ();
	}

	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// grid item
	public class GridItem
		extends FIXGRIDItem
		implements Serializable
	{
		// the control node with the attributevalue
		Editor.ControlNode i_controlNode;
		// the attribute value
		Editor.AttributeValue i_attributeValue;
		// literal id
		String i_literalId;
		
		public GridItem (Editor.ControlNode controlNode, Editor.AttributeValue attributeValue)
		{
			i_controlNode = controlNode;
			i_attributeValue = attributeValue;
			// The literal id is proposed from the text when the row is created. The grid can
			// overwrite it through setLiteralId, and the save uses whatever value is current then.
			i_literalId = Logic.resolveLiteralIdFromText (m_projectInfo, controlNode, attributeValue);
		}
		
		public String getLiteralId ()
		{
			return i_literalId;
		}
		public void setLiteralId (String value)
		{
			i_literalId = value;
		}
		public String getText ()
		{
			return i_attributeValue.getValue();
		}
		public String getAttribute ()
		{
			// Shown as tag and attribute joined by a dash. For example, tag "t:label" with
			// attribute "text" gives "t:label-text".
			return i_controlNode.getTag() + "-" + i_attributeValue.getAttribute();
		}
		public String getId ()
		{
			return i_controlNode.getId();
		}
		public void onRowSelect ()
		{
		}
		public void onRowExecute ()
		{
		}
	}
	
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// project info & root control node
	ProjectInfo m_projectInfo;
	Editor.ControlNode m_rootNode;
	
	// listener to communicate in parallel to editor
	private IListener m_listener;

	// root expression for literals
	String m_rootExpressionForLiterals;
	
	// table with the line items
	FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding();
	
	// page name
	String m_page;
	
	// file mode
	ENUMFileMode m_fileMode;
	
	// selection of the properties file
	String m_propertiesFile;
	ValidValuesBinding m_propertiesFileVVS = new ValidValuesBinding();
	// if we are in a page bean component case the properties file is the one with the very same name
	// as the file (and appropriate root expression)
	boolean m_isPageBeanComponent = false;
	String m_pageBeanComponentBeanBinding;
	
	// mapping from properties file name to literal root expression
	Map<String,String> m_propertiesFileExpressionMapping = new HashMap();
	
	
	public ConvertTextsToLiteralsUI ()
	{
	}
	
	@Override
	public String getPageName()
	{
		return "/editor/converttextstoliterals.jsp";
	}

	@Override
	public String getRootExpressionUsedInPage()
	{
		return "#{t.ConvertTextsToLiteralsUI}";
	}

	// The order matters. The page-bean check sets m_pageBeanComponentBeanBinding, and
	// fillPropertiesFileCombo needs it. The grid must also be filled before any properties file is
	// preselected.
	public void prepare (String page, ENUMFileMode fileMode, ProjectInfo projectInfo, Editor.ControlNode rootNode, IListener listener)
	{
		m_page = page;
		m_fileMode = fileMode;
		m_projectInfo = projectInfo;
		m_rootNode = rootNode;
		m_listener = listener;
		// check if pagebean component
		m_isPageBeanComponent = checkIfPageBeanComponent ();

		// fill the combo of the properties file (with the pagebean component first)
		fillPropertiesFileCombo ();
		
		// fill in grid based on the root node info
		fillGrid (m_rootNode);

		// immediately set the properties file and execute the onPropertiesFileAction if there is only ONE
		// single property file available
		if (m_propertiesFileVVS.size() == 1)
		{
			// With exactly one candidate file, it is selected and its root expression resolved at
			// once, so the user can save straight away. The event is not used, so null is passed.
			setPropertiesFile (((ValidValuesBinding.ValidValue)m_propertiesFileVVS.getValidValues().next()).getValue());
			onPropertiesFileAction (null);
		}
	}

	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// the root expression for the literals (depends on properties file selected)
	
	public String getRootExpressionForLiterals()
	{
		return m_rootExpressionForLiterals;
	}

	public void setRootExpressionForLiterals(String value)
	{
		m_rootExpressionForLiterals = value;
	}
	
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// grid methods
	
	public FIXGRIDListBinding<GridItem> getGrid ()
	{
		return m_grid;
	}
	
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// method used to display title
	public String getPage ()
	{
		return m_page;
	}
	
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// properties file handling
	public String getPropertiesFile()
	{
		return m_propertiesFile;
	}

	public void setPropertiesFile(String value)
	{
		m_propertiesFile = value;
	}

	public ValidValuesBinding getPropertiesFileVVS()
	{
		return m_propertiesFileVVS;
	}
	
	public void onPropertiesFileAction (ActionEvent event)
	{
		// resolve the root expression that belongs to the selected properties file
		if (m_propertiesFile == null)
		{
			m_rootExpressionForLiterals = null;
		}
		else
		{
			findRootExpressionForPropertiesFile ();
		}
	}
	
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// save & cancel
	public void onSaveAction (ActionEvent event)
	{
		// A save needs both a selected file and a root expression resolved for it. Otherwise it
		// only alerts and writes nothing.
		if (m_propertiesFile == null)
		{
			Statusbar.outputAlert ("Please define property file to store the literals.");
			return;
		}
		if (m_rootExpressionForLiterals == null)
		{
			Statusbar.outputAlert ("Could not resolve expression for property file.");
			return;
		}
		// The file is written before the control nodes are rewritten. If writing fails, the nodes
		// keep their plain texts, and the listener is told only after both steps have succeeded.
		try
		{
			// first we save all the literals
			saveLiterals ();
			// the we reset all values into the control node model
			transferLiteralsIntoControlNodes ();
			// we close the dialog
			if (m_listener != null)
				m_listener.reactOnSave();
		}
		catch (Throwable t)
		{
			// Any failure is reported in the status bar with its stack trace. The dialog stays
			// open so the user can retry.
			Statusbar.outputAlert (t.toString(), "", ValueManager.getStackstraceString (t));
		}
	}
	
	public void onCancelAction (ActionEvent event)
	{
		if (m_listener != null)
			m_listener.reactOnCancel();
	}

	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// removing lines (in case they should not be transformed to literals)
	public void onRemoveSelectedLines (ActionEvent event)
	{
		// Only the grid rows are removed. Attribute values of removed rows stay untouched by the
		// save.
		Set<GridItem> delItems = m_grid.getSelectedItems();
		for (GridItem delItem : delItems)
		{
			m_grid.getItems().remove(delItem);
		}
	}
	
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// internals: filling grid
	
	//---------------------------------------------------------------------------------------------------------------------------
	// fill grid works with recursive method
	//---------------------------------------------------------------------------------------------------------------------------
	private void fillGrid (Editor.ControlNode node)
	{
		// A node with a negative status adds no rows itself, but its children are always visited.
		if (node.getStatusInt() >= 0)
		{
			passTextAttributes (node);
		}
		for (Object childNode : node.getChildNodes())
		{
			fillGrid ((Editor.ControlNode)childNode);
		}
	}
	
	//---------------------------------------------------------------------------------------------------------------------------
	// pass the text attributes of a node into the grid, skipping empty values and expressions
	//---------------------------------------------------------------------------------------------------------------------------
	private void passTextAttributes (Editor.ControlNode node)
	{
		// Only attributes that Logic reports as text-carrying are considered. The raw value is
		// checked, not getValue().
		for (Editor.AttributeValue av : node.getAttributes())
		{
			// is the attribute a text containing attribute?
			if (Logic.checkIfComponentAttributeContainsText (m_projectInfo, node.getTag(), av.getAttribute()))
			{
				// get raw value
				String v = av.getRawValue();
				// catch no value case or expression
				if (v == null || v.length() == 0)
				{
					// Null and empty values are skipped here, so neither produces a row.
					continue;
				}
				// Values containing "#{" or ".{" are already expressions, so they are never turned
				// into literals.
				if (v.contains ("#{") || v.contains (".{")) continue;
				// put into grid
				GridItem gi = new GridItem (node, av);
				m_grid.getItems().add (gi);
			}
		}
	}

	//---------------------------------------------------------------------------------------------------------------------------
	// property file combo fill
	//---------------------------------------------------------------------------------------------------------------------------
	private void fillPropertiesFileCombo ()
	{
		m_propertiesFileVVS.clear();
		m_propertiesFileExpressionMapping.clear();
		if (m_isPageBeanComponent)
		{
			// The page-bean file sits next to the page and is added first, so it heads the combo.
			// For example, "/pages/demo.xml" gives "/pages/demo.properties", and binding
			// "#{d.demo}" gives "#{d.demo.lit}".
			String filePath = m_page.replace (".xml", ".properties");
			m_propertiesFileVVS.addValidValue(filePath, filePath);
			m_propertiesFileExpressionMapping.put (filePath, m_pageBeanComponentBeanBinding.replace("}", ".lit}"));
		}
		List<Logic.ResourceFileInfo> rfis = Logic.findResourceFilesOfProject (m_projectInfo);
		for (Logic.ResourceFileInfo rfi : rfis)
		{
			m_propertiesFileVVS.addValidValue(rfi.getRelFilePath(), rfi.getRelFilePath());
			// Each project resource file maps to "#{rr.<name>}". If its path equals the page-bean
			// file path, this later put replaces the page-bean expression.
			m_propertiesFileExpressionMapping.put(rfi.getRelFilePath(), "#{rr." + rfi.getName() + "}");
		}
	}

	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// later: implementation of transfer
	
	//---------------------------------------------------------------------------------------------------------------------------
	// find the root expression for the properties file
	//---------------------------------------------------------------------------------------------------------------------------
	private void findRootExpressionForPropertiesFile ()
	{
		// Yields null for a file without a mapping, and onSaveAction then refuses to save.
		m_rootExpressionForLiterals = m_propertiesFileExpressionMapping.get (m_propertiesFile);
	}

	//---------------------------------------------------------------------------------------------------------------------------
	// check if pagebean component
	//---------------------------------------------------------------------------------------------------------------------------
	private boolean checkIfPageBeanComponent ()
	{
		try
		{
			// The page counts as a page bean component only when the first child of the root is
			// "t:pagebeanroot". Any exception along the way, such as no children or a page name
			// without a dot, yields false.
			Editor.ControlNode firstTop = (Editor.ControlNode)m_rootNode.getChildNodes().get(0);
			if (! "t:pagebeanroot".equals (firstTop.getTag())) return false;
			int lastSlash = m_page.lastIndexOf ('/');
			String pageBeanName = m_page.substring (lastSlash+1);
			int lastDot = pageBeanName.lastIndexOf (".");
			pageBeanName = pageBeanName.substring (0, lastDot);
			// For page "/pages/demo.xml" and dispatcher name "d", this gives "#{d.demo}".
			m_pageBeanComponentBeanBinding = "#{" + m_projectInfo.getDispatchername() + "." + pageBeanName + "}";
			return true;
		}
		catch (Throwable e)
		{
			return false;
		}
	}
	
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	//***************************************************************************************************************************
	// later: implementation of save
	
	//---------------------------------------------------------------------------------------------------------------------------
	// transfer literals into control nodes
	//---------------------------------------------------------------------------------------------------------------------------
	private void transferLiteralsIntoControlNodes ()
	{
		for (GridItem gi : m_grid.getItems())
		{
			// Every "}" in the root expression is replaced. For example, "#{rr.literals}" with id
			// "title" becomes "#{rr.literals['title']}".
			String expression = m_rootExpressionForLiterals.replace("}", "['" + gi.getLiteralId() + "']}");
			gi.i_attributeValue.setValue (expression);
		}
	}
	
	//---------------------------------------------------------------------------------------------------------------------------
	// save literals
	//---------------------------------------------------------------------------------------------------------------------------
	private void saveLiterals ()
	{
		// read existing properties file
		String fileName = m_projectInfo.getPropertyfilesdirectory() + m_propertiesFile;
		// Existing entries are kept as read, and the whole list is written back afterwards.
		List<PropertiesFileManager.PropertyValue> pvs = Logic.readPropertiesFromFile (m_projectInfo, fileName);
		// add new literals
		for (GridItem gi : m_grid.getItems())
		{
			PropertiesFileManager.PropertyValue pv = new PropertiesFileManager.PropertyValue (gi.getLiteralId(), gi.getText());
			// An id that already exists keeps its stored text. Because pvs grows inside the loop,
			// the first grid row with a given id also wins over later rows with the same id.
			if (! checkIfLiteralIdAlreadyExists (pv.getProperty(), pvs))
			{
				pvs.add (pv);
			}
		}
		// re-write properties file
		Logic.savePropertiesInFile (m_projectInfo, fileName, pvs);
	}

	//---------------------------------------------------------------------------------------------------------------------------
	// check if literal id exists already
	//---------------------------------------------------------------------------------------------------------------------------
	private boolean checkIfLiteralIdAlreadyExists (String literalId, List<PropertiesFileManager.PropertyValue> pvs)
	{
		for (PropertiesFileManager.PropertyValue pv : pvs)
		{
			// The match is exact and case-sensitive, using a linear scan over all properties for
			// each row.
			if (literalId.equals(pv.getProperty())) return true;
		}
		return false;
	}

	
}
