// Stand-in for the UI framework's Workpage.
package org.daltenia.workplace;

public class Workpage
{
}
