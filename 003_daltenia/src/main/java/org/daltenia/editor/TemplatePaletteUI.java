/*
 * Shows all logic templates as an image palette and opens a modeless detail popup for the template
 * whose image is selected. renderPalette reads the templates, builds the palette info together
 * with an image-to-template map, and hands the palette to the image text list with a selection
 * listener. prepare renders with the project's class loader. The constructor renders with this
 * class's own loader, but only inside the layout editor preview.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.List;

import org.daltenia.ccaddons.pbc.imagepalette.CCImagePaletteBase;
import org.daltenia.ccaddons.pbc.imagepalette.CCImageTextList;
import org.daltenia.ccaddons.pbc.imagepalette.logic.ImageInfo;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.templates.LogicTemplates;
import org.daltenia.editor.templates.TemplateInfo;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.HttpSessionAccess;

@CCGenClass(	expressionBase="#{t.TemplatePaletteUI}")
public class TemplatePaletteUI 
  extends PageBean
  implements Serializable 
{
  public interface IListener
    extends Serializable
  {
  }
  private IListener m_listener;
  
  CCImageTextList m_imageTextList = new CCImageTextList();
  
  ProjectInfo m_projectInfo;
  
  @Override
  public String	getPageName() 
  { 
    return "/editor/templatePalette.jsp"; 
  }
  
  @Override
  public String getRootExpressionUsedInPage() 
  { 
    return "#{t.TemplatePaletteUI}"; 
  }
  
  public void prepare ( ProjectInfo projectInfo, IListener listener )
  {
    m_projectInfo = projectInfo;
    m_listener = listener;
    
    renderPalette ( projectInfo.getCurrentDesignTimeIndependentClassLoader() );
  }
  
  public CCImageTextList getImageTextList()
  {
    return m_imageTextList;
  }

    
  /**
   * Outside the layout editor preview, the palette stays empty until prepare is called.
   */
  public TemplatePaletteUI ()
  {
    if ( HttpSessionAccess.checkIfInLayoutEditorPreview() )
    {
      renderPalette ( this.getClass().getClassLoader());
    }
  }

  
  private void renderPalette ( final ClassLoader classLoader )
  {
    List<TemplateInfo> templates = LogicTemplates.readAllTemplates(classLoader);
    final LogicTemplates.ResultCreatePaletteInfo rcpi = LogicTemplates.createPaletteInfo(templates, classLoader);
    // The anonymous listener captures rcpi, so a selection looks up its template in the map built
    // in the same pass.
    m_imageTextList.prepare(rcpi.paletteInfo, new CCImagePaletteBase.IListener()
    {
      @Override
      public void reactOnImageSelection(ImageInfo imageInfo) {
        TemplateInfo ti = rcpi.imageToTemplateMap.get(imageInfo);
        showDetailPopup ( ti, imageInfo );
      }
    });
  }
  
  /**
   * Opens a popup sized 1200 by 600 and titled with the template's text, holding a freshly
   * prepared TemplateInfoUI. The popup is centered and also closes on a click outside it.
   */
  private void showDetailPopup ( TemplateInfo ti, ImageInfo imageInfo )
  {
    TemplateInfoUI tiui = new TemplateInfoUI ();
    tiui.prepare ( m_projectInfo, ti, new TemplateInfoUI.IListener() {});
    ModelessPopup p = openModelessPopup(tiui, ti.getText(), 1200, 600, new ModelessPopup.IModelessPopupListener () {
      @Override
      public void reactOnPopupClosedByUser() {
        // Closes the popup bean when the user closes the window.
        closePopup(tiui);
      }
    });
    p.setLeftTopReferenceCentered();
    p.setCloseonclickoutside(true);
  }
}
