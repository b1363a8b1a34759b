package org.daltenia.ccaddons.pbc;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.pbc.util.string.DaisyDiffUtil;
import org.daltenia.ccaddons.pbc.util.string.StringDiff;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Component displaying differences of string values. Display is possible as
 * diff-panel, left component, both components or right component. The current
 * view can be maintained by function onUpdateView(...). The texts to-compare
 * are provided by function prepareTexts(..). Apart from that listener
 * IListener can be used.
 * <p>
 * Insertions and deletions are specially marked in comparison view.
 *
 */
@CCGenClass(expressionBase = "#{d.CCTextDiff}")
public class CCTextDiff extends PageBeanComponent implements Serializable {

    /**
     * Default mode wraps each inserted run as insOpen + text + insClose. The open and close tags
     * must form a matching HTML pair, or the rest of the comparison HTML nests inside them.
     */
    String m_insOpen = "<ins style='background-color: #E0FFE0'>";

    String m_insClose = "</ins>";

    String m_delOpen = "<del style='background-color: #FFE0E0'>";

    String m_delClose = "</del>";

    String m_text1;

    String m_text2;

    private IListener m_listener;

    /**
     * result of compare-action.
     */
    String m_comparisonHTML = "";

    /**
     * padding used when left and right are displayed
     */
    int m_padding = 5;

    /**
     * current view: 0 = compare, 1 = left, 2 = both, 3 = right
     */
    int m_view = 0;

    /**
     * whether sanitizing of the displayed texts is avoided
     */
    boolean m_avoidSanitizing = true;

    public static interface IListener {

    }

    public CCTextDiff() {
        // In the layout editor preview, sample texts are compared with DaisyDiff so the component
        // shows content.
        if (HttpSessionAccess.checkIfInLayoutEditorPreview()) {
            // preview mode: some example data
            prepareTexts(
                    "<html><h1>Text1</h1><p>Hello <b>world</b>! Dies ist <b>doch</b> schön.</p><ol><li>Eins</li><li>Zwei</li></ol></html>",
                    "<html><h1>Text2</h1><p>Hello <b>Welt</b>!<br><br>Dies ist doch schön.</p></html>", true);
        }
        // The constructor always starts in the "both" view (2), not the field default 0 (compare).
        showViewBoth();
    }

    //<editor-fold defaultstate="collapsed" desc="generated code">
    @Override
    public String getRootExpressionUsedInPage() {
        return "#{d.CCTextDiff}";
    }
    //</editor-fold>

    boolean m_useDaisyDiff = false;

    public boolean getUseDaisyDiff() {
        return m_useDaisyDiff;
    }

    public void setUseDaisyDiff(boolean useDaisyDiff) {
        m_useDaisyDiff = useDaisyDiff;
    }

    //<editor-fold defaultstate="collapsed" desc="generic getters and setters">
    public int getPadding() {
        return m_padding;
    }

    public void setPadding(int value) {
        m_padding = value;
    }

    public String getInsOpen() {
        return m_insOpen;
    }

    /**
     * sets opening tag for inserted text
     *
     * @param m_insOpen
     */
    public void setInsOpen(String m_insOpen) {
        this.m_insOpen = m_insOpen;
    }

    public String getInsClose() {
        return m_insClose;
    }

    /**
     * sets closing tag for inserted text
     *
     * @param m_insClose
     */
    public void setInsClose(String m_insClose) {
        this.m_insClose = m_insClose;
    }

    public String getDelOpen() {
        return m_delOpen;
    }

    /**
     * sets opening tag for deleted text
     *
     * @param m_delOpen
     */
    public void setDelOpen(String m_delOpen) {
        this.m_delOpen = m_delOpen;
    }

    public String getDelClose() {
        return m_delClose;
    }

    /**
     * sets closing tag for deleted text
     *
     * @param m_delClose
     */
    public void setDelClose(String m_delClose) {
        this.m_delClose = m_delClose;
    }

    public String getText1() {
        return m_text1;
    }

    public String getText2() {
        return m_text2;
    }

    /**
     * current view: 0 = compare, 1 = left, 2 = both, 3 = right
     *
     * @return
     */
    public int getView() {
        return m_view;
    }

    /**
     * current view: 0 = compare, 1 = left, 2 = both, 3 = right
     *
     * @param value
     */
    public void setView(int value) {
        m_view = value;
    }
    //</editor-fold>

    @Override
    public void initializePageBean(Map<String, String> initData) {
        super.initializePageBean(initData);

        // Padding is only overwritten when the key is present. 5 is passed as the default,
        // matching the field's initial value.
        if (initData.containsKey("padding"))
            m_padding = ValueManager.decodeInt(initData.get("padding"), 5);
    }

    /**
     * Only stores the listener. IListener declares no methods, so nothing is called on it.
     */
    public void prepare(IListener listener) {
        m_listener = listener;
    }

