/*
 * Backing bean for an interactive diagram editor page. It turns a Chart of shape and line
 * instances into trees of paint-area component nodes, and binds their properties through
 * expression paths to one ShapeInfo per shape and one LineInfo per line. It also handles the
 * clicks, drags, drops, flushes and focus-loss events those nodes send back. renderChart rebuilds
 * both info maps and the node list from the chart, so every structural change (add, remove, split,
 * undo) ends by calling it. Position changes go through reactOnShapePositionSizeChanged and
 * reactOnLineChanged, which keep bound shapes attached and forward to the optional IListener.
 * onBeforeRendering hands the chart to the undo/redo manager before each render.
 */
package org.daltenia.ccaddons.diagram.pbc;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ChartClipboardInfo;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ENUMAlignment;
import org.daltenia.ccaddons.diagram.ENUMLineAnchor;
import org.daltenia.ccaddons.diagram.ENUMLineArrow;
import org.daltenia.ccaddons.diagram.ENUMSizingDirection;
import org.daltenia.ccaddons.diagram.ENUMTextAnchor;
import org.daltenia.ccaddons.diagram.IChartingAreaUI;
import org.daltenia.ccaddons.diagram.IContainedPageBean;
import org.daltenia.ccaddons.diagram.IShapeDropListener;
import org.daltenia.ccaddons.diagram.LineType;
import org.daltenia.ccaddons.diagram.ShapeRepository;
import org.daltenia.ccaddons.diagram.ShapeType;
import org.daltenia.ccaddons.diagram.svg.PNGExport;
import org.daltenia.ccaddons.diagram.svg.SVGExport;
import org.daltenia.ccaddons.diagram.svg.SVGExportMode;
import org.daltenia.ccaddons.diagram.svg.SVGExportProperties;
import org.daltenia.ccaddons.diagram.test.TestLibraryProvider;
import org.daltenia.ccaddons.diagram.undoredo.UndoRedoManager;
import org.daltenia.ccaddons.diagram.util.ChartUtils;
import org.daltenia.ccaddons.diagram.util.InterimPointsCalculator;
import org.daltenia.ccaddons.diagram.util.Utils;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.bufferedcontent.BufferedContentMgr;
import org.daltenia.jsfserver.bufferedcontent.DefaultBufferedContent;
import org.daltenia.jsfserver.elements.BaseComponentTagBase;
import org.daltenia.jsfserver.elements.componentnodes.DRAWAREANode;
import org.daltenia.jsfserver.elements.componentnodes.DYNAMICCONTENTNode;
import org.daltenia.jsfserver.elements.componentnodes.IMAGENode;
import org.daltenia.jsfserver.elements.componentnodes.LABELNode;
import org.daltenia.jsfserver.elements.componentnodes.PAINTAREAITEMNode;
import org.daltenia.jsfserver.elements.componentnodes.PAINTAREALINEITEMNode;
import org.daltenia.jsfserver.elements.componentnodes.PAINTAREANode;
import org.daltenia.jsfserver.elements.componentnodes.PANENode;
import org.daltenia.jsfserver.elements.componentnodes.ROWPAGEBEANINCLUDENode;
import org.daltenia.jsfserver.elements.componentnodes.TEXTAREANode;
import org.daltenia.jsfserver.elements.componentnodes.TEXTPANENode;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.events.BaseActionEventFlush;
import org.daltenia.jsfserver.elements.events.BaseActionEventFocusLost;
import org.daltenia.jsfserver.elements.events.BaseActionEventInvoke;
import org.daltenia.jsfserver.elements.impl.DYNAMICCONTENTBinding;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.managedbean.HotDeployManager;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.session.RequestFocusManager;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.log.CLog;
import org.daltenia.util.log.CLogConstants;
import org.daltenia.util.valuemgmt.UniqueIdCreator;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * The expression base matches getRootExpressionUsedInPage, and the pbx paths used below, such as
 * shapeInfos['id'].bounds and lineInfos['id'].onAction, address entries of getShapeInfos() and
 * getLineInfos() under this root.
 */
@CCGenClass(expressionBase = "#{d.ChartingAreaUI}")
public class ChartingAreaUI extends PageBeanComponent implements IChartUIConstants, Serializable, IChartingAreaUI {

  /**
   * Optional callback receiver, set by prepare and possibly null. Every call site checks for null
   * first. Most calls are wrapped in try/catch, but reactOnShapeChanged, reactOnLineChanged and
   * some reactOnDeSelected calls are not, so their exceptions reach the caller.
   */
  private IListener m_listener;

  /**
   * Per-line adapter that the line's client nodes bind to. Getters derive bounds strings from the
   * current endpoint anchors, and setters write client edits back into the ChartLineInstance.
   * Instances are rebuilt on every renderChart, so a reference kept across a re-render points to
   * an outdated adapter.
   */
  public class LineInfo {
    ChartLineInstance i_line;
    ChartShapeInstance i_shapeFrom;
    ChartShapeInstance i_shapeTo;
    ShapeType i_shapeFromType;
    ShapeType i_shapeToType;
    boolean i_paintAreaItemSelected = false;
    boolean i_editText = false;

    /**
     * Requires both endpoint ids to already have ShapeInfos in m_shapeInfos, because the endpoint
     * shape types are read from there. That is why renderChart creates every ShapeInfo before any
     * LineInfo.
     */
    public LineInfo(ChartLineInstance line) {
      i_line = line;
      i_shapeFrom = m_chart.findShapeInstance(i_line.getShapeInstanceIdFrom());
      i_shapeTo = m_chart.findShapeInstance(i_line.getShapeInstanceIdTo());
      i_shapeFromType = m_shapeInfos.get(i_line.getShapeInstanceIdFrom()).i_shapeType;
      i_shapeToType = m_shapeInfos.get(i_line.getShapeInstanceIdTo()).i_shapeType;
    }

    public LineType getLineType() {
      return m_repository.getLineType(i_line.getLineTypeId());
    }

    /**
     * Format is "x;y;dx;dy" from the start anchor to the end anchor, so dx and dy can be negative.
     * For example, a start at (100,50) and an end at (40,120) give "100;50;-60;70".
     */
    public String getBounds() {
      int[] coordsFrom = calculateFromPositionInShape();
      int[] coordsTo = calculateToPositionInShape();
      String bounds = coordsFrom[0] + ";" + coordsFrom[1] + ";" + (coordsTo[0] - coordsFrom[0]) + ";" + (coordsTo[1] - coordsFrom[1]);
      return bounds;
    }

    private String createSubId(String prefix) {
      return generateSubId(prefix, i_line.getId());
    }

    /**
     * Values written by the client binding are discarded. The line's extent always comes from its
     * endpoint anchors.
     */
    public void setBounds(String value) {
    }

    /**
     * Invisible hit square of SELECTION_RECT_SIZE centred on the start anchor, with 500 as the
     * fifth field. ShapeInfo.getBounds fills that same field from the type's z-index. With a size
     * of 10 and an anchor at (100,50) this yields "95;45;10;10;500".
     */
    public String getBoundsFromSelectMarker() {
      int[] coords = calculateFromPositionInShape();
      return (coords[0] - InterimPointsCalculator.SELECTION_RECT_SIZE / 2) + ";"
          + (coords[1] - InterimPointsCalculator.SELECTION_RECT_SIZE / 2) + ";"
          + InterimPointsCalculator.SELECTION_RECT_SIZE + ";" + InterimPointsCalculator.SELECTION_RECT_SIZE + ";500";
    }

    public void setBoundsFromSelectMarker(String bounds) {
    }

    /**
     * Same square as the start marker, but centred on the end anchor.
     */
    public String getBoundsToSelectMarker() {
      int[] coords = calculateToPositionInShape();
      return (coords[0] - InterimPointsCalculator.SELECTION_RECT_SIZE / 2) + ";"
          + (coords[1] - InterimPointsCalculator.SELECTION_RECT_SIZE / 2) + ";"
          + InterimPointsCalculator.SELECTION_RECT_SIZE + ";" + InterimPointsCalculator.SELECTION_RECT_SIZE + ";500";
    }

    public void setBoundsToSelectMarker(String bounds) {
    }

    /**
     * Visible counterpart of the hit square, sized by SELECTION_VISIBLE_RECT_SIZE.
     * renderLineAsSelected places both nodes over the same anchor point, so the hit area and the
     * drawn marker can differ in size.
     */
    public String getVisualBoundsFromSelectMarker() {
      int[] coords = calculateFromPositionInShape();
      return (coords[0] - InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE / 2) + ";"
          + (coords[1] - InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE / 2) + ";"
          + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";" + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE
          + ";500";
    }

    public void setVisualBoundsFromSelectMarker(String bounds) {
    }

    public String getVisualBoundsToSelectMarker() {
      int[] coords = calculateToPositionInShape();
      return (coords[0] - InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE / 2) + ";"
          + (coords[1] - InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE / 2) + ";"
          + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";" + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE
          + ";500";
    }

    public void setVisualBoundsToSelectMarker(String bounds) {
    }

    /**
     * The client node takes the arrow's CC number rather than the enum itself.
     */
    public int getArrowFrom() {
      return i_line.getArrowFrom().getCCNumber();
    }

    public int getArrowTo() {
      return i_line.getArrowTo().getCCNumber();
    }

    public boolean getPaintAreaItemSelected() {
      return i_paintAreaItemSelected;
    }

    public void setPaintAreaItemSelected(boolean paintAreaItemSelected) {
      i_paintAreaItemSelected = paintAreaItemSelected;
    }

    public ChartLineInstance getLineInstance() {
      return i_line;
    }

    public String getLineDash() {
      return getLineType().getLineDash();
    }

    public String getLineSize() {
      return getLineType().getLineSize();
    }

    /**
     * The checks run in priority order. The selected line itself comes first, then a line starting
     * at the selected shape, then a line ending at it (which gets a second colour), then the line
     * type's own colour, and finally a fixed default. A selected line that also touches the
     * selected shape therefore keeps the first colour.
     */
    public String getLineColor() {
      if (m_selectedLine == i_line)
        return "#004B8D";
      else if (m_selectedShape != null && i_line.getShapeInstanceIdFrom().equals(m_selectedShape.getId()))
        return "#004B8D";
      else if (m_selectedShape != null && i_line.getShapeInstanceIdTo().equals(m_selectedShape.getId()))
        return "#73AFB6";
      else if (getLineType().getColor() != null)
        return getLineType().getColor();
      else
        return "#808080";
    }

    /**
     * Interim-point editing is offered only on the single selected line.
     */
    public boolean getWithEditingOfInterimPoints() {
      return m_selectedLine == i_line;
    }

    /**
     * Points stored explicitly on the line win. Otherwise the route is recalculated from the
     * current anchors on every read, so an auto-routed line follows its shapes as they move.
     */
    public String getInterimPoints() {
      if (i_line.getExplicitInterimPoints() == null) {
        // calculate the interim points
        String calculatedPoints = calculateInterimPoints();
        return calculatedPoints;
      } else {
        return i_line.getExplicitInterimPoints();
      }
    }

    /**
     * A blank value is treated as no value. A value equal to the freshly calculated route is also
     * stored as null. Only a route that really differs from the automatic one becomes explicit,
     * and everything else stays auto-routed.
     */
    public void setInterimPoints(String value) {
      if (value != null && value.trim().length() == 0)
        value = null;
      if (value != null) {
        String calculatedPoints = calculateInterimPoints();
        if (ValueManager.checkIfStringsAreEqual(value, calculatedPoints))
          value = null;
      }
      i_line.setExplicitInterimPoints(value);
    }

    /**
     * Passes each end's anchor count on its side and the corner-anchoring flag, because anchor
     * spacing on a side depends on both.
     */
    private String calculateInterimPoints() {
      int[] coordsFrom = calculateFromPositionInShape();
      int[] coordsTo = calculateToPositionInShape();
      return InterimPointsCalculator.calculateInterimPoints(i_line, coordsFrom,
          i_shapeFromType.getAnchorCount(i_line.getAnchorFrom()), i_shapeFromType.isStartLineAnchorAtCorner(), coordsTo,
          i_shapeToType.getAnchorCount(i_line.getAnchorTo()), i_shapeToType.isStartLineAnchorAtCorner());
    }

    /**
     * Absolute position of the start anchor, derived from the shape, the number of anchors on that
     * side, the side, the anchor index and the corner-anchoring flag.
     */
    private int[] calculateFromPositionInShape() {
      return InterimPointsCalculator.calculateAnchorPositionInShape(i_shapeFrom,
          i_shapeFromType.getAnchorCount(i_line.getAnchorFrom()), i_line.getAnchorFrom(), i_line.getAnchorFromNumber(),
          i_shapeFromType.isStartLineAnchorAtCorner());
    }

    private int[] calculateToPositionInShape() {
      return InterimPointsCalculator.calculateAnchorPositionInShape(i_shapeTo,
          i_shapeToType.getAnchorCount(i_line.getAnchorTo()), i_line.getAnchorTo(), i_line.getAnchorToNumber(),
          i_shapeToType.isStartLineAnchorAtCorner());
    }

    /**
     * Handles events from the line node itself. The listener's chart-action callback is called for
     * every event type, including ones not otherwise handled here.
     */
    public void onAction(ActionEvent event) {
      CLog.L.log(CLogConstants.LL_INF,
          "Event received on Line: " + event.getClass().getName() + " Type=" + i_line.getLineTypeId() + " ID=" + i_line.getId());
      if (event instanceof BaseActionEventInvoke) {
        // Re-selecting an already selected line is skipped, so repeated clicks do not fire
        // deselect/select callbacks again. Editors are closed first, so any open text area is
        // dropped before the selection changes.
        if (m_selectedLine != i_line) {
          resetEditing();
          deselectLine();
          selectLine(this);
          deselectShape();
          deselectPaintAreaItemAllShapeInfos();
        }
        CLog.L.log(CLogConstants.LL_INF, "Click Count=" + ((BaseActionEventInvoke) event).getClickCount());
        // A double click opens the external property editor when m_openEditorOnExecute is set.
        // Otherwise, if the area is enabled and the line type allows it, it switches to inline
        // text editing.
        if (((BaseActionEventInvoke) event).getClickCount() >= 2) {
          if (m_openEditorOnExecute)
            m_actionController.getOpenPropertyEditorAction().onAction(event);
          else if (m_enabled && getLineType().isOpenTextEditorOnDoubleClick())
            renderForTextInput();
        }
      }
      // A flush from the line node means the client changed something, such as interim points, so
      // bound shapes and the listener must be updated.
      if (event instanceof BaseActionEventFlush)
        reactOnLineChanged(i_line);
      callChartActionListener();
    }

    /**
     * Builds the nodes for one line: the line node itself and, for lines without a bounded shape,
     * a movable text pin. Selection markers are not in the returned list; they go into
     * m_dynContentSelection through renderLineAsSelected.
     */
    private List<ComponentNode> renderLine() {
      List<ComponentNode> result = new ArrayList<>();

      PAINTAREALINEITEMNode lineNode = new PAINTAREALINEITEMNode()
          .setBounds(pbx("lineInfos['" + i_line.getId() + "'].bounds"))
          .setLinecolor(pbx("lineInfos['" + i_line.getId() + "'].lineColor")).setInvokeevent("click")
          .setLineid(i_line.getId())
          .setActionListener(pbx("lineInfos['" + i_line.getId() + "'].onAction"))
          .setLinesize(pbx("lineInfos['" + i_line.getId() + "'].lineSize"))
          .setLinedash(pbx("lineInfos['" + i_line.getId() + "'].lineDash"))
          .setArrowfrom(pbx("lineInfos['" + i_line.getId() + "'].arrowFrom"))
          .setArrowto(pbx("lineInfos['" + i_line.getId() + "'].arrowTo")).setFlush(true);
      // Edged lines also bind their interim points and editability. The first and last interim
      // points are flagged fixed.
      if (getLineType().isEdgedLine()) {
        lineNode.setInterimpoints(pbx("lineInfos['" + i_line.getId() + "'].interimPoints"))
            .setWitheditingofinterimpoints(pbx("lineInfos['" + i_line.getId() + "'].withEditingOfInterimPoints"))
            .setFixinterimpointfirst(true).setFixinterimpointlast(true).setLinestyle("edged");
      }
      result.add(lineNode);

      // Only lines without a bounded shape get their own text pin. It is rendered only while text
      // exists or is being edited. It holds a text pane shown while not editing and a text area
      // shown while editing. The text area's focus-lost event reaches onTextAreaAction, which ends
      // editing.
      if (i_line.getBoundedShapeId() == null) {
        PAINTAREAITEMNode textpin = new PAINTAREAITEMNode().setBounds(pbx("lineInfos['" + i_line.getId() + "'].textBounds"))
            .setFlush(m_enabled).setMovingenabled(pbx("lineInfos['" + i_line.getId() + "'].movingEnabled"))
            .setResizingenabled(false).setResizingoverrideminimumsize(false).setItemid(createSubId("text"))
            .setRendered(pbx("lineInfos['" + i_line.getId() + "'].textExternFilled"));
        if (m_enabled) {
          textpin.setActionListener(pbx("lineInfos['" + i_line.getId() + "'].onTextAction"));
          textpin.setInvokeevent("click");
        }
        textpin.addAttribute("id", createSubId("TEXTFROMPIN"));
        TEXTPANENode fromtpn = new TEXTPANENode().setAlign(pbx("lineInfos['" + i_line.getId() + "'].textAlign"))
            .setValign(pbx("lineInfos['" + i_line.getId() + "'].textValign"))
            .setText(pbx("lineInfos['" + i_line.getId() + "'].text"))
            .setWidth(pbx("lineInfos['" + i_line.getId() + "'].textWidth"))
            .setRendered(pbx("lineInfos['" + i_line.getId() + "'].showText"))
            .setStyleseq("ccaddons_risctextpane_break_all");
        fromtpn.addAttribute("id", createSubId("LINEFROMTPN"));
        textpin.addSubNode(fromtpn);
        TEXTAREANode tan = new TEXTAREANode().setText(pbx("lineInfos['" + i_line.getId() + "'].text")).setHeight("100%")
            .setWidth("100%").setEnabled(m_enabled).setFlush(m_enabled).setWithfocusevent("focuslost").setBackground("#FFFFFF")
            .setRequestfocus(pbx("lineInfos['" + i_line.getId() + "'].requestFocusCounter"))
            .setRendered(pbx("lineInfos['" + i_line.getId() + "'].editText"))
            .setStyleseq("ccaddons_riscfieldcontainer_nofocuscoloring")
            .setActionListener(pbx("lineInfos['" + i_line.getId() + "'].onTextAreaAction"));
        tan.addAttribute("id", createSubId("SHPTAN"));
        textpin.addSubNode(tan);
        result.add(textpin);
      }

      // m_selectedLine survives renderChart, so the markers must be rebuilt here for the freshly
      // created LineInfo.
      if (m_selectedLine == i_line)
        renderLineAsSelected();

      return result;
    }

