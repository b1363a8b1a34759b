/*
 * Finds a project's online help content directory by reading its onlinehelp.xml config, looking
 * first under the web content directory and then under the property files directory. It returns
 * the "contentdirectory" value, or null when there is no project, no file or any error. A static
 * instance can be swapped in through initialize.
 */
package org.daltenia.editor.onlinehelptool;

import org.daltenia.ccee.simplexml.SimpleXML;
import org.daltenia.ccee.simplexml.SimpleXMLElement;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.valuemgmt.ValueManager;

public class OnlineHelpToolLogic 
{
	/**
	 * Shared instance that callers reach through instance(); initialize replaces it for every
	 * later caller.
	 */
	static private OnlineHelpToolLogic s_instance = new OnlineHelpToolLogic();
	
	static public OnlineHelpToolLogic instance()
	{
		return s_instance;
	}
	
	static public void initialize(OnlineHelpToolLogic instance)
	{
		s_instance = instance;
	}
	
	public String readOnlineHelpDirectory(ProjectInfo pi)
	{
		try
		{
			if (pi == null)
				return null;
			
			String fileName = pi.getWebcontentdirectory() + "/eclntjsfserver/config/onlinehelp.xml";
			fileName = ValueManager.encodeIntoValidFileName(fileName);
			// The property files location is tried only when the web content file is missing, so a
			// web content file takes priority.
			if (!FileManager.checkIfFileExists(fileName))
			{
				fileName = pi.getPropertyfilesdirectory() + "/eclntjsfserver/config/onlinehelp.xml";
				fileName = ValueManager.encodeIntoValidFileName(fileName);
				if (!FileManager.checkIfFileExists(fileName))
					return null;
			}
			String xml = FileManager.readUTF8File(fileName, true);
			SimpleXMLElement root = SimpleXML.parseXML(xml);
			
			return root.getValue("contentdirectory");
		}
		catch (Throwable t)
		{
			// Any read or parse failure is reported the same way as a missing file, so callers
			// only need to check for null.
			return null;
		}
	}
	
}
