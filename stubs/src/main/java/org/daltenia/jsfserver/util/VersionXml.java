// Stand-in for the UI framework's VersionXml.
package org.daltenia.jsfserver.util;

public class VersionXml
{
}
