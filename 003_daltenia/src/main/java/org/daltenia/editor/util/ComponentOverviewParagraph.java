/*
 * One titled paragraph of the component overview; propOrder makes JAXB write the title element
 * before the line elements, and each line holds a list of tag names.
 */
package org.daltenia.editor.util;

import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlType(propOrder = { "title", "lines" })
public class ComponentOverviewParagraph {

    String m_title;

    List<ComponentOverviewLine> m_lines = new ArrayList<ComponentOverviewLine>();

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public List<ComponentOverviewLine> getLines() {
        return m_lines;
    }

    public void setLines(List<ComponentOverviewLine> lines) {
        m_lines = lines;
    }

}