    public boolean isEditText() {
      return i_editText;
    }

    public boolean isShowText() {
      return !i_editText;
    }

    /**
     * Places start and end markers in the shared selection content, replacing whatever was there.
     * When enabled, each end gets an invisible hit node and a visible node, both with drag data
     * "SELLINESTART:<id>" or "SELLINEEND:<id>". ShapeInfo.onAction parses that data on drop to
     * reconnect that end. The "fromMarker"/"toMarker" item ids match what
     * ShapeInfo.addConnectedLineIds lists, so the markers travel with a dragged shape.
     */
    private void renderLineAsSelected() {
      List<ComponentNode> nodes = new ArrayList<>();

      if (m_enabled) {
        PAINTAREAITEMNode subPin = new PAINTAREAITEMNode()
            .setBounds(pbx("lineInfos['" + i_line.getId() + "'].boundsFromSelectMarker")).setItemid(createSubId("fromMarker"));
        subPin.setDragsend("SELLINESTART:" + i_line.getId());
        nodes.add(subPin);
      }

      PAINTAREAITEMNode pin = new PAINTAREAITEMNode().setBackground("#00FFFF40")
          .setBounds(pbx("lineInfos['" + i_line.getId() + "'].visualBoundsFromSelectMarker"))
          .setBorder("left:1;right:1;top:1;bottom:1;color:#FF0000B0").setItemid(createSubId("fromMarker"));
      // When disabled, the visible markers are drawn but send no drag data, so the line cannot be
      // reconnected.
      if (m_enabled)
        pin.setDragsend("SELLINESTART:" + i_line.getId());
      nodes.add(pin);

      if (m_enabled) {
        PAINTAREAITEMNode subPin = new PAINTAREAITEMNode()
            .setBounds(pbx("lineInfos['" + i_line.getId() + "'].boundsToSelectMarker")).setItemid(createSubId("toMarker"));
        subPin.setDragsend("SELLINEEND:" + i_line.getId());
        nodes.add(subPin);
      }

      PAINTAREAITEMNode pin2 = new PAINTAREAITEMNode().setBackground("#FF000040")
          .setBorder("left:1;right:1;top:1;bottom:1;color:#FF0000B0")
          .setBounds(pbx("lineInfos['" + i_line.getId() + "'].visualBoundsToSelectMarker")).setItemid(createSubId("toMarker"));
      if (m_enabled)
        pin2.setDragsend("SELLINEEND:" + i_line.getId());
      nodes.add(pin2);

      m_dynContentSelection.setContentNodes(nodes);
    }

    /**
     * True during editing even when the text is empty, so that an empty label can still be typed
     * into.
     */
    public boolean isTextExternFilled() {
      return Utils.isNotEmptyOrNull(getText()) || i_editText;
    }

    /**
     * Moving is switched off while the text is edited.
     */
    public boolean isMovingEnabled() {
      return m_enabled && !i_editText;
    }

    /**
     * Position is the offset from calculateLineTextPositionOffset plus the stored relative offset.
     * While editing, the full text width and height are used with z-index 1000. Right-aligned text
     * is shifted left by its width, so the stored x marks the right edge. For example, offset
     * (200,100), relative (10,-5) and width 80 give coordinates (130,95) when right-aligned and
     * (210,95) otherwise.
     */
    public String getTextBounds() {
      // calculate position in shape
      int[] offset = InterimPointsCalculator.calculateLineTextPositionOffset(i_line, m_chart, i_shapeFrom,
          i_shapeFromType.getAnchorCount(i_line.getAnchorFrom()), i_shapeFromType.isStartLineAnchorAtCorner(), i_shapeTo,
          i_shapeToType.getAnchorCount(i_line.getAnchorTo()), i_shapeToType.isStartLineAnchorAtCorner());
      // coordinates relative to offset
      int[] textCoords = new int[2];
      textCoords[0] = offset[0] + i_line.getTextRelX();
      textCoords[1] = offset[1] + i_line.getTextRelY();
      if (i_editText)
        return i_line.getTextAnchor().getBounds(textCoords, i_line.getTextWidth(), i_line.getTextHeight(), 1000);
      else {
        if (ENUMTextAnchor.TEXTALIGN_RIGHT.equals(getTextAlign())) {
          textCoords[0] -= i_line.getTextWidth();
          return i_line.getTextAnchor().getBounds(textCoords, i_line.getTextWidth(), 0, 800);
        } else
          return i_line.getTextAnchor().getBounds(textCoords, 0, 0, 800);
      }
    }

    public int getTextWidth() {
      return i_line.getTextWidth();
    }

    /**
     * Reverses getTextBounds. Nothing is stored when position and width already match. For
     * right-aligned text the right edge is stored: with values (130,95,80) and offset (200,100),
     * relX = 130+80-200 = 10 and relY = 95-100 = -5. A width of 0 or less leaves the stored width
     * unchanged.
     */
    public void setTextBounds(String bounds) {
      int[] values = ValueManager.decodeStraighIntCSV(bounds);
      // calculate position in shape
      int[] offset = InterimPointsCalculator.calculateLineTextPositionOffset(i_line, m_chart, i_shapeFrom,
          i_shapeFromType.getAnchorCount(i_line.getAnchorFrom()), i_shapeFromType.isStartLineAnchorAtCorner(), i_shapeTo,
          i_shapeToType.getAnchorCount(i_line.getAnchorTo()), i_shapeToType.isStartLineAnchorAtCorner());
      if (offset[0] + i_line.getTextRelX() == values[0] && offset[1] + i_line.getTextRelY() == values[1]
          && i_line.getTextWidth() == values[2])
        return;
      if (ENUMTextAnchor.TEXTALIGN_RIGHT.equals(getTextAlign()))
        i_line.setTextRelX(values[0] + values[2] - offset[0]);
      else
        i_line.setTextRelX(values[0] - offset[0]);
      i_line.setTextRelY(values[1] - offset[1]);
      if (values[2] > 0)
        i_line.setTextWidth(values[2]);
      m_paintAreaTrigger.trigger();
    }

    public String getText() {
      return i_line.getText();
    }

    public void setText(String value) {
      i_line.setText(value);
    }

    public String getTextAlign() {
      return ChartUtils.getTextAlign(i_line);
    }

    public String getTextValign() {
      return i_line.getTextAnchor().getValign();
    }

    public String getConnectedIds() {
      return i_line.getId();
    }

    /**
     * Only reacts when enabled. Unlike onAction, a double click on the text always opens the
     * inline editor and never the property editor.
     */
    public void onTextAction(ActionEvent event) {
      CLog.L.log(CLogConstants.LL_INF,
          "Event received on Line From Text: " + event.getClass().getName() + " ID=" + i_line.getId());
      if (m_enabled && event instanceof BaseActionEventInvoke) {
        if (m_selectedLine != i_line) {
          resetEditing();
          deselectLine();
          selectLine(this);
          deselectShape();
          deselectPaintAreaItemAllShapeInfos();
        }
        if (((BaseActionEventInvoke) event).getClickCount() >= 2) {
          renderForTextInput();
        }
      }
      callChartActionListener();
    }

    /**
     * Only focus loss is handled. The edited text arrives separately through the setText binding,
     * and the redraw swaps the text area back to the text pane.
     */
    public void onTextAreaAction(ActionEvent event) {
      CLog.L.log(CLogConstants.LL_INF,
          "Event received on Line From Text Area: " + event.getClass().getName() + " ID=" + i_line.getId());
      if (event instanceof BaseActionEventFocusLost) {
        closeTextEditing();
        triggerRedraw();
      }
      callChartActionListener();
    }

    public void renderForTextInput() {
      i_editText = true;
    }

    private void closeTextEditing() {
      i_editText = false;
    }

    /**
     * Returns a new counter on every read, so each evaluation of the text area's request-focus
     * binding yields a different value.
     */
    public long getRequestFocusCounter() {
      return RequestFocusManager.getNewRequestFocusCounter();
    }

  }

  /**
   * Per-shape adapter that the shape's client nodes bind to. It also owns the shape-local dynamic
   * content that shows either line-anchor handles or the inline text editor. It tracks the bounds
   * last sent to and received from the client, so flush events can tell a real move from a no-op.
   * It also instantiates the shape type's optional drop listener.
   */
  public class ShapeInfo {

    ChartShapeInstance i_shape;
    ShapeType i_shapeType;
    /**
     * Content inside the shape. It holds anchor handles while the shape is selected, the internal
     * text area while internal text is edited, and is empty otherwise.
     */
    DYNAMICCONTENTBinding i_content = new DYNAMICCONTENTBinding();
    /**
     * Keyed "0", "1", ... by showAdditionalComponents. As a TreeMap of strings, "10" sorts before
     * "2".
     */
    Map<String, IPageBean> i_components = new TreeMap<String, IPageBean>();
    Map<String, ComponentBounds> i_componentBounds = new TreeMap<String, ComponentBounds>();
    /**
     * Item ids of the additional components. getConnectedIds lists them, so the components move
     * with the shape.
     */
    List<String> i_componentIds = new ArrayList<String>();
    boolean i_paintAreaItemSelected = false;
    /**
     * Stays -1 until requestFocus assigns a counter.
     */
    long i_requestFocusCounter = -1;
    /**
     * i_lastBounds is refreshed on each getBounds (without the z suffix), and i_newBounds holds
     * the last value received in setBounds. The flush branch of onAction compares the two.
     */
    String i_lastBounds;
    String i_newBounds;
    String i_lastTextBounds;
    String i_newTextBounds;
    /**
     * Set only when the type names a listener class and it could be instantiated. Otherwise it
     * keeps its previous value, which is null for a new ShapeInfo.
     */
    IShapeDropListener m_externShapeDropListener = null;
    boolean i_editExternText = false;
    boolean i_editInternText = false;

    public ShapeInfo(ChartShapeInstance shape) {
      i_shape = shape;
      adjustType();
    }

    /**
     * Resolves the type from the repository and lets the instance fill in missing type-dependent
     * values. It then loads the drop listener through the hot-deploy class loader with class
     * initialisation. Any Throwable while loading is only logged.
     */
    public void adjustType() {
      i_shapeType = m_repository.getShapeType(i_shape.getShapeTypeId());
      i_shape.ensureCompleteness(ChartingAreaUI.this, i_shapeType);
      if (i_shapeType.getClassNameDropListener() != null) {
        try {
          Class listenerClass = Class.forName(i_shapeType.getClassNameDropListener(), true,
              HotDeployManager.currentClassLoader());
          m_externShapeDropListener = (IShapeDropListener) listenerClass.newInstance();
        } catch (Throwable t) {
          CLog.L.log(CLogConstants.LL_INF, "Problem creating shape drop listener", t);
        }
      }
    }

    /**
     * Rebuilds type-dependent state only when the instance's type id no longer matches the cached
     * type, for example after external code changed it and called propertyChanged.
     */
    public void readjustType() {
      if (!i_shapeType.getShapeTypeId().equals(i_shape.getShapeTypeId())) {
        adjustType();
      }
    }

    public boolean getPaintAreaItemSelected() {
      return i_paintAreaItemSelected;
    }

    /**
     * Entry point for client-side selection changes. It first clears the single shape/line
     * selection without listener callbacks, so a multi-selection and single-selection handles are
     * not shown together.
     */
    public void setPaintAreaItemSelected(boolean paintAreaSelected) {
      deselectObjects();
      setPaintAreaItemSelectedInternal(paintAreaSelected);
    }

    /**
     * Sets only the flag, with no side effects. Bulk operations such as selectAll and
     * deselectPaintAreaItemAllShapeInfos use it.
     */
    public void setPaintAreaItemSelectedInternal(boolean selected) {
      i_paintAreaItemSelected = selected;
    }

    public String getTextForDisplay() {
      return i_shape.getTextForDisplay();
    }

    public String getText() {
      return i_shape.getText();
    }

    public void setText(String value) {
      i_shape.setText(value);
    }

    /**
     * Places the text one z-level above the shape. The result is cached in i_lastTextBounds, so
     * setTextBounds can restore it when the client sends unchanged bounds.
     */
    public String getTextBounds() {
      if (i_editExternText)
        i_lastTextBounds = i_shape.getTextAnchor().getBoundsForEdit(i_shape, i_shapeType.getzIndex() + 1);
      else
        i_lastTextBounds = i_shape.getTextAnchor().getBoundsForText(i_shape, i_shapeType.getzIndex() + 1);
      return i_lastTextBounds;
    }

    public int getTextWidth() {
      return i_shape.getExternTextWidth();
    }

    /**
     * A negative width in the client value counts as unchanged. If position and width match the
     * stored state, i_newTextBounds is reset to the last sent value and nothing is redrawn.
     * Otherwise the relative offset is stored against the anchor offset; for example, values
     * (130,95) with offset (100,80) store (30,15).
     */
    public void setTextBounds(String bounds) {
      i_newTextBounds = bounds;
      int[] values = ValueManager.decodeStraighIntCSV(i_newTextBounds);
      // calculate position in shape
      int[] offset = i_shape.getTextAnchor().getTextCoords(i_shape);
      if (offset[0] + i_shape.getTextRelX() == values[0] && offset[1] + i_shape.getTextRelY() == values[1]
          && (values[2] < 0 || i_shape.getExternTextWidth() == values[2])) {
        i_newTextBounds = i_lastTextBounds;
        return;
      }
      i_shape.setTextRelX(values[0] - offset[0]);
      i_shape.setTextRelY(values[1] - offset[1]);
      if (values[2] > 0)
        i_shape.setExternTextWidth(values[2]);
      m_paintAreaTrigger.trigger();
    }

    public String getTextAlign() {
      return i_shape.getTextAnchor().getAlign();
    }

    public String getTextValign() {
      return i_shape.getTextAnchor().getValign();
    }

    public ChartShapeInstance getShapeInstance() {
      return i_shape;
    }

    /**
     * The z-index is appended only when it is non-negative, while i_lastBounds keeps the bare four
     * fields. For example, "10;20;100;50" with z-index 3 is returned as "10;20;100;50;3".
     */
    public String getBounds() {
      i_lastBounds = i_shape.toBounds(i_shapeType);
      if (i_shapeType.getzIndex() >= 0)
        return i_lastBounds + ";" + i_shapeType.getzIndex();
      else
        return i_lastBounds;
    }

    /**
     * Returns early when x, y, width and height already match. Types that are not resizeable only
     * take the new position. For a selected shape the anchor handles are rebuilt, because their
     * offsets are computed from the shape's current size.
     */
    public void setBounds(String bounds) {
      i_newBounds = bounds;
      int[] values = ValueManager.decodeStraighIntCSV(i_newBounds);
      if (i_shape.getX() == values[0] && i_shape.getY() == values[1] && i_shape.getWidth() == values[2]
          && i_shape.getHeight() == values[3])
        return;
      i_shape.setX(values[0]);
      i_shape.setY(values[1]);
      if (i_shapeType.isResizeable()) {
        i_shape.setWidth(values[2]);
        i_shape.setHeight(values[3]);
      }
      if (m_selectedShape == i_shape)
        renderShapeAsSelected();
      m_paintAreaTrigger.trigger();
    }

    public DYNAMICCONTENTBinding getContent() {
      return i_content;
    }

    public String getBackgroundImage() {
      return i_shapeType.getBackgroundImage();
    }

    public String getDrawCommands() {
      return i_shapeType.getDrawCommands();
    }

    public String getBorder() {
      return i_shapeType.getBorder();
    }

    /**
     * Anchor handles of the selected shape use a different colour from those of every other shape.
     */
    public String getLineAnchorBackground() {
      if (m_selectedShape != i_shape)
        return "#00000004";
      else
        return "#004B8D";
    }

    /**
     * Ids the client moves along when this shape is dragged. A container type lists its contained
     * shapes. A shape with external text lists its "_EXTEXT" pin plus its line markers and line
     * texts, and a shape with internal text lists only the line items. Additional components are
     * always added. The bounded partner is listed only from the master side, plus any ids the
     * contained page bean reports, all as CSV.
     */
    public String getConnectedIds() {
      List<String> shapeIds = new ArrayList<>();
      if (i_shapeType.isManagingSubShapes()) {
        List<ChartShapeInstance> shapes = ChartUtils.findShapesContained(m_chart, i_shape);
        for (ChartShapeInstance shape : shapes) {
          shapeIds.add(shape.getId());
        }
      } else if (!i_shape.getTextAnchor().isTextIntern()) {
        shapeIds.add(i_shape.getId() + "_EXTEXT");
        addConnectedLineIds(shapeIds);
      } else {
        addConnectedLineIds(shapeIds);
      }
      shapeIds.addAll(i_componentIds);

      if (!i_shape.isBoundedSubShape() && Utils.isNotEmptyOrNull(i_shape.getBoundedShapeId()))
        shapeIds.add(i_shape.getBoundedShapeId());

      if (i_shape.getPageBean() != null) {
        shapeIds.addAll(i_shape.getPageBean().getBoundedShapeIds());
      }

      return ValueManager.encodeCSV(shapeIds);
    }

