// Stand-in for the UI framework's Base64.
package org.daltenia.util.valuemgmt;

public class Base64
{
}
