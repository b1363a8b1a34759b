/*
 * Generates the text of an Ant build file that copies a project into its deployed web content
 * directory. The copy target handles each additional deploy entry (directory or zip), then the web
 * content, then the property files when they sit apart from the Java sources, then the compiled
 * classes. When the project supports hot deployment, each split copy sends the hot deployment
 * packages into eclnthotdeploy/classes instead of the normal target, and a trigger target writes a
 * timestamp file there. Absolute project paths are rewritten to ${cc.projectDir} through
 * updateProjectDir.
 */
package org.daltenia.editor;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.util.valuemgmt.ValueManager;

public class LogicANTCopy 
{
	/**
	 * Builds the document in one pass; BUILD_HOTDEPLOY, the default target, is always emitted, and
	 * depends only on the copy when hot deployment is off, so it never names a target that was not
	 * written.
	 */
	public static String createAntCopyStatement ( ProjectInfo pi )
	{
		StringBuffer sb = new StringBuffer ();
		
		sb.append("<project name=\"UPDATERUNTIME\" default=\"BUILD_HOTDEPLOY\">\n");
		sb.append("\n");
		sb.append("    <description>Update runtime</description>\n");
		sb.append("\n");
		// These properties let the copy statements use ${cc.projectDir} and ${cc.deployDir}
		// instead of absolute paths; cc.now is the timestamp the hot deploy trigger writes.
		sb.append("    <property name=\"cc.projectDir\" value=\"" + pi.getProjectdirectory() + "\"/>\n");
		sb.append("    <property name=\"cc.deployDir\" value=\"" + pi.getWebcontentdeploydirectory() + "\"/>\n");
		sb.append("    <tstamp>\n");
		sb.append("        <format property=\"cc.now\" pattern=\"yyyyMMdd_HHmmss\"/>\n");
		sb.append("    </tstamp>\n");
		sb.append("\n");
		sb.append("    <target name=\"COPYPROJECTINTORUNTIME\" description=\"Copy project into runtime\">\n");
		sb.append("\n");
		
		for ( ProjectInfo.AdditionalDeployCopyInfo dci: pi.getAdditionalDeployInfos() )
		{
			// An entry with both a directory and a zip uses only the directory; one with neither
			// adds just a blank line.
			if ( dci.getFromdir() != null )
			{
				sb.append("        <!-- DIRECTORY: " + updateProjectDir ( pi, dci.getFromdir() ) + " -->\n");
				String fromAll = dci.getFromdir();
				String toAll = "${cc.deployDir}";
				String toHot = "${cc.deployDir}eclnthotdeploy/classes/";
				String webappAddonsDirectory = pi.getWebappaddonsdirectory(true);
				// The web app addons directory is copied whole with no hot split; any other
				// directory uses its WEB-INF/classes subtree as the hot source, with
				// WEB-INF/classes/ as the prefix for the excludes in the normal copy.
				if ( ValueManager.checkIfFileNamesAreEqual(fromAll, webappAddonsDirectory))
				{
					String s = createAntCopyStatementForDirectories ( pi, fromAll, toAll );
					sb.append(s);
				}
				else
				{
					String s = createAntCopyStatementForDirectories ( pi, fromAll, toAll, 
							fromAll + "WEB-INF/classes/", toHot, "WEB-INF/classes/");
					sb.append(s);
				}
			}
			else if ( dci.getFromzip() != null )
			{
				sb.append("        <!-- ZIP: " + updateProjectFile ( pi, dci.getFromzip() ) + " -->\n");
				// The zip is extracted into tempunzip, which Ant resolves against its base
				// directory; deleting it before and after keeps content from an earlier entry out
				// of this copy.
				sb.append("        <delete dir=\"tempunzip\" failonerror=\"false\"/>\n");
				sb.append("        <mkdir  dir=\"tempunzip\"/>\n");
				sb.append("        <unzip src=\"" + updateProjectDir ( pi, dci.getFromzip() )+ "\" dest=\"tempunzip\"/>\n");
				String fromAll = "tempunzip/";
				String toAll = "${cc.deployDir}";
				String toHot = "${cc.deployDir}eclnthotdeploy/classes/";
				String webappAddonsDirectory = pi.getWebappaddonsdirectory(true);
				if ( ValueManager.checkIfFileNamesAreEqual(fromAll, webappAddonsDirectory))
				{
					String s = createAntCopyStatementForDirectories ( pi, fromAll, toAll );
					sb.append(s);
				}
				else
				{
					String s = createAntCopyStatementForDirectories ( pi, fromAll, toAll, 
							fromAll + "WEB-INF/classes/", toHot, "WEB-INF/classes/");
					sb.append(s);
				}
				sb.append("        <delete dir=\"tempunzip\" failonerror=\"false\"/>\n");
			}
			sb.append("\n");
		}
		
		sb.append("        <!-- WEBCONTENT: " + updateProjectDir ( pi, pi.getWebcontentdirectory() ) + " -->\n");
		String to = "${cc.deployDir}";
		String from = pi.getWebcontentdirectory();
		String s = createAntCopyStatementForDirectories ( pi, from, to );
		sb.append(s);
		sb.append("\n");

		// Property files get their own copy only when their directory differs from the Java source
		// directory; they go to WEB-INF/classes with the hot split applied to package paths
		// without prefix.
		if ( ! ValueManager.checkIfFileNamesAreEqual(pi.getJavasourcedirectory(), pi.getPropertyfilesdirectory()) )
		{
			sb.append("        <!-- RESOURCES: " + updateProjectDir ( pi, pi.getPropertyfilesdirectory() ) + " -->\n");
			String toAll = "${cc.deployDir}WEB-INF/classes";
			toAll = ValueManager.encodeIntoValidFileName(toAll, true);
			String toHot = "${cc.deployDir}eclnthotdeploy/classes";
			toHot = ValueManager.encodeIntoValidFileName(toHot, true);
			String fromAll = pi.getPropertyfilesdirectory();
			String copyStatement = createAntCopyStatementForDirectories ( pi, fromAll, toAll, fromAll, toHot, "" );
			sb.append(copyStatement);
			sb.append("\n");
		}
		
		sb.append("        <!-- COMPILED CLASSES: " + updateProjectDir ( pi, pi.getJavaclassdirectory() ) + " -->\n");
		String toAll = "${cc.deployDir}WEB-INF/classes";
		toAll = ValueManager.encodeIntoValidFileName(toAll, true);
		String toHot = "${cc.deployDir}eclnthotdeploy/classes";
		toHot = ValueManager.encodeIntoValidFileName(toHot, true);
		String fromAll = pi.getJavaclassdirectory();
		String copyStatement = createAntCopyStatementForDirectories ( pi, fromAll, toAll, fromAll, toHot, "" );
		sb.append(copyStatement);
		sb.append("\n");
		
		
		sb.append("    </target>\n");	
		sb.append("\n");
		
		if ( pi.getSupportsHotDeploy() )
		{
			sb.append("    <target name=\"TRIGGERHOTDEPLOY\" description=\"Trigger hot deployment\">\n");
			sb.append("        <echo file=\"${cc.deployDir}eclnthotdeploy/.cctrigger\">\n");
			sb.append("            ${cc.now}\n");
			sb.append("        </echo>\n");
			sb.append("    </target>\n");
		}
		
		sb.append("\n");
		sb.append("    \n");
		sb.append("    <target name=\"TRIGGERRELOAD\" description=\"Trigger reload (Tomcat)\">\n");
		sb.append("        <!-- Only works if security in manager application is switched off! -->\n");
		// The reload target fetches the manager reload path for the project name into a temporary
		// file and then deletes that file.
		sb.append("        <get src=\"http://localhost:50000/manager/text/reload?path=/" + pi.getName() + "\" dest=\"cctempreload.html\"/>\n");
		sb.append("        <delete file=\"cctempreload.html\" failonerror=\"false\"/>\n");
		sb.append("    </target>\n");
		
		sb.append("\n");
		
		// TRIGGERHOTDEPLOY only exists if hot deployment is supported
		String depends = "COPYPROJECTINTORUNTIME,TRIGGERHOTDEPLOY";
		if ( !pi.getSupportsHotDeploy() )
			depends = "COPYPROJECTINTORUNTIME";
		
		sb.append("    <target name=\"BUILD_HOTDEPLOY\" description=\"Copy and hot deploy\" depends=\"" + depends + "\">\n");
		sb.append("    </target>\n");
		sb.append("    <target name=\"BUILD_RELOAD\" description=\"Copy and reload\" depends=\"COPYPROJECTINTORUNTIME,TRIGGERRELOAD\">\n");
		sb.append("    </target>\n");
		sb.append("\n");
		
		sb.append("</project>");
		
		return sb.toString();
	}
	
