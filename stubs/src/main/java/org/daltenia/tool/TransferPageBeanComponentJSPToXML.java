// Stand-in for the UI framework's page bean component transfer: writes the controls of a JSP (or XML) layout as an XML layout "<name>.xml" with root t:page into a target directory.
package org.daltenia.tool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.daltenia.ccee.simplexml.SimpleXML;
import org.daltenia.ccee.simplexml.SimpleXMLElement;

public class TransferPageBeanComponentJSPToXML
{
    public static class TransferFileResult
    {
        public boolean success;
        public String protocol;
    }

    // page wrappers whose content is taken over, and page add-ons that a component does not have
    static final List<String> WRAPPERS = Arrays.asList("f:view", "h:form", "f:subview", "t:page", "t:layoutdefinition");
    static final List<String> PAGEADDONS = Arrays.asList("t:pageaddons", "t:htpageaddons1", "t:htpageaddons2");

    /**
     * Transfers each .jsp file of the directory; returns the protocol.
     */
    public static String transferDirectory(String directoryFrom, String directoryTo)
    {
        StringBuilder protocol = new StringBuilder();
        File[] files = new File(directoryFrom).listFiles((dir, name) -> name.endsWith(".jsp"));
        if (files == null)
            return "Directory not found: " + directoryFrom + "\n";
        Arrays.sort(files);
        for (File file : files)
            protocol.append(transferFile(file.getAbsolutePath(), directoryTo).protocol);
        return protocol.toString();
    }

    public static TransferFileResult transferFile(String fileName, String directoryTo)
    {
        TransferFileResult result = new TransferFileResult();
        String baseName = new File(fileName).getName().replaceAll("\\.(jsp|xml)$", "");
        Path target = Paths.get(directoryTo, baseName + ".xml");
        try
        {
            String content = Files.readString(Paths.get(fileName), StandardCharsets.UTF_8);
            // JSP comments and directives (page, taglib) are no XML
            content = content.replaceAll("(?s)<%--.*?--%>", "").replaceAll("(?s)<%@.*?%>", "").replaceAll("(?s)<\\?xml.*?\\?>", "");
            SimpleXMLElement source = SimpleXML.parseXML("<ccroot>" + content + "</ccroot>");
            SimpleXMLElement page = new SimpleXMLElement("t:page");
            addControls(source, page);
            Files.createDirectories(target.getParent());
            Files.writeString(target, SimpleXML.createXML(page, true), StandardCharsets.UTF_8);
            result.success = true;
            result.protocol = "Transferred " + fileName + " to " + target + "\n";
        }
        catch (Throwable t)
        {
            result.success = false;
            result.protocol = "Problem transferring " + fileName + " to " + target + ": " + t + "\n";
        }
        return result;
    }

    private static void addControls(SimpleXMLElement from, SimpleXMLElement to)
    {
        for (SimpleXMLElement sub : from.getSubElements())
        {
            if (WRAPPERS.contains(sub.getName()))
                addControls(sub, to);
            else if (!PAGEADDONS.contains(sub.getName()))
                to.addSubElement(sub);
        }
    }
}
