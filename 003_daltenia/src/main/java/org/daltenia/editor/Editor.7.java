package org.daltenia.editor;
import java.io.Serializable;
import java.util.Date;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.AsynchMessageBus;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.OKPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.events.BaseActionEventMessage;
import org.daltenia.jsfserver.elements.events.BaseActionEventSubpageClick;
import org.daltenia.jsfserver.elements.macros.MacroFactory;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.polling.LongPollingMgr;
import org.daltenia.jsfserver.polling.websocket.DefaultLongPollingWebSocket;
import org.daltenia.jsfserver.streamstore.personalization.PersonalizedValue;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.logdt.DTLogLine;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.WorkpageDefaultLifecycleListener;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

public class Editor extends WorkpageDispatchedPageBean implements Serializable,
      ProjectInfo.IProjectReloadListener, ICCComponentProperties, IEditorConstants, ICCServerConstants {

   class MyLongPollingFile extends DefaultLongPollingWebSocket {

   }

   /**
    * Polls every 2 seconds. The loop ends only once m_longPollingFile is null, which destroy()
    * sets.
    */
   class FileObserverThread extends Thread {
      public void run() {
         while (true) {
            try {
               Thread.sleep(2000);
            } catch (Throwable e) {
            }
            if (m_longPollingFile==null)
               return;
            // It keeps waking the client on every poll until the stamp is re-read. While the
            // reload popup is open, wakeups are held back.
            if (m_lastSaveStamp!=readLastSaveStamp() && m_longPollingFilePopupIsShowing==false) {
               m_longPollingFile.wakeup(true);
            }
         }
      }
   }
   
   Tools m_tools;

   ENUMFileMode m_fileMode = ENUMFileMode.WEBCONTENT;

   String m_projectDirectory;

   String m_projectPropertiesDirectory;

   String m_projectDeployDirectory;

   String m_projectContextRoot;

   String m_projectHost;

   String m_page;

   ProjectInfo m_projectInfo;

   ENUMLayoutWriteFormat m_layoutWriteFormat = ENUMLayoutWriteFormat.JSP;

   ControlTree m_ctree = new ControlTree(new ControlNode(null, "t:page", 0));

   String m_jsp;

   String m_previewUrl;

   // id counter used for the ids on the controls
   int m_idCounter = 0;

   ControlNode m_selectedNode = null;

   ModalPopup m_modalPopup;

   MacroFactory m_macroFactory;

   int m_toolIndex = 0;

   // valid: 0 = standard page, 1 = HTML table, 2 = UI5
   int m_pageType = 0;

   IControlScenarioFilter m_controlScenarioFilter;

   String m_generationTemplate;

   BackInfos m_backInfos = new BackInfos();

   Date m_backInfosNow = new Date();

   String m_styleName = "default";

   ValidValuesBinding m_styneNameVVB = new ValidValuesBinding();

   private long m_lastSaveStamp = -1;

   // valid: 0 = no, 1 - yes
   int m_viewTabbedLineValue = 0;

   String m_controlSearchText = null;

   PersonalizedValue m_previewURLParameters;

   RuntimeMessagesUI m_runtimeMessagesUI = null;

   ControlPaletteUI m_controlPalette = new ControlPaletteUI();

   TemplatePaletteUI m_templatePalette = new TemplatePaletteUI();

   MyLongPollingFile m_longPollingFile;
   FileObserverThread m_fileObserverThread;
   
   boolean m_longPollingFilePopupIsShowing = false;
   
   /**
    * Shortens tree texts for menus. "t:pagebeancomponent x.y.Z" becomes "Z", and pagebeanconfig
    * and exitid texts keep only what follows the last ":". Otherwise "a|b;c" becomes "a b, c".
    * Null is returned unchanged.
    */
   private String updateAsMenuText(String text) {
      if (text == null)
         return text;
      if (text.contains("t:pagebeancomponent")) {
         int index = text.lastIndexOf(".");
         if (index>=0)
            return text.substring(index+1);
      } else if (text.contains("t:pagebeanconfig")) {
         int index = text.lastIndexOf(":");
         if (index>=0)
            return text.substring(index+1);
      } else if (text.contains("t:pane|exitid:") ||
                 text.contains("t:contentpane|exitid:")) {
         int index = text.lastIndexOf(":");
         if (index>=0) {
            return text.substring(index+1);
         }
      } else if (text.contains("|")) {
         text = text.replace("|"," ");
         text = text.replace(";",", ");
      }
      return text;
   }

   /**
    * m_tools must already be set, because the preview-row flag and the project class loader are
    * read from it.
    */
   public void prepare(String projectDirectory, String projectPropertiesDirectory, String projectDeployDirectory,
         String projectContextRoot, String projectHost, String page, ProjectInfo projectInfo, ENUMFileMode fileMode,
         boolean immediatelySaveFile) {
      setContentChanged(false);
      m_projectDirectory = projectDirectory;
      m_projectPropertiesDirectory = projectPropertiesDirectory;
      m_projectDeployDirectory = projectDeployDirectory;
      m_projectContextRoot = projectContextRoot;
      m_projectHost = projectHost;
      m_projectInfo = projectInfo;
      // Backslashes become "/" so that the page can be appended to directories and used in the
      // personalization key.
      m_page = page.replace('\\', '/');
      m_projectInfo.addProjectReloadListener(this);
      m_fileMode = fileMode;
      m_layoutWriteFormat = Logic.findLayoutWriteFormat(m_projectInfo, m_page);
      if (m_tools.getPreviewWithRowVisible()) {
         m_viewTabbedLineValue = 1;
      } else {
         m_viewTabbedLineValue = 0;
      }

      m_macroFactory = MacroFactory.getDirInstance(projectDirectory, m_tools.getCurrentProjectClassLoader());

      // read the jsp
      m_jsp = FileManager.readUTF8File(getJspFileDirectory() + m_page, false);
      // The stamp is taken right after reading, so the observer only reacts to later changes of
      // the file.
      updateLastSaveStamp();
      if (m_jsp == null) {
         m_jsp = "No file found: " + getJspFileDirectory() + m_page;
      }

      // check for HTML / UI5
      m_pageType = 0;
      if (m_jsp.indexOf("<t:ht")>0 || m_jsp.indexOf("<t:rowht")>0) {
         m_pageType = 1;
      } 
      else
         if (m_jsp.indexOf("<t:ui5")>0) {
            m_pageType = 2;
         }

      // control scenario filter
      if (m_jsp.indexOf("<t:pagetypeandroid")>=0) {
         m_controlScenarioFilter = new ControlScenarioFilterAndroid();
      }
         
      // generation template
      int templateIndex = m_jsp.indexOf("========== GENERATIONTEMPLATE ");
      // "========== GENERATIONTEMPLATE abc ====" yields the template name "abc". Without a closing
      // " ====" after the name, nothing is taken.
      if (templateIndex>0) {
         templateIndex=templateIndex+"========== GENERATIONTEMPLATE ".length();
         int templateIndex2 = m_jsp.indexOf(" ====", templateIndex);
         if (templateIndex2>templateIndex)
            m_generationTemplate = m_jsp.substring(templateIndex, templateIndex2);
      }
         
      // build the tree of controls
      m_ctree.setRootNode(new ControlNode(null, "t:page", 0));
      if (m_pageType == 1) {
         m_ctree.setRootNode(new ControlNode(null, "t:httable", 0));
      } else if (m_pageType == 2) {
         m_ctree.setRootNode(new ControlNode(null, "t:ui5page", 0));
      }
      // The preview shows the placeholder until the user previews or saves.
      showEmptyPage();
      
      buildCtree(m_jsp);
      sendAsynchMessage();

      // determine project style
      m_styleName = m_projectInfo.getProjectStyle();
      for (String styleName : m_projectInfo.getStyles()) {
         m_styneNameVVB.addValidValue(styleName, styleName);
      }

      // Uses the raw page argument, while the listener below uses the normalized m_page.
      projectInfo.pageLoaded(page);
      
      // react on closes
      getWorkpage().addLifecycleListener(new WorkpageDefaultLifecycleListener() {
         @Override
         public void reactOnHiddenInContentArea() {
         }

         @Override
         public void reactOnShownInContentArea() {
            // make sure that page is added when part of recently loaded list
            m_projectInfo.pageLoaded(m_page);
            // Make sure the project specific libraries are added into the DT workspace
            BeanBrowser bb = findBeanBrowser();
            // Runs every time the page is shown, so the project libraries are registered again
            // after switching pages.
            Logic.registerProjectLibrariesInComponentRepository(m_projectInfo, bb.getProjectIndependentClassLoader());
         }

         @Override
         public void reactOnShownInPopup() {
         }

         @Override
         public void reactOnDestroyed() {
         }

         @Override
         public void setCloseContinueOperation(Runnable closeContinueOperation) {
         }

         @Override
         public boolean close() {
            return true;
         }

         @Override
         public void closeForced() {
         }

         @Override
         public Runnable getCloseContinueOperation() {
            return null;
         }
      });

      // Runs after buildCtree so that new ids continue from those already in the loaded page.
      m_idCounter = findInitialIdCounter();


      // put preview input URLs into personalization
      m_previewURLParameters = new PersonalizedValue(m_projectInfo.getName() + ".editorPreviewURLParameters." + m_page.replace("/", "_"),
            null);
      // Saving happens only after the tree, the id counter and the preview parameters are set up.
      if (immediatelySaveFile) {
         save();
      }
      
      // setup project-specific palettes
      m_controlPalette.prepare(m_projectInfo, null);
      m_templatePalette.prepare(m_projectInfo, null);
      
      // setup long polling file mechanism for desktop only
      if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc()) {
         m_longPollingFile = new MyLongPollingFile();
         LongPollingMgr.add(m_longPollingFile);
         
         m_fileObserverThread = new FileObserverThread();
         m_fileObserverThread.start();
      }
   }
   
   public boolean getRenderedLongPollingFile() {
      return m_longPollingFile!=null;
   }
   
   public String getLongPollingFileURL() {
      return m_longPollingFile!=null ? m_longPollingFile.getURL() : null;
   }
   public void onLongPollingFileAction(ActionEvent event) {
      // The flag prevents stacked popups and also mutes the observer thread while the popup is
      // open.
      if (m_longPollingFilePopupIsShowing==false) {
         m_longPollingFilePopupIsShowing = true;
         OKPopup.createInstance("", "File has changed - content will be reloaded!", new OKPopup.IOKListener() {
            @Override
            public void reactOnOK() {
               // The flag is cleared and the stamp updated on OK. Without the stamp update, the
               // observer would trigger the popup again within 2 seconds.
               m_longPollingFilePopupIsShowing = false;
               refreshPageFromFileSystem();
               updateLastSaveStamp();
               Statusbar.outputSuccess("Newest version from file system was read.");
            }
         });
      }
   }


   public void destroy() {
      if (m_projectInfo != null) {
         m_projectInfo.removeProjectReloadListener(this);
      }
      // Setting the field to null is also what stops the observer thread.
      if (m_longPollingFile!=null) {
         LongPollingMgr.remove(m_longPollingFile);
         m_longPollingFile = null;
      }
   }

   /**
    * Also registers this editor as the current one at the top-level Tools owner.
    */
   public void sendAsynchMessage() {
      AsynchMessageBus.addMessage("jspSaved()");
      ((Tools) getOwningDispatcher().getTopOwner()).setCurrentEditor(this);
   }

   public void showEmptyPage() {
      m_previewUrl = findProtocol() + "://" + m_projectHost + "/" + m_projectContextRoot + "/faces/eclntjsfserver/includes/empty.jsp";
      // HTML table and UI5 pages use "about:blank" instead of the server placeholder page.
      if (m_pageType == 1 || m_pageType == 2) {
         m_previewUrl = "about:blank";
      }
      m_previewUrl= ValueManager.encodeIntoValidURL(m_previewUrl);
      CLog.L.log(CLog.LL_INF, "Setting the empty page: " + m_previewUrl);
      
      Statusbar.outputMessage("Either select 'Preview' or 'Save' for refreshing the preview area.");
   }

   /**
    * Placeholder URLs count as "no preview", so the preview area is only rendered for real page
    * URLs.
    */
   public boolean isPreviewAreaRendered() {
      if (m_previewUrl == null)
         return false;
      if (m_previewUrl.endsWith("/faces/empty.jsp"))
         return false;
      if (m_previewUrl.endsWith("/faces/eclntjsfserver/includes/empty.jsp"))
         return false;
      if (m_previewUrl.endsWith("about:blank"))
         return false;
      return true;
   }

   public void onToolSwitched(ActionEvent event) {
      // The runtime messages UI is created lazily, on the first switch to tool 1, and only once.
      if (m_toolIndex == 1 && m_runtimeMessagesUI == null) {
         m_runtimeMessagesUI = new RuntimeMessagesUI(getOwningDispatcher());
         m_runtimeMessagesUI.prepare(m_projectInfo, new RuntimeMessagesUI.IListener() {
            @Override
            public void reactOnSearch(DTLogLine line) {
               String searchText = line.getExpression();
               if (searchText!=null) {
                  int lastIndex = searchText.lastIndexOf(".");
                  // The search text keeps the last dot: "a.b.c" becomes ".c".
                  searchText = searchText.substring(lastIndex);
                  setControlSearchText(searchText);
                  findControlsForSearchText(m_controlSearchText);
               }
            }
         });
      }
   }

   public void onPreview(ActionEvent ae) {
      preview(false, true, "Preview was called", false);
   }

   public void onSave(ActionEvent ae) {
      save();
   }

   public void onCheckFileStatus(ActionEvent ae) {
   }

   public void onRefreshPageFromFileSystem(ActionEvent ae) {
      // Both answers update the stamp, so the same external change is not asked about again.
      if (m_lastSaveStamp!=readLastSaveStamp()) {
         // Only one yes/no popup may be open at a time.
         if (YESNOPopup.checkIfAlreadyOpened())
            return;
         YESNOPopup.createInstance("File changed", "The page that you just edit was changed outside of this Layout Editor environment. Do you want to re-load the page from the file system?", new YESNOPopup.IYesNoListener() {

            public void reactOnNo() {
               updateLastSaveStamp();
            }

            public void reactOnYes() {
               // read the jsp
               refreshPageFromFileSystem();
               updateLastSaveStamp();
               Statusbar.outputSuccess("Newest version from file system was read.");
            }

         });
      }
   }

   public void onUndo(ActionEvent ae) {
      m_modalPopup = getWorkpage().createModalPopupInWorkpageContext();
      m_modalPopup.open("/editor/editorundo.jsp", "Undo", 500, 400, new DefaultModalPopupListener(m_modalPopup));
      // Resets the undo view to the current time with nothing selected.
      m_backInfosNow = new Date();
      m_backInfos.deselectCurrentSelection();
      m_backInfos.setSbvalue(0);
   }

   public void onMessageAction(ActionEvent ae) {
      if (ae instanceof BaseActionEventMessage) {
         BaseActionEventMessage mae = (BaseActionEventMessage) ae;
         if (mae.getMessageCommand().equals("jspElementSelected")) {
            String id = mae.getMessageParameters()[0];
            ControlNode cn = findControlNodeById(m_ctree.getRootNode(), id);
            // For preview ids, "g_xyz" is retried as "g_ccpreview_xyz".
            if (cn == null && id.startsWith("g_")) {
               id = "g_ccpreview_" + id.substring(2);
               cn = findControlNodeById(m_ctree.getRootNode(), id);
            }
            if (cn == null)
               return;
            m_ctree.deselectCurrentSelection();
            m_ctree.selectItem(cn);
            m_ctree.ensureItemToBeDisplayed(cn);
         } else
            if (mae.getMessageCommand().equals("jspElementResized")) {
               String id = mae.getMessageParameters()[0];
               ControlNode cn = findControlNodeById(m_ctree.getRootNode(), id);
               if (cn == null)
                  return;
               m_ctree.deselectCurrentSelection();
               m_ctree.selectItem(cn);
               m_ctree.ensureItemToBeDisplayed(cn);
               String width = mae.getMessageParameters()[1];
               String height = mae.getMessageParameters()[2];
               for (AttributeValue av : cn.m_attributes) {
                  if (av.getAttribute().equals("width"))
                     av.setValue(width);
                  if (av.getAttribute().equals("height"))
                     av.setValue(height);
               }
            } else
               if (mae.getMessageCommand().equals("jspElementMoved")) {
                  // Parameters come in triples of id, x and y. An unknown id ends the processing
                  // of all remaining triples.
                  for (int i = 0; i < mae.getMessageParameters().length; i += 3) {
                     String id = mae.getMessageParameters()[i + 0];
                     ControlNode cn = findControlNodeById(m_ctree.getRootNode(), id);
                     if (cn == null)
                        return;
                     m_ctree.deselectCurrentSelection();
                     m_ctree.selectItem(cn);
                     m_ctree.ensureItemToBeDisplayed(cn);
                     String x = mae.getMessageParameters()[i + 1];
                     String y = mae.getMessageParameters()[i + 2];
                     for (AttributeValue av : cn.m_attributes) {
                        if (av.getAttribute().equals("x"))
                           av.setValue(x);
                        if (av.getAttribute().equals("y"))
                           av.setValue(y);
                     }
                  }
               } else
                  if (mae.getMessageCommand().equals("ccDrop_cceditor_previewcontrols")) {
                     // params[1] is the target id, and params[3] and params[4] are percentages
                     // that are truncated to int. 12.9 becomes 12.
                     ControlNode cn = findControlNodeById(m_ctree.getRootNode(), mae.getParams()[1]);
                     float percX = ValueManager.decodeFloat(mae.getParams()[3], 0);
                     float percY = ValueManager.decodeFloat(mae.getParams()[4], 0);
                     
                     if (cn.getTagName().startsWith("row")) {
                        cn.processDrop((int) percX, (int) percY);
                     } else {
                        // non-row containers take the coordinates swapped
                        cn.processDrop((int) percY, (int) percX);
                     }
                  } else
                     if (mae.getMessageCommand().equals("ccDropCopy_cceditor_previewcontrols")) {
                        ControlNode cn = findControlNodeById(m_ctree.getRootNode(), mae.getParams()[1]);
                        float percX = ValueManager.decodeFloat(mae.getParams()[3], 0);
                        float percY = ValueManager.decodeFloat(mae.getParams()[4], 0);
                        if (cn.getTagName().startsWith("row")) {
                           cn.processDropCopy((int) percX, (int) percY);
                        } else {
                           // non-row containers take the coordinates swapped
                           cn.processDropCopy((int) percY, (int) percX);
                        }
                     } else
                        if (mae.getMessageCommand().equals("ccDrop_cceditor_newcol")) {
                           // params[2] starts with "cceditor_newcol", followed by the dropped XML.
                           String xml = mae.getParams()[2].substring("cceditor_newcol".length());
                           copyControlNodeXML(xml);
                           ControlNode cn = findControlNodeById(m_ctree.getRootNode(), mae.getParams()[1]);
                           if (!"t:paintarea".equals(cn.getTag())) {
                              float percX = ValueManager.decodeFloat(mae.getParams()[3], 0);
                              float percY = ValueManager.decodeFloat(mae.getParams()[4], 0);
                              // The coordinates are passed swapped (Y first), as for non-row
                              // containers above.
                              pasteControlNode(cn, (int) percY, (int) percX, checkIfXMLRequiresInitialization(xml));
                           } else {
                              // drop into paint area: absolute pixel position
                              int pixelX = ValueManager.decodeInt(mae.getParams()[5], 0);
                              int pixelY = ValueManager.decodeInt(mae.getParams()[6], 0);
                              int deltaX = ValueManager.decodeInt(mae.getParams()[7], 0);
                              int deltaY = ValueManager.decodeInt(mae.getParams()[8], 0);
                              // Paint areas take absolute pixels, which is the drop position plus
                              // the offset. Example: 100 + 5 gives 105.
                              pasteControlNodeAbs(cn, pixelX + deltaX, pixelY + deltaY, checkIfXMLRequiresInitialization(xml));
                           }
                        } else
                           if (mae.getMessageCommand().equals("ccDrop_cceditor_newrow")) {
                              String xml = mae.getParams()[2].substring("cceditor_newrow".length());
                              copyControlNodeXML(xml);
                              ControlNode cn = findControlNodeById(m_ctree.getRootNode(), mae.getParams()[1]);
                              float percX = ValueManager.decodeFloat(mae.getParams()[3], 0);
                              float percY = ValueManager.decodeFloat(mae.getParams()[4], 0);
                              // Drops into a row body pane always use 90 as the horizontal
                              // percentage.
                              if (cn.getTag().equalsIgnoreCase("t:rowbodypane"))
                                 percX = 90;
                              pasteControlNode(cn, (int) percX, (int) percY, checkIfXMLRequiresInitialization(xml));
                           } else
                              if (mae.getMessageCommand().equals("ccMoveResize")) {
                                 // Any missing node, attribute or parameter leaves the remaining
                                 // values unchanged.
                                 try {
                                    ControlNode cn = findControlNodeById(m_ctree.getRootNode(), mae.getParams()[1]);
                                    cn.getAttributeValue("x").setValue(mae.getParams()[2]);
                                    cn.getAttributeValue("y").setValue(mae.getParams()[3]);
                                    cn.getAttributeValue("width").setValue(mae.getParams()[4]);
                                    cn.getAttributeValue("height").setValue(mae.getParams()[5]);
                                 } catch (Throwable e) {
                                    // ignored: node or attribute may not be available
                                 }
                              }
      }
   }

   /**
    * XML without attributes and without end tags requires the dropped
    * controls to be initialized
    */
   private boolean checkIfXMLRequiresInitialization(String xml) {
      // Example: "<t:button/>" needs initialization, while "<t:button text='x'/>" and
      // "<t:pane></t:pane>" do not. Null counts as no.
      if (xml == null)
			return false;
		if (xml.contains("="))
			return false;
		if (xml.contains("</"))
			return false;
		return true;
	}

   public void onClickInPreview(ActionEvent ae) {
      BaseActionEvent bae = (BaseActionEvent) ae;
      if (bae instanceof BaseActionEventSubpageClick) {
         try {
            BaseActionEventSubpageClick baesc = (BaseActionEventSubpageClick) ae;
            String id = baesc.getParams()[0];

            // the editor reference is used if available, otherwise the id is
            // derived from the page elements on top
            String[] topIds = baesc.getPageElementIdsOnTop();
            // The editor reference takes precedence over deriving the id from the page elements on
            // top.
            String selId = baesc.getEditorReference();
            if (selId == null)
               selId = findSelectedId(id, topIds);

            if (selId == null)
               return;
            ControlNode cn = findControlNodeById(m_ctree.getRootNode(), selId);
            if (cn == null)
               return;

            // select the node in the control tree
            if ( !baesc.getControlClicked() && !baesc.getShiftClicked()) {
               m_ctree.deselectCurrentSelection();
            }
            m_ctree.selectItem(cn);
            m_ctree.ensureItemToBeDisplayed(cn);
         } catch (Throwable e) {
         }
      }

      // pm_ commands are passed on to the selected node
      if (bae.getCommand().startsWith("pm_")) {
         if (m_selectedNode!=null) {
            m_selectedNode.processTREENDOEAction(ae);
         }
      }         
   }

}
