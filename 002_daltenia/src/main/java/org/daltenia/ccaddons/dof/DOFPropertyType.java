/*
 * Describes one property of an object type: identity and labels, data class as held and as
 * persisted, editor, format and size settings, ids of the providers for valid values and texts,
 * and grid and filter flags. Enum-valued settings are kept as strings and converted by the define
 * and read method pairs. Class names are resolved at call time through the hot-deploy class
 * loader. Instances order by id, which DOFObjectType uses to sort key properties.
 */
package org.daltenia.ccaddons.dof;

import org.daltenia.ccaddons.dof.config.DOFConfig;
import org.daltenia.jsfserver.managedbean.HotDeployManager;

/**
 * Defines one property of an object type.
 */
public class DOFPropertyType implements Comparable<DOFPropertyType>
{
	String				m_id;

	String				m_name;
	
	String				m_description;

	boolean				m_suppressLabel;
	
	boolean				m_isKey;

	boolean             m_isMandatory;

	boolean 			m_isReadOnly;
	
	String 		        m_enumClass;

	String				m_objectTypeId;

	/**
	 * Holds the name of a DOFENUMDataClass constant. setDataClass accepts any string, and a name
	 * that is not a constant only fails later, when readDataClass converts it.
	 */
	String				m_dataClass;

	Integer				m_length;

	Boolean				m_multiLine;

	String				m_editorClass;

	String              m_controlWidth;
	
	String              m_controlHeight;

	String				m_format;

	String				m_formatMask;

	String				m_timeZone;

	String				m_validValuesProviderId;

	String 				m_textProviderId;
	
	boolean 			m_visibleInGrid = true;

	String 				m_gridWidth;
	
	String              m_dataClassPersistence;
	
	String              m_nullValuePersistence;
	
	boolean             m_trimStringPersistence;
	
	String              m_classNameDataConverter;
	
	/**
	 * Defaults: a visible amount of 5, and visibility in the grid plus the three filter flags all
	 * start as true.
	 */
	int                 m_sbVisibleAmount = 5;
	
	boolean             m_filterByDistinctValues = true;
	
	boolean             m_filterByQualifiedSearch = true;
	
	boolean             m_textFilter = true;
	
	
	@Override
	public int compareTo(DOFPropertyType o)
	{
		// Uses String.compareTo, so ordering is case-sensitive, and comparing when either id is
		// null throws NullPointerException.
		return m_id.compareTo(o.m_id);
	}

	public String getId()
	{
		return m_id;
	}

