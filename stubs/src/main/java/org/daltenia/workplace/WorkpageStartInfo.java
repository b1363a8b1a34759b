// Stand-in for the UI framework's WorkpageStartInfo.
package org.daltenia.workplace;

public class WorkpageStartInfo
{
}
