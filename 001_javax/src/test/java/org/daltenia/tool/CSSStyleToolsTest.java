package org.daltenia.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

class CSSStyleToolsTest
{
    @TempDir
    Path m_dir;

    static CSSStyle parse(String xml) throws Exception
    {
        CSSStyle style = new CSSStyle();
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new CSSParser(style));
        return style;
    }

    @Test
    void parseWriteAndBuildCss() throws Exception
    {
        String parent = "<riscstyle>\n    <variable name=\"@c@\" value=\"red\" category=\"Colors\"/>\n    <variable name=\"@b@\" value=\"1px solid @c@\"/>\n"
                + "    <class name=\"base\">\n        <style name=\"border\" value=\"@b@\"/>\n    </class>\n</riscstyle>\n";
        String child = "<riscstyle>\n    <variable name=\"@c@\" value=\"blue\"/>\n    <class name=\"button\" extends=\"base\">\n"
                + "        <variable name=\"@f@\" value=\"green\"/>\n        <style name=\"color\" value=\"@f@\"/>\n        <risc name=\"height\" value=\"24\"/>\n"
                + "        <class name=\":hover\">\n            <style name=\"background\" value=\"@f@ &amp; @x@\"/>\n        </class>\n    </class>\n</riscstyle>\n";
        CSSStyle style = parse(child);
        StringBuffer sb = new StringBuffer();
        style.outputXML(sb);
        assertEquals(child, sb.toString());
        CSSStyleClass button = style.getStyleClasses().get("button");
        assertEquals("base", button.getExtends());
        assertEquals("24", button.getRiscInfos().get("height").getValue());
        assertEquals("@f@ & @x@", button.getSubClasses().get(":hover").getStyleInfos().get("background").getValue());
        assertEquals("Colors", parse(parent).getVariableCategories().get("@c@"));

        CSSStyle clone = style.createClone();
        clone.remoceStyleClass("button");
        assertTrue(style.getStyleClasses().containsKey("button"));
        assertFalse(clone.getStyleClasses().containsKey("button"));

        Files.writeString(m_dir.resolve("riscstyle_parent.xml"), parent);
        Files.writeString(m_dir.resolve("riscstyle_child.xml"), child);
        BuildCSSViaXML.main(new String[] { m_dir.resolve("riscstyle_parent.xml") + "," + m_dir.resolve("riscstyle_child.xml"), m_dir.toString(), "riscstyle" });
        String css = Files.readString(m_dir.resolve("riscstyle.css"));
        assertTrue(css.contains(".base\n{\n    border: 1px solid blue;\n}"), css);
        assertTrue(css.contains(".button\n{\n    color: green;\n    border: 1px solid blue;\n    --height: 24;\n}"), css);
        assertTrue(css.contains(".button:hover\n{\n    background: green & @x@;\n}"), css);
    }

    @Test
    void extendsLoopIsReported() throws Exception
    {
        Files.writeString(m_dir.resolve("s.xml"), "<riscstyle><class name=\"a\" extends=\"b\"/><class name=\"b\" extends=\"a\"/></riscstyle>");
        Error e = assertThrows(Error.class, () -> BuildCSSViaXML.main(new String[] { m_dir.resolve("s.xml").toString(), m_dir.toString(), "riscstyle" }));
        assertTrue(e.getMessage().contains("a -> b -> a"), e.getMessage());
    }

    @Test
    void jee9AndPageBeanComponentTransfer() throws Exception
    {
        assertEquals("import jakarta.servlet.http.HttpServlet;\nimport javax.faces.event.ActionEvent;\nimport javax.annotation.processing.Processor;\nimport javax.xml.parsers.SAXParser;",
                TransferJEE9.transferCode("import javax.servlet.http.HttpServlet;\nimport javax.faces.event.ActionEvent;\nimport javax.annotation.processing.Processor;\nimport javax.xml.parsers.SAXParser;"));
        Path src = Files.createDirectories(m_dir.resolve("src/a"));
        Files.writeString(src.resolve("B.java"), "import javax.inject.Inject;");
        TransferJEE9.transferCodeInJavaFilesOfDirectory(m_dir.resolve("src").toString(), true);
        assertEquals("import jakarta.inject.Inject;", Files.readString(src.resolve("B.java")));

        Path jsp = m_dir.resolve("comp.jsp");
        Files.writeString(jsp, "<%@page contentType=\"text/html\"%>\n<%@taglib prefix=\"t\" uri=\"/WEB-INF/t.tld\"%>\n<f:view>\n<h:form>\n<f:subview id=\"comp_g_sv\">\n"
                + "<t:rowbodypane id=\"g_1\"><t:label id=\"g_2\" text=\"A &amp; B\"/></t:rowbodypane>\n<t:pageaddons id=\"g_pa\"/>\n</f:subview>\n</h:form>\n</f:view>\n");
        TransferPageBeanComponentJSPToXML.TransferFileResult result = TransferPageBeanComponentJSPToXML.transferFile(jsp.toString(), m_dir.resolve("pkg").toString());
        assertTrue(result.success, result.protocol);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<t:page>\n    <t:rowbodypane id=\"g_1\">\n        <t:label id=\"g_2\" text=\"A &amp; B\"/>\n    </t:rowbodypane>\n</t:page>\n",
                Files.readString(m_dir.resolve("pkg/comp.xml")));
        Files.writeString(m_dir.resolve("broken.jsp"), "<t:row>");
        String protocol = TransferPageBeanComponentJSPToXML.transferDirectory(m_dir.toString(), m_dir.resolve("pkg2").toString());
        assertTrue(protocol.contains("Problem transferring") && protocol.contains("Transferred"), protocol);
    }
}
