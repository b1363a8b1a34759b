/*
 * Keeps a date as separate day, month and year fields, which the page binds to three selection
 * lists backed by ValidValuesBinding objects. setDate splits a Date into these fields through a
 * Calendar, and updateDate writes them back onto a given Date. Changing the year or the month
 * rebuilds the day list to match the length of that month before the listener set by prepare is
 * told. Changing the day only tells the listener.
 */
package org.daltenia.ccaddons.pbc;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Special component for quick date entries: year, month and day
 * are dealt in separate components. Resulting date has to be retrieved
 * by function updateDate(...) or can also be set under the hood by
 * function setDate(..).
 * <p>
 * When date is changed then IListener#reactOnUpdate is called.
 */
@CCGenClass(expressionBase="#{d.CCTouchDate}")
public class CCTouchDate extends PageBeanComponent implements Serializable {

    private IListener m_listener;

    int m_day = 1;
    
    /**
     * The month is zero-based, as Calendar.MONTH is (0 is January), so it matches the keys 0 to 11
     * of the month list.
     */
    int m_month = 1;
    
    int m_year = 2015;
    
    ValidValuesBinding m_dayVVS = new ValidValuesBinding();
    
    ValidValuesBinding m_monthVVS = new ValidValuesBinding();
    
    ValidValuesBinding m_yearVVS = new ValidValuesBinding();
    
    /**
     * The number of entries now in the day list. updateDayVVS compares against it so that the list
     * is rebuilt only when the month length changes.
     */
    int m_currentMaxDay = -1;
    
    public static interface IListener {
        
        /** is informed about updates of one of the date values
         * 
         */
        void reactOnUpdate();

    }

    /** constructor of component
     * 
     */
    public CCTouchDate() {
        // valid values for day, month and year
        for (int i = 31; i >= 1; i--) {
            // The key is the plain number and the label has two digits. For example, 7 gets key
            // "7" and label "07", so the keys match m_day as a string.
            String iStr = ""+i;
            if (i < 10)
                iStr = "0" + iStr;
            m_dayVVS.addValidValue("" + i, iStr);
        }
        m_currentMaxDay = 31;
        for (int i = 11; i >= 0; i--) {
            // The month labels come from the literals "mon0" to "mon11", and the keys are the
            // zero-based month numbers.
            String iStr = (String)getLit().get("mon" + i);
            m_monthVVS.addValidValue("" + i, iStr);
        }
        // The allowed years run from 2050 down to 1950, and the default m_year of 2015 falls
        // inside this range.
        for (int i = 2050; i >= 1950; i--) {
            m_yearVVS.addValidValue("" + i, "" + i);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="generated code">
    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCTouchDate}";
    }
    //</editor-fold>
    
    /** provides listener
     * 
     * @param listener 
     */
    public void prepare(IListener listener) {
        m_listener = listener;
    }
    
    /** sets (initial) value
     * 
     * @param date 
     */
    public void setDate(Date date, Calendar cal) {
        if (cal == null)
            cal = Calendar.getInstance();
        // Calendar.DATE is the day of the month, so after this the three fields mirror the given
        // date, with the month zero-based.
        cal.setTime(date);
        m_year = cal.get(Calendar.YEAR);
        m_month = cal.get(Calendar.MONTH);
        m_day = cal.get(Calendar.DATE);
    }
    
    public Date updateDate(Date date, Calendar cal) {
        if (cal == null)
            cal = Calendar.getInstance();
        // Starting from the given date keeps its time of day and other fields, and only year,
        // month and day are then overwritten with the selected values.
        cal.setTime(date);
        cal.set(Calendar.YEAR, m_year);
        cal.set(Calendar.MONTH, m_month);
        cal.set(Calendar.DATE, m_day);
        return cal.getTime();
    }

    public int getDay() {
        return m_day;
    }

    public void setDay(int value) {
        m_day = value;
    }    
    
    public int getMonth() {
        return m_month;
    }

    public void setMonth(int value) {
        m_month = value;
    }

    public int getYear() {
        return m_year;
    }

    public void setYear(int value) {
        m_year = value;
    }
    
    public ValidValuesBinding getDayVVS() {
        return m_dayVVS;
    }

    public ValidValuesBinding getMonthVVS() {
        return m_monthVVS;
    }

    public ValidValuesBinding getYearVVS() {
        return m_yearVVS;
    }

    /**
     * A change of year matters for February, whose length depends on whether the year is a leap
     * year.
     */
    public void onYearAction(ActionEvent event) {
        updateDayVVS();
        if (m_listener != null)
            m_listener.reactOnUpdate();
    }

    public void onMonthAction(ActionEvent event) {
        updateDayVVS();
        if (m_listener != null)
            m_listener.reactOnUpdate();
    }

    /**
     * The day choice does not change the month length, so no rebuild of the day list is needed.
     */
    public void onDayAction(ActionEvent event) {
        if (m_listener != null)
            m_listener.reactOnUpdate();
    }
    
    /**
     * Finds the last day of the selected month. Example: year 2024, month 1 gives Feb 1, then
     * adding one month gives Mar 1, then going back one day gives Feb 29, so maxDay is 29.
     */
    private void updateDayVVS() {
        // last day of the selected month
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, getYear());
        cal.set(Calendar.MONTH, getMonth());
        // The day is set to 1 before adding a month, so the current day of the month (such as 31)
        // cannot carry the date into the following month.
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DATE, -1);
        int maxDay = cal.get(Calendar.DATE);
        if (m_currentMaxDay != maxDay) {
            m_currentMaxDay = maxDay;
            m_dayVVS.clear();
            for (int i = maxDay; i >= 1; i--) {
                String iStr = ""+i;
                if (i < 10)
                    iStr = "0" + iStr;
                m_dayVVS.addValidValue("" + i, iStr);
            }
            // Clamps a day that no longer exists. For example, 31 becomes 30 after a switch to
            // April.
            if (m_day > m_currentMaxDay)
                m_day = m_currentMaxDay;
        }
    }
}
