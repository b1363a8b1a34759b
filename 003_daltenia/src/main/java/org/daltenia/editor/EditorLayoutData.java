/*
 * Supplies the detail page for layout data: it registers three layout-data types, GridData,
 * SplitterLayoutData and FlexItemData, each with the attribute names offered for it, into the list
 * that the EditorDetailData base class passes in.
 */
package org.daltenia.editor;

import java.util.List;

public class EditorLayoutData
        extends EditorDetailData
{
    // overriding abstract methods:
    //-----------------------------
    public String getPageName()
    {
        return "/editor/editorlayoutdata.jsp";
    }


    @Override
    protected void initializeDetailInfo(List<DetailInfo> detailInfos)
    {
        detailInfos.add(new DetailInfo("GridData", "GridData", new String[] { "span", "linebreakL", "linebreakM", "linebreakS", "indent", "indentL", "indentM", "indentS" }));
        detailInfos.add(new DetailInfo("SplitterLayoutData", "SplitterLayoutData", new String[] { "size" }));
        detailInfos.add(new DetailInfo("FlexItemData", "FlexItemData", new String[] { "alignSelf", "baseSize", "growFactor", "order", "shrinkFactor" }));

    }
}
