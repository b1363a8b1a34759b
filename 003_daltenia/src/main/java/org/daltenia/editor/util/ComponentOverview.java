/*
 * Root of the component overview document: an ordered list of paragraphs, unmarshalled by
 * ComponentOverviewManager under the default JAXB root name componentOverview.
 */
package org.daltenia.editor.util;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement()
public class ComponentOverview {

    List<ComponentOverviewParagraph> m_paragraphs = new ArrayList<ComponentOverviewParagraph>();

    public List<ComponentOverviewParagraph> getParagraphs() {
        return m_paragraphs;
    }

    public void setParagraphs(List<ComponentOverviewParagraph> paragraphs) {
        m_paragraphs = paragraphs;
    }

}
