/*
 * JAXB root of a launch pad layout; its sections are marshalled as repeated section elements, in
 * list order.
 */
package org.daltenia.ccaddons.pbc.util.launchpad;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Persisted layout of a launch pad: its sections in order.
 */
@XmlRootElement
public class LaunchPadInfo
{
    List<LaunchPadSectionInfo> m_sections = new ArrayList<LaunchPadSectionInfo>();

    /**
     * The element name sits on the getter, because JAXB binds the public getter and setter pair.
     */
    @XmlElement(name = "section")
    public List<LaunchPadSectionInfo> getSections()
    {
        return m_sections;
    }

    public void setSections(List<LaunchPadSectionInfo> sections)
    {
        m_sections = sections;
    }
}
