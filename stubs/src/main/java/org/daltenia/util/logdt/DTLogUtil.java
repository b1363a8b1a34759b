// Stand-in for the UI framework's DTLogUtil.
package org.daltenia.util.logdt;

public class DTLogUtil
{
}
