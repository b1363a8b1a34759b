/*
 * Collects template definitions from every cctemplates.xml resource visible to a class loader and
 * sorts them by category and then text. It turns them into a palette of categories and images for
 * the editor. readAllTemplates feeds createPaletteInfo, which groups the sorted templates and, for
 * each image, builds a dragsend string from the template's layout XML through calculateDragsend
 * and transferContent. The read helpers load a template's layout, Java source or description text
 * and return a fallback message instead of throwing. The JAXB mapping of Templates and
 * TemplateInfo is shared by marshalTemplates and unmarshalTemplates.
 */
package org.daltenia.editor.templates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.daltenia.ccaddons.pbc.imagepalette.logic.CategoryInfo;
import org.daltenia.ccaddons.pbc.imagepalette.logic.ImageInfo;
import org.daltenia.ccaddons.pbc.imagepalette.logic.PaletteInfo;
import org.daltenia.ccee.simplexml.SimpleXML;
import org.daltenia.ccee.simplexml.SimpleXMLElement;
import org.daltenia.editor.util.JAXBUtil;
import org.daltenia.editor.reposlink.api.ReposControlAttributeInfo;
import org.daltenia.editor.reposlink.api.ReposControlInfo;
import org.daltenia.editor.reposlink.api.ReposUtils;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

public class LogicTemplates {

    /**
     * Dragsend value used when a template's layout has no attributes and no child controls, or
     * when it cannot be read or parsed.
     */
    static final String DRAGSEND_NOTHING = "cceditor_control:nothing";

    public static void main(String[] args) {
        createDummyTemplateXML();
    }

    /**
     * Builds two identical templates with category "Cat" and text "Text" and prints their XML,
     * which shows the shape a cctemplates.xml file takes.
     */
    public static void createDummyTemplateXML() {
        Templates ts = new Templates();

        for (int i = 0; i < 2; i++) {
            TemplateInfo t = new TemplateInfo();
            t.setCategory("Cat");
            t.setText("Text");
            ts.getTemplateInfos().add(t);
        }

        System.out.println(marshalTemplates(ts));
    }

    /**
     * Parsing is caught per XML string, so a bad resource drops only its own templates. A failure
     * while locating the resources still returns whatever was collected, possibly an empty list,
     * sorted.
     */
    public static List<TemplateInfo> readAllTemplates(ClassLoader classLoader) {
        List<TemplateInfo> result = new ArrayList<TemplateInfo>();
        try {
            ClassloaderReader clr = new ClassloaderReader(classLoader);
            List<String> templateXmls = clr.readUTF8Files("cctemplates.xml", true);
            for (String xml : templateXmls) {
                try {
                    Templates ts = unmarshalTemplates(xml);
                    result.addAll(ts.getTemplateInfos());
                } catch (Throwable tt) {
                    CLog.L.log(CLog.LL_WAR, "Problem occurred when parsing XML: " + xml, tt);
                }
            }
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_WAR, "Problem occurred when reading templates", t);
        }

        sortTemplateInfos(result);

