/*
 * Builds a bgpaint string by picking commands from a fixed catalogue and appending them one by
 * one. The static COMMANDINFOS list and the COMMANDVVS choice list share indexes, so the number
 * chosen in the page selects the CommandInfo in onCommandAction. RenderedMap then tells the page
 * which parameter inputs to show, and onAddCommand encodes the entered values onto the command
 * text. The text carries a line break after each semicolon while editing and has the breaks
 * removed by onOK and getBgpaint. prepare resets the state and sets the listener and project info
 * before use.
 */
package org.daltenia.editor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.defaultscreens.ServerFileBrowser;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass (expressionBase="#{t.EditorBgpaint}")
public class EditorBgpaint
    extends PageBean
    implements Serializable
{
    public static interface IListener
    {
        public void reactOnTakeOver(String bgpaint);
    }
    
    // One catalogue entry: display name, command name and parameter names.
    public static class CommandInfo
    {
        String i_name;
        
        String i_command;
        
        String[] i_paramsArray;
        
        Set<String> i_params;
        
        public CommandInfo(String name, String command, String[] params)
        {
            i_name = name;
            i_command = command;
            i_paramsArray = params;
            // The set answers membership tests from RenderedMap, while the array keeps the order
            // in which buildCommandText encodes the values.
            i_params = new HashSet<>();
            for (String param : params)
            {
                i_params.add(param);
            }
        }
    }
    
    // Shared by all instances and filled once in the static block below.
    static ValidValuesBinding COMMANDVVS = new ValidValuesBinding();
    
    static List<CommandInfo> COMMANDINFOS = new ArrayList<>();
    static 
    {
        COMMANDINFOS.add(new CommandInfo("Error Indication", "error", new String[] {}));
        COMMANDINFOS.add(new CommandInfo("Mandatory Indication (disappears on user input)", "mandatory", new String[] {}));
        COMMANDINFOS.add(new CommandInfo("Mandatory Indication (always shown)", "mandatoryalways", new String[] {}));
        COMMANDINFOS.add(new CommandInfo("Background - one color", "bgbackground", new String[] {"color"}));
        // Several entries share a command name and differ only in their parameters, so the list
        // index, not the command name, identifies a selection.
        COMMANDINFOS.add(new CommandInfo("Background - two color gradient", "bgbackground", new String[] {"color", "color2", "gradient"}));
        COMMANDINFOS.add(new CommandInfo("Image", "bgimage", new String[] {"position", "image"}));
        COMMANDINFOS.add(new CommandInfo("Text", "bgwrite", new String[] {"position", "text"}));
        COMMANDINFOS.add(new CommandInfo("Text - with color and font definition", "bgwrite", new String[] {"position", "text", "color", "fontsize"}));
        // A separator row in the choice list, with an empty command and no parameters, that gets
        // an index like every other entry.
        COMMANDINFOS.add(new CommandInfo("---------- non-universal bgpaint commands, limited RISC-HTML compatibility ---------- ", "", new String[] {}));
        COMMANDINFOS.add(new CommandInfo("Filled rectangle (Swing/FX)", "rectangle", new String[] {"left", "top", "width", "height", "color"}));
        COMMANDINFOS.add(new CommandInfo("Filled rectangle - 2 colors, with gradient (Swing/FX)", "rectangle", new String[] {"left", "top", "width", "height", "color", "color2", "gradient"}));
        COMMANDINFOS.add(new CommandInfo("Filled rounded rectangle (Swing/FX)", "roundedrectangle", new String[] {"left", "top", "width", "height", "arcwidth", "archeight", "color"}));
        COMMANDINFOS.add(new CommandInfo("Filled rounded rectangle - 2 colors (Swing/FX)", "roundedrectangle", new String[] {"left", "top", "width", "height", "arcwidth", "archeight", "color", "color2", "gradient"}));
        COMMANDINFOS.add(new CommandInfo("Filled oval (Swing/FX)", "oval", new String[] {"left", "top", "width", "height", "color"}));
        COMMANDINFOS.add(new CommandInfo("Filled oval - 2 colors (Swing/FX)", "oval", new String[] {"left", "top", "width", "height", "color", "color2", "gradient"}));
        COMMANDINFOS.add(new CommandInfo("Image (Swing/FX)", "image", new String[] {"left", "top", "image", "anchor"}));
        COMMANDINFOS.add(new CommandInfo("Image - explicit sizing (Swing/FX)", "image", new String[] {"left", "top", "width", "height", "image", "anchor", "keepratio"}));
        COMMANDINFOS.add(new CommandInfo("Text (Swing/FX)", "write", new String[] {"left", "top", "text", "anchor"}));
        COMMANDINFOS.add(new CommandInfo("Text (explicit font definintion, Swing/FX)", "write", new String[] {"left", "top", "text", "fontsize", "color", "anchor"}));
        COMMANDINFOS.add(new CommandInfo("Text (explicit font definintion, scaling, rotation, Swing/FX)", "write", new String[] {"left", "top", "text", "fontsize", "color", "fontweight", "anchor", "angle", "scalex", "scaley"}));
        COMMANDINFOS.add(new CommandInfo("Text if no input (Swing/FX)", "writeifempty", new String[] {"left", "top", "text", "anchor"}));
        COMMANDINFOS.add(new CommandInfo("Text if no input (explicit font definition, Swing/FX)", "writeifempty", new String[] {"left", "top", "text", "fontsize", "color", "anchor"}));
        COMMANDINFOS.add(new CommandInfo("Line (Swing/FX)", "line", new String[] {"x1", "y1", "x2", "y2", "thickness", "color"}));
        COMMANDINFOS.add(new CommandInfo("Border (rectangle, Swing/FX)", "border", new String[] {"left", "top", "width", "height", "color", "thickness"}));
        COMMANDINFOS.add(new CommandInfo("Border (rounded rectangle, Swing/FX)", "roundedborder", new String[] {"left", "top", "width", "height", "arcwidth", "archeight", "color", "thickness"}));
        COMMANDINFOS.add(new CommandInfo("Border (oval, Swing/FX)", "ovalborder", new String[] {"left", "top", "width", "height", "color", "thickness"}));
        COMMANDINFOS.add(new CommandInfo("Repeat Image (Swing/FX)", "repeatimage", new String[] {"image"}));
        
        // The key is the list position as a string, for example "0" for Error Indication and "3"
        // for the one-color background, which matches COMMANDINFOS.get(m_command) in
        // onCommandAction.
        int counter = 0;
        for (CommandInfo ci : COMMANDINFOS)
        {
            COMMANDVVS.addValidValue(counter + "", ci.i_name);
            counter ++;
        }
    }
    
    //----------------------------------------------------------------------------
    //--- PUBLIC AREA
    //----------------------------------------------------------------------------
    
    @Override
    public String getPageName()
    {
        return "/editor/editorbgpaint.jsp";
    }    

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.EditorBgpaint}";
    }
    
    public ValidValuesBinding getCommandVVS()
    {
        return COMMANDVVS;
    }
    
    // Suffix glued directly onto the command name when encoding, where null counts as empty.
    public void setApplyif(String value)
    {
        m_applyif = value;
    }
    
    public String getApplyif()
    {
        return m_applyif;
    }
    
    public Integer getCommand()
    {
        return m_command;
    }

    public void setCommand(Integer value)
    {
        m_command = value;
    }
    
    public Map<String, String> getValues()
    {
        return m_values;
    }
    
    public Map<String, Boolean> getRendered()
    {
        return m_rendered;
    }
    
    public String getCommandText()
    {
        return m_commandText;
    }

    public void setCommandText(String commandText)
    {
        m_commandText = commandText;
    }
    
    public String getExplanation()
    {
        return m_explanation;
    }
    
    // Returns the command text as a single line and returns null only if the page set the text to
    // null. It strips like unrightSizeCommandText but tolerates null.
    public String getBgpaint()
    {
        if (m_commandText == null)
        {
            return null;
        }
        String result = m_commandText.replace("\n", "");
        result = result.replace("\r", "");
        return result;
    }
    
    public void prepare(String bgpaint, IListener listener, ProjectInfo projectInfo, String explanation)
    {
        // Null becomes empty so the length check and the concatenation in onAddCommand work, and
        // then the text gets its editing line breaks.
        m_commandText = bgpaint; 
        if (m_commandText == null)
        {
            m_commandText = "";
        }
        rightSizeCommandText();
        
        m_listener = listener;
        // Clears earlier inputs and the selection so a reused bean starts with no chosen command,
        // while m_applyif keeps its previous value.
        m_values.clear();
        m_command = null;
        m_currentCommandInfo = null;
        
        m_projectInfo = projectInfo;
        
        m_explanation = explanation;
    }
    
    // buildCommandText reads m_currentCommandInfo without a null check, so the add control is
    // shown only after onCommandAction has set it.
    public boolean getAddCommandRendered()
    {
        if (m_currentCommandInfo == null)
        {
            return false;
        }
        return true;
    }
    
    public void onOK(ActionEvent event)
    {
        // The listener gets the single-line form, for example "a;\nb" becomes "a;b".
        String result = unrightSizeCommandText();
        if (m_listener != null)
        {
            m_listener.reactOnTakeOver(result);
        }
    }
    
    public void onAddCommand(ActionEvent event)
    {
        String newCommandText = buildCommandText();
        if (newCommandText == null)
        {
            return;
        }
        // A semicolon is added only when text already exists, so the first command has no leading
        // separator. For example, "error" plus a new command X gives "error;X", which is then
        // reformatted to "error;\nX".
        if (m_commandText.length() != 0)
        {
            m_commandText += ";";
        }
        m_commandText += newCommandText;

        rightSizeCommandText();
    }
    
    private String buildCommandText()
    {
        List<String> values = new ArrayList<>();
        // Values are collected in the entry's parameter order. A parameter with no map entry stops
        // with an alert and returns null, which onAddCommand treats as nothing to add.
        for (String param : m_currentCommandInfo.i_paramsArray)
        {
            String value = m_values.get(param);
            if (value == null)
            {
                Statusbar.outputAlert("Please define all command parameters.");
                return null;
            }
            values.add(value);
        }
        String[] valuesArray = new String[values.size()];
        values.toArray(valuesArray);
        String applyif = m_applyif;
        if (applyif == null)
        {
            applyif = "";
        }
        // The applyif text is appended to the command name, so "bgwrite" with applyif "X" passes
        // the name "bgwriteX" along with the values in parameter order.
        String result = ValueManager.encodeMethod(m_currentCommandInfo.i_command + applyif, valuesArray);
        return result;
    }
    
    public void onCommandAction(ActionEvent event)
    {
        // m_command is the index chosen from COMMANDVVS. m_values is not cleared, so values whose
        // names also occur in the new command are reused, such as "color" when switching from the
        // one-color to the two-color background.
        CommandInfo ci = COMMANDINFOS.get(m_command);
        m_currentCommandInfo = ci;
    }
    
    public void onImageAction(ActionEvent event)
    {
        ServerFileBrowser sfb = new ServerFileBrowser();
        
        // The popup is opened without a listener and then given one that closes it when the user
        // closes it.
        final ModelessPopup mp = openModelessPopup(sfb, "", 300, 400, null);
        mp.setPopupListener(new ModelessPopup.IModelessPopupListener()
        {
            @Override
            public void reactOnPopupClosedByUser() 
            {
                mp.close();
            }
        });
        
        sfb.prepare(m_projectInfo.getWebcontentdirectory(), "Please select a valid image from the webcontent of your project.", new ServerFileBrowser.IListener()
        {
            @Override
            public void reactOnSelection(File file)
            {
                // Converts the absolute path into one relative to the webcontent directory by
                // cutting off the prefix, so /p/web and /p/web/img/a.png give /img/a.png before
                // encoding.
                String prefix = new File(m_projectInfo.getWebcontentdirectory()).getAbsolutePath();
                String value = file.getAbsolutePath();
                value = value.substring(prefix.length(), value.length());
                value = ValueManager.encodeIntoValidFileName(value, false);
                // Always stored under "image", the parameter name that the image commands use, so
                // the chosen file fills that input.
                m_values.put("image", value);
                mp.close();
            }
            @Override
            public void reactOnNavigation(File file)
            {
            }
        });
    }
    
    
    //----------------------------------------------------------------------------
    //--- PRIVATE AREA
    //----------------------------------------------------------------------------
    
    protected Integer m_command = null;
    
    CommandInfo m_currentCommandInfo;
    
    Map<String, String> m_values = new HashMap<String, String>();
    
    // A map for the page whose get answers from the currently selected command rather than from
    // stored entries. It returns true only for that command's parameter names, and false for every
    // key while no command is selected.
    public class RenderedMap
        extends HashMap<String, Boolean>
    {
        @Override
        public Boolean get(Object key)
        {
            if (m_currentCommandInfo == null)
            {
                return false;
            }
            if (m_currentCommandInfo.i_params.contains(key))
            {
                return true;
            }
            return false;
        }
    }
    
    RenderedMap m_rendered = new RenderedMap();
    
    String m_commandText = "";
    
    String m_applyif = "";
    
    IListener m_listener;
    
    ProjectInfo m_projectInfo;
    
    String m_explanation;
    
    private void rightSizeCommandText()
    {
        // Removes existing breaks first so repeated calls do not stack them, then adds one after
        // each semicolon, so "a;b" becomes "a;\nb".
        m_commandText = unrightSizeCommandText();
        
        m_commandText = m_commandText.replace(";", ";\n");
    }
    
    private String unrightSizeCommandText()
    {
        String result = m_commandText;
       
        // Both \n and \r are removed, so text sent back from the page with CRLF line ends still
        // joins into one line.
        result = result.replace("\n", "");
        result = result.replace("\r", "");
        
        return result;
    }

   
}
