// Stand-in for the UI framework's JSFExpressionUtil.
package org.daltenia.util.valuemgmt;

public class JSFExpressionUtil
{
}
