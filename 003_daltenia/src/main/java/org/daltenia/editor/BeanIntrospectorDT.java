/*
 * Collects by reflection, at design time, the properties, action methods and extension package
 * names that an editor can offer for a managed bean or dispatcher class. readPropertiesOfClass
 * merges up to four sources into one list of ManagedBeanInfo sorted by name: a static
 * introspectDynamically hook, getter, is and record accessors, the beans of the dispatcher info,
 * and a static getDynProperties method. Each source is tried on its own, and a failure is only
 * logged or ignored. readActionMethodsOfClass uses the same hook, or else public methods taking
 * one ActionEvent. Package names are combined from the dispatcher info object and from
 * dispatcherinfo.xml files under the project's property files directory.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.editor.util.ClassForName;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.managedbean.DefaultDispatcher;
import org.daltenia.jsfserver.managedbean.util.DispatcherInfo;
import org.daltenia.jsfserver.managedbean.util.DispatcherInfoUtil;
import org.daltenia.jsfserver.managedbean.util.ManagedPackageInfo;
import org.daltenia.jsfserver.util.BeanIntrospector;
import org.daltenia.util.dynaccess.DynPropertyInfo;
import org.daltenia.util.dynaccess.IDynamicIntrospectionSupported;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.java.JavaRecordsUtil;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

public class BeanIntrospectorDT
{
	/**
	 * One entry offered to the editor, ordered by m_name alone; a null m_name on either side makes
	 * compareTo throw NullPointerException, which would abort the sort in readPropertiesOfClass.
	 */
	public static class ManagedBeanInfo implements Serializable, Comparable<ManagedBeanInfo>
	{
		public String m_name;

		public Class m_class;

		public String m_className;
		
		/**
		 * Filled by addTypeInfoToReferences with the types found in the generic return type;
		 * entries from the dynamic hook replace it with the hook's own list.
		 */
		public List m_references = new ArrayList();

		@Override
		public int compareTo(ManagedBeanInfo o)
		{
			return m_name.compareTo(o.m_name);
		}
	}

	/**
	 * references and pathList are only passed on to introspectDynamically, and projectInfo only
	 * supplies directories to the dispatcher info. Entries from different sources are not
	 * deduplicated against each other.
	 */
	public static List<ManagedBeanInfo> readPropertiesOfClass(Class cl, List references, List<String> pathList, ProjectInfo projectInfo)
	{
		List<ManagedBeanInfo> result = new ArrayList<ManagedBeanInfo>();
		
		// dynamic introspection of managed bean is checked
		try
		{
	        // getMethod finds only public methods, and invoke is called with a null receiver, so a
	        // non-static hook throws and is treated the same as a missing one.
	        Method idMethod = cl.getMethod("introspectDynamically", List.class, List.class);
	        IDynamicIntrospectionSupported.DynamicIntrospectionInfo dii = (IDynamicIntrospectionSupported.DynamicIntrospectionInfo)idMethod.invoke(null, references, pathList);
	        for ( IDynamicIntrospectionSupported.DynamicPropertyInfo pi : dii.getProperties())
	        {
				ManagedBeanInfo mbi = new ManagedBeanInfo();
				mbi.m_class = pi.getPropClass();
				mbi.m_name = pi.getName();
				mbi.m_references = pi.getReferences();
				result.add(mbi);
	        }
			Collections.sort(result);
	        // When the hook says not to continue, only its already sorted entries are returned;
	        // otherwise they stay and the later sources are appended.
	        if ( dii.getContinueWithNormalIntrospection() == false )
	        	return result;
		}
		catch (Throwable t)
		{
			CLog.L.log(CLog.LL_INF, "No support of dynamic introspection via introspectDynamically: " + t.toString());
		}

		
		try
		{
			Method[] methods = cl.getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				Method m = methods[i];
				// getMethods includes inherited public methods, so Object's getClass also yields
				// an entry.
				if ( m.getParameterCount() <= 0 && ! Modifier.isStatic(m.getModifiers()))
				{
					String mn = m.getName();
					try
					{
						ManagedBeanInfo mbi = new ManagedBeanInfo();
						Type t = null;
						// The length checks require at least one character after the prefix, e.g.
						// "getName" passes "Name" on, while a bare "get" or "is" adds nothing.
						if (mn.length() >= 4 && mn.startsWith("get") && m.getParameterTypes().length == 0)
						{
							mbi.m_name = BeanIntrospector.buildBeanPropertyNameFromPartialMethodName(mn.substring(3));
							mbi.m_class = m.getReturnType();
							t = m.getGenericReturnType();
							result.add(mbi);
						}
						else if (mn.length() >= 3 && mn.startsWith("is") && m.getParameterTypes().length == 0)
						{
							mbi.m_name = BeanIntrospector.buildBeanPropertyNameFromPartialMethodName(mn.substring(2));
							mbi.m_class = m.getReturnType();
							t = m.getGenericReturnType();
							result.add(mbi);
						}
						else if (JavaRecordsUtil.checkIfClassIsRecord(cl))
						{
							if (!JavaRecordsUtil.checkIfMethodIsRecordClassMethod(mn))
							{
								mbi.m_name = mn; // mn directly represents the property name of the record field of the class
								mbi.m_class = m.getReturnType();
								t = m.getGenericReturnType();
								result.add(mbi);
							}
						}
						
						// Runs for every method, also for those not added; with t null it adds
						// nothing.
						addTypeInfoToReferences(t, mbi.m_references);
					}
					catch (Throwable t)
					{
						CLog.L.log(CLog.LL_INF, "Problems when analyzing method: " + cl.getName() + "-" + mn);
					}
				}
			}
		}
		catch (Throwable tt)
		{
			CLog.L.log(CLog.LL_INF, "Problems when analyzing class: " + cl.getName(), tt);
		}

		try
		{
			// A null result from findStaticDispatcherInfoMethod makes invoke throw, so for a
			// non-dispatcher class this whole block only logs a warning and adds nothing.
			Method gsdiMethod = findStaticDispatcherInfoMethod(cl);
			DefaultDispatcher.DispatcherInfo di = (DefaultDispatcher.DispatcherInfo) gsdiMethod.invoke(null, new Object[]
			{});
			try
			{
				// Looked up reflectively so dispatcher info objects without this method still
				// work; its absence is only logged.
				Method m = di.getClass().getMethod("initDesignTimeProjectDirectories", new Class[] {String.class, String.class});
				m.invoke(di, new Object[] {projectInfo.getJavasourcedirectory(), projectInfo.getJavaclassdirectory()});
			}
			catch (Throwable e)
			{
				CLog.L.log(CLog.LL_INF, "Method ProjectInfo.initDesignTimeProjectDirectories not available (OK for projects <= 20201214)");

			}
			List<DefaultDispatcher.DispatchedBeanInfo> beanInfos = di.getDispatchedBeans();
			// Holds class names already added in this loop: beans a and b both of class X yield
			// only a, while beans with a null class are always added.
			Set<String> classNames = new HashSet<String>();
			for (DefaultDispatcher.DispatchedBeanInfo beanInfo : beanInfos)
			{
				ManagedBeanInfo mbi = new ManagedBeanInfo();
				mbi.m_name = beanInfo.getName();
				mbi.m_class = beanInfo.getBeanClass();
				if (mbi.m_class != null)
				{
					if (classNames.contains(mbi.m_class.getName()))
					{
						// class was already contained --> we do not offer to use it as managed bean
						continue;
					}
				}
				result.add(mbi);
				// store class name for later check
				if (mbi.m_class != null)
					classNames.add(mbi.m_class.getName());
			}
		}
		catch (Throwable t)
		{
			CLog.L.log(CLog.LL_WAR, "Problems when accessing dispatcher info: " + cl.getName(), t);
		}
		
		// take from pseudo method
		try
		{
			// Invoked statically like the hook above; every failure, including a missing method,
			// is ignored silently.
			Method gsdiMethod = cl.getMethod("getDynProperties");
			List<DynPropertyInfo> dis = (List<DynPropertyInfo>) gsdiMethod.invoke(null, new Object[]
			{});
			for (DynPropertyInfo di : dis)
			{
				ManagedBeanInfo mbi = new ManagedBeanInfo();
				mbi.m_name = di.m_name;
				mbi.m_class = di.m_class;
				result.add(mbi);
			}
		}
		catch (Throwable t)
		{
			
		}

		Collections.sort(result);

		return result;
	}
	
	public static List<String> findExtPackageNamesOfDispatcherClass(ProjectInfo pi, String dispatcherClassName)
	{
	    try
	    {
	        // Loads the class through the project's design-time class loader; any failure gives an
	        // empty list, not null.
	        Class c = ClassForName.invoke(dispatcherClassName, pi.getCurrentDesignTimeClassLoader());
	        return findExtPackageNamesOfDispatcherClass(pi, c);
	    }
	    catch (Throwable t)
	    {
	        CLog.L.log(CLog.LL_INF, "Problem finding pacakge names for dispatcher class: " + dispatcherClassName, t);
	        return new ArrayList<String>();
	    }
	}
	
	/**
	 * Result order is the dispatcher's own package first, then the filtered packages from the
	 * dispatcher info, then those from the XML files, each name at most once.
	 */
	public static List<String> findExtPackageNamesOfDispatcherClass(ProjectInfo pi, Class<?> dispatcherClass)
	{
	    List<String> olds = findExtPackageNamesOfDispatcherClassOLD(dispatcherClass);
	    olds = Logic.filterPackagesWhichAreAvailableAsSourceDirectory(pi, olds);
	    
	    List<String> news = findExtPackageNamesOfDispatcherClassNEW(pi, dispatcherClass);
	    
	    List<String> result = new ArrayList<String>();
	    
	    result.add(dispatcherClass.getPackage().getName());
	    for ( String s : olds )
	    {
	        if (!result.contains(s))
	                result.add(s);
	    }
	    for ( String s : news )
	    {
	        if (!result.contains(s))
	                result.add(s);
	    }
	    
	    return result;
	}
	
	/**
	 * Returns null, not an empty list, on any failure; the Error for a class that is not an
	 * IDispatcher is caught right here and only logged.
	 */
	public static List<String> findExtPackageNamesOfDispatcherClassOLD(Class cl)
	{
		try
		{
			// get the method reading the dispatcher info
			// dispatcher classes use "getStaticDistpatcherInfo" (spelling mistake), so both
			// method names are tried
			if (! checkIfDispatcherClass(cl))
				throw new Error("The class " + cl.getName() + " is not a dispatcher class");
			Method gsdiMethod = findStaticDispatcherInfoMethod(cl);
			// call method
			DefaultDispatcher.DispatcherInfo di = (DefaultDispatcher.DispatcherInfo) gsdiMethod.invoke(null, new Object[]
			{});
			return di.getExtPackageNames();
		}
		catch (Throwable t)
		{
			CLog.L.log(CLog.LL_INF, "Couod not access extended package list of dispatcher" + t.toString());
			return null;
		}
	}
	
	/**
	 * getMethod throws rather than returning null, so the first name that exists wins and a null
	 * result means neither public method exists.
	 */
	public static Method findStaticDispatcherInfoMethod(Class cl)
	{
		Method result = null;
		try
		{
			result = cl.getMethod("getStaticDistpatcherInfo");
			if (result != null)
				return result;
		}
		catch (Throwable t){}
		
		try
		{
			result = cl.getMethod("getStaticDispatcherInfo");
			if (result != null)
				return result;
		}
		catch (Throwable t){}
		
		return result;
	}
	
    public static boolean checkIfDispatcherClass(Class cl)
    {
        try
        {
            ClassLoader clLoader = cl.getClassLoader();
            // IDispatcher is loaded through the class's own loader so isAssignableFrom compares
            // types from the same loader; if it cannot be loaded the answer is false.
            Class dispatcherClass = ClassForName.invoke("org.daltenia.jsfserver.managedbean.IDispatcher", clLoader);
            if ( dispatcherClass.isAssignableFrom(cl) == false)
                return false;
        }
        catch (Throwable t)
        {
            return false;
        }
        return true;
    }

	/**
	 * Unlike readPropertiesOfClass, a working hook ends the method with only its sorted method
	 * names; reflection is used only when the hook fails.
	 */
	public static List<String> readActionMethodsOfClass(Class cl, List references, List<String> pathList)
	{
		List<String> result = new ArrayList<String>();

		try
		{
	        Method idMethod = cl.getMethod("introspectDynamically", List.class, List.class);
	        IDynamicIntrospectionSupported.DynamicIntrospectionInfo dii = (IDynamicIntrospectionSupported.DynamicIntrospectionInfo)idMethod.invoke(null, references, pathList);
	        for ( IDynamicIntrospectionSupported.DynamicMethodInfo dmi : dii.getMethods())
	        {
	        	result.add(dmi.getName());
	        }
			Collections.sort(result);
			return result;
		}
		catch (Throwable t)
		{
			try
			{
				Class actionEventClass;
				// the action event class is loaded via the class loader of the analyzed class,
				// otherwise isAssignableFrom fails for classes of a different class loader
				if ( cl.getClassLoader() != null)
					actionEventClass = ClassForName.invoke(ActionEvent.class.getName(), cl.getClassLoader());
				else
					actionEventClass = ActionEvent.class;
					
				Method[] methods = cl.getMethods();
				for (int i = 0; i < methods.length; i++)
				{
					Method m = methods[i];
					// Accepts a parameter of type ActionEvent or a subtype; overloads matching
					// under one name are each added, so a name can appear twice.
					if (m.getParameterTypes().length == 1 && actionEventClass.isAssignableFrom(m.getParameterTypes()[0]))
						result.add(m.getName());
				}
				// now sort - for good order in tables
				boolean updatedSequence;
				// Bubble sort by String.compareTo, repeating passes until one swaps nothing, e.g.
				// [b, a, c] takes one swapping pass and one check pass to become [a, b, c].
				do
				{
					updatedSequence = false;
					for (int i = 0; i < result.size() - 1; i++)
					{
						String m1 = result.get(i);
						String m2 = result.get(i + 1);
						if (m1.compareTo(m2) > 0)
						{
							result.set(i, m2);
							result.set(i + 1, m1);
							updatedSequence = true;
						}
					}

				}
				while (updatedSequence);
			}
			catch (Throwable ex)
			{
				CLog.L.log(CLog.LL_ERR, "Error when reading action methods for class", ex);
			}
		}
		return result;
	}
	
	
	private static List<String> findExtPackageNamesOfDispatcherClassNEW(ProjectInfo pi, Class<?> cl)
	{
	    List<String> result = new ArrayList<String>();
	  
	    // E.g. package org.x.y gives "/org/x/y/dispatcherinfo.xml", appended to the property files
	    // directory.
	    String packageAsPath = "/" + cl.getPackage().getName().replace(".", "/") + "/dispatcherinfo.xml";
	    
	    String fileName1 = pi.getPropertyfilesdirectory() + packageAsPath;
	    // Both files are read, so a package listed in both appears twice here; the public caller
	    // removes the duplicate.
	    String fileName2 = pi.getPropertyfilesdirectory() + "/ccdispatcherinfo.xml";
	    addDispatcherInfoPackagesOfFileToPackageList(fileName1, result);
	    addDispatcherInfoPackagesOfFileToPackageList(fileName2, result);
	    
	    return result;	      
	}
	
	/**
	 * Any failure, such as a missing or unparsable file, is ignored; names added before the
	 * failure stay in result.
	 */
	private static void addDispatcherInfoPackagesOfFileToPackageList(String fileName, List<String> result)
	{
	    try
        {
            fileName = ValueManager.encodeIntoValidFileName(fileName, false);
            String xml = FileManager.readUTF8File(fileName, true);
            DispatcherInfo di = DispatcherInfoUtil.parsseDispatcherInfoXml(xml);
            for ( ManagedPackageInfo mpi : di.getManagedPacakgeInfos() )
            {
                result.add(mpi.getName());
            }
        }
        catch (Throwable t)
        {
            
        }
	}
	
	/**
	 * Walks the type arguments depth first without adding the outer raw type:
	 * List<Map<String,Integer>> adds Map, then String and Integer, while non-parameterized
	 * arguments such as wildcards are added unchanged.
	 */
	private static void addTypeInfoToReferences(Type t, List<Object> references)
	{
		if ( t != null && t instanceof ParameterizedType)
		{
			try
			{
				Type[] types = ((ParameterizedType) t).getActualTypeArguments();
				for ( Type type : types )
				{
					if (type instanceof ParameterizedType)
					{
						references.add(((ParameterizedType)type).getRawType());
						addTypeInfoToReferences(type, references);
					}
					else
						references.add(type);
				}
			}
			catch (Throwable t2)
			{

			}
		}
	}
	

}
