/*
 * Turns each command of the charting area (remove, edit text, select all, undo and redo, cut, copy
 * and paste, snapshot, property and grid editors, align, move, reset interim points) into an
 * action object with an onAction handler and an isEnabled test. Every action is an inner class
 * that reads and changes the one ChartingAreaUI passed to the constructor, so they all share its
 * chart model, selection, undo manager and popups. Most isEnabled tests combine isEditable, which
 * reads the UI's m_enabled flag, with a selection, undo or clipboard condition. Paste does the
 * most work: it gives copied shapes and lines fresh ids, rewires line ends, and rebinds or
 * rebuilds bound shapes before rendering and selecting what was pasted.
 */
package org.daltenia.ccaddons.diagram.pbc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.diagram.ChartClipboardInfo;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ENUMAlignment;
import org.daltenia.ccaddons.diagram.LineType;
import org.daltenia.ccaddons.diagram.ShapeType;
import org.daltenia.ccaddons.diagram.clipboard.ClipboardManager;
import org.daltenia.ccaddons.diagram.util.ChartUtils;
import org.daltenia.ccaddons.diagram.util.Utils;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.util.log.CLog;
import org.daltenia.util.log.CLogConstants;
import org.daltenia.util.valuemgmt.UniqueIdCreator;

public class ChartingAreaActionController
{

    /**
     * Set once in the constructor. Inner action classes reach it through the enclosing instance
     * each time they run, never when they are constructed.
     */
    private ChartingAreaUI m_chartingAreaUI;

    /**
     * Deletes the selected line, the selected group of shapes or the single selected shape, but
     * only after the user confirms in a yes/no popup.
     */
    public class RemoveAction
        implements IChartingAreaAction
    {

        @Override
        public void onAction(ActionEvent a_event)
        {
            // Applies the same test as isEnabled, so calling onAction while the action is disabled
            // opens no popup and removes nothing.
            if (isEnabled())
            {
                // The popup title and message come from the UI's literal lookup. Nothing is
                // removed until the user answers yes. The modal popup is centered before it shows.
                YESNOPopup
                    .createInstance(m_chartingAreaUI.getLit().get("ttlConfirmRemoval"),
                                                m_chartingAreaUI.getLit().get("msgConfirmRemoval"), new YESNOPopup.IYesNoListener()
                                                {

                                                    @Override
                                                    public void reactOnYes()
                                                    {
                                                        // A selected line takes priority, then a multi-shape
                                                        // selection, then a single shape, so only one of the
                                                        // three removals runs for each confirmation.
                                                        if (m_chartingAreaUI.getBoolLineSelected())
                                                        {
                                                            m_chartingAreaUI.removeLine(m_chartingAreaUI.m_selectedLine);
                                                        } else if (m_chartingAreaUI.getBoolShapesSelected())
                                                        {
                                                            // Each shape of a multi-selection is removed one at
                                                            // a time through the UI's removeShape.
                                                            for (ChartShapeInstance csi : m_chartingAreaUI.getSelectedShapes())
                                                            {
                                                                m_chartingAreaUI.removeShape(csi);
                                                            }
                                                        } else if (m_chartingAreaUI.getBoolShapeSelected())
                                                        {
                                                            m_chartingAreaUI.removeShape(m_chartingAreaUI.m_selectedShape);
                                                        }
                                                    }

                                                    // Answering no leaves the chart untouched.
                                                    @Override
                                                    public void reactOnNo()
                                                    {
                                                    }
                                                }).getModalPopup().setLeftTopReferenceCentered();
            }
        }

        @Override
        public boolean isEnabled()
        {
            // Needs an editable chart and either a single selected object or a multi-shape
            // selection.
            return isEditable() && (m_chartingAreaUI.getBoolObjectSelected() || m_chartingAreaUI.getBoolShapesSelected());
        }
    }

    /**
     * Selects every object in the chart. It is always enabled, even when the chart is not
     * editable.
     */
    public class SelectAllAction
        implements IChartingAreaAction
    {

        @Override
        public void onAction(ActionEvent a_event)
        {
            m_chartingAreaUI.selectAll();
        }

        @Override
        public boolean isEnabled()
        {
            return true;
        }
    }

