package org.daltenia.editor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.daltenia.jsfserver.elements.impl.COMBOBOXComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

/**
 * The host's part for the editor's jobs: a dialog session, a config directory with project connect
 * files, the root dispatcher Tools and its Project page bean, as the framework would create them.
 */
public class EditorHost
{
    public final Path m_root;
    public final Path m_configDir;
    public Tools m_tools;

    public EditorHost(Path root) throws Exception
    {
        m_root = root;
        m_configDir = root.resolve("config");
        Files.createDirectories(m_configDir.resolve("projects"));
        HttpSessionAccess.openDialogSession(Files.createDirectories(root.resolve("servlettemp")).toFile());
        Logic.initConfigDir(m_configDir.toString());
        System.setProperty("daltenia.streamstore.dir", root.resolve("streamstore").toString());
    }

    /**
     * Writes a project directory with a .ccproject and the given layout files below its web
     * content, and its connect file in the config directory.
     */
    public Path writeProject(String name, String... layoutFiles) throws Exception
    {
        Path dir = m_root.resolve("projects").resolve(name);
        Path webcontent = Files.createDirectories(dir.resolve("webcontent"));
        Files.createDirectories(dir.resolve("src"));
        write(dir.resolve(".ccproject"), "<project webcontextroot=\"" + name + "\" webhostport=\"localhost:8080\""
            + " webcontentdeploydirectory=\"" + m_root.resolve("deploy").resolve(name).toString().replace('\\', '/') + "\"></project>");
        for (String layoutFile : layoutFiles)
            write(webcontent.resolve(layoutFile), "<f:view><h:form><f:subview id=\"" + name + "g_sv\"><t:rowbodypane id=\"g_1\"><t:row id=\"g_2\"><t:label id=\"g_3\" text=\"Hello\"/></t:row></t:rowbodypane></f:subview></h:form></f:view>");
        Logic.createProjectConnectFile(name, dir.toString().replace('\\', '/'));
        return dir;
    }

    public Project openProjectScreen()
    {
        if (m_tools == null)
            m_tools = new Tools();
        Project project = (Project) m_tools.getDispatchedBean(Project.class);
        // the page's combo box binding
        project.setProjectCombo(new COMBOBOXComponent());
        return project;
    }

    public Project loadProject(String name, String... layoutFiles) throws Exception
    {
        writeProject(name, layoutFiles);
        return ToolScreens.loadWrittenProject(this, name);
    }

    public static void write(Path file, String content) throws Exception
    {
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(Path file) throws Exception
    {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    public void close()
    {
        Logic.initConfigDir(null);
        HttpSessionAccess.closeDialogSession();
    }
}
