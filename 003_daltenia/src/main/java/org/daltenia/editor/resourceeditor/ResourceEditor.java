/*
 * Shows and edits one resource properties file of a project as a property/value grid, with a text
 * filter over the entries. `prepare` picks up the project's `ResourceManager` and, when it holds
 * exactly one resource, loads it right away. `readResource` fills `m_allRows` from the file and
 * `applyAttributeFilter` copies the matching rows into the displayed `m_rows`. Create, edit and
 * remove actions change the shared `MyRow` objects and then `saveResource` writes every row back,
 * sorted. `buildFileName` maps `m_resourceName`, either a managed resource key or an "Additional:
 * name/package/prefix" entry, to the file path. A save event from a `TranslateUI` page for the
 * same file makes the grid reload.
 */
package org.daltenia.editor.resourceeditor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.daltenia.editor.IEditorTool;
import org.daltenia.editor.Logic;
import org.daltenia.editor.Project;
import org.daltenia.editor.TranslateUI;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.IToolUI;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.ThreadData;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.impl.ROWComponent;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.resources.ResourceManager;
import org.daltenia.jsfserver.session.RequestFocusManager;
import org.daltenia.util.file.PropertiesFileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.IWorkpage;
import org.daltenia.workplace.IWorkpageContainer;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.IWorkpageProcessingEventListener;
import org.daltenia.workplace.Workpage;
import org.daltenia.workplace.WorkpageDispatchedBean;
import org.daltenia.workplace.WorkpageProcessingEvent;

/**
 * Registered as a dispatched bean of its workpage, so its state lives as long as that page.
 */
@CCGenClass (expressionBase="#{t.resourceEditor}")
public class ResourceEditor 

    extends WorkpageDispatchedBean

    implements Serializable, IEditorTool, IWorkpageProcessingEventListener, IToolUI
    
