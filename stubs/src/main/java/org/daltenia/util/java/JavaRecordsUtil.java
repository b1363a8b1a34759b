// Stand-in for the UI framework's JavaRecordsUtil.
package org.daltenia.util.java;

public class JavaRecordsUtil
{
}
