/*
 * Loads a shape library, either as an object or from XML through JAXBLogic, and indexes it for
 * lookup: shape types, line types and categories by id, and each shape type id mapped to its
 * group. Lookups by id return null when the id is absent. The list queries resolve stored ids
 * through the shape type map, skip unknown ids, and return an empty list when an exception is
 * thrown.
 */
package org.daltenia.ccaddons.diagram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.daltenia.ccaddons.pbc.util.JAXBLogic;

public class ShapeRepository
{
    ShapeLibrary                  m_library                         = new ShapeLibrary();

    Map<String, ShapeType>        m_shapeTypesById                  = new HashMap<String, ShapeType>();

    Map<String, LineType>         m_lineTypesById                   = new HashMap<String, LineType>();

    Map<String, ShapeCategory>    m_shapeCategoriesById             = new HashMap<String, ShapeCategory>();

    Map<String, ShapeGroup>       m_shapeGroupsByShapeTypeId        = new HashMap<String, ShapeGroup>();

    public ShapeRepository(ShapeLibrary library)
    {
        initialize(library);
    }

    public ShapeRepository(String libraryXML)
    {
        ShapeLibrary shapeLibrary = (ShapeLibrary) JAXBLogic.unmarshalObject(libraryXML, ShapeLibrary.class);
        initialize(shapeLibrary);
    }

    /**
     * Fills the maps from the library. With duplicate ids the later entry replaces the earlier
     * one, and a shape type listed in several groups ends up mapped to the last of them. A null
     * library fails in the first loop.
     */
    protected void initialize(ShapeLibrary shapeLibrary)
    {
        m_library = shapeLibrary;

        m_shapeTypesById.clear();
        for (ShapeType shapeType : shapeLibrary.getShapeTypes())
        {
            m_shapeTypesById.put(shapeType.getShapeTypeId(), shapeType);
        }

        for (ShapeCategory shapeCat : shapeLibrary.getCategories())
        {
            m_shapeCategoriesById.put(shapeCat.getCategoryId(), shapeCat);
        }

        for (ShapeGroup shapeGroup : shapeLibrary.m_shapeGroups)
        {
            for (String shapeTypeId : shapeGroup.getShapeTypeIds())
            {
                m_shapeGroupsByShapeTypeId.put(shapeTypeId, shapeGroup);
            }
        }

        for (LineType lt : m_library.getLineTypes())
        {
            m_lineTypesById.put(lt.getLineTypeId(), lt);
        }

    }

    public List<ShapeCategory> getCategories()
    {
        return m_library.getCategories();
    }

    public List<LineType> getLineTypes()
    {
        return m_library.getLineTypes();
    }

    public List<LineType> getLineTypesForShapeType(String fromShapeTypeId, String toShapeId)
    {
        return m_library.getLineTypes();
    }

    public LineType getLineType(String id)
    {
        return m_lineTypesById.get(id);
    }

    public ShapeType getShapeType(String id)
    {
        return m_shapeTypesById.get(id);
    }

    /**
     * Built from the map, so the order follows the HashMap rather than the library and a duplicate
     * id appears once; the copy can be changed by the caller.
     */
    public List<ShapeType> getShapeTypes()
    {
        return new ArrayList<ShapeType>(m_shapeTypesById.values());
    }

    /**
     * Keeps the category's id order; a null category or a null id list throws inside the try,
     * which is caught, so the result is an empty list.
     */
    public List<ShapeType> getShapeTypesPerCategory(ShapeCategory category)
    {
        List<ShapeType> result = new ArrayList<ShapeType>();
        try
        {
            for (String id : category.getShapeTypeIds())
            {
                ShapeType shapeType = getShapeType(id);
                if (shapeType != null)
                {
                    result.add(shapeType);
                }
            }

        }
        catch (Throwable e)
        {
            // ignore exceptions
        }
        return result;
    }

    /**
     * The result includes the given shape type itself when it is known. An id in no group leaves
     * group null, and the exception this raises is caught, so the result is an empty list.
     */
    public List<ShapeType> findShapeTypesOfSameGroup(String shapeTypeId)
    {
        List<ShapeType> result = new ArrayList<ShapeType>();
        try
        {
            ShapeGroup group = m_shapeGroupsByShapeTypeId.get(shapeTypeId);
            for (String id : group.getShapeTypeIds())
            {
                ShapeType shapeType = getShapeType(id);
                if (shapeType != null)
                {
                    result.add(shapeType);
                }
            }

        }
        catch (Throwable e)
        {
            // ignore exceptions
        }
        return result;
    }

}
