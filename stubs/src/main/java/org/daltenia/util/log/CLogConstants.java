// Stand-in for the UI framework's CLogConstants.
package org.daltenia.util.log;

public class CLogConstants
{
}
