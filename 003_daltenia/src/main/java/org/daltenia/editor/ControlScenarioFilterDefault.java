/*
 * Lets every control and attribute through by overriding both filter methods to return their input
 * lists as given, so the map, the sets and the flag are never consulted.
 */
package org.daltenia.editor;

import java.util.List;

/**
 * Filter that accepts all controls and all attributes.
 */
public class ControlScenarioFilterDefault
    extends ControlScenarioFilter
{
    public ControlScenarioFilterDefault()
    {
        super(false);
    }

    @Override
    public List<ControlArrangement.FolderControls> filterFolderControls(
        List<ControlArrangement.FolderControls> folderControlsList)
    {
        // The same list instance is returned, so changes a caller makes to the result also change
        // the input.
        return folderControlsList;
    }

    @Override
    public List<String> filterAttributeNames(String controlName, List<String> attributes)
    {
        return attributes;
    }
}
