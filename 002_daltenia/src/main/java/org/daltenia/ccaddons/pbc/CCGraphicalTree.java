/*
 * Lays out a tree of GraphicalTreeNode objects as boxes on a paint area, with +/- buttons that
 * collapse or open branches and elbow lines with arrows from each parent to its children. render
 * walks the tree depth-first through renderNode, which fills m_renderedItems and builds component
 * nodes, then flattens them into the DYNAMICCONTENTBinding the page shows. Page expressions such
 * as renderedItems[i].background bind each box back to its RenderedItem, so list positions must
 * match the indexes baked into the nodes. Layout setters only set a dirty flag that
 * onBeforeRendering acts on, while initialization and collapse toggles rebuild at once.
 */
package org.daltenia.ccaddons.pbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.pbc.util.GraphicalTreeNode;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.componentnodes.BUTTONNode;
import org.daltenia.jsfserver.elements.componentnodes.PAGEBEANINCLUDENode;
import org.daltenia.jsfserver.elements.componentnodes.PAINTAREAITEMNode;
import org.daltenia.jsfserver.elements.componentnodes.PAINTAREALINEITEMNode;
import org.daltenia.jsfserver.elements.componentnodes.PANENode;
import org.daltenia.jsfserver.elements.componentnodes.ROWNode;
import org.daltenia.jsfserver.elements.impl.DYNAMICCONTENTBinding;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass(expressionBase = "#{d.CCGraphicalTree}")
public class CCGraphicalTree
  extends PageBeanComponent
  implements Serializable
{

  public CCGraphicalTree()
  {
  }

  public String getRootExpressionUsedInPage()
  {
    return "#{d.CCGraphicalTree}";
  }

  /**
   * Callback for code that wants to know which node was picked; it receives both the tree node and
   * the box that was clicked.
   */
  public static interface IListener
  {
    public void reactOnSelection(GraphicalTreeNode selectedNode, CCDiagramBox source);
  }

  /**
   * Starts true so the first onBeforeRendering builds the layout, unless render has already run
   * and cleared it.
   */
  private boolean m_rerenderRequired = true;

  /**
   * Held in a HashSet, so adding the same listener twice registers it once, and notification order
   * is not defined.
   */
  private Set<IListener> m_listeners = new HashSet<IListener>();

  public void addListener(IListener listener)
  {
    m_listeners.add(listener);
  }

  public void removeListener(IListener listener)
  {
    m_listeners.remove(listener);
  }

  /**
   * May be null, in which case render produces empty content, but clearSelection and selectNode
   * then throw a NullPointerException.
   */
  private GraphicalTreeNode m_topNode;

  private DYNAMICCONTENTBinding m_content = new DYNAMICCONTENTBinding();

  /**
   * Rebuilt from scratch on every render in depth-first pre-order; each item's index is written
   * into the page expressions that renderNode creates.
   */
  List<RenderedItem> m_renderedItems = new ArrayList<RenderedItem>();

  /**
   * Only marks the layout dirty; the new tree appears at the next onBeforeRendering.
   */
  public void setTopNode(GraphicalTreeNode topNode)
  {
    m_topNode = topNode;
    rerenderRequired();
  }

  public DYNAMICCONTENTBinding getContent()
  {
    return m_content;
  }

  public List<RenderedItem> getRenderedItems()
  {
    return m_renderedItems;
  }

  /**
   * With the defaults, each tree level steps 150 + 15 + 70 = 235 pixels to the right, and each
   * leaf row takes 50 + 10 = 60 pixels of height.
   */
  private int m_boxWidth = 150;

  public int getBoxWidth()
  {
    return m_boxWidth;
  }

  public void setBoxWidth(int boxWidth)
  {
    m_boxWidth = boxWidth;
    rerenderRequired();
  }

  private int m_boxHeight = 50;

  public int getBoxHeight()
  {
    return m_boxHeight;
  }

  public void setBoxHeight(int boxHeight)
  {
    m_boxHeight = boxHeight;
    rerenderRequired();
  }

  private int m_boxDistanceVertical = 10;

  public int getBoxDistanceVertical()
  {
    return m_boxDistanceVertical;
  }

  public void setBoxDistanceVertical(int boxDistanceVertical)
  {
    m_boxDistanceVertical = boxDistanceVertical;
    rerenderRequired();
  }

  private int m_boxDistanceHorizontal = 70;

  public int getBoxDistanceHorizontal()
  {
    return m_boxDistanceHorizontal;
  }

  public void setBoxDistanceHorizontal(int boxDistanceHorizontal)
  {
    m_boxDistanceHorizontal = boxDistanceHorizontal;
    rerenderRequired();
  }

  private String m_boxBackground = "#FFFFFF";

  public String getBoxBackground()
  {
    return m_boxBackground;
  }

  public void setBoxBackground(String boxBackground)
  {
    m_boxBackground = boxBackground;
    rerenderRequired();
  }

  private String m_boxBorderColor = "#808080";

  public String getBoxBorderColor()
  {
    return m_boxBorderColor;
  }

  public void setBoxBorderColor(String boxBorderColor)
  {
    m_boxBorderColor = boxBorderColor;
    rerenderRequired();
  }

  private String m_boxButtonColor = "#d0d0d0";

  public String getBoxButtonColor()
  {
    return m_boxButtonColor;
  }

  public void setBoxButtonColor(String boxButtonColor)
  {
    m_boxButtonColor = boxButtonColor;
    rerenderRequired();
  }

  private int m_buttonWidth = 15;

  public int getButtonWidth()
  {
    return m_buttonWidth;
  }

  public void setButtonWidth(int buttonWidth)
  {
    m_buttonWidth = buttonWidth;
    rerenderRequired();
  }

  private String m_buttonColorCollapsed = "#00000008";

  public String getButtonColorCollapsed()
  {
    return m_buttonColorCollapsed;
  }

  public void setButtonColorCollapsed(String buttonColorCollapsed)
  {
    m_buttonColorCollapsed = buttonColorCollapsed;
    rerenderRequired();
  }

  private String m_buttonColorOpened = "#00000004";

  public String getButtonColorOpened()
  {
    return m_buttonColorOpened;
  }

  public void setButtonColorOpened(String buttonColorOpened)
  {
    m_buttonColorOpened = buttonColorOpened;
    rerenderRequired();
  }

  private String m_boxBackgroundSelected = "#FFFFC0";

  public String getBoxBackgroundSelected()
  {
    return m_boxBackgroundSelected;
  }

  public void setBoxBackgroundSelected(String boxBackgroundSelected)
  {
    m_boxBackgroundSelected = boxBackgroundSelected;
    rerenderRequired();
  }

  /**
   * Delegates to the top node, so m_topNode must be set.
   */
  public void clearSelection()
  {
    m_topNode.clearSelection();
  }

  /**
   * Does not mark a rerender: the box background is read through the renderedItems[i].background
   * expression, so the new selection shows without rebuilding the layout.
   */
  public void selectNode(GraphicalTreeNode node)
  {
    clearSelection();
    node.setSelected(true);
  }

  /**
   * Attached to every CCDiagramBox page bean in RenderedItem's constructor. The box's reference is
   * the tree node it shows, and it is cast back here before selecting and notifying.
   */
  private CCDiagramBox.IListener m_boxSelectionListener = new CCDiagramBox.IListener() {

    @Override
    public void reactOnSelection(CCDiagramBox source)
    {
      CCGraphicalTree.this.clearSelection();

      GraphicalTreeNode node = (GraphicalTreeNode) source.getReference();
      CCGraphicalTree.this.selectNode(node);

      for (IListener listener : m_listeners)
      {
        listener.reactOnSelection(node, source);
      }
    }
  };

  /**
   * One laid-out node: its position, its box component node and the line nodes leading to its
   * children, plus the members the page binds to by index.
   */
  public class RenderedItem
  {
    public RenderedItem(GraphicalTreeNode treeNode)
    {
      i_treeNode = treeNode;
      // Only CCDiagramBox page beans get the selection listener and the back reference; other page
      // beans are shown but cannot report a selection.
      if (i_treeNode.getPageBean() != null)
      {
        if (i_treeNode.getPageBean() instanceof CCDiagramBox)
        {
          ((CCDiagramBox) i_treeNode.getPageBean()).addListener(m_boxSelectionListener);
          ((CCDiagramBox) i_treeNode.getPageBean()).setReference(i_treeNode);
        }
      }
    }

    GraphicalTreeNode i_treeNode;

    public IPageBean getPageBean()
    {
      return i_treeNode.getPageBean();
    }

    /**
     * Top-left corner of the box in paint-area pixels, set by renderNode.
     */
    int i_x;

    int i_y;

    ROWDYNAMICCONTENTBinding.ComponentNode i_componentNode;

    /**
     * Holds three segments for each shown child, added by renderLine after that child is rendered.
     */
    List<ROWDYNAMICCONTENTBinding.ComponentNode> i_lineComponentNodes = new ArrayList<ROWDYNAMICCONTENTBinding.ComponentNode>();

    /**
     * Bound to the toggle button; it rebuilds immediately so the flipped state and its + or - text
     * show in this request.
     */
    public void onAction(ActionEvent event)
    {
      i_treeNode.setCollapsed(!i_treeNode.getCollapsed());
      render();
    }

    public String getBackground()
    {
      if (i_treeNode.getSelected())
        return m_boxBackgroundSelected;
      else
        return m_boxBackground;
    }
  }

  /**
   * Returned by renderNode: the next free y position below the rendered subtree, plus the node's
   * own item, which the caller needs to aim its connecting line.
   */
  private class RenderResponse
  {
    int currentY;

    RenderedItem ri;

    public RenderResponse(int currentY, RenderedItem ri)
    {
      this.currentY = currentY;
      this.ri = ri;
    }
  }

  Trigger m_renderTrigger = new Trigger();

  /**
   * Applies optional layout settings from the page's init data, passing each current value as the
   * decodeInt fallback for numeric ones. It then renders at once, which clears the dirty flag the
   * setters raised.
   */
  @Override
  public void initializePageBean(Map<String, String> initData)
  {
    super.initializePageBean(initData);
    if (initData.containsKey("boxWidth"))
      setBoxWidth(ValueManager.decodeInt(initData.get("boxWidth"), m_boxWidth));
    if (initData.containsKey("boxHeight"))
      setBoxHeight(ValueManager.decodeInt(initData.get("boxHeight"), m_boxHeight));
    if (initData.containsKey("boxDistanceVertical"))
      setBoxDistanceVertical(ValueManager.decodeInt(initData.get("boxDistanceVertical"), m_boxDistanceVertical));
    if (initData.containsKey("boxDistanceHorizontal"))
      setBoxDistanceHorizontal(ValueManager.decodeInt(initData.get("boxDistanceHorizontal"),
          m_boxDistanceHorizontal));
    if (initData.containsKey("boxBackground"))
      setBoxBackground(initData.get("boxBackground"));
    if (initData.containsKey("boxBackgroundSelected"))
      setBoxBackgroundSelected(initData.get("boxBackgroundSelected"));
    if (initData.containsKey("buttonColorCollapsed"))
      setButtonColorCollapsed(initData.get("buttonColorCollapsed"));
    if (initData.containsKey("buttonColorOpened"))
      setButtonColorOpened(initData.get("buttonColorOpened"));

    render();
  }

  @Override
  public void onBeforeRendering()
  {
    super.onBeforeRendering();
    if (m_rerenderRequired)
    {
      render();
    }
  }

  private void rerenderRequired()
  {
    m_rerenderRequired = true;
  }

  /**
   * Clears the dirty flag first and rebuilds all items from the top node. It then hands the
   * binding a flat list in which each box is followed directly by the lines leaving it.
   */
  protected void render()
  {
    m_rerenderRequired = false;

    m_renderedItems.clear();
    if (m_topNode != null)
      renderNode(m_topNode, 0, 0);

    List<ROWDYNAMICCONTENTBinding.ComponentNode> cns = new ArrayList<ROWDYNAMICCONTENTBinding.ComponentNode>();
    for (RenderedItem ri : m_renderedItems)
    {
      cns.add(ri.i_componentNode);
      for (ROWDYNAMICCONTENTBinding.ComponentNode lcn : ri.i_lineComponentNodes)
      {
        cns.add(lcn);
      }
    }

    m_content.setContentNodes(cns);

    m_renderTrigger.trigger();

  }

  /**
   * Lays out one node and, unless it is collapsed, its subtree. currentY is the next free row
   * position, and the returned value carries it onward.
   */
  protected RenderResponse renderNode(GraphicalTreeNode node, int level, int currentY)
  {
    // Read before the add below, with no other item added in between, so this is exactly the index
    // ri will have in m_renderedItems.
    int riIndex = m_renderedItems.size();

    RenderedItem ri = new RenderedItem(node);
    // With the defaults, level 2 gives x = (150 + 15 + 70) * 2 = 470.
    ri.i_x = (m_boxWidth + m_buttonWidth + m_boxDistanceHorizontal) * level;
    ri.i_y = currentY;

    // Leaves get no button, so with the default sizes their box is 150 wide instead of 165.
    int boxWidth = m_boxWidth + m_buttonWidth;
    if (node.getChildren().size() == 0)
      boxWidth = boxWidth - m_buttonWidth;

    PAINTAREAITEMNode cn = new PAINTAREAITEMNode().setBounds(ri.i_x + ";" + ri.i_y + ";"
        + boxWidth + ";" + m_boxHeight);

    if (node.getChildren().size() > 0)
    {
    }

    ri.i_componentNode = cn;

    PANENode pn = new PANENode();
    cn.addSubNode(pn);

    ROWNode r = new ROWNode();
    pn.addSubNode(r);

    // The background is bound by expression rather than set as a fixed value, so a change of
    // selection shows without a rerender.
    PANENode ppn = new PANENode().setWidth("100%").setHeight("100%").setBorder(m_boxBorderColor)
        .setPadding("1").setBackground(pbx("renderedItems[" + riIndex + "].background"));
    r.addSubNode(ppn);

    ROWNode rrn = new ROWNode();
    ppn.addSubNode(rrn);

    PAGEBEANINCLUDENode pbn = new PAGEBEANINCLUDENode().setPagebeanbinding(pbx("renderedItems["
        + riIndex + "].pageBean"));
    rrn.addSubNode(pbn);

    // Only nodes with children get the toggle button, placed next to the framed pane in the same
    // row.
    if (node.getChildren().size() > 0)
    {
      BUTTONNode bn = new BUTTONNode().setContentareafilled(false).setWidth(m_buttonWidth)
          .setHeight("100%").setRounding(0).setFont("weight:bold")
          .setActionListener(pbx("renderedItems[" + riIndex + "].onAction"));
      if (node.getCollapsed())
      {
        bn.setText("+").setBackground(m_buttonColorCollapsed);
      }
      else
      {
        bn.setText("-").setBackground(m_buttonColorOpened);
      }
      r.addSubNode(bn);
    }

    m_renderedItems.add(ri);

    // Only leaves and collapsed nodes take up a row of their own. An open parent does not advance
    // y, so it lines up with its first child. With the defaults, a root with two leaf children
    // puts the root and the first child at y = 0 and the second child at y = 60, and returns 120.
    if (node.getChildren().size() == 0 || node.getCollapsed())
      currentY += m_boxHeight + m_boxDistanceVertical;

    if (!node.getCollapsed())
    {
      int counter = 0;
      for (GraphicalTreeNode childNode : node.getChildren())
      {
        RenderResponse rr = renderNode(childNode, level + 1, currentY);
        currentY = rr.currentY;

        // The line starts 5 pixels right of the parent box, whose width includes the button, at
        // its vertical centre. toY is the offset to the child's centre: centres at 25 and 85 give
        // 60.
        int fromX = ri.i_x + m_boxWidth + m_buttonWidth + 5;
        int fromY = ri.i_y + m_boxHeight / 2;
        int toY = ((rr.ri.i_y + m_boxHeight / 2) - fromY);

        // Passes a horizontal extent 10 pixels shorter than the gap between levels, which is 60
        // with the defaults.
        renderLine(fromX, fromY, m_boxDistanceHorizontal - 10, toY, ri);

        counter++;
      }
    }
    return new RenderResponse(currentY, ri);
  }

  /**
   * Draws an elbow in three segments: half of toX to the right, then toY down or up, then the rest
   * of toX ending in an arrow. toX and toY are extents, not coordinates. With fromX 170, fromY 25,
   * toX 60 and toY 60, the segments reach x 200, then y 85, then x 230. An odd toX loses nothing,
   * because the last segment takes toX - midX.
   */
  private void renderLine(int fromX, int fromY, int toX, int toY, RenderedItem ri)
  {
    int midX = toX / 2;
    PAINTAREALINEITEMNode lcn = new PAINTAREALINEITEMNode().setBounds(fromX + ";" + fromY + ";" + midX + ";0")
        .setLinecolor("#808080");
    ri.i_lineComponentNodes.add(lcn);

    PAINTAREALINEITEMNode lcn1 = new PAINTAREALINEITEMNode().setBounds(fromX + midX + ";"
        + fromY + ";0;" + toY).setLinecolor("#808080");
    ri.i_lineComponentNodes.add(lcn1);

    PAINTAREALINEITEMNode lcn2 = new PAINTAREALINEITEMNode().setBounds(fromX + midX + ";"
        + (fromY + toY) + ";" + (toX - midX) + ";0").setArrowto(1).setLinecolor("#808080");
    ri.i_lineComponentNodes.add(lcn2);

  }

}
