// Stand-in for the UI framework's ResourceManager.
package org.daltenia.jsfserver.resources;

public class ResourceManager
{
}
