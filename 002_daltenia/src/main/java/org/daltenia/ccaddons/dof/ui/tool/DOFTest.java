package org.daltenia.ccaddons.dof.ui.tool;

import java.io.File;

/**
 * Project info for trying the DOF tool without a project (layout editor preview): directories
 * below the temp directory.
 */
public class DOFTest
{
    public static DOFProjectInfo testCreateProjectInfo()
    {
        File root = new File(System.getProperty("java.io.tmpdir"), "doftest");
        File src = new File(root, "src");
        src.mkdirs();
        return new DOFProjectInfo(src.getAbsolutePath(), new File(root, "WebContent").getAbsolutePath(), new DOFProjectInfo.ICallBack()
        {
            public ClassLoader getClassLoaderForJDBC()
            {
                return DOFTest.class.getClassLoader();
            }
        });
    }
}