    /**
     * Starts in-place text editing for the selected object.
     */
    public class EditTextAction
        implements IChartingAreaAction
    {

        @Override
        public void onAction(ActionEvent a_event)
        {
            if (isEnabled())
            {
                // Reached only when the chart is editable and an object is selected.
                m_chartingAreaUI.editText();
            }
        }

        @Override
        public boolean isEnabled()
        {
            // Needs an editable chart and a selected object.
            return isEditable() && m_chartingAreaUI.getBoolObjectSelected();
        }
    }

    /**
     * Steps the chart back one state through the UI's undo manager.
     */
    public class UndoAction
        implements IChartingAreaAction
    {

        @Override
        public void onAction(ActionEvent a_event)
        {
            // onAction checks only whether the manager holds an undo step. The editable condition
            // is checked in isEnabled alone.
            if (m_chartingAreaUI.getUndoRedoManager().isUndoPossible())
            {
                // undo() supplies the state that undoRedoChart applies to the chart. Focus then
                // goes back to the chart area.
                m_chartingAreaUI.undoRedoChart(m_chartingAreaUI.getUndoRedoManager().undo());
                m_chartingAreaUI.requestFocusInChart();
            }
        }

        @Override
        public boolean isEnabled()
        {
            // Needs an editable chart and at least one undo step.
            return isEditable() && m_chartingAreaUI.getUndoRedoManager().isUndoPossible();
        }
    }

    /**
     * Mirror of UndoAction: applies the next redo step from the shared undo manager.
     */
    public class RedoAction
        implements IChartingAreaAction
    {

        @Override
        public void onAction(ActionEvent a_event)
        {
            if (m_chartingAreaUI.getUndoRedoManager().isRedoPossible())
            {
                // redo() supplies the state that undoRedoChart applies. Focus then goes back to
                // the chart.
                m_chartingAreaUI.undoRedoChart(m_chartingAreaUI.getUndoRedoManager().redo());
                m_chartingAreaUI.requestFocusInChart();
            }
        }

        @Override
        public boolean isEnabled()
        {
            // Needs an editable chart and at least one redo step.
            return isEditable() && m_chartingAreaUI.getUndoRedoManager().isRedoPossible();
        }
    }

    /**
     * Moves the current selection into the session clipboard and removes its shapes from the
     * chart.
     */
    public class CutAction
        implements IChartingAreaAction
    {

        @Override
        public void onAction(ActionEvent a_event)
        {
            if (m_chartingAreaUI.isSelectionForCutCopyAvailable())
            {
                // Captured while the selection still exists, because resetSelections clears it on
                // the next line.
                ChartClipboardInfo cpInfo = m_chartingAreaUI.createClipboardInfo();

                m_chartingAreaUI.resetSelections();

                // Each shape held by the clipboard info is removed from the chart model directly.
                // The UI's removeShape is not used here.
                for (ChartShapeInstance csi : cpInfo.getShapes())
                {
                    m_chartingAreaUI.getChart().removeShape(csi);
                }

                // The session clipboard is replaced, so a later paste in the same session reads
                // this content.
                ClipboardManager.sessionInstance().setClipboardContent(cpInfo);

                // Renders after the model changes so the removed shapes disappear from the view.
                m_chartingAreaUI.renderChart();

                m_chartingAreaUI.requestFocusInChart();
            }
        }

        @Override
        public boolean isEnabled()
        {
            return isEditable() && m_chartingAreaUI.isSelectionForCutCopyAvailable();
        }
    }

    /**
     * Puts a clipboard snapshot of the selection into the session clipboard and leaves the chart
     * unchanged.
     */
    public class CopyAction
        implements IChartingAreaAction
    {

        @Override
        public void onAction(ActionEvent a_event)
        {
            if (m_chartingAreaUI.isSelectionForCutCopyAvailable())
            {
                ClipboardManager.sessionInstance().setClipboardContent(m_chartingAreaUI.createClipboardInfo());
            }
        }

        @Override
        public boolean isEnabled()
        {
            // Same enabling rule as cut: an editable chart with a selection that can be cut or
            // copied.
            return isEditable() && m_chartingAreaUI.isSelectionForCutCopyAvailable();
        }
    }

