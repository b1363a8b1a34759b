/*
 * Finds where a style variable or style class is referenced within a style setup and shows the
 * hits in a modal popup. open hands the popup a listener that calls readReferences for whatever
 * reference the popup asks about, so each lookup runs on demand rather than up front.
 * readReferences dispatches on object type: a variable is searched in global extended values, in
 * the variable, RISC and style entries of every class and nested sub class, and in control variant
 * values. A class is searched among class extends entries and variant styleseq values. Every
 * search reads the StyleWithParent given at construction, and the recursive class walks carry the
 * chain of enclosing classes to label each hit.
 */
package org.daltenia.editor.editortools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.daltenia.editor.editortools.logic.CRObjectType;
import org.daltenia.editor.editortools.logic.CRRelationType;
import org.daltenia.editor.editortools.logic.CSSStyleLogic;
import org.daltenia.editor.editortools.logic.ControlVariant;
import org.daltenia.editor.editortools.logic.CrossReference;
import org.daltenia.editor.editortools.logic.ExtendedValue;
import org.daltenia.editor.editortools.logic.ExtendedValues;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.tool.CSSStyle;
import org.daltenia.tool.CSSStyleClass;
import org.daltenia.tool.CSSStyleClassRISCInfo;
import org.daltenia.tool.CSSStyleClassStyle;
import org.daltenia.util.valuemgmt.ValueManager;

public class CrossReferenceMgr
{
    /**
     * Page bean that opens the popup.
     */
    IPageBean m_baseBean;

    /**
     * Reference the popup starts from.
     */
    CrossReference m_rootReference;

    /**
     * Style data that every search reads.
     */
    StyleWithParent m_styleWP;

    public CrossReferenceMgr(IPageBean baseBean, StyleWithParent styleWP, CrossReference rootReference)
    {
        m_baseBean = baseBean;
        m_styleWP = styleWP;
        m_rootReference = rootReference;
    }

    /**
     * The popup is 1000 by 700 and centered; further lookups happen only when the popup calls back
     * into findCrossReferences.
     */
    public void open()
    {
        StyleCrossReference ui = new StyleCrossReference();
        ui.prepare(m_rootReference, new StyleCrossReference.IListener() {

            @Override
            public List<CrossReference> findCrossReferences(CrossReference cr)
            {
                return readReferences(cr);
            }

        });
        ModalPopup p = m_baseBean.openModalPopup(ui, "Cross references", 1000, 700, new DefaultModalPopupListener(m_baseBean, ui));
        p.setLeftTopReferenceCentered();
    }

    /**
     * Object types other than VARIABLE and CLASS yield an empty list. For a variable, hits are
     * appended in a fixed order: global variable uses, then class uses, then variant uses.
     */
    private List<CrossReference> readReferences(CrossReference cr)
    {
        List<CrossReference> result = new ArrayList<CrossReference>();

        if (cr.getObjectType() == CRObjectType.VARIABLE)
        {
            // variable might be used for extended values
            result.addAll(readVariableReferencesForVariable(cr.getObjectId()));
            // variable might be used inside class definitions
            result.addAll(readClassReferencesForVariable(cr.getObjectId()));
            // variable might be used in variant definitions
            addVariantReferencesForVariable(cr.getObjectId(), result);
        }
        if (cr.getObjectType() == CRObjectType.CLASS)
        {
            result.addAll(readClassReference(cr.getObjectId()));
        }
        return result;
    }

    /**
     * Each top-level class starts its walk with an empty parent chain, and variant hits are
     * appended after all class hits.
     */
    private List<CrossReference> readClassReference(String styleClassName)
    {
        List<CrossReference> result = new ArrayList<CrossReference>();
        CSSStyle allStyle = m_styleWP.getCombinedCSS();
        for (CSSStyleClass styleClass : allStyle.getStyleClasses().values())
        {
            addClassReferencesForStyleClass(styleClass, styleClassName, result, new ArrayList<CSSStyleClass>());
        }
        addVariantReferencesForStyleClass(styleClassName, result);
        return result;
    }