{
    // Resets the cached resource-name choices so that `getResourceNameVVs` rebuilds them for the
    // new project. A resource is selected and loaded automatically only when the manager holds
    // exactly one. With no project, no manager or several resources, the name and both row lists
    // are cleared and the user must pick a resource.
    @Override
    public void prepare(ProjectInfo projectInfo) {
        
        m_projectInfo = projectInfo;
        m_resourceNameVVS = null;
        
        if (projectInfo!=null) {
            // The manager is looked up from two config folders, one under the web content
            // directory and one under the property files directory.
            m_resourceManager = ResourceManager.getInstanceViaFileSystem(new String[]{ projectInfo.getWebcontentdirectory() + "/eclntjsfserver/config/",
                                                                                         projectInfo.getPropertyfilesdirectory() + "/eclntjsfserver/config/"});
            if (m_resourceManager==null) {
                m_resourceName = null;
                m_rows.getItems().clear();
                m_allRows.clear();
            } else if (m_resourceManager.getResources().size()==1) {
                // With a single resource, its key becomes `m_resourceName`, which `buildFileName`
                // later resolves through the same map.
                Iterator<String> iter = m_resourceManager.getResources().keySet().iterator();
                m_resourceName = iter.next();
                readResource();
            } else {
                m_resourceName = null;
                m_rows.getItems().clear();
                m_allRows.clear();
            }
            
        } else {
            m_resourceName = null;
            m_rows.getItems().clear();
            m_allRows.clear();
        }
    }

    protected ResourceManager m_resourceManager;
    
    protected ProjectInfo m_projectInfo;
    
    // Registers with its own workpage so that `processEvent` receives events, including the save
    // event of a translate page opened from here.
    public ResourceEditor(IWorkpageDispatcher dispatcher) {
        
        super(dispatcher);
        
        getWorkpage().addWorkpageProcessingEventListener(this);
        
    }
    
    // One property/value pair of the grid. It is an inner class so that `getExpression` can read
    // the outer `m_resourceManager` and `m_resourceName`. The outer class also writes `i_property`
    // and `i_value` directly.
    public class MyRow extends FIXGRIDItem {
        
        public MyRow() {
            
        }
        
        String i_property;
        String i_value;
        
        public void setProperty(String value) {
            i_property = value;
        }
        
        public String getProperty() {
            return i_property;
        }
        
        public void setValue(String value) {
            i_value = value;
        }
        
        public String getValue() {
            return i_value;
        }
        
        
        /**
         * Row selection only copies the row into the edit fields through `selectRow`. The file is
         * changed later, by `onTakeOverEditProperty`.
         */
        public void onRowSelect() {
            selectRow(this);
        }
        
        /**
         * For a managed resource, with reader expression "rr", name "texts" and property "title",
         * the result is "#{rr.texts['title']}". For an "Additional:" name the third segment is
         * used as the prefix. The result is null when that prefix is empty, which is the case for
         * entries added from `findAllPotencialResources`. `m_resourceName` must be non-null here.
         */
        public String getExpression() {
            String rrExpression = m_resourceManager.getResourceReaderExpression(m_resourceName);
            if (!m_resourceName.startsWith("Additional: "))
                return "#{" + rrExpression + "." + m_resourceName +  "['" + i_property + "']}";
            else {
            	String[] additionalResourceInfo = isolateAdditionalResourceInfo();
            	if (ValueManager.isNotEmpty(additionalResourceInfo[2]))
            		return "#{" + additionalResourceInfo[2] +  "['" + i_property + "']}";
            	return null;
            }
        }
        
        /**
         * Returns no drag info when no expression can be built, so such rows carry nothing to
         * drop.
         */
        public String getDragInfo() {
            if (getExpression()!=null)
                return "expression:" + getExpression();
            return null;
        }
        
    }
    
    // Holds every entry of the loaded file, while `m_rows` holds only the entries passing the
    // filter. Both lists share the same `MyRow` objects, so an edit through the selection shows in
    // both.
    protected List<MyRow> m_allRows = new ArrayList<MyRow>();
    
    protected FIXGRIDListBinding<MyRow> m_rows = new FIXGRIDListBinding();
    
    protected String m_newProperty;
    
    protected String m_newValue;
    
    protected String m_editProperty;
    
    protected String m_editValue;
    
    protected String m_resourceName;
    
    protected MyRow m_selectedRow;

    // Filter text; null and empty both mean "show all".
    String m_attributeSearchValue = null;
    
    // Stays -1 until the filter is cleared for the first time. Each clear then stores a fresh
    // counter from `RequestFocusManager`.
    long m_attributeSerarchValueRequestCounter = -1;
    
    public void setEditProperty(String value) {
        m_editProperty = value;
    }
    
    public String getEditProperty() {
        return m_editProperty;
    }
    
    public void setEditValue(String value) {
        m_editValue = value;
    }
    
    public String getEditValue() {
        return m_editValue;
    }
    
    public void setNewProperty(String value) {
        m_newProperty = value;
    }
    
    public String getNewProperty() {
        return m_newProperty;
    }
    
    public void setNewValue(String value) {
        m_newValue = value;
    }
    
    public String getNewValue() {
        return m_newValue;
    }
    
    public String getResourceName() {
        return m_resourceName;
    }
    
    public void setResourceName(String value) {
        m_resourceName = value;
    }
    
    public FIXGRIDListBinding<MyRow> getRows() {
        return m_rows;
    }
    
    public MyRow getSelectedRow() {
        return m_selectedRow;
    }

    public long getAttributeFilterRequestCounter() {
        return m_attributeSerarchValueRequestCounter;
    }
    
    // Paints a hint text while the field is empty. When the filter hides rows it adds a count on
    // the right, for example "3 / 10" when 3 of 10 entries match.
    public String getAttributeFilterBgpaint() {
        String result = "write_empty(5,50%,Filter literals by name,10,#00000060,leftmiddle)";
        if (m_rows.getItems().size()!=m_allRows.size()) {
            String text = m_rows.getItems().size() + " / " + m_allRows.size();
            result += ";write(100%-5,50%," + text + ",10,#800000,rightmiddle)";
        }
        return result;
    }

    public String getAttributeSearchValue() {
        return m_attributeSearchValue;
    }

    public void setAttributeSearchValue(String attributeSearchValue) {
        m_attributeSearchValue = attributeSearchValue;
    }

    public void onAttributeSearchValueAction(ActionEvent event) {
        applyAttributeFilter();
    }
    
    // Besides removing the filter, the clear action publishes a new request-focus counter through
    // `getAttributeFilterRequestCounter`.
    public void onAttributeSearchClearAction(ActionEvent event) {
        m_attributeSearchValue = null;
        applyAttributeFilter();
        m_attributeSerarchValueRequestCounter = RequestFocusManager.getNewRequestFocusCounter();
        
    }
    
    public boolean getAttributeSearchClearRendered() {
        if (m_attributeSearchValue==null)
            return false;
        if (m_attributeSearchValue.length()==0)
            return false;
        return true;
    }
    
    ValidValuesBinding m_resourceNameVVS;
    
    // Built lazily and cached until `prepare` resets it, so resources added later appear only
    // after the next `prepare`.
    public ValidValuesBinding getResourceNameVVs() {
        
        if (m_resourceNameVVS==null) {
            m_resourceNameVVS = findResourceNameVVs();
        }
        return m_resourceNameVVS;
    }
    
    // Managed resource keys are sorted first. The "Additional:" entries are appended after the
    // sort and keep the order of their sources. A project additional resource with name "texts",
    // package "org.demo" and prefix "msg" becomes "Additional: texts/org.demo/msg". A potential
    // resource ends with "/" and so has an empty prefix.
    private ValidValuesBinding findResourceNameVVs () {
        ValidValuesBinding result = new ValidValuesBinding();
        if (m_resourceManager != null) {
	        Iterator<String> iter = m_resourceManager.getResources().keySet().iterator();
	        while (iter.hasNext()) {
	            String resourceName = iter.next();
	            result.addValidValue(resourceName, null);
	        }
        }
        result.sortByValue();
        if (m_projectInfo == null)
            return result;
        List<ProjectInfo.AdditionalResourceInfo> aris = m_projectInfo.getAdditionalResources();
        for (ProjectInfo.AdditionalResourceInfo ari : aris) {
        	result.addValidValue("Additional: " + ari.getName() + "/" + ari.getPackage() + "/" + ari.getExpressionprefix(), null);
        }
        List<Logic.ResourceInfo> ris = Logic.findAllPotencialResources(m_projectInfo);
        for (Logic.ResourceInfo ri : ris) {
        	result.addValidValue("Additional: " + ri.getName() + "/" + ri.getPackage() + "/", null);
        }
        return result;
    }
    
    public void onResourceNameAction(ActionEvent event) {
        readResource();
    }
    
    // Only a null name is rejected. Duplicates are checked against `m_allRows`, so a name hidden
    // by the filter is still found. The new row goes to the top of both lists, the grid scrolls to
    // the top and selects it, the whole file is saved, and the input fields are cleared for the
    // next entry.
    public void onCreateNewProperty(ActionEvent event) {
        if (m_resourceManager==null)
            return;
        if (m_newProperty==null) {
            Statusbar.outputError("No property name specfied - property was not created");
            return;
        }
        for (MyRow r : m_allRows) {
            if (r.getProperty()!=null && r.getProperty().equals(m_newProperty)) {
                Statusbar.outputError("Property name '" + m_newProperty + "' already exists - select a different name");
                return;
            }
        }
        MyRow r = new MyRow();
        r.setProperty(m_newProperty);
        r.setValue(m_newValue);
        m_rows.getItems().add(0, r);
        m_rows.setSbvalue(0);
        m_rows.deselectCurrentSelection();
        m_rows.selectItem(r);
        m_allRows.add(0, r);
        saveResource();
        m_newProperty = null;
        m_newValue = null;
    }
    
    // Overwrites the selected row's property and value with the edit fields and rewrites the whole
    // file.
    public void onTakeOverEditProperty(ActionEvent event) {
        
        if (m_resourceManager==null)
            return;
        if (m_selectedRow==null)
            return;
        
        m_selectedRow.i_property = m_editProperty;
        m_selectedRow.i_value = m_editValue;
        
        saveResource();
    }
    
    // Removes the row from both the filtered and the full list before saving, so it is not written
    // back. The edit fields are cleared, which disables editing through `getEnabledEdit`.
    public void onRemoveProperty(ActionEvent event) {
        if (m_selectedRow!=null) {
            m_rows.getItems().remove(m_selectedRow);
            m_allRows.remove(m_selectedRow);
            m_selectedRow = null;
            m_editProperty = null;
            m_editValue = null;
            saveResource();
        }
    }
    
    // Delegates to the `Project` bean living in the same dispatcher.
    public void onOpenConfiguration(ActionEvent event) {
        Project p = (Project) getOwningDispatcher().getDispatchedBean(Project.class);
        p.onEditResources(null);
    }
    
    public void onRefreshConfiguration(ActionEvent event) {
        Project p = (Project) getOwningDispatcher().getDispatchedBean(Project.class);
        p.onRefreshView(null);
    }
    
    // Reloads from disk and reapplies the current filter, dropping any selection.
    public void onRefreshAction(ActionEvent event) {
        
        if (m_resourceName==null) 
            return;
        readResource();
        
        
    }
    
    // The workpage id is the resource name, so a second call switches to the already open
    // translate page instead of opening another. A new page is created under the top dispatcher
    // and its `TranslateUI` is prepared with the file from `buildFileName`. Its later save event
    // comes back through `processEvent`.
    public void onTranslateLiterals(ActionEvent event) {
        
        if (m_resourceName==null) 
            return;
        
        String fileName = buildFileName();
        
        if (fileName==null) {
            Statusbar.outputError("Could not load literals. Possbile reason: please check the currently selected project.");
            return;
        }
        
        IWorkpageContainer wpc = getWorkpageContainer();
        IWorkpage wp = wpc.getWorkpageForId(m_resourceName);
        if (wp!=null) {
            wpc.switchToWorkpage(wp);
        } else {
            Workpage nwp = new Workpage((IWorkpageDispatcher)getOwningDispatcher().getTopOwner(), 
                    "/editor/translate.jsp", 
                    m_resourceName, 
                    m_resourceName, 
                    null, 
                    false);
            wpc.addWorkpage(nwp);
            TranslateUI tui = (TranslateUI) nwp.getDispatcher().getDispatchedBean(TranslateUI.class);
            tui.prepare(m_projectInfo, fileName);
        }
        
    }
    
    /* (non-Javadoc)
     * @see org.daltenia.editor.tools.IToolUI#popuplateToolRow(org.daltenia.jsfserver.elements.impl.ROWComponent)
     */
    public void popuplateToolRow(ROWComponent toolRow) {
        
    }

    /* (non-Javadoc)
     * @see org.daltenia.editor.tools.IToolUI#save()
     */
    public void save() {
        
    }
    
    
    /* (non-Javadoc)
     * @see org.daltenia.workplace.IWorkpageProcessingEventListener#processEvent(org.daltenia.workplace.WorkpageProcessingEvent)
     */
    public void processEvent(WorkpageProcessingEvent event) {
        // Reloads only when the saved file matches this editor's file, compared through
        // `ValueManager`. Any failure there is swallowed. The source update for the project runs
        // for every translate save event, whether or not the file matched.
        if (event instanceof TranslateUI.TranslateUISaveEvent) {
            try {
                TranslateUI.TranslateUISaveEvent tuise = (TranslateUI.TranslateUISaveEvent) event;
                String fileName = tuise.getFileName();
                String myFileName = buildFileName();
                if (ValueManager.checkIfFileNamesAreEqual(fileName, myFileName)) {
                    readResource();
                    ThreadData.getInstance().registerChangeUpdatingAllAreas();
                }
            } catch (Throwable e) {
            }
            try {
                Logic.triggerSrcUpdateInEclipse(m_projectInfo);
            } catch (Throwable e) {
            }
        }
    }
    
    //***************************************************************************************************
    //*** Data handling
    //***************************************************************************************************
    public void selectRow(MyRow row) {
        // Copies the row values into the edit fields. The row stays unchanged until
        // `onTakeOverEditProperty` writes them back.
        m_selectedRow = row;
        m_editProperty = row.i_property;
        m_editValue = row.i_value;
    }

    // Writes all rows, not only the filtered ones, in the order given by `PropertyValue`'s natural
    // ordering. Errors are logged and shown in the status bar rather than thrown, so the in-memory
    // rows may then differ from the file.
    private void saveResource() {
        List<PropertiesFileManager.PropertyValue> pvs = new ArrayList<PropertiesFileManager.PropertyValue>();
        for (int i=0; i<m_allRows.size(); i++) {
            MyRow r = m_allRows.get(i);
            PropertiesFileManager.PropertyValue pv = new PropertiesFileManager.PropertyValue(r.i_property, r.i_value);
            pvs.add(pv);
        }
        Collections.sort(pvs);
        String fileName = buildFileName();
        try {
            Logic.savePropertiesInFile(m_projectInfo, fileName, pvs);
            Logic.triggerSrcUpdateInEclipse(m_projectInfo);
            Statusbar.outputSuccess("Updated " + fileName);
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error occurred when updating resource file " + m_resourceName, t);
            Statusbar.outputAlert("Error when updating file: " + t.toString());
        }
    }

    // Both lists are cleared first, so a missing file name or a read failure leaves an empty grid.
    // Filtering runs last and keeps the current search text but drops the selection.
    private void readResource() {
        //
        // clear all data
        //
        m_rows.getItems().clear();
        m_allRows.clear();
        
        try {
            
            //
            // get filename
            //
            String fileName = buildFileName();
            if (fileName==null)
            	return;
            
            //
            // read resource
            //
            List<PropertiesFileManager.PropertyValue> pvs = Logic.readPropertiesFromFile(m_projectInfo, fileName);
            
            for (PropertiesFileManager.PropertyValue pv : pvs) {
                MyRow r = new MyRow();
                r.i_property = pv.getProperty();
                r.i_value = pv.getValue();
                m_allRows.add(r);
            }
            
            //
            // update filtering of list displayed
            //
            applyAttributeFilter();
            
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Could not read " + m_resourceName, t);
        }
    }


	// For a managed resource, directory "/p", package "org.demo" and name "texts" give
	// "/p/org/demo/texts.properties". An "Additional:" name uses its first two segments the same
	// way. Any exception, such as a null name or a key missing from the manager, yields null,
	// which callers treat as "no file".
	private String buildFileName() {
		try {
			if (!m_resourceName.startsWith("Additional: ")) {
				String fileName = m_projectInfo.getPropertyfilesdirectory() + "/" + m_resourceManager.getResources().get(m_resourceName).replace('.', '/') +
				                    "/" + m_resourceName + ".properties";
				return fileName;
			}
			String[] additionalResourceInfo = isolateAdditionalResourceInfo();
			//
			// prepare file/expression to be created (or updated)
			//
			String fileName = m_projectInfo.getPropertyfilesdirectory() + "/" + additionalResourceInfo[1].replace('.', '/') +
	                    "/" + additionalResourceInfo[0] + ".properties";
			return fileName;
		} catch (Throwable t) {
		}
		return null;
	}


	// Splits on the first two slashes after the "Additional: " prefix. "Additional:
	// texts/org.demo/msg" gives {"texts", "org.demo", "msg"}, and a trailing slash gives an empty
	// third element. The name must contain two slashes.
	private String[] isolateAdditionalResourceInfo() {
		int slashIndex1 = m_resourceName.indexOf('/');
		int slashIndex2 = m_resourceName.indexOf('/', slashIndex1+1);
		String[] result = new String[3];
		result[0] = m_resourceName.substring("Additional: ".length(), slashIndex1);
		result[1] = m_resourceName.substring(slashIndex1+1, slashIndex2);
		result[2] = m_resourceName.substring(slashIndex2+1);
		return result;
	}

    //***************************************************************************************************
    //*** Filtering
    //***************************************************************************************************
    private void applyAttributeFilter () {
        
        // Rebuilds the displayed list from `m_allRows` on every call. Matching is a
        // case-insensitive substring test on the value followed by the property name, so "TIT"
        // matches a property "title".
        m_rows.getItems().clear();
        
        // The selection is cleared because the selected row may be filtered out while the edit
        // fields still point at it.
        clearSelection();
        
        if (m_attributeSearchValue==null || m_attributeSearchValue.length()==0) {
            for (MyRow av : m_allRows)
                m_rows.getItems().add(av);
        } else {
            String compareValue = m_attributeSearchValue.toLowerCase();
            for (MyRow av : m_allRows) {
                
                String propertyValue = av.getProperty();
                if (propertyValue==null)
                    propertyValue = "";
                
                String textValue = av.getValue();
                if (textValue==null)
                    textValue = "";
                
                String wholeValue = textValue.toLowerCase() + propertyValue.toLowerCase();
                
                if (wholeValue.contains(compareValue))
                    m_rows.getItems().add(av);
            }
        }
        
    }
    
    // Clears the selection flag on every row, not only the visible ones, then the grid selection
    // and the edit fields, which turns `getEnabledEdit` false.
    private void clearSelection() {
        for (MyRow row : m_allRows)
            row.setSelected(false);
        m_rows.deselectCurrentSelection();
        m_selectedRow = null;
        m_editProperty = null;
        m_editValue = null;
    }
    
    // True only after a row with a non-null property has been selected and not since cleared.
    public boolean getEnabledEdit() {
        return m_editProperty != null;
    }

  
}
