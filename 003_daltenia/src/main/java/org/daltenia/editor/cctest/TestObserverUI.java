/*
 * Backs the popup that compares a test run with its recording. prepare stores the test info and
 * both log paths, reads the reference log once, and runs onRefresh. onRefresh reads the replay log
 * again and sets the result text and color from Logic.compareIfTestLogsAreEqual. TestCasesUI calls
 * prepare before it opens the popup.
 */
package org.daltenia.editor.cctest;

import java.io.File;
import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.file.FileManager;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedBean;

@CCGenClass(expressionBase = "#{t.TestObserverUI}")
public class TestObserverUI extends WorkpageDispatchedBean implements Serializable
{
    protected String    m_resultColor;

    protected String    m_result;

    protected String    m_testRun;

    protected String    m_reference;

    Logic.TestCaseInfo  m_tci;

    String              m_recordFileName;

    String              m_replayFileName;

    public TestObserverUI(IWorkpageDispatcher dispatcher)
    {
        super(dispatcher);
        
        // In the layout editor preview it loads a sample test directory; any failure is ignored so
        // the preview still renders.
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        {
            try
            {
                File f = new File("C:\\temp\\uitest\\uitest_DemoWorkplace1");
                Logic.TestCaseInfo tci = Logic.getTestCaseInfo(f);
                prepare(tci, "C:\\temp\\uitest\\uitest_DemoWorkplace1\\clientmessages_record.log", 
                        "C:\\temp\\uitest\\uitest_DemoWorkplace1\\clientmessages_replay.log");
            }
            catch(Throwable e)
            {
                
            }
        }
    }

    public void prepare(Logic.TestCaseInfo tci, String referenceFileName, String testRunFileName)
    {
        m_tci = tci;
        m_recordFileName = referenceFileName;
        m_replayFileName = testRunFileName;
        // The reference is read only here, while the test run is read again on every onRefresh.
        m_reference = FileManager.readUTF8File(m_recordFileName, false);
        onRefresh(null);
    }

    public String getResultColor()
    {
        return m_resultColor;
    }

    public void setResultColor(String value)
    {
        m_resultColor = value;
    }

    public String getResult()
    {
        return m_result;
    }

    public void setResult(String value)
    {
        m_result = value;
    }

    public String getTestRun()
    {
        return m_testRun;
    }

    public void setTestRun(String value)
    {
        m_testRun = value;
    }

    public String getReference()
    {
        return m_reference;
    }

    public void setReference(String value)
    {
        m_reference = value;
    }

    public void onRefresh(ActionEvent event)
    {
        try
        {
            m_testRun = FileManager.readUTF8File(m_replayFileName, false);
            // The result is set to Different before the comparison, so a comparison that throws
            // leaves Different in dark red; if reading the replay log throws, all earlier values
            // stay. Exceptions are swallowed.
            m_result = "Different";
            m_resultColor = "#800000";
            if (Logic.compareIfTestLogsAreEqual(m_reference, m_testRun))
            {
                m_result = "OK";
                m_resultColor = "#008000";
            }
        }
        catch (Throwable e)
        {

        }
    }

}
