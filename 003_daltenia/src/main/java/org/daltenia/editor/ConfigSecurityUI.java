/*
 * Backs an editor page that edits the security settings kept in a project's system.xml: four
 * filter on/off switches and four HTTP header values. prepare must run first; it stores the
 * project and listener and loads the current values through readProject, after which the page
 * binds to the getters and setters. Saving parses system.xml again, writes header values only when
 * they differ from their defaults, and writes a filter entry when a filter is switched off. It
 * then writes the file, shows a status message and notifies the listener, while cancel only
 * notifies the listener.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.List;

import org.daltenia.ccee.simplexml.SimpleXMLElement;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.ErrorAnonymizerFilter;
import org.daltenia.jsfserver.util.HttpHeaderAttributesForPagesFilter;
import org.daltenia.jsfserver.util.SecurityFilterRemoteAddress;
import org.daltenia.jsfserver.util.SecurityFilterSafeParameters;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * The expression base is the same string returned by getRootExpressionUsedInPage.
 */
@CCGenClass(expressionBase="#{t.ConfigSecurityUI}")
public class ConfigSecurityUI extends PageBean implements Serializable
{
    //==================================================================
    // Interface
    //------------------------------------------------------------------
    public String getPageName()
    {
        return "/editor/configsecurity.jsp";
    }
    public String getRootExpressionUsedInPage()
    {
        return "#{t.ConfigSecurityUI}";
    }

    /**
     * Callback for whoever opened the page; it extends Serializable so the serializable page bean
     * can hold it.
     */
    public interface IListener extends Serializable
    {
        void reactOnSave();

        void reactOnCancel();

    }
    /**
     * May stay null; both actions check for null before calling it.
     */
    private IListener m_listener;

    //==================================================================
    // Fields for configuration settings
    //------------------------------------------------------------------
    ProjectInfo m_projectInfo; 
    
    /**
     * The filter flags start as true, matching the rule that filters absent from system.xml count
     * as active; readProject overwrites them.
     */
    boolean m_activeSafeParametersFilter = true;
    
    boolean m_activeErrorAnonymizerFilter = true;
    
    boolean m_activeSecurityFilterRemoteAddress = true;
    
    boolean m_activeHttpHeaderAttributesForPagesFilter = true;
    
    /**
     * The header values are null until readProject, which sets each missing one to its default.
     */
    String m_headerCSP;
    
    String m_headerXSSPROT;
    
    String m_headerCTO;
    
    String m_headerRP;
    
    /**
     * Takes over project and listener and reads the current configuration from system.xml.
     */
    public void prepare(ProjectInfo pi, IListener listener)
    {
        // Order matters: readProject reads system.xml through m_projectInfo, so the project must
        // be stored first.
        m_projectInfo = pi;
        m_listener = listener;
        readProject();
    }


    public boolean isActiveSafeParametersFilter()
    {
        return m_activeSafeParametersFilter;
    }


    public void setActiveSafeParametersFilter(boolean activeSafeParametersFilter)
    {
        m_activeSafeParametersFilter = activeSafeParametersFilter;
    }


    public boolean isActiveErrorAnonymizerFilter()
    {
        return m_activeErrorAnonymizerFilter;
    }


    public void setActiveErrorAnonymizerFilter(boolean activeErrorAnonymizerFilter)
    {
        m_activeErrorAnonymizerFilter = activeErrorAnonymizerFilter;
    }


    public boolean isActiveSecurityFilterRemoteAddress()
    {
        return m_activeSecurityFilterRemoteAddress;
    }


    public void setActiveSecurityFilterRemoteAddress(boolean activeSecurityFilterRemoteAddress)
    {
        m_activeSecurityFilterRemoteAddress = activeSecurityFilterRemoteAddress;
    }


    public boolean isActiveHttpHeaderAttributesForPagesFilter()
    {
        return m_activeHttpHeaderAttributesForPagesFilter;
    }