    /**
     * The test is a substring match on the effective value, so any value whose text contains the
     * id counts as a use; null effective values are skipped. Each hit is identified as
     * control.variant with the detail name: value.
     */
    private void addVariantReferencesForVariable(String objectId, List<CrossReference> result)
    {
        List<ControlVariant> cvs = StyleLogic.readControlVariants(m_styleWP);
        for (ControlVariant cv : cvs)
        {
            ExtendedValues evl = StyleLogic.readControlVariantValues(m_styleWP, cv.getControl(), cv.getVariant());
            for (ExtendedValue ev : evl)
            {
                if (ev.getEffectiveValue() != null && ev.getEffectiveValue().contains(objectId)) // if variable used
                {
                    CrossReference cr = new CrossReference(CRRelationType.ISUSEDBY, CRObjectType.VARIANT,
                            cv.getControl() + "." + cv.getVariant(),
                            ev.getName() + ": " + ev.getEffectiveValue());
                    result.add(cr);
                }
            }
        }
    }

    /**
     * Only the styleseq attribute is checked, and it must equal the class name as judged by
     * ValueManager.checkIfStringsAreEqual, not merely contain it. Hits carry no detail text.
     */
    private void addVariantReferencesForStyleClass(String objectId, List<CrossReference> result)
    {
        List<ControlVariant> cvs = StyleLogic.readControlVariants(m_styleWP);
        for (ControlVariant cv : cvs)
        {
            ExtendedValues evl = StyleLogic.readControlVariantValues(m_styleWP, cv.getControl(), cv.getVariant());
            for (ExtendedValue ev : evl)
            {
                if (ICCComponentProperties.ATT_styleseq.equals(ev.getName())
                        && ValueManager.checkIfStringsAreEqual(ev.getEffectiveValue(), objectId))
                {
                    CrossReference cr = new CrossReference(CRRelationType.ISUSEDBY, CRObjectType.VARIANT,
                            cv.getControl() + "." + cv.getVariant());
                    result.add(cr);
                }
            }
        }
    }

    /**
     * The parent list is copied before this class is appended, so sibling sub classes never see
     * each other's entries in their chain. A hit is reported under the top-level class name, with
     * the chain's joined names as detail, e.g. top class a with sub class b extending the id gives
     * class a, detail ab.
     */
    private void addClassReferencesForStyleClass(CSSStyleClass styleClass, String objectId, List<CrossReference> result,
            List<CSSStyleClass> parentStyleClasses)
    {
        List<CSSStyleClass> myParentStyleClasses = new ArrayList<CSSStyleClass>();
        myParentStyleClasses.addAll(parentStyleClasses);
        myParentStyleClasses.add(styleClass);
        CSSStyleClass topStyleClass = myParentStyleClasses.get(0);
        String detailPrefix = buildDetailPrefix(myParentStyleClasses);

        // A null extends entry is skipped; otherwise the match must be exact.
        if (styleClass.getExtends() != null && styleClass.getExtends().equals(objectId))
        {
            CrossReference cr = new CrossReference(CRRelationType.ISUSEDBY, CRObjectType.CLASS, topStyleClass.getName(), detailPrefix);
            result.add(cr);
        }

        for (CSSStyleClass subStyleClass : styleClass.getSubClasses().values())
        {
            addClassReferencesForStyleClass(subStyleClass, objectId, result, myParentStyleClasses);
        }
    }

    /**
     * Walks every top-level class of the combined style, each with a fresh empty parent chain.
     */
    private Collection<? extends CrossReference> readClassReferencesForVariable(String objectId)
    {
        List<CrossReference> result = new ArrayList<CrossReference>();
        CSSStyle allStyle = m_styleWP.getCombinedCSS();
        for (CSSStyleClass styleClass : allStyle.getStyleClasses().values())
        {
            addClassReferencesForVariable(styleClass, objectId, result, new ArrayList<CSSStyleClass>());
        }

        return result;
    }

