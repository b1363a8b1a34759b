package org.daltenia.editor;

import java.util.List;

import javax.faces.component.UIComponent;

import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.elements.BaseActionEvent;

/**
 * What the tool screens' tests read from the host: the newest popup, the status bar, and an event
 * from a control with a reference (as a menu item sends it).
 */
public class ToolScreens
{
    /**
     * Selects and loads a project that the host has written, as EditorHost.loadProject does.
     */
    public static Project loadWrittenProject(EditorHost host, String name)
    {
        Project project = host.openProjectScreen();
        project.refreshView(false);
        project.setProject(name);
        project.onProjectAction(null);
        return project;
    }

    public static ModelessPopup lastPopup()
    {
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        return popups.get(popups.size() - 1);
    }

    @SuppressWarnings("unchecked")
    public static <T> T lastPopupBean(Class<T> pageBeanClass)
    {
        return (T) lastPopup().getPageBean();
    }

    public static String statusbar()
    {
        return DefaultScreens.getSessionAccess().getStatusbar().getMessages().toString();
    }

    public static BaseActionEvent eventWithReference(String reference)
    {
        UIComponent source = new UIComponent();
        source.getAttributes().put("reference", reference);
        return new BaseActionEvent(source, null);
    }
}
