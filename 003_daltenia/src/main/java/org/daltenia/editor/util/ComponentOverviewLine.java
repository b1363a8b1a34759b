/*
 * One line of a component overview paragraph, holding a list of tag names, each written as a
 * separate tagNames element.
 */
package org.daltenia.editor.util;

import java.util.ArrayList;
import java.util.List;

public class ComponentOverviewLine {

    List<String> m_tagNames = new ArrayList<String>();

    public List<String> getTagNames() {
        return m_tagNames;
    }

    public void setTagNames(List<String> tagNames) {
        m_tagNames = tagNames;
    }

}
