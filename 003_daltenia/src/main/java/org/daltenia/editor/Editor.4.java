package org.daltenia.editor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.daltenia.ccaddons.pbc.toolbars.CCToolbarCombi;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.impl.POPUPMENUComponent;
import org.daltenia.jsfserver.elements.impl.ROWComponent;
import org.daltenia.jsfserver.elements.macros.MacroFactory;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.polling.websocket.DefaultLongPollingWebSocket;
import org.daltenia.jsfserver.session.RequestFocusManager;
import org.daltenia.jsfserver.streamstore.personalization.PersonalizedValue;
import org.daltenia.jsfserver.streamstore.personalization.PersonalizedValueReader;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Page bean of the layout editor. It holds the control tree, the attribute list of the selected
 * node, the problem list and the preview settings.
 */
public class Editor
  extends WorkpageDispatchedPageBean
  implements Serializable, ProjectInfo.IProjectReloadListener, ICCComponentProperties, IEditorConstants, ICCServerConstants
{
  static int DIR_LEFT = 0;
  static int DIR_RIGHT = 1;
  static int DIR_TOP = 2;
  static int DIR_BOTTOM = 3;
  
  /**
   * Tree binding for the layout's controls. It sizes its tree column from the rows being rendered.
   */
  public static class ControlTree
    extends FIXGRIDTreeBinding<ControlNode>
  {
    public ControlTree() {}
    
    public ControlTree(boolean changeIndexIsSupported)
    {
      super(changeIndexIsSupported);
    }
    
    public ControlTree(FIXGRIDTreeItem rootNode, boolean changeIndexIsSupported)
    {
      super(rootNode, changeIndexIsSupported);
    }
    
    public ControlTree(FIXGRIDTreeItem rootNode)
    {
      super(rootNode);
    }
    
    /**
     * Stays "100%" until the first renderingBegins computes a width.
     */
    String i_nodeSize = "100%";
    
    public String getNodeSize()
    {
      return i_nodeSize;
    }
    
    // Estimates the width of the tree column from node level and text length.
    public void renderingBegins()
    {
      super.renderingBegins();
      List<ControlNode> nodes = getRows();
      int max = 10;
      for (ControlNode node : nodes)
      {
        // Example: level 2 and text "button" give 25 + 2*20 + 6*6 = 101. max starts at 10, so an
        // empty tree yields "100%;10".
        int nodeWidth = 25 + node.getLevelInt() * 20 + node.getText().length() * 6;
        if (nodeWidth > max) {
          max = nodeWidth;
        }
      }
      i_nodeSize = ("100%;" + max);
    }
  }
  
  private static final String CONTENT_END = "<!-- ========== CONTENT END ========== -->";
  private static final String CONTENT_BEGIN = "<!-- ========== CONTENT BEGIN ========== -->";
  private static final String CONTENT_GENERATIONTEMPLATE = "<!-- ========== GENERATIONTEMPLATE @ ========== -->";
  private static final String TEXT_MACRO = "(macro)";
  private static final String TEXT_STYLE = "(style)";
  private static final String CMD_SEARCH = "pm_search";
  private static final String CMD_SAVE = "pm_save";
  private static final String CMD_PREVIEW = "pm_preview";
  private static final String CMD_REMOVE = "pm_remove";
  private static final String CMD_ADDSUBTAG = "pm_addsubtag";
  private static final String CMD_ONEUP = "pm_oneup";
  private static final String CMD_ONEDOWN = "pm_onedown";
  private static final String CMD_BELOWFIRST = "pm_belowfirst";
  private static final String CMD_BELOWLAST = "pm_belowlast";
  private static final String CMD_ASIDEINFRONT = "pm_asideinfront";
  private static final String CMD_ASIDEBEHIND = "pm_asidebehind";
  private static final String CMD_COPY = "pm_copy";
  private static final String CMD_PASTE = "pm_paste";
  private static final String CMD_CUT = "pm_cut";
  private static final String CMD_EXCHANGE = "pm_exchange";
  private static final String CMD_PREFIX_WIDTH = "pm_WIDTH_";
  private static final String CMD_PREFIX_HEIGHT = "pm_HEIGHT_";
  private static final String CMD_PREFIX_ROWDISTANCE = "pm_ROWDISTANCE_";
  private static final String CMD_SHOWALLSUBNODES = "pm_SHOWALLSUBNODES";
  private static final String CMD_CLOSEALLSUBNODES = "pm_CLOSEALLSUBNODES";
  private static final String CMD_OPENCOMPONENTREFERENCE = "pm_OPENCOMPONENTREFERENCE";
  private static final String[] BGPAINTS = { "rectangle(0,0,100%,100%,#FFFFFF)", "rectangle(0,0,100%,100%,#C0C0C0)",
    "rectangle(0,0,100%,100%,#FFFFFF,#C0C0C0,vertical)", "rectangle(0,0,100%,100%,#F0F0F0,#B0B0B0,vertical)",
    "rectangle(0,0,100%,100%,#808F80,#202f28,vertical);image(100%-600,16,440,54,/images/pictures/texture.png,lefttop);grid(75,#FFFFFF0a)",
    "rectangle(0,0,100%,100%,#8F8080,#1f1010,vertical);image(100%-600,16,440,54,/images/pictures/texture.png,lefttop);grid(75,#FFFFFF0a)",
    "rectangle(0,0,100%,100%,#80808F,#10101F,vertical);image(100%-600,16,440,54,/images/pictures/texture.png,lefttop);grid(75,#FFFFFF0a)",
    "rectangle(0,0,100%,100%,#808080,#303030,vertical);image(100%-600,16,440,54,/images/pictures/texture.png,lefttop);grid(75,#FFFFFF0a)",
    "rectangle(0,0,100%,100%,#607060,#203020,vertical)", "rectangle(0,0,100%,100%,#606070,#202030,vertical)" };
  public static final int ATTRIBUTEMODE_FAVORTIES = 0;
  public static final int ATTRIBUTEMODE_ALL = 1;
  public static final int ATTRIBUTEMODE_FILLED = 2;
  public static final int PAGETYPE_RICH = 0;
  public static final int PAGETYPE_HTML = 1;
  public static final int PAGETYPE_UI5 = 2;
  public static final String BACKGROUND_PARAM = "#a6986c";
  public static final String BACKGROUND_BINDING = "#85784e";
  class MyLongPollingFile
    extends DefaultLongPollingWebSocket {}
  
  public class Problem
    extends FIXGRIDItem {}
  
  /**
   * SAX handler that builds the control tree from a layout. The top of m_nodeStack is always the
   * parent of the next element.
   */
  public class JspParser
    extends DefaultHandler
  {
    Stack<FIXGRIDTreeItem> m_nodeStack = new Stack();
    
    public void startElement(String uri, String localName, String name, Attributes attributes)
      throws SAXException
    {
      try
      {
        if (checkIfToIgnore(name)) {
          return;
        }
        // The stack must hold the root node before parsing starts. On an empty stack, lastElement
        // throws, and that is rethrown below as an Error.
        FIXGRIDTreeItem parentNode = m_nodeStack.lastElement();
        ControlNode newNode = new ControlNode(parentNode);
        // A parent whose level is below zero gets status 0, any other parent status 1. The new
        // node starts with status 2 until it receives children of its own.
        if (parentNode.getLevelInt() < 0) {
          parentNode.setStatus(0);
        } else {
          parentNode.setStatus(1);
        }
        newNode.setStatus(2);
        newNode.setTag(name);
        // For a tag with a design-time definition, the defined attributes come first in their
        // defined order and values are copied by name. For any other tag, all attributes are added
        // in document order.
        if (ComponentRepository.getDesignTimeInstance(newNode.getTagPrefix()) != null)
        {
          newNode.prepareAttributes();
          Iterator<AttributeValue> attrs = newNode.m_attributes.iterator();
          int counter = 0;
          Set<String> passedAttributes = new HashSet();
          while (attrs.hasNext())
          {
            AttributeValue av = attrs.next();
            String attribute = av.getAttribute();
            // Looked up by qualified name. Null means the attribute is absent in the layout, and
            // the definition's default stays.
            String value = attributes.getValue(attribute);
            if (value != null)
            {
              passedAttributes.add(attribute);
              av.setValue(value);
              counter++;
            }
          }
          // Attributes unknown to the component definition are added as well
          if (counter < attributes.getLength())
          {
            // passedAttributes keeps already matched attributes from being added twice. This loop
            // only runs when some attribute was not matched.
            for (int i = 0; i < attributes.getLength(); i++)
            {
              String attribute = attributes.getQName(i);
              if (!passedAttributes.contains(attribute))
              {
                String value = attributes.getValue(i);
                newNode.addAttributeValue(attribute, value);
              }
            }
          }
        }
        else
        {
          for (int i = 0; i < attributes.getLength(); i++) {
            newNode.addAttributeValue(attributes.getQName(i), attributes.getValue(i));
          }
        }
        // Only elements that are not ignored are pushed. endElement skips the same names, so
        // pushes and pops stay balanced. Children of an ignored wrapper tag attach to the
        // wrapper's nearest non-ignored ancestor.
        m_nodeStack.push(newNode);
      }
      catch (Throwable t)
      {
        // Any failure aborts the whole parse. Wrapping in an Error lets it pass through the SAX
        // parser, which only declares SAXException.
        CLog.L.log(CLog.LL_ERR, "Error when parsing element", t);
        throw new Error(t);
      }
    }
    
    public void endElement(String uri, String localName, String name)
      throws SAXException
    {
      if (checkIfToIgnore(name)) {
        return;
      }
      // Removes the node pushed by the matching startElement, so the next sibling attaches to the
      // same parent.
      m_nodeStack.pop();
    }
    
    // Wrapper tags that do not become nodes of the control tree
    private boolean checkIfToIgnore(String name)
    {
      // Compared by qualified name, prefix included, so the same tag under another prefix becomes
      // a normal node.
      if ((name.equals("f:view")) || 
        (name.equals("f:subview")) || 
        (name.equals("h:form")) || 
        (name.equals("t:page")) || 
        (name.equals("t:layoutdefinition")) || 
        (name.equals("t:pageaddons")) || 
        (name.equals("t:htpageaddons1")) || 
        (name.equals("t:htpageaddons2")) || 
        (name.equals("copypaste"))) {
        return true;
      }
      return false;
    }
  }
  
  // Checks every two seconds whether the file was saved elsewhere and wakes up the client
  class FileObserverThread
    extends Thread
  {
    public void run()
    {
      // An interrupt during sleep is swallowed, so interrupting never ends this thread. It only
      // ends once m_longPollingFile is null, noticed up to two seconds later.
      for (;;)
      {
        try
        {
          Thread.sleep(2000L);
        }
        catch (Throwable e) {}
        
        if (m_longPollingFile == null) {
          return;
        }
        
        // While the stamp differs and no popup is showing, the client is woken again every two
        // seconds. This repeats until m_lastSaveStamp is updated or the popup flag is set.
        if (m_lastSaveStamp != readLastSaveStamp() && !m_longPollingFilePopupIsShowing) {
          m_longPollingFile.wakeup(true);
        }
      }
    }
  }
  
  int m_componentCounter = 0;
  int m_idCounter = 0;
  int m_menuIdCounter = 0;
  
  ControlNode m_selectedNode = null;
  
  boolean mm_contentChanged = false;
  
  Stack<String> m_toolsPages = new Stack();
  Stack<IEditorTool> m_toolsEditors = new Stack();
  
  String m_toolsPage;
  ROWComponent m_toolRow;
  IEditorTool m_toolsEditor;
  int m_toolIndex = 0;
  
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
  
  POPUPMENUComponent m_controlPopup;
  
  ModelessPopup m_serverFileBrowserPopup;
  
  ControlTree m_ctree = new ControlTree(new ControlNode(null, "t:page", 0));
  FIXGRIDListBinding<AttributeValue> m_alist = new FIXGRIDListBinding();
  List<AttributeValue> m_completeAlist = new ArrayList();
  FIXGRIDListBinding<Problem> m_plist = new FIXGRIDListBinding();
  
  String m_jsp;
  String m_previewUrl;
  int m_attributeMode = 0;
  int m_pageType = 0;
  IControlScenarioFilter m_controlScenarioFilter;
  
  String m_generationTemplate;
  
  boolean m_onlyExplicitPreview = false;
  BackInfos m_backInfos = new BackInfos();
  Date m_backInfosNow = new Date();
  
  String m_previewBgpaint = null;
  
  Trigger m_clearbuffertrigger = new Trigger();
  
  ModalPopup m_modalPopup;
  
  MacroFactory m_macroFactory;
  
  String m_styleName = "default";
  ValidValuesBinding m_styneNameVVB = new ValidValuesBinding();
  
  ModelessPopup m_modelessPopup;
  
  MyLongPollingFile m_longPollingFile;
  /**
   * -1 stands for no known save yet, so the first differing stamp triggers a wakeup.
   */
  private long m_lastSaveStamp = -1L;
  
  String m_commandLine = null;
  String m_commandLineArguments = null;
  Trigger m_commandLineTrigger = new Trigger();
  
  String m_runUrl = null;
  Trigger m_runTrigger = new Trigger();
  
  boolean m_nextPreviewWithHotDeploy = false;
  boolean m_nextPreviewWithResetBuffers = false;
  
  int m_viewTabbedLineValue = 0;
  
  /**
   * Static, so a width set in one editor applies to every Editor instance in the same JVM.
   */
  static int m_leftWidth = 250;
  static int m_rightWidth = 300;
  
  String m_attributeSearchValue = null;
  long m_attributeSerarchValueRequestCounter = -1L;
  String m_controlSearchText = null;
  
  PersonalizedValue m_previewURLParameters;
  
  int m_overlayIndex = 0;
  /**
   * The three overlay arrays are parallel and indexed by m_overlayIndex. They must keep the same
   * length, because onRepositionOverlay wraps by the anchor array's length.
   */
  String[] m_previewOverlayX = { "50%", "10", "50%", "100%-10" };
  String[] m_previewOverlayY = { "100%-10", "50%", "10", "50%" };
  String[] m_previewOverlayAnchor = { "centerbottom", "leftmiddle", "centertop", "rightmiddle" };
  
  EditorParamsUI m_paramsUI = new EditorParamsUI();
  RuntimeMessagesUI m_runtimeMessagesUI = null;
  
  CCToolbarCombi m_toolbarCombi = new CCToolbarCombi();
  ControlPaletteUI m_controlPalette = new ControlPaletteUI();
  TemplatePaletteUI m_templatePalette = new TemplatePaletteUI();
  int m_templateTabValue = 0;
  FileObserverThread m_fileObserverThread;
  boolean m_longPollingFilePopupIsShowing = false;
  
  public int getTemplateTabValue() {
    return m_templateTabValue; }
  
  public void setTemplateTabValue(int templateTabValue) {
    m_templateTabValue = templateTabValue;
  }
  
  public void onTemplateTabAction(ActionEvent event) {}
  
  /**
   * Tab 0 shows the control palette. Any other tab value shows the template palette.
   */
  public IPageBean getPalette() {
    if (m_templateTabValue == 0) {
      return m_controlPalette;
    }
    return m_templatePalette;
  }
  
  public ControlPaletteUI getControlPalette() {
    return m_controlPalette;
  }
  
  public TemplatePaletteUI getTemplatePalette() {
    return m_templatePalette;
  }
  
  public CCToolbarCombi getToolbarCombi() {
    return m_toolbarCombi;
  }
  
  /**
   * The personalization value defaults to true when missing. Even then, the toolbar only shows
   * while a node is selected.
   */
  public boolean getToolbarAvailable() {
    String pv = PersonalizedValueReader.instance().get("EditorShowToolbar(true)");
    boolean pvBoolean = ValueManager.decodeBoolean(pv, true);
    if (!pvBoolean) {
      return false;
    }
    if (m_selectedNode != null) {
      return true;
    }
    return false;
  }
  
  public String getPreviewOverlayX() {
    return m_previewOverlayX[m_overlayIndex];
  }
  
  public String getPreviewOverlayY() { return m_previewOverlayY[m_overlayIndex]; }
  
  public String getPreviewOverlayAnchor() {
    return m_previewOverlayAnchor[m_overlayIndex];
  }
  
  public void onShowDeployInfo(ActionEvent ae) {
    DeployInfoUI.showInModalPopup(this, m_projectInfo);
  }
  
  /**
   * Cycles through the four positions: bottom, left, top, right, then back to bottom.
   */
  public void onRepositionOverlay(ActionEvent event) {
    m_overlayIndex += 1;
    if (m_overlayIndex >= m_previewOverlayAnchor.length) {
      m_overlayIndex = 0;
    }
  }
  
  public String getControlSearchText() {
    return m_controlSearchText;
  }
  
  public void setControlSearchText(String controlSearchText) {
    m_controlSearchText = controlSearchText;
  }
  
  public String getPreviewURLParameters() {
    return m_previewURLParameters.getValue();
  }
  
  /**
   * A blank or whitespace-only entry is stored as null, so no empty parameter string is kept.
   */
  public void setPreviewURLParameters(String previewURLParameters) {
    if ((previewURLParameters != null) && (previewURLParameters.trim().length() == 0)) {
      previewURLParameters = null;
    }
    m_previewURLParameters.setValue(previewURLParameters);
  }
  
  /**
   * Only ATTRIBUTEMODE_ALL (1) and ATTRIBUTEMODE_FILLED (2) show the filter field. Favorites (0)
   * and any other value hide it.
   */
  public boolean getAttributeFilterVisible()
  {
    switch (m_attributeMode)
    {
    case 1:
    case 2:
      return true;
    default:
      return false;
    }
  }
  
  public long getAttributeFilterRequestCounter()
  {
    return m_attributeSerarchValueRequestCounter;
  }
  
  // Shows "filtered / total" when the attribute list is filtered
  public String getAttributeFilterBgpaint()
  {
    String result = null;
    if (m_alist.getItems().size() != m_completeAlist.size())
    {
      String text = m_alist.getItems().size() + " / " + m_completeAlist.size();
      result = "write(100%-5,50%," + text + ",10,#800000,rightmiddle)";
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
  
  /**
   * A fresh focus counter makes the client move focus back into the search field after clearing.
   */
  public void onAttributeSearchClearAction(ActionEvent event) {
    m_attributeSearchValue = null;
    applyAttributeFilter();
    m_attributeSerarchValueRequestCounter = RequestFocusManager.getNewRequestFocusCounter();
  }
  
  /**
   * Hidden for null or empty input. A value of only spaces still shows the clear button.
   */
  public boolean getAttributeSearchClearRendered() {
    if (m_attributeSearchValue == null) {
      return false;
    }
    if (m_attributeSearchValue.length() == 0) {
      return false;
    }
    return true;
  }
  
  public int getAttributeMode()
  {
    return m_attributeMode;
  }
  
  public void setAttributeMode(int value)
  {
    m_attributeMode = value;
  }
  
  /**
   * The minimum of 10 applies only on read. The stored value may be smaller.
   */
  public int getLeftWidth()
  {
    if (m_leftWidth < 10) {
      return 10;
    }
    return m_leftWidth;
  }
  
  public void setLeftWidth(int leftWidth) {
    m_leftWidth = leftWidth;
  }
  
  /**
   * Same lower bound of 10 as the left width, applied only on read.
   */
  public int getRightWidth() {
    if (m_rightWidth < 10) {
      return 10;
    }
    return m_rightWidth;
  }
  
  public void setRightWidth(int rightWidth) {
    m_rightWidth = rightWidth;
  }
  
  public String getPage()
  {
    return m_page;
  }
  
  public ProjectInfo getProjectInfo()
  {
    return m_projectInfo;
  }
  
  public ENUMFileMode getFileMode()
  {
    return m_fileMode;
  }
  
  public int getViewTabbedLineValue()
  {
    return m_viewTabbedLineValue;
  }
  
  public void setViewTabbedLineValue(int viewTabbedLineValue)
  {
    m_viewTabbedLineValue = viewTabbedLineValue;
  }
  
  public void setPreviewWithRowVisible(boolean value)
  {
    m_tools.setPreviewWithRowVisible(value);
  }
  
  public boolean getPreviewWithRowVisible()
  {
    return m_tools.getPreviewWithRowVisible();
  }
  
  public void setPreviewWithRenderedTrue(boolean value)
  {
    m_tools.setPreviewWithRenderedTrue(value);
  }
  
  public boolean getPreviewWithRenderedTrue()
  {
    return m_tools.getPreviewWithRenderedTrue();
  }
  
  public Trigger getClearbuffertrigger() {
    return m_clearbuffertrigger;
  }
  
  public void setOnlyExplicitPreview(boolean value) {
    m_onlyExplicitPreview = value;
  }
  
  public boolean getOnlyExplicitPreview() {
    return m_onlyExplicitPreview;
  }
  
  public String getTitlebar() {
    return "Layout Editor - " + m_page;
  }
  
  public String getToolsPage() {
    return m_toolsPage;
  }
  
  public void setJsp(String value) {
    m_jsp = value;
  }
  
  public String getJsp() {
    return m_jsp;
  }
  
  public void setToolIndex(int value) {
    m_toolIndex = value;
  }
  
  public int getToolIndex() {
    return m_toolIndex;
  }
  
  public void setPreviewUrl(String value) {
    m_previewUrl = value;
  }
  
  public String getPreviewUrl() {
    return m_previewUrl;
  }
  
  public String getPreviewWidth() {
    return m_tools.getPreviewWidth();
  }
  
  public void setPreviewWidth(String value) {
    m_tools.setPreviewWidth(value);
  }
  
  /**
   * The dispatcher and its top owner must both be Tools, otherwise the casts throw
   * ClassCastException. The editor registers itself with the dispatcher before anything else.
   */
  public Editor(IWorkpageDispatcher dispatcher)
  {
    super(dispatcher);
    ((Tools)dispatcher).setEditor(this);
    m_tools = ((Tools)dispatcher.getTopOwner());
    // Swing is the default. An FX client overrides the RISC check, because FX is tested first.
    m_controlScenarioFilter = new ControlScenarioFilterSwing();
    if (HttpSessionAccess.checkIfCurrentClientJavaTypeIsFX()) {
      m_controlScenarioFilter = new ControlScenarioFilterFX();
    } else if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc(HttpSessionAccess.getCurrentRequest())) {
      m_controlScenarioFilter = new ControlScenarioFilterRISC();
    }
    if (HttpSessionAccess.checkIfCurrentClientJavaTypeIsFX()) {
      m_styleName = "defaultfx";
    } else if (HttpSessionAccess.checkIfCurrentClientJavaTypeIsRisc()) {
      m_styleName = "defaultrisc";
    }
  }
}
