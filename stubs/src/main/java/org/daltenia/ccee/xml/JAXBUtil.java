// Stand-in for the UI framework's JAXBUtil.
package org.daltenia.ccee.xml;

public class JAXBUtil
{
}
