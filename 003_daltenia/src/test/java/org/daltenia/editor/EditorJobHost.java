package org.daltenia.editor;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.faces.component.UIComponent;

import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.elements.events.BaseActionEventPopupMenuItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.impl.POPUPMENUComponent;
import org.daltenia.jsfserver.util.PageReader;

/**
 * The host's part for the layout editor's jobs: opens a layout as the project tree does, binds
 * the editor page's components, and calls the editor's tree and menus as the page does.
 */
public class EditorJobHost
{
    static String s_previousWebContent;

    /**
     * Copies the editor's own web content (META-INF/resources on the class path: WEB-INF/daltenia.tld,
     * config/templates/) into the directory and points the setting of the running web
     * application's root at it (the editor writes temporary files there too).
     */
    public static void useEditorWebContent(Path webapp) throws Exception
    {
        URL tld = EditorJobHost.class.getClassLoader().getResource("META-INF/resources/WEB-INF/daltenia.tld");
        Path source = Paths.get(tld.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(source))
        {
            for (Path file : (Iterable<Path>) files::iterator)
                if (Files.isRegularFile(file))
                    EditorHost.write(webapp.resolve(source.relativize(file).toString()), EditorHost.read(file));
        }
        s_previousWebContent = System.getProperty(PageReader.WEBCONTENT_SETTING);
        System.setProperty(PageReader.WEBCONTENT_SETTING, webapp.toString());
    }

    public static void restoreWebContent()
    {
        if (s_previousWebContent == null)
            System.clearProperty(PageReader.WEBCONTENT_SETTING);
        else
            System.setProperty(PageReader.WEBCONTENT_SETTING, s_previousWebContent);
    }

    /**
     * Selects and executes the layout's row in the project tree (a file below the web content
     * root) and returns the editor of the workpage that opens.
     */
    public static Editor openLayout(Project project, String fileName)
    {
        for (Object item : project.getTree().getRootNode().getChildNodes())
        {
            Project.LayoutFile file = (Project.LayoutFile) item;
            if (fileName.equals(file.getText()))
            {
                project.getTree().deselectCurrentSelection();
                project.getTree().selectItem(file);
                file.onRowSelect();
                file.onRowExecute();
                return currentEditor(project);
            }
        }
        throw new IllegalArgumentException("Not in the project tree: " + fileName);
    }

    /**
     * The editor of the current workpage, with the popup menu component that the editor page
     * binds to it.
     */
    public static Editor currentEditor(Project project)
    {
        Editor editor = ((Tools) project.getWorkpageContainer().getCurrentWorkpage().getDispatcher()).getEditor();
        editor.setControlPopup(new POPUPMENUComponent());
        return editor;
    }

    public static Editor.ControlNode node(Editor editor, String id)
    {
        return ((Editor.ControlNode) editor.getCtree().getRootNode()).findContainedControlNodeWithId(id);
    }

    /**
     * The node at the positions, from the top: at(editor, 0, 1) is the second child of the first
     * top control.
     */
    public static Editor.ControlNode at(Editor editor, int... positions)
    {
        FIXGRIDTreeItem node = editor.getCtree().getRootNode();
        for (int position : positions)
            node = node.getChildNodes().get(position);
        return (Editor.ControlNode) node;
    }

    /**
     * Selects the node and chooses a popup menu item on it: the item's command "pm_x(tag)"
     * arrives as command "pm_x" with the tag as first parameter.
     */
    public static void menu(Editor editor, Editor.ControlNode node, String command, String... params)
    {
        select(editor, node);
        String[] eventParams = params.length > 0 ? new String[] { params[0], "", "", "0", "0" } : new String[0];
        node.processTREENDOEAction(new BaseActionEventPopupMenuItem(new UIComponent(), command, 20, 20, 0, 0, eventParams));
    }

    /**
     * A click on the node's row: it becomes the one selected row.
     */
    public static void select(Editor editor, Editor.ControlNode node)
    {
        editor.getCtree().deselectCurrentSelection();
        editor.getCtree().selectItem(node);
        node.onRowSelect();
    }

    /**
     * The control tree as text: tag(children) with the ids, e.g. "t:row#g_2(t:label#g_3)".
     */
    public static String tree(Editor editor)
    {
        return tree(editor, true);
    }

    /**
     * The control tree as text, without the ids: "t:row(t:label)".
     */
    public static String tree(Editor editor, boolean withIds)
    {
        StringBuilder sb = new StringBuilder();
        for (Object child : editor.getCtree().getRootNode().getChildNodes())
            appendNode(sb, (Editor.ControlNode) child, withIds);
        return sb.toString().trim();
    }

    static void appendNode(StringBuilder sb, Editor.ControlNode node, boolean withIds)
    {
        sb.append(node.getTag());
        if (withIds)
            sb.append('#').append(node.getId());
        if (!node.getChildNodes().isEmpty())
        {
            sb.append('(');
            for (Object child : node.getChildNodes())
                appendNode(sb, (Editor.ControlNode) child, withIds);
            sb.setLength(sb.length() - 1);
            sb.append(')');
        }
        sb.append(' ');
    }

    public static List<String> messages()
    {
        List<String> result = new ArrayList<String>();
        for (Object message : DefaultScreens.getSessionAccess().getStatusbar().getMessages())
            result.add(message.toString());
        return result;
    }

    public static ModelessPopup lastPopup()
    {
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        return popups.isEmpty() ? null : popups.get(popups.size() - 1);
    }

    static List<String> texts(List<? extends FIXGRIDTreeItem> items)
    {
        List<String> result = new ArrayList<String>();
        for (FIXGRIDTreeItem item : items)
            result.add(item.getText());
        return result;
    }
}