    /**
     * Builds ids the same way LineInfo.createSubId does ("text_<lineId>", "fromMarker_<lineId>",
     * "toMarker_<lineId>"). A line's text is listed only when it is anchored at this shape's end
     * of the line.
     */
    private void addConnectedLineIds(List<String> shapeIds) {
      for (ChartLineInstance line : m_chart.findLineInstancesStartingAtShape(i_shape)) {
        if (line.getTextAnchor() == ENUMTextAnchor.LINEFROM)
          shapeIds.add(generateSubId("text", line.getId()));
        shapeIds.add(generateSubId("fromMarker", line.getId()));
      }
      for (ChartLineInstance line : m_chart.findLineInstancesEndingAtShape(i_shape)) {
        if (line.getTextAnchor() == ENUMTextAnchor.LINETO)
          shapeIds.add(generateSubId("text", line.getId()));
        shapeIds.add(generateSubId("toMarker", line.getId()));
      }
    }

    /**
     * Events are ignored while the internal text area is open, so clicks inside it do not reselect
     * the shape. The whole body is guarded: any Throwable is logged, and the chart-action callback
     * is then skipped.
     */
    public void onAction(ActionEvent event) {
      CLog.L.log(CLogConstants.LL_INF,
          "Event received on Shape: " + event.getClass().getName() + " Type=" + i_shapeType.getText() + " ID=" + i_shape.getId());
      if (i_editInternText)
        return;
      try {
        if (event instanceof BaseActionEventInvoke) {
          resetEditing();
          BaseActionEventInvoke baseEvent = (BaseActionEventInvoke) event;
          // For border-only types, a click inside the shape's interior takes the else branch and
          // clears all selections. Ctrl or Shift keeps the other shapes' multi-select flags.
          if (checkSelection(baseEvent)) {
            if (!baseEvent.isCtrlKeyPressed() && !baseEvent.isShiftKeyPressed())
              deselectPaintAreaItemAllShapeInfos();
            selectShapeWith(this);
            // editText starts by calling onDeselectAction, so a double click leaves the shape
            // deselected while its editor opens.
            if (baseEvent.getClickCount() >= 2)
              editText(event);
          } else {
            deselectShape(false);
            deselectLine(false);
            setPaintAreaItemSelectedInternal(false);
            deselectPaintAreaItemAllShapeInfos();
            if (m_listener != null)
              m_listener.reactOnDeSelected();
          }
        } else if (m_enabled && event instanceof BaseActionEventFlush) {
          // Prefix comparison, because i_newBounds may carry a z suffix that i_lastBounds lacks.
          // For example, "10;20;100;50;3" against "10;20;100;50" counts as unchanged. renderShape
          // seeds i_newBounds with getBounds, so a flush without a move is not treated as a
          // change.
          if (i_newBounds != null && i_lastBounds != null && !i_newBounds.startsWith(i_lastBounds)) {
            CLog.L.log(CLogConstants.LL_INF, "Bounds changed on Shape. " + i_lastBounds + " => " + i_newBounds);
            checkForLineSplit(this);
            reactOnShapePositionSizeChanged(i_shape);
            if (i_shape.getPageBean() != null) {
              i_shape.getPageBean().reactOnShapePositionSizeChanged(i_shape.getX(), i_shape.getY(), i_shape.getWidth(),
                  i_shape.getHeight());
            }
            // The size marker Integer.MIN_VALUE, which createShape uses for types with default
            // size 0, is restored only after the propagation steps above. Those steps therefore
            // see the size the client sent.
            if (i_shapeType.getDefaultWidth() == 0)
              i_shape.setWidth(Integer.MIN_VALUE);
            if (i_shapeType.getDefaultHeight() == 0)
              i_shape.setHeight(Integer.MIN_VALUE);
          } else {
            CLog.L.log(CLogConstants.LL_INF, "Bounds not changed on Shape." + i_lastBounds);
          }
        } else if (m_enabled && event instanceof BaseActionEventDrop) {
          BaseActionEventDrop e = (BaseActionEventDrop) event;
          // Drags whose data starts with the external listener's prefix go entirely to that
          // listener, and the line handling below is skipped.
          if (m_externShapeDropListener != null && e.getDragInfo().startsWith(m_externShapeDropListener.getDropReceive())) {
            m_externShapeDropListener.onAction(e, ChartingAreaUI.this, i_shape);
          } else {
            // Defaults to the top side with anchor index 0 when no zone test matches.
            ENUMLineAnchor dropAnchor = ENUMLineAnchor.TOP;
            int dropAnchorNumber = 0;
            int x = e.getPixelX();
            int y = e.getPixelY();
            // Single-anchor types only need the side. Multi-anchor types also need the index along
            // that side, and a drop on a side without anchors is ignored.
            if (!i_shapeType.isMultiAnchor()) {
              if (e.checkIfDroppedInZoneSidesBottom())
                dropAnchor = ENUMLineAnchor.BOTTOM;
              else if (e.checkIfDroppedInZoneSidesLeft())
                dropAnchor = ENUMLineAnchor.LEFT;
              else if (e.checkIfDroppedInZoneSidesRight())
                dropAnchor = ENUMLineAnchor.RIGHT;
            } else {
              int anchorCount = 0;
              if (e.checkIfDroppedInZoneSidesTop()) {
                dropAnchor = ENUMLineAnchor.TOP;
                anchorCount = i_shapeType.getAnchorCount(dropAnchor);
                if (anchorCount == 0)
                  return;
                if (anchorCount > 1) {
                  dropAnchorNumber = calculateAnchorNumberTopBottom(i_shape.getActualWidth(), x, anchorCount);
                }
              } else if (e.checkIfDroppedInZoneSidesBottom()) {
                dropAnchor = ENUMLineAnchor.BOTTOM;
                anchorCount = i_shapeType.getAnchorCount(dropAnchor);
                if (anchorCount == 0)
                  return;
                if (anchorCount > 1) {
                  dropAnchorNumber = calculateAnchorNumberTopBottom(i_shape.getActualWidth(), x, anchorCount);
                }
              } else if (e.checkIfDroppedInZoneSidesLeft()) {
                dropAnchor = ENUMLineAnchor.LEFT;
                anchorCount = i_shapeType.getAnchorCount(dropAnchor);
                if (anchorCount == 0)
                  return;
                if (anchorCount > 1) {
                  dropAnchorNumber = calculateAnchorNumberLeftRight(i_shape.getActualHeight(), y, anchorCount);
                }
              } else if (e.checkIfDroppedInZoneSidesRight()) {
                dropAnchor = ENUMLineAnchor.RIGHT;
                anchorCount = i_shapeType.getAnchorCount(dropAnchor);
                if (anchorCount == 0)
                  return;
                if (anchorCount > 1) {
                  dropAnchorNumber = calculateAnchorNumberLeftRight(i_shape.getActualHeight(), y, anchorCount);
                }
              }
              CLog.L.log(CLogConstants.LL_INF,
                  "Drop zone=\"" + dropAnchor.name() + "\" with anchor count=\"" + anchorCount + "\" find anchor number=\""
                      + dropAnchorNumber + "\"");
            }
            // Drag data is "SHAPEINSTANCE:<fromShapeId>/<ANCHOR>/<index>", as produced by
            // addAnchor. For example, "SHAPEINSTANCE:abc/RIGHT/2" yields shape "abc", side RIGHT
            // and index 2. The new line uses the repository's preferred type for this shape pair
            // when one exists.
            if (e.getDragInfo().startsWith("SHAPEINSTANCE:")) {
              String arg = e.getDragInfo().substring("SHAPEINSTANCE:".length());
              int firstSlashIndex = arg.indexOf("/");
              String fromShapeId = arg.substring(0, firstSlashIndex);
              String toShapeId = i_shape.getId();
              int lastSlashIndex = arg.lastIndexOf("/");
              ENUMLineAnchor fromAnchor = ENUMLineAnchor.valueOf(arg.substring(firstSlashIndex + 1, lastSlashIndex));
              int fromAnchorNumber = Integer.valueOf(arg.substring(lastSlashIndex + 1));
              LineType preferredLineType = ChartUtils.findPreferredLineType(m_repository, m_chart.findShapeInstance(fromShapeId),
                  i_shape);
              addLine(fromShapeId, toShapeId, fromAnchor, dropAnchor, fromAnchorNumber, dropAnchorNumber,
                  preferredLineType != null ? preferredLineType.getLineTypeId() : null);
            } else if (e.getDragInfo().startsWith("SELLINEEND:")) {
              String lineId = e.getDragInfo().substring("SELLINEEND:".length());
              ChartLineInstance cli = m_chart.findLineInstance(lineId);
              cli.setShapeInstanceIdTo(i_shape.getId());
              cli.setAnchorTo(dropAnchor);
              cli.setAnchorToNumber(dropAnchorNumber);
              reactOnLineChanged(cli);
              renderChart();
            } else if (e.getDragInfo().startsWith("SELLINESTART:")) {
              String lineId = e.getDragInfo().substring("SELLINESTART:".length());
              ChartLineInstance cli = m_chart.findLineInstance(lineId);
              cli.setShapeInstanceIdFrom(i_shape.getId());
              cli.setAnchorFrom(dropAnchor);
              cli.setAnchorFromNumber(dropAnchorNumber);
              reactOnLineChanged(cli);
              renderChart();
            }
          }
        }
        callChartActionListener();
      } catch (Throwable t) {
        CLog.L.log(CLogConstants.LL_ERR, "Erro processing event", t);
      }
    }

    /**
     * Types that are selectable everywhere always pass. Border-only types pass only for clicks
     * inside the border band.
     */
    private boolean checkSelection(BaseActionEventInvoke event) {
      return !i_shapeType.isSelectionOnlyOnBorder() || isBorderSelected(event.getX(), event.getY());
    }

    /**
     * Coordinates are relative to the shape, and strict comparisons exclude the exact edges. For
     * width 100, height 60 and border 5: (3,30) hits the left band, (97,30) hits the right band,
     * and (50,30) misses.
     */
    private boolean isBorderSelected(int x, int y) {
      int borderWide = i_shapeType.getSelectionBorderWide();
      return (0 < x && x < borderWide) && (0 < y && y < i_shape.getActualHeight())
          || (i_shape.getActualWidth() - borderWide < x && x < i_shape.getActualWidth())
              && (0 < y && y < i_shape.getActualHeight())
          || (0 < x && x < i_shape.getActualWidth()) && (0 < y && y < borderWide)
          || (0 < x && x < i_shape.getActualWidth())
              && (i_shape.getActualHeight() - borderWide < y && y < i_shape.getActualHeight());
    }

    /**
     * Closes editors and clears all selections first. It then opens the property editor, the
     * default inline editor, or the contained page bean's own action, in that order of preference.
     * The listener is told the shape was executed even when nothing opened.
     */
    public void editText(ActionEvent event) {
      onDeselectAction(event);
      if (m_openEditorOnExecute)
        m_actionController.getOpenPropertyEditorAction().onAction(event);
      else if (m_enabled) {
        if (i_shapeType.isUseDefaultTextEditor())
          renderShapeForTextInput();
        else if (i_shape.getPageBean() != null)
          i_shape.getPageBean().onExecuteAction(event);
      }
      // give listener back-call
      if (m_listener != null) {
        try {
          m_listener.reactOnShapeExecuted(i_shape);
        } catch (Exception e) {
          CLog.L.log(CLogConstants.LL_ERR, "Problem calling reactOnShapeExecuted", e);
        }
      }
    }

    /**
     * Anchors are spaced size/(count+1) apart, and (pos - step/2)/step truncates to the nearest
     * one, clamped to the valid range. For height 100 and 3 anchors, step is 25 with anchors at
     * 25, 50 and 75: pos 30 gives 0, pos 60 gives 1, and pos 90 gives 3, clamped to 2.
     */
    private int calculateAnchorNumberLeftRight(int size, int pos, int anchorCount) {
      double step = size / (double) (anchorCount + 1);
      int n = (int) ((pos - step / 2) / step);
      return Math.min(Math.max(0, n), anchorCount - 1);
    }

    private int calculateAnchorNumberTopBottom(int size, int pos, int anchorCount) {
      // With corner anchoring the anchors sit at 0, step, ..., size, with step = size/(count-1),
      // and adding step/2 rounds to the nearest. For width 120 and 4 anchors, step is 40: pos 55
      // gives 1 and pos 61 gives 2. The count > 1 test prevents division by zero.
      if (i_shapeType.isStartLineAnchorAtCorner() && anchorCount > 1) {
        double step = size / (double) (anchorCount - 1);
        int n = (int) ((pos + step / 2) / step);
        return Math.min(Math.max(0, n), anchorCount - 1);
      } else {
        double step = size / (double) (anchorCount + 1);
        int n = (int) ((pos - step / 2) / step);
        return Math.min(Math.max(0, n), anchorCount - 1);
      }
    }

    /**
     * A click on the external text pin closes editors and clears every selection. A double click
     * then opens the inline editor or the page bean's action. Nothing happens when the area is
     * disabled.
     */
    public void onTextAction(ActionEvent event) {
      CLog.L.log(CLogConstants.LL_INF,
          "Event received on Shape Text: " + event.getClass().getName() + " ID=" + i_shape.getId());
      if (m_enabled && event instanceof BaseActionEventInvoke) {
        resetEditing();
        resetSelections();
        if (((BaseActionEventInvoke) event).getClickCount() >= 2) {
          if (i_shapeType.isUseDefaultTextEditor())
            renderShapeForTextInput();
          else if (i_shape.getPageBean() != null)
            i_shape.getPageBean().onExecuteAction(event);
        }
      }
      callChartActionListener();
    }

    /**
     * Returns null rather than an empty CSV when no line starts here. getLineIdsEnding does the
     * same for ending lines.
     */
    public String getLineIdsStarting() {
      List<ChartLineInstance> lines = m_chart.findLineInstancesStartingAtShape(i_shape);
      if (lines.size() == 0)
        return null;
      List<String> ids = new ArrayList<String>();
      for (ChartLineInstance line : lines) {
        ids.add(line.getId());
      }
      return ValueManager.encodeCSV(ids);
    }

    public String getLineIdsEnding() {
      List<ChartLineInstance> lines = m_chart.findLineInstancesEndingAtShape(i_shape);
      if (lines.size() == 0)
        return null;
      List<String> ids = new ArrayList<String>();
      for (ChartLineInstance line : lines) {
        ids.add(line.getId());
      }
      return ValueManager.encodeCSV(ids);
    }

    public boolean isTextIntern() {
      return i_shape.getTextAnchor().isTextIntern();
    }

    public boolean isTextExtern() {
      return !isTextIntern();
    }

    /**
     * Only external text counts. It is filled when display text exists or while it is being
     * edited.
     */
    public boolean isTextExternFilled() {
      return isTextExtern() && (Utils.isNotEmptyOrNull(getTextForDisplay()) || i_editExternText);
    }

    /**
     * Container types can be dragged only while they are the single selected shape. Other types
     * can be dragged whenever the area is enabled.
     */
    public boolean getMovingEnabled() {
      boolean movingEnabled = m_enabled && (!i_shapeType.isManagingSubShapes() // normal shape type, then allowed
          || m_selectedShape == i_shape); // or current shape taken for moving up down
      return movingEnabled;
    }

    public boolean getResizingEnabled() {
      return i_shapeType.isResizeable();
    }

