/*
 * Holds one template entry: its palette image and text, its category, and the resource paths of
 * its description, layout XML and Java source. Each getter carries @XmlAttribute, so JAXB writes
 * every property as an attribute of the template element rather than as a child element.
 */
package org.daltenia.editor.templates;

import jakarta.xml.bind.annotation.XmlAttribute;

public class TemplateInfo {

    String m_image;

    String m_text;

    String m_category;

    String m_descriptionPath;

    /**
     * Resource path that LogicTemplates reads both to build the palette dragsend and to show the
     * layout text.
     */
    String m_layoutXmlPath;

    String m_javaSourcePath;

    @XmlAttribute
    public String getImage() {
        return m_image;
    }

    public void setImage(String image) {
        m_image = image;
    }

    @XmlAttribute
    public String getText() {
        return m_text;
    }

    public void setText(String text) {
        m_text = text;
    }

    @XmlAttribute
    public String getCategory() {
        return m_category;
    }

    public void setCategory(String category) {
        m_category = category;
    }

    @XmlAttribute
    public String getDescriptionPath() {
        return m_descriptionPath;
    }

    public void setDescriptionPath(String desscriptionPath) {
        m_descriptionPath = desscriptionPath;
    }

    @XmlAttribute
    public String getLayoutXmlPath() {
        return m_layoutXmlPath;
    }

    public void setLayoutXmlPath(String layoutXmlPath) {
        m_layoutXmlPath = layoutXmlPath;
    }

    @XmlAttribute
    public String getJavaSourcePath() {
        return m_javaSourcePath;
    }

    public void setJavaSourcePath(String javaSourcePath) {
        m_javaSourcePath = javaSourcePath;
    }

}
