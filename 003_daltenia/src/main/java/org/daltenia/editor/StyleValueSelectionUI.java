/*
 * Lists style values in a grid that can be filtered by name, and lets the user copy a Java call or
 * an expression for the selected value, or pass the value to a listener by executing a row. Both
 * prepare variants store the listener and the list, then call refreshDataByStyleValues, which
 * rebuilds the grid rows and the name-to-value map. The filter action reruns that refresh. Each
 * row paints a color swatch, following @...@ references through resolveStyleValue, which reads
 * only that map, so prepare must run before rows can resolve anything.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Clipboard;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.StyleManager.StyleValue;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass(expressionBase="#{t.StyleValueSelectionUI}")
public class StyleValueSelectionUI 
  extends PageBean
  implements Serializable 
{
  /**
   * Receives the style value of a grid row when that row is executed.
   */
  public interface IListener
  {
    public void reactOnStyleValueSelected ( StyleValue styleValue );
  }
  
  /**
   * One grid row per style value; as an inner class it reaches the enclosing bean's listener and
   * its resolveStyleValue.
   */
  public class GridItem
    extends FIXGRIDItem
    implements Serializable
  {
    StyleValue i_styleValue = new StyleValue();
    /**
     * Private, so rows are only created by refreshDataByStyleValues.
     */
    private GridItem ( StyleValue styleValue )
    {
      i_styleValue = styleValue;
    }
    public StyleValue getStyleValue ()
    {
      return i_styleValue;
    }
    @Override
    public void onRowSelect()
    {
       
    }
    @Override
    public void onRowExecute ()
    {
      // Without a listener, executing a row has no effect.
      if ( m_listener != null )
        m_listener.reactOnStyleValueSelected(i_styleValue);
    }
    
    public String getColorBgpaint ()
    {
      String c = i_styleValue.getValue();
      if ( c != null
          &&
          c.startsWith("@")
          &&
          c.endsWith("@")
        )
        c = resolveStyleValue(c,0);
      if ( c != null
          &&
          ( c.startsWith("#")   || c.startsWith("rgb") ) 
        )
        return "bgbackground(#FFFFFF);bgbackground(" + c + ")";
      return null;
    }
  }
  
  private IListener m_listener;
  FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding();
  
  ProjectInfo m_projectInfo;
  List<StyleValue> m_styleValues = new ArrayList<StyleValue> ();
  /**
   * Built from the full list, not just the filtered rows, so references still resolve to values
   * the filter hides.
   */
  Map<String,StyleValue> m_crossReference = new HashMap<String,StyleValue>();
  
  @Override
  public String	getPageName() 
  { 
    return "/editor/stylevalueselection.jsp"; 
  }
  @Override
  public String getRootExpressionUsedInPage() 
  { 
    return "#{t.StyleValueSelectionUI}"; 
  }
  
  /**
   * Applied only when refreshDataByStyleValues runs, so a changed filter takes effect on prepare
   * or onFilterNameAction.
   */
  String m_filterName = "";
  
  public void prepare ( ProjectInfo projectInfo, IListener listener )
  {
    m_listener = listener;
    m_projectInfo = projectInfo;
    m_styleValues = m_projectInfo.getStyleValues();
    refreshDataByStyleValues();
  }
  
  /**
   * Uses the given list directly and leaves m_projectInfo unchanged.
   */
  public void prepare ( List<StyleValue> styleValues, IListener listener )
  {
    m_listener = listener;
    m_styleValues = styleValues;
    refreshDataByStyleValues();
  }

  public FIXGRIDListBinding<GridItem> getGrid ()
  {
    return m_grid;
  }

  public String getFilterName() {
    return m_filterName;
  }

  public void setFilterName(String value) {
    this.m_filterName = value;
  }
  
  public void onFilterNameAction ( ActionEvent event )
  {
    refreshDataByStyleValues();
  }
  
  public String getCurrentCode ()
  {
    String cv = getCurrentStyleValue();
    if ( cv == null )
      return null;
    return "StyleManager.getStyleValue(\"" + cv + "\")";
  }
  
  public String getCurrentExpression ()
  {
    String cv = getCurrentStyleValue();
    if ( cv == null )
      return null;
    return "#{ccstylevalue['" + cv + "']}";
  }

  public void onCopyCode ( ActionEvent event )
  {
    Clipboard.copyToClientClipboard(getCurrentCode());
    // With no selected row, string concatenation turns the null result into the text "null".
    Statusbar.outputSuccess("Copied code to clipboard: " + getCurrentCode());
  }
  
  public void onCopyExpression ( ActionEvent event )
  {
    Clipboard.copyToClientClipboard(getCurrentExpression());
    Statusbar.outputSuccess("Copied expression to clipboard: " + getCurrentExpression());
  }
  
  public boolean getAvailableStyleValue ()
  {
    return m_grid.getSelectedItem() != null;
  }
  
  private String getCurrentStyleValue ()
  {
    GridItem gi = (GridItem) m_grid.getSelectedItem();
    if ( gi == null )
      return null;
    return gi.getStyleValue().getName();
  }
  
  /**
   * Clears both the rows and the map, then adds every value to the map. Only values whose
   * lowercase id contains the filter's lowercase id also become rows. When two values share a
   * name, the later one wins in the map, but both can appear as rows.
   */
  private void refreshDataByStyleValues ()
  {
    m_grid.getItems().clear();
    m_crossReference.clear();
    for ( StyleValue sv: m_styleValues )
    {
      m_crossReference.put(sv.getName(), sv);
      
      if ( ! ValueManager.toLowerCaseId(sv.getName()).contains(ValueManager.toLowerCaseId(m_filterName)))
        continue;
      m_grid.getItems().add(new GridItem(sv));
    }
  }
  
  public String resolveStyleValue ( String c, int counter )
  {
    if ( ++counter > 100 )
      return "infinite loop: " + c;
    StyleValue sv = m_crossReference.get(c);
    if ( sv == null )
      return null;
    if ( sv.getValue() != null )
    {
      String result = sv.getValue();
      if ( result.startsWith("@")
          &&
           result.endsWith("@")
        )
        return resolveStyleValue ( result, counter );
      return result;
    }
    else
    {
      return null;
    }
  }
}
