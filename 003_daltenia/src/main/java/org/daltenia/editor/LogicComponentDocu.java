/*
 * Generates reference documentation for the components of the registered tag libraries, as one
 * HTML page per component plus a framed index, or as plain text files per component and per
 * attribute. Both public entry points first store the project directory in a static field and
 * initialize the component repository and control arrangement, because every later lookup reads
 * that state. They then collect the supported component tags as sorted "prefix:tag" strings, which
 * each generator splits at the first colon to look the component up again. The HTML and text
 * renderers share the same attribute filtering, favourite detection and positioning lookups, and
 * differ only in the output format.
 */
package org.daltenia.editor;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.daltenia.editor.ControlAttributeInfo.AttributeInfo;
import org.daltenia.editor.ControlAttributeInfo.ValidValue;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.elements.ComponentRepository.ComponentInfo;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.Base64;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.util.valuemgmt.XMLWriter;

/**
 * All members are static, so the class is used only through its static entry points and keeps its
 * state in static fields.
 */
public class LogicComponentDocu
{
    /**
     * Names listed here are copied into s_generalAttributeSet when the class loads, and only those
     * attributes go to the separate "General attributes" list of an HTML page.
     */
    final static String[] GENERAL_ATTRIBUTES = new String[] {};

    /**
     * Inline style fragment with a leading and trailing space, so it can be concatenated straight
     * into a tag between other attributes, as the favourite links do.
     */
    final static String FONTSTYLE = " style=\"font-family: Trebuchet MS\" ";

    /**
     * Lookup set used by checkIfGeneralAttribute; it is filled once in the static block below and
     * not changed afterwards.
     */
    static Set<String> s_generalAttributeSet = new HashSet<String>();
    static {
        for (String s : GENERAL_ATTRIBUTES)
        {
            s_generalAttributeSet.add(s);
        }
    }

    /**
     * Project directory shared between an entry point and initComponentRepositoryForBuild; it must
     * be set before that method runs, since the method builds its file paths from it.
     */
    static String s_projectDirectoryForBuild;

    /**
     * Command-line start that runs only the text generation, with both directories fixed in the
     * code.
     */
    public static void main(String[] pars)
    {
        String projectDirectory = "c:/devuser/git/daltenia_jsfserver/";
        String generationDirectory = "c:/temp/aaaaarag/";
        generateTextContentForRAG(projectDirectory, generationDirectory);
    }

    /**
     * Produces one text file per supported component and one per attribute used by those
     * components, all in generationDirectory.
     */
    public static void generateTextContentForRAG(String projectDirectory, String generationDirectory)
    {
        // Assigned before the repository initialization, which reads this field rather than taking
        // a parameter.
        s_projectDirectoryForBuild = projectDirectory;
        initComponentRepositoryForBuild();
        List<String> tags = findRISCComponentsForBuild(projectDirectory);
        // Component files are written first, but the attribute pass below does not depend on them;
        // both only read the shared tag list.
        generateTextContentForRAGComponentList(tags, generationDirectory);
        generateTextContentForRAGAttributeList(tags, generationDirectory);
    }

    /**
     * Writes a component page for every supported tag, a table of contents linking them, and an
     * index page that frames both.
     */
    public static void generateAllForBuild(String projectDirectory, String generationDirectory)
    {
        System.out.println("Called with: " + projectDirectory + ", " + generationDirectory);
        s_projectDirectoryForBuild = projectDirectory;
        initComponentRepositoryForBuild();

        //--------------------------------------------------------------------------
        //build tableofcontent.html
        //--------------------------------------------------------------------------
        StringBuffer sb = new StringBuffer();
        // The table of contents is collected in sb while generateComponentList appends one link
        // per component, and is written only after all component pages exist.
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<style type=\"text/css\">");
        sb.append("html * { font-family: Trebuchet MS }");
        sb.append("</style>");
        sb.append("</head>");
        sb.append("<body  style=\"font-family: Trebuchet MS\" >");

        // The argument is passed as a project directory although the parameter of
        // findRISCComponentsForBuild is called tldFileName; the lookup itself reads the registered
        // tag libraries.
        List<String> tags = findRISCComponentsForBuild(projectDirectory);

        generateComponentList(tags, "Rich Components", sb, generationDirectory);

        sb.append("</body>");
        // The third argument of writeUTF8File is true for every file this class writes.
        String fileName = generationDirectory + "/tableofcontent.html";
        FileManager.writeUTF8File(fileName, sb.toString(), true);