    /**
     * Builds the outer item node and, inside its paint area, layers at fixed z-indexes: the
     * background image (1), draw commands (2), the internal text pane, the contained page bean
     * (4), and the dynamic content for handles or the editor. The external text pin is returned as
     * a second top-level node beside the shape.
     */
    private List<PAINTAREAITEMNode> renderShape() {
      List<PAINTAREAITEMNode> result = new ArrayList<PAINTAREAITEMNode>();

      PAINTAREAITEMNode pin = new PAINTAREAITEMNode();
      result.add(pin);
      pin.setBounds(pbx("shapeInfos['" + i_shape.getId() + "'].bounds"))
          .setBorder(pbx("shapeInfos['" + i_shape.getId() + "'].border")).setBackground(i_shapeType.getBackgroundColor())
          .setResizingoverrideminimumsize(i_shapeType.getSizingOverrideMinimumSize())
          .setMovingenabled(pbx("shapeInfos['" + i_shape.getId() + "'].movingEnabled")).setFlush(m_enabled)
          .setActionListener(pbx("shapeInfos['" + i_shape.getId() + "'].onAction"))
          .setSelected(pbx("shapeInfos['" + i_shape.getId() + "'].paintAreaItemSelected")).setMovetofrontonmouseover(false)
          .setLineidsending(pbx("shapeInfos['" + i_shape.getId() + "'].lineIdsEnding"))
          .setLineidsstarting(pbx("shapeInfos['" + i_shape.getId() + "'].lineIdsStarting")).setItemid(i_shape.getId());
      pin.addAttribute("requestfocus", pbx("shapeInfos['" + i_shape.getId() + "'].requestFocusCounter"));

      // Enabled-only attributes. Types that may receive ending lines accept new-line drops and
      // reconnections of either line end on their sides, and the external listener's prefix is
      // appended after a ';'. Other types accept only the external listener's drops, if there is
      // one.
      if (m_enabled) {
        pin.setResizingenabled(pbx("shapeInfos['" + i_shape.getId() + "'].resizingEnabled"));
        pin.addAttribute("focusable", "true");
        if (i_shapeType.getMayHaveEndingLines()) // can get a drop of lines, so these lines must be reconnected to the shape
          if (m_externShapeDropListener != null) {
            pin.setDropreceive(
                "SHAPEINSTANCE:sides;SELLINESTART:sides;SELLINEEND:sides;" + m_externShapeDropListener.getDropReceive());
          } else {
            pin.setDropreceive("SHAPEINSTANCE:sides;SELLINESTART:sides;SELLINEEND:sides");
          }
        else // a drop with extern shape info can be done on existing shape
        if (m_externShapeDropListener != null) {
          pin.setDropreceive(m_externShapeDropListener.getDropReceive());
        }
      }
      if (i_shapeType.isManagingSubShapes())
        pin.addAttribute(BaseComponentTagBase.ATT_opaque, "false");

      pin.addAttribute("id", createSubId("SH"));

      // The direction is set only when the type overrides the default.
      if (i_shapeType.getSizingDirection() != null && i_shapeType.getSizingDirection() != ENUMSizingDirection.DEFAULT)
        pin.setResizingdirection(i_shapeType.getSizingDirection().getCCDirection());

      pin.setConnecteditemids(pbx("shapeInfos['" + i_shape.getId() + "'].connectedIds"));

      // Only directly selectable types get click events and selection. Border-only selection adds
      // a style sequence.
      if (i_shapeType.isDirectlySelectable()) {
        pin.setInvokeevent("click");
        pin.setSelectionenabled("true");
        if (i_shapeType.isSelectionOnlyOnBorder())
          pin.setStyleseq("ccaddons_riscpane_nocontentcoloring");
      }

      PAINTAREANode pan = new PAINTAREANode();
      pan.addAttribute("id", createSubId("PAN"));
      pan.setWithrangeselection(false);
      pin.addSubNode(pan);

      if (Utils.isNotEmptyOrNull(getBackgroundImage())) {
        PAINTAREAITEMNode painda = new PAINTAREAITEMNode().setMovingenabled(false).setBounds("0;0;100%;100%;1");
        painda.addAttribute("id", createSubId("PAINDA"));
        pan.addSubNode(painda);
        IMAGENode in = new IMAGENode().setImage(pbx("shapeInfos['" + i_shape.getId() + "'].backgroundImage")).setHeight("100%")
            .setWidth("100%").setKeepratio(false);
        in.addAttribute("id", createSubId("PAINDAIN"));
        painda.addSubNode(in);
      }

      if (Utils.isNotEmptyOrNull(getDrawCommands())) {
        PAINTAREAITEMNode pinda = new PAINTAREAITEMNode().setMovingenabled(false).setBounds("0;0;100%;100%;2");
        pinda.addAttribute("id", createSubId("SHPI"));
        pan.addSubNode(pinda);
        DRAWAREANode da = new DRAWAREANode().setDrawcommands(pbx("shapeInfos['" + i_shape.getId() + "'].drawCommands"));
        da.addAttribute("id", createSubId("SHDA"));
        pinda.addSubNode(da);
      }

      // Directly labeled types get both an internal text pane and an external text pin. The
      // isTextIntern and isTextExternFilled bindings decide which of them is rendered.
      if (i_shapeType.isDirectlyLabeled()) {
        PAINTAREAITEMNode pintpn = new PAINTAREAITEMNode().setMovingenabled(false)
            .setBounds(pbx("shapeInfos['" + i_shape.getId() + "'].textBounds"))
            .setRendered(pbx("shapeInfos['" + i_shape.getId() + "'].textIntern"));
        pintpn.addAttribute("id", createSubId("SHPINTPN"));
        pan.addSubNode(pintpn);
        TEXTPANENode tpn = new TEXTPANENode().setAlign(pbx("shapeInfos['" + i_shape.getId() + "'].textAlign"))
            .setValign(pbx("shapeInfos['" + i_shape.getId() + "'].textValign"))
            .setText(pbx("shapeInfos['" + i_shape.getId() + "'].textForDisplay")).setHeight("100%").setWidth("100%")
            .setStyleseq("ccaddons_risctextpane_break_all");
        tpn.addAttribute("id", createSubId("SHPTPN"));
        pintpn.addSubNode(tpn);

        PAINTAREAITEMNode textpin = new PAINTAREAITEMNode()
            .setBounds(pbx("shapeInfos['" + i_shape.getId() + "'].textBounds")).setMovingenabled(m_enabled).setFlush(m_enabled)
            .setItemid(i_shape.getId() + "_EXTEXT").setResizingenabled(false).setResizingoverrideminimumsize(false)
            .setRendered(pbx("shapeInfos['" + i_shape.getId() + "'].textExternFilled"));
        if (m_enabled) {
          textpin.setActionListener(pbx("shapeInfos['" + i_shape.getId() + "'].onTextAction"));
          textpin.setInvokeevent("click");
        }
        textpin.addAttribute("id", createSubId("TEXTPIN"));
        TEXTPANENode tpn1 = new TEXTPANENode().setAlign(pbx("shapeInfos['" + i_shape.getId() + "'].textAlign"))
            .setValign(pbx("shapeInfos['" + i_shape.getId() + "'].textValign"))
            .setText(pbx("shapeInfos['" + i_shape.getId() + "'].textForDisplay"))
            .setWidth(pbx("shapeInfos['" + i_shape.getId() + "'].textWidth"))
            .setRendered(pbx("shapeInfos['" + i_shape.getId() + "'].showExternText"))
            .setStyleseq("ccaddons_risctextpane_break_all");
        tpn1.addAttribute("id", createSubId("SHPEXTPN"));
        textpin.addSubNode(tpn1);
        TEXTAREANode tan = new TEXTAREANode().setText(pbx("shapeInfos['" + i_shape.getId() + "'].text")).setHeight("100%")
            .setWidth("100%").setEnabled(m_enabled).setFlush(m_enabled).setWithfocusevent("focuslost").setBackground("#FFFFFF")
            .setRequestfocus(pbx("shapeInfos['" + i_shape.getId() + "'].externTextEditFocusCounter"))
            .setRendered(pbx("shapeInfos['" + i_shape.getId() + "'].editExternText"))
            .setStyleseq("ccaddons_riscfieldcontainer_nofocuscoloring")
            .setActionListener(pbx("shapeInfos['" + i_shape.getId() + "'].onTextAreaAction"));
        tan.addAttribute("id", createSubId("SHPTAN"));
        textpin.addSubNode(tan);
        result.add(textpin);
      }

      if (getContainedPageBean() != null) {
        PAINTAREAITEMNode pinpb = new PAINTAREAITEMNode().setMovingenabled(false).setBounds("0;0;100%;100%;4");
        pinpb.addAttribute("id", createSubId("PINPB"));
        pan.addSubNode(pinpb);
        PANENode p = new PANENode().setHeight("100%").setWidth("100%");
        p.addAttribute("id", createSubId("PINPBP"));
        pinpb.addSubNode(p);
        ROWPAGEBEANINCLUDENode rpbi = new ROWPAGEBEANINCLUDENode()
            .setPagebeanbinding(pbx("shapeInfos['" + i_shape.getId() + "'].containedPageBean"));
        rpbi.addAttribute("id", createSubId("SHRPBI"));
        p.addSubNode(rpbi);
      }

      DYNAMICCONTENTNode dco = new DYNAMICCONTENTNode().setContentbinding(pbx("shapeInfos['" + i_shape.getId() + "'].content"));
      dco.addAttribute("id", createSubId("SHDCO"));
      pan.addSubNode(dco);

      // A fresh ShapeInfo starts without handles, so the selected shape loses its handles on every
      // renderChart until it is selected again, as addNewShape does through selectShapeInstance.
      renderShapeAsDeselected();
      // Children get opaque=false on all descendants, but the shape node itself keeps its own
      // setting.
      drillDownOpaqueToChildren(pin, false);

      // Seeds the value the flush branch of onAction compares against, so a flush without a move
      // is recognised as unchanged.
      i_newBounds = getBounds();
      return result;
    }

    /**
     * A new counter on every read, returned as a string for the text area's request-focus binding.
     */
    public String getExternTextEditFocusCounter() {
      return String.valueOf(RequestFocusManager.getNewRequestFocusCounter());
    }

    public boolean isEditExternText() {
      return i_editExternText;
    }

    public boolean isShowExternText() {
      return !i_editExternText;
    }

    /**
     * Clears the shape-local content and the additional component maps. The additional component
     * nodes live in m_dynContentSelection, which deselectShape clears separately.
     */
    private void renderShapeAsDeselected() {
      i_content.setContentNodes(new ArrayList<ComponentNode>());
      i_components.clear();
      i_componentIds.clear();
      i_componentBounds.clear();
    }

    /**
     * For internal text the editor lives in i_content, so i_content is emptied. That also happens
     * when no editor is open, and it removes any anchor handles shown there. For external text
     * only the flag is flipped, which the text area's rendered binding reads.
     */
    private void closeTextEditing() {
      if (i_shape.getTextAnchor().isTextIntern()) {
        i_content.setContentNodes(new ArrayList<ComponentNode>());
        i_editInternText = false;
      } else {
        i_editExternText = false;
      }
    }

    private String createSubId(String prefix) {
      return generateSubId(prefix, i_shape.getId());
    }

    /**
     * Only types that may start lines get handles, in the order top, right, bottom, left. Setting
     * the multi-select flag keeps the shape counted by getSelectedShapes.
     */
    private void renderShapeAsSelected() {
      if (i_shapeType.getMayHaveStartingLines()) {
        i_paintAreaItemSelected = true;
        List<ComponentNode> nodes = new ArrayList<>();
        addLineAnchor(ENUMLineAnchor.TOP, i_shapeType.getLineAnchorCountTop(), nodes);
        addLineAnchor(ENUMLineAnchor.RIGHT, i_shapeType.getLineAnchorCountRight(), nodes);
        addLineAnchor(ENUMLineAnchor.BOTTOM, i_shapeType.getLineAnchorCountBottom(), nodes);
        addLineAnchor(ENUMLineAnchor.LEFT, i_shapeType.getLineAnchorCountLeft(), nodes);
        i_content.setContentNodes(nodes);
      }
    }

    /**
     * A side with 0 anchors adds nothing. A single anchor uses percentage positions at the side's
     * midpoint. Several anchors use positions from calculateAnchorPositionInShape, made relative
     * by subtracting the shape's x or y. Handles sit one z-level above the shape.
     */
    private void addLineAnchor(ENUMLineAnchor anchor, int count, List<ComponentNode> nodes) {
      if (count == 0)
        return;
      String bound = "";
      String boundAnchor = "";
      String visualBound = "";
      if (count == 1) {
        switch (anchor) {
        case TOP:
          bound = "50%;0;" + InterimPointsCalculator.SELECTION_RECT_SIZE + ";" + InterimPointsCalculator.SELECTION_RECT_SIZE + ";"
              + (i_shapeType.getzIndex() + 1);
          visualBound = "50%;0;" + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";"
              + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";" + (i_shapeType.getzIndex() + 1);
          boundAnchor = "centertop";
          break;
        case RIGHT:
          bound = "100%;50%;" + InterimPointsCalculator.SELECTION_RECT_SIZE + ";" + InterimPointsCalculator.SELECTION_RECT_SIZE
              + ";" + (i_shapeType.getzIndex() + 1);
          visualBound = "100%;50%;" + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";"
              + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";" + (i_shapeType.getzIndex() + 1);
          boundAnchor = "rightmiddle";
          break;
        case BOTTOM:
          bound = "50%;100%;" + InterimPointsCalculator.SELECTION_RECT_SIZE + ";" + InterimPointsCalculator.SELECTION_RECT_SIZE
              + ";" + (i_shapeType.getzIndex() + 1);
          visualBound = "50%;100%;" + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";"
              + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";" + (i_shapeType.getzIndex() + 1);
          boundAnchor = "centerbottom";
          break;
        case LEFT:
          bound = "0;50%;" + InterimPointsCalculator.SELECTION_RECT_SIZE + ";" + InterimPointsCalculator.SELECTION_RECT_SIZE + ";"
              + (i_shapeType.getzIndex() + 1);
          visualBound = "0;50%;" + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";"
              + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";" + (i_shapeType.getzIndex() + 1);
          boundAnchor = "leftmiddle";
          break;
        }
        addAnchor(visualBound, bound, boundAnchor, anchor, 0, nodes);
      } else {
        boolean startAtCorner = i_shapeType.isStartLineAnchorAtCorner();
        int zindex = i_shapeType.getzIndex() + 1;
        // With corner anchoring only TOP and BOTTOM take the second branch. That is why the RIGHT
        // and LEFT cases there are empty.
        if (!startAtCorner || count == 1 || anchor == ENUMLineAnchor.RIGHT || anchor == ENUMLineAnchor.LEFT) {
          // left or right actually not possible to get across corner of component
          for (int i = 0; i < count; i++) {
            switch (anchor) {
            case TOP: {
              int x = InterimPointsCalculator.calculateAnchorPositionInShape(i_shape, count, anchor, i, startAtCorner)[0]
                  - i_shape.getX();
              bound = "" + x + ";0;" + InterimPointsCalculator.SELECTION_RECT_SIZE + ";"
                  + InterimPointsCalculator.SELECTION_RECT_SIZE + ";" + zindex;
              visualBound = "" + x + ";0;" + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";"
                  + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";" + zindex;
              boundAnchor = "centertop";
              break;
            }
            case BOTTOM: {
              int x = InterimPointsCalculator.calculateAnchorPositionInShape(i_shape, count, anchor, i, startAtCorner)[0]
                  - i_shape.getX();
              bound = "" + x + ";100%;" + InterimPointsCalculator.SELECTION_RECT_SIZE + ";"
                  + InterimPointsCalculator.SELECTION_RECT_SIZE + ";" + zindex;
              visualBound = "" + x + ";100%;" + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";"
                  + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";" + zindex;
              boundAnchor = "centerbottom";
              break;
            }
            case RIGHT: {
              int y = InterimPointsCalculator.calculateAnchorPositionInShape(i_shape, count, anchor, i, startAtCorner)[1]
                  - i_shape.getY();
              bound = "100%;" + y + ";" + InterimPointsCalculator.SELECTION_RECT_SIZE + ";"
                  + InterimPointsCalculator.SELECTION_RECT_SIZE + ";" + zindex;
              visualBound = "100%;" + y + ";" + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";"
                  + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";" + zindex;
              boundAnchor = "rightmiddle";
              break;
            }
            case LEFT: {
              int y = InterimPointsCalculator.calculateAnchorPositionInShape(i_shape, count, anchor, i, startAtCorner)[1]
                  - i_shape.getY();
              bound = "0;" + y + ";" + InterimPointsCalculator.SELECTION_RECT_SIZE + ";"
                  + InterimPointsCalculator.SELECTION_RECT_SIZE + ";" + zindex;
              visualBound = "0;" + y + ";" + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";"
                  + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";" + zindex;
              boundAnchor = "leftmiddle";
              break;
            }
            }
            addAnchor(visualBound, bound, boundAnchor, anchor, i, nodes);
          }
        } else {
          for (int i = 0; i < count; i++) {
            switch (anchor) {
            case TOP: {
              int x = InterimPointsCalculator.calculateAnchorPositionInShape(i_shape, count, anchor, i, startAtCorner)[0]
                  - i_shape.getX();
              bound = "" + x + ";0;" + InterimPointsCalculator.SELECTION_RECT_SIZE + ";"
                  + InterimPointsCalculator.SELECTION_RECT_SIZE + ";" + zindex;
              visualBound = "" + x + ";0;" + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";"
                  + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";" + zindex;
              // At the corners, the first and last handles use corner anchor keywords instead of
              // centred ones.
              if (i == 0 && startAtCorner)
                boundAnchor = "leftTop";
              else if (i == count - 1 && startAtCorner)
                boundAnchor = "rightTop";
              else
                boundAnchor = "centertop";
              addAnchor(visualBound, bound, boundAnchor, anchor, i, nodes);
              break;
            }
            case BOTTOM: {
              int x = InterimPointsCalculator.calculateAnchorPositionInShape(i_shape, count, anchor, i, startAtCorner)[0]
                  - i_shape.getX();
              bound = "" + x + ";100%;" + InterimPointsCalculator.SELECTION_RECT_SIZE + ";"
                  + InterimPointsCalculator.SELECTION_RECT_SIZE + ";" + zindex;
              visualBound = "" + x + ";100%;" + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";"
                  + InterimPointsCalculator.SELECTION_VISIBLE_RECT_SIZE + ";" + zindex;
              if (i == 0 && startAtCorner)
                boundAnchor = "leftbottom";
              else if (i == count - 1 && startAtCorner)
                boundAnchor = "rightbottom";
              else
                boundAnchor = "centerbottom";
              addAnchor(visualBound, bound, boundAnchor, anchor, i, nodes);
              break;
            }
            case RIGHT: {
              break;
            }
            case LEFT: {
              break;
            }
            }
          }
        }
      }
    }

