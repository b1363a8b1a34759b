// Stand-in for the UI framework's set-up for programs that run without a servlet: gives the thread a dialog session in the system temp directory.
package org.daltenia.jsfserver.session;

import java.io.File;

import org.daltenia.jsfserver.util.HttpSessionAccess;

public class UsageWithoutSessionContext
{
    public static void initUsageWithoutSessionContext()
    {
        if (HttpSessionAccess.getCurrentDialogSession() == null)
            HttpSessionAccess.openDialogSession(new File(System.getProperty("java.io.tmpdir")));
    }
}
