/*
 * Lists the component tags from the runtime tag libraries in a filtered, sorted grid and shows the
 * selected tag's documentation as HTML served through a buffered-content URL. initializeComponents
 * fills the grid when the grid initializes and when the search action fires: it picks a scenario
 * filter by client type, then applies the three prefix toggles, the search text and that filter.
 * Executing a row stores the selection, renders it into m_html and bumps m_counter so
 * getContentURL changes, then fires the scroll-to-top trigger. onGenerateAll writes one page per
 * listed tag, plus a table of contents and a frameset index, into a fixed directory. m_html is
 * shared by the served content, getContent and the generator.
 */
package org.daltenia.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.bufferedcontent.BufferedContentMgr;
import org.daltenia.jsfserver.bufferedcontent.DefaultBufferedContent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.elements.ComponentRepository.ComponentInfo;
import org.daltenia.jsfserver.elements.ComponentRepository.TLDInfo;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.impl.SCROLLPANEComponent;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.file.FileManager;

public class ComponentBrowser
{
    /**
     * Attribute text spliced into the body and link tags of the generated table of contents; it
     * starts and ends with a space so it can sit between other attributes.
     */
    static final String FONTSTYLE = " style=\"font-family: Trebuchet MS\" ";

    /**
     * Grid row wrapping one ComponentInfo; executing it makes that component the one whose
     * documentation is shown.
     */
    public class MyComponent extends FIXGRIDItem
    {
        ComponentInfo i_componentInfo;

        public MyComponent(ComponentInfo componentInfo)
        {
            i_componentInfo = componentInfo;
        }

        public ComponentInfo getCi()
        {
            return i_componentInfo;
        }

        public String getTagName()
        {
            return i_componentInfo.getTagName();
        }

        /**
         * The selection is set first because renderComponentHTML returns without output while
         * m_selComponentInfo is null; the trigger then scrolls the pane back to the top for the
         * new page.
         */
        @Override
        public void onRowExecute()
        {
            m_selComponentInfo = i_componentInfo;
            renderComponentHTML(false);
            m_scrollToTopTrigger.trigger();
        }

    }

    /**
     * Grid binding whose initialize reloads rows from the repositories, so grid setup and the
     * search action share one fill path.
     */
    public class MyComponentGrid extends FIXGRIDListBinding<MyComponent>
    {

        @Override
        public void initialize()
        {
            super.initialize();
            initializeComponents();
        }

    }

    static Set<String> s_generalAttributeSet = new HashSet<String>();

    MyComponentGrid m_components = new MyComponentGrid();

    public FIXGRIDListBinding<MyComponent> getComponents()
    {
        return m_components;
    }

    SCROLLPANEComponent m_scrollpane;

    /**
     * Component whose documentation is currently rendered; stays null until a row is executed.
     */
    ComponentInfo m_selComponentInfo = null;

    Trigger m_scrollToTopTrigger = new Trigger();

    /**
     * Last rendered HTML: MyContent serves its bytes, getContent returns it, and
     * generateComponentList overwrites it once per written page.
     */
    String m_html = null;

    /**
     * Incremented on each render and appended as the query string in getContentURL, so the URL
     * differs for every new page.
     */
    int m_counter = 0;

    /**
     * Serves m_html as UTF-8 text/html; returns null when nothing is rendered yet or the encoding
     * throws.
     */
    public class MyContent extends DefaultBufferedContent
    {

        @Override
        public byte[] getContent()
        {
            try
            {
                if (m_html == null)
                    return null;
                return m_html.getBytes("UTF-8");
            }
            catch (Throwable t)
            {
                return null;
            }
        }

        @Override
        public String getContentType()
        {
            return "text/html";
        }

    }

    MyContent m_content = new MyContent();

    /**
     * Prefix toggles read by initializeComponents; "Rich" covers every tag that starts with
     * neither "ht" nor "ui5".
     */
    boolean m_showRich = true;

    boolean m_showUI5 = false;

    boolean m_showHT = false;

    String m_searchText;