    /**
     * When enabled, an invisible hit node and a visible node both send
     * "SHAPEINSTANCE:<shapeId>/<ANCHOR>/<index>", which onAction parses on drop, and both accept
     * SHAPEINSTANCE drops. When disabled, only the visible node is added, with no drag behaviour.
     */
    private void addAnchor(String visualBound, String bound, String boundAnchor, ENUMLineAnchor anchor, int index,
        List<ComponentNode> nodes) {
      if (m_enabled) {
        PAINTAREAITEMNode subAction = new PAINTAREAITEMNode().setBounds(bound).setBoundsanchor(boundAnchor);
        subAction.setDragsend("SHAPEINSTANCE:" + i_shape.getId() + "/" + anchor.name() + "/" + index);
        subAction.setDropreceive("SHAPEINSTANCE");
        nodes.add(subAction);
      }
      PAINTAREAITEMNode sub = new PAINTAREAITEMNode()
          .setBackground(pbx("shapeInfos['" + i_shape.getId() + "'].lineAnchorBackground")).setBounds(visualBound)
          .setBoundsanchor(boundAnchor);
      if (m_enabled) {
        sub.setDragsend("SHAPEINSTANCE:" + i_shape.getId() + "/" + anchor.name() + "/" + index);
        sub.setDropreceive("SHAPEINSTANCE");
      }
      nodes.add(sub);
    }

    /**
     * Internal text gets a text area placed in i_content. Its request-focus value is fixed once at
     * build time instead of being bound. i_editInternText makes onAction ignore shape events until
     * focus is lost. External text only flips a flag, and the already built text pin switches to
     * its text area.
     */
    private void renderShapeForTextInput() {
      if (i_shape.getTextAnchor().isTextIntern()) {
        List<ComponentNode> nodes = new ArrayList<ComponentNode>();
        PAINTAREAITEMNode pintpn = new PAINTAREAITEMNode();
        pintpn.setOpaque(false).setBackground("#FFFFFF");
        pintpn.addAttribute("id", createSubId("SHPINTAN"));
        TEXTAREANode tan = new TEXTAREANode().setText(pbx("shapeInfos['" + i_shape.getId() + "'].text")).setHeight("100%")
            .setWidth("100%").setEnabled(m_enabled).setFlush(m_enabled).setWithfocusevent("focuslost").setBackground("#FFFFFF")
            .setRequestfocus("" + RequestFocusManager.getNewRequestFocusCounter())
            .setStyleseq("ccaddons_riscfieldcontainer_nofocuscoloring");
        if (m_enabled)
          tan.setActionListener(pbx("shapeInfos['" + i_shape.getId() + "'].onTextAreaAction"));
        tan.addAttribute("id", createSubId("SHPTAN"));
        pintpn.addSubNode(tan);
        nodes.add(pintpn);
        pintpn.setBounds("5%;5%;95%;95%;1000");
        i_editInternText = true;
        i_content.setContentNodes(nodes);

      } else {
        // extern text is rendered by extern component
        i_editExternText = true;
      }
    }

    /**
     * Every read pushes the current enabled state into the page bean, so setEnabled reaches it on
     * the next evaluation.
     */
    public IContainedPageBean getContainedPageBean() {
      if (i_shape.getPageBean() != null)
        i_shape.getPageBean().setEditable(m_enabled);
      return i_shape.getPageBean();
    }

    public void onTextAreaAction(ActionEvent event) {
      CLog.L.log(CLogConstants.LL_INF,
          "Event received on Shape Text Area: " + event.getClass().getName() + " ID=" + i_shape.getId());
      if (event instanceof BaseActionEventFocusLost) {
        closeTextEditing();
        triggerRedraw();
      }
      callChartActionListener();
    }

    /**
     * Replaces earlier components. Component n gets item id "<shapeId>_AC<n>", bounds bound to
     * additionalComponentBounds['n'] and a page-bean include bound to additionalComponents['n'].
     * The nodes go into the shared m_dynContentSelection, replacing line markers or earlier
     * components.
     */
    public void showAdditionalComponents(List<IChartingAreaUI.AdditionalComponentInfo> components) {
      i_components.clear();
      i_componentIds.clear();
      i_componentBounds.clear();
      List<ComponentNode> nodes = new ArrayList<ComponentNode>();
      int index = 0;
      for (IChartingAreaUI.AdditionalComponentInfo aci : components) {
        String id = i_shape.getId() + "_AC" + index;
        PAINTAREAITEMNode acipan = new PAINTAREAITEMNode()
            .setBounds(pbx("shapeInfos['" + i_shape.getId() + "'].additionalComponentBounds['" + index + "'].bounds"))
            .setItemid(id);
        i_componentIds.add(id);
        PANENode acip = new PANENode();
        acip.setHeight("100%").setWidth("100%").setRowalignmenty("top");
        acipan.addSubNode(acip);
        ROWPAGEBEANINCLUDENode acirpbi = new ROWPAGEBEANINCLUDENode()
            .setPagebeanbinding(pbx("shapeInfos['" + i_shape.getId() + "'].additionalComponents['" + index + "']"));
        acip.addSubNode(acirpbi);
        drillDownOpaqueToChildren(acip, false);
        i_components.put(String.valueOf(index), aci.getPageBean());
        i_componentBounds.put(String.valueOf(index), new ComponentBounds(i_shape, aci));
        index++;
        nodes.add(acipan);
      }
      m_dynContentSelection.setContentNodes(nodes);
    }

    public Map<String, IPageBean> getAdditionalComponents() {
      return i_components;
    }

    public Map<String, ComponentBounds> getAdditionalComponentBounds() {
      return i_componentBounds;
    }

    /**
     * Assigns a new counter, which the shape node's request-focus attribute reads.
     */
    public void requestFocus() {
      i_requestFocusCounter = RequestFocusManager.getNewRequestFocusCounter();
    }

    public long getRequestFocusCounter() {
      return i_requestFocusCounter;
    }
  }

  /**
   * Bounds of one additional component, computed on each read from the shape's current position
   * and size, so the component follows the shape. Client writes are discarded.
   */
  public class ComponentBounds {
    ChartShapeInstance i_shape;
    IChartingAreaUI.AdditionalComponentInfo i_aci;

    public ComponentBounds(ChartShapeInstance shape, IChartingAreaUI.AdditionalComponentInfo aci) {
      i_shape = shape;
      i_aci = aci;
    }

    public String getBounds() {
      return i_aci.getAnchor().getBounds(i_shape.getX() + i_aci.getLeft(), i_shape.getY() + i_aci.getTop(), i_aci.getWidth(),
          i_aci.getHeight(), i_shape.getActualWidth(), i_shape.getActualHeight(), 0, 0, i_aci.getZindex());
    }

    public void setBounds(String bounds) {
    }
  }

  /**
   * Format names compared by MyBufferdContent.getContent. triggerDownload also lowercases them for
   * the file extension.
   */
  static final String SNAPSHORT_FORMAT_PNG = "PNG";
  static final String SNAPSHORT_FORMAT_SVG = "SVG";

  /**
   * Copied into the export properties on each content request, so a change applies to the next
   * snapshot.
   */
  boolean m_compensateSVGExportOffset = false;
  
  public void setCompensateSVGExportOffset(boolean compensateSVGExportOffset) {
    m_compensateSVGExportOffset = compensateSVGExportOffset;
  }

  
  /**
   * Registered once with BufferedContentMgr in the constructor. triggerSnapShot and
   * triggerDownload set the format, mode and file name and fire a trigger. The bytes are produced
   * only when the content is requested, from the chart as it is at that moment.
   */
  public class MyBufferdContent extends DefaultBufferedContent {

    String i_format = SNAPSHORT_FORMAT_SVG;
    boolean i_download = false;

    public void setFormat(String format) {
      i_format = format;
    }

    public void setDownload(boolean download) {
      i_download = download;
    }

    /**
     * Application data is written first, so the export sees the current chart. A download yields
     * UTF-8 SVG or PNG bytes, and an unknown format is logged and yields null. A preview yields
     * SVG wrapped in HTML. Any failure is logged and rethrown as an Error.
     */
    public byte[] getContent() {
      try {
        writeApplicationData();
        SVGExportProperties exportProperties = new SVGExportProperties();
        exportProperties.compensateOffset = m_compensateSVGExportOffset;
        exportProperties.font = m_svgFont;
        if (i_download) {
          if (SNAPSHORT_FORMAT_SVG.equals(i_format)) {
            SVGExport export = new SVGExport(m_repository, m_chart, exportProperties);
            String svg = export.createSVG(SVGExportMode.CLIENT);
            return svg.getBytes("UTF-8");
          } else if (SNAPSHORT_FORMAT_PNG.equals(i_format)) {
            return PNGExport.createPNG(m_repository, m_chart, exportProperties);
          } else {
            CLog.L.log(CLogConstants.LL_ERR, String.format("Problem creating snapshot. Format '%s' not supported.", i_format));
            return null;
          }
        } else {
          SVGExport export = new SVGExport(m_repository, m_chart, exportProperties);
          String svg = export.createSVGHTML(SVGExportMode.CLIENT);
          return svg.getBytes("UTF-8");
        }
      } catch (Throwable t) {
        CLog.L.log(CLogConstants.LL_INF, "Problem converting to svg", t);
        throw new Error(t);
      }
    }

    /**
     * The content type follows the same download flag as getContent.
     */
    public String getContentType() {
      if (i_download)
        return "application/download";
      else
        return "text/html";
    }

  }

  /**
   * Zoom steps in percent. Index 9 holds 100, matching the initial m_scaleSliderIndex.
   */
  static final int[] SCALE_VALUES = new int[] { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 125, 150, 175, 200, 225, 250, 300, 350, 400 };

  /**
   * Holds all shape and line nodes built by renderChart.
   */
  DYNAMICCONTENTBinding m_dynContentPaint = new DYNAMICCONTENTBinding();
  /**
   * Shared by line markers and additional components. Each writer replaces the whole list, and
   * deselectShape and deselectLine empty it.
   */
  DYNAMICCONTENTBinding m_dynContentSelection = new DYNAMICCONTENTBinding();
  DYNAMICCONTENTBinding m_dynContentHRuler = new DYNAMICCONTENTBinding();
  DYNAMICCONTENTBinding m_dynContentVRuler = new DYNAMICCONTENTBinding();
  ShapeRepository m_repository;
  private Chart m_chart;
  /**
   * Both maps are keyed by instance id and rebuilt from scratch on every renderChart.
   */
  Map<String, ShapeInfo> m_shapeInfos = new HashMap<String, ShapeInfo>();
  Map<String, LineInfo> m_lineInfos = new HashMap<String, LineInfo>();
  Trigger m_paintAreaTrigger = new Trigger();
  boolean m_enabled = true;
  /**
   * selectShape clears the line and selectLine clears the shape, so at most one of these two is
   * set.
   */
  ChartShapeInstance m_selectedShape;
  ChartLineInstance m_selectedLine;
  /**
   * m_scale is derived from m_scaleSlider (percent) by onScaleSliderAction, and m_scaleSliderIndex
   * indexes m_scaleValues.
   */
  double m_scale = 1.0;
  int m_scaleSlider = 100;
  int m_scaleSliderIndex = 9;
  ValidValuesBinding m_sliderValueVVB = new ValidValuesBinding();
  String m_scaleValueString;
  int[] m_scaleValues = ChartingAreaUI.SCALE_VALUES;
  private UndoRedoManager m_undoRedoManager = new UndoRedoManager();
  boolean m_openEditorOnExecute = false;
  MyBufferdContent m_myBufferedContent;
  Trigger m_snapShotTrigger = new Trigger();
  Trigger m_downloadTrigger = new Trigger();
  ChartingAreaActionController m_actionController = new ChartingAreaActionController(this);
  long m_chartRequestFocus = 0;
  Font m_svgFont;

  /**
   * Outside the layout-editor preview m_chart stays null until prepare is called, so
   * chart-dependent getters need prepare first. The rulers and the buffered content are set up in
   * both cases.
   */
  public ChartingAreaUI() {
    // only for test of preview
    if (HttpSessionAccess.checkIfInLayoutEditorPreview()) {
      prepare(TestLibraryProvider.createTestRepository(), TestLibraryProvider.createTestChart(), null);
    }
    renderHVRuler();
    m_myBufferedContent = new MyBufferdContent();
    BufferedContentMgr.add(m_myBufferedContent);
  }

  public String getRootExpressionUsedInPage() {
    return "#{d.ChartingAreaUI}";
  }

  /**
   * Must run before the page renders the chart. The first render builds the LineInfos that the
   * bound-shape checks read. The second render shows the positions those checks adjusted.
   * initScaleValue finally resets the slider values and fires the new listener's chart-action
   * callback.
   */
  public void prepare(ShapeRepository repository, Chart chart, IListener listener) {
    m_repository = repository;
    m_chart = chart;
    m_listener = listener;
    renderChart();
    // explictly trigger the checking on bounded shapes
    for (ChartShapeInstance csi : m_chart.getShapeInstances()) {
      if (csi.isBoundedSubShape() || csi.isBoundToLine()) {
        reactOnShapePositionSizeChanged(csi);
      }
    }
    renderChart();
    initScaleValue(SCALE_VALUES, m_scaleSlider);
  }

  /**
   * Builds valid values keyed by index with the scale as text, padding two-digit values with a
   * space, and a string "index:value" joined by ';'. For {50,100,200} that string is
   * "0:50;1:100;2:200". m_scaleSliderIndex is left unchanged, and m_scale is recomputed from the
   * slider at the end.
   */
  public void initScaleValue(int[] scaleValues, int defaultValue) {
    m_scaleSlider = defaultValue;
    m_scaleValues = scaleValues;
    m_sliderValueVVB.clear();
    StringBuffer sb = new StringBuffer();
    int i = 0;
    for (int scaleValue : scaleValues) {
      String text = String.valueOf(scaleValue);
      if (text.length() == 2)
        text = " " + text;
      m_sliderValueVVB.addValidValue(String.valueOf(i), text);
      if (sb.length() != 0) {
        sb.append(";");
      }
      sb.append(i).append(":").append(scaleValue);
      i++;
    }
    m_scaleValueString = sb.toString();
    m_sliderValueVVB.sortByValue(new Comparator<String>() {
      @Override
      public int compare(String o1, String o2) {
        return Integer.valueOf(o2).compareTo(Integer.valueOf(o1)); // invert order
      }
    });
    onScaleSliderAction(null);
  }

  public String getScaleValues() {
    return m_scaleValueString;
  }

  public int getScaleMaxValue() {
    return m_scaleValues.length - 1;
  }

  public ValidValuesBinding getSliderValueVVB() {
    return m_sliderValueVVB;
  }

  public long getChartRequestFocus() {
    return m_chartRequestFocus;
  }

  public ChartingAreaActionController getActionController() {
    return m_actionController;
  }

  public boolean getOpenEditorOnExecute() {
    return m_openEditorOnExecute;
  }

  public void setOpenEditorOnExecute(boolean openEditorOnExecute) {
    m_openEditorOnExecute = openEditorOnExecute;
  }

  public void setSVGFont(Font svgFont) {
    m_svgFont = svgFont;
  }

  public double getScale() {
    return m_scale;
  }

  /**
   * Keeps the percent slider in step, rounding: 1.25 becomes 125. The slider index is not changed.
   */
  public void setScale(double value) {
    m_scale = value;
    m_scaleSlider = (int) Math.round(value * 100);
  }

  public int getScaleSlider() {
    return m_scaleSlider;
  }

  public void setScaleSlider(int value) {
    m_scaleSlider = value;
  }

  public int getScaleSliderIndex() {
    return m_scaleSliderIndex;
  }

  /**
   * The index must lie within m_scaleValues. The plus/minus handlers check this before calling.
   */
  public void setScaleSliderIndex(int index) {
    m_scaleSliderIndex = index;
    m_scaleSlider = m_scaleValues[index];
  }

  public boolean isEnabled() {
    return m_enabled;
  }

  /**
   * Enabled state is copied into node attributes at render time, such as flush, drop-receive and
   * drag data, so the chart must be re-rendered.
   */
  public void setEnabled(boolean enabled) {
    m_enabled = enabled;
    renderChart();
  }

  public String getDropReceive() {
    return m_enabled ? "SHAPETYPE" : null;
  }

  public int getSnapPixels() {
    return m_chart.getConfig().getAdjustSpacing();
  }

  public boolean getUseSnapPixels() {
    return m_chart.getConfig().isAdjustOnGrid();
  }

  /**
   * Produces "grid(spacing,spacing,color)" when the grid is shown and an empty string otherwise.
   * For example, spacing 10 gives "grid(10,10,<color>)".
   */
  public String getGridDrawCommand() {
    return m_chart.getConfig().isShowGrid()
        ? "grid(" + m_chart.getConfig().getGridSpacing() + "," + m_chart.getConfig().getGridSpacing() + ","
            + m_chart.getConfig().getGridColor() + ")"
        : "";
  }

  /**
   * Only drops of library shape types are handled here. The chart-action callback runs for every
   * event, and errors are logged instead of being thrown.
   */
  public void onPaintAreaAction(ActionEvent event) {
    CLog.L.log(CLogConstants.LL_INF, "Event received for paintAreaAction for Area: " + event.getClass().getName());
    try {
      if (event instanceof BaseActionEventDrop) {
        BaseActionEventDrop e = (BaseActionEventDrop) event;
        if (e.getDragInfo().startsWith("SHAPETYPE:")) {
          String shapeTypeId = e.getDragInfo().substring("SHAPETYPE:".length());
          ShapeType shapeType = m_repository.getShapeType(shapeTypeId);
          // Centres the default-sized shape on the dropped icon, but only when both sizes are
          // positive. For default width 120, icon width 40 and a drop at x+deltaX = 300, dx is 40
          // and the shape starts at 260 before snapping.
          int dx = shapeType.getDefaultWidth() > 0 && shapeType.getLibraryIconWidth() > 0
              ? (shapeType.getDefaultWidth() - shapeType.getLibraryIconWidth()) / 2
              : 0;
          int dy = shapeType.getDefaultHeight() > 0 && shapeType.getLibraryIconHeight() > 0
              ? (shapeType.getDefaultHeight() - shapeType.getLibraryIconHeight()) / 2
              : 0;
          addNewShape(shapeType, e.getPixelX() + e.getDeltaX() - dx, e.getPixelY() + e.getDeltaY() - dy);

        }

      }
      callChartActionListener();
    } catch (Exception e) {
      CLog.L.log(CLogConstants.LL_ERR, "Error processing onPaintAreaAction", e);
    }
  }