	/**
	 * Encodes the path and replaces every occurrence of the encoded project directory with
	 * ${cc.projectDir}; if they encode to /p/web/ and /p/, the result is ${cc.projectDir}web/.
	 */
	private static String updateProjectDir ( ProjectInfo pi, String dirName )
	{
		dirName = ValueManager.encodeIntoValidFileName(dirName, true);
		String piDirName = ValueManager.encodeIntoValidFileName(pi.getProjectdirectory(), true); 		
		dirName = dirName.replace(piDirName, "${cc.projectDir}");
		return dirName;
	}

	/**
	 * Like updateProjectDir, except that the name itself is encoded with the flag false.
	 */
	private static String updateProjectFile ( ProjectInfo pi, String fileName )
	{
		fileName = ValueManager.encodeIntoValidFileName(fileName, false);
		String piDirName = ValueManager.encodeIntoValidFileName(pi.getProjectdirectory(), true); 		
		fileName = fileName.replace(piDirName, "${cc.projectDir}");
		return fileName;
	}
	
	/**
	 * Plain copy of the whole tree minus .svn and .git folders, used where no hot split applies;
	 * only the source is rewritten, the target already uses ${cc.deployDir}.
	 */
	private static String createAntCopyStatementForDirectories ( ProjectInfo pi, String from, String to )
	{
		from = updateProjectDir ( pi, from );
		
		StringBuffer sb = new StringBuffer ();
		
		sb.append("        <copy todir=\"" + to + "\">\n");
		sb.append("            <fileset dir=\"" + from + "\">\n");
		sb.append("                <include name=\"**/**\"/>\n");
		sb.append("                <exclude name=\"**/.svn\"/>\n");
		sb.append("                <exclude name=\"**/.git\"/>\n");
		sb.append("            </fileset>\n");
		sb.append("        </copy>\n");
		
		return sb.toString();
	}

