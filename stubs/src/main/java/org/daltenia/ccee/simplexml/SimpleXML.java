// Stand-in for the UI framework's SimpleXML.
package org.daltenia.ccee.simplexml;

public class SimpleXML
{
}
