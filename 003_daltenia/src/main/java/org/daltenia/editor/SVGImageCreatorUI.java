/*
 * Lets a user pick an SVG icon from a server icon explorer, recolor it and optionally resize it,
 * preview the result, and save it either as a download or into the project's web content or source
 * resources. The constructor wires the explorer so that each selection runs selectIcon, which
 * stores the file and calls updateImage. updateImage rebuilds m_svg, the one string that the
 * registered buffered content serves for the preview and that the project save writes. getImageURL
 * appends a counter so that each successful rebuild yields a different URL. prepare must supply
 * the ProjectInfo before the project save or file browser actions are used.
 */
package org.daltenia.editor;

import java.io.File;
import java.io.Serializable;

import org.daltenia.ccaddons.pbc.CCServerIconExplorer;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.bufferedcontent.BufferedContentMgr;
import org.daltenia.jsfserver.bufferedcontent.DefaultBufferedContent;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.defaultscreens.ServerFileBrowser;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.events.BaseActionEventValueHelp;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.image.SVGImageManager;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

@CCGenClass (expressionBase="#{t.SVGImageCreatorUI}")
public class SVGImageCreatorUI extends WorkpageDispatchedPageBean implements Serializable {

    public SVGImageCreatorUI(IWorkpageDispatcher workpageDispatcher) {
        super(workpageDispatcher);
        // The extension list is cleared first so that the explorer offers svg files only.
        m_imageSelectorUI.getExtensions().clear();
        m_imageSelectorUI.getExtensions().add("svg");
        m_imageSelectorUI.prepare(new CCServerIconExplorer.IListener(){

            public void reactOnIconSelection(File file) {
                selectIcon (file);
            }
        });
        
        // Registering the buffered content gives getImageURL a URL to serve. Because no file is
        // selected yet, this first updateImage lands in its catch branch, so m_svg starts as the
        // empty svg element.
        BufferedContentMgr.add(m_bufferedContent);
        updateImage ();
    }

    private IListener m_listener;
    
    CCServerIconExplorer m_imageSelectorUI = new CCServerIconExplorer (); 
    // Current SVG text, written only by updateImage. The buffered content serves it and
    // saveFileNameInProject writes it.
    String m_svg; 
    MyBufferedContent m_bufferedContent = new MyBufferedContent ();
    // Raised on each successful rebuild and appended to the preview URL, so the URL changes
    // whenever the image does.
    int m_urlUpdateCounter = 0;
    // Passed to SVGImageManager.updateSVG on the next rebuild. Setting it does not rebuild the
    // image by itself.
    String m_pathColor;
    File m_selectedFile = null;
    String m_projectFileName;
    String m_projectSourceFileName;
    String m_fileName;
    ProjectInfo m_projectInfo;
    
    Trigger m_downloadTrigger = new Trigger ();

    // Target size, used only when m_adaptSize is true; otherwise updateImage passes -1 for both
    // width and height.
    int m_imageHeight = 16;
    int m_imageWidth = 16;
    
    boolean m_adaptSize = false;
    
    public static interface IListener
    {
    }
    
    // Serves the current m_svg through the buffered content manager as an SVG resource.
    public class MyBufferedContent extends DefaultBufferedContent
    {
        /**
         * Returns null when there is no SVG text. The catch exists because getBytes with a charset
         * name declares a checked exception, which is rethrown as an Error.
         */
        public byte[] getContent() {
            if (m_svg == null)
                return null;
            try
            {
                return m_svg.getBytes("UTF-8");
            }
            catch (Throwable t)
            {
                throw new Error (t);
            }
        }

        public String getContentType() {
            return "image/svg+xml";
        }
        
    }
    
    //<editor-fold defaultstate="collapsed" desc="generated code">
    public String getPageName() {
        return "/editor/svgimagecreator.jsp";
    }

    public String getRootExpressionUsedInPage() {
        return "#{t.SVGImageCreatorUI}";
    }

    //</editor-fold>:e5*MKqm2gAADC/43JcAAAAp

    public void prepare (ProjectInfo projectInfo, IListener listener)
    {
        m_listener = listener;
        m_projectInfo = projectInfo;
    }
    
    public boolean getRenderedResourcesWebContent ()
    {
        return m_projectInfo != null ? m_projectInfo.getResourcesInWebContent() : false;
    }
    public boolean getRenderedResourcesSource ()
    {
        return m_projectInfo != null ? m_projectInfo.getResourcesInSource() : false;
    }
    
    public CCServerIconExplorer getImageSelectorUI ()
    {
        return m_imageSelectorUI;
    }
    
    public String getImageURL ()
    {
        // Adds the counter as a query parameter with the right separator. For example, "content"
        // becomes "content?counter=3", and "content?id=7" becomes "content?id=7&counter=3".
        String url = m_bufferedContent.getURL();
        if (url.contains("?") == false)
            url += "?";
        else
            url += "&";
        url += "counter=" + m_urlUpdateCounter;
        return url;
    }
    
