// Stand-in for the UI framework's CloneUtil.
package org.daltenia.ccee.util;

public class CloneUtil
{
}
