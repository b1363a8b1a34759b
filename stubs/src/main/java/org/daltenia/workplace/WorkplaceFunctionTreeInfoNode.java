// Stand-in for the UI framework's WorkplaceFunctionTreeInfoNode.
package org.daltenia.workplace;

public class WorkplaceFunctionTreeInfoNode
{
}
