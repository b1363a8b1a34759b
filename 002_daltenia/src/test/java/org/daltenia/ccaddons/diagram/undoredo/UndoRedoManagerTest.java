/*
 * Checks the undo/redo manager's snapshot rules on the test chart. A push equal to the newest
 * state is ignored, undo and redo return chart copies, and a push after an undo drops the redo
 * states.
 */
package org.daltenia.ccaddons.diagram.undoredo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.test.TestLibraryProvider;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

public class UndoRedoManagerTest
{
    @Test
    @DisplayName("Undo/redo: a push equal to the current state adds none, a push after undo drops the redo states, undo gives a copy")
    void pushUndoRedo()
    {
        UndoRedoManager manager = new UndoRedoManager();
        Chart chart = TestLibraryProvider.createTestChart();
        manager.push(chart);
        // The second push matches the first, so only one state is held and there is nothing to
        // undo.
        manager.push(chart);
        assertFalse(manager.isUndoPossible());

        chart.findShapeInstance("shape2").setX(300);
        manager.push(chart);
        // Moving shape2 to 300 makes a second state, and the repeated push is ignored; one undo
        // reaches the original x of 280 and nothing further.
        manager.push(chart);
        Chart undone = manager.undo();
        assertEquals(280, undone.findShapeInstance("shape2").getX());
        assertFalse(manager.isUndoPossible());
        assertTrue(manager.isRedoPossible());

        // the chart undo gave is changed and rendered: the redo state is gone
        undone.findShapeInstance("shape2").setY(100);
        // Pushing the changed copy replaces the redo state; undo then returns x 280, and redo
        // returns the pushed state at y 100.
        manager.push(undone);
        assertFalse(manager.isRedoPossible());
        assertEquals(280, manager.undo().findShapeInstance("shape2").getX());
        Chart redone = manager.redo();
        assertEquals("280;100", redone.findShapeInstance("shape2").getX() + ";" + redone.findShapeInstance("shape2").getY());
        // The redone chart still has its line, so the whole chart comes back, not only the shapes.
        assertEquals(1, redone.getLineInstances().size());
    }
}
