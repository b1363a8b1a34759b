/*
 * Root JAXB element for a cctemplates.xml file; with no name given, JAXB derives the element name
 * templates from the class name, and each list entry becomes a template element.
 */
package org.daltenia.editor.templates;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement()
public class Templates {

    List<TemplateInfo> m_templateInfos = new ArrayList<TemplateInfo>();

    @XmlElement(name = "template")
    public List<TemplateInfo> getTemplateInfos() {
        return m_templateInfos;
    }

    public void setTemplateInfos(List<TemplateInfo> templateInfos) {
        m_templateInfos = templateInfos;
    }

}
