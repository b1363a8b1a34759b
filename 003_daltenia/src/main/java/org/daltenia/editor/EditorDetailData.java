package org.daltenia.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Delivering the matching information types for details on data information in
 * the layout.xml
 * 
 */
@CCGenClass(expressionBase = "#{t.EditorLayoutData}")
public abstract class EditorDetailData extends PageBean implements Serializable {

  /**
   * Definition of a detail class: its display name, its id and the parameters
   * that can be set for it
   */
  public static class DetailInfo {

    /**
     * The set gives fast lookups for RenderedMap. The array keeps the order used when encoding in
     * onOK; duplicates collapse only in the set.
     */
    public DetailInfo(String name, String id, String[] params) {
      i_name = name;
      i_id = id;
      i_paramsArray = params;
      i_params = new HashSet<String>();
      for (String param : params)
        i_params.add(param);
    }

    String i_name;

    String i_id;

    String[] i_paramsArray;

    Set<String> i_params;

  }

  /**
   * Structure used to hold the rendering instructions for parameter values for
   * the given detail class (so that only the parameter value fields belonging
   * to the current detail class are displayed)
   */
  public class RenderedMap extends HashMap<String, Boolean> {

    /**
     * Ignores anything stored in the map. True only for parameters of the current detail class and
     * for "class_" plus its id, e.g. "class_chart" for id "chart". False when no class is
     * selected.
     */
    @Override
    public Boolean get(Object key) {
      if (m_currentDetailInfo == null)
        return false;
      if (m_currentDetailInfo.i_params.contains(key))
        return true;
      String classId = "class_" + m_currentDetailInfo.i_id;
      if (classId.equals(key))
        return true;
      return false;
    }

  }

  /*******************************************************************************
   * Listener definitions & standard methods
   */
  static public interface IListener {
    public void reactOnTakeOver(String result);
  }

  /*******************************************************************************
   * Life cycle definition
   */
  public EditorDetailData() {
    //  fill the valid values structure with all DETAILINFOS
    initializeDetailInfo(DETAILINFOS);
    // Runs in the base constructor, before subclass field initializers. initializeDetailInfo must
    // not rely on the subclass's own instance fields. DETAILINFOS is already initialized at this
    // point.
    int counter = 0;
    for (DetailInfo ci : DETAILINFOS) {
      DETAILCLASSVVS.addValidValue(ci.i_id, ci.i_name);
      counter++;
    }
  }

  public String getRootExpressionUsedInPage() {
    return "#{t.EditorLayoutData}";
  }

  /*******************************************************************************
   * Specific definitions
   */

  ValidValuesBinding DETAILCLASSVVS = new ValidValuesBinding();
  
  protected abstract void initializeDetailInfo(List<DetailInfo> detailInfos);
    
  /**
   * Here must be an entry for every detail class that the user can choose
   */
  List<DetailInfo>  DETAILINFOS = new ArrayList<DetailInfo>();

  /**
   * the currently handled detail class
   */
  DetailInfo m_currentDetailInfo;

  /**
   * values bound to the value fields
   */
  Map m_values = new HashMap<String, String>();

  /**
   * Rendered map that defines for the given parameters if the rows are shows or not
   */
  RenderedMap m_rendered = new RenderedMap();

  /*******************************************************************************
   * Methods to be called
   */

  IListener m_listener;

  /**
   * original expression
   */
  String m_detailText;

  /**
   * explanation text shown for detail information
   */
  String m_explanation;

  public ValidValuesBinding getDetailInfoVVS() {
    return DETAILCLASSVVS;
  }

  public Map getValues() {
    return m_values;
  }

  public Map<String, Boolean> getRendered() {
    return m_rendered;
  }

  /*******************************************************************************
   * Methods to be triggered by the user action (typically running from
   * lifecycle)
   */

  public void prepare(String detailText, IListener listener, String explanation) {
    m_detailText = detailText;
    m_listener = listener;
    m_values.clear();
    m_explanation = explanation;
    // decode the detail text into values
    m_values = ValueManager.decodeComplexValue(detailText);
    // Assign the detail info
    assignDetailInfo();
    //  the update of the rendered parameters is done while the dialog gets painted...
  }

  public void onOK(ActionEvent event) {
		Map<String, String> values = new HashMap<String, String>();
		String result = null;
		try {
			//  does a detail class exist?
			if (m_currentDetailInfo == null)
				throw new Exception();
			//  get all values into a list again
			for (String key : m_currentDetailInfo.i_paramsArray) {
				// Only this class's parameters are taken over. Other keys in m_values are dropped,
				// as are blank values.
				Object o = m_values.get(key);
				String value = null;
				if (o != null)
					value = o.toString();
				if (value != null && value.trim().length() > 0)
					values.put(key, "" + value);
			}
			// Result is "class:<id>" alone when no value is left. Otherwise it is "class:<id>;"
			// followed by the encoded values.
			result = ValueManager.encodeComplexValue(values);
			String classPrefix = "class:" + m_currentDetailInfo.i_id;
			if (result != null && result.length() != 0) {
				result = classPrefix + ";" + result;
			} else
				result = classPrefix;
		} catch (Throwable t) {
			// Any failure, including no detail class selected, is reported to the listener as
			// null.
			result = null;
		}
		// reaction 
		if (m_listener != null)
			m_listener.reactOnTakeOver(result);
	}

  public void onDetailClassAction(ActionEvent event) {
    assignDetailInfo();
    // the update of the rendered parameters is done while the dialog gets painted...
  }

  /**
   * The first entry whose id equals the "class" value wins. If none matches, the previously
   * assigned detail info is kept.
   */
  private void assignDetailInfo() {
    for (DetailInfo di : DETAILINFOS) {
      if (ValueManager.checkIfStringsAreEqual(di.i_id, (String) m_values.get("class"))) {
        m_currentDetailInfo = di;
        break;
      }
    }
  }

}
