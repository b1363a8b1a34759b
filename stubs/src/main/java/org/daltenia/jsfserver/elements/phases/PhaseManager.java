// Stand-in for the UI framework's phase manager: keeps the tasks to run once the current response is rendered.
package org.daltenia.jsfserver.elements.phases;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.jsfserver.elements.ThreadData;

public class PhaseManager
{
    public static void runAfterRenderResponsePhase(Runnable task)
    {
        ThreadData.getInstance().getAfterRenderResponseTasks().add(task);
    }

    /**
     * Called when the response was rendered: runs the tasks in the order they were given.
     */
    public static void processRenderResponseEnd()
    {
        List<Runnable> tasks = ThreadData.getInstance().getAfterRenderResponseTasks();
        List<Runnable> copy = new ArrayList<Runnable>(tasks);
        tasks.clear();
        for (Runnable task : copy)
            task.run();
    }
}
