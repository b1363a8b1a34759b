/*
 * Shows a list of image paths as a fixed grid of clickable icons and reports the clicked path to a
 * single IListener. prepare stores the current image and the listener, builds the grid layout
 * through renderContent, and then splits the images into rows of m_nofcolumns in fillGrid,
 * highlighting the one equal to the current image. The constructor fills the grid from a web
 * resource directory with no listener, so clicks go unreported until prepare is called again with
 * one. Init data can change the column count and row height, which rebuilds both the layout and
 * the rows.
 */
package org.daltenia.ccaddons.pbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.componentnodes.FIXGRIDNode;
import org.daltenia.jsfserver.elements.componentnodes.GRIDCOLNode;
import org.daltenia.jsfserver.elements.componentnodes.IMAGENode;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.WebResourceReader;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * A small grid to let the user select an icon from an offered set.
 * <p>
 * The component is prepared with the icon set "/eclntjsfserver/images/".
 * <p>
 * Use the prepare method to customize the component.
 * <p>
 * You also can use the "nofcolumns" and "rowheight" parameters to customize the appearance of the component
 * in your usecase.
 * 
 * nofcolumns = <number of columns>
 * rowheight = <height of rows>
 * 
 */

@CCGenClass(expressionBase = "#{d.CCImageSelector}")
public class CCImageSelector
  extends PageBeanComponent
  implements Serializable
{

  /**
   * File extension used when listing a resource path; the four-argument prepare sets it before
   * reading.
   */
  String m_imageExtension = "png";

  public CCImageSelector()
  {
    prepare("/eclntjsfserver/images/disk.png", "/eclntjsfserver/images/", null);
  }

  public String getRootExpressionUsedInPage()
  {
    return "#{d.CCImageSelector}";
  }

  public static interface IListener
  {
    public void reactOnImageSelected(String image);
  }

  public static class DefaultListener
    implements IListener
  {
    public void reactOnImageSelected(String image)
    {
    }
  }

  private IListener m_listener;

  /**
   * One grid row. The three lists are index-aligned by column, and each column's cell binds to its
   * entries through the .{...[i]} expressions set in renderContent.
   */
  public class GridItem
    extends FIXGRIDItem
    implements Serializable
  {

    List<String> i_itemImages = new ArrayList<String>();

    List<String> i_backgrounds = new ArrayList<String>();

    List<String> i_itemTexts = new ArrayList<String>();

    public List<String> getItemImages()
    {
      return i_itemImages;
    }

    public List<String> getBackgrounds()
    {
      return i_backgrounds;
    }

    public List<String> getItemTexts()
    {
      return i_itemTexts;
    }

    /**
     * The source reference is the column index set on the IMAGENode and is decoded with -1 as the
     * fallback. If the cast or decode fails, or the index lies past the row's last image (as with
     * empty cells in a short final row), the method returns without notifying.
     */
    public void onItemImageAction(ActionEvent event)
    {
      String image;
      try
      {
        String ref = ((BaseActionEvent) (Object) event).getSourceReference();
        int index = ValueManager.decodeInt(ref, -1);
        image = i_itemImages.get(index);
      } catch (Throwable e)
      {
        return;
      }
      if (m_listener != null)
      {
        m_listener.reactOnImageSelected(image);
      }
    }
  }

  /**
   * Must be positive, because fillGrid computes i % m_nofcolumns, which throws for zero.
   */
  int m_nofcolumns = 10;

  int m_rowheight = 40;

  ROWDYNAMICCONTENTBinding m_dynContent = new ROWDYNAMICCONTENTBinding();

  FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding();

  String m_currentImage;

  List<String> m_images;

  /**
   * Texts shown as tooltips, index-aligned with m_images.
   */
  List<String> m_texts;

  /**
   * renderContent reads only m_nofcolumns and m_rowheight, so it can run before m_images is
   * replaced; fillGrid then rebuilds the rows from the new list.
   */
  public void prepare(String currentImage, List<String> images, IListener listener)
  {
    m_currentImage = currentImage;
    m_listener = listener;
    renderContent();
    m_images = images;
    fillGrid();
  }

  public void prepare(String currentImage, String imageExtension, String webResourcePath,
      IListener listener)
  {
    m_imageExtension = imageExtension;
    prepare(currentImage, webResourcePath, listener);
  }

  /**
   * Lists the matching files under the path, sorted, then delegates to the list-based prepare.
   */
  public void prepare(String currentImage, String webResourcePath, IListener listener)
  {
    List<String> images = readImagesFromResourcePath(webResourcePath);
    prepare(currentImage, images, listener);
  }

  @Override
  public void initializePageBean(Map<String, String> initData)
  {
    super.initializePageBean(initData);
    boolean updated = false;
    // Passes 10 and 40 as the decode fallbacks. If neither key is present, nothing is rebuilt and
    // the layout from the constructor stays.
    if (initData.containsKey("nofcolumns"))
    {
      m_nofcolumns = ValueManager.decodeInt(initData.get("nofcolumns"), 10);
      updated = true;
    }
    if (initData.containsKey("rowheight"))
    {
      m_rowheight = ValueManager.decodeInt(initData.get("rowheight"), 40);
      updated = true;
    }
    if (updated)
    {
      renderContent();
      fillGrid();
    }
  }

  /**
   * Builds a disabled grid with no headline and m_nofcolumns columns. Each column holds one image
   * cell whose background, image, reference and tooltip are bound to that column's entries in the
   * row item.
   */
  protected void renderContent()
  {
    FIXGRIDNode f = new FIXGRIDNode().setObjectbinding(pbx("grid")).setWidth("100%")
        .setHeight("100%").setBordercolor("#00000010").setBorderwidth(1).setBorderheight(1)
        .setSbvisibleamount(20).setRowheight(m_rowheight).setEnabled(false)
        .setSuppressheadline(true);
    for (int i = 0; i < m_nofcolumns; i++)
    {
      GRIDCOLNode g = new GRIDCOLNode().setText("Col " + i).setWidth("100%;" + m_rowheight);
      f.addSubNode(g);

      IMAGENode in = new IMAGENode().setAlign("center").setBackground(".{backgrounds[" + i + "]}")
          .setImage(".{itemImages[" + i + "]}").setReference("" + i).setInvokeevent("click")
          .setActionListener(".{onItemImageAction}");
      in.addAttribute("tooltip", ".{itemTexts[" + i + "]}");
      g.addSubNode(in);
    }
    m_dynContent.setContentNode(f);
  }

  /**
   * Example: 23 images in 10 columns give three rows of 10, 10 and 3 entries. Each image gets the
   * tooltip at the same index in m_texts, or null if m_texts is null or shorter, and a highlight
   * background only if it equals m_currentImage.
   */
  protected void fillGrid()
  {
    m_grid.getItems().clear();
    if (m_images != null)
    {
      GridItem currentItem = null;
      for (int i = 0; i < m_images.size(); i++)
      {
        if (i % m_nofcolumns == 0)
        {
          currentItem = new GridItem();
          m_grid.getItems().add(currentItem);
        }
        String image = m_images.get(i);
        currentItem.getItemImages().add(image);
        currentItem.getItemTexts().add(m_texts != null && i < m_texts.size() ? m_texts.get(i) : null);
        if (image != null && image.equals(m_currentImage))
        {
          currentItem.getBackgrounds().add("#00000030");
        }
        else
        {
          currentItem.getBackgrounds().add(null);
        }
      }
    }
  }

  /**
   * Rebuilds the rows at once so the tooltips change without a new prepare.
   */
  public void setTexts(List<String> texts)
  {
    m_texts = texts;
    fillGrid();
  }

  public ROWDYNAMICCONTENTBinding getDynContent()
  {
    return m_dynContent;
  }

  public FIXGRIDListBinding<GridItem> getGrid()
  {
    return m_grid;
  }

  /**
   * Each result is the resource path and file name joined by a slash, then encoded as a file name;
   * the list is sorted in natural String order.
   */
  protected List<String> readImagesFromResourcePath(String webResourcePath)
  {
    List<String> result = new ArrayList<String>();
    Set<String> fileNames = WebResourceReader.getFilesInPathDirectory(webResourcePath,
        m_imageExtension);
    for (String fileName : fileNames)
    {
      String filePath = webResourcePath + "/" + fileName;
      filePath = ValueManager.encodeIntoValidFileName(filePath, false);
      result.add(filePath);
    }
    Collections.sort(result);
    return result;
  }

}
