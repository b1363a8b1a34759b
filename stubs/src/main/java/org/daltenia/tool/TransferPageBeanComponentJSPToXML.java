// Stand-in for the UI framework's TransferPageBeanComponentJSPToXML.
package org.daltenia.tool;

public class TransferPageBeanComponentJSPToXML
{
    public static class TransferFileResult
    {
    }
}
