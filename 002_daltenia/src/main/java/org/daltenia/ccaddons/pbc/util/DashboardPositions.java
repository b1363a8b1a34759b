/*
 * JAXB root element wrapping the list of DashboardPosition entries, with lookup by id.
 */
package org.daltenia.ccaddons.pbc.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.daltenia.util.valuemgmt.ValueManager;

@XmlRootElement
public class DashboardPositions {

    List<DashboardPosition> m_positions = new ArrayList<DashboardPosition>();

    /**
     * Each entry is written as a repeated "position" element.
     */
    @XmlElement(name = "position")
    public List<DashboardPosition> getPositions() {
        return m_positions;
    }

    public void setPositions(List<DashboardPosition> positions) {
        m_positions = positions;
    }

    /**
     * Linear scan that returns the first entry whose id matches under
     * ValueManager.checkIfStringsAreEqual, or null if none matches.
     */
    public DashboardPosition findPosition(String id) {
        for (DashboardPosition position : m_positions) {
            if (ValueManager.checkIfStringsAreEqual(position.getId(), id))
                return position;
        }
        return null;
    }

}