    public String getPathColor ()
    {
        return m_pathColor;
    }
    public void setPathColor (String value)
    {
        m_pathColor = value;
    }
    
    public boolean getAdaptSize ()
    {
        return m_adaptSize;
    }
    public void setAdaptSize (boolean adapteSize)
    {
        m_adaptSize = adapteSize;
    }
    
    // Tied to whether an icon has been picked, not to the content of m_svg.
    public boolean getSaveEnabled ()
    {
        return m_selectedFile != null;
    }
    
    // Applies the current color and size settings; their setters do not rebuild the image
    // themselves.
    public void onImageUpdateAction (ActionEvent actionEvent)
    {
        updateImage ();
    }

    //<editor-fold defaultstate="collapsed" desc="generated method">
    public void onProjectSourceFileNameAction(ActionEvent event) {
        // Only the value-help form of the event opens the browser; any other action event does
        // nothing.
        if ((Object) event instanceof BaseActionEventValueHelp) {
            openFileSelection(m_projectInfo.getPropertyfilesdirectory(), ENUMFileMode.SOURCES);
        }
    }
    //</editor-fold>:f1*5p3thqGrLGMQx3+1pUdGXA
    
    private void openFileSelection (final String directory, final ENUMFileMode fileMode)
    {
        // Opens a server file browser rooted at directory in an undecorated modeless popup. The
        // chosen file is stored as a path relative to that directory, in the name field that
        // matches fileMode.
        final ServerFileBrowser sfb = new ServerFileBrowser ();
        sfb.prepare(directory, null, new ServerFileBrowser.IListener (){
            public void reactOnSelection(File file) {
                // Both paths are encoded the same way so that cutting off the prefix's length
                // leaves the part below the directory. For example, an encoded directory "/p/web"
                // and file "/p/web/icons/a.svg" leave "/icons/a.svg", and a slash is added only
                // when the cut leaves none.
                String prefix = new File (directory).getAbsolutePath();
                prefix = ValueManager.encodeIntoValidFileName(prefix, true);
                String value = file.getAbsolutePath();
                value = ValueManager.encodeIntoValidFileName(value, false);
                value = value.substring(prefix.length(), value.length());
                if (value.startsWith("/") == false)
                    value = "/" + value;
                // WEBCONTENT fills the web content name; any other mode fills the source name.
                if (fileMode == ENUMFileMode.WEBCONTENT)
                    m_projectFileName = value;
                else
                    m_projectSourceFileName = value;
                // The popup closes after a selection, while navigation events are ignored. It also
                // closes when the user dismisses it or clicks outside it.
                closePopup(sfb);
            }

            public void reactOnNavigation(File file) {
            }
        });
        ModelessPopup p = openModelessPopup(sfb, "", 300, 400, null);
        p.setPopupListener(new ModelessPopup.IModelessPopupListener () {
            public void reactOnPopupClosedByUser() {
                closePopup(sfb);
            }
        });
        p.setCloseonclickoutside(true);
        p.setUndecorated(true);
    }
    
    //<editor-fold defaultstate="collapsed" desc="generated method">
    public void onProjectFileNameAction(ActionEvent event) {
        if ((Object) event instanceof BaseActionEventValueHelp) {
            openFileSelection(m_projectInfo.getWebcontentdirectory(), ENUMFileMode.WEBCONTENT);
        }
    }
    //</editor-fold>:f1*JqBff5fzbE+pco2+rostcw
    
    public String getProjectFileName ()
    {
        return m_projectFileName;
    }
    public void setProjectFileName (String value)
    {
        m_projectFileName = value;
    }
    
    public String getProjectSourceFileName() {
        return m_projectSourceFileName;
    }

    public void setProjectSourceFileName(String projectSourceFileName) {
        this.m_projectSourceFileName = projectSourceFileName;
    }

    public void onSave (ActionEvent actionEvent)
    {
        // Only fires the trigger exposed by getDownloadTrigger; nothing is written on the server
        // here.
        m_downloadTrigger.trigger();
    }

    public String getFileName ()
    {
        return m_fileName;
    }
    public void setFileName (String value)
    {
        m_fileName = value;
    }
    
    public Trigger getDownloadTrigger ()
    {
        return m_downloadTrigger;
    }
    
    public int getImageHeight ()
    {
        return m_imageHeight;
    }
    public void setImageHeight (int value)
    {
        m_imageHeight = value;
    }
    public int getImageWidth ()
    {
        return m_imageWidth;
    }
    public void setImageWidth (int value)
    {
        m_imageWidth = value;
    }
    
