package org.daltenia.editor;

import java.util.List;

/**
 * with this control scenario filter can potentially modify the contents of the
 * control arrangement (= ControlArrangement class)
 */
public interface IControlScenarioFilter
{
    /**
     * the method receives the list of available folder controls and can
     * potentially manipulate it and return the manipulated list back
     * 
     * @param folderControls
     * @return the list of folder controls to be used
     */
    public List<ControlArrangement.FolderControls> filterFolderControls(List<ControlArrangement.FolderControls> folderControls);

    /**
     * the method receives the list of possible attributes for a specific control
     * ... and it can change that list
     * 
     * @param controlName
     * @param attributeNames
     * @return the list of attribute names to be used
     */
    public List<String> filterAttributeNames(String controlName, List<String> attributeNames);

}
