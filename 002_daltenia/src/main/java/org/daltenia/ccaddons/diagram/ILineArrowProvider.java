package org.daltenia.ccaddons.diagram;

/**
 * A line data bean that keeps the line's arrows itself.
 */
public interface ILineArrowProvider
{
    ENUMLineArrow getArrowFrom();

    void setArrowFrom(ENUMLineArrow arrowFrom);

    ENUMLineArrow getArrowTo();

    void setArrowTo(ENUMLineArrow arrowTo);
}
