/*
 * Collects tool descriptions from every /ccrepostools.xml resource that the given class loader can
 * see. readCurrentCCReposTools turns each string it reads into a ReposToolsInfo. The other two
 * methods call it and merge the per-file lists, so every call reads the resources again.
 */
package org.daltenia.editor.repostool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.daltenia.editor.util.JAXBUtil;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.log.CLog;

/**
 * Read information about tools of the CC Frameworks
 */
public class ReposTool
{
    public static List<ReposToolsInfo> readCurrentCCReposTools( ClassLoader cl )
    {
        List<ReposToolsInfo> result = new ArrayList<ReposToolsInfo>();
        ClassloaderReader clr = new ClassloaderReader( cl );
        List<String> files = clr.readUTF8Files( "/ccrepostools.xml", false );
        if ( files != null )
        {
            for ( String file : files )
            {
                try
                {
                    // Each string is unmarshalled on its own, so one file maps to one
                    // ReposToolsInfo.
                    ReposToolsInfo rts = JAXBUtil.unmarshalSimpleObject( file, ReposToolsInfo.class );
                    if ( rts != null )
                        result.add( rts );
                }
                catch ( Throwable t )
                {
                    CLog.L.log( CLog.LL_INF, "Problem reading repos tools: " + file, t );
                }
            }
        }
        return result;
    }

    public static List<ReposToolInfo> readCurrentReposTools( ClassLoader cl )
    {
        List<ReposToolInfo> result = new ArrayList<ReposToolInfo>();
        List<ReposToolsInfo> ccReposTools = readCurrentCCReposTools( cl );
        for ( ReposToolsInfo ccReposTool : ccReposTools )
        {
            result.addAll( ccReposTool.getTools() );
        }
        // Sorts the merged tools by name through ReposToolInfo.compareTo; resources below keep
        // file order and document order instead.
        Collections.sort( result );
        return result;
    }

    public static List<ReposNodeResourceInfo> readCurrentReposResources( ClassLoader cl )
    {
        List<ReposNodeResourceInfo> result = new ArrayList<ReposNodeResourceInfo>();
        List<ReposToolsInfo> ccReposTools = readCurrentCCReposTools( cl );
        for ( ReposToolsInfo ccReposTool : ccReposTools )
        {
            result.addAll( ccReposTool.getResources() );
        }
        return result;
    }
}
