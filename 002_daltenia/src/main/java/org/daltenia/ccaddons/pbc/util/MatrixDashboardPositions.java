/*
 * JAXB root element holding the same DashboardPosition list as DashboardPositions, with the same
 * lookup by id.
 */
package org.daltenia.ccaddons.pbc.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.daltenia.util.valuemgmt.ValueManager;

@XmlRootElement
public class MatrixDashboardPositions {

    List<DashboardPosition> m_positions = new ArrayList<DashboardPosition>();

    /**
     * Returns the first entry whose id matches under ValueManager.checkIfStringsAreEqual, or null
     * if none matches.
     */
    public DashboardPosition findPosition(String id) {
        for (DashboardPosition position : m_positions) {
            if (ValueManager.checkIfStringsAreEqual(position.getId(), id))
                return position;
        }
        return null;
    }

    public List<DashboardPosition> getPositions() {
        return m_positions;
    }

    public void setPositions(List<DashboardPosition> positions) {
        m_positions = positions;
    }

}
