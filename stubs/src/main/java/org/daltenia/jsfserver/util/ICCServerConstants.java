// Stand-in for the UI framework's server constants interface; the callers implement it, and read no constant of it.
package org.daltenia.jsfserver.util;

public interface ICCServerConstants
{
}
