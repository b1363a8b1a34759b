/*
 * Builds a palette of draggable component tags: it reads the component overview and turns each
 * paragraph into a bold title row, then one row per line of tag labels, then an 8-high row
 * distance. Everything goes into one pane that becomes the dynamic content. The pane is built once
 * in the constructor, so later changes to the overview show only in a new instance.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.util.ComponentOverview;
import org.daltenia.editor.util.ComponentOverviewLine;
import org.daltenia.editor.util.ComponentOverviewManager;
import org.daltenia.editor.util.ComponentOverviewParagraph;
import org.daltenia.jsfserver.elements.componentnodes.LABELNode;
import org.daltenia.jsfserver.elements.componentnodes.PANENode;
import org.daltenia.jsfserver.elements.componentnodes.ROWDISTANCENode;
import org.daltenia.jsfserver.elements.componentnodes.ROWNode;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedBean;

@CCGenClass(expressionBase = "#{t.ComponentOverviewUI}")
public class ComponentOverviewUI extends WorkpageDispatchedBean implements Serializable
{
    protected ROWDYNAMICCONTENTBinding m_content = new ROWDYNAMICCONTENTBinding();

    public ComponentOverviewUI(IWorkpageDispatcher workpageDispatcher)
    {
        super(workpageDispatcher);
        renderContent();
    }

    public ROWDYNAMICCONTENTBinding getContent()
    {
        return m_content;
    }

    private void renderContent()
    {
        PANENode pane = new PANENode();
        // Distance between the pane's rows, given as text.
        pane.setRowdistance("5");

        ComponentOverview cov = ComponentOverviewManager.readComponentOverview();
        for (ComponentOverviewParagraph cop : cov.getParagraphs())
        {
            ROWNode row = new ROWNode();
            pane.addSubNode(row);

            LABELNode title = new LABELNode();
            title.setText(cop.getTitle());
            title.setFont("size:14;weight:bold");
            row.addSubNode(title);

            for (ComponentOverviewLine col : cop.getLines())
            {
                ROWNode lineRow = new ROWNode();
                pane.addSubNode(lineRow);
                for (String tagName : col.getTagNames())
                {
                    LABELNode tagLabel = new LABELNode();
                    // The two trailing spaces separate neighbouring labels within a line.
                    tagLabel.setText(tagName + "  ");
                    // Tags starting with "t:row" drag as a new row and all others as a new column;
                    // the payload wraps the tag as an empty element, e.g. "t:button" gives
                    // "cceditor_newcol:<t:button/>".
                    if (tagName.startsWith("t:row"))
                    {
                        tagLabel.setDragsend("cceditor_newrow:<" + tagName + "/>");
                    }
                    else
                    {
                        tagLabel.setDragsend("cceditor_newcol:<" + tagName + "/>");
                    }
                    // The colon is replaced after concatenation, so "t:button" maps to
                    // "/editor/images/t_button.gif"; every colon in the path is replaced, not just
                    // the prefix separator.
                    tagLabel.setImage(("/editor/images/" + tagName + ".gif").replace(":", "_"));
                    lineRow.addSubNode(tagLabel);
                }

            }
            ROWDISTANCENode rd = new ROWDISTANCENode();
            rd.setHeight("8");
            pane.addSubNode(rd);
        }

        m_content.setContentNode(pane);
    }

}
