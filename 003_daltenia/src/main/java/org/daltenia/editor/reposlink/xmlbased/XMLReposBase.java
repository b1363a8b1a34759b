/*
 * Base for repositories whose node tree comes from XML that a subclass loads into m_rootNode.
 * loadTemplateFile gets raw bytes from the subclass's readTemplateFile. When the template counts
 * as text, it decodes them as UTF-8, applies the replacements in list order and encodes them back.
 * findReplacement lets subclasses read a single replacement value by key.
 */
package org.daltenia.editor.reposlink.xmlbased;

import java.util.List;

import org.daltenia.editor.LogicRepos;
import org.daltenia.editor.reposlink.api.IRepos;
import org.daltenia.editor.reposlink.api.IReposNode;
import org.daltenia.editor.reposlink.api.ReposNode;
import org.daltenia.editor.reposlink.api.ReposTemplateFileInfo;
import org.daltenia.editor.reposlink.api.ReposTemplateFileInfos;
import org.daltenia.util.valuemgmt.ValueManager;

abstract public class XMLReposBase
    implements IRepos
{
	//---------------------------------------------------------------------
    // MEMBERS
	//---------------------------------------------------------------------
	protected ReposNode m_rootNode;
	
	//---------------------------------------------------------------------
    // IRepos methods
	//---------------------------------------------------------------------	
	public ReposNode getRootNode()
	{
		return m_rootNode;
	}

	public byte[] loadTemplateFile(String projectPath, ReposTemplateFileInfos templateFiles, ReposTemplateFileInfo templateFile, List<Replace> replacements)
	{
		try
		{
			byte[] bytes = readTemplateFile(templateFiles, templateFile, replacements);
			// Templates that LogicRepos does not treat as strings are returned byte for byte, with
			// no replacements.
			if (!LogicRepos.checkIfTemplateFileIsAString(templateFile))
				return bytes;
			String s = new String(bytes, "UTF-8");
			s = executeParamsReplacement(s, replacements);
			return s.getBytes("UTF-8");
		}
		catch (Throwable t)
		{
			// Any failure, including a read error in the subclass, is rethrown as an Error that
			// names the template.
			throw new Error("Problem creating template file for: " + templateFile.getName(),t);
		}
	}
	
	//---------------------------------------------------------------------
    // INTERNALS
	//---------------------------------------------------------------------
	@Override
	public List<? extends IReposNode> getChildNodes( IReposNode reposNode ) 
	{
		// Only ReposNode instances carry sub nodes here, so any other IReposNode type is rejected.
		if (!(reposNode instanceof ReposNode))
			throw new Error("Expected IReposNode to be of class ReponsNode");
		return ((ReposNode) reposNode).getSubNodes();
	}
	
	protected String executeParamsReplacement(String s, List<Replace> replacements)
	{
		// Replacements run one after another on the growing result, so later ones see earlier
		// output. For example, "a"->"b" then "b"->"c" turns "a" into "c". Entries with a null
		// target are skipped.
		for (Replace r : replacements)
		{
			String from = r.getFrom();
			String to = r.getTo();
			if (to != null)
				s = s.replace(from, to);
		}
		return s;
	}
	
	protected abstract byte[] readTemplateFile(ReposTemplateFileInfos templateFiles, ReposTemplateFileInfo templateFile, List<Replace> replacements);

	/**
	 * The first entry whose source equals the key wins. The result is null when no entry matches
	 * or when the matching entry's target is null.
	 */
	protected String findReplacement(List<Replace> replacements, String from)
	{
		for (Replace r : replacements)
		{
			if (ValueManager.checkIfStringsAreEqual(r.getFrom(),from))
				return r.getTo();
		}
		return null;
	}
}