    public void setActiveHttpHeaderAttributesForPagesFilter(boolean activeHttpHeaderAttributesForPagesFilter)
    {
        m_activeHttpHeaderAttributesForPagesFilter = activeHttpHeaderAttributesForPagesFilter;
    }


    public String getHeaderCSP()
    {
        return m_headerCSP;
    }


    public void setHeaderCSP(String headerCSP)
    {
        m_headerCSP = headerCSP;
    }


    public String getHeaderXSSPROT()
    {
        return m_headerXSSPROT;
    }


    public void setHeaderXSSPROT(String headerXSSPROT)
    {
        m_headerXSSPROT = headerXSSPROT;
    }


    public String getHeaderCTO()
    {
        return m_headerCTO;
    }


    public void setHeaderCTO(String headerCTO)
    {
        m_headerCTO = headerCTO;
    }


    public String getHeaderRP()
    {
        return m_headerRP;
    }


    public void setHeaderRP(String headerRP)
    {
        m_headerRP = headerRP;
    }


    public void onSaveAction( ActionEvent event )
    {
        // save runs before the status message and the listener, so an exception while writing
        // skips both.
        save();
        // statustext as UI notification to user
        Statusbar.outputSuccess("Coniguration was saved in system.xml.");
        if ( m_listener != null )
        	m_listener.reactOnSave();
    }
    
    public void onCancelAction( ActionEvent event )
    {
        // tell listener that cancel was pressed
    	if ( m_listener != null )
    		m_listener.reactOnCancel();

    }
    
    /**
     * The default buttons only change the field; nothing is written until save, where a value
     * equal to the default is removed from the XML instead of stored.
     */
    public void onApplyDefaultRP( ActionEvent event )
    {
    	m_headerRP = "same-origin";
    }

    public void onApplyDefaultCTO( ActionEvent event )
    {
    	m_headerCTO = "nosniff";
    }

    public void onApplyDefaultXSSPROT( ActionEvent event )
    {
    	m_headerXSSPROT = "1; mode=block";
    }
    
    public void onApplyDefaultCSP( ActionEvent event )
    {
    	// The same literal is the default in save and readProject; if they differ, the default
    	// would be written into the XML or not recognised when read.
    	m_headerCSP = "default-src 'self' data: 'unsafe-inline' 'unsafe-eval'; img-src * data:";
    }
    
    private void save()
    {
        // Each save starts from a fresh parse of system.xml, so elements this method does not
        // touch are passed back to writeParsedSystemXml as they were read.
        SimpleXMLElement root = Logic.readParsedSystemXml(m_projectInfo);

        setFilterActive(root, SecurityFilterSafeParameters.class.getName(), m_activeSafeParametersFilter);
        setFilterActive(root, ErrorAnonymizerFilter.class.getName(), m_activeErrorAnonymizerFilter);
        setFilterActive(root, HttpHeaderAttributesForPagesFilter.class.getName(), m_activeHttpHeaderAttributesForPagesFilter);
        setFilterActive(root, SecurityFilterRemoteAddress.class.getName(), m_activeSecurityFilterRemoteAddress);
        
        setHttpHeaderAttribute(root, "content-security-policy", m_headerCSP, "default-src 'self' data: 'unsafe-inline' 'unsafe-eval'; img-src * data:");

        setHttpHeaderAttribute(root, "x-xss-protection", m_headerXSSPROT, "1; mode=block");

        setHttpHeaderAttribute(root, "x-content-type-options", m_headerCTO, "nosniff");

        setHttpHeaderAttribute(root, "referrer-policy", m_headerRP, "same-origin");

        Logic.writeParsedSystemXml(m_projectInfo, root);
    }
    
    /**
     * Creates the httpheaderattributesforpages element even when the value is only removed, so
     * after a save it always exists; e.g. "nosniff" for x-content-type-options removes that value,
     * while any other string, including null, goes through setValue.
     */
    private void setHttpHeaderAttribute(SimpleXMLElement root, String valueName, String value, String defaultValue)
    {
    	SimpleXMLElement he = root.getSubElement("httpheaderattributesforpages");
    	if ( he == null )
    	{
    		he = new SimpleXMLElement("httpheaderattributesforpages");
    		root.addSubElement(he);
    	}
    	if ( ValueManager.checkIfStringsAreEqual(value, defaultValue))
    		he.removeValue(valueName);
    	else    		
    		he.setValue(valueName, value);
    }
    
