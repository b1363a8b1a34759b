/*
 * Edits the literals of one set of property files, where each language is a separate file. The
 * literals appear in a grid with one row per literal id and one text column per language. prepare
 * reads the languages and their literals through CCTranslateLogic, merges them by id into
 * LiteralItem rows, builds the grid layout in m_dynGridContent and clears the unsaved-change flag.
 * Text edits, new literals, new languages and removals all set m_changeHappened, which makes
 * closing and reloading ask for confirmation first. onSaveAll writes one file per language and
 * throws a TranslateUISaveEvent on the workpage only when every language was saved.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.componentnodes.BUTTONNode;
import org.daltenia.jsfserver.elements.componentnodes.COLDISTANCENode;
import org.daltenia.jsfserver.elements.componentnodes.FIXGRIDNode;
import org.daltenia.jsfserver.elements.componentnodes.GRIDCOLNode;
import org.daltenia.jsfserver.elements.componentnodes.GRIDHEADERNode;
import org.daltenia.jsfserver.elements.componentnodes.LABELNode;
import org.daltenia.jsfserver.elements.componentnodes.LONGTEXTFIELDNode;
import org.daltenia.jsfserver.elements.events.BaseActionEventPopupMenuItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDefaultLifecycleListener;
import org.daltenia.workplace.WorkpageDispatchedPageBean;
import org.daltenia.workplace.WorkpageProcessingEvent;

/**
 * Bean for translation parts of the tool
 */
