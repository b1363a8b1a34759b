/*
 * The instance being edited is held in two fields, and at most one is set. setShapeInstance and
 * setLineInstance each clear the other field and refill the type and text-anchor choice lists.
 * prepare must run before either setter, because both read the repository. The property getters
 * and setters use the shape when one is set, and otherwise the line, so one of the two setters
 * must run before the page reads them. The arrow choice lists are filled only for lines: when a
 * line is set and when its type changes.
 */
package org.daltenia.ccaddons.diagram.pbc;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ENUMLineArrow;
import org.daltenia.ccaddons.diagram.ENUMTextAnchor;
import org.daltenia.ccaddons.diagram.LineType;
import org.daltenia.ccaddons.diagram.ShapeRepository;
import org.daltenia.ccaddons.diagram.ShapeType;
import org.daltenia.ccaddons.diagram.util.ChartUtils;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Edits the properties of one shape or one line: its type (a shape only among the types of its
 * group), text and text anchor, and a line's arrows. The page's fields write into the instance;
 * onPropertyChangeAction then tells the listener, which hands back the instance to go on with.
 */
@CCGenClass(expressionBase = "#{d.PropertyEditorUI}")
public class PropertyEditorUI extends PageBeanComponent implements Serializable
{
    /**
     * Each propertyChanged returns the instance the editor goes on editing, which replaces the one
     * passed in; reactOnClose answers the close button.
     */
    static public interface IListener
    {
        public ChartShapeInstance propertyChanged(ChartShapeInstance shapeInstance);

        public ChartLineInstance propertyChanged(ChartLineInstance lineInstance);

        public void reactOnClose();
    }

    IListener          m_listener;

    ShapeRepository    m_repository;

    boolean            m_popup         = false;

    boolean            m_editable      = true;

    ChartShapeInstance m_shapeInstance;

    ChartLineInstance  m_lineInstance;

    ValidValuesBinding m_typeVVB       = new ValidValuesBinding();

    ValidValuesBinding m_textAnchorVVB = new ValidValuesBinding();

    ValidValuesBinding m_arrowFromVVB  = new ValidValuesBinding();

    ValidValuesBinding m_arrowToVVB    = new ValidValuesBinding();

    public String getRootExpressionUsedInPage()
    {
        return "#{d.PropertyEditorUI}";
    }

    public void prepare(IListener listener, ShapeRepository repository)
    {
        m_listener = listener;
        m_repository = repository;
    }

    public boolean isPopup()
    {
        return m_popup;
    }

    /**
     * In a popup the page offers a close button.
     */
    public void setPopup(boolean popup)
    {
        m_popup = popup;
    }

    public boolean isEditable()
    {
        return m_editable;
    }

    public void setEditable(boolean editable)
    {
        m_editable = editable;
    }

    public ChartShapeInstance getShapeInstance()
    {
        return m_shapeInstance;
    }

    public void setShapeInstance(ChartShapeInstance shapeInstance)
    {
        // Setting a shape clears the line, so getBoolShape and getBoolLine are never both true.
        m_shapeInstance = shapeInstance;
        m_lineInstance = null;
        m_typeVVB.clear();
        // Offers only the types of the shape's group; when the group lookup is empty, the shape's
        // own type is offered alone, so its current type is still a choice.
        List<ShapeType> shapeTypes = m_repository.findShapeTypesOfSameGroup(shapeInstance.getShapeTypeId());
        if (shapeTypes.isEmpty())
        {
            shapeTypes.add(m_repository.getShapeType(shapeInstance.getShapeTypeId()));
        }
        for (ShapeType shapeType : shapeTypes)
        {
            m_typeVVB.addValidValue(shapeType.getShapeTypeId(), shapeType.getLocalText());
        }
        // Shapes and lines offer different sets of text anchors.
        fillTextAnchorVVB(ENUMTextAnchor.getShapeTextAnchors());
    }

    public ChartLineInstance getLineInstance()
    {
        return m_lineInstance;
    }

    public void setLineInstance(ChartLineInstance lineInstance)
    {
        m_lineInstance = lineInstance;
        m_shapeInstance = null;
        m_typeVVB.clear();
        // A line may switch to any line type in the repository; a shape is limited to its group.
        for (LineType lineType : m_repository.getLineTypes())
        {
            m_typeVVB.addValidValue(lineType.getLineTypeId(), lineType.getLocalText());
        }
        fillTextAnchorVVB(ENUMTextAnchor.getLineTextAnchors());
        // For a shape these lists are left as they were, since only lines have arrows.
        fillArrowVVBs();
    }

    public boolean getBoolShape()
    {
        return m_shapeInstance != null;
    }

    public boolean getBoolLine()
    {
        return m_lineInstance != null;
    }

    public String getTypeId()
    {
        // Needs one of the two setters to have run; with neither instance set this throws.
        return m_shapeInstance != null ? m_shapeInstance.getShapeTypeId() : m_lineInstance.getLineTypeId();
    }

