/*
 * Converts a DOObjectMap to and from XML through JAXBLogic: root objectmap, one item element per
 * item.
 */
package org.daltenia.ccaddons.pbc.util.objectmap;

import org.daltenia.ccaddons.pbc.util.JAXBLogic;

/**
 * XML form of an object map.
 */
public class ObjectMapLogic
{
    public static String marshalObjectMap(DOObjectMap map)
    {
        return JAXBLogic.marshalObject(map);
    }

    public static DOObjectMap unmarshalObjectMap(String xml)
    {
        return (DOObjectMap) JAXBLogic.unmarshalObject(xml, DOObjectMap.class);
    }
}
