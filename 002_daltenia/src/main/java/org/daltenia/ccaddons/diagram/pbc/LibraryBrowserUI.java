/*
 * Builds the library's page content as a node tree when prepare runs, and hands that tree to a
 * dynamic-content binding. Each category and shape type gets an info object in a map keyed by its
 * id. The labels carry expressions, made by pbx, that index those maps, so text and drag are read
 * from the info objects rather than copied into the nodes. Because of this, setEditable takes
 * effect without a rebuild: getDragsend reads m_editable whenever it is called. No content node is
 * set until prepare runs, and each new prepare rebuilds both maps and the pane.
 */
package org.daltenia.ccaddons.diagram.pbc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.daltenia.ccaddons.diagram.ShapeCategory;
import org.daltenia.ccaddons.diagram.ShapeRepository;
import org.daltenia.ccaddons.diagram.ShapeType;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.componentnodes.LABELNode;
import org.daltenia.jsfserver.elements.componentnodes.PANENode;
import org.daltenia.jsfserver.elements.componentnodes.ROWDISTANCENode;
import org.daltenia.jsfserver.elements.componentnodes.ROWNode;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * The shape library: one title row per category, then one row per shape type. While editable, a
 * shape type is dragged with "SHAPETYPE:<shapeTypeId>", which the charting area receives as a drop.
 * Texts and drags are bound, so they follow the view's language and the editable state.
 */
@CCGenClass(expressionBase = "#{d.LibraryBrowserUI}")
public class LibraryBrowserUI extends PageBeanComponent implements Serializable
{
    /**
     * Nothing is reported yet; the drag goes straight to the charting area.
     */
    static public interface IListener
    {
    }

    /**
     * Inner class of this bean; the page reaches each one as categoryInfos['<categoryId>'].
     */
    public class CategoryInfo
    {
        ShapeCategory i_category;

        public CategoryInfo(ShapeCategory category)
        {
            i_category = category;
        }

        public String getText()
        {
            // The text is read on each call, not stored when the content is built.
            return i_category.getLocalText();
        }
    }

    /**
     * An inner class, so getDragsend can read the enclosing bean's m_editable.
     */
    public class ShapeTypeInfo
    {
        ShapeType i_shapeType;

        public ShapeTypeInfo(ShapeType shapeType)
        {
            i_shapeType = shapeType;
        }

        public String getText()
        {
            return i_shapeType.getLocalText();
        }

        /**
         * No drag while the library is not editable.
         */
        public String getDragsend()
        {
            // For example, "SHAPETYPE:box" for a type with id box while editable.
            return m_editable ? "SHAPETYPE:" + i_shapeType.getShapeTypeId() : null;
        }
    }

    IListener                  m_listener;

    ShapeRepository            m_repository;

    /**
     * Starts as true, so shape types can be dragged until setEditable(false) is called.
     */
    boolean                    m_editable       = true;

    ROWDYNAMICCONTENTBinding   m_content        = new ROWDYNAMICCONTENTBinding();

    Map<String, CategoryInfo>  m_categoryInfos  = new HashMap<String, CategoryInfo>();

    Map<String, ShapeTypeInfo> m_shapeTypeInfos = new HashMap<String, ShapeTypeInfo>();

    public String getRootExpressionUsedInPage()
    {
        return "#{d.LibraryBrowserUI}";
    }

    public void prepare(ShapeRepository repository, IListener listener)
    {
        m_repository = repository;
        m_listener = listener;
        renderContent();
    }

    public void setEditable(boolean editable)
    {
        m_editable = editable;
    }

    public ROWDYNAMICCONTENTBinding getContent()
    {
        return m_content;
    }

    public Map<String, CategoryInfo> getCategoryInfos()
    {
        return m_categoryInfos;
    }

    public Map<String, ShapeTypeInfo> getShapeTypeInfos()
    {
        return m_shapeTypeInfos;
    }

    private void renderContent()
    {
        // Both maps are cleared first, so a second prepare with another repository keeps no
        // entries from the first.
        m_categoryInfos.clear();
        m_shapeTypeInfos.clear();
        PANENode pane = new PANENode();
        pane.setRowdistance("5");
        for (ShapeCategory category : m_repository.getCategories())
        {
            m_categoryInfos.put(category.getCategoryId(), new CategoryInfo(category));
            ROWNode row = new ROWNode();
            // Title rows and shape rows are all direct children of the pane, in order; a
            // category's shape rows are not nested under its title row.
            pane.addSubNode(row);
            LABELNode title = new LABELNode();
            title.setText(pbx("categoryInfos['" + category.getCategoryId() + "'].text"));
            title.setFont("weight:bold");
            row.addSubNode(title);

            // Types appear in the order the repository gives for each category. A type listed in
            // two categories gets two rows but one map entry, since the later put replaces the
            // earlier one.
            for (ShapeType shapeType : m_repository.getShapeTypesPerCategory(category))
            {
                m_shapeTypeInfos.put(shapeType.getShapeTypeId(), new ShapeTypeInfo(shapeType));
                ROWNode shapeRow = new ROWNode();
                pane.addSubNode(shapeRow);
                LABELNode label = new LABELNode();
                label.setText(pbx("shapeTypeInfos['" + shapeType.getShapeTypeId() + "'].text"));
                // A type without a library icon shows text only.
                if (shapeType.getLibraryIcon() != null)
                {
                    label.setImage(shapeType.getLibraryIcon());
                }
                label.setDragsend(pbx("shapeTypeInfos['" + shapeType.getShapeTypeId() + "'].dragsend"));
                shapeRow.addSubNode(label);
            }
            // A spacer row follows every category, the last one included.
            ROWDISTANCENode rd = new ROWDISTANCENode();
            rd.setHeight("8");
            pane.addSubNode(rd);
        }
        // The pane is handed to the binding only after it is fully built.
        m_content.setContentNode(pane);
    }
}
