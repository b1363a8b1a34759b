/*
 * Repository read from an XML file on disk. The constructor reads and unmarshals the file into the
 * root node, and it takes the file's parent directory as the template root. Templates are read as
 * bytes from that root plus the optional files root plus the template name. The name can be
 * overridden by a "templateFile" replacement. The XML file name serves as both id and display
 * text.
 */
package org.daltenia.editor.reposlink.xmlbased;

import java.io.File;
import java.util.List;

import org.daltenia.editor.reposlink.api.IRepos;
import org.daltenia.editor.reposlink.api.ReposNode;
import org.daltenia.editor.reposlink.api.ReposTemplateFileInfo;
import org.daltenia.editor.reposlink.api.ReposTemplateFileInfos;
import org.daltenia.editor.util.JAXBUtil;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.valuemgmt.ValueManager;

public class XMLReposFileBased
    extends XMLReposBase
	implements IRepos
{
	//---------------------------------------------------------------------
	// MEMBERS
	//---------------------------------------------------------------------
	String m_templateFileRoot;
	/**
	 * Path given to the constructor; it is returned unchanged as id and text.
	 */
	String m_xmlFileName;
	
	//---------------------------------------------------------------------
	// CONSTRUCTION
	//---------------------------------------------------------------------
	public XMLReposFileBased( String xmlFileName )
	{
		m_xmlFileName = xmlFileName;
		// The whole repository tree is loaded once at construction; later changes to the XML are
		// not seen by this instance.
		String xml = FileManager.readUTF8File(xmlFileName, true);
		m_rootNode = JAXBUtil.unmarshalSimpleObject(xml, ReposNode.class);
		File file = new File(m_xmlFileName);
		// The template root is the directory that holds the XML file.
		m_templateFileRoot = file.getParent();
		m_templateFileRoot = ValueManager.encodeIntoValidFileName(m_templateFileRoot, true);
	}
	
	//---------------------------------------------------------------------
    // INTERNALS
	//---------------------------------------------------------------------
	@Override
	protected byte[] readTemplateFile(ReposTemplateFileInfos templateFiles, ReposTemplateFileInfo templateFile, List<Replace> replacements)
	{
		// A "templateFile" replacement overrides the template's own name, so one template entry
		// can read a different file.
		String templateFileName = findReplacement( replacements, "templateFile" );
		if (templateFileName == null)
			templateFileName = templateFile.getName();
		String templateFileRoot = "";
		if (templateFiles.getRoot() != null)
		{
			// The first character of the encoded root is dropped before appending it to
			// m_templateFileRoot. If encoding gives "/java/", the result is "java/".
			templateFileRoot = ValueManager.encodeIntoValidWebResourcePath(templateFiles.getRoot(), true).substring(1);
		}
		// For example, root "/r/", files root "java/" and name "Bean.txt" give "/r/java/Bean.txt".
		String fileName = m_templateFileRoot + templateFileRoot + templateFileName;
		fileName = ValueManager.encodeIntoValidFileName(fileName, false);
		return FileManager.readFile( fileName, true );
	}

	//---------------------------------------------------------------------
    // methods
	//---------------------------------------------------------------------
	@Override
	public String getId() 
	{
		return m_xmlFileName;
	}

	public String getText()
	{
		return m_xmlFileName;
	}
}
