// Stand-in for the UI framework's XMLWriter.
package org.daltenia.util.valuemgmt;

public class XMLWriter
{
}