    /**
     * Adds the chart content from the session clipboard to the current chart. Copied shapes and
     * lines get new ids, lines are reconnected to the pasted shapes, and everything pasted ends up
     * selected.
     */
    public class PasteAction
        implements IChartingAreaAction
    {

        @Override
        public void onAction(ActionEvent a_event)
        {
            // Any clipboard content that is not a ChartClipboardInfo is ignored. isEnabled only
            // asks whether content exists, so the action can be enabled and still do nothing.
            if (ClipboardManager.sessionInstance().getClipboardClass().equals(ChartClipboardInfo.class))
            {
                ChartClipboardInfo cpInfo = (ChartClipboardInfo) ClipboardManager.sessionInstance().getClipboardContent(false);

                // An offset of 50 on both axes is passed to prepareForPasteAbsolute, the clipboard
                // info's own step before ids are reassigned.
                int offsetX = 50;
                int offsetY = 50;

                cpInfo.prepareForPasteAbsolute(offsetX, offsetY);

                // Clears the old selection so that, at the end, only the pasted objects are
                // selected.
                m_chartingAreaUI.resetSelections();

                // Keyed by each shape's id from the clipboard; the value is the shape object,
                // which receives its new id right after. Example: shape "A" is stored under "A"
                // and renamed "N1", so a line whose from-id is "A" finds that object, and getId()
                // then returns "N1".
                Map<String, ChartShapeInstance> shapeIdMap = new TreeMap<>();

                for (ChartShapeInstance csi : cpInfo.getShapes())
                {
                    String newId = UniqueIdCreator.createId();
                    // The old id has to be stored before setId overwrites it. Otherwise lines and
                    // bound shapes could not find their pasted counterparts.
                    shapeIdMap.put(csi.getId(), csi);
                    csi.setId(newId);
                    m_chartingAreaUI.getChart().getShapeInstances().add(csi);
                }

                // Collects only the lines that are actually added to the chart. It is passed to
                // the listener later.
                List<ChartLineInstance> lines = new ArrayList();
                Map<String, String> linesIdMap = new TreeMap<>();

                // Each line is pasted only if both of its end shapes were pasted. The shape map is
                // used to translate the old end ids.
                for (ChartLineInstance cli : cpInfo.getLines())
                {
                    ChartShapeInstance newShapeFrom = shapeIdMap.get(cli.getShapeInstanceIdFrom());
                    ChartShapeInstance newShapeTo = shapeIdMap.get(cli.getShapeInstanceIdTo());

                    // A line with an end outside the pasted set is skipped entirely. It is not
                    // added to the chart, not added to the lines list and not re-id'd.
                    if ((newShapeFrom != null) && (newShapeTo != null))
                    {
                        String newId = UniqueIdCreator.createId();
                        linesIdMap.put(cli.getId(), newId);
                        cli.setId(newId);
                        // Ends are set from the pasted shapes' new ids, taken from the objects in
                        // the map.
                        cli.setShapeInstanceIdFrom(newShapeFrom.getId());
                        cli.setShapeInstanceIdTo(newShapeTo.getId());

                        m_chartingAreaUI.getChart().getLineInstances().add(cli);

                        lines.add(cli);

                        // Handles a line that carries a bound shape. Lines without one need no
                        // further work.
                        if (Utils.isNotEmptyOrNull(cli.getBoundedShapeId()))
                        {
                            ChartShapeInstance boundedShape = shapeIdMap.get(cli.getBoundedShapeId());
                            // The bound shape was pasted too, so the line and that shape are
                            // pointed at each other's new ids and the shape is flagged as a
                            // bounded sub-shape.
                            if (boundedShape != null)
                            {
                                cli.setBoundedShapeId(boundedShape.getId());
                                boundedShape.setBoundedLineId(newId);
                                boundedShape.setBoundedSubShape(true);
                            } else
                            {
                                // bounded shape was not copied: create a new one in the middle of the line
                                LineType lt = m_chartingAreaUI.getShapeRepository().getLineType(cli.getLineTypeId());
                                // A new bound shape is built only when the line's type names a
                                // bounded shape type and the repository resolves that type.
                                // Otherwise the line keeps its copied bound-shape id.
                                if (Utils.isNotEmptyOrNull(lt.getBoundedShapeTypeId()))
                                {
                                    ShapeType st = m_chartingAreaUI.getShapeRepository().getShapeType(lt.getBoundedShapeTypeId());
                                    if (st != null)
                                    {
                                        ShapeType stFrom = m_chartingAreaUI.getShapeRepository().getShapeType(newShapeFrom.getShapeTypeId());
                                        ShapeType stTo = m_chartingAreaUI.getShapeRepository().getShapeType(newShapeTo.getShapeTypeId());
                                        try
                                        {
                                            // The midpoint is taken between the first and last
                                            // points of the computed line path and then snapped
                                            // onto the path. Example: ends (10,20) and (110,60)
                                            // give (60,40), which adjustToLine may move onto a
                                            // bend of the path.
                                            int[][] points = ChartUtils.calculateLineCoords(cli, newShapeFrom, newShapeTo, stFrom, stTo);
                                            int[] from = points[0];
                                            int[] to = points[points.length - 1];
                                            int x = (from[0] + to[0]) / 2;
                                            int y = (from[1] + to[1]) / 2;
                                            int coords[] = ChartUtils.adjustToLine(x, y, points);
                                            // Subtracts half the default size so the new shape is
                                            // centered on the point, and clamps at 0 on each axis.
                                            // Example: point (60,40) with default size 40x20 gives
                                            // (40,30); point (10,5) gives (0,0).
                                            x = Math.max(coords[0] - st.getDefaultWidth() / 2, 0);
                                            y = Math.max(coords[1] - st.getDefaultHeight() / 2, 0);

                                            ChartShapeInstance newBoundedShape = m_chartingAreaUI.createShape(st, x, y);
                                            cli.setBoundedShapeId(newBoundedShape.getId());
                                            newBoundedShape.setBoundedLineId(newId);
                                            newBoundedShape.setBoundedSubShape(true);

                                            // The new bound shape is added to the chart model and,
                                            // on the next line, to the clipboard's shape list. It
                                            // is then treated like a pasted shape by the bound-id
                                            // pass, the listener and the final selection.
                                            m_chartingAreaUI.getChart().getShapeInstances().add(newBoundedShape);

                                            cpInfo.getShapes().add(newBoundedShape);

                                        } catch (Exception e)
                                        {
                                            // Any failure while computing or creating the bound
                                            // shape is logged. Paste then continues with the next
                                            // line.
                                            CLog.L.log(CLogConstants.LL_ERR, "Error position boundede shape to line", e);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

                // Second pass over every shape, including bound shapes created above. A
                // bound-shape id is remapped to the new id when its target was pasted and cleared
                // to null when it was not.
                for (ChartShapeInstance csi : cpInfo.getShapes())
                {
                    if (Utils.isNotEmptyOrNull(csi.getBoundedShapeId()))
                    {
                        ChartShapeInstance newShape = shapeIdMap.get(csi.getBoundedShapeId());
                        if (newShape != null)
                        {
                            csi.setBoundedShapeId(newShape.getId());
                        } else
                        {
                            csi.setBoundedShapeId(null);
                        }
                    }
                }

                // Renders once after all shapes and lines are in the chart model, before the
                // listener is notified and the selection is set.
                m_chartingAreaUI.renderChart();

                // The listener is optional. When one is set, it gets all pasted shapes, including
                // created bound shapes, and only the lines that were actually added.
                if (m_chartingAreaUI.getListener() != null)
                {
                    m_chartingAreaUI.getListener().reactOnShapeLinesCreatedByPaste(cpInfo.getShapes(), lines);
                }

                // Marks every pasted shape as selected through its shape info. triggerRedraw then
                // shows that selection.
                for (ChartShapeInstance csi : cpInfo.getShapes())
                {
                    m_chartingAreaUI.findShapeInfo(csi).setPaintAreaItemSelectedInternal(true);
                }

                m_chartingAreaUI.triggerRedraw();
            }
        }

        @Override
        public boolean isEnabled()
        {
            // Requires only that the clipboard holds some content. Its type is checked in
            // onAction.
            return isEditable() && ClipboardManager.sessionInstance().isContentAvailable();
        }
    }

    /**
     * Opens a small popup that offers to show the chart snapshot in the browser or to download it.
     * It is always enabled.
     */
    public class SnapShotAction
        implements IChartingAreaAction
    {

        @Override
        public void onAction(ActionEvent a_event)
        {
            SnapShotUI snapShotUI = new SnapShotUI();
            // Both listener callbacks close the popup first, then start the snapshot or download
            // in the format the user chose.
            snapShotUI.prepare(new SnapShotUI.IListener()
            {

                @Override
                public void onShowInBrowser(String a_format)
                {
                    m_chartingAreaUI.closePopup(snapShotUI);
                    m_chartingAreaUI.triggerSnapShot(a_format);
                }

                @Override
                public void onDownload(String a_format)
                {
                    m_chartingAreaUI.closePopup(snapShotUI);
                    m_chartingAreaUI.triggerDownload(a_format);
                }
            });
            // A 275 by 150 modal popup whose title comes from the snapshot UI's own literals.
            // Closing it by hand only removes the popup.
            ModalPopup p = m_chartingAreaUI.openModalPopup(snapShotUI,
                                                           snapShotUI.getLit().get("ttlCreateSnapShot"),
                                                           275,
                                                           150,
                                                           new ModalPopup.IModalPopupListener()
                                                           {

                                                               @Override
                                                               public void reactOnPopupClosedByUser()
                                                               {
                                                                   m_chartingAreaUI.closePopup(snapShotUI);
                                                               }
                                                           });
            p.setLeftTopReferenceCentered();
        }

        @Override
        public boolean isEnabled()
        {
            return true;
        }
    }

    /**
     * Opens the property editor for the selected shape or the selected line. A shape is checked
     * first, and a line gets a taller popup (450 by 600 instead of 450 by 400).
     */
    public class OpenPropertyEditorAction
        implements IChartingAreaAction
    {

        @Override
        public void onAction(ActionEvent a_event)
        {
            if (m_chartingAreaUI.getBoolShapeSelected())
            {
                // Built through createPropertyEditor, so the editor's editable flag follows
                // isEditable while the action itself also runs on a read-only chart.
                PropertyEditorUI propertyEditor = createPropertyEditor();
                ModalPopup p = m_chartingAreaUI.openModalPopup(propertyEditor,
                                                               m_chartingAreaUI.getLit().get("ttlShapeProperties"),
                                                               450,
                                                               400,
                                                               new ModalPopup.IModalPopupListener()
                                                               {

                                                                   @Override
                                                                   public void reactOnPopupClosedByUser()
                                                                   {
                                                                       m_chartingAreaUI.closePopup(propertyEditor);
                                                                   }
                                                               });
                // The shape is handed to the editor after the popup is opened. The popup is
                // centered afterwards.
                propertyEditor.setShapeInstance(m_chartingAreaUI.m_selectedShape);
                p.setLeftTopReferenceCentered();
            } else if (m_chartingAreaUI.getBoolLineSelected())
            {
                PropertyEditorUI propertyEditor = createPropertyEditor();
                ModalPopup p = m_chartingAreaUI.openModalPopup(propertyEditor,
                                                               m_chartingAreaUI.getLit().get("ttlLineProperties"),
                                                               450,
                                                               600,
                                                               new ModalPopup.IModalPopupListener()
                                                               {

                                                                   @Override
                                                                   public void reactOnPopupClosedByUser()
                                                                   {
                                                                       m_chartingAreaUI.closePopup(propertyEditor);
                                                                   }
                                                               });
                // Same order for lines: open the popup, set the line, then center.
                propertyEditor.setLineInstance(m_chartingAreaUI.m_selectedLine);
                p.setLeftTopReferenceCentered();
            }
        }

        @Override
        public boolean isEnabled()
        {
            // Depends only on a selection, not on isEditable. A read-only chart can open the
            // editor, and the editor itself is set non-editable.
            return m_chartingAreaUI.getBoolObjectSelected();
        }
    }

    /**
     * Opens the grid configuration editor on the chart's config object and redraws the chart
     * whenever a setting changes or the popup closes.
     */
    public class OpenConfigurationEditorAction
        implements IChartingAreaAction
    {

        @Override
        public void onAction(ActionEvent a_event)
        {
            ChartConfigurationEditorUI editor = new ChartConfigurationEditorUI();
            // The editor receives the chart's live config, so propertyChanged only needs to
            // redraw.
            editor.prepare(m_chartingAreaUI.getChart().getConfig(), new ChartConfigurationEditorUI.IListener()
            {

                @Override
                public void propertyChanged()
                {
                    m_chartingAreaUI.triggerRedraw();
                }

                @Override
                public void reactOnClose()
                {
                    // Both close paths redraw before closing, so the last edited settings show in
                    // the chart.
                    m_chartingAreaUI.triggerRedraw();
                    m_chartingAreaUI.closePopup(editor);
                }
            });
            ModalPopup p = m_chartingAreaUI.openModalPopup(editor,
                                                           m_chartingAreaUI.getLit().get("ttlGridConfiguration"),
                                                           270,
                                                           300,
                                                           new ModalPopup.IModalPopupListener()
                                                           {

                                                               @Override
                                                               public void reactOnPopupClosedByUser()
                                                               {
                                                                   m_chartingAreaUI.triggerRedraw();
                                                                   m_chartingAreaUI.closePopup(editor);
                                                               }
                                                           });
            p.setLeftTopReferenceCentered();
        }

        @Override
        public boolean isEnabled()
        {
            return isEditable();
        }
    }

    /**
     * Aligns the selected shapes along the edge or center given when the action is constructed.
     * The controller creates one instance for each of six alignments.
     */
    public class AlignAction
        implements IChartingAreaAction
    {

        /**
         * Fixed at construction and passed unchanged to alignShapesSelection.
         */
        private ENUMAlignment i_alignment;

        public AlignAction(ENUMAlignment a_alignment)
        {
            i_alignment = a_alignment;
        }

        @Override
        public void onAction(ActionEvent a_event)
        {
            m_chartingAreaUI.alignShapesSelection(i_alignment);
        }

        @Override
        public boolean isEnabled()
        {
            // Needs an editable chart and a selection that the UI reports as alignable.
            return isEditable() && m_chartingAreaUI.isSelectionForAlignAvailable();
        }
    }

    /**
     * Resets the interim points of the selected line through the UI.
     */
    public class ResetInterimsPointAction
        implements IChartingAreaAction
    {

        @Override
        public void onAction(ActionEvent a_event)
        {
            if (isEnabled())
            {
                // Guarded by the same test as isEnabled, so nothing happens unless a line is
                // selected on an editable chart.
                m_chartingAreaUI.resetInterimsPoint(m_chartingAreaUI.getSelectedLine());
            }
        }

        @Override
        public boolean isEnabled()
        {
            // Enabled for any selected line, but only while the chart is editable.
            return isEditable() && m_chartingAreaUI.getBoolLineSelected();
        }
    }

    /**
     * Moves the selected objects by a fixed step given at construction. The controller creates
     * single steps of 1 and larger steps of 5 in each direction.
     */
    public class MoveShapesAction
        implements IChartingAreaAction
    {

        /**
         * Horizontal step passed to moveSelectedObjects. Negative values move left.
         */
        int i_moveX = 0;

        /**
         * Vertical step. Negative values move up, as in the Up action created with (0, -1).
         */
        int i_moveY = 0;

        public MoveShapesAction(
                int a_moveX,
                int a_moveY)
        {
            i_moveX = a_moveX;
            i_moveY = a_moveY;
        }

        @Override
        public void onAction(ActionEvent a_event)
        {
            m_chartingAreaUI.moveSelectedObjects(i_moveX, i_moveY);
        }

        @Override
        public boolean isEnabled()
        {
            // Reuses the cut/copy selection test, so any selection that can be copied can also be
            // moved.
            return isEditable() && m_chartingAreaUI.isSelectionForCutCopyAvailable();
        }
    }

    /**
     * Every action is created once per controller. These initializers run before the constructor
     * body sets m_chartingAreaUI, which is fine because no action constructor reads it.
     */
    private IChartingAreaAction m_removeAction = new RemoveAction();

    private IChartingAreaAction m_editTextAction = new EditTextAction();

    private IChartingAreaAction m_undoAction = new UndoAction();

    private IChartingAreaAction m_redoAction = new RedoAction();

    private IChartingAreaAction m_cutAction = new CutAction();

    private IChartingAreaAction m_copyAction = new CopyAction();

    private IChartingAreaAction m_pasteAction = new PasteAction();

    private IChartingAreaAction m_snapShotAction = new SnapShotAction();

    private IChartingAreaAction m_openPropertyEditorAction = new OpenPropertyEditorAction();

    private IChartingAreaAction m_openConfigurationEditorAction = new OpenConfigurationEditorAction();

    private IChartingAreaAction m_resetInterimsPointAction = new ResetInterimsPointAction();

    /**
     * Declared as AlignAction, though their getters return them as IChartingAreaAction like the
     * rest.
     */
    private AlignAction m_alignTopAction = new AlignAction(ENUMAlignment.TOP);

    private AlignAction m_alignBottomAction = new AlignAction(ENUMAlignment.BOTTOM);

    private AlignAction m_alignLeftAction = new AlignAction(ENUMAlignment.LEFT);

    private AlignAction m_alignRightAction = new AlignAction(ENUMAlignment.RIGHT);

    private AlignAction m_alignVCenterAction = new AlignAction(ENUMAlignment.VCENTER);

    private AlignAction m_alignHCenterAction = new AlignAction(ENUMAlignment.HCENTER);

    /**
     * Single-step moves shift by 1 on one axis, and the Multi variants below shift by 5.
     */
    private IChartingAreaAction m_moveShapesUpAction = new MoveShapesAction(0, -1);

    private IChartingAreaAction m_moveShapesDownAction = new MoveShapesAction(0, 1);

    private IChartingAreaAction m_moveShapesLeftAction = new MoveShapesAction(-1, 0);

    private IChartingAreaAction m_moveShapesRightAction = new MoveShapesAction(1, 0);

    private IChartingAreaAction m_moveShapesMultiUpAction = new MoveShapesAction(0, -5);

    private IChartingAreaAction m_moveShapesMultiDownAction = new MoveShapesAction(0, 5);

    private IChartingAreaAction m_moveShapesMultiLeftAction = new MoveShapesAction(-5, 0);

    private IChartingAreaAction m_moveShapesMultiRightAction = new MoveShapesAction(5, 0);

    private IChartingAreaAction m_selectAllAction = new SelectAllAction();

    /**
     * Binds all actions to this UI. The reference is not checked, and every action uses it when it
     * runs.
     */
    public ChartingAreaActionController(ChartingAreaUI a_chartingAreaUI)
    {
        m_chartingAreaUI = a_chartingAreaUI;
    }

    /**
     * The getters below return the same action instance on every call, so enabled state is always
     * read fresh from the UI through isEnabled.
     */
    public IChartingAreaAction getRemoveAction()
    {
        return m_removeAction;
    }

    public IChartingAreaAction getEditTextAction()
    {
        return m_editTextAction;
    }

    public IChartingAreaAction getSelectAllAction()
    {
        return m_selectAllAction;
    }

    public IChartingAreaAction getUndoAction()
    {
        return m_undoAction;
    }

    public IChartingAreaAction getRedoAction()
    {
        return m_redoAction;
    }

    public IChartingAreaAction getCutAction()
    {
        return m_cutAction;
    }

    public IChartingAreaAction getCopyAction()
    {
        return m_copyAction;
    }

    public IChartingAreaAction getPasteAction()
    {
        return m_pasteAction;
    }

    public IChartingAreaAction getSnapShotAction()
    {
        return m_snapShotAction;
    }

    public IChartingAreaAction getOpenPropertyEditorAction()
    {
        return m_openPropertyEditorAction;
    }

    public IChartingAreaAction getOpenConfigurationEditorAction()
    {
        return m_openConfigurationEditorAction;
    }

    public IChartingAreaAction getResetInterimsPointAction()
    {
        return m_resetInterimsPointAction;
    }

    public IChartingAreaAction getAlignTopAction()
    {
        return m_alignTopAction;
    }

    public IChartingAreaAction getAlignBottomAction()
    {
        return m_alignBottomAction;
    }

    public IChartingAreaAction getAlignLeftAction()
    {
        return m_alignLeftAction;
    }

    public IChartingAreaAction getAlignRightAction()
    {
        return m_alignRightAction;
    }

    public IChartingAreaAction getAlignVCenterAction()
    {
        return m_alignVCenterAction;
    }

    public IChartingAreaAction getAlignHCenterAction()
    {
        return m_alignHCenterAction;
    }

    public IChartingAreaAction getMoveShapesUpAction()
    {
        return m_moveShapesUpAction;
    }

    public IChartingAreaAction getMoveShapesDownAction()
    {
        return m_moveShapesDownAction;
    }

    public IChartingAreaAction getMoveShapesLeftAction()
    {
        return m_moveShapesLeftAction;
    }

    public IChartingAreaAction getMoveShapesRightAction()
    {
        return m_moveShapesRightAction;
    }

    public IChartingAreaAction getMoveShapesMultiUpAction()
    {
        return m_moveShapesMultiUpAction;
    }

    public IChartingAreaAction getMoveShapesMultiDownAction()
    {
        return m_moveShapesMultiDownAction;
    }

    public IChartingAreaAction getMoveShapesMultiLeftAction()
    {
        return m_moveShapesMultiLeftAction;
    }

    public IChartingAreaAction getMoveShapesMultiRightAction()
    {
        return m_moveShapesMultiRightAction;
    }

    /**
     * Reads the UI's m_enabled field directly. It gates nearly every action that changes the chart
     * and sets whether property editors can edit.
     */
    public boolean isEditable()
    {
        return m_chartingAreaUI.m_enabled;
    }

    /**
     * Builds a popup-mode property editor. Its listener forwards shape and line changes to the
     * UI's propertyChanged and returns the instance the UI returns. Closing removes the popup
     * first and then redraws. The shape repository is passed in, and editability is fixed from
     * isEditable when the editor is created.
     */
    private PropertyEditorUI createPropertyEditor()
    {
        PropertyEditorUI propertyEditor = new PropertyEditorUI();
        propertyEditor.prepare(new PropertyEditorUI.IListener()
        {

            @Override
            public ChartShapeInstance propertyChanged(ChartShapeInstance a_shapeInstance)
            {
                return m_chartingAreaUI.propertyChanged(a_shapeInstance);
            }

            @Override
            public ChartLineInstance propertyChanged(ChartLineInstance a_lineInstance)
            {
                return m_chartingAreaUI.propertyChanged(a_lineInstance);
            }

            @Override
            public void reactOnClose()
            {
                m_chartingAreaUI.closePopup(propertyEditor);
                m_chartingAreaUI.triggerRedraw();
            }
        }, m_chartingAreaUI.getShapeRepository());
        propertyEditor.setPopup(true);
        propertyEditor.setEditable(isEditable());
        return propertyEditor;

    }
}
