// Stand-in for the UI framework's server constants.
package org.daltenia.jsfserver.util;

public interface ICCServerConstants
{
}
