/*
 * Lets the user translate literals of an owning TranslateUI from one language into another using
 * DeeplFreeTranslation. prepare must be called first: it stores the owner, target language,
 * project info and listener, then builds the language choices and the grid. The grid holds only
 * literals that have source text but no target text, and each row remembers its position in the
 * owner's list. Translating fills the rows with "!-"-prefixed results, the prefix can be stripped,
 * and take-over writes the rows back to the owner by position and notifies the listener.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import javax.faces.event.ActionEvent;

import org.daltenia.ccee.deepl.DeeplFreeTranslation;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass(expressionBase = "#{t.TranslateDeeplUI}")
public class TranslateDeeplUI extends PageBean implements Serializable
{
	/**
	 * Notified after the translated texts have been written back to the owner.
	 */
	public static interface IListener extends Serializable
	{
		public void reactOnTakenOver ();
	}
	
	/**
	 * One grid row per literal that needs translation; i_originalIndex is the row's position in
	 * the owner's item list.
	 */
	public class GridItem extends FIXGRIDItem implements Serializable
	{
		String i_literalId;

		String i_fromText;

		String i_toText;

		int i_originalIndex;

		public GridItem()
		{
		}

		public String getLiteralId()
		{
			return i_literalId;
		}

		public void setLiteralId(String value)
		{
			i_literalId = value;
		}

		public String getToText()
		{
			return i_toText;
		}

		public void setToText(String value)
		{
			i_toText = value;
		}

		public String getFromText()
		{
			return i_fromText;
		}

		public void setFromText(String value)
		{
			i_fromText = value;
		}

		public int getOriginalIndex()
		{
			return i_originalIndex;
		}

		public void setOriginalIndex(int originalIndex)
		{
			i_originalIndex = originalIndex;
		}

		// disable clickability
		public void onRowSelect()
		{
		}

		public void onRowExecute()
		{
		}

		/**
		 * A removed row is not written back by onTakeOverAction.
		 */
		public void onRemoveAction (ActionEvent event)
		{
			m_grid.getItems().remove(this);
		}
	}

	FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding<GridItem>();

	String m_toLanguage;

	ValidValuesBinding m_languageVVS = new ValidValuesBinding();

	String m_fromLanguage;

	TranslateUI m_owner;

	ProjectInfo m_projectInfo;
	
	private IListener m_listener;

	public TranslateDeeplUI()
	{
	}

	public String getPageName()
	{
		return "/editor/translatedeepl.jsp";
	}

	public String getRootExpressionUsedInPage()
	{
		return "#{t.TranslateDeeplUI}";
	}

	/**
	 * The source language starts as "", the default language. The owner must be stored before both
	 * fill calls, because both read from it.
	 */
	public void prepare(TranslateUI owner, String toLanguage, ProjectInfo projectInfo, IListener listener)
	{
		m_fromLanguage = "";
		m_toLanguage = toLanguage;
		m_owner = owner;
		m_listener = listener;
		m_projectInfo = projectInfo;
		fillToLanguageVVS();
		fillGrid();
	}

	public FIXGRIDListBinding<GridItem> getGrid()
	{
		return m_grid;
	}

	public String getToLanguage()
	{
		return m_toLanguage;
	}

	public void setToLanguage(String toLanguage)
	{
		m_toLanguage = toLanguage;
	}

	public ValidValuesBinding getLanguageVVS()
	{
		return m_languageVVS;
	}

	public String getFromLanguage()
	{
		return m_fromLanguage;
	}

	public void setFromLanguage(String fromLanguage)
	{
		m_fromLanguage = fromLanguage;
	}

	/**
	 * Rebuilding the grid discards any translations that have not been taken over.
	 */
	public void onFromLanguageAction(ActionEvent event)
	{
		fillGrid();
	}

	public void onToLanguageAction(ActionEvent event)
	{
		fillGrid();
	}

	/**
	 * Relies on the owner's item list being unchanged since fillGrid, because rows are matched by
	 * index. Texts are stored as they are, including any "!-" prefix not removed by
	 * onRemovePrefix.
	 */
	public void onTakeOverAction(ActionEvent event)
	{
		for (GridItem item : m_grid.getItems())
		{
			TranslateUI.LiteralItem originalItem = m_owner.getGrid().getItems().get(item.i_originalIndex);
			originalItem.getTexts().put(m_toLanguage, item.i_toText);
		}
		if (m_listener != null)
			m_listener.reactOnTakenOver();
	}

	/**
	 * Strips only one leading "!-" from each target text; null texts are skipped.
	 */
	public void onRemovePrefix(ActionEvent event)
	{
		for (GridItem item : m_grid.getItems())
		{
			if (item.getToText() != null && item.getToText().startsWith("!-"))
				item.setToText(item.getToText().substring("!-".length()));
		}
	}

	/**
	 * The prefix is removed from source texts before sending, and an empty source language becomes
	 * "EN"; e.g. "" and "de" are sent as "EN" and "DE". Result i goes to grid row i and gets a
	 * "!-" prefix. Any failure, including a missing API key, is shown as a status bar alert.
	 */
	public void onTranslateAction(ActionEvent event)
	{
		try
		{
			if (m_projectInfo.getDeeplAPIKey() == null)
				throw new Error("Missing definition if Deepl API key in project configuration.");

			DeeplFreeTranslation.initializeDeeplAPIKey(m_projectInfo.getDeeplAPIKey());

			String[] fromTexts = new String[m_grid.getItems().size()];
			int counter = 0;
			for (GridItem item : m_grid.getItems())
			{
				String fromText = item.getFromText();
				if (!ValueManager.isEmpty(fromText) && fromText.startsWith("!-"))
				{
					fromText = fromText.substring("!-".length());
				}
				fromTexts[counter] = fromText;
				counter++;
			}

			String fromLanguage = m_fromLanguage.toUpperCase();
			if (fromLanguage.length() == 0)
				fromLanguage = "EN";
			
			String toLanguage = m_toLanguage.toUpperCase();

			String results[] = DeeplFreeTranslation.instance().translateLiterals(fromTexts, fromLanguage, toLanguage,
					m_projectInfo.getDeeplTranslationContext());

			for (int i = 0; i < results.length; i++)
			{
				m_grid.getItems().get(i).i_toText = "!-" + results[i];
			}
		}
		catch (Throwable t)
		{
			Statusbar.outputAlert(t.toString());
		}
	}

	/**
	 * Lists every owner language except the target; the empty language is shown as "default".
	 */
	private void fillToLanguageVVS()
	{
		m_languageVVS.clear();
		Set<String> languages = m_owner.getCurrentLanguages();
		for (String language : languages)
		{
			if (!ValueManager.checkIfStringsAreEqual(language, m_toLanguage))
			{
				if (language.equals(""))
					m_languageVVS.addValidValue("", "default");
				else
					m_languageVVS.addValidValue(language, language);
			}
		}
		m_languageVVS.sortByValue();
	}

	/**
	 * counter advances for every owner item, including skipped ones. For example, if only the
	 * third owner item lacks target text, its single row gets original index 2.
	 */
	private void fillGrid()
	{
		m_grid.getItems().clear();
		List<TranslateUI.LiteralItem> items = m_owner.getGrid().getItems();
		int counter = 0;
		for (TranslateUI.LiteralItem item : items)
		{
			String fromText = item.getTexts().get(m_fromLanguage);
			String toText = item.getTexts().get(m_toLanguage);

			if (ValueManager.isEmpty(toText) && !ValueManager.isEmpty(fromText))
			{
				GridItem gi = new GridItem();
				gi.setLiteralId(item.getLiteralId());
				gi.setToText(toText);
				gi.setFromText(item.getTexts().get(m_fromLanguage));
				gi.setOriginalIndex(counter);
				m_grid.getItems().add(gi);
			}
			counter++;
		}
	}
}
