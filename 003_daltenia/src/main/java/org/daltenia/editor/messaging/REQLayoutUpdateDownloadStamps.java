/*
 * Root of a download stamp request, read from XML whose root element is
 * reqlayoutupdatedownloadstamps. unmarshal delegates to JAXBUtil, and each item element becomes
 * one REQLayoutUpdateDownloadStamp in getItems.
 */
package org.daltenia.editor.messaging;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.util.JAXBUtil;

/**
 * Request to remember the download time stamps of layouts.
 */
@XmlRootElement(name = "reqlayoutupdatedownloadstamps")
public class REQLayoutUpdateDownloadStamps
{
    /**
     * Starts as an empty list, so an instance made by hand has no items.
     */
    List<REQLayoutUpdateDownloadStamp> m_items = new ArrayList<REQLayoutUpdateDownloadStamp>();

    public static REQLayoutUpdateDownloadStamps unmarshal(String xml)
    {
        return JAXBUtil.unmarshalSimpleObject(xml, REQLayoutUpdateDownloadStamps.class);
    }

    @XmlElement(name = "item")
    public List<REQLayoutUpdateDownloadStamp> getItems()
    {
        return m_items;
    }
}
