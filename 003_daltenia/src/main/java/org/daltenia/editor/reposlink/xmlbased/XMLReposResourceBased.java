/*
 * Repository read from a class loader resource instead of a file. The constructor reads and
 * unmarshals the XML resource into the root node, then takes the resource's folder as the template
 * root. readTemplateFile builds the resource path from that root, the optional files root and the
 * template name, and reads it through the same class loader. The name can be overridden by a
 * "templateFile" replacement. The encoded resource path serves as both id and text.
 */
package org.daltenia.editor.reposlink.xmlbased;

import java.util.List;

import org.daltenia.editor.reposlink.api.IRepos;
import org.daltenia.editor.reposlink.api.ReposNode;
import org.daltenia.editor.reposlink.api.ReposTemplateFileInfo;
import org.daltenia.editor.reposlink.api.ReposTemplateFileInfos;
import org.daltenia.editor.util.JAXBUtil;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.valuemgmt.ValueManager;

public class XMLReposResourceBased
    extends XMLReposBase
	implements IRepos
{
	//---------------------------------------------------------------------
	// MEMBERS
	//---------------------------------------------------------------------
	ClassLoader m_classLoader;
	String m_templateFileRoot;
	String m_resourcePath;
	
	//---------------------------------------------------------------------
	// CONSTRUCTION
	//---------------------------------------------------------------------
	public XMLReposResourceBased( String resourcePath, ClassLoader classLoader )
	{
		m_classLoader = classLoader;
		// The encoded path is stored for id and template root, while the XML itself is read with
		// the path exactly as given.
		m_resourcePath = ValueManager.encodeIntoValidWebResourcePath(resourcePath, false);
		String xml = new ClassloaderReader(m_classLoader).readUTF8File(resourcePath, true);
		m_rootNode = JAXBUtil.unmarshalSimpleObject(xml, ReposNode.class);
		// Must run after m_resourcePath is set, since the template root is derived from it.
		initTemplateFileRootPath();
	}
	
	//---------------------------------------------------------------------
    // INTERNALS
	//---------------------------------------------------------------------
	@Override
	protected byte[] readTemplateFile(ReposTemplateFileInfos templateFiles, ReposTemplateFileInfo templateFile, List<Replace> replacements)
	{
		// As in the file-based repository, a "templateFile" replacement takes the place of the
		// template's own name.
		String templateFileName = findReplacement( replacements, "templateFile" );
		if (templateFileName == null)
			templateFileName = templateFile.getName();
		String templateFileRoot = "";
		if (templateFiles.getRoot() != null)
		{
			// The first character of the encoded files root is dropped so it is appended directly
			// after the repository root.
			templateFileRoot = ValueManager.encodeIntoValidWebResourcePath(templateFiles.getRoot(), true).substring(1);
		}
		// The resource is looked up by the class loader as the repository root, the files root and the name, e.g.
		// "/repos/", "java/" and "Bean.txt" give "/repos/java/Bean.txt" before encoding.
		templateFileName = ValueManager.encodeIntoValidWebResourcePath(m_templateFileRoot + templateFileRoot + templateFileName, false);
		return new ClassloaderReader(m_classLoader).readFile( templateFileName, true );
	}

	@Override
	public String getId()
	{
		// Identifies the repository by its encoded resource path.
		return m_resourcePath;
	}

	public String getText()
	{
		return m_resourcePath;
	}

	private void initTemplateFileRootPath()
	{
		// Everything up to and including the last slash is kept. For example,
		// "/templates/repos.xml" gives "/templates/", and a path with no slash gives "" before
		// encoding.
		int index = m_resourcePath.lastIndexOf("/");
		m_templateFileRoot = m_resourcePath.substring(0, index+1);
		m_templateFileRoot = ValueManager.encodeIntoValidWebResourcePath(m_templateFileRoot, true); 
	}
}
