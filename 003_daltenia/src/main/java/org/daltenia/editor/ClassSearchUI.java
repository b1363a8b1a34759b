/*
 * Page bean for a class search dialog: the user enters text, the matching bean nodes from a
 * BeanBrowser are shown as sorted grid rows, and executing a row hands its node to a listener.
 * prepare must be called first, since onSearchTextAction searches through the browser it stores
 * and onRowExecute reports to the listener it stores.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.PageBean;

@CCGenClass(expressionBase = "#{t.ClassSearchUI}")
public class ClassSearchUI extends PageBean implements Serializable
{
    public String getPageName()
    {
        return "/editor/classsearch.jsp";
    }

    public String getRootExpressionUsedInPage()
    {
        return "#{t.ClassSearchUI}";
    }

    /**
     * Callback told which bean node the user executed in the result grid.
     */
    public static interface IListener
    {
        public void reactOnBeanNodeSelected(BeanBrowser.BeanNode beanNode);
    }

    private IListener m_listener;

    public class GridItem extends FIXGRIDItem implements Serializable, Comparable<GridItem>
    {
        BeanBrowser.BeanNode i_beanNode;

        private GridItem(BeanBrowser.BeanNode beanNode)
        {
            i_beanNode = beanNode;
        }

        public String getName()
        {
            return i_beanNode.getText();
        }

        public BeanBrowser.BeanNode getBeanNode()
        {
            return i_beanNode;
        }

        public void onRowSelect()
        {

        }

        /**
         * Does nothing when no listener was passed to prepare.
         */
        public void onRowExecute()
        {
            if (m_listener != null)
            {
                m_listener.reactOnBeanNodeSelected(i_beanNode);
            }
        }

        /**
         * Orders by node text and breaks ties by package name, treating null as "" on both sides;
         * e.g. two "Item" nodes in "a.x" and "b.y" sort with "a.x" first.
         */
        @Override
        public int compareTo(ClassSearchUI.GridItem o)
        {
            String s1 = getName();
            String s2 = o.getName();
            if (s1 == null)
                s1 = "";
            if (s2 == null)
                s2 = "";
            int result = s1.compareTo(s2);
            if (result != 0)
                return result;
            s1 = i_beanNode.getBeanPackageName();
            s2 = o.i_beanNode.getBeanPackageName();
            if (s1 == null)
                s1 = "";
            if (s2 == null)
                s2 = "";
            return s1.compareTo(s2);
        }
    }

    String m_searchText;

    FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding<GridItem>();

    BeanBrowser m_beanBrowser;

    public ClassSearchUI()
    {
        super();
    }

    public void prepare(BeanBrowser beanBrowser, IListener listener)
    {

        m_beanBrowser = beanBrowser;
        m_listener = listener;
    }

    /**
     * Blank or whitespace-only text leaves the previous results in place; otherwise the grid is
     * cleared, refilled from searchBeans and sorted with GridItem.compareTo.
     */
    public void onSearchTextAction(ActionEvent event)
    {
        if (m_searchText == null || m_searchText.trim().length() == 0)
            return;

        List<BeanBrowser.BeanNode> bns = m_beanBrowser.searchBeans(m_searchText);

        m_grid.getItems().clear();
        for (BeanBrowser.BeanNode bn : bns)
        {
            m_grid.getItems().add(new GridItem(bn));
        }
        Collections.sort(m_grid.getItems());
    }

    public String getSearchText()
    {
        return m_searchText;
    }

    public void setSearchText(String value)
    {
        m_searchText = value;
    }

    public FIXGRIDListBinding<GridItem> getGrid()
    {
        return m_grid;
    }

}
