/*
 * Converts objects to and from XML strings with JAXB. Each call builds a fresh JAXBContext for the
 * class involved. Any failure, checked or unchecked, is rethrown wrapped in an Error, so callers
 * receive no checked exception.
 */
package org.daltenia.ccaddons.pbc.util;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

/** Helper code for marshalling / unmarshalling of java objects in XML format
 * 
 */
public class JAXBLogic {
    
    /** unmarshal of object 
     * 
     * @param xml
     * @param clazz
     * @return
     */
    public static Object unmarshalObject(String xml, Class clazz) {
        try {
            Reader r = new StringReader(xml);
            JAXBContext jbContext = JAXBContext.newInstance(clazz);
            Unmarshaller um = jbContext.createUnmarshaller();
            // no DTDs and no external entities
            XMLInputFactory xif = XMLInputFactory.newInstance();
            // The input is read through a StAX reader with external entities and DTD support
            // switched off, so the XML is parsed without loading those.
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            XMLStreamReader xsr = xif.createXMLStreamReader(r);
            // Returns the unmarshalled root object, and the caller casts it to clazz.
            Object result = um.unmarshal(xsr);
            return result;
        } catch (Throwable t) {
            throw new Error(t);
        }
    }
    /** marshal of object
     * 
     * @param o
     * @return
     */
    public static String marshalObject(Object o) {
        try {
            // The context comes from the runtime class of o, so a null o fails here and surfaces
            // as an Error.
            JAXBContext jbContext = JAXBContext.newInstance(o.getClass());
            Marshaller m = jbContext.createMarshaller();
            // Output is indented and declares UTF-8. Because it goes to a StringWriter, the
            // encoding affects only the XML declaration.
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            Writer writer = new StringWriter();
            m.marshal(o, writer);
            String xml = writer.toString();
            return xml;
        } catch (Throwable t) {
            throw new Error(t);
        }
    }
}
