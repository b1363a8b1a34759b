// Stand-in for the UI framework's FontImageCreator.
package org.daltenia.util.image;

public class FontImageCreator
{
}
