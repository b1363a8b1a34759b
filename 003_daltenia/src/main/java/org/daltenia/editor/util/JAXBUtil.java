/*
 * Converts single objects to and from XML text with JAXB, building a new JAXBContext for just the
 * one class involved on every call. Any failure, checked or unchecked, is wrapped in an Error and
 * rethrown, so callers see no checked exceptions.
 */
package org.daltenia.editor.util;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.Source;

import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Util class that performs marshal / unmarshal of simple objects
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JAXBUtil
{

    public static <TYPE> TYPE unmarshalSimpleObject(String xml, Class<TYPE> clazz)
    {
        try
        {
            Source source = ValueManager.convertStringIntoXMLSource(xml);
            JAXBContext jbContext = JAXBContext.newInstance(new Class[] {clazz});
            Unmarshaller um = jbContext.createUnmarshaller();
            TYPE result = (TYPE) um.unmarshal(source);
            return result;
        }
        catch (Throwable t)
        {
            // Wrapping in Error means ordinary catch (Exception) blocks in callers will not
            // intercept a parse or binding failure.
            throw new Error(t);
        }
    }

    public static String marshalSimpleObject(Object o)
    {
        try
        {
            // A null argument fails here with a NullPointerException, which the catch below turns
            // into an Error.
            JAXBContext jbContext = JAXBContext.newInstance(new Class[] {o.getClass()});
            Marshaller m = jbContext.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            // The encoding property only sets the declared encoding in the XML prolog, because the
            // output goes to a String and not to bytes.
            m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

            Writer writer = new StringWriter();
            m.marshal(o, writer);

            String xml = writer.toString();

            return xml;

        }
        catch (Throwable t)
        {
            throw new Error(t);
        }
    }

}
