/*
 * Describes one palette category in the shape library: its id, default text, the ids of the shape
 * types it lists, and per-language literals. The propOrder fixes the order of these elements in
 * the XML. ShapeRepository indexes categories by id and resolves the listed ids into ShapeType
 * objects.
 */
package org.daltenia.ccaddons.diagram;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder =
{
    "categoryId",
    "text",
    "shapeTypeIds",
    "literals"
})
public class ShapeCategory
{
    String       m_categoryId;

    String       m_text;

    // Holds ids only; ids with no matching shape type are dropped when ShapeRepository resolves
    // them.
    List<String> m_shapeTypeIds = new ArrayList<String>();

    List<Literal> m_literals = new ArrayList<Literal>();

    public ShapeCategory()
    {
    }

    public String getCategoryId()
    {
        return m_categoryId;
    }

    public void setCategoryId(String categroyId)
    {
        m_categoryId = categroyId;
    }

    public String getText()
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text;
    }

    @XmlElement(name = "shapeTypeId")
    public List<String> getShapeTypeIds()
    {
        return m_shapeTypeIds;
    }

    public void setShapeTypeIds(List<String> shapeTypeIds)
    {
        m_shapeTypeIds = shapeTypeIds;
    }

    @XmlElement(name = "literal")
    public List<Literal> getLiterals()
    {
        return m_literals;
    }

    public void setLiterals(List<Literal> literals)
    {
        m_literals = literals;
    }

    // Same lookup as in LineType: the first literal keyed by the current view's language code,
    // otherwise m_text.
    public String getLocalText()
    {
        String locale_key = FacesContext.getCurrentInstance().getViewRoot().getLocale().getLanguage();
        if (locale_key != null)
        {
            for (Literal i_literal : m_literals)
            {
                if (locale_key.equals(i_literal.getKey()))
                    return i_literal.getText();
            }
        }
        return m_text;
    }

}
