/*
 * Loads each tag library's controlsarrangement.xml into static tables that record which tags may
 * be placed below which tags and in which palette folders, and answers editor queries from them.
 * initialize clears both maps, gathers the XML text for every library and parses all of it twice:
 * first for abbreviations, then for tag entries. The class initializer calls initialize(null), and
 * any later call replaces the shared state for every caller. The query methods read s_tags either
 * directly (belows, aboves, regex) or by grouping tags into FolderControls. The grouped lists are
 * then optionally filtered and sorted by the CATEGORY_SEQUENCE rank.
 */
package org.daltenia.editor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.pagebean.component.PageBeanConfig;
import org.daltenia.jsfserver.pagebean.component.PageBeanConfigParentExit;
import org.daltenia.jsfserver.pagebean.component.PageBeanConfigSubItem;
import org.daltenia.jsfserver.util.parse.SAXParserCreator;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ControlArrangement implements ICCComponentProperties {

	/**
	 * A palette folder name plus the tags shown in it, in insertion order and without duplicates.
	 */
	public static class FolderControls implements Comparable<FolderControls> {
		String m_folder;
		List<String> mm_belows = new ArrayList<String>();

		public String getFolder() {
			return m_folder;
		}

		public List<String> getBelows() {
			return mm_belows;
		}

		/**
		 * A null folder counts as "", so it sorts before every named folder.
		 */
		public int compareTo(FolderControls o) {
			String s1 = m_folder;
			String s2 = o.m_folder;
			if (s1 == null)
				s1 = "";
			if (s2 == null)
				s2 = "";
			return s1.compareTo(s2);
		}

		/**
		 * Copies only the folder name; the new tag list starts empty.
		 */
		public FolderControls createCloneWithoutBelows() {
			FolderControls result = new FolderControls();
			result.m_folder = m_folder;
			return result;
		}

		public void addTagName(String tagName) {
			if (mm_belows.contains(tagName))
				return;
			mm_belows.add(tagName);
		}

		public void removeTagName(String tagName) {
			mm_belows.remove(tagName);
		}
	}

	/**
	 * Entry stored per tag. m_folder is the raw "folder" attribute, which may list several folders
	 * as CSV, and m_belows holds the prefixed tags allowed as children.
	 */
	static class ControlPosition {
		String m_folder;
		List<String> m_belows = new ArrayList<String>();

		/**
		 * A null folder gives an empty array, and "" gives one empty name. findFolderNamesForTag
		 * replaces both with the basic folder name.
		 */
		public String[] getFolders() {
			if (m_folder != null) {
				if (m_folder.length() == 0)
					return new String[] { "" };
				return ValueManager.decodeCSV(m_folder);
			}
			return new String[0];
		}
	}

	static class Abbreviation {
		String m_name;
		String m_content;
	}

	/**
	 * First pass. An abbreviation defined more than once gets its contents joined with ";", e.g.
	 * "a" and then "b" become "a;b".
	 */
	static class ControlArrangementParserAbbreviation extends DefaultHandler {
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			if (name.equals("abbreviation")) {
				Abbreviation abbr = new Abbreviation();
				abbr.m_name = attributes.getValue("name");
				abbr.m_content = attributes.getValue("content");
				Abbreviation existingAbbr = s_abbreviations.get(abbr.m_name);
				if (existingAbbr == null)
					s_abbreviations.put(abbr.m_name, abbr);
				else {
					existingAbbr.m_content += ";" + abbr.m_content;
				}
			}
		}

		public void endElement(String uri, String localName, String name) throws SAXException {
		}

	}

	static class ControlArrangementParserTag extends DefaultHandler {
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			// Both name and below may list several tags and may use abbreviations. A prefix-less
			// name gets "t:", e.g. "pane" becomes "t:pane", while "h:grid" stays as it is.
			if (name.equals("tag")) {
				String tagName = attributes.getValue("name");
				String below = attributes.getValue("below");
				if (below == null)
					below = "";
				String folder = attributes.getValue("folder");
				// Abbreviations are expanded before splitting, so one abbreviation can stand for
				// several tags.
				tagName = replaceAllAbbreviations(tagName);
				below = replaceAllAbbreviations(below);
				ControlPosition cp = new ControlPosition();
				String[] belows = ValueManager.decodeStraightCSV(below);
				for (int i = 0; i < belows.length; i++) {
					if (belows[i].length() == 0)
						continue;
					if (belows[i].indexOf(':') < 0)
						belows[i] = "t:" + belows[i];
					if (!cp.m_belows.contains(belows[i]))
						cp.m_belows.add(belows[i]);
				}
				String[] tagNames = ValueManager.decodeStraightCSV(tagName);
				for (int i = 0; i < tagNames.length; i++) {
					String tagNameI = tagNames[i];
					if (tagNameI.indexOf(':') < 0)
						tagNameI = "t:" + tagNameI;
					// Entries merge: a tag named in several tag elements or files collects all
					// their belows without duplicates.
					ControlPosition existingCP = s_tags.get(tagNameI);
					if (existingCP == null) {
						existingCP = new ControlPosition();
						s_tags.put(tagNameI, existingCP);
					}
					for (int j = 0; j < cp.m_belows.size(); j++)
						if (!existingCP.m_belows.contains(cp.m_belows.get(j)))
							existingCP.m_belows.add(cp.m_belows.get(j));
					// Only a present folder attribute overwrites, so the last entry that gives a
					// folder wins.
					if (folder != null)
						existingCP.m_folder = folder;
				}
			}
		}

		public void endElement(String uri, String localName, String name) throws SAXException {
		}
	}

	/**
	 * Keyed by the prefixed tag name; shared by all callers and rebuilt by initialize.
	 */
	static Map<String, ControlPosition> s_tags = new HashMap<String, ControlPosition>();

	static Map<String, Abbreviation> s_abbreviations = new HashMap<String, Abbreviation>();

	/**
	 * The array index is the sort rank used by findCategorySequence; "" ranks first.
	 */
	static String[] CATEGORY_SEQUENCE = new String[] { "", "Basic controls", "Page structure", "Fields", "Text",
			"Buttons, invokers", "Images", "Containers", "Containers - adaptive", "Containers - x,y,z based", "Grids",
			"Structure", "PageBeans", "Dynamic content", "Client file access", "Media", "Schedule", "Touchscreen",
			"Workplace", "PDF, SVG, graphics", "Special purpose" };

	static Map<String, Integer> s_categorySequence = new HashMap<String, Integer>();
	static {
		// Runs before s_categorySequence is filled, which works because initialize does not read
		// that map.
		initialize(null);

		int counter = 0;
		for (String category : CATEGORY_SEQUENCE) {
			s_categorySequence.put(category, counter);
			counter++;
		}
	}

	/**
	 * Any exception is only logged, so the maps can be left partly filled.
	 */
	public static void initialize(ClassLoader projectClassLoader) {
		try {

			// Cleared so that a call with a project class loader replaces the earlier tables
			// instead of adding to them.
			s_tags.clear();
			s_abbreviations.clear();

			// Design-time libraries are used when there are any; run-time ones only when there are
			// none.
			ComponentRepository.TLDInfo[] tlds = ComponentRepository.getDesignTimeTLDInfosTFIRST();
			if (tlds.length == 0)
				tlds = ComponentRepository.getRunTimeTLDInfosTFIRST();

			List<String> xmls = new ArrayList<String>();
			for (int i = 0; i < tlds.length; i++) {
				String xml = null;
				CLog.L.log(CLog.LL_INF, "Reading controlsarrangement.xml for library " + tlds[i].getPrefix());
				// Design-time libraries try the file named in their info first, then the classpath
				// resource through the project loader, then through the default loader. Run-time
				// libraries skip the file step.
				if (tlds[i] instanceof ProjectInfo.DesignTimeTLDInfo) {
					String fileName = ((ProjectInfo.DesignTimeTLDInfo) tlds[i]).getControlsarrangementFileName();
					xml = FileManager.readUTF8File(fileName, false);
					if (xml == null || xml.length() == 0) {
						// A package "a.b" gives the resource
						// "a/b/resources/controlsarrangement.xml".
						String resourceName = tlds[i].getPackageName().replace(".", "/") + "/resources/controlsarrangement.xml";
						if (projectClassLoader != null)
							xml = new ClassloaderReader(projectClassLoader).readUTF8File(resourceName, false);
						if (xml == null || xml.length() == 0)
							xml = new ClassloaderReader().readUTF8File(resourceName, false);
					}
				} else {
					String resourceName = tlds[i].getPackageName().replace(".", "/") + "/resources/controlsarrangement.xml";
					if (projectClassLoader != null)
						xml = new ClassloaderReader(projectClassLoader).readUTF8File(resourceName, false);
					if (xml == null || xml.length() == 0)
						xml = new ClassloaderReader().readUTF8File(resourceName, false);
				}
				// A library with no readable text is skipped with a warning instead of stopping
				// the loop.
				if (xml != null && xml.length() != 0)
					xmls.add(xml);
				else
					CLog.L.log(CLog.LL_WAR, "Could not read controlsarrangement.xml for library " + tlds[i].getPrefix());
			}

			// Abbreviations from all files are collected before any tag is parsed, so a tag entry
			// in one library can use an abbreviation defined in another.
			SAXParser saxParser = SAXParserCreator.createSAXParser();
			for (String xml : xmls) {
				InputSource is = new InputSource(new StringReader(xml));
				saxParser.parse(is, new ControlArrangementParserAbbreviation());
			}
			for (String xml : xmls) {
				InputSource is = new InputSource(new StringReader(xml));
				saxParser.parse(is, new ControlArrangementParserTag());
			}

		} catch (Throwable t) {
			CLog.L.log(CLog.LL_ERR, "", t);
		}
	}

	/**
	 * Returns true if below information is available for the given tag.
	 */
	public static boolean checkIfBelowsAvailable(String tagName) {
		ControlPosition cp = s_tags.get(tagName);
		if (cp == null)
			return false;
		if (cp.m_belows.size() == 0)
			return false;
		return true;
	}

	/**
	 * True when the new tag may go below the tag itself or, placed beside it, below its parent.
	 */
	public static boolean checkIfTagCanBePositionedAsideBelow(String tagName, String parentTagName, String newTagName) {
		if (checkIfTagCanBePositionedBelow(tagName, newTagName))
			return true;
		if (parentTagName != null)
			return checkIfTagCanBePositionedBelow(parentTagName, newTagName);
		return false;
	}

	private static boolean checkIfTagCanBePositionedBelow(String tagName, String newTagName) {
		ControlPosition cp = s_tags.get(tagName);
		if (cp == null) {
			return false;
		}
		return cp.m_belows.contains(newTagName);
	}

	public static List<String> getBelows(String tagName) {
		ControlPosition cp = s_tags.get(tagName);
		// This is the stored list itself, not a copy.
		if (cp != null)
			return cp.m_belows;
		return new ArrayList<String>();
	}

	/**
	 * A set, so tags allowed under both are listed once and no order is kept.
	 */
	public static Set<String> getAsidesAndBelows(String tagName, String parentTagName) {
		Set<String> result = new HashSet<String>();
		result.addAll(getBelows(tagName));
		if (parentTagName != null)
			result.addAll(getBelows(parentTagName));
		return result;
	}

	/**
	 * E.g. {t:a, t:b} gives "^(t:a|t:b)$", and an empty set gives "^()$".
	 */
	public static String getAsidesBelowsAsRegex(String tagName, String parentTagName) {
		Set<String> tags = getAsidesAndBelows(tagName, parentTagName);
		StringBuffer sb = new StringBuffer();
		sb.append("^(");
		int counter = 0;
		for (String tag : tags) {
			if (counter > 0)
				sb.append("|");
			sb.append(tag);
			counter++;
		}
		sb.append(")$");
		return sb.toString();
	}

	/**
	 * Reverse lookup: scans every entry for the tags that list tagName as a below.
	 */
	public static List<String> getAboves(String tagName) {
		List<String> result = new ArrayList<String>();
		for (String key : s_tags.keySet()) {
			ControlPosition cp = s_tags.get(key);
			if (cp.m_belows.contains(tagName))
				result.add(key);
		}
		return result;
	}

	/**
	 * @return folders of all known tags, filtered to RISC controls and sorted by
	 *         category sequence
	 */
	public static List<FolderControls> getAllRISCFolders() {
		Map<String, FolderControls> resultMap = new HashMap<String, FolderControls>();
		List<String> allTags = new ArrayList<String>();
		allTags.addAll(ControlArrangement.s_tags.keySet());
		// Tags are sorted first, so each folder lists its tags alphabetically. Tags without a
		// folder go to "Basic controls".
		Collections.sort(allTags);
		for (String tag : allTags) {
			ControlPosition cp = ControlArrangement.s_tags.get(tag);
			String[] folderNames = findFolderNamesForTag(tag, cp, "Basic controls");
			for (String folderName : folderNames) {
				FolderControls fc = resultMap.get(folderName);
				if (fc == null) {
					fc = new FolderControls();
					fc.m_folder = folderName;
					resultMap.put(folderName, fc);
				}
				fc.addTagName(tag);
			}
		}
		List<FolderControls> result = new ArrayList<FolderControls>();
		result.addAll(resultMap.values());
		IControlScenarioFilter filter = new ControlScenarioFilterRISC();
		result = filter.filterFolderControls(result);
		sortFolders(result);
		return result;
	}

	/**
	 * @return list of arranged folders structured in a contextual structure (first
	 *         folders containing tags positioned below selected tag, then second
	 *         folder, ...)
	 */
	public static List<FolderControls> getFoldersBelow(String tagName, Map<String, Editor.AttributeValue> attributesMap,
			List<String> parentTagNames, IControlScenarioFilter filter, ClassLoader classLoader, ClassLoader independentClassLoader) {
		// A repeat offers what its nearest parent (index 0) offers, minus repeat and
		// dynamiccontent. The recursion walks up the list, e.g. repeat in repeat in pane uses
		// pane's folders. With no parents, a repeat falls through to the normal path.
		if (tagName.equals("t:repeat") && parentTagNames.size() > 0) {
			String parentTagName = parentTagNames.get(0);
			List<String> parentParentTagNames = new ArrayList<String>(parentTagNames);
			parentParentTagNames.remove(0);
			List<FolderControls> parentResult = getFoldersBelow(parentTagName, attributesMap, parentParentTagNames, filter, classLoader,
					independentClassLoader);
			removeTagFromFolderControls(parentResult, "t:repeat");
			removeTagFromFolderControls(parentResult, "t:dynamiccontent");
			return parentResult;
		}
		List<String> belows = getBelows(tagName);
		// Sorts the list held in s_tags in place, because getBelows returns it directly.
		Collections.sort(belows);
		List<FolderControls> result = new ArrayList<FolderControls>();
		Map<String, FolderControls> ref = new HashMap<String, FolderControls>();
		boolean pageBeanComponentIsContained = false;
		for (int i = 0; i < belows.size(); i++) {
			if ("t:pagebeancomponent".equals(belows.get(i)))
				pageBeanComponentIsContained = true;
			// In sorted order the loop stops at the first of t:pane or t:pagebeanconfig, so that
			// tag and every later one are left out. Specific pane and config entries are added
			// further down instead.
			if ("t:pagebeancomponent".equals(tagName)) {
				if ("t:pane".equals(belows.get(i)) || "t:pagebeanconfig".equals(belows.get(i)))
					break;
			}
			ControlPosition cp = s_tags.get(belows.get(i));
			// Here the basic name is "", so tags without a folder end up in a folder named "".
			String[] folders = findFolderNamesForTag(belows.get(i), cp, "");
			for (String folder : folders) {
				FolderControls fc = ref.get(folder);
				if (fc == null) {
					fc = new FolderControls();
					fc.m_folder = folder;
					ref.put(folder, fc);
					result.add(fc);
				}
				fc.addTagName(belows.get(i));
			}
		}
		// One pseudo-tag per page bean class, e.g. "t:pagebeancomponent|pagebeanclass:x.Y". The
		// folder is added only if at least one class was found.
		if (pageBeanComponentIsContained) {
			FolderControls fc = new FolderControls();
			fc.m_folder = "Page Bean Components";
			List<String> pbcClasses = PageBeanComponentRepositoryDT.readPageBeanClasses(classLoader, independentClassLoader);
			for (String pbcClass : pbcClasses)
				fc.addTagName("t:pagebeancomponent|pagebeanclass:" + pbcClass);
			if (fc.getBelows().size() > 0)
				result.add(fc);
		}

		// Special: for a page bean component, offer the config types and content
		// areas defined by its page bean class
		if (tagName.equals("t:pagebeancomponent")) {
			// Works only when the pagebeanclass attribute has a value; otherwise no config or
			// content-area folders are added.
			Editor.AttributeValue av = attributesMap.get(ATT_pagebeanclass);
			if (av != null && av.getValue() != null) {
				String pageBeanClass = av.getValue();
				PageBeanConfig pbc = PageBeanComponentRepositoryDT.readPageBeanConfig(classLoader, independentClassLoader, pageBeanClass);
				if (pbc != null) {
					if (pbc.getSubItems().size() > 0) {
						FolderControls fc = new FolderControls();
						fc.m_folder = "Page Bean Configuration";
						for (PageBeanConfigSubItem subItem : pbc.getSubItems())
							if (subItem.getConfigtype() != null)
								fc.addTagName("t:pagebeanconfig|configtype:" + subItem.getConfigtype());
						if (fc.getBelows().size() > 0)
							result.add(fc);
					}
					if (pbc.getParentExits().size() > 0) {
						FolderControls fc = new FolderControls();
						fc.m_folder = "Page Bean Content Area";
						for (PageBeanConfigParentExit pe : pbc.getParentExits())
							fc.addTagName("t:pane|exitid:" + pe.getExitid());
						if (fc.getBelows().size() > 0)
							result.add(fc);
					}
				}
			}
		}

		// Filtering is optional here, but sorting always happens.
		if (filter != null) {
			result = filter.filterFolderControls(result);
		}
		sortFolders(result);
		return result;
	}

	private static String replaceAllAbbreviations(String fromString) {
		Iterator<Abbreviation> abbrs = s_abbreviations.values().iterator();
		while (abbrs.hasNext()) {
			Abbreviation abbr = abbrs.next();
			fromString = fromString.replaceAll("@" + abbr.m_name, abbr.m_content);
		}
		return fromString;
	}

	private static void removeTagFromFolderControls(List<FolderControls> folderControlsList, String tagName) {
		// Iterates over an array copy, so removing emptied folders from the list does not disturb
		// the loop.
		FolderControls[] fca = new FolderControls[folderControlsList.size()];
		folderControlsList.toArray(fca);
		for (FolderControls fc : fca) {
			fc.removeTagName(tagName);
			if (fc.getBelows().size() == 0) {
				folderControlsList.remove(fc);
				// Removes the tag from every folder. A folder left empty is dropped and the loop
				// goes on with the next folder.
				continue;
			}
		}
	}

	/**
	 * Gives the folders for a tag. Non-"t:" tags with no folder, or in the special-purpose folder,
	 * go to "Library <prefix>", e.g. "h:grid" goes to "Library h". Missing or empty names become
	 * basicFolderName.
	 */
	private static String[] findFolderNamesForTag(String tag, ControlPosition cp, String basicFolderName) {
		String[] result;
		if (cp != null)
			result = cp.getFolders();
		else
			result = new String[0];
		if ((!tag.startsWith("t:")) && (result.length == 0 || "Special Purpose".equals(result[0]) || "Special purpose".equals(result[0]))) {
			int index = tag.indexOf(':');
			result = new String[] { "Library " + tag.substring(0, index) };
		}
		if (result.length == 0)
			result = new String[] { basicFolderName };
		for (int i = 0; i < result.length; i++) {
			if (result[i].length() == 0)
				result[i] = basicFolderName;
		}
		return result;
	}

	/**
	 * Orders folders by category rank, then by name for folders of equal rank.
	 */
	private static void sortFolders(List<FolderControls> result) {
		Collections.sort(result, new Comparator<FolderControls>() {

			public int compare(FolderControls o1, FolderControls o2) {
				int seq1 = findCategorySequence(o1.getFolder());
				int seq2 = findCategorySequence(o2.getFolder());
				if (seq1 != seq2) {
					return seq1 - seq2;
				}
				return o1.getFolder().compareTo(o2.getFolder());
			}

		});
	}

	/**
	 * Known categories rank 0 to 20. Other folders rank MAX_VALUE-1, and "Library " folders rank
	 * MAX_VALUE, so they come last. Since every rank is non-negative, the subtraction in compare
	 * stays within int range.
	 */
	private static int findCategorySequence(String category) {
		Integer result = s_categorySequence.get(category);
		if (result != null)
			return result;
		if (category.startsWith("Library "))
			return Integer.MAX_VALUE;
		return Integer.MAX_VALUE - 1;
	}

}
