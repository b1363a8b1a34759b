/*
 * Holds the test case info type and the static entry points for creating test cases and for
 * comparing recorded and replayed client message logs. Each public static method of Logic throws
 * an Error with a fixed message, so TestCasesUI, TestObserverUI and LogicCompareFiles get that
 * Error when they call one of them. TestCaseInfoParser is a SAX handler that fills a TestCaseInfo
 * from a uitest element.
 */
package org.daltenia.editor.cctest;

import java.io.File;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Logic
{
    /**
     * Value object for one test case. The fields are package-private so TestCaseInfoParser can
     * fill them directly; it sets page, parameters and name but never the directory.
     */
    public static class TestCaseInfo
    {
        String   i_page;

        String   i_parameters;

        String   i_name;

        File     i_directory;

        public String getPage()
        {
            return i_page;
        }

        public String getParameters()
        {
            return i_parameters;
        }

        public String getName()
        {
            return i_name;
        }

        public File getDirectory()
        {
            return i_directory;
        }

    }

    public static File createNewTestCase(String directory, String name, String page, String parameters, boolean avoidDecoratedPopups)
    {
    	throw new Error("Test Case Management is not available anymore."); 
    }

    static class TestCaseInfoParser extends DefaultHandler
    {
        /**
         * One result object per parser instance, so it is complete only after the whole document
         * has been parsed.
         */
        TestCaseInfo i_testCaseInfo = new TestCaseInfo();

        /**
         * Matches on the qualified name, so a prefixed element such as x:uitest is not matched. A
         * later uitest element overwrites earlier values, and SAX getValue yields null for a
         * missing attribute.
         */
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
        {
            if (name.equals("uitest"))
            {
                i_testCaseInfo.i_page = attributes.getValue("page");
                i_testCaseInfo.i_parameters = attributes.getValue("parameters");
                i_testCaseInfo.i_name = attributes.getValue("name");
            }
        }
    }

    public static TestCaseInfo getTestCaseInfo(File testCaseDirectory)
    {
    	throw new Error("Test Case Management is not available anymore.");
    }

    public static boolean compareIfTestLogFilesAreEqual(String recordFileName, String replayFileName)
    {
    	throw new Error("Test Case Management is not available anymore.");
    }

    public static void compareIfTestLogFilesAreEqual(String recordFileName, String replayFileName, String resultFileName)
    {
    	throw new Error("Test Case Management is not available anymore.");
    }

    public static boolean compareIfTestLogsAreEqual(String recordText, String replayText)
    {
    	throw new Error("Test Case Management is not available anymore.");
    }

    private static String removeCommentLines(String text)
    {
        StringBuffer sb = new StringBuffer();

        StringTokenizer st = new StringTokenizer(text, "\n");
        while (st.hasMoreTokens())
        {
            String s = st.nextToken();
            if (s.startsWith("//"))
                continue;
            sb.append(s);
        }
        return sb.toString();
    }
}
