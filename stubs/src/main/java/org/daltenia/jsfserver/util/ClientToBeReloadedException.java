// Stand-in for the UI framework's signal that the client must reload its page.
package org.daltenia.jsfserver.util;

public class ClientToBeReloadedException extends RuntimeException
{
}