    /**
     * Registers the content object so getContentURL can point at it; any failure during
     * registration is swallowed and construction still completes.
     */
    public ComponentBrowser()
    {
        try
        {
            BufferedContentMgr.add(m_content);
        }
        catch (Throwable t)
        {

        }
    }

    public boolean getShowRich()
    {
        return m_showRich;
    }

    public void setShowRich(boolean value)
    {
        m_showRich = value;
    }

    public boolean getShowUI5()
    {
        return m_showUI5;
    }

    public void setShowUI5(boolean value)
    {
        m_showUI5 = value;
    }

    public boolean getShowHT()
    {
        return m_showHT;
    }

    public void setShowHT(boolean value)
    {
        m_showHT = value;
    }

    public void setSearchText(String value)
    {
        m_searchText = value;
    }

    public String getSearchText()
    {
        return m_searchText;
    }

    /**
     * The constant-first comparison means a null client type gives true; only the exact type
     * "risc" hides the categories.
     */
    public boolean getControlCategoriesVisible()
    {
        if ("risc".equals(HttpSessionAccess.getCurrentClientType()))
            return false;
        return true;
    }

    // control scenario filter when rendering the control documentations
    ControlScenarioFilter m_filter;

    /**
     * Rebuilds the grid using the current search text and toggles; the event itself is not read.
     */
    public void onSearchTextAction(ActionEvent event)
    {
        initializeComponents();
    }

    public void setScrollpane(SCROLLPANEComponent value)
    {
        if (m_scrollpane == value)
            return;
        m_scrollpane = value;
    }

    public SCROLLPANEComponent getScrollpane()
    {
        return m_scrollpane;
    }

    public Trigger getScrollToTopTrigger()
    {
        return m_scrollToTopTrigger;
    }

    /**
     * Example: after three renders the URL ends in "?3"; the number changes only the URL, not the
     * bytes served.
     */
    public String getContentURL()
    {
        return m_content.getURLForBROWSERUsage() + "?" + m_counter;
    }

    public String getContent()
    {
        return m_html;
    }

    /**
     * Generates from the rows currently in the grid, so active toggles and search text limit the
     * output. Rows are split by tag prefix into three groups whose links go into
     * tableofcontent.html; index.html then shows that list in a 300-pixel column beside a frame
     * named RIGHT, which the links target.
     */
    public void onGenerateAll(ActionEvent event)
    {
        StringBuffer sb = new StringBuffer();

        sb.append("<html>");
        sb.append("<head>");
        sb.append("<style type=\"text/css\">");
        sb.append("html * { font-family: Trebuchet MS }");
        sb.append("</style>");
        sb.append("</head>");
        sb.append("<body " + FONTSTYLE + ">");
        // Snapshot of the grid items so the grouping loop works on its own list.
        List<MyComponent> cs = new ArrayList(m_components.getItems());
        List<MyComponent> csRich = new ArrayList<MyComponent>();
        List<MyComponent> csUI5 = new ArrayList<MyComponent>();
        List<MyComponent> csHT = new ArrayList<MyComponent>();
        for (MyComponent c : cs)
        {
            // Same grouping rule as the toggles in initializeComponents: a tag lands in Rich when
            // it starts with neither prefix.
            if (c.getTagName().startsWith("ui5"))
                csUI5.add(c);
            else if (c.getTagName().startsWith("ht"))
                csHT.add(c);
            else
                csRich.add(c);
        }
        // A group with no tags adds no heading and no rule, because generateComponentList returns
        // early on an empty list.
        generateComponentList(csRich, "Rich Components", sb);
        generateComponentList(csUI5, "UI5 Components (UI5*)", sb);
        generateComponentList(csHT, "HT Components (HT*)", sb);

        sb.append("</body>");

        String fileName = "c:\\bmu_web\\ccref\\tableofcontent.html";
        FileManager.writeUTF8File(fileName, sb.toString(), true);

        sb = new StringBuffer();

        sb.append("<html>");
        sb.append("<head>");
        sb.append("<title>CaptainCasa - Component reference</title>");
        sb.append("</head>");
        sb.append("<frameset cols=\"" + 300 + ",*\">");
        sb.append("<frame src=\"tableofcontent.html\">");
        sb.append("<frame name=\"RIGHT\" src=\"about:blank\">");
        sb.append("</frameset>");

        String indexFileName = "c:\\bmu_web\\ccref\\index.html";
        FileManager.writeUTF8File(indexFileName, sb.toString(), true);

        Statusbar.outputSuccessWithPopup("Created documentation in: c:\\bmu_web\\ccref\\ ");
    }

