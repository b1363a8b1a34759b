/*
 * Collects every value-reference expression found in a tree of editor control nodes and lets the
 * user point all of them at a different bean expression. prepare must run first: it stores the
 * project, root node and listener, walks the tree once to fill the expression sets, and rebuilds
 * the sorted grid from them. Program expressions are the dispatcher name plus the first segment,
 * for example "#{d.BeanUI}". onApplyAction validates the chosen target, walks the same tree again
 * rewriting attribute values in place, reports through the status bar and then notifies the
 * listener.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.ISetId;
import org.daltenia.jsfserver.defaultscreens.IdTextSelection;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.BaseComponentTag;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.PageBean;

@CCGenClass (expressionBase="#{t.ExpressionManagerUI}")
public class ExpressionManagerUI extends PageBean implements Serializable
{
    // Notified on apply or cancel; may be null, so both action methods check it before calling.
    private IListener m_listener;
    
    ProjectInfo m_projectInfo;
    
    // Replacement expression for the program expression; prepare presets it only when exactly one
    // program expression exists, and apply requires the "#{...}" form.
    String m_expressionToBeUsed;
    
    public interface IListener
    {
        public void reacOnApply();
        
        public void reacOnCancel();
    }
    
    // One grid row per collected expression; compareTo orders rows by expression text for the sort
    // in prepare, and a null expression would throw there.
    public class GridItem extends FIXGRIDItem implements Serializable, Comparable<GridItem>
    {
        String i_expression;

        public String getExpression()
        {
            return i_expression;
        }

        public void setExpression(String value)
        {
            i_expression = value;
        }

        @Override
        public int compareTo(GridItem o)
        {
            return i_expression.compareTo(o.i_expression);
        }
    }
    
    FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding<GridItem>();
    
    Editor.ControlNode m_rootNode;
    
    // Raw attribute values recognised as value references, before any rewriting.
    Set<String> m_expressions = new HashSet<String>();

    // Distinct program expressions derived by findProgramExpression, offered as choices in
    // onExpressionToBeUsedAction.
    Set<String> m_programExpressions = new HashSet<String>();

    public String getPageName()
    {
        return "/editor/expresssionmanager.jsp";
    }

    public String getRootExpressionUsedInPage()
    {
        return "#{t.ExpressionManagerUI}";
    }

    public void prepare(ProjectInfo projectInfo, Editor.ControlNode rootNode, IListener listener)
    {
        m_projectInfo = projectInfo;
        m_rootNode = rootNode;
        m_listener = listener;
        analyseExpressions(m_rootNode);
        // The grid is cleared and refilled from a HashSet, whose iteration order is arbitrary, so
        // the sort below gives a stable alphabetical order.
        m_grid.getItems().clear();
        for ( String expression : m_expressions )
        {
            GridItem gi = new GridItem();
            gi.i_expression = expression;
            m_grid.getItems().add(gi);
        }
        Collections.sort(m_grid.getItems());
        // With zero or several candidates the previous value of m_expressionToBeUsed is kept and
        // the user must choose or type one.
        if ( m_programExpressions.size() == 1)
            m_expressionToBeUsed = m_programExpressions.iterator().next();
    }
    
    public String getExpressionToBeUsed ()
    {
        return m_expressionToBeUsed;
    }
    
    public void setExpressionToBeUsed(String value) 
    {
        m_expressionToBeUsed = value;
    }
    
    public FIXGRIDListBinding<GridItem> getGrid()
    {
        return m_grid;
    }
    
    public void onCancelAction ( ActionEvent event)
    {
        if ( m_listener != null )
            m_listener.reacOnCancel();
    }
    
    public void onExpressionToBeUsedAction ( ActionEvent event )
    {
        // Each program expression is both the id and the display text of a line, so the id column
        // is hidden and the callback stores the chosen text directly.
        IdTextSelection idts = IdTextSelection.createInstance();
        for ( String pe : m_programExpressions)
        {
            idts.addLine(pe, pe);
        }
        idts.setRenderIdColumn(false);
        idts.setCallBack(new ISetId ()
            {
                public void setId(String id)
                {
                    m_expressionToBeUsed = id;
                }
            });
        
    }
    
    public void onApplyAction ( ActionEvent event )
    {
        try
        {
            // Each failed check throws, and the catch below shows its message in the status bar;
            // nothing is rewritten and the listener is not called.
            if ( m_expressionToBeUsed == null )
                throw new Exception ("Expression to be used is not defined");
            if(!m_expressionToBeUsed.startsWith("#{"))
                throw new Exception ("Expression must start with #{");
            if(!m_expressionToBeUsed.endsWith("}"))
                throw new Exception ("Expression must end with }");
            applyNewExpression( m_rootNode);
            Statusbar.outputSuccess("All expressions now refer to: " + m_expressionToBeUsed);
            if ( m_listener != null )
                m_listener.reacOnApply();
        }
        catch ( Throwable t )
        {
            Statusbar.outputAlert(t.getMessage());
        }
    }

    public String getPageNamePlaceHolder ()
    {
        return "e.g. #{d.BeanClassUI}";
    }

    // Depth-first rewrite: for dispatcher "d", value "#{d.BeanUI.name}" gives program expression
    // "#{d.BeanUI}"; dropping the closing brace from it and from target "#{d.OtherUI}" turns the
    // value into "#{d.OtherUI.name}".
    private void applyNewExpression(Editor.ControlNode node)
    {
        for (Editor.AttributeValue av : node.getAttributes())
        {
            String attribute = av.getAttribute();
            String value = av.getRawValue();
            if (attribute != null && value != null)
            {
                if (BaseComponentTag.checkIfIsValueReference(attribute, value))
                {
                    m_expressions.add(value);
                    String programExpression = findProgramExpression (value);
                    if ( programExpression != null)
                    {
                        String from = programExpression.substring(0, programExpression.length()-1);
                        String to = m_expressionToBeUsed.substring(0, m_expressionToBeUsed.length()-1);
                        // String.replace swaps every occurrence of the prefix in the value, not
                        // only the leading one.
                        value = value.replace(from, to);
                        av.setValue(value);
                    }
                }
            }
        }

        for (Object o : node.getChildNodes())
        {
            // Children are cast to Editor.ControlNode; any other child type throws
            // ClassCastException.
            Editor.ControlNode child = (Editor.ControlNode) o;
            applyNewExpression(child);
        }

    }

    // Depth-first scan that fills both expression sets; the sets are only added to here, so
    // duplicates collapse.
    private void analyseExpressions(Editor.ControlNode node)
    {
        for (Editor.AttributeValue av : node.getAttributes())
        {
            String attribute = av.getAttribute();
            String value = av.getRawValue();
            if (attribute != null && value != null)
            {
                if (BaseComponentTag.checkIfIsValueReference(attribute, value))
                {
                    m_expressions.add(value);
                    String programExpression = findProgramExpression (value);
                    if ( programExpression != null)
                        m_programExpressions.add (programExpression);
                }
            }
        }

        for (Object o : node.getChildNodes())
        {
            Editor.ControlNode child = (Editor.ControlNode) o;
            analyseExpressions(child);
        }

    }

    // For dispatcher "d" and "#{d.BeanUI.name}", the prefix "#{d." has length 4, the next dot is
    // at index 10, and the result is "#{d.BeanUI}"; without a further dot the closing brace marks
    // the end instead. Values not starting with the prefix, or with neither a dot nor a brace
    // after it, give null.
    private String findProgramExpression(String expression)
    {
        String dispName = m_projectInfo.getDispatchername();
        String dispPrefix = "#{" + dispName + ".";
        if (expression.startsWith(dispPrefix))
        {
            int secondDot = expression.indexOf(".", dispPrefix.length());
            if (secondDot < 0)
                secondDot = expression.indexOf("}", dispPrefix.length());
            if (secondDot > 0)
            {
                return expression.substring(0, secondDot) + "}";
            }

        }
        return null;
    }

}