        //--------------------------------------------------------------------------
        //build index.html page including the left frame and a default area in the right frame
        //--------------------------------------------------------------------------
        sb = new StringBuffer();
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<title>CaptainCasa - Component reference</title>");
        sb.append("</head>");
        // The left column is 300 pixels wide for the table of contents; the right frame takes the
        // rest.
        sb.append("<frameset cols=\"300,*\">");
        sb.append("<frame src=\"tableofcontent.html\">");
        // The frame name "RIGHT" must match the target used by the links in generateComponentList,
        // otherwise clicking a component would not load its page into this frame.
        sb.append("<frame name=\"RIGHT\" src=\"about:blank\">");
        sb.append("</frameset>");
        // The name is normalized through encodeIntoValidFileName before writing, as the other
        // generated paths are.
        String indexFileName = generationDirectory + "/index.html";
        indexFileName = ValueManager.encodeIntoValidFileName(indexFileName, false);
        FileManager.writeUTF8File(indexFileName, sb.toString(), true);
        sb = new StringBuffer();
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<title>CaptainCasa - Component reference</title>");
        sb.append("</head>");
        sb.append("<frameset cols=\"300,*\">");
        sb.append("<frame src=\"tableofcontent.html\">");
        sb.append("<frame name=\"RIGHT\" src=\"about:blank\">");
        sb.append("</frameset>");
        // Writes the same frameset markup to index.html again, this time without normalizing the
        // file name.
        String plainIndexFileName = generationDirectory + "/index.html";
        FileManager.writeUTF8File(plainIndexFileName, sb.toString(), true);
    }

    /**
     * Registers the project's WEB-INF/daltenia.tld under prefix "t", then initializes
     * ControlArrangement. Positioning sections in both renderers depend on this second step.
     */
    private static void initComponentRepositoryForBuild()
    {
        System.out.println("Init component repository: " + s_projectDirectoryForBuild);
        ProjectInfo pi = new ProjectInfo();
        pi.setProjectdirectory(s_projectDirectoryForBuild);

        // The tag library descriptor is expected at WebContent/WEB-INF below the project
        // directory.
        String dalteniaTldFileName = s_projectDirectoryForBuild + "/WebContent/WEB-INF/daltenia.tld";
        dalteniaTldFileName = ValueManager.encodeIntoValidFileName(dalteniaTldFileName, false);
        System.out.println("Init component repository: " + dalteniaTldFileName);

        // The library is registered under prefix "t", which is also the prefix the renderers put
        // in front of tag names when they ask ControlArrangement for positioning.
        ComponentRepository.TLDInfo info =
            new ProjectInfo.DesignTimeTLDInfo(
                "t",
                dalteniaTldFileName,
                "org.daltenia.jsfserver.elements.impl.resources",
                "",
                "src/org/daltenia/jsfserver/elements/impl/resources/controlsarrangement.xml",
                pi,
                LogicComponentDocu.class.getClassLoader());
        // Must run before any ComponentRepository.getInstance call for "t" in the generators.
        ComponentRepository.registerLibrary(info);
        System.out.println("Init component repository: finished");

        System.out.println("Init controls arrangment: ");
        // Uses this class's class loader so that the arrangement resources are read from the same
        // class path as the component resources.
        ControlArrangement.initialize(LogicComponentDocu.class.getClassLoader());
        System.out.println("Init controls arrangment: finished");

    }

    /**
     * Writes one text file for every distinct attribute that occurs in at least one of the given
     * components, described independently of any component.
     */
    private static void generateTextContentForRAGAttributeList(List<String> cs, String dir)
    {
        // A set is used so that an attribute shared by many components, for example one present on
        // every tag, produces exactly one file.
        Set<String> usedAttributes = new HashSet<String>();
        for (String c : cs)
        {
            // Entries are "prefix:tag" strings; an entry without a colon gives indexOf -1, and
            // substring(0, -1) throws.
            int colonIndex = c.indexOf(':');
            String tagPrefix = c.substring(0, colonIndex);
            String tagName = c.substring(colonIndex + 1);
            ComponentInfo ci = ComponentRepository.getInstance(tagPrefix).getComponentInfo(tagName);
            // The false argument differs from the true used by both renderers; the union of these
            // lists is what gets documented here.
            usedAttributes.addAll(ci.getAttibutesInclActions(false));
        }
        for (String attribute : usedAttributes)
        {
            // A null tag name asks for the component-independent description of the attribute;
            // attributes without such a description get no file.
            AttributeInfo attributeInfo = ControlAttributeInfo.getAttibuteInfo(null, attribute);
            if (attributeInfo != null)
            {
                String attributeRAGText = buildAttributeRAGText(attributeInfo);
                // File names follow "att_<attribute>.txt"; the full path is normalized through
                // encodeIntoValidFileName.
                String fileName = "att_" + attribute + ".txt";
                fileName = ValueManager.encodeIntoValidFileName(dir + "/" + fileName);
                FileManager.writeUTF8File(fileName, attributeRAGText, true);
            }
        }
    }

    /**
     * Builds the text for one attribute: its name, a heading sentence, an optional description and
     * an optional list of typical values, separated by blank lines.
     */
    private static String buildAttributeRAGText(AttributeInfo attributeInfo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(attributeInfo.getName());
        sb.append("\n\n");
        sb.append("Reference information about component attribute \"" + attributeInfo.getName() + "\".");
        sb.append("\n\n");
        // The description block is written only when the text is not empty, so an attribute
        // without a description yields just the name and heading.
        if (ValueManager.isNotEmpty(attributeInfo.getText()))
        {
            sb.append("Description:");
            sb.append("\n");
            sb.append(attributeInfo.getText());
            sb.append("\n\n");
        }
        // Each valid value becomes one line with the value in quotes, followed by a colon and its
        // text; a value "left" with text "Aligned left" gives the line "left": Aligned left.
        List<ValidValue> validValues = attributeInfo.getValidValues();
        if (validValues.size() > 0)
        {
            sb.append("Typical values:");
            sb.append("\n");
            for (ValidValue validValue : validValues)
            {
                sb.append("\"" + validValue.getValue() + "\"");
                sb.append(": ");
                sb.append(validValue.getText());
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Writes one text file per component, named "tag_<tagName>.txt", using the same
     * supported-attribute filter as the HTML pages.
     */
    private static void generateTextContentForRAGComponentList(List<String> cs, String dir)
    {
        // One filter instance serves all components of the loop.
        ControlScenarioFilterRISC filter = new ControlScenarioFilterRISC();
        for (String c : cs)
        {
            int colonIndex = c.indexOf(':');
            String tagPrefix = c.substring(0, colonIndex);
            String tagName = c.substring(colonIndex + 1);
            ComponentInfo ci = ComponentRepository.getInstance(tagPrefix).getComponentInfo(tagName);
            // If rendering fails, renderComponentRAGText logs the error and returns null.
            String text = renderComponentRAGText(ci, filter, true);
            String pageName = "tag_" + tagName + ".txt";
            String fileName = dir + "/" + pageName;
            fileName = ValueManager.encodeIntoValidFileName(fileName, false);
            // The target directory is created if needed before writing, so generationDirectory
            // does not have to exist beforehand.
            FileManager.ensureDirectoryForFileExists(fileName);
            FileManager.writeUTF8File(fileName, text, true);
        }
    }

    /**
     * Writes a page "<tagName>.html" for every component and appends a titled block of links to
     * those pages to sb.
     */
    private static void generateComponentList(List<String> cs, String title, StringBuffer sb, String dir)
    {
        System.out.println("Generating component list: " + title + ", " + dir);
        // An empty list adds nothing to sb, not even the title, so the table of contents then
        // contains no section for it.
        if (cs.size() == 0)
        {
            return;
        }

        sb.append("<br>");
        sb.append("<b>" + title + "</b>");
        sb.append("<br>");
        sb.append("<br>");
        // The same filter decides which attributes appear on each page and which related tags
        // appear in its positioning section.
        ControlScenarioFilterRISC filter = new ControlScenarioFilterRISC();
        for (String c : cs)
        {
            int colonIndex = c.indexOf(':');
            String tagPrefix = c.substring(0, colonIndex);
            String tagName = c.substring(colonIndex + 1);
            ComponentInfo ci = ComponentRepository.getInstance(tagPrefix).getComponentInfo(tagName);
            String html = renderComponentHTML(ci, filter, true);
            // This naming must stay in step with outputTagListToHtml and toHtml, which link to
            // other components as "<tag>.html" in the same directory.
            String pageName = tagName + ".html";
            String fileName = dir + "/" + pageName;
            fileName = ValueManager.encodeIntoValidFileName(fileName, false);
            FileManager.ensureDirectoryForFileExists(fileName);
            FileManager.writeUTF8File(fileName, html, true);
            // Each link loads the page into the frame named "RIGHT"; its label always shows the
            // prefix "t:" in front of the tag name.
            sb.append("<a href=\"" + pageName + "\" target=\"RIGHT\" " + " style=\"font-family: Trebuchet MS\" " + ">t:" + tagName + "</a>");
            sb.append("<br>");
        }
        sb.append("<hr>");
    }

    /**
     * Collects every tag from the runtime tag libraries that the filter supports, as "prefix:tag"
     * strings sorted alphabetically.
     */
    public static List<String> findRISCComponentsForBuild(String tldFileName)
    {
        List<String> result = new ArrayList<String>();
        ControlScenarioFilterRISC filter = new ControlScenarioFilterRISC();
        ComponentRepository.TLDInfo[] tldInfos = ComponentRepository.getRunTimeTLDInfos();
        for (ComponentRepository.TLDInfo tldInfo : tldInfos)
        {
            ComponentRepository cr = ComponentRepository.getInstance(tldInfo.getPrefix());
            Collection<ComponentInfo> cis = cr.getComponentInfos();
            for (ComponentRepository.ComponentInfo ci : cis)
            {
                // Tags whose names start with "ht" or "ui5" are skipped before the filter is
                // asked.
                if (ci.getTagName().startsWith("ht") || ci.getTagName().startsWith("ui5"))
                {
                    continue;
                }
                // The filter receives the full "prefix:tag" form, and the same string is what is
                // added to the result.
                if (filter.checkIfControlIsSupported(tldInfo.getPrefix() + ":" + ci.getTagName()))
                {
                    result.add(tldInfo.getPrefix() + ":" + ci.getTagName());
                }
            }
        }
        // Sorting makes the table of contents and the file generation run in alphabetical order of
        // prefix and then tag name.
        Collections.sort(result);
        return result;
    }

    /**
     * Builds the text description of one component: tag, optional description, favourite
     * attributes, all attributes and positioning; any Throwable is logged and yields null.
     */
    public static String renderComponentRAGText(ComponentInfo ci, ControlScenarioFilter filter, boolean standAloneHtml)
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("Reference information for component: t:" + ci.getTagName() + "\n\n");

            // The description is read from a class path resource named after the tag; without that
            // resource the description block is left out.
            String componentText = readComponentText(ci.getTagName());
            if (componentText != null)
            {
                sb.append("Description:\n" + componentText + "\n\n");
            }

            // A null filter keeps every attribute; otherwise only attributes the filter supports
            // for this tag are kept, in the order the component reports them.
            List<String> allAttributes = ci.getAttibutesInclActions(true);
            List<String> attributes = new ArrayList<String>();
            for (String attribute : allAttributes)
            {
                if (filter == null)
                {
                    attributes.add(attribute);
                }
                else
                {
                    if (filter.checkIfAttributeIsSupported(ci.getTagName(), attribute))
                    {
                        attributes.add(attribute);
                    }
                }
            }

            // Favourites are taken from the already filtered attributes, so an attribute the
            // filter rejects is never listed as typically used.
            List<String> favs = new ArrayList<String>();
            for (String attribute : attributes)
            {
                // The null first and last arguments are passed the same way in both renderers.
                boolean favorite = ControlFavoriteAttributes.checkIfAttributeIsFavorite(null, ci.getTagName(), attribute, null);
                if (favorite)
                {
                    favs.add(attribute);
                }
            }
            if (favs.size() > 0)
            {
                sb.append("Typically used attributes:\n");
                for (String fav : favs)
                {
                    sb.append("- " + fav + "\n");
                }
            }

            sb.append("\nAll attributes:\n");
            for (String attribute : attributes)
            {
                sb.append("- " + attribute + "\n");
            }

            sb.append("\nPositioning of component:\n\n");
            // Positioning is looked up under "t:" plus the tag name, matching the prefix
            // registered in initComponentRepositoryForBuild; each list gets its heading only when
            // it has entries.
            List<String> aboves = ControlArrangement.getAboves("t:" + ci.getTagName());
            if (aboves.size() > 0)
            {
                sb.append("Used inside:\n\n");
                for (String tag : aboves)
                {
                    sb.append("- " + tag + "\n");
                }
            }
            List<String> belows = ControlArrangement.getBelows("t:" + ci.getTagName());
            if (belows.size() > 0)
            {
                sb.append("\nUsing inside:\n\n");
                for (String tag : belows)
                {
                    sb.append("- " + tag + "\n");
                }
            }

            return sb.toString();
        }
        catch (Throwable t)
        {
            CLog.L.log(CLog.LL_INF, "Could not build text for component", t);
            return null;
        }
    }

    /**
     * Builds a complete HTML page for one component; any Throwable while building is logged and
     * the method returns null instead of partial markup.
     */
    public static String renderComponentHTML(ComponentInfo ci, ControlScenarioFilter filter, boolean standAloneHtml)
    {
        String html = null;
        try
        {

            StringWriter writer = new StringWriter();

            // writer_writePreparedXML is given markup that is already assembled, so every tag is
            // written as concatenated text and its nesting depends only on the order of these
            // calls.
            XMLWriter.writer_writePreparedXML(writer, null, "<" + "html" + ">");
            XMLWriter.writer_writePreparedXML(writer, null, "<" + "head" + ">");
            XMLWriter.writer_writePreparedXML(writer, null, "<" + "style type=\"text/css\"" + ">");
            XMLWriter.writer_writePreparedXML(writer, null, "html * { font-family: Trebuchet MS }");
            XMLWriter.writer_writePreparedXML(writer, null, "<" + "/style" + ">");
            XMLWriter.writer_writePreparedXML(writer, null, "<" + "/head" + ">");
            XMLWriter.writer_writePreparedXML(writer, null, "<" + "body style='padding:20px'" + ">");

            XMLWriter.writer_writePreparedXML(
                writer,
                null,
                "<" + "h1" + ">" + "Component " + ci.getTagName().toUpperCase() + "(t:" + ci.getTagName() + ") </" + "h1" + ">");

            // A missing image gives null and an empty one a zero-length array; in both cases no
            // image paragraph is written.
            byte[] png = readComponentImageAsBytes(ci.getTagName());
            if (png != null && png.length > 0)
            {
                String imageSrc = null;
                // The image is embedded as a base64 data URI, so the page needs no separate image
                // file next to it.
                imageSrc = "data:image/png;base64," + Base64.encode(png);

                XMLWriter.writer_writePreparedXML(writer, null, "<" + "p style=\"text-align:center\"" + ">");
                XMLWriter.writer_writePreparedXML(writer, null, "<" + "img src=\"" + imageSrc + "\"/>");
                XMLWriter.writer_writePreparedXML(writer, null, "<" + "/p" + ">");
            }

            String componentText = readComponentText(ci.getTagName());
            if (componentText != null)
            {
                XMLWriter.writer_writePreparedXML(writer, null, "<" + "h2" + ">" + "Overview" + "</" + "h2" + ">");

                XMLWriter.writer_writePreparedXML(writer, null, "<" + "p" + ">");
                // The description passes through toHtml, which escapes it, turns line breaks into
                // br tags and turns #{name} references into links to other component pages.
                XMLWriter.writer_writePreparedXML(writer, null, toHtml(componentText));
                XMLWriter.writer_writePreparedXML(writer, null, "<" + "/p" + ">");

            }

            // Same attribute filtering as in renderComponentRAGText: a null filter keeps all
            // attributes.
            List<String> allAttributes = ci.getAttibutesInclActions(true);
            List<String> attributes = new ArrayList<String>();
            for (String attribute : allAttributes)
            {
                if (filter == null)
                {
                    attributes.add(attribute);
                }
                else
                {
                    if (filter.checkIfAttributeIsSupported(ci.getTagName(), attribute))
                    {
                        attributes.add(attribute);
                    }
                }
            }

            // The summary links below jump to the anchors written in the attribute details
            // section, each named exactly like the attribute.
            XMLWriter.writer_writePreparedXML(writer, null, "<" + "h2" + ">" + "Attribute summary" + "</" + "h2" + ">");

            List<String> favs = new ArrayList<String>();
            for (String attribute : attributes)
            {
                boolean favorite = ControlFavoriteAttributes.checkIfAttributeIsFavorite(null, ci.getTagName(), attribute, null);
                if (favorite)
                {
                    favs.add(attribute);
                }
            }
            if (favs.size() > 0)
            {
                // The favourite list appears only when at least one filtered attribute is a
                // favourite.
                XMLWriter.writer_writePreparedXML(writer, null, "<" + "p  style=\"font-family: Trebuchet MS\" " + ">" + "Typically used attributes");
                XMLWriter.writer_writePreparedXML(writer, null, "<" + "ul  style=\"font-family: Trebuchet MS\" " + ">");
                for (String fav : favs)
                {
                    XMLWriter.writer_writePreparedXML(
                        writer,
                        null,
                        "<" + "li  style=\"font-family: Trebuchet MS\" " + ">" + "<" + "a href=\"#" + fav + "\" " + FONTSTYLE + ">" + fav + "</" + "a" + ">" + "</" + "li" + ">");
                }
                XMLWriter.writer_writePreparedXML(writer, null, "<" + "/ul" + ">");
                XMLWriter.writer_writePreparedXML(writer, null, "<" + "/p" + ">");
            }

            // General attributes are held back here and listed after the main list, while the main
            // list shows only the other attributes.
            List<String> generalAttributes = new ArrayList<String>();
            XMLWriter.writer_writePreparedXML(writer, null, "<" + "p  style=\"font-family: Trebuchet MS\" " + ">" + "All attributes are");
            XMLWriter.writer_writePreparedXML(writer, null, "<" + "ul  style=\"font-family: Trebuchet MS\" " + ">");
            for (String attribute : attributes)
            {
                // Membership is checked against s_generalAttributeSet, filled from
                // GENERAL_ATTRIBUTES.
                if (checkIfGeneralAttribute(attribute))
                {
                    generalAttributes.add(attribute);
                }
                else
                {
                    XMLWriter.writer_writePreparedXML(
                        writer,
                        null,
                        "<" + "li  style=\"font-family: Trebuchet MS\" " + ">" + "<" + "a   style=\"font-family: Trebuchet MS\" " + "href=\"#" + attribute + "\">" + attribute + "</" + "a" + ">" + "</" + "li" + ">");
                }
            }
            XMLWriter.writer_writePreparedXML(writer, null, "<" + "/ul" + ">");
            XMLWriter.writer_writePreparedXML(writer, null, "<" + "/p" + ">");

            if (generalAttributes.size() > 0)
            {
                XMLWriter.writer_writePreparedXML(writer, null, "<" + "p  style=\"font-family: Trebuchet MS\" " + ">" + "General attributes are");
                XMLWriter.writer_writePreparedXML(writer, null, "<" + "ul  style=\"font-family: Trebuchet MS\" " + ">");
                for (String attribute : generalAttributes)
                {
                    XMLWriter.writer_writePreparedXML(
                        writer,
                        null,
                        "<" + "li  style=\"font-family: Trebuchet MS\" " + ">" + "<" + "a href=\"#" + attribute + "\">" + attribute + "</" + "a" + ">" + "</" + "li" + ">");
                }

                XMLWriter.writer_writePreparedXML(writer, null, "<" + "/ul" + ">");
                XMLWriter.writer_writePreparedXML(writer, null, "<" + "/p" + ">");
            }

            // Each positioning list is sorted, filtered and linked by outputTagListToHtml; a list
            // without supported tags produces an empty paragraph.
            XMLWriter.writer_writePreparedXML(writer, null, "<" + "h2" + ">" + "Positioning" + "</" + "h2" + ">");
            List<String> aboves = ControlArrangement.getAboves("t:" + ci.getTagName());
            outputTagListToHtml(filter, writer, aboves, "Used inside", standAloneHtml);
            List<String> belows = ControlArrangement.getBelows("t:" + ci.getTagName());
            outputTagListToHtml(filter, writer, belows, "Using inside", standAloneHtml);

            // Details follow the order of the filtered attribute list, matching the order of the
            // summary.
            XMLWriter.writer_writePreparedXML(writer, null, "<" + "h2" + ">" + "Attribute details" + "</" + "h2" + ">");
            for (String attribute : attributes)
            {
                // This named anchor is the target of the href="#attribute" links in the summary
                // lists and is written even when no attribute information exists.
                XMLWriter.writer_writePreparedXML(writer, null, "<" + "a  style=\"font-family: Trebuchet MS\"  name=\"" + attribute + "\"" + ">" + "</" + "a" + ">");
                XMLWriter.writer_writePreparedXML(writer, null, "<" + "h3" + ">" + "Attribute " + attribute + "</" + "h3" + ">");

                // Here the tag name is passed, unlike the attribute text files, which look
                // attributes up with a null tag name.
                AttributeInfo ai = ControlAttributeInfo.getAttibuteInfo(ci.getTagName(), attribute);
                if (ai == null)
                {
                    continue;
                }
                String attributeText = ai.m_text;
                if (attributeText != null)
                {
                    XMLWriter.writer_writePreparedXML(writer, null, "<" + "p  style=\"font-family: Trebuchet MS\" " + ">");
                    XMLWriter.writer_writePreparedXML(writer, null, toHtml(attributeText));
                    XMLWriter.writer_writePreparedXML(writer, null, "<" + "/p" + ">");
                }
                // Any Throwable from these two usage checks is caught, so the valid-values table
                // of the attribute is still written.
                try
                {
                    if (ControlAttributeUsage.checkIfAttributeIsExpression(ci.getTagName(), attribute))
                    {
                        XMLWriter.writer_writePreparedXML(writer, null, "<" + "p  style=\"font-family: Trebuchet MS\" " + ">");
                        XMLWriter.writer_writePreparedXML(writer, null, toHtml("The attribute value must be an expression."));
                        XMLWriter.writer_writePreparedXML(writer, null, "<" + "/p" + ">");
                    }
                    if (ControlAttributeUsage.checkIfAttributeIsFix(ci.getTagName(), attribute))
                    {
                        XMLWriter.writer_writePreparedXML(writer, null, "<" + "p  style=\"font-family: Trebuchet MS\" " + ">");
                        XMLWriter.writer_writePreparedXML(writer, null, toHtml("The attribute value must not be changed once the component is created."));
                        XMLWriter.writer_writePreparedXML(writer, null, "<" + "/p" + ">");
                    }
                }
                catch (Throwable e)
                {

                }

                // The table is written only when the attribute has valid values: one row per
                // value, the value in a 150 wide cell and its description, passed through toHtml,
                // in a 500 wide cell.
                List<ValidValue> vvs = ai.getValidValues();
                if (vvs.size() > 0)
                {
                    XMLWriter.writer_writePreparedXML(writer, null, "<" + "p" + ">");
                    XMLWriter.writer_writePreparedXML(writer, null, "<" + "table border=\"1\" cellpadding=\"3\" cellspacing=\"1\"" + ">");
                    for (ValidValue vv : vvs)
                    {
                        XMLWriter.writer_writePreparedXML(writer, null, "<" + "tr" + ">");
                        XMLWriter.writer_writePreparedXML(writer, null, "<" + "td  style=\"font-family: Trebuchet MS\" " + " width=\"150\"" + ">");
                        // An empty or null value is rendered as &nbsp; so the table cell keeps its
                        // height.
                        if (vv.getValue() != null && vv.getValue().length() > 0)
                        {
                            XMLWriter.writer_writePreparedXML(writer, null, vv.getValue());
                        }
                        else
                        {
                            XMLWriter.writer_writePreparedXML(writer, null, "&nbsp;");
                        }
                        XMLWriter.writer_writePreparedXML(writer, null, "</" + "td" + ">");
                        XMLWriter.writer_writePreparedXML(writer, null, "<" + "td  style=\"font-family: Trebuchet MS\" " + " width=\"500\"" + ">");
                        XMLWriter.writer_writePreparedXML(writer, null, toHtml(vv.getText()));
                        XMLWriter.writer_writePreparedXML(writer, null, "</" + "td" + ">");
                    }
                    XMLWriter.writer_writePreparedXML(writer, null, "</" + "table" + ">");
                    XMLWriter.writer_writePreparedXML(writer, null, "<" + "/p" + ">");
                }
            }
            XMLWriter.writer_writePreparedXML(writer, null, "</" + "body" + ">");

            XMLWriter.writer_writePreparedXML(writer, null, "</" + "html" + ">");

            writer.flush();
            // The writer holds the whole page in memory, so the page is returned as one string.
            html = writer.getBuffer().toString();

        }
        catch (Throwable t)
        {
            // Failures are logged at info level together with the Throwable, and the caller
            // receives null.
            CLog.L.log(CLog.LL_INF, "Could not build html text for component", t);
            html = null;
        }
        return html;
    }

    /**
     * Writes one paragraph listing related tags under a bold title, as links to "<tag>.html" pages
     * in stand-alone mode or as plain names otherwise.
     */
    private static void outputTagListToHtml(
        ControlScenarioFilter filter,
        StringWriter writer,
        List<String> tags,
        String title,
        boolean standAloneHtml) throws IOException
    {
        // Collections.sort sorts the passed list itself, so the caller's list is reordered as
        // well.
        Collections.sort(tags);
        XMLWriter.writer_writePreparedXML(writer, null, "<" + "p" + ">");
        // The counter starts at -1 and grows only for tags that pass the filter, so the first
        // supported tag gets the title and each later one a leading comma; with tags b and c
        // rejected, list a, b, d yields "Title: A, D".
        int counter = -1;
        for (String tag : tags)
        {
            // Tags without a colon get the "t:" prefix before the filter check, so the filter
            // always sees the "prefix:tag" form.
            if (filter.checkIfControlIsSupported(tag.indexOf(':') >= 0 ? tag : "t:" + tag) == false)
            {
                continue;
            }

            counter++;

            if (counter == 0)
            {
                XMLWriter.writer_writePreparedXML(writer, null, "<" + "b" + ">" + title + ":" + "</" + "b" + ">" + " ");
            }
            if (counter != 0)
            {
                XMLWriter.writer_writePreparedXML(writer, null, ", ");
            }
            // The prefix is stripped so the link points to the file name used by
            // generateComponentList, for example "t:button" links to "button.html".
            int index = tag.indexOf(':');
            if (index >= 0)
            {
                tag = tag.substring(index + 1);
            }
            // In stand-alone mode the page is assumed to lie in the same directory as the other
            // component pages.
            if (standAloneHtml)
            {
                XMLWriter.writer_writePreparedXML(writer, null, "<a href=\"" + tag + ".html\">" + ValueManager.toUpperCaseId(tag) + "</a>");
            }
            else
            {
                XMLWriter.writer_writePreparedXML(writer, null, ValueManager.toUpperCaseId(tag));
            }
        }
        XMLWriter.writer_writePreparedXML(writer, null, "<" + "/p" + ">");
    }

    /**
     * The parameter holds an attribute name despite its name; the check is a plain set lookup.
     */
    private static boolean checkIfGeneralAttribute(String tagName)
    {
        return s_generalAttributeSet.contains(tagName);
    }

    /**
     * Turns plain description text into HTML; null stays null, which callers pass on to the writer
     * as is.
     */
    private static String toHtml(String s)
    {
        if (s == null)
        {
            return null;
        }

        // Escaping happens before any markup is added, so the br and anchor tags inserted below
        // are not escaped themselves.
        s = ValueManager.encodeIntoValidXMLString(s);
        // Line feeds appear as &#10; after the encoding and become br tags, while carriage returns
        // are dropped, so both LF and CRLF text give one break per line.
        s = s.replace("&#10;", "<" + "br" + ">");
        s = s.replace("\r", "");

        // turn #{name} references into links to the referenced component page
        while (true)
        {
            // Each pass replaces the first remaining "#{...}" with a link, so "see #{Button} here"
            // becomes "see " followed by an anchor with text Button and then " here".
            int index = s.indexOf("#{");
            if (index < 0)
            {
                break;
            }
            // A "#{" without a later "}" ends the loop, leaving that reference and everything
            // after it as plain text.
            int index2 = s.indexOf("}", index + 2);
            if (index2 < 0)
            {
                break;
            }
            // The text between the braces is shown as link text, and its toLowerCaseId form names
            // the target page "<id>.html".
            String text = s.substring(index + 2, index2);
            String link = ValueManager.toLowerCaseId(text);

            // The rebuilt string no longer contains the "#{" just handled, so the next pass finds
            // the following reference.
            s =
                s.substring(0, index)
                    + "<"
                    + "a href=\""
                    + link
                    + ".html\">"
                    + text
                    + "</"
                    + "a"
                    + ">"
                    + s.substring(index2 + 1);
        }
        return s;
    }

    /**
     * Reads the component image as raw bytes from the class path folder controlinfos; any
     * Throwable yields null, which renderComponentHTML treats as no image.
     */
    private static byte[] readComponentImageAsBytes(String component)
    {
        try
        {
            // The resource name is built from the bare tag name, without prefix, plus ".png".
            String resourceName = "org/daltenia/jsfserver/elements/impl/resources/controlinfos/" + component + ".png";
            byte[] bytes = new ClassloaderReader().readFile(resourceName, true);
            return bytes;
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    /**
     * Reads "<tag>.txt" from the same class path folder as UTF-8 text; any Throwable yields null,
     * and both renderers then leave out the description.
     */
    private static String readComponentText(String component)
    {
        try
        {
            String resourceName = "org/daltenia/jsfserver/elements/impl/resources/controlinfos/" + component + ".txt";
            String text = new ClassloaderReader().readUTF8File(resourceName, true);
            return text;
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    /**
     * Reads the same image resource as readComponentImageAsBytes but returns its bytes as a hex
     * string, or null on any Throwable.
     */
    private static String readComponentImage(String component)
    {
        try
        {

            String resourceName = "org/daltenia/jsfserver/elements/impl/resources/controlinfos/" + component + ".png";
            byte[] bytes = new ClassloaderReader().readFile(resourceName, true);
            // Hex encoding doubles the length: each image byte becomes two characters.
            return ValueManager.encodeHexString(bytes);
        }
        catch (Throwable t)
        {
            return null;
        }
    }
}
