package org.daltenia.ccaddons.pbc.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.daltenia.util.valuemgmt.ValueManager;

@XmlRootElement
public class MatrixDashboardPositions {

    /**
     * Unlike DashboardPositions, no element name is set, so JAXB names the list elements after the
     * property.
     */
    List<MatrixDashboardPosition> m_positions = new ArrayList<MatrixDashboardPosition>();

    /**
     * On duplicate ids the first match wins. Returns null when no id matches.
     */
    public MatrixDashboardPosition findPosition(String id) {
        for (MatrixDashboardPosition position : m_positions) {
            if (ValueManager.checkIfStringsAreEqual(position.getId(), id))
                return position;
        }
        return null;
    }

    public List<MatrixDashboardPosition> getPositions() {
        return m_positions;
    }

    public void setPositions(List<MatrixDashboardPosition> positions) {
        m_positions = positions;
    }

}
