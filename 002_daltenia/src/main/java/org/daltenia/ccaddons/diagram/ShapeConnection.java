package org.daltenia.ccaddons.diagram;

/**
 * An entry of the shape library's shapeTypeConnection list. Nothing reads its content, so no
 * element of it is bound.
 */
public class ShapeConnection
{
    public ShapeConnection()
    {
    }
}