  public DYNAMICCONTENTBinding getDynContent() {
    return m_dynContentPaint;
  }

  public DYNAMICCONTENTBinding getDynContentSelection() {
    return m_dynContentSelection;
  }

  public DYNAMICCONTENTBinding getDynContentHRuler() {
    return m_dynContentHRuler;
  }

  public DYNAMICCONTENTBinding getDynContentVRuler() {
    return m_dynContentVRuler;
  }

  public Map<String, ShapeInfo> getShapeInfos() {
    return m_shapeInfos;
  }

  public Map<String, LineInfo> getLineInfos() {
    return m_lineInfos;
  }

  public Trigger getSnapShotTrigger() {
    return m_snapShotTrigger;
  }

  public Trigger getDownloadTrigger() {
    return m_downloadTrigger;
  }

  /**
   * Preview mode with no file name. The SVG-in-HTML variant is served on the next content request.
   */
  public void triggerSnapShot(String format) {
    m_myBufferedContent.setDownload(false);
    m_myBufferedContent.setFormat(format);
    m_myBufferedContent.setFileName(null);
    m_snapShotTrigger.trigger();
  }

  /**
   * The file name is "Snapshot_<current millis>.<format in lowercase>", for example
   * "Snapshot_<millis>.png".
   */
  public void triggerDownload(String format) {
    m_myBufferedContent.setDownload(true);
    m_myBufferedContent.setFormat(format);
    m_myBufferedContent.setFileName("Snapshot_" + System.currentTimeMillis() + "." + format.toLowerCase());
    m_downloadTrigger.trigger();
  }

  public String getDownloadFilename() {
    return m_myBufferedContent.getFileName();
  }

  public String getSnapShotURL() {
    return m_myBufferedContent.getURL();
  }

  UndoRedoManager getUndoRedoManager() {
    return m_undoRedoManager;
  }

  public void resetUndoRedoManager() {
    m_undoRedoManager.clear();
    CLog.L.log(CLogConstants.LL_INF, "ChartingAreaUI.resetUndoRedoManager.");
  }

  public boolean isUndoPossible() {
    return m_undoRedoManager.isUndoPossible();
  }

  public ShapeRepository getShapeRepository() {
    return m_repository;
  }

  public Chart getChart() {
    return m_chart;
  }

  /**
   * Selections are cleared before the new chart is rendered, because they reference instances of
   * the old chart. The listener receives both charts.
   */
  public void undoRedoChart(Chart chart) {
    Chart oldChart = m_chart;
    m_chart = chart;
    resetSelections();
    renderChart();
    if (m_listener != null) {
      try {
        m_listener.reactOnChartChanged(oldChart, m_chart);
      } catch (Exception e) {
        CLog.L.log(CLogConstants.LL_ERR, "Problem calling reactOnChartChanged", e);
      }
    }
  }

  /**
   * Reports only the single shape or line selection. Multi-select flags are counted by
   * getBoolShapesSelected.
   */
  public boolean getBoolObjectSelected() {
    if (m_selectedShape != null)
      return true;
    if (m_selectedLine != null)
      return true;
    return false;
  }

  public ChartShapeInstance getSelectedShape() {
    return m_selectedShape;
  }

  public ChartLineInstance getSelectedLine() {
    return m_selectedLine;
  }

  public boolean getBoolLineSelected() {
    return m_selectedLine != null;
  }

  public boolean getBoolShapeSelected() {
    return m_selectedShape != null;
  }

  public boolean getBoolShapesSelected() {
    for (ShapeInfo si : m_shapeInfos.values()) {
      if (si.getPaintAreaItemSelected())
        return true;
    }
    return false;
  }

  public String getSelectedLineLineTypeId() {
    return m_selectedLine != null ? m_selectedLine.getLineTypeId() : null;
  }

  /**
   * Requires a selected line. The following setters likewise require a selected line or shape.
   */
  public void setSelectedLineLineTypeId(String value) {
    m_selectedLine.setLineTypeId(value);
  }

  public ENUMLineArrow getSelectedLineFromArrow() {
    return m_selectedLine != null ? m_selectedLine.getArrowFrom() : null;
  }

  public void setSelectedLineFromArrow(ENUMLineArrow value) {
    m_selectedLine.setArrowFrom(value);
  }

  public ENUMLineArrow getSelectedLineToArrow() {
    return m_selectedLine != null ? m_selectedLine.getArrowTo() : null;
  }

  public void setSelectedLineToArrow(ENUMLineArrow value) {
    m_selectedLine.setArrowTo(value);
  }

  public String getSelectedShapeText() {
    return m_selectedShape != null ? m_selectedShape.getText() : null;
  }

  public void setSelectedShapeText(String value) {
    m_selectedShape.setText(value);
  }

  /**
   * Uses exactly 1 at 100 percent. The rulers are rebuilt because their tick spacing depends on
   * the scale.
   */
  public void onScaleSliderAction(ActionEvent event) {
    if (m_scaleSlider == 100)
      m_scale = 1;
    else
      m_scale = m_scaleSlider / 100.0d;
    renderHVRuler();
    callChartActionListener();
  }

  /**
   * Stops at the last step, but still recomputes the scale and rulers. The minus action does the
   * same at index 0.
   */
  public void onScaleSliderPlusAction(ActionEvent event) {
    if (m_scaleSliderIndex < m_scaleValues.length - 1)
      setScaleSliderIndex(m_scaleSliderIndex + 1);
    onScaleSliderAction(event);
  }

  public void onScaleSliderMinusAction(ActionEvent event) {
    if (m_scaleSliderIndex > 0)
      setScaleSliderIndex(m_scaleSliderIndex - 1);
    onScaleSliderAction(event);
  }

  public Trigger getPaintAreaTrigger() {
    return m_paintAreaTrigger;
  }

  public void triggerRedraw() {
    m_paintAreaTrigger.trigger();
  }

  public void writeApplicationData() {
    m_chart.writeApplicationData();
  }

  /**
   * Clears all selections, selects the shape and asks the client to focus it. Nothing is selected
   * if the shape has no ShapeInfo.
   */
  public void selectShapeInstance(ChartShapeInstance csi) {
    resetSelections();
    ShapeInfo si = findShapeInfo(csi);
    if (si != null) {
      selectShapeWith(si);
      si.requestFocus();
    }
  }

  public void selectLineInstance(ChartLineInstance cli) {
    resetSelections();
    LineInfo li = findLineInfo(cli);
    if (li != null) {
      selectLineWith(li);
    }
  }

  public void onRemoveAction(ActionEvent event) {
    CLog.L.log(CLogConstants.LL_INF, "Event received for removeAction on Area: " + event.getClass().getName());
    m_actionController.getRemoveAction().onAction(event);
  }

  public void onEditTextAction(ActionEvent event) {
    CLog.L.log(CLogConstants.LL_INF, "Event received for editTextAction on Area: " + event.getClass().getName());
    m_actionController.getEditTextAction().onAction(event);
  }

  /**
   * A selected line gets inline text editing. A selected shape goes through ShapeInfo.editText
   * with a null event.
   */
  public void editText() {
    if (getBoolLineSelected()) {
      findLineInfo(m_selectedLine).renderForTextInput();
    } else if (getBoolShapeSelected()) {
      findShapeInfo(m_selectedShape).editText(null);
    }
  }

  public void onDeselectAction(ActionEvent event) {
    CLog.L.log(CLogConstants.LL_INF, "Event received for deselectAction on Area: "
        + (event != null ? event.getClass().getName() : null)
        + ", deselect all shapes and lines and close editors.");
    resetEditing();
    resetSelections();
    callChartActionListener();
  }

  /**
   * Closes every shape and line editor. For internal-text shapes this also empties i_content.
   */
  private void resetEditing() {
    for (ShapeInfo si : m_shapeInfos.values()) {
      si.closeTextEditing();
    }
    for (LineInfo li : m_lineInfos.values()) {
      li.closeTextEditing();
    }
  }

  /**
   * External listeners can change some properties directly in shape instance - then the binding to the shapes need to be readjusted
   * 
   * @param shapeInstance
   * @return
   */
  public ChartShapeInstance propertyChanged(ChartShapeInstance shapeInstance) {
    // The type is re-resolved only when its id changed, and the chart is redrawn but not
    // re-rendered.
    ShapeInfo si = findShapeInfo(shapeInstance);
    if (si != null) {
      si.readjustType();
    }
    triggerRedraw();
    return shapeInstance;
  }

  public ChartLineInstance propertyChanged(ChartLineInstance lineInstance) {
    // Lets the line type's bounded-shape setting take effect, by adding, replacing or removing the
    // shape bound to the line.
    LineInfo li = findLineInfo(lineInstance);
    if (li != null) {
      readjustLineType(li);
    }
    triggerRedraw();
    return lineInstance;
  }

  @Override
  public void showAdditionalComponents(ChartShapeInstance shape, List<IChartingAreaUI.AdditionalComponentInfo> components) {
    ShapeInfo si = findShapeInfo(shape);
    if (si != null) {
      si.showAdditionalComponents(components);
    }
  }

  /**
   * Shapes bound to another shape or to a line take no part, either in the extent or in the moves,
   * since their binding positions them. Each moved shape propagates to bound shapes, lines, the
   * listener and its page bean. Nothing happens for an empty selection.
   */
  public void alignShapesSelection(ENUMAlignment alignment) {
    List<ChartShapeInstance> selectedShapes = getSelectedShapes();
    if (!Utils.isNotEmptyOrNull(selectedShapes))
      return;
    switch (alignment) {
    case TOP: {
      int minY = Integer.MAX_VALUE;

      for (ChartShapeInstance csi : selectedShapes) {
        if (!csi.isBoundedSubShape() && !csi.isBoundToLine()) {
          minY = Math.min(minY, csi.getY());
        }
      }
      for (ChartShapeInstance csi : selectedShapes) {
        if (!csi.isBoundedSubShape() && !csi.isBoundToLine()) {
          if (csi.getY() != minY) {
            csi.setY(minY);
            reactOnShapePositionSizeChanged(csi);
            if (csi.getPageBean() != null)
              csi.getPageBean().reactOnShapePositionSizeChanged(csi.getX(), csi.getY(), csi.getWidth(), csi.getHeight());
          }
        }
      }
      break;
    }
    case BOTTOM: {
      int maxY = Integer.MIN_VALUE;
      for (ChartShapeInstance csi : selectedShapes) {
        if (!csi.isBoundedSubShape() && !csi.isBoundToLine()) {
          maxY = Math.max(maxY, csi.getY() + csi.getActualHeight());
        }
      }
      for (ChartShapeInstance csi : selectedShapes) {
        if (!csi.isBoundedSubShape() && !csi.isBoundToLine()) {
          if (csi.getY() != maxY - csi.getActualHeight()) {
            csi.setY(maxY - csi.getActualHeight());
            reactOnShapePositionSizeChanged(csi);
            if (csi.getPageBean() != null)
              csi.getPageBean().reactOnShapePositionSizeChanged(csi.getX(), csi.getY(), csi.getWidth(), csi.getHeight());
          }
        }
      }
      break;
    }
    // Aligns vertical centres. For shapes at y=10 (height 20) and y=50 (height 40), the extent is
    // 10 to 90, the middle is 50, and the shapes move to y=40 and y=30.
    case HCENTER: {
      int minY = Integer.MAX_VALUE;
      int maxY = Integer.MIN_VALUE;
      for (ChartShapeInstance csi : selectedShapes) {
        if (!csi.isBoundedSubShape() && !csi.isBoundToLine()) {
          minY = Math.min(minY, csi.getY());
          maxY = Math.max(maxY, csi.getY() + csi.getActualHeight());
        }
      }
      int middle = (minY + maxY) / 2;
      for (ChartShapeInstance csi : selectedShapes) {
        if (!csi.isBoundedSubShape() && !csi.isBoundToLine()) {
          if (csi.getY() != middle - csi.getActualHeight() / 2) {
            csi.setY(middle - csi.getActualHeight() / 2);
            reactOnShapePositionSizeChanged(csi);
            if (csi.getPageBean() != null)
              csi.getPageBean().reactOnShapePositionSizeChanged(csi.getX(), csi.getY(), csi.getWidth(), csi.getHeight());
          }
        }
      }
      break;
    }
    case LEFT: {
      int minX = Integer.MAX_VALUE;

      for (ChartShapeInstance csi : selectedShapes) {
        if (!csi.isBoundedSubShape() && !csi.isBoundToLine()) {
          minX = Math.min(minX, csi.getX());
        }
      }
      for (ChartShapeInstance csi : selectedShapes) {
        if (!csi.isBoundedSubShape() && !csi.isBoundToLine()) {
          if (csi.getX() != minX) {
            csi.setX(minX);
            reactOnShapePositionSizeChanged(csi);
            if (csi.getPageBean() != null)
              csi.getPageBean().reactOnShapePositionSizeChanged(csi.getX(), csi.getY(), csi.getWidth(), csi.getHeight());
          }
        }
      }
      break;
    }
    case RIGHT: {
      int maxX = Integer.MIN_VALUE;
      for (ChartShapeInstance csi : selectedShapes) {
        if (!csi.isBoundedSubShape() && !csi.isBoundToLine()) {
          maxX = Math.max(maxX, csi.getX() + csi.getActualWidth());
        }
      }
      for (ChartShapeInstance csi : selectedShapes) {
        if (!csi.isBoundedSubShape() && !csi.isBoundToLine()) {
          if (csi.getX() != maxX - csi.getActualWidth()) {
            csi.setX(maxX - csi.getActualWidth());
            reactOnShapePositionSizeChanged(csi);
            if (csi.getPageBean() != null)
              csi.getPageBean().reactOnShapePositionSizeChanged(csi.getX(), csi.getY(), csi.getWidth(), csi.getHeight());
          }
        }
      }
      break;
    }
    // Aligns horizontal centres along x, in the same way as the vertical case.
    case VCENTER: {
      int minX = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      for (ChartShapeInstance csi : selectedShapes) {
        if (!csi.isBoundedSubShape() && !csi.isBoundToLine()) {
          minX = Math.min(minX, csi.getX());
          maxX = Math.max(maxX, csi.getX() + csi.getActualWidth());
        }
      }
      int middle = (minX + maxX) / 2;
      for (ChartShapeInstance csi : selectedShapes) {
        if (!csi.isBoundedSubShape() && !csi.isBoundToLine()) {
          if (csi.getX() != middle - csi.getActualWidth() / 2) {
            csi.setX(middle - csi.getActualWidth() / 2);
            reactOnShapePositionSizeChanged(csi);
            if (csi.getPageBean() != null)
              csi.getPageBean().reactOnShapePositionSizeChanged(csi.getX(), csi.getY(), csi.getWidth(), csi.getHeight());
          }
        }
      }
      break;
    }
    }
  }

  /**
   * Keeps bindings consistent after a shape moved or resized. A master/sub pair snaps the sub's
   * centre onto the master's border. A shape bound to a line snaps onto the line's path, clamped
   * to non-negative coordinates. Links whose partner cannot be found are cleared. Finally the
   * listener is told, and every line at this shape is updated.
   */
  public void reactOnShapePositionSizeChanged(ChartShapeInstance csi) {
    if (csi == null)
      return; // just in case..
    // bounded reposition check - where there is a shape bounded
    ChartShapeInstance boundedShape = getBoundedShape(csi);
    if (boundedShape != null) {
      // exists at least a bounded master or subshape
      ChartShapeInstance masterShape = csi.isBoundedSubShape() ? boundedShape : csi;
      ChartShapeInstance subShape = csi.isBoundedSubShape() ? csi : boundedShape;
      int x1 = masterShape.getX();
      int y1 = masterShape.getY();
      int x2 = x1 + masterShape.getActualWidth();
      int y2 = y1 + masterShape.getActualHeight();
      // subshape coordinates
      int x = subShape.getX() + subShape.getActualWidth() / 2;
      int y = subShape.getY() + subShape.getActualHeight() / 2;
      // calculate nearest coordinates on shape border
      int[] newCoords = ChartUtils.adjustToBorder(x, y, x1, x2, y1, y2);
      // Writes only when the position differs. For example, if adjustToBorder returns (100,25) for
      // a 20x10 sub shape, the sub moves to (90,20).
      if (newCoords != null
          && (subShape.getX() != newCoords[0] - subShape.getActualWidth() / 2
              || subShape.getY() != newCoords[1] - subShape.getActualHeight() / 2)) {
        subShape.setX(newCoords[0] - subShape.getActualWidth() / 2);
        subShape.setY(newCoords[1] - subShape.getActualHeight() / 2);
      }
    } else {
      // make sure that no inconsistent shape id remains
      csi.setBoundedShapeId(null);
      csi.setBoundedSubShape(false);
    }
    // bounded reposition check - where there is a line bounded to this shape
    ChartLineInstance cli = getBoundedLine(csi);
    if (cli != null) {
      // Find LineInfo to get shapeData
      LineInfo li = findLineInfo(cli);
      try {
        int[][] points = ChartUtils.calculateLineCoords(cli, li.i_shapeFrom, li.i_shapeTo, li.i_shapeFromType, li.i_shapeToType);
        // shape coordinates
        int x = csi.getX() + csi.getActualWidth() / 2;
        int y = csi.getY() + csi.getActualHeight() / 2;
        // calculate nearest coordinates on line
        int[] newCoords = ChartUtils.adjustToLine(x, y, points);
        // The line's LineInfo must exist in m_lineInfos. Failures while computing the path are
        // logged and the shape stays where it was.
        if (newCoords != null && (csi.getX() != Math.max(newCoords[0] - csi.getActualWidth() / 2, 0)
            || csi.getY() != Math.max(newCoords[1] - csi.getActualHeight() / 2, 0))) {
          csi.setX(Math.max(newCoords[0] - csi.getActualWidth() / 2, 0));
          csi.setY(Math.max(newCoords[1] - csi.getActualHeight() / 2, 0));
        }
      } catch (Exception e) {
        CLog.L.log(CLogConstants.LL_ERR, "Error reposition boundede shape to line", e);
      }
    } else {
      // make sure that no inconsistent line id remains
      csi.setBoundedLineId(null);
    }

    // callback to the listener
    if (m_listener != null)
      m_listener.reactOnShapeChanged(csi);

    // shape position has changed, then also the lines connected to it have to be recalculated
    List<ChartLineInstance> lines = m_chart.findLineInstancesEndingAtShape(csi);
    if (Utils.isNotEmptyOrNull(lines)) {
      for (ChartLineInstance line : lines) {
        reactOnLineChanged(line);
      }
    }
    lines = m_chart.findLineInstancesStartingAtShape(csi);
    if (Utils.isNotEmptyOrNull(lines)) {
      for (ChartLineInstance line : lines) {
        reactOnLineChanged(line);
      }
    }
  }