	public void setId(String id)
	{
		m_id = id;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription (String description)
	{
		m_description = description;
	}
	
	public String getDataClass()
	{
		return m_dataClass;
	}

	public void setDataClass(String dataClass)
	{
		m_dataClass = dataClass;
	}

	/**
	 * Stores the constant's name so that readDataClass's valueOf gets the same constant back; null
	 * clears the setting.
	 */
	public void defineDataClass(DOFENUMDataClass dc)
	{
		if (dc != null)
			m_dataClass = dc.toString();
		else
			m_dataClass = null;
	}

	public DOFENUMDataClass readDataClass()
	{
		// Enum.valueOf throws IllegalArgumentException for an unknown name and
		// NullPointerException when no data class is set, whereas readDataClassPersistence returns
		// null for the unset case.
		return DOFENUMDataClass.valueOf(m_dataClass);
	}

	public String getDataClassPersistence()
	{
		return m_dataClassPersistence;
	}

	public void setDataClassPersistence(String dataClassPersistence)
	{
		m_dataClassPersistence = dataClassPersistence;
	}

	public void defineDataClassPersistence(DOFENUMDataClass dc)
	{
		if (dc != null)
			m_dataClassPersistence = dc.toString();
		else
			m_dataClassPersistence = null;
	}

	public DOFENUMDataClass readDataClassPersistence()
	{
		// An unset persistence class yields null rather than an exception.
		if (m_dataClassPersistence == null)
			return null;
		return DOFENUMDataClass.valueOf(m_dataClassPersistence);
	}

	public boolean checkIfSimpleProperty()
	{
		// Every data class other than DOFLIST and DOFINSTANCE counts as simple. This goes through
		// readDataClass, so an unset data class throws here as well.
		if (readDataClass() == DOFENUMDataClass.DOFLIST)
			return false;
		if (readDataClass() == DOFENUMDataClass.DOFINSTANCE)
			return false;
		return true;
	}

	/**
	 * Loads through the hot-deploy loader, like readEnumClass. Null means no editor class is
	 * configured; any loading failure is rethrown as Error.
	 */
	public Class readEditorClass()
	{
		if (m_editorClass == null)
			return null;
		try
		{
			return Class.forName(m_editorClass, true, HotDeployManager.currentClassLoader());
		}
		catch (Throwable t)
		{
			throw new Error(t);
		}
	}

	public String getGridWidth()
	{
		return m_gridWidth;
	}

	public void setGridWidth(String gridWidth)
	{
		this.m_gridWidth = gridWidth;
	}

	public String getObjectTypeId()
	{
		return m_objectTypeId;
	}

	public void setObjectTypeId(String objectTypeId)
	{
		this.m_objectTypeId = objectTypeId;
	}

	public String getValidValuesProviderId()
	{
		return m_validValuesProviderId;
	}

	public void setValidValuesProviderId(String validValuesProviderId)
	{
		this.m_validValuesProviderId = validValuesProviderId;
	}

	public String getTextProviderId()
	{
		return m_textProviderId;
	}

	public void setTextProviderId(String textProviderId)
	{
		this.m_textProviderId = textProviderId;
	}

	public Integer getLength()
	{
		return m_length;
	}

	public void setLength(Integer length)
	{
		this.m_length = length;
	}

	public Boolean getMultiLine()
	{
		return m_multiLine;
	}

	public void setMultiLine(Boolean multiLine)
	{
		this.m_multiLine = multiLine;
	}

	public String getFormat()
	{
		return m_format;
	}

	public void setFormat(String format)
	{
		this.m_format = format;
	}

	public String getFormatMask()
	{
		return m_formatMask;
	}

	public void setFormatMask(String formatMask)
	{
		this.m_formatMask = formatMask;
	}

	public String getTimeZone()
	{
		// A time zone set on the property wins. Otherwise the default from DOFConfig is read on
		// every call, so the returned value follows any change to that default.
		if (m_timeZone != null)
			return m_timeZone;
		return DOFConfig.instance().getDefaultTimeZone();	
	}

	public void setTimeZone(String timeZone)
	{
		this.m_timeZone = timeZone;
	}
	
	public boolean isKey()
	{
		return m_isKey;
	}

	public void setKey(boolean isKey)
	{
		m_isKey = isKey;
	}

	public boolean isMandatory()
	{
		return m_isMandatory;
	}

	public void setMandatory(boolean isMandatory)
	{
		m_isMandatory = isMandatory;
	}

	public String getEnumClass()
	{
		return m_enumClass;
	}

	public void setEnumClass(String enumClass)
	{
		m_enumClass = enumClass;
	}

	public Class readEnumClass()
	{
		try
		{
			// Loading with initialize set to true runs the class's static initializers. Any
			// failure, including no enum class being set, is wrapped in an Error.
			return Class.forName(m_enumClass,true, HotDeployManager.currentClassLoader());
		}
		catch (Throwable t)
		{
			throw new Error(t);
		}
	}

	public boolean isReadOnly()
	{
		return m_isReadOnly;
	}

	public void setReadOnly(boolean isReadOnly)
	{
		this.m_isReadOnly = isReadOnly;
	}

	public String getEditorClass()
	{
		return m_editorClass;
	}

	public void setEditorClass(String editorClass)
	{
		this.m_editorClass = editorClass;
	}

	public int getSbVisibleAmount()
	{
		return m_sbVisibleAmount;
	}

	public void setSbVisibleAmount(int sbVisibleAmount)
	{
		this.m_sbVisibleAmount = sbVisibleAmount;
	}

	public boolean getSuppressLabel()
	{
		return m_suppressLabel;
	}

	public void setSuppressLabel(boolean suppressLabel)
	{
		this.m_suppressLabel = suppressLabel;
	}

	public boolean getFilterByDistinctValues()
	{
		return m_filterByDistinctValues;
	}

	public void setFilterByDistinctValues(boolean filterByDistinctValues)
	{
		this.m_filterByDistinctValues = filterByDistinctValues;
	}

	public boolean getFilterByQualifiedSearch()
	{
		return m_filterByQualifiedSearch;
	}

	public void setFilterByQualifiedSearch(boolean filterByQualifiedSearch)
	{
		this.m_filterByQualifiedSearch = filterByQualifiedSearch;
	}

	public String getClassNameDataConverter()
	{
		return m_classNameDataConverter;
	}

	public void setClassNameDataConverter(String classNameDataConverter)
	{
		this.m_classNameDataConverter = classNameDataConverter;
	}

	public boolean getTextFilter()
	{
		return m_textFilter;
	}

	public void setTextFilter(boolean textFilter)
	{
		this.m_textFilter = textFilter;
	}

	public String getNullValuePersistence()
	{
		return m_nullValuePersistence;
	}

	public void setNullValuePersistence(String nullValuePersistence)
	{
		this.m_nullValuePersistence = nullValuePersistence;
	}

	public boolean getTrimStringPersistence()
	{
		return m_trimStringPersistence;
	}

	public void setTrimStringPersistence(boolean trimStringPersistence)
	{
		this.m_trimStringPersistence = trimStringPersistence;
	}

	public boolean getVisibleInGrid()
	{
		return m_visibleInGrid;
	}

	public void setVisibleInGrid(boolean visibleInGrid)
	{
		this.m_visibleInGrid = visibleInGrid;
	}

	public String getControlWidth()
	{
		return m_controlWidth;
	}

	public void setControlWidth(String controlWidth)
	{
		this.m_controlWidth = controlWidth;
	}

	public String getControlHeight()
	{
		return m_controlHeight;
	}

	public void setControlHeight(String controlHeight)
	{
		this.m_controlHeight = controlHeight;
	}
	
}
