/*
 * Creates a new, empty layout definition XML file and opens it in the editor. prepare stores the
 * project, a relative directory, a file mode and a callback, and the page sets the new name
 * through setNewPageName. onTestAction runs createLayout, which checks the name, builds the
 * relative file name, resolves it under the webcontent or property files directory depending on
 * the mode, refuses to overwrite, writes the file in UTF-8, and passes the relative name to the
 * callback. Any failure ends as an error message in the status bar.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass(expressionBase="#{t.TestCreationToolUI}")
public class TestCreationToolUI 
  extends PageBean
  implements Serializable, IPageCreationTool
{
  @Override
  public String	getPageName() 
  { 
    return "/editor/testCreationTool.jsp"; 
  }
  
  @Override
  public String getRootExpressionUsedInPage() 
  { 
    return "#{t.TestCreationToolUI}"; 
  }
  
  ICallBack m_callBack;
  
  ProjectInfo m_projectInfo;
  
  String m_relDir;
  
  ENUMFileMode m_fileMode;
  
  @Override
  public void prepare ( ProjectInfo projectInfo, String relDir, ENUMFileMode fileMode, ICallBack callBack )
  {
    m_projectInfo = projectInfo;
    m_relDir = relDir;
    m_fileMode = fileMode;
    m_callBack = callBack;
  }
    
  public String getRelDir() 
  {
    return m_relDir;
  }

  public ENUMFileMode getFileMode() 
  {
    return m_fileMode;
  }
  
  String m_newPageName;
  
  public String getNewPageName() {
    return m_newPageName;
  }

  public void setNewPageName(String value) {
    this.m_newPageName = value;
  }

  

  /**
   * Catching Throwable also turns the Error from an unhandled file mode into a status bar message.
   */
  public void onTestAction ( ActionEvent event )
  {
    try
    {
      createLayout();
    }
    catch ( Throwable t )
    {
      Statusbar.outputError(t.toString());
    }
  }
  
  private void createLayout ()
    throws Exception
  {
    // The name is encoded first and written back to the field, so the page shows the encoded name
    // and the later checks test it.
    m_newPageName = ValueManager.encodeIntoValidFileName(m_newPageName);
    if ( ValueManager.isEmpty(m_newPageName))
      throw new Exception("No page name defined.");
    if ( m_newPageName.contains("/"))
      throw new Exception("Wrong page name. Only define simple file name!");
    if ( m_newPageName.contains("."))
      throw new Exception("Wrong page name. Extension is added by this program...");
    
    // For relDir "/pages" and name "test" this gives "/pages/test.xml".
    String layoutRelName = m_relDir + "/" + m_newPageName + ".xml";
    layoutRelName = ValueManager.encodeIntoValidFileName(layoutRelName);
    
    String layoutFullFileName = null;
    // The file mode picks the base directory; any mode other than WEBCONTENT or SOURCES throws an
    // Error.
    switch ( m_fileMode )
    {
      case WEBCONTENT:
        layoutFullFileName = m_projectInfo.getWebcontentdirectory() + "/" + layoutRelName;
        layoutFullFileName = ValueManager.encodeIntoValidFileName(layoutFullFileName);
        break;
      case SOURCES:
        layoutFullFileName = m_projectInfo.getPropertyfilesdirectory()+ "/" + layoutRelName;
        layoutFullFileName = ValueManager.encodeIntoValidFileName(layoutFullFileName);
        break;
      default:
        throw new Error ("Should never happen.");
    }
    
    String layout = "<t:layoutdefinition xmlns:t=\"http://www.captaincasa.com/controllibrary/t\">\n" +
                    "<t:row/>\n" +
                    "</t:layoutdefinition>";
    
    // If the file exists, nothing is written and the exception message names the full path.
    if ( FileManager.checkIfFileExists(layoutFullFileName))
      throw new Exception ("File already exists: " + layoutFullFileName );
    
    FileManager.writeUTF8File(layoutFullFileName,layout,true);
    
    // The callback gets the relative name, not the full path.
    m_callBack.openPageInEditor(layoutRelName);
  }
}
