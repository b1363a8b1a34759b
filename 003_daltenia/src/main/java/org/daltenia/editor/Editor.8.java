package org.daltenia.editor;
import java.io.Serializable;
import org.daltenia.ccee.util.ObjectHolder;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.defaultscreens.ObserverPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.events.BaseActionEventFlush;
import org.daltenia.jsfserver.elements.macros.MacroFactory;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.util.log.CLog;
import org.daltenia.util.log.IObserver;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

public class Editor 
         extends WorkpageDispatchedPageBean 
         implements 
            Serializable, 
            ProjectInfo.IProjectReloadListener, 
            ICCComponentProperties,
            IEditorConstants,
            ICCServerConstants
            
         {

    

    Tools m_tools;
    
    
    
    ENUMFileMode m_fileMode = ENUMFileMode.WEBCONTENT;
    
       
    String m_projectDirectory;
    
    String m_page;
    
    ProjectInfo m_projectInfo;
   
    /**
     * The tree starts with a single "t:page" root node.
     */
    ControlTree m_ctree = new ControlTree( new ControlNode(null,"t:page",0) );
    
    ControlNode m_selectedNode = null;
    
    boolean mm_contentChanged = false;

    ModalPopup m_modalPopup;
   
    MacroFactory m_macroFactory;
    
    BackInfos m_backInfos = new BackInfos();
    
    String m_previewBgpaint = null;
        
    Trigger m_clearbuffertrigger = new Trigger();

    String m_styleName = "default";

    ValidValuesBinding m_styneNameVVB = new ValidValuesBinding();

    ModelessPopup m_modelessPopup;

    boolean m_nextPreviewWithHotDeploy = false;
    
    boolean m_nextPreviewWithResetBuffers = false;
    
    /**
     * The value 1 shows the row in the preview, and every other value hides it.
     */
    int m_viewTabbedLineValue = 0;
    
    String m_controlSearchText = null;
    
    EditorParamsUI m_paramsUI = new EditorParamsUI();
    
    /**
     * Extracts the id of the selected node from a client id whose parts are
     * delimited by "-" and that contains RI, RC and RD markers.
     * @param id client id of the selected element
     * @param parentIds not used
     * @return the extracted node id
     */
    private String findSelectedId( String id, String[] parentIds )
    {
    	// Without an "RI" marker, indexOf gives -1 and substring(0) keeps the whole id. Otherwise
    	// the cut drops only the "R", so the remainder starts with "I" and the search below finds
    	// the second "RI" of the original id.
    	int firstRI = id.indexOf("RI");
    	id = id.substring(firstRI+1);
    	int indexFirstRI = id.indexOf("RI");
    	int indexRC = id.indexOf("RC");
    	int indexRD1 = id.indexOf("RD");
    	int indexRD2 = id.indexOf("RD", indexRD1+1 );
    	if ( indexRC >= 0 && indexRD1 > indexRC && indexRD2 > indexRD1 ) // RC followed by two RD markers
    	{
    		// The result is the text between the last "-" before the second "RD" and that "RD".
    		// Example: "p-RI1-RC2-RD3-abcRD4" becomes "I1-RC2-RD3-abcRD4" and yields "abc".
    		int indexLastMinusBeforeRD2 = id.substring(0,indexRD2).lastIndexOf("-");
    		return id.substring(indexLastMinusBeforeRD2+1,indexRD2);
    	}
    	// Otherwise everything from the next "RI" on is dropped and the part after the last "-" is
    	// kept. Example: "form-RI0-grid-n7RI2" becomes "0-grid-n7" and yields "n7". If no "-" is
    	// left, the whole remainder is returned.
    	if ( indexFirstRI >= 0 )
    		id = id.substring(0,indexFirstRI);	
    	int indexMinus = id.lastIndexOf("-");
    	if ( indexMinus >= 0 )
    		id = id.substring(indexMinus+1);
    	return id;
    }
    
    /**
     * Returns true only when the last "ZZZZ_" marker sits after the first character and at most
     * one "-" follows it. Example: "x-ZZZZ_1-btn" gives true and "x-ZZZZ_1-a-b" gives false. An id
     * that starts with the marker gives false.
     */
    private boolean checkIfIdIsDirectELementOfPreviewedPage( String id )
    {
    	int indexZZZZ = id.lastIndexOf("ZZZZ_");
    	if ( indexZZZZ > 0 )
    	{
    		int indexMinus1 = id.indexOf('-',indexZZZZ )	;
    		if ( indexMinus1 < 0 )
    			return true;
        	int indexMinus2 = id.indexOf('-',indexMinus1+1 )	;
        	if ( indexMinus2 < 0 )
        		return true;
    	}
    	return false;
    }

    /**
     * Find number of occurances of a string within a larger string.
     */
    private int findNumberOfOccurances( String part, String s )
    {
        if ( s == null )
            return 0;
        if ( part == null )
            return 0;
        // An empty part must be rejected here. Otherwise indexOf would match at pos every time,
        // pos would never advance and the loop would not end.
        if ( part.length() == 0 )
            return 0;
        int result = 0;
        int pos = 0;
        while ( true )
        {
            int index = s.indexOf( part, pos );
            if ( index < 0 )
                return result;
            result++;
            // The search resumes after the whole match, so matches never overlap: "aa" counts
            // twice in "aaaa", not three times.
            pos = index + part.length();
        }
    }


    

    public void onPageAction(ActionEvent ae) 
    {
        BaseActionEvent bae = (BaseActionEvent) ae;
        if ( bae.getCommand().equals("pm_preview"))
        {
            preview(false,true,"Preview was executed",false);
        }
        else if ( bae.getCommand().equals("pm_save"))
        {
            save();
        }
        else if ( bae.getCommand().equals("pm_onedown"))
        {
            moveNodeOneDown(m_selectedNode);
        }
        else if ( bae.getCommand().equals("pm_oneup"))
        {
            moveNodeOneUp(m_selectedNode);
        }
        
        
    }
    
    public void onCreateApplet( ActionEvent ae )
    {
        // A new modal popup is created on every call and handed to the bean before it is opened.
        m_modalPopup = ModalPopup.createInstance();
        EditorCreateApplet eca = (EditorCreateApplet) getOwningDispatcher().getDispatchedBean(EditorCreateApplet.class);
        eca.prepare(m_projectInfo,m_page,m_modalPopup);
        
        ModalPopup.IModalPopupListener mpl = new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser(){
                m_modalPopup.close();
            }
        };
        m_modalPopup.open(
            "/editor/editorcreateapplet.jsp",
            "Create Applet HTML / JNLP", 
            600, 
            800, 
            mpl);
        // The drill-down content replace is set only after the popup has been opened.
        m_modalPopup.setContentReplaceDrillDown(getOwningDispatcher().getContentReplace());
    }

    public void reactOnReload( ProjectInfo pi, Object trigger )
    {
        // The directory instances are refreshed before the factory for the project directory is
        // fetched again with the current project class loader.
        MacroFactory.refreshDirInstances();
        m_macroFactory = MacroFactory.getDirInstance(m_projectDirectory, m_tools.getCurrentProjectClassLoader());
        
        // Only a reload started by this editor re-renders the preview, with buffers cleared first.
        // A reload triggered elsewhere leaves an empty page.
        if ( trigger == this )
        {
            m_clearbuffertrigger.trigger();
            preview(false,true,"Reload of project was called",true);
        }
        else
        {
            showEmptyPage();
        }
    }

    public void onActionListenerAction( ActionEvent event )
    {
        // we want to get a drop action - when available it is simply copied into the selected node
        if ( event instanceof BaseActionEventDrop )
        {
            String dragInfo = ((BaseActionEventDrop)event).getDragInfo();
            // Only drag info starting with "expression:" is taken. The prefix is cut off, and the
            // rest is written into the action listener of the selected node, but only when both
            // the node and that attribute exist.
            if ( dragInfo.startsWith("expression:"))
            {
                String expression = dragInfo.substring("expression:".length());
                if ( getSelectedNode() != null )
                {
                    if ( getSelectedNode().getActionListenerAV() != null )
                    {
                        getSelectedNode().getActionListenerAV().setValue(expression);
                    }
                }
            }
        }
    }

    public void onClearWebappAndReloadServer(ActionEvent ae)
    {
        // The allowclean setting is checked before the deployability check, so a project that
        // forbids cleaning gets this alert first.
        if (!m_projectInfo.getAllowclean())
        {
            Statusbar.outputAlert("Clearing deployment is not allowed due to the configuration of this project.");
            return;
        }

        if ( !Logic.ensureProjectCanBeDeployed(m_projectInfo, true ))
            return;

        final BeanBrowser bb = findBeanBrowser();
        bb.executeClearWebappAndRefresh(this,true);
    }

    public void onShowDeployProtocol( ActionEvent ae )
    {
        DeployprotocolUI.startAsPopup(this);
    }
    
    
    public void onReloadServer(ActionEvent ae)
    {
        if ( !Logic.ensureProjectCanBeDeployed(m_projectInfo, true ))
            return;

        final BeanBrowser bb = findBeanBrowser();
        // Inside the anonymous Runnables "this" would be the Runnable, so the editor is captured
        // here.
        final Editor this_editor = this;

        ObserverPopup op = DefaultScreens.getSessionAccess().getObserverPopup();
        final IObserver observer = op.prepare("Reloading web application...", "/editor/images/pictures/waiting_reload.png");
        BeanBrowserLogic.upgradeObserver(observer);
        
        Runnable r = new Runnable() {
            public void run()
            {
                bb.executeRefresh(this_editor, observer, false);
            }
        };
        Runnable rAfter = new Runnable() {
            public void run()
            {
                bb.executeReloadOfTools(this_editor);
            }
        };
        op.run(r,rAfter,900,350);
    }

    public void onCopyProject(ActionEvent ae)
    {
        if ( !Logic.ensureProjectCanBeDeployed(m_projectInfo, true ))
            return;

        m_nextPreviewWithResetBuffers = true;

        final BeanBrowser bb = findBeanBrowser();
        final Editor this_editor = this;

        ObserverPopup op = DefaultScreens.getSessionAccess().getObserverPopup();
        final IObserver observer = op.prepare("Copying web application...", "/editor/images/pictures/waiting_reload.png");
        BeanBrowserLogic.upgradeObserver(observer);
        
        Runnable r = new Runnable() {
            public void run()
            {
                bb.executeCopyProject(this_editor, observer, false);
            }
        };
        Runnable rAfter = new Runnable() {
            public void run()
            {
                bb.executeReloadOfTools(this_editor);
            }
        };
        op.run(r,rAfter,900,350);
    }

    public void onAutoReload(ActionEvent ae)
    {
        // Both flags are set before the deployment check, so they change even when the check ends
        // the action.
        m_nextPreviewWithHotDeploy = false;
        m_nextPreviewWithResetBuffers = true;
        
        if ( !Logic.ensureProjectCanBeDeployed(m_projectInfo, true ))
            return;

        final BeanBrowser bb = findBeanBrowser();
        final Editor this_editor = this;
        ObserverPopup op = DefaultScreens.getSessionAccess().getObserverPopup();
        op.setDurationShowFinalMessages(1000);

        // A local variable cannot be assigned inside the anonymous Runnable, so the follow-on
        // action found by r reaches rAfter through this holder.
        final ObjectHolder<ENUMDeploymentFollowOnAction> actionHolder = new ObjectHolder<ENUMDeploymentFollowOnAction>();        
        final IObserver observer = op.prepare("Deployment of web application...", "/editor/images/pictures/waiting_auto.png");
        BeanBrowserLogic.upgradeObserver(observer);
        
        Runnable r = new Runnable() {
            public void run()
            {
               ENUMDeploymentFollowOnAction action = bb.executeAutoReload(m_projectInfo, observer, true);
               actionHolder.setInstance(action);
            }
        };
        Runnable rAfter = new Runnable() {
            public void run()
            {
                switch ( actionHolder.getInstance() )
                {
                    case RELOAD:
                        bb.executeReloadOfTools(this_editor);
                        Statusbar.outputSuccess("Runtime files were updated - web application was restarted");
                        break;
                    case HOTDEPLOY:
                        // The flag is set before the tools are reloaded so that the next preview
                        // runs with hot deployment.
                        m_nextPreviewWithHotDeploy = true;
                        bb.executeReloadOfTools(this_editor);
                        Statusbar.outputSuccess("Runtime files were updated - server classes were reloaded by hot-deployment");
                        break;
                    // Nothing was restarted, so the preview is refreshed directly instead of
                    // reloading the tools.
                    case NOTHING:
                        Statusbar.outputSuccess("Runtime files were updated");
                        onPreview(null);
                        break;
                    default:
                        break;
                }
                
            }
        };
        op.run(r,rAfter,900,350);  
        m_clearbuffertrigger.trigger();
    }
    
    public void onHotDeployServer(ActionEvent ae)
    {
        if ( !Logic.ensureProjectCanBeDeployed(m_projectInfo, true ))
            return;

        m_nextPreviewWithHotDeploy = true;
        m_nextPreviewWithResetBuffers = true;

        final BeanBrowser bb = findBeanBrowser();
        final Editor this_editor = this;

        ObserverPopup op = DefaultScreens.getSessionAccess().getObserverPopup();
        final IObserver observer = op.prepare("Hot deployment of web application...", "/editor/images/pictures/waiting_hotdeploy.png");
        BeanBrowserLogic.upgradeObserver(observer);
        
        Runnable r = new Runnable() {
            public void run()
            {
               bb.executeHotDeploy(this_editor, observer, true);
            }
        };
        Runnable rAfter = new Runnable() {
            public void run()
            {
                bb.executeReloadOfTools(this_editor);
            }
        };
        op.run(r,rAfter,900,350);  
        m_clearbuffertrigger.trigger();
    }

    public void setContentChanged(boolean value)
    {
        // Returning early avoids setting the tab title again when nothing changed. An unsaved
        // layout shows " *" after its title.
        if ( value == mm_contentChanged )
            return;
        mm_contentChanged = value;
        String title = Logic.convertRelativeLaoyutFileNameIntoTabTitle(getPage());
        if ( mm_contentChanged )
            getWorkpage().setTitle(title+" *");
        else
            getWorkpage().setTitle(title);
    }
    public boolean getContentChanged()
    {
        return mm_contentChanged;
    }    
        
    /**
     * User can drop an expression into the reference of the selected node.
     * @param event
     */
    public void onReferenceExpressionDrop(ActionEvent event)
    {
        // we want to get a drop action - when available it is simply copied into the selected node
        if ( event instanceof BaseActionEventDrop )
        {
            String dragInfo = ((BaseActionEventDrop)event).getDragInfo();
            if ( dragInfo.startsWith("expression:"))
            {
                // The text after the "expression:" prefix becomes the reference value, but only
                // when a node is selected and it has a reference attribute.
                String expression = dragInfo.substring("expression:".length());
                if ( m_selectedNode != null )
                {
                    if ( m_selectedNode.getReferenceAV() != null )
                    {
                        m_selectedNode.getReferenceAV().setValue(expression);
                    }
                }
            }
        }
    }
    
    public void onBgpaint0(ActionEvent event){  m_previewBgpaint = BGPAINTS[0];   }
    public void onBgpaint1(ActionEvent event){  m_previewBgpaint = BGPAINTS[1];   }
    public void onBgpaint2(ActionEvent event){  m_previewBgpaint = BGPAINTS[2];   }
    public void onBgpaint3(ActionEvent event){  m_previewBgpaint = BGPAINTS[3];   }
    public void onBgpaint4(ActionEvent event){  m_previewBgpaint = BGPAINTS[4];   }
    public void onBgpaint5(ActionEvent event){  m_previewBgpaint = BGPAINTS[5];   }
    public void onBgpaint6(ActionEvent event){  m_previewBgpaint = BGPAINTS[6];   }
    public void onBgpaint7(ActionEvent event){  m_previewBgpaint = BGPAINTS[7];   }
    public void onBgpaint8(ActionEvent event){  m_previewBgpaint = BGPAINTS[8];   }
    public void onBgpaint9(ActionEvent event){  m_previewBgpaint = BGPAINTS[9];   }

    /**
     * A null value means no entry from BGPAINTS is chosen for the preview.
     */
    public void onBgpaintProject(ActionEvent event){  m_previewBgpaint = null;   }
    
    public String[] getBgpaints(){  return BGPAINTS;    }
    
    public void setStyleName( String value)
    {
        m_styleName = value;
    }
    public String getStyleName()
    {
        return m_styleName;
    }

    public ValidValuesBinding getStyleNameVVB()
    {
        return m_styneNameVVB;
    }
    
    public void onOpenPreviewConfig( ActionEvent event )
    {
        // Only one preview configuration popup can be open at a time. The field is cleared on
        // close so the popup can be opened again.
        if ( m_modelessPopup != null )
            return;
        m_modelessPopup = getOwningDispatcher().createModelessPopup();
        m_modelessPopup.open("/editor/editorpreviewconfig.jsp", 
                             "Preview Configuration",
                             500, 
                             500, new ModelessPopup.IModelessPopupListener()
            {
                public void reactOnPopupClosedByUser()
                {
                    m_modelessPopup.close();
                    m_modelessPopup = null;
                }
            });
        m_modelessPopup.setUndecorated(true);
        m_modelessPopup.setCloseonclickoutside(true);
    }
    
    public void onViewTabbedLineAction( ActionEvent event )
    {
        boolean newValue = false;
        // Only the value 1 makes the row visible. The preview is rebuilt only when the setting
        // actually changes.
        if ( m_viewTabbedLineValue == 1 )
            newValue = true;
        if ( newValue != getPreviewWithRowVisible())
        {
            setPreviewWithRowVisible(newValue);
            onPreview(null);
        }
    }

    
    public void onClose(ActionEvent event)
    {
        getWorkpageContainer().closeWorkpage(getWorkpage());
    }
    
    public void onConvertTextsAction( ActionEvent event )
    {
        try
        {    
            // Converting texts works on the saved layout, so unsaved changes stop the action.
            if ( mm_contentChanged )
            {
                Statusbar.outputAlert("Layout is not saved. Please save the layout before starting this function.");
                return;
            }
            final ConvertTextsToLiteralsUI ui = new ConvertTextsToLiteralsUI();
            openModalPopup(ui, "Convert texts into literals", 1000, 800, new ModalPopup.IModalPopupListener()
            {
                public void reactOnPopupClosedByUser()
                {
                    closePopup(ui);
                }
            });
            ui.prepare(m_page,m_fileMode,m_projectInfo, (ControlNode) m_ctree.getRootNode(), new ConvertTextsToLiteralsUI.IListener()
            {
                public void reactOnCancel()
                {
                    closePopup(ui);
                }
                public void reactOnSave()
                {
                    // The layout is saved before the popup is closed.
                    onSave(null);
                    closePopup(ui);
                }
            });            
        }
        catch (Throwable t )
        {
           Statusbar.outputError("Problem when calling expression management", ValueManager.getStackstraceString(t));
        }
    }
    
    
    public void onManageExpressionsAction( ActionEvent event )
    {
        try
        {    
            final ExpressionManagerUI ui = new ExpressionManagerUI();
            openModalPopup(ui, "Manage / Refactor expressions", 500, 700, new ModalPopup.IModalPopupListener()
            {
                public void reactOnPopupClosedByUser()
                {
                    closePopup(ui);
                }
            });
            ui.prepare(m_projectInfo, (ControlNode) m_ctree.getRootNode(), new ExpressionManagerUI.IListener()
            {
                public void reacOnCancel()
                {
                    closePopup(ui);
                }
                public void reacOnApply()
                {
                    closePopup(ui);
                }
            });
        }
        catch (Throwable t )
        {
           Statusbar.outputError("Problem when calling expression management", ValueManager.getStackstraceString(t));
        }
    }
    
    
    public void onEditXMLAction( ActionEvent event )
    {
        try
        {    
            // The state before editing is stored as a preview version so it can be returned to.
            String historyXML = buildXML(true,false,false);
            m_backInfos.addPreviewVersion(historyXML, "Before starting direct XML editing");
                
            
            
            
            String xml = writeCtreeXML(false,false);
            final JSPTextEditorUI ui = new JSPTextEditorUI();
            ui.prepare(xml, new JSPTextEditorUI.IListener() {
                public void reactOnTakeOver( String text )
                {
                    closePopup(ui);
                    // The tree is rebuilt from the edited text before the second snapshot is
                    // taken, so that version holds the result.
                    contentChanged();
                    buildCtreeFromXML(text);
                    // A failed snapshot is only logged, so the preview below still runs.
                    try
                    {
                        String historyXML = buildXML(true,false,false);
                        m_backInfos.addPreviewVersion(historyXML, "After finishing direct XML editing");
                    }
                    catch (Throwable t)
                    {
                        CLog.L.log(CLog.LL_INF, "", t );
                    }
                    onPreview(null);
                }
                public void reactOnCancel()
                {
                    closePopup(ui);
                }
            });
            openModalPopup(ui, "Direct XML Editor", 800, 800, new ModalPopup.IModalPopupListener()
            {
                public void reactOnPopupClosedByUser()
                {
                    closePopup(ui);
                }
            });
        }
        catch (Throwable t )
        {
            Statusbar.outputError(t.toString());
        }
    }
    
    public void onControlSearchTextAction( ActionEvent event )
    {
        if ( event instanceof BaseActionEventFlush )
        {
            findControlsForSearchText(m_controlSearchText);
        }
    }
    
    public void onControlSearchTextClearAction( ActionEvent event )
    {
        m_controlSearchText = null;
        findControlsForSearchText(m_controlSearchText);
    }
    
    /**
     * The clear control is rendered only for search text that is not blank.
     */
    public boolean getControlSearchTextClearRendered()
    {
        if ( m_controlSearchText == null )
            return false;
        if ( m_controlSearchText.trim().length() == 0 )
            return false;
        return true;
    }
    
    public void passPageBean( String packageName, String className, boolean withSaving )
    {
        ControlNode cn = (ControlNode) m_ctree.getRootNode();
        // An existing t:beanprocessing node is reused, and one is created under the root only if
        // none exists. The binding is "#{" + dispatcher name + "." + class name + "}", so
        // dispatcher "d" and class "MyUI" give "#{d.MyUI}".
        ControlNode pbn = cn.findFirstControlNodeWithTagName("t:beanprocessing");
        if ( pbn == null )
        {
           pbn = new ControlNode(m_ctree.getRootNode(),"t:beanprocessing", 2, true );
        }
        String expression = "#{"+m_projectInfo.getDispatchername()+"."+className+"}";
        pbn.setAttribute("beanbinding",expression);
        if ( withSaving )
            save();
    }
    
    public void onCreateJavaClassAction( ActionEvent event )
    {
        findBeanBrowser().openClassCreation(new BeanBrowser.IClassCreationCallback()
        {
            public void reactOnClassCreated( String packageName, String className )
            {
                passPageBean(packageName, className, true );
            }
        });
    }
    
    /**
     * Parameters are offered only when a node is selected and the params UI has content.
     */
    public boolean getAvailableParamsUI()
    {
        if ( m_selectedNode == null )
            return false;
        if ( m_paramsUI.hasContent() )
            return true;
        return false;
    }
    
    public EditorParamsUI getParamsUI()
    {
        return m_paramsUI;
    }
}
