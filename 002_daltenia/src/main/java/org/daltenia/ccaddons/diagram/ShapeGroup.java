/*
 * Names a set of shape type ids that belong together, with the id serialized first and each member
 * as a shapeTypeId element. ShapeRepository maps every member id back to its group to find sibling
 * shape types.
 */
package org.daltenia.ccaddons.diagram;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder =
{
    "shapeGroupId",
    "shapeTypeIds"
})
public class ShapeGroup
{
    String       m_shapeGroupId;

    List<String> m_shapeTypeIds = new ArrayList<String>();

    public ShapeGroup()
    {
    }

    public String getShapeGroupId()
    {
        return m_shapeGroupId;
    }

    public void setShapeGroupId(String shapeGroupId)
    {
        m_shapeGroupId = shapeGroupId;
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

}
