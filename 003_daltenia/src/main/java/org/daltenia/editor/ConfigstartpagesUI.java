/*
 * Lets the user edit three lists of page patterns kept under a "riscstarter" element of the
 * project's system XML: pages allowed to start, pages excluded from starting, and pages allowed
 * iframe embedding. prepare stores the project and listener, then readProject empties the lists
 * and refills them from the XML. onSaveAction writes the lists back through save, shows a status
 * message and then notifies the listener; onCancelAction only notifies. prepare must run before
 * saving, because save reads and writes the XML through the stored project info.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.pbc.CCStringList;
import org.daltenia.ccee.simplexml.SimpleXMLElement;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.PageBean;

@CCGenClass (expressionBase="#{t.ConfigstartpagesUI}")
public class ConfigstartpagesUI 
    extends PageBean
    implements Serializable
{
    public interface IListener
        extends Serializable
    {
        public void reactOnSave ();
        public void reactOnCancel ();
    }

    // May be null; save and cancel then skip the notification.
    private IListener m_listener;

    
    CCStringList m_allowStarts = new CCStringList();

    CCStringList m_excludeStarts = new CCStringList();

    CCStringList m_allowEmbeds = new CCStringList();
    
    // Set only by prepare; readProject and save both need it.
    ProjectInfo m_projectInfo;

    // Only configures how the three lists are displayed; their content is loaded later by prepare.
    public ConfigstartpagesUI()
    {
        initStringList (m_allowStarts);
        initStringList (m_excludeStarts);
        initStringList (m_allowEmbeds);
    }
    
    public String getPageName()
    {
        return "/editor/configstartpages.jsp";
    }

    public String getRootExpressionUsedInPage()
    {
        return "#{t.ConfigstartpagesUI}";
    }

    
    public void prepare (ProjectInfo pi,
                         IListener listener)
    {
        m_projectInfo = pi;
        m_listener = listener;
        
        readProject ();
    }

    public CCStringList getExcludeStarts()
    {
        return m_excludeStarts;
    }

    public CCStringList getAllowStarts()
    {
        return m_allowStarts;
    }

    public CCStringList getAllowEmbeds()
    {
        return m_allowEmbeds;
    }

    public void onCancelAction (ActionEvent event)
    {
        if (m_listener != null)
            m_listener.reactOnCancel();
    }
    
    public void onSaveAction (ActionEvent event)
    {
        save ();
        
        Statusbar.outputSuccess( "Coniguration was saved in system.xml.");
        
        if (m_listener != null)
            m_listener.reactOnSave();
    }

    
    
    // Re-reads the system XML instead of reusing the loaded copy, so other content of the file is
    // kept and only the three kinds of riscstarter children are replaced. If the riscstarter
    // element is missing, it is created.
    private void save ()
    {
        SimpleXMLElement system = Logic.readParsedSystemXml(m_projectInfo);
        SimpleXMLElement rc = system;
        
        SimpleXMLElement rs = rc.getSubElement("riscstarter");
        
        if (rs == null)
        {
            rs = new SimpleXMLElement ("riscstarter");
            rc.addSubElement(rs);
        }
        
        transferListIntoXmlElement(rs, "allowstart", m_allowStarts);
        transferListIntoXmlElement(rs, "excludestart", m_excludeStarts);
        transferListIntoXmlElement(rs, "allowiframeembedding", m_allowEmbeds);
        
        Logic.writeParsedSystemXml (m_projectInfo, system);
    }

    private void transferListIntoXmlElement (SimpleXMLElement rs,
                                             String name,
                                             CCStringList stringList)
    {
        rs.removeAllSubElements(name);
        
        for (String s: stringList.getStringList())
        {
            if (s == null)
                continue;
            s = s.trim();
            if (s.length() == 0)
                continue;
            SimpleXMLElement sub = new SimpleXMLElement (name);
            sub.setValue("page", s);
            rs.addSubElement(sub);
        }
    }
    
    private void initStringList (CCStringList stringList)
    {
        stringList.setAsPopupContent(false);
        stringList.setWithDragDropInfoLine(false);
        stringList.setFieldPlaceHolder("e.g. /abc/def.xml - wildcard * allowed");
    }
    
    // The lists are emptied first so that a project without a riscstarter element, or a second
    // prepare call, shows no stale entries.
    private void readProject ()
    {
        m_excludeStarts.prepare(new String[] {}, null);
        m_allowStarts.prepare(new String[] {}, null);
        m_allowEmbeds.prepare(new String[] {}, null);
        
        SimpleXMLElement root = Logic.readParsedSystemXml(m_projectInfo);
        
        SimpleXMLElement rsp = root.getSubElement("riscstarter");
        
        // Without the element, the three lists stay empty.
        if (rsp == null)
            return;
        
        addPagesToList (rsp, "allowstart", m_allowStarts);
        addPagesToList (rsp, "excludestart", m_excludeStarts);
        addPagesToList (rsp, "allowiframeembedding", m_allowEmbeds);
    }

    // Children without a page value are skipped, and values are not trimmed here; trimming only
    // happens on save.
    private void addPagesToList (SimpleXMLElement rsp, String subElementName, CCStringList list)
    {
        List<String> l = new ArrayList<String>();
        
        List<SimpleXMLElement> els = rsp.getSubElements(subElementName);
        
        for (SimpleXMLElement el: els)
        {
            String page = el.getValue("page");
            if (page != null)
                l.add (page);
        }
        
        // The list is only replaced when at least one page was found; otherwise it keeps the empty
        // content set by readProject.
        if (l.size() > 0)
        {
            String[] sa = new String[l.size()];
            l.toArray(sa);
            list.prepare(sa, null);
        }
    }
}
