/*
 * Page bean that offers two documentation links, one for a Maven project setup and one for a
 * Spring Boot setup, plus a cancel action reported to a caller. Each open action fires its own
 * trigger, and the getters expose each trigger together with its address for the page to bind.
 * prepare supplies the listener that onCancelAction notifies.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.pagebean.PageBean;

@CCGenClass (expressionBase="#{t.SpringBootProjectUI}")
public class SpringBootProjectUI extends PageBean implements Serializable {

    private IListener m_listener;

    // One trigger per link, so each open action fires independently of the other.
    Trigger m_mavenURLTrigger = new Trigger ();
    Trigger m_springBootURLTrigger = new Trigger ();
    
    // Default addresses. The Maven address can be replaced through setMavenURL, while the Spring
    // Boot address has only a getter.
    String m_mavenURL = "http://docs.example/docu/daltenia_risc_maven";
    String m_springBootURL = "http://docs.example/docu/daltenia_risc_maven_springboot";
    
    //<editor-fold defaultstate="collapsed" desc="generated code">
    public String getPageName() {
        return "/editor/springbootproject.jsp";
    }

    public String getRootExpressionUsedInPage() {
        return "#{t.SpringBootProjectUI}";
    }

    //</editor-fold>:e5*MKqm2gAADC/43JcAAAAp

    public void prepare (IListener listener)
    {
        m_listener = listener;
    }
    
    public void onCancelAction (ActionEvent actionEvent)
    {
        // Without a listener from prepare, cancel does nothing.
        if (m_listener != null)
        {
            m_listener.reactOnCancel();
        }
    }
    
    public void onOpenDocumentationAction (ActionEvent actionEvent)
    {
        m_mavenURLTrigger.trigger();
    }
    public void onOpenSpringBootDocumentationAction (ActionEvent actionEvent)
    {
        m_springBootURLTrigger.trigger();
    }
    
    public Trigger getMavenURLTrigger ()
    {
        return m_mavenURLTrigger;
    }
    
    public String getMavenURL ()
    {
        return m_mavenURL;
    }
    public void setMavenURL (String value)
    {
        this.m_mavenURL = value;
    }
    
    public Trigger getSpringBootURLTrigger ()
    {
        return m_springBootURLTrigger;
    }
         
    public String getSpringBootURL ()
    {
        return m_springBootURL;
    }
    
    public static interface IListener
    {
        public void reactOnCancel ();
    }
}
