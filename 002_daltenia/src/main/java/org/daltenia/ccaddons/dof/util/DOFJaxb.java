/*
 * Static helpers that convert between XML text and JAXB-bound objects. Each call builds a fresh
 * JAXBContext for the class involved, and any failure is rethrown as java.lang.Error wrapping the
 * cause.
 */
package org.daltenia.ccaddons.dof.util;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

public class DOFJaxb
{

    /**
     * The result is typed Object and must be cast by the caller; clazz is the class the context is
     * built for.
     */
    public static Object unmarshalObject(
            String xml,
            Class clazz )
    {
        try
        {
            Reader r = new StringReader(xml);
            JAXBContext jbContext = JAXBContext.newInstance(clazz);
            Unmarshaller um = jbContext.createUnmarshaller();
            // parse without DTDs and external entities
            XMLInputFactory xif = XMLInputFactory.newFactory();
            // Both properties are set before the reader is created, so the parser neither resolves
            // external entities nor processes DOCTYPE declarations in the given text.
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            XMLStreamReader xsr = xif.createXMLStreamReader(r);
            Object result = um.unmarshal(xsr);
            return result;
        }
        catch (Throwable t)
        {
            // Every Throwable, including the checked JAXBException and XMLStreamException, becomes
            // an Error, so a caller catching only Exception will not catch it.
            throw new Error(t);
        }
    }

    public static String marshalObject(
            Object o )
    {
        try
        {
            // The context comes from the runtime class of o; a null o throws NullPointerException
            // here, which is then wrapped in Error.
            JAXBContext jbContext = JAXBContext.newInstance(o.getClass());
            Marshaller m = jbContext.createMarshaller();
            m.setProperty(
                    Marshaller.JAXB_FORMATTED_OUTPUT,
                    Boolean.TRUE);
            // The encoding only affects the XML declaration, because the result is returned as a
            // Java String rather than bytes.
            m.setProperty(
                    Marshaller.JAXB_ENCODING,
                    "UTF-8");
            Writer writer = new StringWriter();
            m.marshal(
                    o,
                    writer);
            String xml = writer.toString();
            return xml;
        }
        catch (Throwable t)
        {
            throw new Error(t);
        }

    }

}