    /**
     * A new line type keeps the arrows only if it allows them, otherwise its first allowed ones
     * are taken.
     */
    public void setTypeId(String typeId)
    {
        if (m_shapeInstance != null)
        {
            // The choice list was limited by setShapeInstance, so the type id is stored as given.
            m_shapeInstance.setShapeTypeId(typeId);
        }
        else
        {
            m_lineInstance.setLineTypeId(typeId);
            // The arrow lists are refilled after the correction, so the choices match the new
            // type.
            ChartUtils.checkAndCorrectArrowTypes(m_repository, m_lineInstance);
            fillArrowVVBs();
        }
    }

    public String getText()
    {
        return m_shapeInstance != null ? m_shapeInstance.getText() : m_lineInstance.getText();
    }

    public void setText(String text)
    {
        if (m_shapeInstance != null)
        {
            m_shapeInstance.setText(text);
        }
        else
        {
            m_lineInstance.setText(text);
        }
    }

    public String getTextAnchor()
    {
        ENUMTextAnchor anchor = m_shapeInstance != null ? m_shapeInstance.getTextAnchor() : m_lineInstance.getTextAnchor();
        // A missing anchor is returned as null rather than a name.
        return anchor != null ? anchor.name() : null;
    }

    /**
     * A shape's text offsets go back to the new anchor's defaults.
     */
    public void setTextAnchor(String textAnchor)
    {
        // valueOf accepts only exact constant names, which is what the choice list offers; null
        // clears the anchor.
        ENUMTextAnchor anchor = textAnchor != null ? ENUMTextAnchor.valueOf(textAnchor) : null;
        if (m_shapeInstance != null)
        {
            m_shapeInstance.setTextAnchor(anchor);
        }
        else
        {
            m_lineInstance.setTextAnchor(anchor);
        }
    }

    public String getArrowFrom()
    {
        // The arrow accessors need a line to be set.
        return m_lineInstance.getArrowFrom() != null ? m_lineInstance.getArrowFrom().name() : null;
    }

    public void setArrowFrom(String arrow)
    {
        // null clears the arrow; any other value must be an ENUMLineArrow constant name.
        m_lineInstance.setArrowFrom(arrow != null ? ENUMLineArrow.valueOf(arrow) : null);
    }

    public String getArrowTo()
    {
        return m_lineInstance.getArrowTo() != null ? m_lineInstance.getArrowTo().name() : null;
    }

    public void setArrowTo(String arrow)
    {
        m_lineInstance.setArrowTo(arrow != null ? ENUMLineArrow.valueOf(arrow) : null);
    }

    public ValidValuesBinding getTypeVVB()
    {
        return m_typeVVB;
    }

    public ValidValuesBinding getTextAnchorVVB()
    {
        return m_textAnchorVVB;
    }

    public ValidValuesBinding getArrowFromVVB()
    {
        return m_arrowFromVVB;
    }

    public ValidValuesBinding getArrowToVVB()
    {
        return m_arrowToVVB;
    }

    public void onPropertyChangeAction(ActionEvent event)
    {
        // The page's fields already wrote into the instance; here the listener is told, and the
        // instance it returns replaces the one being edited.
        if (m_shapeInstance != null)
        {
            m_shapeInstance = m_listener.propertyChanged(m_shapeInstance);
        }
        else if (m_lineInstance != null)
        {
            m_lineInstance = m_listener.propertyChanged(m_lineInstance);
        }
    }

    public void onCloseAction(ActionEvent event)
    {
        // Only the listener reacts; the editor's own state is left as it is.
        m_listener.reactOnClose();
    }

    private void fillTextAnchorVVB(ENUMTextAnchor[] anchors)
    {
        m_textAnchorVVB.clear();
        for (ENUMTextAnchor anchor : anchors)
        {
            // Each value and its shown text are both the constant's name.
            m_textAnchorVVB.addValidValue(anchor.name(), anchor.name());
        }
    }

    /**
     * The arrows the line's type allows; all arrows when it names none.
     */
    private void fillArrowVVBs()
    {
        LineType lineType = m_repository.getLineType(m_lineInstance.getLineTypeId());
        // A line type not found in the repository passes null, which offers every arrow.
        fillArrowVVB(m_arrowFromVVB, lineType != null ? lineType.getAllowedFromArrows() : null);
        fillArrowVVB(m_arrowToVVB, lineType != null ? lineType.getAllowedToArrows() : null);
    }

    private void fillArrowVVB(ValidValuesBinding vvb, List<ENUMLineArrow> allowed)
    {
        vvb.clear();
        for (ENUMLineArrow arrow : ENUMLineArrow.values())
        {
            // A null or empty allowed list means no restriction; either way the entries follow
            // ENUMLineArrow's declaration order, not the order of the allowed list.
            if (allowed == null || allowed.isEmpty() || allowed.contains(arrow))
            {
                vvb.addValidValue(arrow.name(), arrow.name());
            }
        }
    }
}
