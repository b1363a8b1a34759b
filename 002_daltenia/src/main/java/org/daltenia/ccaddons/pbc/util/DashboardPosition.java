/*
 * Bean holding an id and two list indexes, full and small, each -1 until set. JAXB reads and
 * writes it through these getters and setters.
 */
package org.daltenia.ccaddons.pbc.util;

public class DashboardPosition {

    String i_id;

    int i_indexFull = -1;

    int i_indexSmall = -1;

    public String getId() {
        return i_id;
    }

    public void setId(String id) {
        i_id = id;
    }

    public int getIndexFull() {
        return i_indexFull;
    }

    public void setIndexFull(int indexFull) {
        i_indexFull = indexFull;
    }

    public int getIndexSmall() {
        return i_indexSmall;
    }

    public void setIndexSmall(int indexSmall) {
        i_indexSmall = indexSmall;
    }

}
