/*
 * Backs a popup page in which the user browses a project's resource folder and picks an image,
 * whose path relative to that folder is passed to a listener. prepare must run first: it stores
 * the project info, picks the tab (web content or sources) and points the embedded server file
 * browser at that tab's root. The browser's navigation callback tracks the navigated file, and
 * selection or the take-over actions forward its URL. For SVG files a second URL form encodes the
 * path, background color and size. The constructor registers a reader with SVGImageManager so SVG
 * files under the current root can be read by path, and close unregisters it.
 */
package org.daltenia.editor;

import java.io.File;
import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.defaultscreens.ServerFileBrowser;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.image.SVGImageManager;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass (expressionBase="#{t.EditorImage}")
public class EditorImage
    extends PageBean
    implements Serializable
{
    public interface IListener
    {
        public void reactOnImageSelected(String imagePath);
    }
    
    private IListener m_listener;
    
    /**
     * Constructor on the class.
     */
    public EditorImage()
    {
        m_fileSelectionUI.setPadding("0");
        m_fileSelectionUI.setBorder("0");
        SVGImageManager.addSVGSourceReader(m_projectSVGReader);
    }
    
    
    @Override
    public String getPageName()
    {
        return "/editor/editorimage.jsp";
    }
    

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.EditorImage}";
    }

	// Opens the bean as an undecorated 500x500 modeless popup that closes on a click outside. Both
	// picking an image and the user closing the popup call close() and closePopup, so the SVG
	// reader is unregistered either way, and on a pick the caller's listener receives the URL
	// after the popup is gone.
	public static void openAsModelessPopup(final IPageBean opener, final ProjectInfo projectInfo, final IListener imageListener)
	{
		final EditorImage ei = new EditorImage();
		ei.prepare(projectInfo, null, new IListener()
        {
            public void reactOnImageSelected(String image)
            {
	        	ei.close();
	        	opener.closePopup(ei);
	        	imageListener.reactOnImageSelected(image);
            }
        });
		ModelessPopup p = opener.openModelessPopup(ei, "", 500, 500, new ModelessPopup.IModelessPopupListener()
        {
            public void reactOnPopupClosedByUser()
            {
            	ei.close();
            	opener.closePopup(ei);                
            }
        });
		p.setUndecorated(true);
		p.setCloseonclickoutside(true);		
	}
	
    // access of data
    //--------------------------------------------------------------------------
    String m_explanation;
    // Must be called before the page renders, because getCurrentRootPath and preselectFileMode
    // read m_projectInfo, and preselectFileMode does so without a null check.
    public void prepare(ProjectInfo projectInfo, String explanation, IListener listener)
    {
    	m_projectInfo = projectInfo;
    	m_explanation = explanation;
        m_listener = listener;
        preselectFileMode();
        refreshFileSelection();
    }
    
    ProjectInfo m_projectInfo;
    public boolean getRenderedResourcesWebContent()
    {
    	// Without project info both tabs are shown.
    	return m_projectInfo != null ? m_projectInfo.getResourcesInWebContent() : true;
    }
    public boolean getRenderedResourcesSource()
    {
    	return m_projectInfo != null ? m_projectInfo.getResourcesInSource() : true;
    }

    // Unregisters the SVG reader added in the constructor; until this runs, SVGImageManager keeps
    // a reference to this bean through the inner reader.
    public void close()
    {
    	SVGImageManager.removeSVGSourceReader(m_projectSVGReader);
        m_projectSVGReader = null;
    }
    
    // An inner class, so SVGImageManager reads through this bean's current root, which changes
    // with the selected tab.
    public class ProjectSVGReader
        implements SVGImageManager.ISVGSourceReader
    {
        public String readSVG(String path)
        {
            return EditorImage.this.readProjectSVG(path);
        }
    }
    
    ServerFileBrowser m_fileSelectionUI               = new             ServerFileBrowser();
    
    // Background color and edge length in pixels that getSvgImageURL writes into the SVG URL.
    String            m_svgBackground                 = "#606060";
    int               m_svgSize                       = 16;

    // Null while a directory, or nothing, is navigated; set by the browser's navigation callback
    // in refreshFileSelection.
    File              m_navigatedFile                 = null;
    
    ProjectSVGReader  m_projectSVGReader              = new ProjectSVGReader();
    
    // Chooses the resource root through getCurrentRootPath; preselectFileMode may change it during
    // prepare.
    ENUMFileMode      m_tabValue                      = ENUMFileMode.WEBCONTENT;




    
    // access for data
    //--------------------------------------------------------------------------
    /* Service
     */
    public ServerFileBrowser getFileSelectionUI()
    {
        return m_fileSelectionUI;
    }
    
    /* Service
     */
    public String getImageURL()
    {
        if (m_navigatedFile == null)
            return null;
        // Cuts off the root path but keeps its last character, so a root ending with '/' leaves a
        // leading slash: an encoded path "/p/res/img/a.png" under the root "/p/res/" (7 chars)
        // gives substring(6) = "/img/a.png".
        String filePath = m_navigatedFile.getAbsolutePath();
        filePath = ValueManager.encodeIntoValidFileName(filePath, false);
        return filePath.substring(getCurrentRootPath().length()-1);
    }

    /* Service
     */
    public String getSvgImageURL()
    {
        String imageURL = getImageURL();
        if (imageURL == null)
            return null;
        // Drops the leading character and the last four, meant for the ".svg" suffix, then turns
        // separators into dots: "/img/a.svg" becomes "img/a", then "img.a", and with the default
        // fields the result is "/img.a.#606060.16x16.ccsvg".
        imageURL = imageURL.substring(1, imageURL.length() - 4);
        imageURL = imageURL.replace("/",  ".");
        imageURL = imageURL + "." + m_svgBackground + "." + m_svgSize + "x" + m_svgSize + ".ccsvg";
        return "/" + imageURL;
    }
    
    /* Attribute
     */
    public int getSvgSize()
    {
        return m_svgSize;
    }

    /* Attribute
     */
    public void setSvgSize(int value)
    {
        m_svgSize = value;
    }
    
    public String getSvgBackground()
    {
        return m_svgBackground;
    }

    /* Attribute
     */
    public void setSvgBackground(String value)
    {
        m_svgBackground = value;
    }
    
    /* Attribute
     */
    public ENUMFileMode getTabValue()
    {
        return m_tabValue;
    }
    
    /* Attribute
     */
    public void setTabValue(ENUMFileMode tabValue)
    {
        m_tabValue = tabValue;
    }

    /* Service
     */
    public boolean getSvgSectionAvailable()
    {
        // True only for a navigated file whose name ends in ".svg".
        if (   m_navigatedFile != null
            && m_navigatedFile.getName().endsWith(".svg"))
            return true;
        
        return false;
    }

    
    // methods of the client
    //--------------------------------------------------------------------------
    /* Action
     */
    public void onTakeOverAction(ActionEvent event)
    {
        // With no navigated file it shows an alert and notifies no one; otherwise it passes the
        // same relative URL that the selection callback would.
        if (getImageURL() == null)
        {
           Statusbar.outputAlert("No image selected.");
           return;
        }
        if (m_listener != null)
            m_listener.reactOnImageSelected(getImageURL());
    }

    /* Action
     */
    public void onTakeOverSVGAction(ActionEvent event)
    {
        // Passes the .ccsvg form of the URL instead of the file path.
        if (getSvgImageURL() == null)
        {
            Statusbar.outputAlert("No SVG image selected.");
            return;
        }
        if (m_listener != null)
            m_listener.reactOnImageSelected(getSvgImageURL());
    }
    
    /* Action
     */
    public void onFileModeAction(ActionEvent event)
    {
        // Re-points the file browser at the root of the tab just chosen.
        refreshFileSelection();
    }
    
    // services
    //--------------------------------------------------------------------------
    public String readProjectSVG(String path)
    {
        // Resolves the path that SVGImageManager asks for against the current tab's root, e.g. the
        // root "/p/res" and "img/a.svg" give "/p/res/img/a.svg".
        String filePath = getCurrentRootPath() + "/" + path;
        String svg = FileManager.readUTF8File(filePath, true);
        return svg;
    }
    
    // internal
    //--------------------------------------------------------------------------
    private void preselectFileMode()
    {
    	// When both resource kinds exist WEBCONTENT wins, because it is checked last; when neither
    	// exists, the tab keeps its current value.
    	if (m_projectInfo.getResourcesInSource())
    		m_tabValue = ENUMFileMode.SOURCES;
    	if (m_projectInfo.getResourcesInWebContent())
    		m_tabValue = ENUMFileMode.WEBCONTENT;
    }
    
    private String getCurrentRootPath()
    {
        return Logic.getProjectResourcesRootDirectory(m_projectInfo, m_tabValue);
    }
    
    private void refreshFileSelection()
    {
        // prepare the source file selection UI
        String rootPath = getCurrentRootPath(); 
        // Each refresh passes a new browser listener; selecting reports a URL only while a file,
        // not a directory, is navigated.
        m_fileSelectionUI.prepare(rootPath, m_explanation, new ServerFileBrowser.IListener()
        {
            public void reactOnSelection(File file)
            {
                if (getImageURL() != null)
                {
                    if (m_listener != null)
                        m_listener.reactOnImageSelected(getImageURL());
                }
            }

            public void reactOnNavigation(File file)
            {
                // A directory clears the navigated file, so getImageURL returns null and the
                // take-over actions show an alert.
                if (file.isDirectory())
                    m_navigatedFile = null;
                else
                    m_navigatedFile = file;
            }
        });
    }
}
