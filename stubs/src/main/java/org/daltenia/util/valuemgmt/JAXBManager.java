// Stand-in for the UI framework's JAXB helper (jakarta.xml.bind, as the editor's callers use): unmarshals XML text into an instance of the given class.
package org.daltenia.util.valuemgmt;

import java.io.StringReader;

import javax.xml.transform.stream.StreamSource;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

public class JAXBManager
{
    /**
     * Works with and without @XmlRootElement on the class.
     */
    public static <T> T unmarshal(String xml, Class<T> clazz) throws JAXBException
    {
        return JAXBContext.newInstance(clazz).createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), clazz).getValue();
    }
}