  private ChartShapeInstance getBoundedShape(ChartShapeInstance csi) {
    if (csi != null && csi.getBoundedShapeId() != null) {
      return m_chart.findShapeInstance(csi.getBoundedShapeId());
    }
    return null;
  }

  private ChartLineInstance getBoundedLine(ChartShapeInstance csi) {
    if (csi != null && csi.getBoundedLineId() != null)
      return m_chart.findLineInstance(csi.getBoundedLineId());
    return null;
  }

  /**
   * If the line type names a bounded shape type, an existing bounded shape of another type is
   * removed (without cascading) and replaced, and a missing one is created. If the type names
   * none, any existing bounded shape is removed.
   */
  private void readjustLineType(LineInfo li) {
    LineType lt = m_repository.getLineType(li.getLineInstance().getLineTypeId());
    if (lt.getBoundedShapeTypeId() != null) {
      if (li.i_line.getBoundedShapeId() != null) {
        ChartShapeInstance boundedCsi = m_chart.findShapeInstance(li.getLineInstance().getBoundedShapeId());
        if (!boundedCsi.getShapeTypeId().equals(lt.getBoundedShapeTypeId())) {
          // remove shape of the old bounded type and create one of the new type
          processRemoveShape(boundedCsi, false, false);
          li.getLineInstance().setBoundedShapeId(null);
          createBoundedShapeToLine(li.getLineInstance(), lt, li);
        }
      } else
        createBoundedShapeToLine(li.getLineInstance(), lt, li);
    } else {
      if (li.getLineInstance().getBoundedShapeId() != null) {
        ChartShapeInstance boundedCsi = m_chart.findShapeInstance(li.getLineInstance().getBoundedShapeId());
        processRemoveShape(boundedCsi, false, false);
        li.getLineInstance().setBoundedShapeId(null);
      }
    }
  }

  /**
   * Moves a shape bound to this line onto the nearest point of its path, centred and clamped to
   * non-negative coordinates. The listener is notified in every case, even for a null line.
   */
  public void reactOnLineChanged(ChartLineInstance cli) {
    if (cli != null && Utils.isNotEmptyOrNull(cli.getBoundedShapeId())) {
      // bounded reposition check - where there is a shape bounded to this line
      // Find LineInfo to get shapeData
      LineInfo li = m_lineInfos.get(cli.getId());
      ChartShapeInstance csi = m_chart.findShapeInstance(cli.getBoundedShapeId());
      if (csi != null) {
        try {
          int[][] points = ChartUtils.calculateLineCoords(cli, li.i_shapeFrom, li.i_shapeTo, li.i_shapeFromType, li.i_shapeToType);
          // shape coordinates
          int x = csi.getX() + csi.getActualWidth() / 2;
          int y = csi.getY() + csi.getActualHeight() / 2;
          int[] coords = ChartUtils.adjustToLine(x, y, points);
          coords[0] = Math.max(coords[0] - csi.getActualWidth() / 2, 0);
          coords[1] = Math.max(coords[1] - csi.getActualHeight() / 2, 0);
          if (csi.getX() != coords[0] || csi.getY() != coords[1]) {
            csi.setX(coords[0]);
            csi.setY(coords[1]);
          }
        } catch (Exception e) {
          CLog.L.log(CLogConstants.LL_ERR, "Error reposition bounded shape to line", e);
        }
      }
    }
    if (m_listener != null)
      m_listener.reactOnLineChanged(cli);
  }

  /**
   * Sets the opaque attribute on all descendants, but not on the node itself.
   */
  private void drillDownOpaqueToChildren(ComponentNode cn, boolean value) {
    for (ComponentNode child : cn.getSubNodes()) {
      drillDownOpaque(child, value);
    }
  }

  private void drillDownOpaque(ComponentNode cn, boolean value) {
    cn.addAttribute(BaseComponentTagBase.ATT_opaque, "" + value);
    for (ComponentNode child : cn.getSubNodes()) {
      drillDownOpaque(child, value);
    }
  }

  IListener getListener() {
    return m_listener;
  }

  /**
   * Takes the multi-selected shapes and only the lines whose both ends are among them. With A and
   * B selected, a line A→B is copied and a line A→C is not.
   */
  ChartClipboardInfo createClipboardInfo() {
    ChartClipboardInfo cpInfo = new ChartClipboardInfo();
    cpInfo.getShapes().addAll(getSelectedShapes());
    for (LineInfo li : m_lineInfos.values()) {
      ChartLineInstance cli = li.getLineInstance();
      if (isLineFromToInShapes(cli.getShapeInstanceIdFrom(), cpInfo.getShapes())
          && isLineFromToInShapes(cli.getShapeInstanceIdTo(), cpInfo.getShapes()))
        cpInfo.getLines().add(li.getLineInstance());
    }
    return cpInfo;
  }

  List<ChartShapeInstance> getSelectedShapes() {
    List<ChartShapeInstance> result = new ArrayList<ChartShapeInstance>();
    for (ShapeInfo si : m_shapeInfos.values()) {
      if (si.getPaintAreaItemSelected())
        result.add(si.getShapeInstance());
    }
    return result;
  }

  private boolean isLineFromToInShapes(String fromToId, List<ChartShapeInstance> shapes) {
    for (ChartShapeInstance csi : shapes) {
      if (csi.getId().equals(fromToId))
        return true;
    }
    return false;
  }

  boolean isSelectionForCutCopyAvailable() {
    for (ShapeInfo si : m_shapeInfos.values()) {
      if (si.getPaintAreaItemSelected())
        return true;
    }
    return false;
  }

  /**
   * Returns as soon as a second selected shape is found.
   */
  boolean isSelectionForAlignAvailable() {
    int selectionCount = 0;
    for (ShapeInfo si : m_shapeInfos.values()) {
      if (si.getPaintAreaItemSelected())
        selectionCount++;
      if (selectionCount > 1)
        return true;
    }
    return false;
  }

  /**
   * Only acts when explicit points exist. Clearing them returns the line to the route calculated
   * in getInterimPoints.
   */
  void resetInterimsPoint(ChartLineInstance cli) {
    if (cli.getExplicitInterimPoints() != null) {
      cli.setExplicitInterimPoints(null);
      reactOnLineChanged(cli);
      m_paintAreaTrigger.trigger();
    }
  }

  /**
   * Clears the multi-select flags, then the shape and line selections, with listener callbacks.
   */
  public void resetSelections() {
    deselectPaintAreaItemAllShapeInfos();
    deselectShape();
    deselectLine();
  }

  /**
   * Same as resetSelections but silent towards the listener, and it leaves the multi-select flags
   * untouched.
   */
  private void deselectObjects() {
    deselectShape(false);
    deselectLine(false);
  }

  void selectLineWith(LineInfo li) {
    if (m_selectedLine != li.i_line) {
      deselectShape();
      deselectLine();
      selectLine(li);
    }
  }

  void selectShapeWith(ShapeInfo si) {
    if (m_selectedShape != si.i_shape) {
      deselectShape();
      deselectLine();
      selectShape(si);
    }
  }

  private void deselectShape() {
    deselectShape(true);
  }

  /**
   * Requires a ShapeInfo for the selected shape. It empties the shared selection content and the
   * shape's handles, and repaints.
   */
  private void deselectShape(boolean callListener) {
    if (m_selectedShape != null) {
      m_dynContentSelection.setContentNodes(new ArrayList<ComponentNode>());
      ShapeInfo currentSi = findShapeInfo(m_selectedShape);
      currentSi.renderShapeAsDeselected();
      m_selectedShape = null;
      if (callListener && m_listener != null)
        m_listener.reactOnDeSelected();
      m_paintAreaTrigger.trigger();
    }
  }

  /**
   * The previous line is cleared silently, since the shape-selected callback follows.
   */
  private void selectShape(ShapeInfo si) {
    if (m_selectedShape != si.i_shape) {
      deselectLine(false);
      m_selectedShape = si.i_shape;
      si.renderShapeAsSelected();
      if (m_listener != null) {
        try {
          m_listener.reactOnShapeSelected(m_selectedShape);
        } catch (Exception e) {
          CLog.L.log(CLogConstants.LL_ERR, "Problem calling reactOnShapeSelected", e);
        }
      }
      m_paintAreaTrigger.trigger();
    }
  }

  private void deselectLine() {
    deselectLine(true);
  }

  private void deselectLine(boolean callListener) {
    if (m_selectedLine != null) {
      m_dynContentSelection.setContentNodes(new ArrayList<ComponentNode>());
      m_selectedLine = null;
      if (callListener && m_listener != null)
        try {
          m_listener.reactOnDeSelected();
        } catch (Exception e) {
          CLog.L.log(CLogConstants.LL_ERR, "Problem calling reactOnDeSelected", e);
        }
      m_paintAreaTrigger.trigger();
    }
  }

  /**
   * The markers are rendered by the LineInfo currently in the map for this instance, which may
   * differ from the argument li.
   */
  private void selectLine(LineInfo li) {
    if (m_selectedLine != li.i_line) {
      deselectShape(false);
      m_selectedLine = li.i_line;
      findLineInfo(m_selectedLine).renderLineAsSelected();
      if (m_listener != null) {
        try {
          m_listener.reactOnLineSelected(m_selectedLine);
        } catch (Exception e) {
          CLog.L.log(CLogConstants.LL_ERR, "Problem calling reactOnLineSelected", e);
        }
      }
      m_paintAreaTrigger.trigger();
    }
  }

  private void deselectPaintAreaItemAllShapeInfos() {
    for (ShapeInfo si : m_shapeInfos.values()) {
      si.setPaintAreaItemSelectedInternal(false);
    }
  }

  /**
   * Clears selections before removal so that no selection refers to a removed instance.
   */
  public void removeLine(ChartLineInstance line) {
    resetSelections();
    processRemoveLine(line);
  }

  public void removeShape(ChartShapeInstance shape) {
    resetSelections();
    processRemoveShape(shape);
  }

  /**
   * Removes, re-renders and notifies, then removes the line's bounded shape with full cascading.
   */
  private void processRemoveLine(ChartLineInstance line) {
    m_chart.removeLine(line);
    renderChart();
    if (m_listener != null) {
      try {
        m_listener.reactOnLineRemoved(line);
      } catch (Exception e) {
        CLog.L.log(CLogConstants.LL_ERR, "Problem calling reactOnLineRemoved", e);
      }
    }
    if (Utils.isNotEmptyOrNull(line.getBoundedShapeId())) {
      ChartShapeInstance csi = m_chart.findShapeInstance(line.getBoundedShapeId());
      if (csi != null)
        processRemoveShape(csi);
    }
  }

  private void processRemoveShape(ChartShapeInstance shape) {
    processRemoveShape(shape, true, true);
  }

  /**
   * chart.removeShape returns the lines removed with the shape, and each is reported and its
   * bounded shape removed recursively. A listener exception skips the rest of that loop.
   * removeBoundedLine removes the line this shape is bound to, clearing the link first so the
   * recursive call does not return to this shape's line. removeBoundedShape unlinks the master
   * when this is a sub shape and removes the sub when this is a master.
   */
  private void processRemoveShape(ChartShapeInstance shape, boolean removeBoundedLine, boolean removeBoundedShape) {
    List<ChartLineInstance> removedLines = m_chart.removeShape(shape);
    renderChart();
    if (m_listener != null) {
      try {
        m_listener.reactOnShapeRemoved(shape);
        for (ChartLineInstance removedLine : removedLines) {
          m_listener.reactOnLineRemoved(removedLine);
          if (Utils.isNotEmptyOrNull(removedLine.getBoundedShapeId())) {
            // also remove shape bounded to this line
            ChartShapeInstance csi = m_chart.findShapeInstance(removedLine.getBoundedShapeId());
            if (csi != null)
              processRemoveShape(csi);
          }
        }
      } catch (Exception e) {
        CLog.L.log(CLogConstants.LL_ERR, "Problem calling reactOnShapeRemoved", e);
      }
    }
    if (removeBoundedLine && Utils.isNotEmptyOrNull(shape.getBoundedLineId())) {
      ChartLineInstance cli = m_chart.findLineInstance(shape.getBoundedLineId());
      if (cli != null) {
        shape.setBoundedLineId(null);
        processRemoveLine(cli);
      }
    }
    if (removeBoundedShape && Utils.isNotEmptyOrNull(shape.getBoundedShapeId())) {
      ChartShapeInstance csi = m_chart.findShapeInstance(shape.getBoundedShapeId());
      if (csi != null) {
        if (shape.isBoundedSubShape())
          csi.setBoundedShapeId(null); // only clear the link on subshape
        else
          processRemoveShape(csi);
      }
    }

  }

  /**
   * Every ShapeInfo is built before any LineInfo, because the LineInfo constructor reads shape
   * types from m_shapeInfos. Shape nodes come before line nodes in the content list.
   */
  void renderChart() {
    m_shapeInfos.clear();
    m_lineInfos.clear();
    List<ComponentNode> nodes = new ArrayList<ComponentNode>();
    for (ChartShapeInstance shape : m_chart.getShapeInstances()) {
      ShapeInfo si = new ShapeInfo(shape);
      m_shapeInfos.put(shape.getId(), si);
      nodes.addAll(si.renderShape());
    }
    for (ChartLineInstance line : m_chart.getLineInstances()) {
      LineInfo li = new LineInfo(line);
      m_lineInfos.put(line.getId(), li);
      nodes.addAll(li.renderLine());
    }
    m_dynContentPaint.setContentNodes(nodes);
    m_paintAreaTrigger.trigger();
  }

  public ChartShapeInstance addNewShape(ShapeType shapeType, int pixelX, int pixelY) {
    return addNewShape(shapeType, pixelX, pixelY, true, true, null, null);
  }

  /**
   * Coordinates are clamped at 0 and optionally snapped: round(x/s)*s, so with spacing 10, x=347
   * becomes 350. A spacing of 0 yields 0, because the float quotient is infinite or NaN and the
   * product with 0 is 0. Binding to a shape or line links both sides. The new shape ends selected
   * and focused.
   */
  public ChartShapeInstance addNewShape(ShapeType shapeType, int pixelX, int pixelY, boolean checkForLineSplit, boolean roundXY,
      String boundToShapeId, String boundToLineId) {
    pixelX = Math.max(pixelX, 0);
    pixelY = Math.max(pixelY, 0);
    if (roundXY) {
      pixelX = Math.round(((float) pixelX / getSnapPixels())) * getSnapPixels();
      pixelY = Math.round(((float) pixelY / getSnapPixels())) * getSnapPixels();

    }
    ChartShapeInstance csi = createShape(shapeType, pixelX, pixelY);
    if (Utils.isNotEmptyOrNull(boundToShapeId)) {
      csi.setBoundedShapeId(boundToShapeId);
      csi.setBoundedSubShape(true);
      ChartShapeInstance masterShape = m_chart.findShapeInstance(boundToShapeId);
      if (masterShape != null)
        masterShape.setBoundedShapeId(csi.getId());
    }
    if (Utils.isNotEmptyOrNull(boundToLineId)) {
      csi.setBoundedLineId(boundToLineId);
      csi.setBoundedSubShape(true);
      ChartLineInstance cli = m_chart.findLineInstance(boundToLineId);
      if (cli != null)
        cli.setBoundedShapeId(csi.getId());
    }
    m_chart.getShapeInstances().add(csi);
    deselectShape();
    deselectLine();
    renderChart();
    if (m_listener != null) {
      try {
        m_listener.reactOnShapeCreated(csi);
      } catch (Exception e) {
        CLog.L.log(CLogConstants.LL_ERR, "Problem calling reactOnShapeCreated", e);
      }
    }
    // Errors from the split are logged so that the shape is still selected and returned.
    if (checkForLineSplit) {
      try {
        ShapeInfo si = findShapeInfo(csi);
        if (si != null)
          checkForLineSplit(si);
      } catch (Throwable t) {
        CLog.L.log(CLogConstants.LL_ERR, "Problem checkForLineSplit", t);
      }
    }
    selectShapeInstance(csi);
    return csi;
  }

