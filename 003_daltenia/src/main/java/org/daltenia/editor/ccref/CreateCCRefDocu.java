/*
 * Command-line entry point: it sets up a context for running without an HTTP session, checks for
 * two arguments, then passes the project directory and the generation directory to
 * LogicComponentDocu.generateAllForBuild and prints FINISHED.
 */
package org.daltenia.editor.ccref;

import org.daltenia.editor.LogicComponentDocu;
import org.daltenia.jsfserver.session.UsageWithoutSessionContext;

public class CreateCCRefDocu
{
    public static void main(String[] args)
    {
        UsageWithoutSessionContext.initUsageWithoutSessionContext();
        if (args == null || args.length < 2)
        {
            throw new Error("Parameter 1: Project directory\nParameter2: Generation directory");
        }
        LogicComponentDocu.generateAllForBuild(args[0], args[1]);
        System.out.println("FINISHED");
    }
}
