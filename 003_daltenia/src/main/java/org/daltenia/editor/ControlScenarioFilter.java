/*
 * Decides which controls and which of their attributes a scenario offers, from a per-control map
 * of ControlFilterInfo entries, a global set of blocked attribute names and a flag for controls
 * that have no entry. filterFolderControls rebuilds each folder from a copy without controls,
 * keeps the controls that pass checkIfControlIsSupported and drops folders left empty.
 * filterAttributeNames keeps, in their order, the attributes that pass
 * checkIfAttributeIsSupported. Subclasses fill the map and the sets in their constructors.
 */
package org.daltenia.editor;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collecting the filter information as defined in 
 * IControlScenarioFilter
 * 
 * @see IControlScenarioFilter for description of these attributes
 */
@XmlRootElement
public class ControlScenarioFilter
    implements Serializable, IControlScenarioFilter
{

    /**
     * A per-control rule: i_accept admits or blocks the control, and the two sets override the
     * global attribute rule for this control only.
     */
    public static class ControlFilterInfo
        implements Serializable
    {

        String i_controlName;

        /**
         * Defaults to true, so the no-argument constructor produces an accepting entry.
         */
        boolean i_accept = true;

        Set<String> i_acceptedAttributeNames = new HashSet();

        Set<String> i_notAcceptedAttributeNames = new HashSet();

        public ControlFilterInfo()
        {
            this(true);
        }

        public ControlFilterInfo(boolean accept)
        {
            i_accept = accept;
        }
    }

    /**
     * When true a control without an entry is rejected; when false it is accepted.
     */
    boolean m_onlyAcceptControlsWithControlFilterInfo = true;

    Set<String> m_notAcceptedAttributeNames = new HashSet();

    Set<String> m_acceptedAttributeNames = new HashSet();

    /**
     * Keyed by the full tag name including its prefix, as in "t:button".
     */
    Map<String, ControlFilterInfo> m_controlFilterInfos = new HashMap();

    public ControlScenarioFilter(boolean onlyAcceptControlsWithControlFilterInfo)
    {
        m_onlyAcceptControlsWithControlFilterInfo = onlyAcceptControlsWithControlFilterInfo;
    }

    public Set<String> getNotAcceptedAttributeNames() {
        return m_notAcceptedAttributeNames;
    }

    public void setNotAcceptedAttributeNames(Set<String> notAcceptedAttributeNames) {
        m_notAcceptedAttributeNames = notAcceptedAttributeNames;
    }

    public Set<String> getAcceptedAttributeNames() {
        return m_acceptedAttributeNames;
    }

    public void setAcceptedAttributeNames(Set<String> acceptedAttributeNames) {
        m_acceptedAttributeNames = acceptedAttributeNames;
    }

    public Map<String, ControlFilterInfo> getControlFilterInfos() {
        return m_controlFilterInfos;
    }

    public void setControlFilterInfos(Map<String, ControlFilterInfo> controlFilterInfos) {
        m_controlFilterInfos = controlFilterInfos;
    }

    @Override
    public List<ControlArrangement.FolderControls> filterFolderControls(
        List<ControlArrangement.FolderControls> folderControlsList)
    {
        List<ControlArrangement.FolderControls> result = new ArrayList();
        for (ControlArrangement.FolderControls fcs : folderControlsList)
        {
            // Kept controls are added to the copy, so the input list is only read.
            ControlArrangement.FolderControls newFcs = fcs.createCloneWithoutBelows();
            for (String below : fcs.getBelows())
            {
                boolean isSupported = checkIfControlIsSupported(below);
                if (isSupported == true)
                {
                    newFcs.getBelows().add(below);
                }
            }
            // A folder whose controls were all rejected is left out, so no empty category reaches
            // the caller.
            if (newFcs.getBelows().size() > 0)
            {
                result.add(newFcs);
            }
        }
        return result;
    }

    @Override
    public List<String> filterAttributeNames(String controlName, List<String> attributes)
    {
        List<String> result = new ArrayList();
        for (String attribute : attributes)
        {
            boolean isSupported = checkIfAttributeIsSupported(controlName, attribute);
            if (isSupported == true)
            {
                result.add(attribute);
            }
        }
        return result;
    }

    public boolean checkIfControlIsSupported(String controlName)
    {
        // An explicit entry always decides first; the flag applies only to controls without one.
        ControlFilterInfo cfi = m_controlFilterInfos.get(controlName);
        if (cfi != null)
        {
            if (cfi.i_accept)
            {
                // positively accepted;
                return true;
            }
            else
            {
                // positively blocked;
                return false;
            }
        }
        // With the flag set, "t:clock" in the Android filter is accepted through its entry, while
        // "t:activex", which has no entry, is rejected here.
        if (m_onlyAcceptControlsWithControlFilterInfo)
        {
            // not listed means not accepted
            return false;
        }
        return true;
    }

    public boolean checkIfAttributeIsSupported(String controlName, String attributeName)
    {
        // Checked in order: the control's accepted set, then the control's blocked set, then the
        // global blocked set; anything left is accepted.
        ControlFilterInfo cfi = m_controlFilterInfos.get(controlName);
        if (cfi != null)
        {
            // first check control specific inclusion/exclusion list
            if (cfi.i_acceptedAttributeNames.contains(attributeName))
            {
                // A control-specific acceptance wins even over the global blocked set and over the
                // control's own blocked set.
                return true;
            }
            if (cfi.i_notAcceptedAttributeNames.contains(attributeName))
            {
                return false;
            }
        }
        // Applies to every control, including controls without an entry.
        if (m_notAcceptedAttributeNames.contains(attributeName))
        {
            return false;
        }
        return true;
    }

}
