package org.daltenia.editor;

import java.nio.file.Path;
import java.util.List;

import javax.faces.component.UIComponent;

import org.daltenia.ccaddons.pbc.CCServerFileField;
import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.elements.events.BaseActionEventFlush;
import org.daltenia.jsfserver.util.PageReader;

/**
 * The host's part for the project jobs, beside EditorHost: the running editor's own web
 * application, the open dialogs and the file fields a user types into.
 */
public class ProjectJobs
{
    /**
     * The editor's web application as ProjectCreate and the runtime update read it: the runtime's
     * web resources in "webappaddons", which a project gets a copy of.
     */
    public static Path createEditorWebapp(Path root) throws Exception
    {
        Path webapp = root.resolve("editorwebapp");
        EditorHost.write(webapp.resolve("webappaddons/eclntjsfserver/version.xml"), "<version name=\"1.0-SNAPSHOT\"/>");
        System.setProperty(PageReader.WEBCONTENT_SETTING, webapp.toString());
        return webapp;
    }

    public static void clearEditorWebapp()
    {
        System.clearProperty(PageReader.WEBCONTENT_SETTING);
    }

    /**
     * The page bean of the newest open popup showing one of this class, null if there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> T popup(Class<T> pageBeanClass)
    {
        List<ModelessPopup> popups = DefaultScreens.getSessionAccess().getOpenPopups();
        for (int i = popups.size() - 1; i >= 0; i--)
        {
            if (pageBeanClass.isInstance(popups.get(i).getPageBean()))
                return (T) popups.get(i).getPageBean();
        }
        return null;
    }

    public static String statusbar()
    {
        return DefaultScreens.getSessionAccess().getStatusbar().getMessages().toString();
    }

    /**
     * Types the file name into the field and leaves it, as the user does.
     */
    public static void enterFile(CCServerFileField field, Path file)
    {
        field.setFileName(file.toString());
        field.onFileNameAction(new BaseActionEventFlush(new UIComponent()));
    }
}
