/*
 * Loads the component overview from a fixed class-path resource and writes a ComponentOverview
 * back to XML, both through JAXB with a fresh context on each call. Any failure is logged at error
 * level and rethrown as an Error, so callers get either a result or an unchecked failure, never
 * null.
 */
package org.daltenia.editor.util;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.log.CLog;

public class ComponentOverviewManager {

    public static ComponentOverview readComponentOverview() {
        try {
            // The resource path is fixed, so the XML has to be packaged in this class's package
            // directory.
            String xml = new ClassloaderReader().readUTF8File("org/daltenia/editor/util/ComponentOverview.xml", true);
            Reader r = new StringReader(xml);

            JAXBContext jbContext = JAXBContext.newInstance(new Class[] { ComponentOverview.class });

            Unmarshaller um = jbContext.createUnmarshaller();

            ComponentOverview result = (ComponentOverview) um.unmarshal(r);

            return result;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Could not read and process component overview", t);
            throw new Error(t);
        }
    }

    public static String createComponentOverviewXML(ComponentOverview cov) {
        try {
            JAXBContext jbContext = JAXBContext.newInstance(new Class[] { ComponentOverview.class });
            Marshaller m = jbContext.createMarshaller();

            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            // Output is indented and declared as UTF-8; because a StringWriter receives
            // characters, the encoding setting only affects the XML declaration.
            m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

            Writer writer = new StringWriter();
            m.marshal(cov, writer);

            String result = writer.toString();

            return result;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "", t);
            throw new Error(t);
        }
    }

    /**
     * Prints the object's default toString, since ComponentOverview does not override it, so this
     * only checks that the resource loads.
     */
    public static void main(String[] args) {
        ComponentOverview cov = readComponentOverview();
        System.out.println(cov);
    }

}
