/*
 * A list of ExtendedValue entries looked up by name with linear scans; the first entry whose name
 * matches wins, and lookups return null when none matches. The add methods update that first match
 * in place or else append a new entry, so names stay unique as long as entries are added only
 * through them. Each entry's value and extended value are set separately, and tidyUpValuesByEqual
 * later clears values that equal their extended value.
 */
package org.daltenia.editor.editortools.logic;

import java.util.ArrayList;
import java.util.Iterator;

import org.daltenia.util.valuemgmt.ValueManager;

public class ExtendedValues
	extends ArrayList<ExtendedValue>
{
	/**
	 * Every lookup calls name.equals, so a null name throws NullPointerException instead of
	 * matching an entry whose name is null.
	 */
	public boolean checkIfNameExists(String name)
	{
		Iterator<ExtendedValue> i = iterator();
		while (i.hasNext())
		{
			ExtendedValue xv = i.next();
			if (name.equals(xv.getName()))
				return true;
		}
		return false;
	}
	
	public String getValue(String name)
	{
		Iterator<ExtendedValue> i = iterator();
		while (i.hasNext())
		{
			ExtendedValue xv = i.next();
			if (name.equals(xv.getName()))
				return xv.getValue();
		}
		return null;
	}
	
	public String getCategory(String name)
	{
		Iterator<ExtendedValue> i = iterator();
		while (i.hasNext())
		{
			ExtendedValue xv = i.next();
			if (name.equals(xv.getName()))
				return xv.getCategory();
		}
		return null;
	}
	
	public String getEffectiveValue(String name)
	{
		Iterator<ExtendedValue> i = iterator();
		while (i.hasNext())
		{
			ExtendedValue xv = i.next();
			if (name.equals(xv.getName()))
				return xv.getEffectiveValue();
		}
		return null;
	}
	
	public String getExtendedValue(String name)
	{
		Iterator<ExtendedValue> i = iterator();
		while (i.hasNext())
		{
			ExtendedValue xv = i.next();
			if (name.equals(xv.getName()))
				return xv.getExtendedValue();
		}
		return null;
	}

	public ExtendedValue getExtendedValueObject(String name)
	{
		Iterator<ExtendedValue> i = this.iterator();
		while (i.hasNext())
		{
			ExtendedValue xv = i.next();
			if (name.equals(xv.getName()))
				return xv;
		}
		return null;
	}
	
	/**
	 * Sets only the value; an existing entry keeps its extended value, and a new entry gets none
	 * here.
	 */
	public void addValue(String name, String value)
	{
		Iterator<ExtendedValue> i = iterator();
		while (i.hasNext())
		{
			ExtendedValue xv = i.next();
			if (name.equals(xv.getName()))
			{
				xv.setValue(value);
				return;
			}
		}
		ExtendedValue xv = new ExtendedValue();
		xv.setName(name);
		xv.setValue(value);
		this.add(xv);
	}
	
	public void addValueAndExtendedValue(String name, String value)
	{
		Iterator<ExtendedValue> i = iterator();
		while (i.hasNext())
		{
			ExtendedValue xv = i.next();
			if (name.equals(xv.getName()))
			{
				xv.setValue(value);
				xv.setExtendedValue(value);
				return;
			}
		}
		ExtendedValue xv = new ExtendedValue();
		xv.setName(name);
		xv.setValue(value);
		xv.setExtendedValue(value);
		this.add(xv);
	}

	/**
	 * Keeps an existing non-null extended value unless overwriteExisting is true. For example,
	 * with "a" already extended to "x", addExtendedValue("a", "y", false) leaves "x", while
	 * passing true stores "y".
	 */
	public void addExtendedValue(String name, String value, boolean overwriteExisting)
	{
		Iterator<ExtendedValue> i = iterator();
		while (i.hasNext())
		{
			ExtendedValue xv = i.next();
			if (name.equals(xv.getName()))
			{
				if (name.equals(xv.getName()))
				{
					if (xv.getExtendedValue() == null || overwriteExisting)
					{
						xv.setExtendedValue(value);
					}
				}
				return;
			}
		}
		ExtendedValue xv = new ExtendedValue();
		xv.setName(name);
		xv.setExtendedValue(value);
		this.add(xv);
	}
	
	public void tidyUpValuesByEqual()
	{
		Iterator<ExtendedValue> i = iterator();
		while (i.hasNext())
		{
			ExtendedValue xv = i.next();
			// The value is dropped where ValueManager judges it equal to the extended value, so
			// only differing values remain.
			if (ValueManager.checkIfStringsAreEqual(xv.getValue(), xv.getExtendedValue()))
				xv.setValue(null);
		}
	}
}
