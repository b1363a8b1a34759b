package org.daltenia.editor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.valuemgmt.JSFExpressionUtil;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Dialog/pagebean supporting the editing/definition of font expression
 * 
 */
@CCGenClass (expressionBase="#{t.EditorFont}")
public class EditorFont extends PageBean implements Serializable {
	
	/*******************************************************************************
	 * Values map used for decomposition of the fount string into parts and vice versa
	 */
	protected Map<String,String> m_values = new HashMap<String,String>();
	
	
	/*******************************************************************************
	 * FontString field
	 */
	protected String m_fontString;
	
	/*******************************************************************************
	 * Listener
	 */
	static public interface IListener {
		public void reactOnTakeOver(String fontString);
	}
	IListener m_listener;
	
	/*******************************************************************************
	 * Explanation
	 */
	String m_explanation;
	
	/*******************************************************************************
	 * Font information supported for the selection
	 */
	ValidValuesBinding m_fontFamilyVVS = new ValidValuesBinding();
	
	/*******************************************************************************
	 * Life cycle definition
	 */
	public EditorFont() {
		initFontVVS();
	}
	
	private void initFontVVS() {
		// The font list depends on the client type of the session at construction time. FX clients
		// get the loader's fonts, others a fixed list.
		if(!HttpSessionAccess.checkIfCurrentClientJavaTypeIsFX()) {
			m_fontFamilyVVS.addValidValue("Times Roman", "Times Roman");
			m_fontFamilyVVS.addValidValue("Courier New", "Courier New");
			m_fontFamilyVVS.addValidValue("Tahoma", "Tahoma");
			m_fontFamilyVVS.addValidValue("FontAwesome", "FontAwesome");
		} else {
			EditorFontFontLoader.appendFXFonts(m_fontFamilyVVS);
		}
	}

	public ValidValuesBinding getFontFamilyVVS() {
		return m_fontFamilyVVS;
	}

	public String getFontString()
	{
		return m_fontString;
	}
	
	public void setFontString(String value)
	{
		m_fontString = value;
	}
	
	public String getPageName() {
		return "/editor/editorfont.jsp";
	}
	public String getRootExpressionUsedInPage() {
		return "#{t.EditorFont}";
	}
	
	//**********************************************************************************
	//**********************************************************************************
	//  Methods to be called/used from the page
	//
		
	/**
	 * get access to the valuemap with the single values that are e.g. rendered in the page
	 * @return
	 */
	public Map<String,String> getValues()
	{
		return m_values;
	}
	
	public String getExplanation()
	{
		return m_explanation;
	}
	
	//**********************************************************************************
	//**********************************************************************************
	//  Completion
	//

	public void prepare(String fontString, IListener listener, String explanation)
	{
		m_fontString = fontString;
		m_listener = listener;
		m_explanation = explanation;
		transferValueIntoValues();
	}
	
	/*******************************************************************************
	 * Methods for the page: onBuidFontExpression, onFontStringFlush, onOK
	 */
	
	/**
	 * Build the the font expression
	 * @param event
	 */
	public void onBuidFontExpression(ActionEvent event) {
		// Fixed order, blank parts skipped, e.g. "family:Tahoma;size:12". If all parts are blank
		// the font string becomes empty. Keys outside these six are dropped.
		StringBuffer sb = new StringBuffer();
		append("family", sb);
		append("size", sb);
		append("weight", sb);
		append("posture", sb);
		append("underline", sb);
		append("strikethrough", sb);
		m_fontString = sb.toString();
	}

	/**
	 * Font String manipulated in the string field
	 * @param event
	 */
	public void onFontStringFlush(ActionEvent event) {
		transferValueIntoValues();
	}

	/**
	 * Take over
	 * @param event
	 */
	public void onOK(ActionEvent event) {
		// Passes the current string as is. Field edits reach it only after onBuidFontExpression
		// has run.
		if(m_listener!=null)
			m_listener.reactOnTakeOver(m_fontString);
	}
	
	/*******************************************************************************
	 * Internal methods
	 */

	private void append(String paramName, StringBuffer sb) {
		String value = m_values.get(paramName);
		if(value==null || value.trim().length()==0)
			return;
		if(sb.length()!=0)
			sb.append(";");
		sb.append(paramName);
		sb.append(":");
		sb.append(value);
	}
	
	private void transferValueIntoValues() {
		//  clear map 
		m_values.clear();
		//  set values into map
		if(m_fontString!=null) {
			// A JSF expression cannot be split into parts. The map stays empty, and the string
			// itself is kept unchanged.
			if(JSFExpressionUtil.checkIfStringIsJSFExpression(m_fontString))
				return;
			Map<String,String> map = (Map)ValueManager.decodeComplexValue(m_fontString);
			m_values.clear();
			m_values.putAll(map);
		}
	}
	
}
