/*
 * Converts template collections to and from XML and builds, per project, the merged templates read
 * through the project's design-time class loader. The merged result is cached in two static maps
 * keyed by ProjectInfo and rebuilt once the project's loader differs from the one it was read
 * with.
 */
package org.daltenia.editor.controltemplates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.daltenia.editor.util.JAXBUtil;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

public class ControlTemplateLogic {
	static Map<ProjectInfo, ControlTemplateInfo> s_templatesMap = new HashMap<ProjectInfo, ControlTemplateInfo>();
	static Map<ProjectInfo, ClassLoader> s_classLoaderMap = new HashMap<ProjectInfo, ClassLoader>();

	/**
	 * creates xml out of infos
	 * @param ti
	 * @return
	 */
	public static String createXml(ControlTemplateInfo ti) {
		String xml = JAXBUtil.marshalSimpleObject(ti);
		return xml;
	}

	/**
	 * parse xml 
	 * @param xml
	 * @return
	 */
	public static ControlTemplateInfo parseXml(String xml) {
		return JAXBUtil.unmarshalSimpleObject(xml, ControlTemplateInfo.class);
	}
	
	/**
	 * read current templates
	 * 
	 * @param pi
	 * @return
	 */
	public static ControlTemplateInfo readControlTemplateInfo(ProjectInfo pi) {
		ControlTemplateInfo result = s_templatesMap.get(pi);
		if (result != null) {
			ClassLoader resultClassLoader = s_classLoaderMap.get(pi);
			// This is an identity comparison. A new loader instance makes the cached templates
			// stale, so they are read again below and both map entries are overwritten.
			if (pi.getCurrentDesignTimeIndependentClassLoader() != resultClassLoader) {
				s_classLoaderMap.remove(pi);
				result = null;
			}
		}
		try {
			if (result == null) {
				result = new ControlTemplateInfo();
				List<ProjectInfo.DesignTimeTLDInfo> libs = pi.getLibrariesForReadAccess();
				List<String> paths = new ArrayList<String>();
				// The built-in resource is read first. A library file that defines the same tag
				// name therefore replaces the built-in template, because addAllTemplates removes
				// the earlier entry and appends the new one.
				paths.add("org/daltenia/jsfserver/elements/impl/resources/controltemplates.xml");
				for (ProjectInfo.DesignTimeTLDInfo lib : libs) {
					String path = lib.getControlsarrangementFileName();
					if (path != null) {
						// A library's arrangement file maps to a sibling file, for example
						// lib/x/controlsarrangement.xml becomes lib/x/controltemplates.xml.
						path = path.replace("controlsarrangement.xml", "controltemplates.xml");
						paths.add(path);
					}
				}
				ClassLoader cl = pi.getCurrentDesignTimeIndependentClassLoader();
				for (String path : paths) {
					String xml = new ClassloaderReader(cl).readUTF8File(path, false);
					if (xml != null && xml.length() > 0) {
						ControlTemplateInfo libCti = ControlTemplateLogic.parseXml(xml);
						result.addAllTemplates(libCti.getTemplates());
					}
				}
				s_templatesMap.put(pi, result);
				s_classLoaderMap.put(pi, cl);
			}
		} catch (Throwable t) {
			CLog.L.log(CLog.LL_ERR, "Could not read control templates: " + pi.getName(), t);
			// On any failure the partly built result is dropped and an empty one is returned
			// without caching it, so the next call tries the read again.
			result = new ControlTemplateInfo();
		}
		return result;
	}

	/**
	 * finds the template for the given tag name
	 * 
	 * @param pi
	 * @param tagName
	 * @return template or null
	 */
	public static ControlTemplate readControlTemplate(ProjectInfo pi, String tagName) {
		ControlTemplateInfo templates = readControlTemplateInfo(pi);
		// Every lookup goes through readControlTemplateInfo, so a lookup can trigger a full read
		// of all template files when the cache is empty or stale.
		for (ControlTemplate template: templates.getTemplates()) {
			if (ValueManager.checkIfStringsAreEqual(tagName, template.getTagName())) {
				return template;
			}
		}
		return null;
	}
	
	public static void main(String[] args) {
		ControlTemplateInfo ti = new ControlTemplateInfo();
		ControlTemplate ct = new ControlTemplate("t:tabbedpane");
		ti.getTemplates().add(ct);
		ct.getAttributes().add(new ControlTemplateAttribute("width", "100%"));
		ControlTemplate child = new ControlTemplate("t:tabbedpanetab");
		ct.getChildControls().add(child);
		child.getAttributes().add(new ControlTemplateAttribute("text", "Left"));
		ControlTemplate child1 = new ControlTemplate("t:tabbedpanetab");
		ct.getChildControls().add(child1);
		child1.getAttributes().add(new ControlTemplateAttribute("text", "Right"));
		System.out.println(createXml(ti));
	}
}
