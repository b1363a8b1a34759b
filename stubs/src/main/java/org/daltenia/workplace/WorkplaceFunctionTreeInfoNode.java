// Stand-in for the UI framework's workplace function tree node: text, the page bean it starts and sub nodes, read and written with JAXB.
package org.daltenia.workplace;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WorkplaceFunctionTreeInfoNode
{
    String m_text;
    String m_pageBeanName;
    List<WorkplaceFunctionTreeInfoNode> m_subNodes = new ArrayList<WorkplaceFunctionTreeInfoNode>();

    public String getText() { return m_text; }
    public void setText(String value) { m_text = value; }

    public String getPageBeanName() { return m_pageBeanName; }
    public void setPageBeanName(String value) { m_pageBeanName = value; }

    @XmlElement(name = "subNode")
    public List<WorkplaceFunctionTreeInfoNode> getSubNodes() { return m_subNodes; }
}
