/*
 * Holds the four directories of a deployment (project, Java source, Java class and web content) as
 * a JAXB root element named deployinfo. toXML renders it as formatted UTF-8 XML. JAXB maps each
 * getter/setter pair to a child element named after the property, such as projectdirectory.
 */
package org.daltenia.editor.util;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.StringWriter;
import java.io.Writer;

@XmlRootElement(name = "deployinfo")
public class DeployInfo {

    String m_projectdirectory;
    String m_javasourcedirectory;
    String m_javaclassdirectory;
    String m_webcontentdirectory;

    public String getProjectdirectory() {
        return m_projectdirectory;
    }

    public void setProjectdirectory(String projectdirectory) {
        m_projectdirectory = projectdirectory;
    }

    public String getJavasourcedirectory() {
        return m_javasourcedirectory;
    }

    public void setJavasourcedirectory(String javasourcedirectory) {
        m_javasourcedirectory = javasourcedirectory;
    }

    public String getWebcontentdirectory() {
        return m_webcontentdirectory;
    }

    public void setWebcontentdirectory(String webcontentdirectory) {
        m_webcontentdirectory = webcontentdirectory;
    }

    public String getJavaclassdirectory() {
        return m_javaclassdirectory;
    }

    public void setJavaclassdirectory(String javaclassdirectory) {
        m_javaclassdirectory = javaclassdirectory;
    }

    public String toXML() {
        try {
            // Building the context from getClass() uses the runtime class, so a subclass is
            // marshalled with its own properties. Marshalling failures are rethrown as an Error,
            // so toXML never returns null.
            JAXBContext jbContext = JAXBContext.newInstance(new Class[] { getClass() });
            Marshaller m = jbContext.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            Writer writer = new StringWriter();
            m.marshal(this, writer);
            String xml = writer.toString();
            return xml;
        } catch (Throwable t) {
            throw new Error(t);
        }
    }

    /**
     * Prints sample XML; it shows that an unset property, here the Java class directory, produces
     * no element.
     */
    public static void main(String[] args) {
        DeployInfo di = new DeployInfo();
        di.setJavasourcedirectory("jsd");
        di.setProjectdirectory("pdi");
        di.setWebcontentdirectory("wcd");
        System.out.println(di.toXML());
    }

}
