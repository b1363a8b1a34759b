/*
 * Fills a newly created control from the control template read for the project and the tag name.
 * For a repository control description, the template's attributes are copied and its child
 * templates are turned into child descriptions, recursing through the whole template tree. For an
 * editor node, the attributes are set and one sub-tag per child template is added through the
 * editor. A node without a template only gets "shownullcontent" set to "true" when its component
 * declares that attribute.
 */
package org.daltenia.editor;

import org.daltenia.editor.controltemplates.ControlTemplate;
import org.daltenia.editor.controltemplates.ControlTemplateAttribute;
import org.daltenia.editor.controltemplates.ControlTemplateLogic;
import org.daltenia.editor.reposlink.api.ReposControlAttributeInfo;
import org.daltenia.editor.reposlink.api.ReposControlInfo;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.elements.ICCComponentProperties;

public class EditorControlInitializer
{
    public static void intializeReposControlInfo (ProjectInfo pi, ReposControlInfo rci)
    {
        ControlTemplate template = ControlTemplateLogic.readControlTemplate(pi, rci.getTagName());
        if (template != null)
            initializeReposControlInfo(rci, template);
    }
    
    public static void initializeControlNode (Editor editor, Editor.ControlNode newNode)
    {
        ControlTemplate template = ControlTemplateLogic.readControlTemplate(editor.getProjectInfo(), newNode.getTag());
        if (template != null)
            initializeControlNode (editor, newNode, template);
        else
        {
            // default behaviour without template: if the component supports the
            // shownullcontent attribute, then that attribute is set to "true"
            if (componentContainsShownullcontent (newNode))
                newNode.setAttribute (ICCComponentProperties.ATT_shownullcontent, "true");
        }
    }
    
    /**
     * Recurses through the child templates, so nested templates produce matching nested
     * `ReposControlInfo` entries, each with its template's attributes.
     */
    private static void initializeReposControlInfo (ReposControlInfo rci, ControlTemplate template)
    {
        for (ControlTemplateAttribute att : template.getAttributes())
        {
            ReposControlAttributeInfo rcai = new ReposControlAttributeInfo ();
            rcai.setName(att.getName());
            rcai.setValue(att.getValue());
            rci.getAttributes().add(rcai);
        }
        for (ControlTemplate childTemplate : template.getChildControls())
        {
            ReposControlInfo childRci = new ReposControlInfo ();
            childRci.setTagName(childTemplate.getTagName());
            rci.getChildControls().add(childRci);
            initializeReposControlInfo (childRci, childTemplate);
        }
    }
    
    private static void initializeControlNode (Editor editor, Editor.ControlNode newNode, ControlTemplate template)
    {
        for (ControlTemplateAttribute att : template.getAttributes())
        {
            newNode.setAttribute(att.getName(), att.getValue());
        }
        // Only the child's tag name is passed on; the child template's own attributes and children
        // are not applied here.
        for (ControlTemplate child : template.getChildControls())
        {
            editor.addSubTagFromOutsideEditor(newNode, child.getTagName(), false);
        }
    }
    
    /**
     * Any exception, such as a null `ComponentInfo` for an unknown tag, is treated as "not
     * supported", so the default attribute is simply not set.
     */
    private static boolean componentContainsShownullcontent (Editor.ControlNode newNode)
    {
        try
        {
            ComponentRepository repos = ComponentRepository.getDesignTimeInstance(newNode.getTagPrefix());
            ComponentRepository.ComponentInfo ci = repos.getComponentInfo(newNode.getTagName());
            if (! ci.getAttributes().contains(ICCComponentProperties.ATT_shownullcontent))
                return false;
            return true;
        }
        catch (Throwable t)
        {
            return false;
        }
    }
}
