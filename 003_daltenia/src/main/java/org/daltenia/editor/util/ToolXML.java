/*
 * Reads /editor/config/tool.xml once at construction and collects the name attributes of
 * classcreateproject and classupdateproject elements into two lists, in document order.
 * notifyCreate and notifyUpdate later walk those lists, resolve each name through ClassForName,
 * create a fresh instance and hand it the ProjectInfo through the matching callback interface.
 * Parsing and every callback run inside catch blocks that only log, so a bad config or a broken
 * extension never stops the editor's caller.
 */
package org.daltenia.editor.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.daltenia.editor.util.IToolNotifyCreateProject;
import org.daltenia.editor.util.IToolNotifyUpdateProject;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.util.WebResourceReader;
import org.daltenia.util.log.CLog;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles the /editor/config/tool.xml and offers methods to trigger custom
 * actions if users work with the entire editor
 * 
 */
public class ToolXML {

    /**
     * Filled by MyParser during construction; duplicate names stay, so such a class is called once
     * per entry.
     */
    List<String> m_classNamesCreateProject = new ArrayList();

    List<String> m_classNamesUpdateProject = new ArrayList();

    public ToolXML() {
        try {
            // When this returns null both lists stay empty and the notify methods do nothing.
            String xml = WebResourceReader.readUTF8FileIntoString("/editor/config/tool.xml", true);
            if (xml != null) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // do not resolve external entities or external DTDs
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                SAXParser parser = factory.newSAXParser();
                InputSource is = new InputSource(new StringReader(xml));
                // If parsing fails partway, names read before the error remain in the lists.
                parser.parse(is, new MyParser());
            }
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_WAR, "Problem when reading /editor/config/tool.xml", t);
        }
    }

    /**
     * Returns the live list, not a copy, so changes by the caller affect later notifyCreate calls.
     */
    public List<String> getClassNamesCreateProject() {
        return m_classNamesCreateProject;
    }

    public List<String> getClassNamesUpdateProject() {
        return m_classNamesUpdateProject;
    }

    public void notifyUpdate(ProjectInfo pi) {
        CLog.L.log(CLog.LL_INF, "TOOLXML: notifyUpdate called - begin");
        for (String className : m_classNamesUpdateProject) {
            try {
                CLog.L.log(CLog.LL_INF, "Calling tool class (notifyUpdate): " + className);
                // The class is resolved and instantiated anew on every call, so it needs an
                // accessible no-argument constructor and keeps no state between notifications.
                Class cl = ClassForName.invoke(className);
                Object o = cl.newInstance();
                ((IToolNotifyUpdateProject) o).notifyUpdate(pi);
            } catch (Throwable t) {
                CLog.L.log(CLog.LL_WAR, "Problem when calling editor update extension " + className, t);
            }
        }
        CLog.L.log(CLog.LL_INF, "TOOLXML: notifyUpdate called - end");
    }

    public void notifyCreate(ProjectInfo pi) {
        CLog.L.log(CLog.LL_INF, "TOOLXML: notifyCreate called - begin");
        for (String className : m_classNamesCreateProject) {
            try {
                CLog.L.log(CLog.LL_INF, "Calling tool class (notifyCreate): " + className);
                // A missing class, a failing constructor or a class not implementing
                // IToolNotifyCreateProject is logged and the loop moves on to the next name.
                Class cl = ClassForName.invoke(className);
                Object o = cl.newInstance();
                ((IToolNotifyCreateProject) o).notifyCreate(pi);
            } catch (Throwable t) {
                CLog.L.log(CLog.LL_WAR, "Problem when calling editor update extension " + className, t);
            }
        }
        CLog.L.log(CLog.LL_INF, "TOOLXML: notifyCreate called - end");
    }

    public class MyParser extends DefaultHandler {

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Matches on qName, so the element names must appear without a namespace prefix; the
            // two checks are independent and an element lacking a name attribute is ignored.
            if ("classcreateproject".equals(qName)) {
                String className = attributes.getValue("name");
                if (className != null) {
                    m_classNamesCreateProject.add(className);
                }
            }
            if ("classupdateproject".equals(qName)) {
                String className = attributes.getValue("name");
                if (className != null) {
                    m_classNamesUpdateProject.add(className);
                }
            }
        }

    }

}