    /**
     * Function call for providing texts to-be-compared. This also fills the
     * display. When view is displaying "compare" then text contains already
     * markups for changes. The markups inform about insertions and deletions
     * (see getInsOpen, getInsClose, getDelOpen, getDelClose for changing these
     * markups).
     *
     * @param text1
     * @param text2
     */
    public void prepareTexts(String text1, String text2) {
        // The comparison is computed here, once. Tags changed afterwards through setInsOpen etc.
        // only apply after the next prepareTexts call.
        m_text1 = text1;
        m_text2 = text2;
        compareTexts();
    }


    /**
     * Unlike the two-argument overload, this one also overwrites m_useDaisyDiff. The choice stays
     * in effect for later two-argument calls.
     */
    public void prepareTexts(String text1, String text2, boolean useDaisDiff) {
        m_text1 = text1;
        m_text2 = text2;
        m_useDaisyDiff = useDaisDiff;
        compareTexts();
    }

    public void showViewCompare() {
        m_view = 0;
    }

    public void showViewLeft() {
        m_view = 1;
    }

    public void showViewBoth() {
        m_view = 2;
    }

    public void showViewRight() {
        m_view = 3;
    }

    /**
     * For views 0..3 exactly one getVisible* returns true. Any other value, for example from
     * onUpdateView, shows none of them.
     */
    public boolean getVisibleCompare() {
        return m_view == 0;
    }

    public boolean getVisibleLeft() {
        return m_view == 1;
    }

    public boolean getVisibleBoth() {
        return m_view == 2;
    }

    public boolean getVisibleRight() {
        return m_view == 3;
    }

    public String getColorCompare() {
        // Marks the button of the active view. null leaves the button without a color.
        return m_view == 0 ? "#00000060" : null;
    }

    public String getColorLeft() {
        return m_view == 1 ? "#00000060" : null;
    }

    public String getColorBoth() {
        return m_view == 2 ? "#00000060" : null;
    }

    public String getColorRight() {
        return m_view == 3 ? "#00000060" : null;
    }

    public String getComparisonHTML() {
        return m_comparisonHTML;
    }

    public boolean getAvoidSanitizing() {
        return m_avoidSanitizing;
    }

    public void setAvoidSanitizing(boolean value) {
        m_avoidSanitizing = value;
    }

    public void onUpdateView(ActionEvent event) {
        String ref = ((BaseActionEvent) event).getSourceReference();
        // The source reference carries the view number as text, e.g. "3" for right. 0 (compare) is
        // passed as the default. Events other than BaseActionEvent fail on the cast.
        m_view = ValueManager.decodeInt(ref, 0);
    }

    //<editor-fold defaultstate="collapsed" desc="internal functions">
    private void compareTexts() {
        if (!m_useDaisyDiff) {
            compareTextsDefault();
        } else {
            compareTextsDaisyDiff();
        }
    }

    /**
     * fills the compare-result using StringDiff in default mode.
     */
    private void compareTextsDefault() {
        // Both the success path and the catch overwrite this value.
        m_comparisonHTML = null;
        try {
            StringDiff sd = new StringDiff();
            List<StringDiff.Diff> diffs = sd.diff_main(m_text1, m_text2);
            StringBuffer sb = new StringBuffer();
            for (StringDiff.Diff diff : diffs) {
                // Equal runs are appended unmarked. Runs are appended in list order, so a replaced
                // word appears as its deleted run next to its inserted run.
                if (diff.operation == StringDiff.Operation.EQUAL) {
                    sb.append(diff.text);
                } else if (diff.operation == StringDiff.Operation.DELETE) {
                    sb.append(markStringAsDelete(diff.text));
                } else if (diff.operation == StringDiff.Operation.INSERT) {
                    sb.append(markStringAsInsert(diff.text));
                }
            }
            m_comparisonHTML = sb.toString();
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "", t);
            m_comparisonHTML = "Problem: " + t.toString();
        }
    }


    /**
     * fills the compare-result using daisy-diff
     */
    public void compareTextsDaisyDiff() {
        m_comparisonHTML = null;
        try {
            // This mode does not use the insOpen/delOpen tags; only the default mode applies them.
            m_comparisonHTML = DaisyDiffUtil.compareTextsDaisyDiff(m_text1, m_text2);
        } catch (Exception e) {
            // A fixed message is shown here, and the exception is logged at info level, not error.
            m_comparisonHTML = "Problem occurred when comparing texts.";
            CLog.L.log(CLog.LL_INF, "Problem when comparing texts", e);
        }
    }

    private String markStringAsInsert(String s) {
        // "abc" becomes insOpen + "abc" + insClose, e.g. "<ins style='background-color:
        // #E0FFE0'>abc</ins>".
        return m_insOpen + s + m_insClose;
    }

    private String markStringAsDelete(String s) {
        return m_delOpen + s + m_delClose;
    }
    //</editor-fold>

}
