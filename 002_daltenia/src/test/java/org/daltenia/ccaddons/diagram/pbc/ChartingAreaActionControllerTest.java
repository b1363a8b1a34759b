/*
 * Drives the chart editor's charting area and action controller the way a user would, then checks
 * the chart model they edit. Each test opens a dialog session in a fresh temporary folder,
 * prepares a new editor over the test library's repository and chart, and takes both the area and
 * the controller from that one editor. A selection made by clicking in the area is therefore what
 * the controller's actions work on. Confirmation and configuration popups are read from the
 * session's open-popup list and answered directly. The session is opened before the editor is
 * prepared and closed after every test.
 */
package org.daltenia.ccaddons.diagram.pbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.test.TestLibraryProvider;
import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.events.BaseActionEventInvoke;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ChartingAreaActionControllerTest
{
    @TempDir
    Path m_tmp;

    ChartingAreaUI m_area;

    ChartingAreaActionController m_actions;

    /**
     * The test library's chart: shape1 at (40,40) and shape2 at (280,40), both 120x60, joined by
     * line1 from shape1's right to shape2's left.
     */
    Chart m_chart;

    @BeforeEach
    void open()
    {
        // Opened before the editor is built because the popups the tests inspect are found through
        // the session access.
        HttpSessionAccess.openDialogSession(m_tmp.toFile());
        ChartEditorUI editor = new ChartEditorUI();
        // Kept so the assertions can read the model the editor changes in place; prepare is given
        // this same object.
        m_chart = TestLibraryProvider.createTestChart();
        editor.prepare(TestLibraryProvider.createTestRepository(), m_chart, null);
        m_area = editor.getChartingArea();
        m_actions = editor.getActionController();
    }

    @AfterEach
    void close()
    {
        HttpSessionAccess.closeDialogSession();
    }

    @Test
    @DisplayName("Delete asks first; a shape goes with the lines connected to it, a line alone")
    void delete()
    {
        // Clicking shape1 selects it; remove only opens the yes/no popup, and answering no must
        // leave both shapes and line1.
        click("shape1");
        m_area.onRemoveAction(event());
        answer(false);
        assertEquals(2, m_chart.getShapeInstances().size());
        assertEquals(1, m_chart.getLineInstances().size());

        // An invoke on line1's info selects the line instead, so the confirmed remove takes only
        // the line and both shapes stay.
        m_area.getLineInfos().get("line1").onAction(new BaseActionEventInvoke(new UIComponent(), 1, 0, 0, false, false));
        m_area.onRemoveAction(event());
        answer(true);
        assertEquals(2, m_chart.getShapeInstances().size());
        assertTrue(m_chart.getLineInstances().isEmpty());

        // Restores line1 from a fresh copy of the test chart; the model is edited behind the
        // area's back, so the chart is rendered again before the next click.
        m_chart.getLineInstances().add(TestLibraryProvider.createTestChart().getLineInstances().get(0));
        m_area.renderChart();
        click("shape2");
        m_area.onRemoveAction(event());
        answer(true);
        // Removing shape2 also drops line1, which was attached to it; with nothing left selected,
        // the remove action is disabled.
        assertEquals(List.of("shape1"), ids(m_chart.getShapeInstances()));
        assertTrue(m_chart.getLineInstances().isEmpty());
        assertFalse(m_actions.getRemoveAction().isEnabled());
    }

    @Test
    @DisplayName("Cut, copy and paste: pasted shapes get new ids at (50,50), a line between two of them follows them")
    void cutCopyPaste()
    {
        // Select all takes both shapes and line1; two pastes of that copy give 2 + 2 + 2 = 6
        // shapes with distinct ids and 1 + 1 + 1 = 3 lines.
        m_actions.getSelectAllAction().onAction(event());
        m_actions.getCopyAction().onAction(event());
        m_actions.getPasteAction().onAction(event());
        m_actions.getPasteAction().onAction(event());
        assertEquals(6, m_chart.getShapeInstances().size());
        assertEquals(6, new HashSet<String>(ids(m_chart.getShapeInstances())).size());
        assertEquals(3, m_chart.getLineInstances().size());
        // the second paste is the selection: its line joins its own two shapes
        List<ChartShapeInstance> pasted = m_area.getSelectedShapes();
        Set<String> pastedIds = new HashSet<String>(ids(pasted));
        // Lines are appended, so index 2 is the line from the second paste.
        ChartLineInstance pastedLine = m_chart.getLineInstances().get(2);
        assertTrue(pastedIds.contains(pastedLine.getShapeInstanceIdFrom()) && pastedIds.contains(pastedLine.getShapeInstanceIdTo()));
        assertNotEquals(pastedLine.getShapeInstanceIdFrom(), pastedLine.getShapeInstanceIdTo());
        assertNotEquals("line1", pastedLine.getId());
        ChartShapeInstance from = m_chart.findShapeInstance(pastedLine.getShapeInstanceIdFrom());
        // The pasted group is placed with shape1's copy at (50,50) and the offsets kept, so
        // shape2's copy lands at 280 - 40 + 50 = 290.
        assertEquals("50;50", from.getX() + ";" + from.getY());
        assertEquals(290, m_chart.findShapeInstance(pastedLine.getShapeInstanceIdTo()).getX());

        // cutting shape2 takes its line; pasting it alone brings no line back
        m_area.resetSelections();
        // Selections are reset first so the cut works on shape2 alone, not on the pasted group.
        click("shape2");
        m_actions.getCutAction().onAction(event());
        assertNull(m_chart.findShapeInstance("shape2"));
        assertNull(m_chart.findLineInstance("line1"));
        // The cut leaves 5 shapes and 2 lines; the paste adds only shape2's copy, giving 6 shapes
        // and still 2 lines.
        m_actions.getPasteAction().onAction(event());
        assertEquals(6, m_chart.getShapeInstances().size());
        assertEquals(2, m_chart.getLineInstances().size());
    }

    @Test
    @DisplayName("Grid configuration sets the grid drawn and the nudge step; a nudge that would move a shape below 0 moves none; align")
    void gridNudgeAlign()
    {
        // The configuration editor opens as the only popup; the property change applies the new
        // spacing, and close removes the popup from the same live list.
        m_actions.getOpenConfigurationEditorAction().onAction(event());
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        ChartConfigurationEditorUI config = (ChartConfigurationEditorUI) popups.get(0).getPageBean();
        config.getChartConfiguration().setGridSpacing(20);
        config.onPropertyChangeAction(event());
        config.onCloseAction(event());
        assertTrue(popups.isEmpty());
        assertEquals("grid(20,20,#FBFBFB)", m_area.getGridDrawCommand());

        m_actions.getSelectAllAction().onAction(event());
        // With grid spacing 20 the nudge step is 20: x goes from 40 to 60 and from 280 to 300.
        m_actions.getMoveShapesRightAction().onAction(event());
        assertEquals("60;300", x("shape1") + ";" + x("shape2"));
        // The multi-step left nudge would take shape1 below 0 from x 60, so neither shape moves.
        m_actions.getMoveShapesMultiLeftAction().onAction(event());
        assertEquals("60;300", x("shape1") + ";" + x("shape2"));
        // Two up nudges take both shapes from y 40 to 20 and then to 0; a third would reach -20,
        // so it moves none and shape2 stays at 0.
        m_actions.getMoveShapesUpAction().onAction(event());
        m_actions.getMoveShapesUpAction().onAction(event());
        assertEquals(0, m_chart.findShapeInstance("shape1").getY());
        m_actions.getMoveShapesUpAction().onAction(event());
        assertEquals(0, m_chart.findShapeInstance("shape2").getY());

        m_chart.findShapeInstance("shape2").setY(100);
        // Both shapes are 60 high; their bottoms meet at 100 + 60 = 160, so both end at y 100.
        m_actions.getAlignBottomAction().onAction(event());
        assertEquals("100;100", m_chart.findShapeInstance("shape1").getY() + ";" + m_chart.findShapeInstance("shape2").getY());
        // At x 60 and 300 with width 120 the centres are 120 and 360; both move to a common centre
        // of 240, so x = 240 - 60 = 180.
        m_actions.getAlignVCenterAction().onAction(event());
        assertEquals("180;180", x("shape1") + ";" + x("shape2"));
    }

    @Test
    @DisplayName("A shape dropped onto a line splits it into two lines through the shape, making room for it")
    void dropSplitsLine()
    {
        // The drop payload names the shape type after the SHAPETYPE: prefix; the dropped shape
        // becomes the selected one.
        m_area.onPaintAreaAction(new BaseActionEventDrop(new UIComponent(), null, "SHAPETYPE:note", 50, 50, 170, 30, 0, 0));
        ChartShapeInstance note = m_area.getSelectedShape();
        assertEquals("note", note.getShapeTypeId());
        // line1 now ends at the note, and a new second line runs from the note to shape2.
        assertEquals(2, m_chart.getLineInstances().size());
        ChartLineInstance first = m_chart.findLineInstance("line1");
        ChartLineInstance second = m_chart.getLineInstances().get(1);
        assertEquals("shape1;" + note.getId(), first.getShapeInstanceIdFrom() + ";" + first.getShapeInstanceIdTo());
        assertEquals(note.getId() + ";shape2", second.getShapeInstanceIdFrom() + ";" + second.getShapeInstanceIdTo());
        // the line was shorter than the note plus 45 on each side: shape2 moved right, the note sits between
        assertEquals(350, x("shape2"));
        // line1 ran from 160 to 280, only 120 long; the note sits 45 right of shape1 at 205, and
        // shape2 is pushed from 280 to 350 to stay 45 past the note.
        assertEquals("205;30", note.getX() + ";" + note.getY());
    }

    /**
     * Selects a shape by sending an invoke event to its rendered info in the area.
     */
    void click(String shapeId)
    {
        m_area.getShapeInfos().get(shapeId).onAction(new BaseActionEventInvoke(new UIComponent(), 1, 50, 30, false, false));
    }

    /**
     * The user's answer in the yes/no popup that is open.
     */
    static void answer(boolean yes)
    {
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        // Fails unless exactly one popup is open, so each call must follow exactly one action that
        // asked.
        assertEquals(1, popups.size());
        YESNOPopup popup = (YESNOPopup) popups.get(0).getPageBean();
        if (yes)
            popup.onYes(null);
        else
            popup.onNo(null);
    }

    int x(String shapeId)
    {
        return m_chart.findShapeInstance(shapeId).getX();
    }

    /**
     * Each call builds a new event on a bare component.
     */
    static ActionEvent event()
    {
        return new ActionEvent(new UIComponent());
    }

    /**
     * Keeps the shapes' order, so comparing the result with a list also checks that order.
     */
    static List<String> ids(List<ChartShapeInstance> shapes)
    {
        List<String> result = new ArrayList<String>();
        for (ChartShapeInstance csi : shapes)
            result.add(csi.getId());
        return result;
    }
}
