/*
 * Renders one font glyph, chosen by hexcode, font family, color and size, into a PNG of fixed icon
 * width and height. The result is offered either as a browser download through a buffered content
 * entry or as a file written under the project's web content directory. Hexcode or font family
 * changes, as well as explicit refresh actions, call refreshImage, which rebuilds the PNG bytes
 * and their hex form; the hex string also decides whether saving is enabled. Value help actions
 * open modeless popups for choosing a hexcode or a target file.
 */
package org.daltenia.editor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;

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
import org.daltenia.jsfserver.elements.events.BaseActionEventFlush;
import org.daltenia.jsfserver.elements.events.BaseActionEventValueHelp;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.image.FontImageCreator;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Creates PNG icon images from font icons, for download or for saving into the project
 * 
 */
@CCGenClass(expressionBase = "#{t.AwesomeIconCreatorUI}") public  class AwesomeIconCreatorUI 
   extends PageBean 
   implements Serializable 
{
  // listener
  // //////////////////////////////////////////////////////////////////////////
  public interface IListener
  {
  }
  
  // property definition
  // /////////////////////////////////////////////////////////////////////////
  private IListener m_listener;
  
  /**
   * This is null when prepare received no project. onProjectFilNameAction and onSaveProject
   * dereference it, so both rely on it being set.
   */
  ProjectInfo m_projectInfo; 
  
  /**
   * Canvas size of the resulting PNG; the glyph is centred on it independently of m_size.
   */
  int m_iconHeight = 16;
  int m_iconWidth = 16;
  /**
   * Hex encoding of m_imageBytes. It is reset to null at the start of every refreshImage and set
   * again only on success, so non-null means the last refresh produced an image.
   */
  String m_imageHex;
  byte [] m_imageBytes;
  /**
   * Font size passed to the glyph renderer, and also used to build the proposed project path.
   */
  int m_size = 16;
  String m_color = "#404040";
  String m_hexcode;
  /**
   * Registered with BufferedContentMgr in the constructor, this entry serves m_imageBytes as PNG
   * at the URL returned by getDownloadURL.
   */
  MyDownloadContent m_downloadContent = new MyDownloadContent();
  Trigger m_downloadTrigger = new Trigger();
  String m_fileName;
  String m_projectFileNameProposal;
  String m_projectFileName;
  String m_fontFamily = "FontAwesome"; 

  
  public class MyDownloadContent
  extends DefaultBufferedContent
  {
	    /**
	     * Returns the field itself, so a download delivers whatever refreshImage last stored, or
	     * null before the first render.
	     */
	    public byte[] getContent() 
	    {
	      return m_imageBytes;
	    }
	    
	    public String getContentType()
	    {
	      return "image/png";
	    }
	    
  }
  
  public AwesomeIconCreatorUI() 
  {
	  // Registration happens once per bean; getDownloadURL reads its URL from this registered
	  // entry.
	  BufferedContentMgr.add(m_downloadContent);
  }
  
  // supplementing access to the underlying page
  // //////////////////////////////////////////////////////////////////////////
  public String getPageName()
  {
    return "/editor/awesomeiconcreator.jsp";
  }
  
  public String getRootExpressionUsedInPage()
  {
    return "#{t.AwesomeIconCreatorUI}";
  }
  
  // prepare and listener
  // /////////////////////////////////////////////////////////////////////////
  public void prepare(ProjectInfo pi, IListener listener)
  {
    this.m_listener = listener;
    m_projectInfo = pi;
  }
  
  // getter / setters
  // /////////////////////////////////////////////////////////////////////////
  public int getIconHeight()
  {
    return m_iconHeight;
  }
  
  public void setIconHeight(int value)
  {
    m_iconHeight = value;
  }
  
  public int getIconWidth()
  {
    return m_iconWidth;
  }
  
  public void setIconWidth(int value)
  {
    m_iconWidth = value;
  }
  
  public String getImageHex()
  {
    return m_imageHex;
  }
  
  public void setImageHex(String value)
  {
    m_imageHex = value;
  }
  
  public int getSize()
  {
    return m_size;
  }
  
  public void setSize(int value)
  {
    m_size = value;
  }
  
  public String getColor()
  {
    return m_color;
  }
  
  public void setColor(String value)
  {
    m_color = value;
  }
  
  public String getHexcode()
  {
    return m_hexcode;
  }
  
  public void setHexcode(String value)
  {
    m_hexcode = value;
  }
  
  public String getFileName()
  {
    return m_fileName;
  }
  
  public void setFileName(String value)
  {
    m_fileName = value;
  }
  
  public Trigger getDownloadTrigger()
  {
	  return m_downloadTrigger;
  }
  
  public String getDownloadURL()
  {
	  return m_downloadContent.getURL();
  }
  
  public String getProjectFileNameProposal()
  {
    return m_projectFileNameProposal;
  }
  
  public void setProjectFileNameProposal(String value)
  {
    m_projectFileNameProposal = value;
  }
  
  public String getProjectFileName()
  {
    return m_projectFileName;
  }
  
  public void setProjectFileName(String value)
  {
    m_projectFileName = value;
  }
  
  public String getFontFamily()
  {
    return m_fontFamily;
  }
  
  public void setFontFamily(String value)
  {
    m_fontFamily = value;
  }

  
  public boolean getSaveProjectActive()
  {
	  return m_projectInfo != null;
  }
  
  public boolean getSaveEnabled()
  {
	  if (m_imageHex != null)
		  return true;
	  return false;
  }
  
  // action handling
  // /////////////////////////////////////////////////////////////////////////
  public void onProjectFilNameAction(ActionEvent event)
  {
      // Only value help opens the file browser; other event types are ignored.
      if (event instanceof BaseActionEventValueHelp) 
      {
          ServerFileBrowser sfb = new ServerFileBrowser();
          sfb.prepare(m_projectInfo.getWebcontentdirectory(), null, new ServerFileBrowser.IListener() 
          {
                public void reactOnSelection(File file) 
                {
                    String prefix = new File(m_projectInfo.getWebcontentdirectory()).getAbsolutePath();
                    prefix = ValueManager.encodeIntoValidFileName(prefix, true);
                    String value = file.getAbsolutePath();
                    value = ValueManager.encodeIntoValidFileName(value, false);
                    // Strips the web content directory prefix to get a project-relative path,
                    // re-adding a leading slash when the cut leaves none; for example, prefix
                    // /ws/web and selection /ws/web/images/a.png give /images/a.png. The cut
                    // assumes the encoded selection starts with the encoded prefix.
                    value = value.substring(prefix.length(), value.length());
                    if (!value.startsWith("/"))
                        value = "/" + value;
                    m_projectFileName = value;
                    
                    closePopup(sfb);                 
                }
                
                public void reactOnNavigation(File file) 
                {
                }
            });
          // Both a selection and a close by the user remove the popup through closePopup.
          ModelessPopup p = openModelessPopup(sfb, "", 300, 400, null);
          p.setPopupListener(new ModelessPopup.IModelessPopupListener(){
              public void reactOnPopupClosedByUser() 
              {
                  closePopup(sfb);
              }
          });
          p.setCloseonclickoutside(true);
          p.setUndecorated(true);
      }
  }
  
  public void onHexcodeAction(ActionEvent event)
  {
      if (event instanceof BaseActionEventValueHelp) 
      {
    	  // The chooser is built with the current font family and pre-filled with the current
    	  // hexcode.
    	  EditorFontAwesomeHexcode ui = new EditorFontAwesomeHexcode(m_fontFamily);
    	  ui.prepare(m_hexcode, new EditorFontAwesomeHexcode.IListener()
    	  {
    		  public void reactOnOK(String hexcode)
    		  {
    			  // Accepting stores the code, closes the chooser and re-renders, so the preview
    			  // follows the new code.
    			  m_hexcode = hexcode;
    			  closePopup(ui);
    			  refreshImage();
    		  }
    	  });

    	  ModelessPopup p = openModelessPopup(ui, "", 0, 0, new ModelessPopup.IModelessPopupListener()
    	  {
    		  public void reactOnPopupClosedByUser()
    		  {
    			  closePopup(ui);
    		  }
    	  });
    	  p.setUndecorated(true);
    	  p.setCloseonclickoutside(true);
      }
      else if (event instanceof BaseActionEventFlush)
      {
          // A flush event re-renders with the current hexcode; other event types do nothing here.
          refreshImage();
      }
  }
  
  public void onFontFamilyAction(ActionEvent event)
  {
	  refreshImage();
  }
  
  public void onSave(ActionEvent event)
  {
	  // The download name defaults to icon.png, and .png is appended when missing, so "star"
	  // becomes "star.png".
	  String fn = m_fileName;
	  if (fn == null)
		  fn = "icon.png";
	  if (!fn.endsWith(".png"))
		  fn = fn + ".png";
	  m_downloadContent.setFileName(fn);
	  // The download serves m_imageBytes as last rendered; this method does not re-render.
	  m_downloadTrigger.trigger();
  }
  
  public void onRefreshImage(ActionEvent event)
  {
      refreshImage();
  }
  
  public void onSaveProject(ActionEvent event)
  {
	  // A null or empty name is rejected before any path is built.
	  if ((m_projectFileName == null) || (m_projectFileName.length() == 0))
	  {
		  Statusbar.outputAlert("Please define file name");
		  return;
	  }
	  // The relative name is joined under the web content directory; for example, /ws/web and
	  // /images/a give /ws/web//images/a. Then .png is appended and the name is encoded, and the
	  // containment check runs on the encoded result.
	  String fullFileName = m_projectInfo.getWebcontentdirectory() + "/" + m_projectFileName;
	  if (!fullFileName.endsWith(".png"))
		  fullFileName = fullFileName + ".png";
	  fullFileName = ValueManager.encodeIntoValidFileName(fullFileName, false);
	  // Rejects names that resolve outside the web content directory, for example through ".."
	  // segments.
	  if (!isWithinDirectory(m_projectInfo.getWebcontentdirectory(), fullFileName))
	  {
		  Statusbar.outputAlert("File name must point into the web content directory");
		  return;
	  }
	  // An existing file is overwritten only after the user answers yes; answering no leaves it
	  // untouched.
	  if (FileManager.checkIfFileExists(fullFileName))
	  {
		  final String ffn = fullFileName; // need final to use it in callback routine			  
	  YESNOPopup.createInstance("Icon file already exists", "Do you really want to overwrite file " + fullFileName + " ?", new YESNOPopup.IYesNoListener()
	  {
		  public void reactOnYes()
		  {
			  saveFileNameInProject(ffn);
		  }
		  public void reactOnNo()
		  {
		  }
	  });
	  }
	  else
	  {
		  saveFileNameInProject(fullFileName);
	  }

  }
  
  private static boolean isWithinDirectory(String baseDir, String fileName)
  {
	  try
	  {
		  // Canonical paths resolve ".." and symbolic links before comparing. Appending the
		  // separator stops /ws/web from matching a sibling such as /ws/webx, and a target equal
		  // to the base itself is rejected.
		  String base = new File(baseDir).getCanonicalPath();
		  String target = new File(fileName).getCanonicalPath();
		  String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		  return target.startsWith(prefix);
	  }
	  catch (IOException e)
	  {
		  // A path that cannot be resolved counts as outside the directory.
		  return false;
	  }
  }
  
  private void saveFileNameInProject(String fullFileName)
  {
	  try
	  {
		  // Missing parent directories are created before writing, and a failure from either call
		  // is shown in an alert widened to 800.
		  FileManager.ensureDirectoryForFileExists(fullFileName);
		  FileManager.writeFile(fullFileName, m_imageBytes, true);
		  Statusbar.outputSuccess("Icon file was saved as: " + fullFileName);
	  }
	  catch (Throwable t)
	  {
		  ModalPopup p = Statusbar.outputAlert("Problem: " + t);
		  p.setWidth(800);
	  }
  }
  
  //
  // internal processing
  // ///////////////////////////////////////////////////////////////////////////
  private void refreshImage()
  {
      // Clearing both results first means an early return or exception leaves saving disabled and
      // no path proposed. m_imageBytes keeps its previous bytes.
      m_imageHex = null;
      m_projectFileNameProposal = null;
      try
      {
          if (m_hexcode == null)
              return;
          if (m_color == null)
              return;
          String imageCommand = null;
          // Only FontAwesome and SAPIcons build a command; any other family leaves imageCommand
          // null.
          if ("FontAwesome".equals(m_fontFamily))
        	  imageCommand = ValueManager.encodeMethod("awesomefont", new String[] {m_hexcode, m_color, m_size + ""});
          else if ("SAPIcons".equals(m_fontFamily))
        	  imageCommand = ValueManager.encodeMethod("sapicon", new String[] {m_hexcode, m_color, m_size + ""});
          
          BufferedImage fontImage = FontImageCreator.createFontImage(imageCommand);
          // TYPE_INT_ARGB starts fully transparent, so the area around the glyph stays
          // transparent.
          BufferedImage bim = new BufferedImage(m_iconWidth, m_iconHeight, BufferedImage.TYPE_INT_ARGB);
          // Centres the glyph, rounding half pixels up; a 16 px canvas and a 13 px glyph give
          // (16-13+1)/2 = 2. A glyph larger than the canvas gets a negative offset and is clipped.
          int fiLeft = (m_iconWidth - fontImage.getWidth() + 1) / 2;
          int fiTop = (m_iconHeight - fontImage.getHeight() + 1) / 2;
          bim.getGraphics().drawImage(fontImage, fiLeft, fiTop , null);
          
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          ImageIO.write(bim, "png", bos);
          m_imageBytes = bos.toByteArray();
          m_imageHex = ValueManager.encodeHexString(m_imageBytes);
          // Proposes a path grouped by size, so size 24 gives /images/icons_24/icon.png.
          m_projectFileNameProposal = "/images/icons_" + m_size + "/icon.png";
      }
      catch (Throwable t)
      {
          // Errors are only logged; with m_imageHex still null, saving stays disabled.
          CLog.L.log(CLog.LL_ERR, "", t);
      }

  }
}
