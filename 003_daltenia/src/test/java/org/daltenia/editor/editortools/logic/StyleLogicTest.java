/*
 * Tests the style rules without UI: a helper writes styles into a temporary web content folder and
 * returns a ProjectInfo pointing at it. readStyleWithParent reads a style with its chain, and
 * values, control variants and variables are resolved through that chain, with the nearest style
 * winning. Further tests cover chains, variables and variants that refer back to themselves and
 * CSS classes that extend each other; these end in a thrown Error, an InfiniteLoopException text
 * or a usable result.
 */
package org.daltenia.editor.editortools.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.tool.CSSStyle;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StyleLogicTest
{
    @TempDir
    Path m_tmp;

    /**
     * A project whose web content holds the styles: name, style.xml, riscstyle XML, name, ...
     */
    ProjectInfo project(String... styles) throws Exception
    {
        // Arguments come in triples: name, style.xml text, riscstyle text; a count not divisible
        // by three runs past the array's end.
        for (int i = 0; i < styles.length; i += 3)
        {
            Path dir = Files.createDirectories(m_tmp.resolve("eclntjsfserver/styles/" + styles[i]));
            Files.write(dir.resolve("style.xml"), styles[i + 1].getBytes(StandardCharsets.UTF_8));
            Files.write(dir.resolve("riscstyle_" + styles[i] + ".xml"), styles[i + 2].getBytes(StandardCharsets.UTF_8));
        }
        ProjectInfo pi = new ProjectInfo();
        pi.setWebcontentdirectory(m_tmp.toString() + "/");
        return pi;
    }

    @Test
    @DisplayName("J29 rules: values come down the style chain, the nearest level wins; a control variant takes its parent's values only where it says so")
    void inheritance() throws Exception
    {
        // Chain top -> mid -> base: base sets fontsize 12 and rowheight 18, mid sets rowheight 20,
        // top sets no values and only overrides @c@.
        ProjectInfo pi = project(
            "base", "<style><stylevalue name=\"fontsize\" value=\"12\"/><stylevalue name=\"rowheight\" value=\"18\"/><variant name=\"default\">"
                + "<tag name=\"t:button\"><attribute name=\"background\" value=\"#fff\"/><attribute name=\"color\" value=\"#000\"/></tag>"
                + "<tag name=\"t:label\"><attribute name=\"font\" value=\"arial\"/></tag>"
                + "<tag name=\"t:link\" extendstag=\"t:button\" extendsvariant=\"default\"><attribute name=\"underline\" value=\"true\"/></tag></variant></style>",
            "<riscstyle><variable name=\"@c@\" value=\"red\"/><variable name=\"@d@\" value=\"@c@\"/></riscstyle>",
            "mid", "<style extends=\"base\"><stylevalue name=\"rowheight\" value=\"20\"/><variant name=\"default\">"
                + "<tag name=\"t:button\" extendsparenttag=\"true\"><attribute name=\"background\" value=\"#eee\"/></tag>"
                + "<tag name=\"t:label\"><attribute name=\"color\" value=\"blue\"/></tag></variant></style>",
            "<riscstyle/>",
            "top", "<style extends=\"mid\"/>", "<riscstyle><variable name=\"@c@\" value=\"blue\"/></riscstyle>");
        StyleWithParent top = StyleLogic.readStyleWithParent(pi, "top");

        // fontsize 12 comes from base and mid's rowheight 20 beats base's 18; getValue is null
        // because top itself defines no rowheight.
        ExtendedValues values = StyleLogic.readStyleValues(top, true);
        assertEquals("12", values.getExtendedValue("fontsize"));
        assertEquals("20", values.getExtendedValue("rowheight"));
        assertNull(values.getValue("rowheight"));

        // mid's t:button has extendsparenttag, so it has its own #eee plus base's color #000;
        // mid's t:label lacks it, so base's font arial is not taken.
        ExtendedValues button = StyleLogic.readControlVariantValues(top, "t:button", "default");
        assertEquals("#eee", button.getEffectiveValue("background"));
        assertEquals("#000", button.getEffectiveValue("color"));
        ExtendedValues label = StyleLogic.readControlVariantValues(top, "t:label", "default");
        assertEquals("blue", label.getEffectiveValue("color"));
        assertNull(label.getEffectiveValue("font"));
        // the extended control/variant is resolved from the edited style down
        ExtendedValues link = StyleLogic.readControlVariantValues(top, "t:link", "default");
        // Resolved from top, t:link extends mid's t:button, so it gets background #eee rather than
        // base's #fff, plus its own underline.
        assertEquals("true", link.getEffectiveValue("underline"));
        assertEquals("#eee", link.getEffectiveValue("background"));

        // @d@ is @c@ in base, and top's @c@ blue beats base's red; inside a longer value only the
        // variable part is replaced.
        assertEquals("blue", CSSStyleLogic.readGlobalVariableValue(top, "@d@"));
        assertEquals("1px solid blue", CSSStyleLogic.resolveVariablesViaGlobalVariables(top, "1px solid @d@"));
    }

    @Test
    @DisplayName("J29 rules: a style chain, variables or a control variant that refer back to themselves are reported or stopped, not followed")
    void loops() throws Exception
    {
        ProjectInfo pi = project(
            "a", "<style extends=\"b\"/>", "<riscstyle/>",
            "b", "<style extends=\"a\"/>", "<riscstyle/>",
            "c", "<style><variant name=\"default\"><tag name=\"t:button\" extendstag=\"t:button\" extendsvariant=\"default\">"
                + "<attribute name=\"color\" value=\"red\"/></tag></variant></style>",
            "<riscstyle><variable name=\"@x@\" value=\"@y@\"/><variable name=\"@y@\" value=\"@x@\"/></riscstyle>");

        // a and b extend each other; the Error's message shows the path a -> b -> a.
        Error error = assertThrows(Error.class, () -> StyleLogic.readStyleWithParent(pi, "a"));
        assertTrue(error.getMessage().contains("a -> b -> a"), error.getMessage());

        StyleWithParent c = StyleLogic.readStyleWithParent(pi, "c");
        // @x@ and @y@ refer to each other, so resolving gives a text naming InfiniteLoopException
        // instead of a value.
        assertTrue(CSSStyleLogic.resolveVariablesViaGlobalVariables(c, "@x@").contains("InfiniteLoopException"));
        // t:button extending itself is stopped and still yields its own red.
        assertEquals("red", StyleLogic.readControlVariantValues(c, "t:button", "default").getEffectiveValue("color"));
    }

    @Test
    @DisplayName("J29 rules: a CSS class that extends itself, or two classes that extend each other, still give the combined style")
    void classLoops() throws Exception
    {
        // x and y extend each other and z extends itself; the combined style still gives y the
        // color from x and keeps y's extends as x.
        ProjectInfo pi = project("d", "<style/>", "<riscstyle><class name=\"x\" extends=\"y\"><style name=\"color\" value=\"red\"/></class>"
            + "<class name=\"y\" extends=\"x\"/><class name=\"z\" extends=\"z\"/></riscstyle>");
        CSSStyle combined = CSSStyleLogic.createCombinedStyle(StyleLogic.readStyleWithParent(pi, "d"));
        assertTrue(combined.getStyleClasses().get("y").getStyleInfos().containsKey("color"));
        assertEquals("x", combined.getStyleClasses().get("y").getExtends());
    }
}
