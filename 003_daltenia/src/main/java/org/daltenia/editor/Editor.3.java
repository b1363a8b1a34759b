package org.daltenia.editor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.ISetId;
import org.daltenia.jsfserver.defaultscreens.IdTextSelection;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.defaultscreens.ServerFileBrowser;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.events.BaseActionEventPopupMenuItem;
import org.daltenia.jsfserver.elements.events.BaseActionEventValueHelp;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.util.DefaultModelessPopupListener;
import org.daltenia.jsfserver.pagebean.component.PageBeanConfig;
import org.daltenia.jsfserver.pagebean.component.PageBeanConfigParam;
import org.daltenia.jsfserver.pagebean.component.PageBeanConfigSubItem;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.jsfserver.util.StyleManager;
import org.daltenia.jsfserver.util.pagebeancomponents.ComplexValueEditor;
import org.daltenia.jsfserver.util.pagebeancomponents.ROWComplexValueEditor;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

/**
 * Page bean behind the layout editor. One AttributeValue row exists per attribute of the selected
 * ControlNode, and each row opens its value-help popups through this bean.
 */
public class Editor extends WorkpageDispatchedPageBean
    implements Serializable, ProjectInfo.IProjectReloadListener, ICCComponentProperties, IEditorConstants, ICCServerConstants
  {
    /**
     * Plain holder for an attribute name and its value string, used as a grid row.
     */
    public static class AttributeValueBase extends FIXGRIDItem
    {
      String m_attribute;

      String m_value;

      public void setAttribute(String value)
      {
        m_attribute = value;
      }

      public String getAttribute()
      {
        return m_attribute;
      }

      public String getValue()
      {
        return m_value;
      }

      public void setValue(String value)
      {
        m_value = value;
      }
    }

    Tools m_tools;

    ProjectInfo m_projectInfo;

    /**
     * Passed to StyleLogic when collecting style class names for the "styleseq" value help.
     */
    String m_styleName = "default";

    public class AttributeValue
        extends AttributeValueBase
        implements ITagAttributeInstance, LongTextEditor.ILongTextEditorCallback, ModalPopup.IModalPopupListener
    {

      boolean m_isManagedByMacro;

      boolean m_isManagedByStyle;

      ControlNode m_owner;

      ModalPopup i_popup = null;

      boolean i_isFixAttribute = false;

      boolean i_isExpressionAttribute = false;

      /**
       * The placeholders "(macro)" and "(style)" appear only while the stored value is null or
       * empty. Any real value always takes precedence and goes through
       * updatePageBeanExpressionFromRaw. Use getRawValue when the unprocessed string is needed.
       */
      public String getValue()
      {
        if (m_isManagedByMacro && (m_value == null || m_value.equals("")))
          return "(macro)";
        if (m_isManagedByStyle && (m_value == null || m_value.equals("")))
          return "(style)";
        String value = m_value;
        value = updatePageBeanExpressionFromRaw(value);
        return value;
      }

      public String getRawValue()
      {
        return m_value;
      }

      /**
       * Handles three kinds of events: value help (chosen by the attribute info's popup key),
       * drops, and popup menu items. Any other event type is ignored.
       */
      public void onValueAction(ActionEvent ae)
      {

        if (ae instanceof BaseActionEventValueHelp)
        {
          ControlAttributeInfo.AttributeInfo ai = ControlAttributeInfo.getAttibuteInfo(m_owner.getTag(), m_attribute);
          // There is no attribute info for this tag/attribute pair, so only a status message is
          // shown and the value stays unchanged.
          if (ai == null)
          {
            Statusbar.outputMessage("No value help avaiable for this attribute.");
          }
          else if (ai.getPopup() == null)
          {
            openDefaultAttributeValue(ai);
          }
          else if (ai.getPopup().equals("imagefile"))
          {
            final EditorImage ei = new EditorImage();
            ei.prepare(m_projectInfo, null, new EditorImage.IListener()
            {
              public void reactOnImageSelected(String imagePath)
              {
                ei.close();
                closePopup(ei);
                setValue(imagePath);
              }
            });
            ModelessPopup p = openModelessPopup(ei, "", 500, 500, new ModelessPopup.IModelessPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                ei.close();
                closePopup(ei);
              }
            });
            p.setUndecorated(true);
            p.setCloseonclickoutside(true);
          }
          else if (ai.getPopup().equals("file"))
          {
            ServerFileBrowser sfb = new ServerFileBrowser();
            sfb.prepare(m_projectInfo.getWebcontentdirectory(), ai.getText(), new ServerFileBrowser.IListener()
            {
              public void reactOnSelection(File file)
              {
                // The absolute path of the web content directory is cut off by length only. For
                // example, prefix "/w/webcontent" and file "/w/webcontent/img/a.png" give
                // "/img/a.png". This assumes the chosen file lies below that directory.
                String prefix = new File(m_projectInfo.getWebcontentdirectory()).getAbsolutePath();
                m_value = file.getAbsolutePath();
                m_value = m_value.substring(prefix.length(), m_value.length());
                setValue(ValueManager.encodeIntoValidFileName(m_value, false));
                // Both the selection and the user close can end this popup. The null check makes
                // sure close runs only once. The field lives on Editor, so only one file browser
                // is tracked at a time across all rows.
                if (m_serverFileBrowserPopup == null)
                  return;
                m_serverFileBrowserPopup.close();
                m_serverFileBrowserPopup = null;
              }

              public void reactOnNavigation(File file)
              {
              }
            });
            m_serverFileBrowserPopup = openModelessPopup(sfb, "", 300, 400, null);
            // The listener is set after the field is assigned, so the close path finds the popup
            // in the field.
            m_serverFileBrowserPopup.setPopupListener(new ModelessPopup.IModelessPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                if (m_serverFileBrowserPopup == null)
                  return;
                m_serverFileBrowserPopup.close();
                m_serverFileBrowserPopup = null;
              }
            });
            m_serverFileBrowserPopup.setCloseonclickoutside(true);
            m_serverFileBrowserPopup.setUndecorated(true);
          }
          else if (ai.getPopup().equals("bgpaint"))
          {
            final EditorBgpaint eb = new EditorBgpaint();
            final ModalPopup popup = openModalPopup(eb, "Bgpaint Editor", 0, 0, null);
            popup.setPopupListener(new ModalPopup.IModalPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                popup.close();
              }
            });
            eb.prepare(m_value, new EditorBgpaint.IListener()
            {

              public void reactOnTakeOver(String bgpaint)
              {
                setValue(bgpaint);
                popup.close();
              }
            }, m_projectInfo, ai.getText());
          }
          else if (ai.getPopup().equals("font"))
          {
            final EditorFont ef = new EditorFont();
            final ModalPopup popup = openModalPopup(ef, "Font Editor", 0, 0, null);
            popup.setPopupListener(new ModalPopup.IModalPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                popup.close();
              }
            });
            ef.prepare(m_value, new EditorFont.IListener()
            {

              public void reactOnTakeOver(String bgpaint)
              {
                setValue(bgpaint);
                popup.close();
              }
            }, ai.getText());
          }
          else if (ai.getPopup().equals("border"))
          {
            final EditorBorder eb = new EditorBorder();
            final ModalPopup popup = openModalPopup(eb, "Border Editor", 0, 0, null);
            popup.setPopupListener(new ModalPopup.IModalPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                popup.close();
              }
            });
            eb.prepare(m_value, new EditorBorder.IListener()
            {

              public void reactOnTakeOver(String bgpaint)
              {
                setValue(bgpaint);
                popup.close();
              }
            }, ai.getText());
          }
          else if (ai.getPopup().equals("padding"))
          {
            final EditorPadding ep = new EditorPadding();
            final ModalPopup popup = openModalPopup(ep, "Padding Editor", 0, 0, null);
            popup.setPopupListener(new ModalPopup.IModalPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                popup.close();
              }
            });
            ep.prepare(m_value, new EditorPadding.IListener()
            {

              public void reactOnTakeOver(String padding)
              {
                setValue(padding);
                popup.close();
              }
            }, ai.getText());
          }
          else if (ai.getPopup().equals("shadow"))
          {
            final EditorShadow ep = new EditorShadow();
            final ModalPopup popup = openModalPopup(ep, "Shadow Editor", 0, 0, null);
            popup.setPopupListener(new ModalPopup.IModalPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                popup.close();
              }
            });
            ep.prepare(m_value, new EditorShadow.IListener()
            {

              public void reactOnTakeOver(String shadow)
              {
                setValue(shadow);
                popup.close();
              }
            }, ai.getText());
          }
          else if (ai.getPopup().equals("color"))
          {
            final EditorColor ec = new EditorColor();
            final ModalPopup popup = openModalPopup(ec, "Color Editor", 0, 0, null);
            popup.setPopupListener(new ModalPopup.IModalPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                popup.close();
              }
            });
            ec.prepare(m_value, new EditorColor.IListener()
            {

              public void reactOnTakeOver(String color)
              {
                setValue(color);
                popup.close();
              }
            }, ai.getText());
          }
          else if (ai.getPopup().equals("awesomefonthexcode"))
          {
            final EditorFontAwesomeHexcode ef = new EditorFontAwesomeHexcode();
            ef.prepare(m_value, new EditorFontAwesomeHexcode.IListener()
            {
              public void reactOnOK(String hexcode)
              {
                m_value = hexcode;
                closePopup(ef);
              }
            });
            ModelessPopup popup = openModelessPopup(ef, "Awesome Font Hexcode Selection", 0, 0, null);
            popup.setPopupListener(new ModelessPopup.IModelessPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                closePopup(ef);
              }
            });
            popup.setUndecorated(true);
            popup.setCloseonclickoutside(true);
          }
          else if (ai.getPopup().equals("pagebeanclass"))
          {
            IdTextSelection idts = IdTextSelection.createInstanceWithExplanation(ai.getText());
            List<String> classes = PageBeanComponentRepositoryDT.readPageBeanClasses(m_tools.getCurrentProjectClassLoader(),
                m_projectInfo.getCurrentDesignTimeIndependentClassLoader());
            for (String cl : classes)
            {
              idts.addLine(cl, cl);
            }
            idts.setCallBack(new ISetId()
            {
              public void setId(String id)
              {
                setValue(id);
              }
            });
            // Id and text are the same class name, so the id column would only duplicate the text.
            idts.setRenderIdColumn(false);
          }
          else if (ai.getPopup().equals("pagebeaninitdata"))
          {
            String className = m_owner.getAttribute("pagebeanclass");
            // Without a pagebeanclass attribute, or without a config for that class, nothing opens
            // and no message is shown.
            if (className != null)
            {
              PageBeanConfig pbc = PageBeanComponentRepositoryDT.readPageBeanConfig(m_tools.getCurrentProjectClassLoader(),
                  m_projectInfo.getCurrentDesignTimeIndependentClassLoader(), className);
              if (pbc != null)
              {
                List<String> attributeNames = new ArrayList<String>();
                for (PageBeanConfigParam p : pbc.getParams())
                {
                  attributeNames.add(p.getName());
                }
                final ROWComplexValueEditor e = new ROWComplexValueEditor();
                e.setWithButtons(true);
                e.setBorder("#808080");
                e.setPadding("10");
                e.prepare(attributeNames, getValue(), new ComplexValueEditor.IListener()
                {
                  public void reactOnOK()
                  {
                    setValue(e.getComplexValue());
                    closePopup(e);
                  }

                  public void reactOnCancel()
                  {
                    closePopup(e);
                  }

                });
                ModelessPopup popup = openModelessPopup(e, "", 0, 0, new ModelessPopup.IModelessPopupListener()
                {
                  public void reactOnPopupClosedByUser()
                  {
                    closePopup(e);
                  }
                });
                popup.setUndecorated(true);
                popup.setCloseonclickoutside(true);
              }
            }
          }
          else if (ai.getPopup().equals("configtype"))
          {
            // Any failure falls back to the plain valid-value list: a parent that is not a
            // ControlNode, a missing pagebeanclass, or an unreadable config.
            try
            {
              ControlNode parent = (ControlNode) m_owner.getParentNode();
              String className = parent.getAttribute("pagebeanclass");
              PageBeanConfig pbc = PageBeanComponentRepositoryDT.readPageBeanConfig(m_tools.getCurrentProjectClassLoader(),
                  m_projectInfo.getCurrentDesignTimeIndependentClassLoader(), className);
              IdTextSelection idts = IdTextSelection.createInstanceWithExplanation(ai.getText());
              for (PageBeanConfigSubItem subItem : pbc.getSubItems())
              {
                idts.addLine(subItem.getConfigtype(), subItem.getConfigtype());
              }
              idts.setCallBack(new ISetId()
              {
                public void setId(String id)
                {
                  m_value = id;
                }
              });
            }
            catch (Throwable t)
            {
              openDefaultAttributeValue(ai);
            }
          }
          else if (ai.getPopup().equals("configparams"))
          {
            // This needs the configtype attribute of this node and the pagebeanclass of its
            // parent. If no sub item matches the configtype, thisSubItem stays null. The loop then
            // throws and the catch opens the default value list instead.
            try
            {
              String configType = m_owner.getAttribute(ICCComponentProperties.ATT_configtype);
              ControlNode parent = (ControlNode) m_owner.getParentNode();
              String className = parent.getAttribute(ICCComponentProperties.ATT_pagebeanclass);
              PageBeanConfig pbc = PageBeanComponentRepositoryDT.readPageBeanConfig(m_tools.getCurrentProjectClassLoader(),
                  m_projectInfo.getCurrentDesignTimeIndependentClassLoader(), className);
              PageBeanConfigSubItem thisSubItem = null;
              for (PageBeanConfigSubItem subItem : pbc.getSubItems())
              {
                if (configType.equals(subItem.getConfigtype()))
                {
                  thisSubItem = subItem;
                  break;
                }
              }
              List<String> attributeNames = new ArrayList<String>();
              for (PageBeanConfigParam p : thisSubItem.getParams())
              {
                attributeNames.add(p.getName());
              }
              final ROWComplexValueEditor e = new ROWComplexValueEditor();
              e.setWithButtons(true);
              e.setBorder("#808080");
              e.setPadding("10");
              e.prepare(attributeNames, getValue(), new ComplexValueEditor.IListener()
              {
                public void reactOnOK()
                {
                  setValue(e.getComplexValue());
                  closePopup(e);
                }

                public void reactOnCancel()
                {
                  closePopup(e);
                }

              });
              ModelessPopup popup = openModelessPopup(e, "", 0, 0, new ModelessPopup.IModelessPopupListener()
              {
                public void reactOnPopupClosedByUser()
                {
                  closePopup(e);
                }
              });
              popup.setUndecorated(true);
              popup.setCloseonclickoutside(true);
            }
            catch (Throwable t)
            {
              openDefaultAttributeValue(ai);
            }
          }
          else if (ai.getPopup().equals("styleseq"))
          {
            IdTextSelection idts = IdTextSelection.createInstanceWithExplanation(ai.getText());
            Set<String> scnSet = StyleLogic.readStyleClassNamesForUserSelection(m_projectInfo, m_styleName);
            // The Set has no defined order, so it is copied and sorted to list style class names
            // alphabetically.
            List<String> scnList = new ArrayList<>(scnSet);
            Collections.sort(scnList);
            for (String scn : scnList)
            {
              idts.addLine(scn, scn);
            }
            idts.setCallBack(new ISetId()
            {
              public void setId(String id)
              {
                m_value = id;
              }
            });
            idts.setRenderIdColumn(false);
            idts.setRenderFilterText(true);
          }
        }
        else if (ae instanceof BaseActionEventDrop)
        {
          String dropInfo = ((BaseActionEventDrop) ae).getDragInfo();
          // Only drag info prefixed with "expression:" is taken, without the prefix. For example,
          // "expression:#{d.X.y}" becomes "#{d.X.y}". Any other drag info is ignored.
          if (dropInfo.startsWith("expression:"))
          {
            setValue(dropInfo.substring("expression:".length()));
          }
        }
        else if (ae instanceof BaseActionEventPopupMenuItem)
        {
          BaseActionEventPopupMenuItem e = (BaseActionEventPopupMenuItem) ae;
          if ("longtextedit".equals(e.getCommand()))
          {
            // The popup is kept in i_popup because this row is both the long text callback and the
            // modal popup listener. reactOnOK, reactOnCancel and reactOnPopupClosedByUser close it
            // through this field.
            i_popup = getWorkpage().createModalPopupInWorkpageContext();
            i_popup.open("/editor/longtexteditor.jsp", "Long text editor", 600, 300, this);
            LongTextEditor lte = (LongTextEditor) getOwningDispatcher().getDispatchedBean(LongTextEditor.class);
            lte.prepare(m_value, this);
          }
          else if ("stylevalueselection".equals(e.getCommand()))
          {
            final StyleValueSelectionUI sui = new StyleValueSelectionUI();
            sui.prepare(m_projectInfo, new StyleValueSelectionUI.IListener()
            {

              public void reactOnStyleValueSelected(StyleManager.StyleValue sv)
              {
                // Stores a reference to the style value, not its content. For example, a style
                // value named "main" gives "#{ccstylevalue['main']}".
                setValue("#{ccstylevalue['" + sv.getName() + "']}");
                closePopup(sui);
              }
            });
            ModelessPopup p = openModelessPopup(sui, "Select style value", 600, 600, new DefaultModelessPopupListener(Editor.this, sui));
            p.setCloseonclickoutside(true);
          }

        }
      }

      /**
       * Offers the attribute's valid values (value as id, text as label) as the default value
       * help.
       */
      private void openDefaultAttributeValue(ControlAttributeInfo.AttributeInfo ai)
      {
        IdTextSelection idts = IdTextSelection.createInstanceWithExplanation(ai.getText());
        for (int i = 0; i < ai.getValidValues().size(); i++)
        {
          ControlAttributeInfo.ValidValue vv = (ControlAttributeInfo.ValidValue) ai.getValidValues().get(i);
          idts.addLine(vv.getValue(), vv.getText());
        }
        idts.setCallBack(new ISetId()
        {
          public void setId(String id)
          {
            // Picking an entry with id "-----" or "..." leaves the value unchanged.
            if ("-----".equals(id))
              return;
            if ("...".equals(id))
              return;
            setValue(id);
          }
        });
      }

      String m_bgpaint;

      /**
       * Adds a "FIX" marker and/or a "#{...}" marker to the mandatory paint. Both can be appended
       * together. A null base becomes "", so the result then starts with ";". The method returns
       * null only when no flag is set and m_bgpaint is null.
       */
      public String getBgpaint()
      {
        String result = m_bgpaint;
        if (i_isFixAttribute)
        {
          if (result == null)
            result = "";
          result = result + ";write(100%-22,50%,FIX,9,#00000040,rightmiddle)";
        }

        if (i_isExpressionAttribute)
        {
          if (result == null)
            result = "";
          result = result + ";write(100%-22,50%,#{...},9,#00000040,rightmiddle)";
        }
        return result;

      }

      /**
       * Appends a rectangle to the cell paint. It never returns null; with no other paint the
       * rectangle alone is returned.
       */
      public String getBgpaintAL()
      {
        String result = getBgpaint();
        if (result == null)
        {
          result = "rectangle(0,0,100%,1,#C0C0C0)";
        }
        else
        {
          result = result + ";rectangle(0,0,100%,1,#C0C0C0)";
        }
        return result;
      }

      String m_font;

      public String getFont()
      {
        return m_font;
      }

      /**
       * Overwrites m_bgpaint and m_font completely. Passing false clears them, including any
       * earlier value.
       */
      public void makeMandatory(boolean mandatory)
      {
        // Under a t:gridcol parent, width and height are never shown as mandatory, even when
        // requested.
        if (mandatory && m_owner.getParentNode() != null && ((ControlNode) m_owner.getParentNode()).getTag().equals("t:gridcol"))
        {
          if (m_attribute.equals("width"))
            mandatory = false;
          else if (m_attribute.equals("height"))
            mandatory = false;
        }
        if (mandatory)
        {
          m_bgpaint = "mandatory()";
          m_font = "weight:bold";
        }
        else
        {
          m_bgpaint = null;
          m_font = null;
        }
      }

      public void makeEpxressionAttribute(boolean value)
      {
        i_isExpressionAttribute = value;
      }

      public void makeFixAttribute(boolean value)
      {
        i_isFixAttribute = value;
      }

      /**
       * This must only be called while the long text popup opened from the "longtextedit" menu
       * item is open. If i_popup is null, this throws.
       */
      public void reactOnCancel(String text)
      {
        i_popup.close();
        i_popup = null;
      }

      public void reactOnOK(String text)
      {
        setValue(text);
        i_popup.close();
        i_popup = null;
      }

      /**
       * The value is stored and the popup closed before the editor saves, so the save includes the
       * new text.
       */
      public void reactOnOKAndSave(String text)
      {
        reactOnOK(text);
        onSave(null);
      }

      public void reactOnPopupClosedByUser()
      {
        i_popup.close();
        i_popup = null;
      }

    }

    /**
     * Shared by all AttributeValue rows. It is non-null only while a file browser popup from the
     * "file" value help is open.
     */
    ModelessPopup m_serverFileBrowserPopup;

  }