    /**
     * E.g. switching a filter back on whose element holds only classname and active=false deletes
     * the element, since a missing element already reads as active; an element with further values
     * is kept with active=true.
     */
    private void setFilterActive(SimpleXMLElement root, String className, boolean active)
    {
        SimpleXMLElement filterElement = readFilterElement(root, className);
        if ( filterElement != null )
        {
            // Concatenation turns the boolean into "true" or "false".
            filterElement.setValue("active", "" + active);
            // after setting active to true the element might be unneccessary (only classname and active and = 2 children)
            // in this case we remove it
            if ( active && filterElement.getValueMap().size() == 2)
                root.removeSubElement(filterElement);
        }
        else
        {
            // no filterConfiguration element existing --> we only create an element if we have active = false
            if ( !active )
            {
                filterElement = new SimpleXMLElement("filterconfiguration");
                filterElement.setValue("classname", className);
                filterElement.setValue("active", "false");
                root.addSubElement(filterElement);
            }
        }
    }
    
    private void readProject()
    {
        SimpleXMLElement root = Logic.readParsedSystemXml(m_projectInfo);
        m_activeSafeParametersFilter = checkIfFilterIsActive(root, SecurityFilterSafeParameters.class.getName());
        m_activeErrorAnonymizerFilter = checkIfFilterIsActive(root, ErrorAnonymizerFilter.class.getName());
        m_activeHttpHeaderAttributesForPagesFilter = checkIfFilterIsActive(root, HttpHeaderAttributesForPagesFilter.class.getName());
        m_activeSecurityFilterRemoteAddress = checkIfFilterIsActive(root, SecurityFilterRemoteAddress.class.getName());

        // Without this element the header fields keep the values they had before, so a repeated
        // prepare leaves earlier edits in place; a present element with a missing value yields
        // null, which is defaulted below.
        SimpleXMLElement hel = root.getSubElement("httpheaderattributesforpages");
        if ( hel != null)
		{
        	m_headerCSP = hel.getValue("content-security-policy");
        	m_headerXSSPROT = hel.getValue("x-xss-protection");
        	m_headerCTO = hel.getValue("x-content-type-options");
        	m_headerRP = hel.getValue("referrer-policy");
		}
		
		if ( m_headerCSP == null )
			m_headerCSP = "default-src 'self' data: 'unsafe-inline' 'unsafe-eval'; img-src * data:";
		if ( m_headerCTO == null )
			m_headerCTO = "nosniff";
		if ( m_headerRP == null )
			m_headerRP = "same-origin";
		if ( m_headerXSSPROT == null )
			m_headerXSSPROT = "1; mode=block";

    }
        
    /**
     * An element whose active value decodeBoolean cannot read is also treated as active, since
     * true is passed as its fallback.
     */
    private boolean checkIfFilterIsActive(SimpleXMLElement root, String name)
    {
        SimpleXMLElement f = readFilterElement(root, name);
        if ( f == null )
        {
            // filter configurations that are not in system.xml are supposed to be ACTIVE. They have to be set explicitly to inactive
            return true;
        }
        String ac = f.getValue("active");
        return ValueManager.decodeBoolean(ac, true);
    }
    
    /**
     * Returns the first filterconfiguration whose classname equals name, or null; later entries
     * with the same classname are neither read nor updated by save.
     */
    private SimpleXMLElement readFilterElement(SimpleXMLElement root, String name)
    {
        List<SimpleXMLElement> fs = root.getSubElements("filterconfiguration");
        for ( SimpleXMLElement f : fs )
        {
            if ( name.equals(f.getValue("classname")))
                return f;
        }
        return null;
    }


}
