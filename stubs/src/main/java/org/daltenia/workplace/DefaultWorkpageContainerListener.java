// Stand-in for the UI framework's DefaultWorkpageContainerListener.
package org.daltenia.workplace;

public class DefaultWorkpageContainerListener
{
}
