// Stand-in for the UI framework's SimpleXMLElement.
package org.daltenia.ccee.simplexml;

public class SimpleXMLElement
{
}