    /**
     * Renders each component as a stand-alone page (the true argument), writes it as
     * <tagName>.html and appends a link labelled "t:" plus the tag name. When it finishes, m_html
     * holds the last page written.
     */
    private void generateComponentList(List<MyComponent> cs, String title, StringBuffer sb)
    {
        if (cs.size() == 0)
        {
            return;
        }
        sb.append("<br>");
        sb.append("<b>" + title + "</b>");
        sb.append("<br>");
        sb.append("<br>");
        for (MyComponent c : cs)
        {
            m_html = LogicComponentDocu.renderComponentHTML(c.i_componentInfo, m_filter, true);

            String pageName = c.getTagName() + ".html";
            String fileName = "c:\\bmu_web\\ccref\\" + pageName;
            // Creates the target directory before the first page is written there.
            FileManager.ensureDirectoryForFileExists(fileName);
            FileManager.writeUTF8File(fileName, m_html, true);
            sb.append("<a href=\"" + pageName + "\" target=\"RIGHT\" " + FONTSTYLE + ">t:"
                    + c.getTagName() + "</a>");
            sb.append("<br>");
        }
        sb.append("<hr>");
    }

    /**
     * Clears the rows, then keeps a tag only if its prefix toggle is on, it contains the trimmed
     * search text (null counts as empty, which every tag contains), and the scenario filter
     * supports "prefix:tagName". Example: search " grid " with tag "fixgrid" under prefix "t"
     * trims to "grid", matches, and "t:fixgrid" is then checked against the filter. Rows end
     * sorted ascending by tagName.
     */
    private void initializeComponents()
    {

        m_components.getItems().clear();

        // The Swing filter is the default; the RISC check runs first, so it wins over FX when both
        // would hold.
        m_filter = new ControlScenarioFilterSwing();
        if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc())
        {
            m_filter = new ControlScenarioFilterRISC();
        }
        else if (HttpSessionAccess.checkIfCurrentClientJavaTypeIsFX())
        {
            m_filter = new ControlScenarioFilterFX();
        }

        TLDInfo[] tldInfos = ComponentRepository.getRunTimeTLDInfos();
        for (TLDInfo tldInfo : tldInfos)
        {
            ComponentRepository cr = ComponentRepository.getInstance(tldInfo.getPrefix());
            Collection<ComponentInfo> cis = cr.getComponentInfos();
            for (ComponentInfo ci : cis)
            {
                if ((!m_showHT) && ci.getTagName().startsWith("ht"))
                {
                    continue;
                }
                else if ((!m_showUI5) && ci.getTagName().startsWith("ui5"))
                {
                    continue;
                }
                else if ((!m_showRich)
                        && (!ci.getTagName().startsWith("ht") && (!ci.getTagName().startsWith("ui5"))))
                {
                    continue;
                }
                String st = m_searchText;
                if (st == null)
                    st = "";
                st = st.trim();
                if (ci.getTagName() != null && ci.getTagName().contains(st))
                {
                    if (m_filter.checkIfControlIsSupported(tldInfo.getPrefix() + ":" + ci.getTagName()))
                    {
                        m_components.getItems().add(new MyComponent(ci));
                    }
                }
            }
        }
        m_components.sort("tagName", true);

    }

    /**
     * No-op while nothing is selected; row execution passes false, for HTML that is not a
     * stand-alone page.
     */
    private void renderComponentHTML(boolean standAloneHtml)
    {
        if (m_selComponentInfo == null)
        {
            return;
        }

        ComponentInfo ci = m_selComponentInfo;
        m_html = LogicComponentDocu.renderComponentHTML(ci, m_filter, standAloneHtml);
        m_counter++;
    }
}