    /**
     * Searches three sources per class, each with its own relation type: variable values give
     * ISVARIABLE, RISC values give ISRISCVALUE and style values give ISSTYLEVALUE. Matching is by
     * substring, null values are skipped, and the detail reads chain-key=value, e.g. chain a, b
     * with key k and value v gives ab-k=v. Sub classes are then searched recursively with the
     * extended chain.
     */
    private void addClassReferencesForVariable(CSSStyleClass styleClass, String objectId, List<CrossReference> result,
            List<CSSStyleClass> parentStyleClasses)
    {
        List<CSSStyleClass> myParentStyleClasses = new ArrayList<CSSStyleClass>();
        myParentStyleClasses.addAll(parentStyleClasses);
        myParentStyleClasses.add(styleClass);
        CSSStyleClass topStyleClass = myParentStyleClasses.get(0);
        String detailPrefix = buildDetailPrefix(myParentStyleClasses);

        for (String key : styleClass.getVariableValues().keySet())
        {
            // The map's values are cast to String, so a value of another type would throw
            // ClassCastException here.
            String value = (String) styleClass.getVariableValues().get(key);
            if (value != null && value.contains(objectId))
            {
                CrossReference cr = new CrossReference(CRRelationType.ISVARIABLE, CRObjectType.CLASS, topStyleClass.getName(),
                        detailPrefix + "-" + key + "=" + value);
                result.add(cr);
            }
        }
        for (CSSStyleClassRISCInfo riscInfo : styleClass.getRiscInfos().values())
        {
            if (riscInfo.getValue() != null && riscInfo.getValue().contains(objectId))
            {
                CrossReference cr = new CrossReference(CRRelationType.ISRISCVALUE, CRObjectType.CLASS, topStyleClass
                        .getName(), detailPrefix + "-" + riscInfo.getName() + "=" + riscInfo.getValue());
                result.add(cr);
            }
        }
        for (CSSStyleClassStyle style : styleClass.getStyleInfos().values())
        {
            if (style.getValue() != null && style.getValue().contains(objectId))
            {
                CrossReference cr = new CrossReference(CRRelationType.ISSTYLEVALUE, CRObjectType.CLASS,
                        topStyleClass.getName(), detailPrefix + "-" + style.getName() + "=" + style.getValue());
                result.add(cr);
            }
        }

        for (CSSStyleClass subStyleClass : styleClass.getSubClasses().values())
        {
            addClassReferencesForVariable(subStyleClass, objectId, result, myParentStyleClasses);
        }
    }

    /**
     * Joins the class names of the chain in order from top to innermost with no separator, e.g. a
     * then b gives ab.
     */
    private String buildDetailPrefix(List<CSSStyleClass> parentStyleClasses)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parentStyleClasses.size(); i++)
        {
            sb.append(parentStyleClasses.get(i).getName());
        }
        return sb.toString();
    }

    /**
     * Collects global variables whose effective value contains the id, skipping null values. The
     * reference is keyed by the using variable's name, with its effective value as detail.
     */
    private List<CrossReference> readVariableReferencesForVariable(String objectId)
    {
        List<CrossReference> result = new ArrayList<CrossReference>();
        ExtendedValues evs = CSSStyleLogic.readGlobalVariables(m_styleWP);
        for (ExtendedValue ev : evs)
        {
            if (ev.getEffectiveValue() == null || !ev.getEffectiveValue().contains(objectId))
                // if variable is not used in extended value -> go on 
                continue;
            CrossReference cr = new CrossReference(CRRelationType.ISUSEDBY, CRObjectType.VARIABLE, ev.getName(), ev.getEffectiveValue());
            result.add(cr);
        }
        return result;
    }
}
