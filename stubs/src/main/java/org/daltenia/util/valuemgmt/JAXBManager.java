// Stand-in for the UI framework's JAXBManager.
package org.daltenia.util.valuemgmt;

public class JAXBManager
{
}
