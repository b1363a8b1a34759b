// Stand-in for the UI framework's TransferJEE9.
package org.daltenia.tool;

public class TransferJEE9
{
}
