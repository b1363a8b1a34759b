/*
 * Lets the user pick an object type from the project's file tree, edit its list of properties in a
 * grid and save it through the design-time repository. prepare must run first: it resets the
 * edited type and the grid, and wires the tree's callbacks, each of which ends in openObjectType.
 * The grid rows wrap the type's own DOFPropertyType objects, and after every change to the type's
 * list fillProperties rebuilds the rows from it. While no type is open, each action returns
 * without doing anything.
 */
package org.daltenia.ccaddons.dof.ui;

import java.io.File;
import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.dof.DOFENUMDataClass;
import org.daltenia.ccaddons.dof.DOFObjectType;
import org.daltenia.ccaddons.dof.DOFPropertyType;
import org.daltenia.ccaddons.dof.ui.tool.DOFProjectInfo;
import org.daltenia.ccaddons.dof.ui.tool.DOFToolLogic;
import org.daltenia.ccaddons.dof.util.DOFRepository;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Edits the object types of a project: the tree of object type files on the left; the selected
 * object type with its properties on the right, where properties are added and removed and the
 * object type is saved (the listener is then told).
 */
@CCGenClass(expressionBase = "#{d.DOFTool}")
public class DOFTool
    extends PageBeanComponent
    implements Serializable
{
    /**
     * Called after the repository's save call returns; prepare may pass null, which onSaveAction
     * checks for.
     */
    public interface IListener
    {
        public void reactOnObjectTypeSaved();
    }

    /**
     * A grid row for one property; as a non-static inner class, each row also holds a reference to
     * its DOFTool.
     */
    public class PropertyItem
        extends FIXGRIDItem
        implements Serializable
    {
        /**
         * The object from the type's property list itself, which onRemovePropertyAction hands back
         * to that list's remove.
         */
        DOFPropertyType i_propertyType;

        PropertyItem(DOFPropertyType propertyType)
        {
            i_propertyType = propertyType;
        }

        public DOFPropertyType getPropertyType()
        {
            return i_propertyType;
        }
    }

    private IListener m_listener;

    DOFProjectInfo m_dofProjectInfo;

    /**
     * Created once with the bean; prepare prepares it again rather than replacing it.
     */
    DOFToolXMLTree m_treeUI = new DOFToolXMLTree();

    DOFObjectType m_objectType;

    FIXGRIDListBinding<PropertyItem> m_properties = new FIXGRIDListBinding<PropertyItem>();

    public String getRootExpressionUsedInPage()
    {
        return "#{d.DOFTool}";
    }

    public void prepare(DOFProjectInfo dofProjectInfo, IListener listener)
    {
        m_dofProjectInfo = dofProjectInfo;
        m_listener = listener;
        // Drops the previous project's type and rows so the actions stay inert until the tree
        // opens a type.
        m_objectType = null;
        m_properties.getItems().clear();
        m_treeUI.prepare(dofProjectInfo, new DOFToolXMLTree.IListener()
        {
            // Selecting and executing a file do the same: the file name is turned into an object
            // type name, and that type is opened.
            public void reactOnXMLFileSelection(String filename)
            {
                openObjectType(DOFToolLogic.getObjectTypeNameFromFile(m_dofProjectInfo, new File(filename)));
            }

            public void reactOnXMLFileExecution(String filename)
            {
                openObjectType(DOFToolLogic.getObjectTypeNameFromFile(m_dofProjectInfo, new File(filename)));
            }

            // A newly created type arrives as an id, so no conversion from a file name is needed.
            public void reactOnObjectTypeCreation(String objectTypeId)
            {
                openObjectType(objectTypeId);
            }
        });
    }

    public DOFToolXMLTree getTreeUI()
    {
        return m_treeUI;
    }

    /**
     * The object type being edited, null before one is chosen.
     */
    public DOFObjectType getObjectType()
    {
        return m_objectType;
    }

    public FIXGRIDListBinding<PropertyItem> getProperties()
    {
        return m_properties;
    }

    /**
     * Adds a string property with a new id ("property1", "property2", ...).
     */
    public void onNewPropertyAction(ActionEvent event)
    {
        if (m_objectType == null)
        {
            return;
        }
        // The first free number wins. Example: with property1 and property3 present, property1 is
        // taken, so counter moves to 2; property2 is free, so the new property is "property2",
        // named "Property 2".
        int counter = 1;
        while (containsProperty("property" + counter))
        {
            counter++;
        }
        DOFPropertyType pt = new DOFPropertyType();
        pt.setId("property" + counter);
        pt.setName("Property " + counter);
        pt.defineDataClass(DOFENUMDataClass.STRING);
        m_objectType.getProperties().add(pt);
        // The grid holds its own list of rows, so it has to be rebuilt after each change to the
        // type's properties.
        fillProperties();
    }

    public void onRemovePropertyAction(ActionEvent event)
    {
        PropertyItem item = m_properties.getSelectedItem();
        // Without an open type or a selected row, nothing is removed.
        if (m_objectType == null || item == null)
        {
            return;
        }
        m_objectType.getProperties().remove(item.i_propertyType);
        fillProperties();
    }

    public void onSaveAction(ActionEvent event)
    {
        if (m_objectType == null)
        {
            return;
        }
        DOFRepository.designTimeInstance(m_dofProjectInfo).saveObjectType(m_objectType);
        // The status message and the listener are reached only if saveObjectType returns normally.
        Statusbar.outputSuccess("Object type " + m_objectType.getId() + " was saved.");
        if (m_listener != null)
        {
            m_listener.reactOnObjectTypeSaved();
        }
    }

    private void openObjectType(String id)
    {
        // Replaces the edited type, so unsaved changes to the one open before are no longer
        // reachable from this bean.
        m_objectType = DOFRepository.designTimeInstance(m_dofProjectInfo).readObjectType(id, false);
        fillProperties();
    }

    private boolean containsProperty(String id)
    {
        // Linear scan that compares ids exactly, so the check is case-sensitive.
        for (DOFPropertyType pt : m_objectType.getProperties())
        {
            if (id.equals(pt.getId()))
            {
                return true;
            }
        }
        return false;
    }

    private void fillProperties()
    {
        // Cleared first so that a rebuild never leaves duplicate rows.
        m_properties.getItems().clear();
        for (DOFPropertyType pt : m_objectType.getProperties())
        {
            m_properties.getItems().add(new PropertyItem(pt));
        }
    }
}
