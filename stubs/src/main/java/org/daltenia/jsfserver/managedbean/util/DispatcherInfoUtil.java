// Stand-in for the UI framework's dispatcher info XML reader: <dispatcherinfo><managedpackage name="a.b"/>...</dispatcherinfo>.
package org.daltenia.jsfserver.managedbean.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DispatcherInfoUtil
{
    public static DispatcherInfo parsseDispatcherInfoXml(String xml)
    {
        try
        {
            DispatcherInfo result = new DispatcherInfo();
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            NodeList packages = root.getElementsByTagName("managedpackage");
            for (int i = 0; i < packages.getLength(); i++)
                result.getManagedPacakgeInfos().add(new ManagedPackageInfo(((Element) packages.item(i)).getAttribute("name").trim()));
            return result;
        }
        catch (Exception e)
        {
            throw new Error("Dispatcher info XML could not be parsed", e);
        }
    }
}