    //<editor-fold defaultstate="collapsed" desc="generated method">
    public void onSaveProject(ActionEvent event) {
        // A missing or empty name stops with an alert. Otherwise ".svg" is appended when absent,
        // so "icons/star" is stored back as "icons/star.svg".
        if (m_projectFileName == null || m_projectFileName.length() == 0) {
            Statusbar.outputAlert("Please define file name");
            return;
        }
        if (m_projectFileName.endsWith(".svg") == false) {
            m_projectFileName = m_projectFileName + ".svg";
        }
        
        // If the file already exists, the write waits for the YES callback and NO leaves the file
        // untouched. The callback reads m_projectFileName at the moment YES is pressed.
        if (Logic.checkIfResourceFileExists(m_projectInfo, m_projectFileName, ENUMFileMode.WEBCONTENT)) {
             YESNOPopup.createInstance("Icon file already exists", "Do you really want to overwrite file " + m_projectFileName + " ?", new YESNOPopup.IYesNoListener() {  
                public void reactOnYes() {
                    saveFileNameInProject(m_projectFileName, ENUMFileMode.WEBCONTENT);
                }

                public void reactOnNo() {
                }
            });           
        } else {
            saveFileNameInProject(m_projectFileName, ENUMFileMode.WEBCONTENT);
        }    
    }
    //</editor-fold>:e1*5p3thqGrLGMQx3+1pUdGXA
    
    
    //<editor-fold defaultstate="collapsed" desc="generated method">
    public void onSaveProjectInSources (ActionEvent event) {
        // Same flow as onSaveProject, but it checks and writes in the source resources area
        // (SOURCES mode) using the source file name.
        if (m_projectSourceFileName == null || m_projectSourceFileName.length() == 0) {
            Statusbar.outputAlert("Please define file name");
            return;
        }
        if (m_projectSourceFileName.endsWith(".svg") == false) {
            m_projectSourceFileName = m_projectSourceFileName + ".svg";
        }
        
        if (Logic.checkIfResourceFileExists(m_projectInfo, m_projectSourceFileName, ENUMFileMode.SOURCES)) {
             YESNOPopup.createInstance("Icon file already exists", "Do you really want to overwrite file " + m_projectSourceFileName + " ?", new YESNOPopup.IYesNoListener() {  
                public void reactOnYes() {
                    saveFileNameInProject(m_projectSourceFileName, ENUMFileMode.SOURCES);
                }
                
                public void reactOnNo() {
                }
            });         
        } else {
            saveFileNameInProject(m_projectSourceFileName, ENUMFileMode.SOURCES);
        }    
    }
    //</editor-fold>:i1*BFFEacstOShlbZ1u6s0Hqw
    
    private void selectIcon (File file)
    {
        m_selectedFile = file;
        updateImage ();
    }
    
    private void updateImage ()
    {
        try
        {
            // Any failure here falls back to an empty svg element and leaves the counter
            // unchanged. This includes having no selected file (getAbsolutePath on null throws), a
            // read error or an updateSVG error.
            m_svg = FileManager.readUTF8File(m_selectedFile.getAbsolutePath(), true);
            int svgWidth = -1;
            int svgHeight = -1;
            // With adaptation off, -1 is passed for both dimensions instead of the stored size.
            if (m_adaptSize)
            {
                svgWidth = m_imageWidth;
                svgHeight = m_imageHeight;
            }
            m_svg = SVGImageManager.updateSVG(m_svg, null, m_pathColor, svgWidth, svgHeight);   
            m_urlUpdateCounter ++;
         }
        catch (Throwable t)
        {
            m_svg = "<svg xmlns=\"http://www.w3.org/2000/svg\"/>";
        }
    }
    
    // Removes one attribute from the opening svg tag by plain string search. For "width" on <svg
    // width="16" height="16">, it finds the text ' width="', then the quote that closes the value,
    // and joins the two outer parts into <svg height="16">. The input comes back unchanged if the
    // attribute lies outside that tag or if anything throws.
    private String removeSVGAttribute (String svg, String attribute)
    {
        try
        {
            // Only the first "<svg " followed by a space is searched, and the attribute counts
            // only if it starts before that tag's closing ">".
            int indexSVGBegin = svg.indexOf("<svg ");
            int indexSVGEnd = svg.indexOf(">",indexSVGBegin);

            String attSearchString = " " + attribute + "=\"";
            int indexAttBegin = svg.indexOf(attSearchString, indexSVGBegin);
            if (indexAttBegin < 0 || indexAttBegin > indexSVGEnd)
                return svg; // not there
            int indexAttEnd = svg.indexOf("\"", indexAttBegin+attSearchString.length()) + 1;
            
            svg = svg.substring (0, indexAttBegin) + svg.substring(indexAttEnd);
            
            return svg;
        }
        catch (Throwable t)
        {
            return svg;
        }
    }
    
    private void saveFileNameInProject(String path, ENUMFileMode fileMode)
    {
        try {
            byte[] content;
            // Writes exactly what the last updateImage produced. Any exception during encoding,
            // saving or deploying is shown in an 800-wide alert that contains the exception text.
            content = m_svg.getBytes("UTF-8");
            Logic.saveAndDeployResourceFile(m_projectInfo, path, content, fileMode);
        } catch (Throwable t) {
            ModalPopup p = Statusbar.outputAlert("Problem: " + t);
            p.setWidth(800);
        }
    }

}
