/*
 * Collects the criteria for reading objects of one object type: filter items grouped by property
 * id, an all-text string, and the grid's sort, column order and column width lists. Property
 * filters are added per property, then read back per property, flattened into one list, or
 * rendered as text. The grid lists are plain holders, and their getters replace a null stored by a
 * setter with a new empty list.
 */
package org.daltenia.ccaddons.dof;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.daltenia.jsfserver.util.fixgridpersistence.GridColumnSequenceInfo;
import org.daltenia.jsfserver.util.fixgridpersistence.GridColumnSortInfo;
import org.daltenia.jsfserver.util.fixgridpersistence.GridColumnWidthInfo;

/**
 * Filter to be applied when reading objects of a certain type: property filter items, an all-text
 * filter and the grid's sort, column sequence and column width information.
 */
public class DOFObjectFilter
{
	DOFObjectType                                                m_objectType;

	/**
	 * Key is DOFPropertyType.getId(), and each list holds that property's items in the order they
	 * were added. A key appears only once an item has been added for that property.
	 */
	Map<String, List<IDOFObjectFilterItem>>                      m_propertyFilters  = new HashMap<String, List<IDOFObjectFilterItem>>();

	String                                                       m_allTextFilter;

	List<GridColumnSortInfo>                                     m_sortInfos        = new ArrayList<GridColumnSortInfo>();

	List<GridColumnSequenceInfo>                                 m_columnSequenceInfos = new ArrayList<GridColumnSequenceInfo>();

	List<GridColumnWidthInfo>                                    m_columnWidthInfos = new ArrayList<GridColumnWidthInfo>();

	public DOFObjectFilter(DOFObjectType objectType)
	{
		m_objectType = objectType;
	}

	public DOFObjectType getObjectType()
	{
		return m_objectType;
	}

	public void setObjectType(DOFObjectType objectType)
	{
		m_objectType = objectType;
	}

	public Map<String, List<IDOFObjectFilterItem>> getPropertyFilters()
	{
		return m_propertyFilters;
	}

	public void addPropertyFilterItem(DOFPropertyType propertyType, IDOFObjectFilterItem filterItem)
	{
		// The list is created on the first item for a property, so two calls for the same property
		// id add to one list.
		List<IDOFObjectFilterItem> filters = m_propertyFilters.get(propertyType.getId());
		if (filters == null)
		{
			filters = new ArrayList<IDOFObjectFilterItem>();
			m_propertyFilters.put(propertyType.getId(), filters);
		}
		filters.add(filterItem);
	}
	
	public void removePropertyFilterItemsForProperty (DOFPropertyType pt)
	{
		// Drops the whole list for that property id, so the property no longer appears in
		// getPropertyTypeIdsWithFilterDefinition.
		m_propertyFilters.remove(pt.getId());		
	}

	public void removePropertyFilterItemsAll ()
	{
		m_propertyFilters.clear();
	}

	public List<IDOFObjectFilterItem> getFilterItems (DOFPropertyType pt)
	{
		List<IDOFObjectFilterItem>  result = null;
		// A property with no entry gets a fresh empty list that is not put into the map, so adding
		// to it registers no filter; use addPropertyFilterItem for that.
		result = m_propertyFilters.get(pt.getId());
		if (result == null)
			result= new ArrayList<IDOFObjectFilterItem>();
		return result;
	}

	
	public List<IDOFObjectFilterItem> getAllFilterItems ()
	{
		List<IDOFObjectFilterItem>  result = new ArrayList<IDOFObjectFilterItem>();

		// Order across properties follows the HashMap's key order, not the order in which items
		// were added; within one property the added order is kept.
		for (String key : m_propertyFilters.keySet())
		{
			List<IDOFObjectFilterItem>  items = m_propertyFilters.get(key);
			if (items != null)
				result.addAll(items);
		}
		return result;
	}
	
	public String getFilterText(DOFPropertyType pt)
	{
		StringBuffer sb = new StringBuffer();
		List<IDOFObjectFilterItem> items = m_propertyFilters.get(pt.getId());
		if (items != null)
		{
			for (IDOFObjectFilterItem item : items)
			{
				// The separator goes only between items: items rendering as "a" and "b" give "a,
				// b". No entry for the property gives an empty string.
				if (sb.length() != 0)
					sb.append(", ");
				sb.append(item.toFilterString());
			}
		}
		return sb.toString();
	}

	public Set<String> getPropertyTypeIdsWithFilterDefinition()
	{
		// Returns the map's live key view, not a copy, so removing an id from this set also
		// removes that property's filter items.
		return m_propertyFilters.keySet();
	}

	public boolean isEmpty()
	{
		// Only property filters count here, so an all-text filter or sort settings alone still
		// report empty.
		if (m_propertyFilters.size() == 0)
		{
			return true;
		}
		return false;
	}

	public List<GridColumnSortInfo> getSortInfos()
	{
		// Setters accept null, so each grid list getter stores and returns a new empty list in
		// that case instead of returning null.
		if (m_sortInfos == null)
		{
			m_sortInfos = new ArrayList<GridColumnSortInfo>();
		}
		return m_sortInfos;
	}

	public void setSortInfos(List<GridColumnSortInfo> sortInfos)
	{
		this.m_sortInfos = sortInfos;
	}

	public List<GridColumnSequenceInfo> getColumnSequenceInfos()
	{
		if (m_columnSequenceInfos == null)
		{
			m_columnSequenceInfos = new ArrayList<GridColumnSequenceInfo>();
		}
		return m_columnSequenceInfos;
	}

	public void setColumnSequenceInfos(List<GridColumnSequenceInfo> columnSequenceInfos)
	{
		this.m_columnSequenceInfos = columnSequenceInfos;
	}

	public List<GridColumnWidthInfo> getColumnWidthInfos()
	{
		if (m_columnWidthInfos == null)
		{
			m_columnWidthInfos = new ArrayList<GridColumnWidthInfo>();
		}
		return m_columnWidthInfos;
	}

	public void setColumnWidthInfos(List<GridColumnWidthInfo> columnWidthInfos)
	{
		this.m_columnWidthInfos = columnWidthInfos;
	}

	public String getAllTextFilter()
	{
		return m_allTextFilter;
	}

	public void setAllTextFilter(String allTextFilter)
	{
		m_allTextFilter = allTextFilter;
	}
}
