package org.daltenia.jsfserver.base.component;

import java.util.Hashtable;
import java.util.Map;

import javax.faces.webapp.UIComponentTag;

import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.util.classresolver.CCClassResolver;
import org.daltenia.util.classresolver.ENUMCallerType;
import org.daltenia.util.valuemgmt.ValueManager;

public class UIComponentFactory 
{
	/**
	 * Caches the resolved tag class by the full tag name, prefix included, so "f:x" and "x" are
	 * cached separately. Two threads that miss at once both resolve and store the class, and the
	 * later put wins.
	 */
	static Map<String, Class> s_bufferedClasses = new Hashtable<String, Class>();
	/**
	 * creates a tag for given name asking JSF component repository to make TLD lookup
	 * 
	 * if the tag name does not start with a tld prefix (e.g. "f:") then the tag is
	 * identified via standard prefix "t"
	 */
	@SuppressWarnings("unused")
    public static UIComponentTag createComponentTag( String tagNameWithPrefix )
	{
		try
		{
			Class componentTagClass = s_bufferedClasses.get( tagNameWithPrefix );
			if ( componentTagClass == null )
			{
				String prefix = "t";
				String name   = tagNameWithPrefix;
				int index = tagNameWithPrefix.indexOf(':');
				// Only a colon after the first character splits the name, e.g. "f:subview" gives
				// prefix "f" and name "subview". A leading ":x" keeps prefix "t" and the whole
				// string as name.
				if (index > 0)
				{
					prefix = tagNameWithPrefix.substring(0, index);
					name   = tagNameWithPrefix.substring(index + 1);
				}
				ComponentRepository.TLDInfo tld = ComponentRepository.getRunTimeTLDInfo(prefix);
				if (tld == null)
				{
					throw new Error ("Could not find tld infor for prefix: " + prefix );
				}
				String className = tld.getPackageName() + "." + ValueManager.toUpperCaseId(name) + "ComponentTag";
				componentTagClass = CCClassResolver.resolveClass(className, ENUMCallerType.COMPONENT);
				s_bufferedClasses.put(tagNameWithPrefix, componentTagClass);
			}
			// Only the class is cached. Every call returns a new tag instance.
			return (UIComponentTag) componentTagClass.newInstance();
		}
		catch ( Throwable t )
		{
			// Every failure, including the missing TLD error above, is rethrown wrapped with the
			// tag name.
			throw new Error("Problem creating tag instance for component: " + tagNameWithPrefix, t );
		}
	}
}
