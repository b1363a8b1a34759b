package org.daltenia.jsfserver.elements.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;

import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.macros.MacroFactory;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FIXGRIDBindingTest
{
    public static class Row extends FIXGRIDItem
    {
        String m_name;

        Row(String name)
        {
            m_name = name;
        }

        public String getName()
        {
            return m_name;
        }
    }

    static class Node extends FIXGRIDTreeItem
    {
        int m_toggles;

        Node(FIXGRIDTreeItem parent, String text, int status)
        {
            super(parent);
            setText(text);
            setStatus(status);
        }

        @Override
        public void onToggle()
        {
            m_toggles++;
        }
    }

    @Test
    void listKeepsItemsSelectionAndSorts()
    {
        FIXGRIDListBinding<Row> grid = new FIXGRIDListBinding<Row>();
        Row b = new Row("b");
        Row a = new Row("a");
        Row c = new Row("c");
        grid.getItems().addAll(Arrays.asList(b, a, c));
        grid.selectItem(c);
        grid.selectAndFocusItem(a);
        assertSame(a, grid.getSelectedItem());
        assertEquals(List.of(a, c), List.copyOf(grid.getSelectedItems()));
        grid.sort("name", false);
        assertEquals(List.of(c, b, a), grid.getItems());
        grid.deselectCurrentSelection();
        assertNull(grid.getSelectedItem());
    }

    @Test
    void treeShowsOpenNodesAndToggles()
    {
        FIXGRIDTreeBinding<Node> tree = new FIXGRIDTreeBinding<Node>();
        Node top = new Node(tree.getRootNode(), "top", 1);
        Node sub = new Node(top, "sub", 1);
        Node leaf = new Node(sub, "leaf", 2);
        Node first = new Node(null, "first", 2);
        top.addSubNode(first, true);
        assertEquals(List.of(top), tree.getRows());
        top.toggleNode();
        assertEquals("0", top.getStatus());
        assertEquals(1, top.m_toggles);
        assertEquals(List.of(top, first, sub), tree.getRows());
        assertEquals(2, leaf.getLevelInt());
        tree.selectAndFocusItem(leaf);
        assertEquals(0, sub.getStatusInt());
        assertEquals(List.of(top, first, sub, leaf), tree.getRows());
        assertEquals(List.of("top", "sub", "leaf"), tree.getNodeTextsFromTop(leaf));
        assertSame(leaf, tree.getItemByText(List.of("top", "sub", "leaf")));
        assertTrue(leaf.checkIfNodeHasAsParent(top));
        top.moveSubNodesOneDown(Set.of(first));
        assertEquals(List.of(sub, first), top.getChildNodes());
        top.collapseNodeAndSubNodes();
        assertEquals(List.of(top), tree.getRows());
        sub.removeNode();
        assertNull(tree.getSelectedItem());
    }

    @Test
    void validValuesSortByValueAndName()
    {
        ValidValuesBinding vvb = new ValidValuesBinding();
        vvb.addValidValue("2", "a");
        vvb.addValidValue(1, "b");
        vvb.sortByValue();
        assertEquals("1", vvb.getValidValues().next().getValue());
        vvb.sortByName();
        assertEquals("a", vvb.getValidValues().next().getText());
        assertEquals(2, vvb.size());
    }

    @Test
    void dropZoneIsTheNearestSide()
    {
        BaseActionEventDrop drop = new BaseActionEventDrop(new UIComponent(), "drop", "X:1", 90, 40, 0, 0, 0, 0);
        assertTrue(drop.checkIfDroppedInZoneSidesRight());
    }

    @Test
    void macrosAreReadFromTheWebContent(@TempDir Path webcontent) throws Exception
    {
        Path macros = Files.createDirectories(webcontent.resolve("eclntjsfserver/config/macros"));
        Files.writeString(macros.resolve("title.xml"), "<macro controls=\"t:label\" params=\"text,size\" attributes=\"text,font\"/>");
        MacroFactory factory = MacroFactory.getDirInstance(webcontent.toString(), null);
        assertEquals(1, factory.getMacros("t:label").size());
        assertEquals(0, factory.getMacros("t:field").size());
        assertEquals(List.of("text", "size"), factory.getMacro("title").getMacroParamNames());
        assertTrue(factory.getMacro("title").checkIfAttributeIsAffected("font"));
    }
}
