/*
 * Command-line entry that sets up use without a session context, then passes a project directory
 * and a generation directory to LogicComponentDocu.generateTextContentForRAG.
 */
package org.daltenia.editor.ccref;

import org.daltenia.editor.LogicComponentDocu;
import org.daltenia.jsfserver.session.UsageWithoutSessionContext;

public class CreateCCRefTextDocu
{
  public static void main(String[] args)
  {
    UsageWithoutSessionContext.initUsageWithoutSessionContext();
    // Arguments beyond the first two are ignored.
    if (args == null || args.length < 2)
    {
      throw new Error("Parameter 1: Project directory\nParameter2: Generation directory");
    }
    else
    {
      LogicComponentDocu.generateTextContentForRAG(args[0], args[1]);      
    }
    System.out.println("FINISHED");
  }
}
