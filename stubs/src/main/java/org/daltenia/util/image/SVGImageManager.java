// Stand-in for the UI framework's SVGImageManager.
package org.daltenia.util.image;

public class SVGImageManager
{
    public interface ISVGSourceReader
    {
    }
}
