/*
 * Tests the font icon creator and the SVG icon creator opened from a project; both save into the
 * project's webcontent. The font test renders a glyph into a PNG of the set width and height. It
 * then checks that a file name leading out of webcontent is refused and that a second save asks
 * through a YES/NO popup before overwriting. The SVG test picks a file in the server icon explorer
 * by walking its directory tree, recolours and resizes it, and checks the written file, its copy
 * under deploy and the unchanged source. pixels and openDirectory are helpers.
 */
package org.daltenia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.faces.component.UIComponent;
import javax.imageio.ImageIO;

import org.daltenia.ccaddons.pbc.CCServerFileSelector;
import org.daltenia.ccaddons.pbc.CCServerIconExplorer;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.events.BaseActionEventFlush;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class IconCreatorTest
{
    @TempDir
    Path m_tmp;

    EditorHost m_host;

    @AfterEach
    void close()
    {
        m_host.close();
    }

    @Test
    @DisplayName("J31 font icon: a PNG of the asked size with the glyph drawn is saved inside the project; a path outside is refused")
    void fontIcon() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Project project = m_host.loadProject("shop", "start.jsp");
        Path webcontent = m_tmp.resolve("projects/shop/webcontent");
        project.onCreateAwesomeFontIcon(null);
        AwesomeIconCreatorUI ui = ToolScreens.lastPopupBean(AwesomeIconCreatorUI.class);
        // The canvas is 24 by 24 while the glyph size is 20; the proposed file name lies in
        // icons_20, after the glyph size.
        ui.setIconWidth(24);
        ui.setIconHeight(24);
        ui.setSize(20);
        ui.setColor("#ff0000");
        ui.setHexcode("f0c7");
        // Applying the hexcode with an action event is what enables saving.
        ui.onHexcodeAction(new BaseActionEventFlush(new UIComponent()));
        assertTrue(ui.getSaveEnabled());
        assertEquals("/images/icons_20/icon.png", ui.getProjectFileNameProposal());

        // Relative to projects/shop/webcontent, "/../../outside" plus the appended .png would land
        // at projects/outside.png, so it is refused and that file must not exist.
        ui.setProjectFileName("/../../outside");
        ui.onSaveProject(null);
        assertTrue(ToolScreens.statusbar().contains("File name must point into the web content directory"), ToolScreens.statusbar());
        assertFalse(Files.exists(m_tmp.resolve("projects/outside.png")));

        // The tool appends .png to the name, as the path read back shows.
        ui.setProjectFileName("/images/icons_20/save");
        ui.onSaveProject(null);
        BufferedImage png = ImageIO.read(webcontent.resolve("images/icons_20/save.png").toFile());
        assertEquals(24, png.getWidth());
        assertEquals(24, png.getHeight());
        // More than 10 opaque pure red pixels show that the glyph was drawn in the chosen colour.
        assertTrue(pixels(png, 0xff0000) > 10);

        // saving again asks before it overwrites
        ui.setColor("#0000ff");
        // After the colour change the image is refreshed; saving to the existing file opens the
        // YES/NO popup, and only onYes overwrites it, leaving blue pixels and no red ones.
        ui.onRefreshImage(null);
        ui.onSaveProject(null);
        ToolScreens.lastPopupBean(YESNOPopup.class).onYes(null);
        png = ImageIO.read(webcontent.resolve("images/icons_20/save.png").toFile());
        assertTrue(pixels(png, 0x0000ff) > 10 && pixels(png, 0xff0000) == 0);
        assertTrue(ToolScreens.statusbar().contains("Icon file was saved as"), ToolScreens.statusbar());
    }

    @Test
    @DisplayName("J31 SVG icon: an SVG picked in the icon explorer is recoloured and resized, and written into the project")
    void svgIcon() throws Exception
    {
        m_host = new EditorHost(m_tmp);
        Project project = m_host.loadProject("shop", "start.jsp");
        Path icons = m_tmp.resolve("iconlib");
        EditorHost.write(icons.resolve("star.svg"),
            "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"16\" height=\"16\"><path d=\"M1 1 L15 15\" fill=\"#000000\"/></svg>");
        project.onCreateSVGIcon(null);
        SVGImageCreatorUI ui = ToolScreens.lastPopupBean(SVGImageCreatorUI.class);
        CCServerIconExplorer explorer = ui.getImageSelectorUI();
        // Opening the icon directory fills the explorer grid; its first item's first image is
        // star.svg, the only file there.
        openDirectory(explorer.getFileSelectorUI(), icons.toFile());
        explorer.getGrid().getItems().get(0).getImageInfos().get(0).onImageAction(null);
        ui.setPathColor("#ff0000");
        // With adaptSize, width and height become 32 while the viewBox keeps the source's 0 0 16
        // 16, so the path scales to the new size.
        ui.setAdaptSize(true);
        ui.setImageWidth(32);
        ui.setImageHeight(32);
        ui.onImageUpdateAction(null);
        ui.setProjectFileName("/images/star_red");
        ui.onSaveProject(null);

        // The .svg extension is appended to the project file name when saving.
        assertEquals("/images/star_red.svg", ui.getProjectFileName());
        String svg = EditorHost.read(m_tmp.resolve("projects/shop/webcontent/images/star_red.svg"));
        assertTrue(svg.contains("fill=\"#ff0000\""), svg);
        assertTrue(svg.contains("width=\"32\"") && svg.contains("height=\"32\"") && svg.contains("viewBox=\"0 0 16 16\""), svg);
        // The saved SVG is also written, identical, to deploy/shop, and the source file in the
        // icon library keeps its original fill.
        assertEquals(svg, EditorHost.read(m_tmp.resolve("deploy/shop/images/star_red.svg")));
        assertTrue(EditorHost.read(icons.resolve("star.svg")).contains("#000000"));
    }

    /**
     * The number of pixels drawn in the colour.
     */
    static int pixels(BufferedImage png, int rgb)
    {
        // Counts pixels with a non-zero alpha whose RGB equals rgb exactly: 0xffff0000 counts for
        // 0xff0000, but a fully transparent 0x00ff0000 does not.
        int result = 0;
        for (int x = 0; x < png.getWidth(); x++)
            for (int y = 0; y < png.getHeight(); y++)
                if ((png.getRGB(x, y) >>> 24) > 0 && (png.getRGB(x, y) & 0xffffff) == rgb)
                    result++;
        return result;
    }

    /**
     * Opens the directory in the file selector tree as a user does: level by level, then clicks it.
     */
    static void openDirectory(CCServerFileSelector selector, File dir)
    {
        // Starts at the tree root, finds the filesystem root node by its string, then for each
        // name element toggles the current node so its children load and steps into the matching
        // child.
        FIXGRIDTreeItem node = selector.getTree().getRootNode();
        File root = dir.toPath().getRoot().toFile();
        node = child(node, root.toString());
        for (Path part : dir.toPath().subpath(0, dir.toPath().getNameCount()))
        {
            node.onToggle();
            node = child(node, part.toString());
        }
        ((CCServerFileSelector.TreeNode) node).onRowSelect();
    }

    /**
     * Looks for a child node whose text equals the given text exactly; if none matches, the
     * AssertionError fails the test and names both the missing text and the parent.
     */
    static FIXGRIDTreeItem child(FIXGRIDTreeItem node, String text)
    {
        for (Object child : node.getChildNodes())
            if (((FIXGRIDTreeItem) child).getText().equals(text))
                return (FIXGRIDTreeItem) child;
        throw new AssertionError("no node " + text + " below " + node.getText());
    }
}
