/*
 * Describes one object type: its id and name, its ordered list of property definitions, class
 * names of the helpers that show, check and store its objects, screen size, rendering flags and
 * detail rendering settings. Property lookup by id goes through a map built lazily from the
 * property list. Setting the list, or handing it out through getProperties, drops that map so the
 * next lookup rebuilds it from the current list.
 */
package org.daltenia.ccaddons.dof;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

import org.daltenia.ccaddons.dof.util.DOFBeanListProperties;
import org.daltenia.ccaddons.dof.util.DOFBeanObjectProperties;

/**
 * Defines one object type.
 */
@XmlRootElement
@DOFBeanObjectProperties(names = { "detailRendering" })
@DOFBeanListProperties(names = { "properties" })
public class DOFObjectType
{
	String							m_id;

	String							m_name;

	boolean							m_isBean									= false;

	String							m_extReference;
	
	String							m_extReferenceOrder;

	String							m_classNameDetailUI;

	String							m_classNameListUI;

	String							m_classNameValidator;

	String							m_classNamePersistor;
	
	String							m_classNameFormatHelper;
	
	String							m_classNameTimeZoneProvider;

	int								m_screenWidth								= 500;

	int								m_screenHeight								= 600;

	boolean							m_renderVerticalTitleDetail					= true;

	boolean							m_renderVerticalTitleList					= true;

	boolean							m_executeQueryAtStartup						= true;

	// The given order is kept. When two properties share an id, the lookup map built in
	// findPropertyType keeps the later one, because put replaces the earlier entry.
	List<DOFPropertyType>			m_properties								= new ArrayList<DOFPropertyType>();

	DOFObjectTypeDetailRendering	m_detailRendering							= new DOFObjectTypeDetailRendering();

	// Cache of m_properties by id, filled on the first lookup and dropped when the list is set or handed out.
	transient Map<String, DOFPropertyType>	m_propertiesMap								= null;

	public DOFPropertyType findPropertyType(String id)
	{
		// Throws when the id is unknown; call the two-argument form with false to get null
		// instead.
		return findPropertyType(id, true);
	}

	public DOFPropertyType findPropertyType(String id, boolean withError)
	{
		// Built on demand from m_properties and reused until setProperties or getProperties clears
		// it.
		if (m_propertiesMap == null)
		{
			m_propertiesMap = new HashMap<String, DOFPropertyType>();
			for (DOFPropertyType pt : m_properties)
			{
				m_propertiesMap.put(pt.getId(), pt);
			}
		}
		DOFPropertyType result = m_propertiesMap.get(id);
		// An unknown id returns null when withError is false; when it is true an Error is thrown,
		// which catch (Exception) blocks do not catch.
		if (result == null && withError)
			throw new Error("Property type " + id + " not found inf object type " + m_id);
		return result;
	}

	public List<DOFPropertyType> findKeyPropertyTypes()
	{
		// builds the lazily created property map if not done yet
		if (m_propertiesMap == null)
			findPropertyType(null, false);
		List<DOFPropertyType> result = new ArrayList<DOFPropertyType>();
		for (DOFPropertyType pt : m_propertiesMap.values())
		{
			if (pt.isKey())
				result.add(pt);
		}
		// The scan runs over the cached map, so list order is lost; sorting with
		// DOFPropertyType.compareTo restores ascending id order, e.g. key ids "orderNo" and
		// "customer" come back as customer, then orderNo.
		Collections.sort(result);
		return result;
	}

	public String getId()
	{
		return m_id;
	}

	public void setId(String id)
	{
		this.m_id = id;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		this.m_name = name;
	}

	public boolean getIsBean()
	{
		return m_isBean;
	}

	public void setIsBean(boolean isBean)
	{
		this.m_isBean = isBean;
	}

	public List<DOFPropertyType> getProperties()
	{
		// The caller gets the live list and may add or remove properties, so the cache is dropped
		// here and the next findPropertyType rebuilds it. Changes made to the list after a later
		// lookup has rebuilt the cache are not seen until getProperties or setProperties clears it
		// again.
		m_propertiesMap = null;
		return m_properties;
	}

	public void setProperties(List<DOFPropertyType> properties)
	{
		this.m_properties = properties;
		m_propertiesMap = null;
	}

	public DOFObjectTypeDetailRendering getDetailRendering()
	{
		return m_detailRendering;
	}

	public void setDetailRendering(DOFObjectTypeDetailRendering detailRendering)
	{
		this.m_detailRendering = detailRendering;
	}

	public int getScreenWidth()
	{
		return m_screenWidth;
	}

	public void setScreenWidth(int screenWidth)
	{
		this.m_screenWidth = screenWidth;
	}

	public int getScreenHeight()
	{
		return m_screenHeight;
	}

	public void setScreenHeight(int screenHeight)
	{
		this.m_screenHeight = screenHeight;
	}

	public String getClassNameValidator()
	{
		return m_classNameValidator;
	}

	public void setClassNameValidator(String classNameValidator)
	{
		this.m_classNameValidator = classNameValidator;
	}

	public String getClassNamePersistor()
	{
		return m_classNamePersistor;
	}

	public void setClassNamePersistor(String classNamePersistor)
	{
		this.m_classNamePersistor = classNamePersistor;
	}

	public String getClassNameDetailUI()
	{
		return m_classNameDetailUI;
	}

	public void setClassNameDetailUI(String classNameDetailUI)
	{
		this.m_classNameDetailUI = classNameDetailUI;
	}

	public String getClassNameListUI()
	{
		return m_classNameListUI;
	}

	public void setClassNameListUI(String classNameListUI)
	{
		this.m_classNameListUI = classNameListUI;
	}

	public String getExtReference()
	{
		return m_extReference;
	}

	public void setExtReference(String extReference)
	{
		this.m_extReference = extReference;
	}

	public boolean getRenderVerticalTitleDetail()
	{
		return m_renderVerticalTitleDetail;
	}

	public void setRenderVerticalTitleDetail(boolean renderVerticalTitle)
	{
		this.m_renderVerticalTitleDetail = renderVerticalTitle;
	}

	public boolean getRenderVerticalTitleList()
	{
		return m_renderVerticalTitleList;
	}

	public void setRenderVerticalTitleList(boolean renderVerticalTitleList)
	{
		this.m_renderVerticalTitleList = renderVerticalTitleList;
	}

	public boolean getExecuteQueryAtStartup()
	{
		return m_executeQueryAtStartup;
	}

	public void setExecuteQueryAtStartup(boolean executeQueryAtStartup)
	{
		this.m_executeQueryAtStartup = executeQueryAtStartup;
	}

	public String getClassNameFormatHelper()
	{
		return m_classNameFormatHelper;
	}

	public void setClassNameFormatHelper(String classNameFormatHelper)
	{
		this.m_classNameFormatHelper = classNameFormatHelper;
	}

	public String getExtReferenceOrder()
	{
		return m_extReferenceOrder;
	}

	public void setExtReferenceOrder(String extReferenceSort)
	{
		this.m_extReferenceOrder = extReferenceSort;
	}

	public String getClassNameTimeZoneProvider()
	{
		return m_classNameTimeZoneProvider;
	}

	public void setClassNameTimeZoneProvider(String classNameTimeZoneProvider)
	{
		this.m_classNameTimeZoneProvider = classNameTimeZoneProvider;
	}
}
