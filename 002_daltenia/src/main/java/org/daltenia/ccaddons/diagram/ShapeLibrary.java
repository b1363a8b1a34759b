/*
 * Root object of the shape library XML, bound by JAXB, holding five lists: categories, shape type
 * connections, shape types, line types and shape groups. The propOrder fixes the order of their
 * sections, and each list item is a repeated singular element such as category or lineType.
 * ShapeRepository builds its lookup maps from these lists.
 */
package org.daltenia.ccaddons.diagram;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder =
{
    "categories",
    "shapeTypeConnections",
    "shapeTypes",
    "lineTypes",
    "shapeGroups"
})
public class ShapeLibrary
{
    // Each list starts empty, so a library with a missing section still iterates as empty.
    List<ShapeCategory>   m_categories          = new ArrayList<ShapeCategory>();

    List<LineType>        m_lineTypes           = new ArrayList<LineType>();

    List<ShapeConnection> m_shapeTypeConnections = new ArrayList<ShapeConnection>();

    // ShapeRepository reads this field directly rather than through getShapeGroups, which works
    // because both classes share the package.
    List<ShapeGroup>      m_shapeGroups         = new ArrayList<ShapeGroup>();

    List<ShapeType>       m_shapeTypes          = new ArrayList<ShapeType>();

    public ShapeLibrary()
    {
    }

    @XmlElement(name = "category")
    public List<ShapeCategory> getCategories()
    {
        return m_categories;
    }

    public void setCategories(List<ShapeCategory> categories)
    {
        m_categories = categories;
    }

    @XmlElement(name = "shapeTypeConnection")
    public List<ShapeConnection> getShapeTypeConnections()
    {
        return m_shapeTypeConnections;
    }

    public void setShapeTypeConnections(List<ShapeConnection> shapeTypeConnections)
    {
        m_shapeTypeConnections = shapeTypeConnections;
    }

    @XmlElement(name = "lineType")
    public List<LineType> getLineTypes()
    {
        return m_lineTypes;
    }

    public void setLineTypes(List<LineType> lineTypes)
    {
        m_lineTypes = lineTypes;
    }

    @XmlElement(name = "shapeGroup")
    public List<ShapeGroup> getShapeGroups()
    {
        return m_shapeGroups;
    }

    public void setShapeGroups(List<ShapeGroup> shapeGroups)
    {
        m_shapeGroups = shapeGroups;
    }

    @XmlElement(name = "shapeType")
    public List<ShapeType> getShapeTypes()
    {
        return m_shapeTypes;
    }

    public void setShapeTypes(List<ShapeType> shapeTypes)
    {
        m_shapeTypes = shapeTypes;
    }

}
