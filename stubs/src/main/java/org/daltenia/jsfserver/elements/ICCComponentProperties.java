// Stand-in for the UI framework's component property names: the attribute names the controls know.
package org.daltenia.jsfserver.elements;

public interface ICCComponentProperties
{
    String ATT_ADAPTERBINDING = "adapterbinding";
    String ATT_COMMENT = "comment";
    String ATT_REFERENCE = "reference";
    String ATT_attributemacro = "attributemacro";
    String ATT_background = "background";
    String ATT_beanbinding = "beanbinding";
    String ATT_border = "border";
    String ATT_configparams = "configparams";
    String ATT_configtype = "configtype";
    String ATT_editorreference = "editorreference";
    String ATT_exitid = "exitid";
    String ATT_font = "font";
    String ATT_foreground = "foreground";
    String ATT_height = "height";
    String ATT_pagebeanbinding = "pagebeanbinding";
    String ATT_pagebeanclass = "pagebeanclass";
    String ATT_pagebeaninitdata = "pagebeaninitdata";
    String ATT_shownullcontent = "shownullcontent";
    String ATT_styleseq = "styleseq";
    String ATT_stylevariant = "stylevariant";
    String ATT_validvaluesbinding = "validvaluesbinding";
    String ATT_width = "width";
    String ATT_x = "x";
    String ATT_y = "y";
}
