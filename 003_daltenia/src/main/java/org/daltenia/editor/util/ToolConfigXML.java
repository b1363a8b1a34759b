/*
 * Loads the editor tool configuration file once and exposes its attributes. The first call to
 * instance() runs the constructor, which reads the file named by Logic.getToolConfigFileName and
 * parses it with SAX. The inner MyParser copies attributes of the "reload", "defaultdeployment"
 * and "toolset" elements into the outer instance's fields. Anything absent stays null, and
 * ToolConfig uses null to choose its defaults. A read or parse error is logged at info level, and
 * values set before the error are kept.
 */
package org.daltenia.editor.util;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.daltenia.editor.Logic;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ToolConfigXML
{
    /**
     * The class is non-static so it can assign the enclosing instance's fields; the constructor
     * creates it bound to the instance being built.
     */
    public class MyParser extends DefaultHandler
    {

        public MyParser()
        {
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {

            // Elements are matched on their exact qName; if an element occurs more than once,
            // later attributes overwrite earlier ones, and a missing attribute keeps the earlier
            // value.
            if ("reload".equals(qName))
            {
                {
                    String s = null;
                    s = attributes.getValue("url");
                    if (s != null)
                        m_reloadURL = s;
                }

                {
                    String s = null;
                    s = attributes.getValue("starturl");
                    if (s != null)
                        m_reloadStartURL = s;
                }

                {
                    String s = null;
                    s = attributes.getValue("stopurl");
                    if (s != null)
                        m_reloadStopURL = s;
                }

                {
                    String s = null;
                    s = attributes.getValue("username");
                    if (s != null)
                        m_reloadUser = s;
                }

                {
                    String s = null;
                    s = attributes.getValue("password");
                    if (s != null)
                        m_reloadPassword = s;
                }
            }

            if ("defaultdeployment".equals(qName))
            {
                {
                    String s = null;
                    s = attributes.getValue("webappsdir");
                    if (s != null)
                        m_defaultDeploywebappsdir = ValueManager.encodeIntoValidFileName(s, true);
                }
                {
                    String s = null;
                    s = attributes.getValue("port");
                    // The port is kept as text and is not checked or parsed.
                    if (s != null)
                        m_defaultDeployport = s;
                }
            }

            if ("toolset".equals(qName))
            {
                {
                    String s = null;
                    s = attributes.getValue("toolsetdir");
                    if (s != null)
                        m_toolsetDir = ValueManager.encodeIntoValidDirectoryName(s);
                }
            }

        }

    }

    /**
     * Set lazily by instance() and never cleared, so changes to the file after the first call are
     * not seen.
     */
    static ToolConfigXML s_instance = null;

    /**
     * A null field means the attribute was not configured.
     */
    String m_defaultDeploywebappsdir = null;
    String m_defaultDeployport = null;
    String m_reloadURL = null;
    String m_reloadStartURL = null;
    String m_reloadStopURL = null;
    String m_reloadUser = null;
    String m_reloadPassword = null;

    String m_toolsetDir = null;

    /**
     * Calling this directly rereads the file and produces an instance separate from the shared
     * one.
     */
    public ToolConfigXML()
    {
        String fileName = Logic.getToolConfigFileName();
        try
        {
            String xml = FileManager.readUTF8File(fileName, true);
            // A null or empty file skips parsing and leaves every field null.
            if (xml != null && xml.length() != 0)
            {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = factory.newSAXParser();
                InputSource is = new InputSource(new StringReader(xml));
                parser.parse(is, new MyParser());
            }
        }
        catch (Throwable t)
        {
            // Only the file name is logged, not the exception, and fields filled by elements
            // before the failure keep their values.
            CLog.L.log(CLog.LL_INF, "Problem when parsing content of " + fileName);
        }

    }

    public String getDefaultDeploywebappsdir()
    {
        return m_defaultDeploywebappsdir;
    }

    public String getDefaultDeployport()
    {
        return m_defaultDeployport;
    }

    public String getReloadURL()
    {
        return m_reloadURL;
    }

    public String getReloadStartURL()
    {
        return m_reloadStartURL;
    }

    public String getReloadStopURL()
    {
        return m_reloadStopURL;
    }

    public String getReloadUser()
    {
        return m_reloadUser;
    }

    public String getReloadPassword()
    {
        return m_reloadPassword;
    }

    public String getToolsetDir()
    {
        return m_toolsetDir;
    }

    /**
     * Synchronized so concurrent first calls construct and parse only one instance.
     */
    public static synchronized ToolConfigXML instance()
    {
        if (s_instance == null)
        {
            s_instance = new ToolConfigXML();
        }
        return s_instance;
    }

}