	private static String createAntCopyStatementForDirectories ( ProjectInfo pi, 
			String fromAll, String toAll,
			String fromHot, String toHot, String prefix )
	{
		fromAll = updateProjectDir ( pi, fromAll );
		fromHot = updateProjectDir ( pi, fromHot );
		
		StringBuffer sb = new StringBuffer ();
		
		if ( pi.getSupportsHotDeploy() )
		{
			
			sb.append("        <copy todir=\"" + toAll + "\">\n");
			sb.append("            <fileset dir=\"" + fromAll + "\">\n");
			sb.append("                <include name=\"**/**\"/>\n");
			boolean asteriskNoPrefixOccurred = false;
			for ( ProjectInfo.HotDeploymentPackage hdp: pi.getHotDeploymentPackages() )
			{
				String packageName = hdp.getName();
				if ( ! "*".equals(packageName) ) 
				{
					packageName = packageName.replace('.', '/');
					String path = prefix + packageName + "/**"; 
					path = ValueManager.encodeIntoValidFileName(path, false);
					sb.append("                <exclude name=\"" + path + "\"/>\n");
				}
				else
				{
					String path = null;
					if ( prefix.length() == 0 )
					{
						path = "**/**";
						asteriskNoPrefixOccurred = true;
					}
					else
					{
						path = prefix + "**"; 
					}
					path = ValueManager.encodeIntoValidFileName(path, false);
					sb.append("                <exclude name=\"" + path + "\"/>\n");
				}
			}
			sb.append("                <exclude name=\"**/.svn\"/>\n");
			sb.append("                <exclude name=\"**/.git\"/>\n");
			sb.append("            </fileset>\n");
			sb.append("        </copy>\n");
			// In that case the normal copy text is discarded and only the hot copy remains.
			if ( asteriskNoPrefixOccurred )
				sb = new StringBuffer ();
			
			sb.append("        <copy todir=\"" + toHot + "\">\n");
			sb.append("            <fileset dir=\"" + fromHot + "\">\n");
			// Includes are relative to fromHot, which already points into the classes tree, so
			// they carry no prefix; * includes the whole tree.
			for ( ProjectInfo.HotDeploymentPackage hdp: pi.getHotDeploymentPackages() )
			{
				String packageName = hdp.getName();
				if ( ! "*".equals(packageName) ) 
				{
					packageName = packageName.replace('.', '/');
					String path = packageName + "/**"; 
					path = ValueManager.encodeIntoValidFileName(path, false);
					sb.append("                <include name=\"" + path + "\"/>\n");
				}
				else
				{
					String path = null;
					path = "**/**"; 
					path = ValueManager.encodeIntoValidFileName(path, false);
					sb.append("                <include name=\"" + path + "\"/>\n");
				}
			}
			sb.append("                <exclude name=\"**/.svn\"/>\n");
			sb.append("                <exclude name=\"**/.git\"/>\n");
			sb.append("            </fileset>\n");
			sb.append("        </copy>\n");
			
		}
		else
		{
			// Without hot deployment the hot arguments and prefix are unused and one full copy is
			// made.
			sb.append("        <copy todir=\"" + toAll + "\">\n");
			sb.append("            <fileset dir=\"" + fromAll + "\">\n");
			sb.append("                <include name=\"**/**\"/>\n");
			sb.append("                <exclude name=\"**/.svn\"/>\n");
			sb.append("                <exclude name=\"**/.git\"/>\n");
			sb.append("            </fileset>\n");
			sb.append("        </copy>\n");
		}
		
		return sb.toString();
	}

	
}