        return result;
    }

    /**
     * Pairs the built palette with a map from each created ImageInfo back to the template it came
     * from, so a caller can find the template behind a palette entry.
     */
    public static class ResultCreatePaletteInfo {
        public PaletteInfo paletteInfo;
        public Map<ImageInfo, TemplateInfo> imageToTemplateMap;

        public ResultCreatePaletteInfo(PaletteInfo paletteInfo, Map<ImageInfo, TemplateInfo> imageToTemplateMap) {
            this.paletteInfo = paletteInfo;
            this.imageToTemplateMap = imageToTemplateMap;
        }
    }

    /**
     * Sorts the given list in place, so the caller's list order changes. A new category starts
     * whenever a template's category differs from the previous one, and the sort makes each
     * distinct category appear once. Null and empty categories compare equal and share one
     * category, whose text comes from the first such template.
     */
    public static ResultCreatePaletteInfo createPaletteInfo(List<TemplateInfo> templateInfos, ClassLoader classLoader) {
        CategoryInfo currentCategory = null;

        sortTemplateInfos(templateInfos);

        PaletteInfo pi = new PaletteInfo();

        Map<ImageInfo, TemplateInfo> imageToTemplateMap = new HashMap<ImageInfo, TemplateInfo>();

        for (TemplateInfo ti : templateInfos) {

            if (currentCategory == null || !updateNull(currentCategory.getText()).equals(updateNull(ti.getCategory()))) {
                currentCategory = new CategoryInfo();
                currentCategory.setText(ti.getCategory());
                pi.getCategories().add(currentCategory);
            }

            ImageInfo ii = new ImageInfo();
            ii.setText(ti.getText());
            ii.setImage(ti.getImage());
            ii.setDragsend(calculateDragsend(classLoader, ti));

            currentCategory.getImageInfos().add(ii);

            imageToTemplateMap.put(ii, ti);
        }

        return new ResultCreatePaletteInfo(pi, imageToTemplateMap);
    }

    public static String marshalTemplates(Templates ts) {
        return JAXBUtil.marshalSimpleObject(ts);
    }

    public static Templates unmarshalTemplates(String xml) {
        return JAXBUtil.unmarshalSimpleObject(xml, Templates.class);
    }

    /**
     * Orders by category, then by text, with null treated as the empty string, so templates
     * without a category come first. String.compareTo is case-sensitive: "Zeta" sorts before
     * "alpha" because uppercase letters have lower char values.
     */
    private static void sortTemplateInfos(List<TemplateInfo> result) {
        Collections.sort(result, new Comparator<TemplateInfo>() {
            @Override
            public int compare(TemplateInfo o1, TemplateInfo o2) {
                String c1 = updateNull(o1.getCategory());
                String c2 = updateNull(o2.getCategory());
                int result = c1.compareTo(c2);
                if (result != 0) {
                    return result;
                }
                String t1 = updateNull(o1.getText());
                String t2 = updateNull(o2.getText());
                return t1.compareTo(t2);
            }
        });
    }

    private static String updateNull(String category) {
        if (category == null) {
            return "";
        }
        return category;
    }

    /**
     * Reads the template's layout XML and mirrors its element tree into ReposControlInfo objects.
     * It encodes the result as four strings: the marker cceditor_control, the root tag name, the
     * marker cceditor_control.content and the marshalled tree. A layout whose root has neither
     * attributes nor child elements gives DRAGSEND_NOTHING. So does any exception, such as a null
     * or missing layout path, after a warning is logged.
     */
    private static String calculateDragsend(ClassLoader classLoader, TemplateInfo ti) {
        try {
            String xml = new ClassloaderReader(classLoader).readUTF8File(ti.getLayoutXmlPath(), true);
            SimpleXMLElement root = SimpleXML.parseXML(xml);
            ReposControlInfo rci = new ReposControlInfo();
            rci.setTagName(root.getName());
            transferContent(rci, root);
            if (rci == null || (rci.getChildControls().size() == 0 && rci.getAttributes().size() == 0)) {
                return DRAGSEND_NOTHING;
            }
            return ValueManager.encodeComplexValue(new String[] { "cceditor_control", rci.getTagName(),
                    "cceditor_control.content", ReposUtils.marshalReposControlInfo(rci) });
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_WAR, "Problem occurred when calculating dragsend: " + ti.getLayoutXmlPath(), t);
        }
        return DRAGSEND_NOTHING;
    }

    /**
     * Recursively copies each attribute as a name/value pair and each sub-element as a child
     * control, in the order getSubElements returns them; nesting depth is limited only by the
     * stack.
     */
    private static void transferContent(ReposControlInfo rci, SimpleXMLElement root) {
        for (String attrName : root.getValueMap().keySet()) {
            ReposControlAttributeInfo attrRci = new ReposControlAttributeInfo();
            attrRci.setName(attrName);
            attrRci.setValue(root.getValue(attrName));
            rci.getAttributes().add(attrRci);
        }
        for (SimpleXMLElement child : root.getSubElements()) {
            ReposControlInfo childRci = new ReposControlInfo();
            childRci.setTagName(child.getName());
            transferContent(childRci, child);
            rci.getChildControls().add(childRci);
        }
    }

    /**
     * Returns the layout XML text, or a fixed placeholder message if reading fails, so callers
     * always get a displayable string.
     */
    public static String readXml(ClassLoader classLoader, TemplateInfo templateInfo) {
        try {
            return new ClassloaderReader(classLoader).readUTF8File(templateInfo.getLayoutXmlPath(), true);
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_WAR, "Problem occurred when reading XML: " + templateInfo, t);
        }
        return "No layout XML available.";
    }

    /**
     * Same pattern as readXml, applied to the template's Java source path, with its own
     * placeholder.
     */
    public static String readJava(ClassLoader classLoader, TemplateInfo templateInfo) {
        try {
            return new ClassloaderReader(classLoader).readUTF8File(templateInfo.getJavaSourcePath(), true);
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_WAR, "Problem occurred when reading XML: " + templateInfo, t);
        }
        return "No Java code available.";
    }

    public static String readDescription(ClassLoader classLoader, TemplateInfo templateInfo) {
        try {
            return new ClassloaderReader(classLoader).readUTF8File(templateInfo.getDescriptionPath(), true);
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_WAR, "Problem occurred when reading XML: " + templateInfo, t);
        }
        return "No description available.";
    }

}
