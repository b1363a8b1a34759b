/*
 * Shows a piece of HTML in a lightweight modeless popup. The HTML is written to a UTF-8 temp file
 * with a UUID name. The returned URL is stored in a page bean, which the controlinfo page reads
 * through getUrl. That bean is then opened as an undecorated popup of the calling page bean, and
 * closing it by hand closes it through that owner.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.tempfile.TempFileManager;
import org.daltenia.util.valuemgmt.UniqueIdCreator;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Class providing a HTML popup (lightweight CC) displaying info of a CC element
 *
 */
@CCGenClass( expressionBase="#{t.ControlInfoUI}")
public class ControlInfoUI extends PageBean implements Serializable
    {
    // SECTION 1: Construction and initialization
    
    public String getPageName()
        { 
        // Pairs with the root expression below, which matches the expressionBase of the CCGenClass
        // annotation.
        return "/editor/controlinfo.jsp";
        }
    
    public String getRootExpressionUsedInPage()
        {
        return "#{t.ControlInfoUI}";
        }
    
    public static void openHTMLAsLightweightPopup( final IPageBean owner, String html )
        {
        final ControlInfoUI ui = new ControlInfoUI();
        
        // The UUID name keeps several popups from writing to the same temp file.
        String url = TempFileManager.saveTempFile( UniqueIdCreator.createUUID() + ".html", html.getBytes( ValueManager.CHARSET_UTF8 ));
        
        // The URL is set before the popup opens, so the page has it when it renders.
        ui.prepare( url );
        final ModelessPopup p = owner.openModelessPopup( ui, "", 800, 800, new ModelessPopup.IModelessPopupListener()
            {
            public void reactOnPopupClosedByUser()
                {
                // Closing by the user goes through the owner, which releases the popup bean.
                owner.closePopup( ui );
                }
            });
        // Undecorated but resizable, and it closes when the user clicks outside it.
        p.setUndecorated( true );
        p.setCloseonclickoutside( true );
        p.setSizeableIfUndecorated( true );
        p.setLeftTopReferenceRight();
        }
    
    // SECTION 2: Attributes
    
    String m_url;

    // SECTION 3: Methods
    
    public void prepare( String url )
        {
        m_url = url;
        }
    
    // SECTION 4: Getters/setters
    
    public String getUrl()
        {
        return m_url;
        }
    
    }