  /**
   * Types with default size 0 get Integer.MIN_VALUE as their size, the marker the flush handler
   * restores. The instance is not yet added to the chart.
   */
  ChartShapeInstance createShape(ShapeType shapeType, int pixelX, int pixelY) {
    ChartShapeInstance csi = new ChartShapeInstance();
    csi.setX(pixelX);
    csi.setY(pixelY);
    csi.setId(UniqueIdCreator.createId());
    csi.setShapeTypeId(shapeType.getShapeTypeId());
    if (shapeType.getDefaultWidth() != 0)
      csi.setWidth(shapeType.getDefaultWidth());
    else
      csi.setWidth(Integer.MIN_VALUE);
    if (shapeType.getDefaultHeight() != 0)
      csi.setHeight(shapeType.getDefaultHeight());
    else
      csi.setHeight(Integer.MIN_VALUE);
    csi.setTextAnchor(shapeType.getTextAnchor());
    csi.setExternTextHeight(shapeType.getExternTextHeight());
    csi.setExternTextWidth(shapeType.getExternTextWidth());
    return csi;
  }

  private ChartLineInstance addLine(String fromShapeId, String toShapeId, ENUMLineAnchor fromAnchor, ENUMLineAnchor toAnchor,
      int fromAnchorNumber, int toAnchorNumber, String lineTypeId) {
    return addNewLine(fromShapeId, toShapeId, fromAnchor, toAnchor, fromAnchorNumber, toAnchorNumber, lineTypeId);
  }

  /**
   * A null type id selects the repository's first line type. An unknown id is kept as given, with
   * no arrows on either end. Otherwise each end takes the type's first allowed arrow. The new line
   * ends selected, and a bounded shape is created when its type asks for one.
   */
  public ChartLineInstance addNewLine(String fromShapeId, String toShapeId, ENUMLineAnchor fromAnchor, ENUMLineAnchor toAnchor,
      int fromAnchorNumber, int toAnchorNumber, String lineTypeId) {
    LineType lt = lineTypeId != null ? m_repository.getLineType(lineTypeId) : m_repository.getLineTypes().get(0);
    ChartLineInstance cli = new ChartLineInstance();
    cli.setId(UniqueIdCreator.createId());
    cli.setLineTypeId(lt != null ? lt.getLineTypeId() : lineTypeId);
    cli.setAnchorFrom(fromAnchor);
    cli.setAnchorFromNumber(fromAnchorNumber);
    cli.setAnchorTo(toAnchor);
    cli.setAnchorToNumber(toAnchorNumber);
    cli.setShapeInstanceIdFrom(fromShapeId);
    cli.setShapeInstanceIdTo(toShapeId);
    cli.setArrowFrom(lt != null ? lt.getAllowedFromArrows().get(0) : ENUMLineArrow.NOARROW);
    cli.setArrowTo(lt != null ? lt.getAllowedToArrows().get(0) : ENUMLineArrow.NOARROW);
    m_chart.getLineInstances().add(cli);
    renderChart();
    LineInfo li = findLineInfo(cli);
    deselectLine();
    if (m_listener != null) {
      try {
        m_listener.reactOnLineCreated(cli);
      } catch (Exception e) {
        CLog.L.log(CLogConstants.LL_ERR, "Problem calling reactOnLineCreated", e);
      }
    }
    li = findLineInfo(cli);
    if (li != null) {
      selectLine(li);
      lt = m_repository.getLineType(cli.getLineTypeId());
      if (lt != null && lt.getBoundedShapeTypeId() != null)
        createBoundedShapeToLine(cli, lt, li);
    }
    return cli;
  }

  /**
   * Centres the bounded shape on the path point nearest the midpoint between the path's first and
   * last points. For a path from (0,0) to (200,100) and a 40x20 shape, if the midpoint (100,50)
   * lies on the path the shape starts at (80,40). addNewShape then selects the shape, replacing
   * the line's selection.
   */
  private void createBoundedShapeToLine(ChartLineInstance cli, LineType lt, LineInfo li) {
    ShapeType st = m_repository.getShapeType(lt.getBoundedShapeTypeId());
    if (st == null)
      return;
    try {
      int[][] points = ChartUtils.calculateLineCoords(cli, li.i_shapeFrom, li.i_shapeTo, li.i_shapeFromType, li.i_shapeToType);
      int[] from = points[0];
      int[] to = points[points.length - 1];
      // middle between start and end of line
      int x = (from[0] + to[0]) / 2;
      int y = (from[1] + to[1]) / 2;
      // calculate nearest coordinates on line
      int[] coords = ChartUtils.adjustToLine(x, y, points);
      addNewShape(st, Math.max(coords[0] - st.getDefaultWidth() / 2, 0), Math.max(coords[1] - st.getDefaultHeight() / 2, 0),
          false, false, null, cli.getId());
    } catch (Exception e) {
      CLog.L.log(CLogConstants.LL_ERR, "Error position boundede shape to line", e);
    }

  }

  public void requestFocusInChart() {
    m_chartRequestFocus = RequestFocusManager.getNewRequestFocusCounter();
  }

  private LineInfo findLineInfo(ChartLineInstance cli) {
    return m_lineInfos.get(cli.getId());
  }

  ShapeInfo findShapeInfo(ChartShapeInstance csi) {
    return m_shapeInfos.get(csi.getId());
  }

  /**
   * Places 30 ticks whose model spacing, 10 times delta, grows as the zoom shrinks, keeping ticks
   * about 100 pixels apart at the listed scales. At scale 1, labels 100, 200, ... sit at pixels
   * 100, 200, .... At 0.5, labels 200, 400, ... sit at 100, 200, .... At 2, labels 50, 100, ...
   * sit at 100, 200, ....
   */
  private void renderHVRuler() {
    List<ComponentNode> horizontalNodes = new ArrayList<ComponentNode>();
    List<ComponentNode> verticalNodes = new ArrayList<ComponentNode>();
    int delta = 10;
    if (m_scale <= 0.2)
      delta = 50;
    else if (m_scale <= 0.5)
      delta = 20;
    else if (m_scale >= 2.5)
      delta = 2;
    else if (m_scale >= 1.5)
      delta = 5;
    int ticks = 0;
    for (int i = 0; i < 30; i++) {
      ticks += delta;
      PAINTAREAITEMNode pin = new PAINTAREAITEMNode().setBounds(Math.round(ticks * 10 * m_scale) + ";0;100;20")
          .setBorder("left:1;color:#c0c0c0");
      LABELNode lab = new LABELNode().setText(ticks * 10 + "").setBorder("left:3;color:#00000000").setFont("size:10")
          .setForeground("#c0c0c0");
      horizontalNodes.add(pin);
      pin.addSubNode(lab);

      PAINTAREAITEMNode pin1 = new PAINTAREAITEMNode().setBounds("0;" + Math.round(ticks * 10 * m_scale) + ";30;100")
          .setBorder("top:1;color:#c0c0c0");
      LABELNode lab1 = new LABELNode().setText("" + (ticks * 10)).setFont("size:10").setValign("top").setAlign("center")
          .setForeground("#c0c0c0");
      verticalNodes.add(pin1);
      pin1.addSubNode(lab1);
    }
    m_dynContentHRuler.setContentNodes(horizontalNodes);
    m_dynContentVRuler.setContentNodes(verticalNodes);
  }

  // Insertion of a shape in a line when it crosses its path
  private boolean checkForLineSplit(ShapeInfo si) throws Exception {
    // Splitting applies only to free, non-container shapes that may carry lines and have none yet.
    // The line found first is used, and HashMap order decides which one when several intersect.
    if (si.i_shape.isBoundedSubShape())
      return false;
    if (si.i_shapeType.isManagingSubShapes())
      return false;
    if (!si.i_shapeType.getMayHaveEndingLines() && !si.i_shapeType.getMayHaveStartingLines())
      return false;
    if (m_chart.hasLinesConnected(si.i_shape))
      return false;
    LineInfo li = findLineInfoIntersect(si);
    if (li != null && li.getLineType().isSplittable()) {
      splitLineBy(li, si);
      return true;
    }
    return false;
  }

  /**
   * Turns line from→to into from→shape and shape→to. The original line is reused for the first
   * part, and a copy with the same type and arrows is added for the second.
   */
  private void splitLineBy(LineInfo li, ShapeInfo si) {
    // Old line data for re-creation
    ChartLineInstance cli = li.i_line;
    ENUMLineAnchor anchor_to = cli.getAnchorTo();
    ENUMLineAnchor anchor_from = cli.getAnchorFrom();
    ChartShapeInstance cli_to = li.i_shapeTo;
    ChartShapeInstance cli_from = li.i_shapeFrom;
    int oldAnchorToNumber = cli.getAnchorToNumber();
    ChartShapeInstance csi = si.i_shape;

    int[] coordsFrom = InterimPointsCalculator.calculateAnchorPositionInShape(cli_from,
        li.i_shapeFromType.getAnchorCount(cli.getAnchorFrom()), cli.getAnchorFrom(), cli.getAnchorFromNumber(),
        li.i_shapeFromType.isStartLineAnchorAtCorner());
    int[] coordsTo = InterimPointsCalculator.calculateAnchorPositionInShape(cli_to,
        li.i_shapeToType.getAnchorCount(cli.getAnchorTo()), cli.getAnchorTo(), cli.getAnchorToNumber(),
        li.i_shapeToType.isStartLineAnchorAtCorner());

    int lineXDim = Math.abs(coordsTo[0] - coordsFrom[0]);
    int lineYDim = Math.abs(coordsTo[1] - coordsFrom[1]);
    int minXDim = csi.getWidth() + 90;
    int minYDim = csi.getHeight() + 90;

    // When the line spans less than the shape plus 90 in both directions, every shape with x (or
    // y) beyond the line's minimum coordinate is shifted by the shortfall. For a horizontal span
    // of 60 and shape width 80, shapes beyond minX move right by 110 and the new shape goes to
    // minX+45.
    if (lineXDim < minXDim && lineYDim < minYDim) {
      // line too small for insert this shape - shift part of the chart for make enough space
      if (lineXDim > lineYDim) {
        // insert horizontal
        int shiftX = minXDim - lineXDim;
        int minX = Math.min(coordsFrom[0], coordsTo[0]);
        for (ChartShapeInstance shape : m_chart.getShapeInstances()) {
          if (shape.getX() > minX)
            shape.setX(shape.getX() + shiftX);
        }
        csi.setX(minX + 45);
      } else {
        // insert vertical
        int shiftY = minYDim - lineYDim;
        int minY = Math.min(coordsFrom[1], coordsTo[1]);
        for (ChartShapeInstance shape : m_chart.getShapeInstances()) {
          if (shape.getY() > minY)
            shape.setY(shape.getY() + shiftY);
        }
        csi.setY(minY + 45);
      }
      coordsFrom = InterimPointsCalculator.calculateAnchorPositionInShape(cli_from,
          li.i_shapeFromType.getAnchorCount(cli.getAnchorFrom()), cli.getAnchorFrom(), cli.getAnchorFromNumber(),
          li.i_shapeFromType.isStartLineAnchorAtCorner());
      coordsTo = InterimPointsCalculator.calculateAnchorPositionInShape(cli_to,
          li.i_shapeToType.getAnchorCount(cli.getAnchorTo()), cli.getAnchorTo(), cli.getAnchorToNumber(),
          li.i_shapeToType.isStartLineAnchorAtCorner());
    }
    // Centres the shape between the (possibly shifted) anchors. For anchors at (100,50) and
    // (270,50) and an 80x40 shape this gives (145,30).
    csi.setX((coordsTo[0] + coordsFrom[0] - si.i_shape.getWidth()) / 2);
    csi.setY((coordsTo[1] + coordsFrom[1] - si.i_shape.getHeight()) / 2);

    // First line, shapeTo changed to new second shape (si)
    cli.setShapeInstanceIdTo(si.i_shape.getId());
    ENUMLineAnchor toAnchor = ChartUtils.findAnchorByQuadrant(coordsFrom, csi, anchor_from, anchor_to);
    cli.setAnchorTo(toAnchor);
    // The middle anchor of the chosen side is used: 3 anchors give index 1, 4 give 2, and 1 gives
    // 0.
    cli.setAnchorToNumber(si.i_shapeType.getAnchorCount(toAnchor) / 2);

    ENUMLineAnchor fromAnchor = ChartUtils.findAnchorByQuadrant(coordsTo, si.i_shape, anchor_to, anchor_from);
    insertLine(cli, si.i_shape.getId(), cli_to.getId(), fromAnchor, anchor_to,
        si.i_shapeType.getAnchorCount(fromAnchor) / 2, oldAnchorToNumber);

    renderChart();
    selectShapeWith(findShapeInfo(csi));

  }

  /**
   * Adds the line to the chart only. The caller re-renders and notifies.
   */
  private void insertLine(ChartLineInstance cli_template, String fromShapeId, String toShapeId, ENUMLineAnchor fromAnchor,
      ENUMLineAnchor toAnchor, int fromAnchorNumber, int toAnchorNumber) {
    ChartLineInstance cli = new ChartLineInstance();
    cli.setId(UniqueIdCreator.createId());
    cli.setLineTypeId(cli_template.getLineTypeId());
    cli.setAnchorFrom(fromAnchor);
    cli.setAnchorFromNumber(fromAnchorNumber);
    cli.setAnchorTo(toAnchor);
    cli.setAnchorToNumber(toAnchorNumber);
    cli.setShapeInstanceIdFrom(fromShapeId);
    cli.setShapeInstanceIdTo(toShapeId);
    cli.setArrowFrom(cli_template.getArrowFrom());
    cli.setArrowTo(cli_template.getArrowTo());
    m_chart.getLineInstances().add(cli);
  }

  /**
   * Tests each segment of every line not already attached to the shape and returns the first line
   * with a segment crossing it.
   */
  private LineInfo findLineInfoIntersect(ShapeInfo si) throws Exception {
    for (LineInfo li : m_lineInfos.values()) {
      if (!ChartUtils.isLineConnectedToShape(li.i_line, si.i_shape)) {
        int[][] lineCoords = ChartUtils.calculateLineCoords(li.i_line, li.i_shapeFrom, li.i_shapeTo, li.i_shapeFromType,
            li.i_shapeToType);
        for (int i = 1; i < lineCoords.length; i++) {
          if (ChartUtils.intersect(si.i_shape, lineCoords[i - 1], lineCoords[i]))
            return li;
        }
      }
    }
    return null;
  }

  /**
   * For example, prefix "text" and id "abc" give "text_abc", matching the ids listed by
   * addConnectedLineIds.
   */
  private String generateSubId(String prefix, String id) {
    return prefix + "_" + id;
  }

  /**
   * Steps are multiplied by the grid spacing, with a spacing of 0 or less treated as 1. The move
   * is all or nothing: with spacing 10 and moveX -1, a shape at x=5 would reach -5, so no shape
   * moves. Only coordinates change here; lines, bindings and the listener are not informed by this
   * method.
   */
  public void moveSelectedObjects(int moveX, int moveY) {

    List<ChartShapeInstance> shapes = getSelectedShapes();

    // movement distance is scaled by the grid spacing
    int factor = m_chart.getConfig().getGridSpacing();

    if (factor <= 0)
      factor = 1;

    moveX *= factor;
    moveY *= factor;

    // check for Negative coordinates
    for (ChartShapeInstance shape : shapes) {
      if (shape.getX() + moveX < 0)
        return;
      if (shape.getY() + moveY < 0)
        return;
    }

    for (ChartShapeInstance shape : shapes) {
      shape.setX(shape.getX() + moveX);
      shape.setY(shape.getY() + moveY);
    }

  }

  /**
   * Clears the single selection silently, then flags every shape as multi-selected.
   */
  public void selectAll() {
    deselectObjects();
    for (ShapeInfo si : m_shapeInfos.values()) {
      si.setPaintAreaItemSelectedInternal(true);
    }
  }

  public void callChartActionListener() {
    if (m_listener != null) {
      try {
        m_listener.reactOnChartAction();
      } catch (Exception e) {
        CLog.L.log(CLogConstants.LL_ERR, "Problem calling reactOnChartAction", e);
      }
    }
  }

  /**
   * Callbacks into the hosting page.
   */
  public interface IListener {
    public void reactOnShapeSelected(ChartShapeInstance shape);

    public void reactOnShapeExecuted(ChartShapeInstance shape);

    public void reactOnLineSelected(ChartLineInstance line);

    public void reactOnLineCreated(ChartLineInstance line);

    public void reactOnLineChanged(ChartLineInstance line);

    public void reactOnLineRemoved(ChartLineInstance line);

    public void reactOnShapeCreated(ChartShapeInstance shape);

    public void reactOnShapeChanged(ChartShapeInstance shape);

    public void reactOnShapeRemoved(ChartShapeInstance shape);

    public void reactOnDeSelected();

    public void reactOnChartChanged(Chart oldChart, Chart newChart);

    public void reactOnChartAction();

    public void reactOnShapeLinesCreatedByPaste(List<ChartShapeInstance> shapes, List<ChartLineInstance> lines);
  }

  /**
   * Hands the current chart to the undo/redo manager before each render. A failure there is logged
   * and rendering continues.
   */
  @Override
  public void onBeforeRendering() {
    // called before each rendering => push actual version of chart into the undo/redo manager
    CLog.L.log(CLogConstants.LL_INF, "Processing ChartingAreaUi.onBeforeRendering");
    try {
      m_undoRedoManager.push(m_chart);
    } catch (Exception e) {
      CLog.L.log(CLogConstants.LL_ERR, "Error processing ChartingAreaUi.onBeforeRendering", e);
    }
    super.onBeforeRendering();
  }
}
