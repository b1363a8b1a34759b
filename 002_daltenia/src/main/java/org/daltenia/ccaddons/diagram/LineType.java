/*
 * Holds one line type from the shape library: its id, default text and per-language literals,
 * colour, dash and size strings, icon, a linked shape type id, behaviour flags, and the arrow
 * kinds allowed at each end. Instances are filled by JAXB from the library XML and looked up by id
 * in ShapeRepository. getLocalText picks the label that matches the current JSF view's language.
 */
package org.daltenia.ccaddons.diagram;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.xml.bind.annotation.XmlElement;

public class LineType
{
    String              m_lineTypeId;

    String              m_text;

    /**
     * Lists start empty rather than null, so iterating them works when the XML has no such
     * elements, unless a setter installs null.
     */
    List<Literal>       m_literals               = new ArrayList<Literal>();

    String              m_color;

    String              m_lineDash;

    String              m_lineSize;

    String              m_libraryIcon;

    String              m_boundedShapeTypeId;

    /**
     * Edged lines and splitting are on by default, so the XML only needs these flags to turn them
     * off.
     */
    boolean             m_edgedLine              = true;

    boolean             m_splittable             = true;

    boolean             m_openTextEditorOnDoubleClick = false;

    List<ENUMLineArrow> m_allowedFromArrows      = new ArrayList<ENUMLineArrow>();

    List<ENUMLineArrow> m_allowedToArrows        = new ArrayList<ENUMLineArrow>();

    public LineType()
    {
    }

    public String getLineTypeId()
    {
        return m_lineTypeId;
    }

    public void setLineTypeId(String lineTypeId)
    {
        m_lineTypeId = lineTypeId;
    }

    public String getText()
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text;
    }

    public String getLibraryIcon()
    {
        return m_libraryIcon;
    }

    public void setLibraryIcon(String libraryIcon)
    {
        m_libraryIcon = libraryIcon;
    }

    /**
     * Getters hand out the live list and setters replace the reference, so changes made through
     * either are seen by anyone holding this object.
     */
    public List<ENUMLineArrow> getAllowedFromArrows()
    {
        return m_allowedFromArrows;
    }

    public void setAllowedFromArrows(List<ENUMLineArrow> allowedFromArrows)
    {
        m_allowedFromArrows = allowedFromArrows;
    }

    public List<ENUMLineArrow> getAllowedToArrows()
    {
        return m_allowedToArrows;
    }

    public void setAllowedToArrows(List<ENUMLineArrow> allowedToArrows)
    {
        m_allowedToArrows = allowedToArrows;
    }

    public String getColor()
    {
        return m_color;
    }

    public void setColor(String color)
    {
        m_color = color;
    }

    public String getLineSize()
    {
        return m_lineSize;
    }

    public void setLineSize(String lineSize)
    {
        m_lineSize = lineSize;
    }

    public String getLineDash()
    {
        return m_lineDash;
    }

    public void setLineDash(String lineDash)
    {
        m_lineDash = lineDash;
    }

    public String getBoundedShapeTypeId()
    {
        return m_boundedShapeTypeId;
    }

    public void setBoundedShapeTypeId(String boundedShapeTypeId)
    {
        m_boundedShapeTypeId = boundedShapeTypeId;
    }

    public boolean isEdgedLine()
    {
        return m_edgedLine;
    }

    public void setEdgedLine(boolean edgedLine)
    {
        m_edgedLine = edgedLine;
    }

    public boolean isSplittable()
    {
        return m_splittable;
    }

    public void setSplittable(boolean splittable)
    {
        m_splittable = splittable;
    }

    public boolean isOpenTextEditorOnDoubleClick()
    {
        return m_openTextEditorOnDoubleClick;
    }

    public void setOpenTextEditorOnDoubleClick(boolean openTextEditorOnDoubleClick)
    {
        m_openTextEditorOnDoubleClick = openTextEditorOnDoubleClick;
    }

    /**
     * Each literal is read and written as a repeated literal element.
     */
    @XmlElement(name = "literal")
    public List<Literal> getLiterals()
    {
        return m_literals;
    }

    public void setLiterals(List<Literal> literals)
    {
        m_literals = literals;
    }

    public String getLocalText()
    {
        // Takes the language code of the current view's locale, e.g. "de", so it needs an active
        // JSF FacesContext.
        String locale_key = FacesContext.getCurrentInstance().getViewRoot().getLocale().getLanguage();
        if (locale_key != null)
        {
            // The first literal whose key equals that code wins; with no match or no literals, the
            // default m_text is returned.
            for (Literal i_literal : m_literals)
            {
                if (locale_key.equals(i_literal.getKey()))
                    return i_literal.getText();
            }
        }
        return m_text;
    }

}