public class TranslateUI
    extends WorkpageDispatchedPageBean
{
    /* =================================================================================
     * Internal classes
     * ================================================================================
     */
    public class TranslateUISaveEvent
        extends WorkpageProcessingEvent
        implements Serializable
    {
        String i_fileName;

        /**
         * Created by onSaveAll only after every language file was written, carrying the encoded
         * property file name so workpage listeners know which literal set changed.
         */
        public TranslateUISaveEvent(String fileName)
        {
            i_fileName = fileName;
        }
        
        public String getFileName()
        {
            return i_fileName;
        }
    }
    
    /**
     * Any put, including one that stores the same value again, marks the enclosing TranslateUI as
     * changed; that is how edits bound to a row's texts map reach m_changeHappened.
     */
    public class ChangeAwareMap<K, V> extends HashMap<K, V>{
        @Override
        public V put(K key, V value) {
            changeHappened();
            return super.put(key, value);
        }
    }
    
    public class LiteralItem
        extends
        FIXGRIDItem
        implements
        Comparable<LiteralItem>
    {
        public class BgpaintMap
            extends HashMap<String, String>
        {

            /**
             * The result depends only on whether this row has text for the key: non-empty text
             * gives null, and missing or empty text gives "error()". Because of this, a row with
             * nothing for language "de" reports "error()" for "de".
             */
            @Override
            public String get(Object key)
            {
                
                String text = i_texts.get(key);
                if (text != null && text.length() > 0)
                {
                    return null;
                }
                return "error()";
            }
        }

        String i_literalId;

        BgpaintMap i_bgpaints = new BgpaintMap();

        /**
         * Keyed by language, where "" is the default language and "additionalInfo" holds the row's
         * extra info; a ChangeAwareMap, so every write sets the change flag.
         */
        Map<String, String> i_texts = new ChangeAwareMap<String, String>();

        public String getLiteralId()
        {
            return i_literalId;
        }

        public Map<String, String> getTexts()
        {
            return i_texts;
        }

        public BgpaintMap getBgpaints()
        {
            return i_bgpaints;
        }

        /**
         * Ordering is by literal id alone, which is what LiteralGrid.sort uses to arrange the
         * rows.
         */
        public int compareTo(LiteralItem o)
        {
            return i_literalId.compareTo(o.i_literalId);
        }
        
        /**
         * Only the "REMOVE" command is handled; it removes the grid's whole selection after
         * confirmation, not just the row the menu was opened on.
         */
        public void onRowPopupMenuItem(BaseActionEventPopupMenuItem event)
        {
            if ("REMOVE".equals(event.getCommand()))
            {
                removeSelectedItems();
            }
        }

        /**
         * Stored under the "additionalInfo" key of the texts map, so setting it also counts as a
         * change; renderDynGridContent never makes a column for that key.
         */
        public String getAdditionalInfo()
        {
            return i_texts.get("additionalInfo");
        }

        public void setAdditionalInfo(String value)
        {
            i_texts.put("additionalInfo", value);
        }
    }

    /**
     * Keeps the item list and an id-to-item map in step; callers must change rows only through
     * these methods, or lookups by id will go stale.
     */
    public class LiteralGrid
        extends
        FIXGRIDListBinding<LiteralItem>
    {
        Map<String, LiteralItem> i_itemsAsMap = new HashMap<String, LiteralItem>();

        /**
         * Does not check for duplicates. onOKNewLiteralPopup calls checkIfLiteralIdAlreadyExists
         * first, because a second item with the same id would replace the map entry while both
         * stay in the list.
         */
        public void addLiteralItem(LiteralItem literalItem)
        {
            getItems().add(literalItem);
            i_itemsAsMap.put(literalItem.getLiteralId(), literalItem);
        }

        public boolean checkIfLiteralIdAlreadyExists(String literalId)
        {
            return i_itemsAsMap.containsKey(literalId);
        }

        public void clearLiterals()
        {
            i_itemsAsMap.clear();
            getItems().clear();
        }

        /**
         * Merges per-language reads into one row per id. For example, reading "en" then "de" for
         * id "title" creates the row on the first call and only adds the "de" text on the second.
         */
        public void addLiteral(String language, String literalId, String literalText)
        {
            LiteralItem li = i_itemsAsMap.get(literalId);
            if (li != null)
            {
                li.i_texts.put(language, literalText);
            }
            else
            {
                li = new LiteralItem();
                li.i_literalId = literalId;
                li.i_texts.put(language, literalText);
                addLiteralItem(li);
            }
        }

        public void removeLiteral(LiteralItem li)
        {
            getItems().remove(li);
            i_itemsAsMap.remove(li.i_literalId);
        }

        public void sort()
        {
            Collections.sort(getItems());
        }

        public LiteralItem getLiteralItemForId(String literalId)
        {
            return i_itemsAsMap.get(literalId);
        }
    }

    /**
     * Blocks closing while unsaved changes exist; returning false leaves the workpage open until
     * the user answers.
     */
    public class MyWorkpageLifecycleListener extends WorkpageDefaultLifecycleListener {
        public boolean close()
        {
            if (!m_changeHappened)
            {
                return true;
            }
            
            // The confirmation is asynchronous, so "yes" closes the page with closeWorkpageForced,
            // which skips this check. "No" leaves everything as it is.
            YESNOPopup.createInstance(
                    "Data was changed", 
                    "Some data was changed and is not saved yet.\n\nDo you really want to close?",
                    new YESNOPopup.IYesNoListener() {
                        public void reactOnYes()
                        {
                            getWorkpageContainer().closeWorkpageForced(getWorkpage());
                        }

                        public void reactOnNo()
                        {
                        }
                    }                    
            );
            return false;
        }
        
    }

    /* =================================================================================
     * Attributes
     * ================================================================================
     */
    ProjectInfo m_projectInfo;
    
    /**
     * Holds the grid's component tree, rebuilt by renderDynGridContent whenever the language set
     * changes.
     */
    ROWDYNAMICCONTENTBinding m_dynGridContent = new ROWDYNAMICCONTENTBinding();

    LiteralGrid m_grid = new LiteralGrid();

    /**
     * Includes "" for the default file when one exists; a set, so each language gets one column
     * and is saved once.
     */
    Set<String> m_currentLanguages = new HashSet<String>();

    String m_propertyFileName;

    String m_newLiteralId;

    String m_newLiteralDefaultText;

    String m_newLanguage;
    
    String m_bufferedUploadLanguage;

    ModalPopup m_popup;
    
    boolean m_helpRendered = true;
    
    String m_additionalInfo;
    String m_additionalInfoTextId;

    /**
     * Set by every change and cleared only by prepare and a fully successful save.
     */
    boolean m_changeHappened = false;
    
    /* =================================================================================
     * Construction
     * ================================================================================
     */
    public TranslateUI(IWorkpageDispatcher dispatcher)
    {
        super(dispatcher);
        //
        // special code that only gets executed when working
        // with "preview" above layout editor
        //
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        {
            // In the layout editor preview, loads a fixed sample property file with an empty
            // ProjectInfo so the page has data to show.
            prepare(new ProjectInfo(), "C:/dev_workspace/eclipse/workspace/daltenia_demos/src/workplace/resources/DemoMultilanguage.properties");
        }
        //
        // register workpage lifecycle listener that controls closing of the workpage
        //
        getWorkpage().addLifecycleListener(new MyWorkpageLifecycleListener());
    }

    public String getPageName()
    {
        return "/editor/translate.jsp";
    }

    public String getRootExpressionUsedInPage()
    {
        return "#{t.TranslateUI}";
    }

    public ROWDYNAMICCONTENTBinding getDynGridContent()
    {
        return m_dynGridContent;
    }

    public LiteralGrid getGrid()
    {
        return m_grid;
    }

    public void setNewLiteralId(String value)
    {
        m_newLiteralId = value;
    }

    public String getNewLiteralId()
    {
        return m_newLiteralId;
    }

    public void setNewLiteralDefaultText(String value)
    {
        m_newLiteralDefaultText = value;
    }

    public String getNewLiteralDefaultText()
    {
        return m_newLiteralDefaultText;
    }

    public void setNewLanguage(String value)
    {
        m_newLanguage = value;
    }

    public String getNewLanguage()
    {
        return m_newLanguage;
    }

    public boolean getHelpRendered()
    {
        return m_helpRendered;
    }

    public void setAdditionalInfo(String value)
    {
        m_additionalInfo = value;
    }

    public String getAdditionalInfo()
    {
        return m_additionalInfo;
    }

    public void setAdditionanInfoTextId(String value)
    {
        m_additionalInfoTextId = value;
    }

    public String getAdditionanInfoTextId()
    {
        return m_additionalInfoTextId;
    }

    public Set<String> getCurrentLanguages()
    {
        return m_currentLanguages;
    }

    public String getTitlebar()
    {
        return "Literals of Scenario " + m_propertyFileName;
    }

    /* =================================================================================
     * Logic
     * ================================================================================
     */
    public void prepare(ProjectInfo pi, String propertyFileName)
    {
        m_projectInfo = pi;
        // The encoded name is stored and used for every later read, save, title and reload, so
        // reloadExecute passes it back through this encoding again.
        m_propertyFileName = ValueManager.encodeIntoValidFileName(propertyFileName, false);

        // collect the languages needed
        m_currentLanguages.clear();
        // The languages come from the property files that exist on disk, not from the previous
        // state, so languages added but never saved disappear on reload.
        List<CCTranslateLogic.PropertyFileInfo> pfis = CCTranslateLogic.getAvailablePropertyFiles(m_propertyFileName);
        for (CCTranslateLogic.PropertyFileInfo pfi : pfis)
        {
            m_currentLanguages.add(pfi.getLanguage());
        }

        // generate the dyn grid content with the matching languages
        renderDynGridContent();

        // fill the literals for all languages
        m_grid.clearLiterals();
        // Filling the rows calls put on ChangeAwareMaps, which sets the change flag while loading.
        for (String language : m_currentLanguages)
        {
            List<CCTranslateLogic.LiteralInfo> lis = CCTranslateLogic.readLiterals(m_projectInfo, m_propertyFileName, language);
            for (CCTranslateLogic.LiteralInfo li : lis)
            {
                m_grid.addLiteral(language, li.getLiteralId(), li.getLiteralText());
            }
        }
        m_grid.sort();
        
        // Must stay last: the loading loop above has set the flag through ChangeAwareMap.put, so a
        // freshly loaded page would otherwise look modified.
        m_changeHappened = false;
        
    }

    /**
     * Clears the input fields before opening so the popup never shows the previous entry; the
     * popup is kept in m_popup so the OK and close handlers can close it.
     */
    public void onCreateNewLiteral(ActionEvent event)
    {
        m_newLiteralId = "";
        m_newLiteralDefaultText = "";
        m_popup = getOwningDispatcher().createModalPopup();
        m_popup.open("/editor/translatenewliteral.jsp", "New Literal", 0, 0, new ModalPopup.IModalPopupListener() {

            @Override
            public void reactOnPopupClosedByUser()
            {
                onClosePopup(null);
            }

        });
        m_popup.setLeftTopReferenceCentered();
    }

    public void onCreateNewLanguage(ActionEvent event)
    {
        m_newLanguage = "";
        m_popup = getOwningDispatcher().createModalPopup();
        m_popup.open("/editor/translatenewlanguage.jsp", "New Language", 0, 0, new ModalPopup.IModalPopupListener() {

            @Override
            public void reactOnPopupClosedByUser()
            {
                onClosePopup(null);
            }
            
        });
        m_popup.setLeftTopReferenceCentered();
    }

    /**
     * Validation failures return before onClosePopup, so the popup stays open for the user to
     * correct the entry.
     */
    public void onOKNewLanguagePopup(ActionEvent ae)
    {

        if (m_newLanguage.length() == 0)
        {
            Statusbar.outputMessage("Please define a language");
            return;
        }

        // Comparison is exact, so "DE" and "de" count as different languages.
        if (m_currentLanguages.contains(m_newLanguage))
        {
            Statusbar.outputMessage("The language is already used - please define a different one   ");
            return;
        }

        addNewLanguage(m_newLanguage);

        onClosePopup(null);
    }

    /**
     * Same pattern as the language popup: an empty or existing id leaves the popup open with a
     * status message, and a valid id adds the row and then closes it.
     */
    public void onOKNewLiteralPopup(ActionEvent ae)
    {
        if (m_newLiteralId.length() == 0)
        {
            Statusbar.outputMessage("Please define a literal id");
            return;
        }

        if (m_grid.checkIfLiteralIdAlreadyExists(m_newLiteralId))
        {
            Statusbar.outputMessage("The literal id already exists - please define a different one");
            return;
        }

        addNewLiteral(m_newLiteralId, m_newLiteralDefaultText);

        onClosePopup(null);
    }

    /**
     * Also used by the popups' user-close callbacks; the null check makes a second call harmless.
     */
    public void onClosePopup(ActionEvent ae)
    {
        if (m_popup != null)
        {
            m_popup.close();
            m_popup = null;
        }
    }

    /**
     * Each language is saved on its own inside try, so one failing file does not stop the others,
     * but a single failure keeps the change flag set and suppresses the save event.
     */
    public void onSaveAll(ActionEvent ae)
    {
        boolean success = true;
        for (String language : m_currentLanguages)
        {
            try
            {
                List<CCTranslateLogic.LiteralInfo> literalInfos = new ArrayList<CCTranslateLogic.LiteralInfo>();
                for (LiteralItem li : m_grid.getItems())
                {
                    // Rows with no text for this language are left out of that language's file.
                    // For example, a literal with only a default text is written to the "" file
                    // and to no other.
                    CCTranslateLogic.LiteralInfo literalInfo = new CCTranslateLogic.LiteralInfo(li.getLiteralId(), li.i_texts.get(language));
                    //
                    // do not save literals where the text was not assigned yet
                    //
                    if (literalInfo.m_literalText == null || literalInfo.m_literalText.length() == 0)
                    {
                        continue;
                    }
                    literalInfos.add(literalInfo);
                }
                CCTranslateLogic.saveLiterals(m_projectInfo, m_propertyFileName, language, literalInfos);
            }
            catch (Throwable t)
            {
                success = false;
                CLog.L.log(CLog.LL_INF, "Problems when saving file: " + m_propertyFileName + ", " + language + ": "
                        + t.toString(), t);
                String longText = ValueManager.getStackstraceString(t);
                Statusbar.outputError("Problems when saving file: " + m_propertyFileName + ", " + language + ": "
                        + t.toString(), longText);
            }
        }
        if (success)
        {
            //
            // notify the workpage that the literals were saved
            //
            TranslateUISaveEvent tuise = new TranslateUISaveEvent(m_propertyFileName);
            // Listeners on the workpage are notified only after all files were written
            // successfully.
            getWorkpage().throwWorkpageProcessingEvent(tuise);
            Statusbar.outputSuccess("Literals were saved");
            //
            // success: no more changes
            //
            m_changeHappened = false;
        }
        else
        {
            Statusbar.outputError("Error occurred when saving file(s) - please check status messages");
        }
    }

    public void onExit(ActionEvent ae)
    {
    }

    public void onHideHelp(ActionEvent event)
    {
        m_helpRendered = false;
    }

    public void onClientNoActivity(ActionEvent event)
    {
    }

    public LiteralItem getSelectedLI()
    {
        return m_grid.getSelectedItem();
    }

    /**
     * With unsaved changes, reloading waits for a yes answer; without them it reloads at once.
     */
    public void onReload(ActionEvent event)
    {
        if (m_changeHappened)
        {
            YESNOPopup.createInstance(
                    "Reload literals from File System", 
                    "All unsaved changes you made will get lost. Do you really want to reload the literals from the file system?",
                    new YESNOPopup.IYesNoListener() {
                        public void reactOnYes()
                        {
                            reloadExecute();
                        }
                        
                        public void reactOnNo()
                        {
                            
                        }
                    }
            );
        }
        else
        {
            reloadExecute();
        }
    }
    
    /**
     * Each language column's header button carries its language as reference, so the event's
     * source reference tells which column to translate into.
     */
    public void onDeeplAction(ActionEvent event)
    {
        String language = ((BaseActionEvent)(Object)event).getSourceReference();
        TranslateDeeplUI ui = new TranslateDeeplUI();
        // When the translation popup reports its texts as taken over, it closes itself; ui is
        // effectively final, so the anonymous listener can capture it.
        ui.prepare(this, language, m_projectInfo, new TranslateDeeplUI.IListener() {
            @Override
            public void reactOnTakenOver()
            {
                closePopup(ui);
            }
        });
        ModalPopup p = openModalPopup(ui, "DeepL translation", 800, 800, new DefaultModalPopupListener(this, ui));
        p.setLeftTopReferenceCentered();
    }

    /* =================================================================================
     * Implementation
     * ================================================================================
     */
    private void reloadExecute()
    {
        prepare(m_projectInfo, m_propertyFileName);
    }
    
    /**
     * The initial text goes to the "" default language; the new row is appended unsorted and
     * becomes the only selected, focused row.
     */
    private void addNewLiteral(String id, String defaultText)
    {
        changeHappened();
        
        LiteralItem li = new LiteralItem();
        li.i_literalId = id;
        li.i_texts.put("", defaultText);
        m_grid.addLiteralItem(li);
        m_grid.deselectCurrentSelection();
        m_grid.selectAndFocusItem(li);
    }

    /**
     * Only rebuilds the layout. The new language gets an empty column whose file is first written
     * by onSaveAll, and only for rows where text was entered.
     */
    private void addNewLanguage(String language)
    {
        changeHappened();
        
        m_currentLanguages.add(language);
        renderDynGridContent();
    }

    /**
     * Rebuilds the whole grid layout from m_currentLanguages: a fixed literal-id column followed
     * by one text column per language. A header row of translation buttons is added only when the
     * project has an API key.
     */
    private void renderDynGridContent()
    {
        List<String> languages = new ArrayList<String>();
        for (String language : m_currentLanguages)
        {
            languages.add(language);
        }
        // Sorting puts "" first, so the Default column is always leftmost, followed by the other
        // languages alphabetically.
        Collections.sort(languages);
        FIXGRIDNode fix = new FIXGRIDNode().setMultiselect(true).setAvoidroundtrips("1")
                .setObjectbinding("#{t.TranslateUI.grid}").setWidth("100%").setHeight("100%")
                .setBordercolor("#00000030").setBorderheight(1).setBorderwidth(1).setPopupmenu("GRID")
                .setRowpopupmenu("GRIDITEM").setRowbgpaint("rectangle(0,0,100%,50%,#00000004)").setDrawoddevenrows(false)
                .setSelectorcolumn("2");
        
        GRIDHEADERNode deeplHeader = null;
        if (m_projectInfo.getDeeplAPIKey() != null)
        {
            deeplHeader = new GRIDHEADERNode();
            fix.addSubNode(deeplHeader);
        }
        
        GRIDCOLNode gc = new GRIDCOLNode().setWidth("180").setText("").setBackground("null!");
        fix.addSubNode(gc);
        LABELNode l = new LABELNode().setText(".{literalId}").setBackground("80808020").setFocusable(false);
        gc.addSubNode(l);
        
        // The spacer keeps the header buttons aligned with the language columns, since the
        // literal-id column has no button.
        if (deeplHeader != null)
        {
            deeplHeader.addSubNode(new COLDISTANCENode());
        }
        
        int widthCounter = 0;
        // Widths are rounded from cumulative positions so they add up to 100. With three languages
        // at 33.33 each, the boundaries are 0, 33, 67 and 100, giving widths 33, 34 and 33.
        float percentagePerCol = 100.0f / languages.size();
        for (String language : languages)
        {
            // The additional info key is not a language column; it still counts in
            // percentagePerCol.
            if ("additionalInfo".equals(language))
                continue;
            int thisLeft = Math.round(widthCounter * percentagePerCol);
            widthCounter++;
            int thisRight = Math.round(widthCounter * percentagePerCol);

            String title = "Default";
            String background = "#C0FFC0";
            String fieldbackground = "#F8FFF8";
            String requestfocus = ".{requestFocus}";
            // The default column gets the green styling and the request-focus binding; every other
            // language gets yellow headers, white fields and no focus binding.
            if (!language.equals(""))
            {
                title = language;
                background = "#FFFFC0";
                requestfocus = null;
                fieldbackground = "#FFFFFF";
            }

            GRIDCOLNode gc1 = new GRIDCOLNode().setWidth((thisRight - thisLeft) + "%;100").setText(title)
                    .setForeground("#000000").setBackground(background);
            fix.addSubNode(gc1);

            // Binds each field to the row's texts map under the language key, so typing in a cell
            // goes through ChangeAwareMap.put and marks the page as changed.
            LONGTEXTFIELDNode l1 = new LONGTEXTFIELDNode().setText(".{texts[\"" + language + "\"]}").setBgpaint(
                    "mandatory()").setBackground(fieldbackground).setRequestfocus(requestfocus);
            gc1.addSubNode(l1);
            
            if (deeplHeader != null)
            {
                BUTTONNode b = new BUTTONNode().setText("DeepL").setActionListener("#{t.TranslateUI.onDeeplAction}").setReference(language);
                deeplHeader.addSubNode(b);
            }
        }

        // Replacing the content node swaps the grid's whole layout at once; the row data in m_grid
        // is untouched.
        m_dynGridContent.setContentNode(fix);
    }

    /**
     * Only asks for confirmation; the rows are removed later, from the popup's yes callback.
     */
    private void removeSelectedItems()
    {
        YESNOPopup.createInstance(
                "Removing items", 
                "Do you really want to remove the selected item(s)?",
                new YESNOPopup.IYesNoListener() {

                    public void reactOnYes()
                    {
                        removeSelectedItemsExecute();
                    }

                    public void reactOnNo()
                    {
                    }
                }                    
        );
    }

    private void removeSelectedItemsExecute()
    {
        changeHappened();
        
        // Takes a snapshot of the selection first, so the loop does not read the selection
        // collection while rows are leaving the grid.
        LiteralItem[] selItems = new LiteralItem[m_grid.getSelectedItems().size()];
        m_grid.getSelectedItems().toArray(selItems);
        for (LiteralItem li : selItems)
        {
            m_grid.removeLiteral(li);
        }
    }
    
    private void changeHappened()
    {
        m_changeHappened = true;
    }
}
