/*
 * Reads, edits and writes a design-time style together with the chain of styles it extends, each
 * level held in a StyleWithParent linked to its parent. readStyleWithParent loads each level's
 * style.xml and its riscstyle XML, then follows the extends value upward. Later lookups walk that
 * parent chain: values of the edited style go in with addValue and inherited ones with
 * addExtendedValue. Edits change only the in-memory StyleManager.Style of the top StyleWithParent,
 * and saveStyle then writes both XML files and regenerates CSS through BuildCSSViaXML. Helpers
 * list controls, attributes, @name@ variable names and selectable style classes.
 */
package org.daltenia.editor.editortools.logic;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.util.CSSStyleManager;
import org.daltenia.jsfserver.util.ExpressionManagerV;
import org.daltenia.jsfserver.util.StyleManager;
import org.daltenia.tool.BuildCSSViaXML;
import org.daltenia.tool.CSSParser;
import org.daltenia.tool.CSSStyle;
import org.daltenia.tool.CSSStyleClass;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.xml.sax.InputSource;

/**
 * Has only static methods and no fields; all state lives in the StyleWithParent objects passed in.
 */
public class StyleLogic {

  /**
   * Writes each XML file to the name recorded when it was read. The object therefore needs both
   * file names set, as readStyleWithParent does, before this is called.
   */
  public static void saveStyle(StyleWithParent styleWP) {
    {
      StringBuffer sb = new StringBuffer();
      styleWP.getCssStyle().outputXML(sb);
      String xml = sb.toString();
      FileManager.writeUTF8File(styleWP.getFileNameCssStyle(), xml, true);
    }
    {
      StringBuffer sb = new StringBuffer();
      styleWP.getStyle().outputXML(sb);
      String xml = sb.toString();
      FileManager.writeUTF8File(styleWP.getFileNameStyle(), xml, true);
    }
    // Generation is handed file names, not the objects, so both writes above must finish first.
    generateStyle(styleWP);
  }

  /**
   * Builds the CSV list of riscstyle files from the root ancestor down to this style and hands it
   * to BuildCSSViaXML with this style's directory as the target. For example, ztest1 extending
   * base gives the list [base file, ztest1 file].
   */
  public static void generateStyle(StyleWithParent styleWP) {
    List<String> riscFileNames = new ArrayList<String>();
    {
      StyleWithParent current = styleWP;
      while (true) {
        String riscFileName = current.getFileNameCssStyle();
        // Inserting at index 0 while walking upward reverses the walk, so ancestors come before
        // their descendants.
        riscFileNames.add(0, riscFileName);
        current = current.getParentStyleWP();
        if (current == null) {
          break;
        }
      }
    }
    String riscFileNameSequence = ValueManager.encodeCSV(riscFileNames);
    // The target directory comes from the edited style's risc file name, which readCSSStyle sets.
    File f = new File(styleWP.getFileNameCssStyle());
    File d = f.getParentFile();
    String dirName = d.getAbsolutePath();

    BuildCSSViaXML.main(new String[] { riscFileNameSequence, dirName, "riscstyle" });
  }

  /**
   * Returns a ProjectInfo with fixed web content and addon directories; findDummyStyle reads from
   * it.
   */
  public static ProjectInfo findDummyProject() {
    ProjectInfo pi = new ProjectInfo();
    pi.setWebcontentdirectory("C:/sampleuser/git/daltenia_projects/webcontent/");
    pi.setWebappaddonsdirectory("C:/sampleuser/git/daltenia_projects/webcontentcc/");
    return pi;
  }

  public static List<String> readAvailableStyleNames(ProjectInfo pi) {
    return pi.getStyles();
  }

  /**
   * True only when the directory holds style.xml and also at least one riscstyle*.xml. The
   * style.xml check comes first, so the listing is skipped when that file is absent.
   */
  private static boolean checkIfRISCStyleIsContainedInStyleDirectory(File dir) {
    boolean styleXMLContained = FileManager.checkIfFileExists(dir.getAbsolutePath() + "/style.xml");
    if (!styleXMLContained) {
      return false;
    }
    List<File> files = FileManager.getFilesOfDirectory(dir.getAbsolutePath());
    for (File file : files) {
      String name = file.getName();
      if (name.startsWith("riscstyle") && name.endsWith(".xml")) {
        return true;
      }
    }
    return false;
  }

  /**
   * The returned object is the head of the chain, and each parent hangs off m_parentStyleWP. An
   * extends loop throws Error.
   */
  public static StyleWithParent readStyleWithParent(ProjectInfo pi, String styleName) {
    StyleWithParent result = new StyleWithParent(styleName);
    readStyleWithParent(pi, styleName, result, new ArrayList<String>());
    return result;
  }

  /**
   * Follows the extends chain one level per call. Recursion ends when a style has no extends
   * value; a style that the chain already holds is reported as an Error.
   */
  private static void readStyleWithParent(ProjectInfo pi, String styleName, StyleWithParent swp, List<String> chain) {
    // The name is added before the check below, so a style that extends itself is caught at once.
    // For a extends b and b extends a, the chain is [a, b]; b's extends value a is found, and the
    // message reads "a -> b -> a".
    chain.add(styleName);
    // readStyle must come first because the extends value is read from the m_style it fills.
    readStyle(pi, swp);
    readCSSStyle(pi, swp);
    if (swp.m_style.getExtends() != null) {
      if (chain.contains(swp.m_style.getExtends())) {
        throw new Error("Style extends itself in a loop: " + String.join(" -> ", chain) + " -> " + swp.m_style.getExtends());
      }
      swp.m_parentStyleWP = new StyleWithParent(swp.m_style.getExtends());
      readStyleWithParent(pi, swp.m_style.getExtends(), swp.m_parentStyleWP, chain);
    }

  }

  /**
   * Parses the riscstyle XML text from CSSStyleManager with SAX, using CSSParser as the handler,
   * into a new CSSStyle with edged conditions on and rounded off. The recorded file name joins the
   * directory and the found file name with no separator between them. Any failure is rethrown
   * wrapped in Error.
   */
  public static void readCSSStyle(ProjectInfo pi, StyleWithParent styleWP) {
    try {
      CSSStyle result = new CSSStyle();
      String styleDir = pi.getStyleDirectoryName(styleWP.getStyleName());
      String styleFileName = findRiscStyleNameInDirectory(styleDir);
      ClassLoader cl = readCurrentProjectStyleClassLoader();
      String styleXML = CSSStyleManager.readRiscStyleXMLDesignTime(pi, styleWP.getStyleName(), cl);
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // do not resolve external entities of the style file
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = factory.newSAXParser();
      InputSource is = new InputSource(new StringReader(styleXML));
      CSSParser cssParser = new CSSParser(result);
      cssParser.setConditionEdged(true);
      cssParser.setConditionRounded(false);
      parser.parse(is, cssParser);
      styleWP.setCssStyle(result);
      styleWP.setFileNameCssStyle(styleDir + styleFileName);
    } catch (Throwable t) {
      throw new Error(t);
    }
  }

  /**
   * Evaluates #{t} in the current FacesContext and calls getCurrentProjectIndependentClassLoader
   * on the result by reflection. Any failure, such as running outside a request (no FacesContext),
   * a null result or a missing method, is logged, and this class's own loader is returned instead.
   */
  private static ClassLoader readCurrentProjectStyleClassLoader() {
    try {
      FacesContext fc = FacesContext.getCurrentInstance();
      String expression = "#{t}";
      Object o = ExpressionManagerV.getValueForExpressionString(fc, expression);
      Method m = o.getClass().getMethod("getCurrentProjectIndependentClassLoader");
      ClassLoader cl = (ClassLoader) m.invoke(o);
      return cl;
    } catch (Throwable t) {
      CLog.L.log(CLog.LL_ERR, "Could not access project class loader", t);
      return StyleLogic.class.getClassLoader();
    }
  }

  /**
   * Returns the first riscstyle*.xml in the order the listing gives, or null when there is none.
   */
  public static String findRiscStyleNameInDirectory(String directory) {
    List<File> files = FileManager.getFilesOfDirectory(directory);
    for (File file : files) {
      String fileName = file.getName();
      if (fileName.startsWith("riscstyle") && fileName.endsWith(".xml")) {
        return fileName;
      }
    }
    return null;
  }

  /**
   * If the directory lookup or the read fails, it falls back to StyleManager.getStyle by name. The
   * recorded file name then becomes "dummy/style.xml", so a later save writes there.
   */
  public static void readStyle(ProjectInfo pi, StyleWithParent styleWP) {
    StyleManager.Style result = null;
    String styleDir = null;
    try {
      styleDir = pi.getStyleDirectoryName(styleWP.getStyleName());
      ClassLoader cl = readCurrentProjectStyleClassLoader();
      result = StyleManager.readDesignTimeStyle(styleWP.getStyleName(), styleDir + "/style.xml", cl);
    } catch (Throwable t) {
      styleDir = "dummy";
      result = StyleManager.getStyle(styleWP.getStyleName());
    }
    styleWP.setStyle(result);
    styleWP.setFileNameStyle(styleDir + "/style.xml");
  }

  /**
   * Gives one ControlVariant per tag/variant pair across the whole chain, sorted by
   * ControlVariant's own ordering.
   */
  public static List<ControlVariant> readControlVariants(StyleWithParent style) {
    List<ControlVariant> result = new ArrayList<ControlVariant>();
    Set<String> controlVariantKeys = new HashSet<String>();
    // Passing true here marks only pairs present in the edited style as top-style entries.
    addControlVariants(style, result, controlVariantKeys, true);
    Collections.sort(result);
    return result;
  }

  private static void addControlVariants(StyleWithParent style, List<ControlVariant> controlVariants, Set<String> controlVariantKeys, boolean topStyle) {
    Map<String, StyleManager.StyleVariant> variants = style.m_style.getVariants();
    for (String variantName : variants.keySet()) {
      StyleManager.StyleVariant sv = variants.get(variantName);
      Map<String, StyleManager.StyleTagInfo> tis = sv.getTagInfos();
      for (String tagName : tis.keySet()) {
        StyleManager.StyleTagInfo ti = tis.get(tagName);
        // The key, for example "t:button/default", dedups pairs across levels. The top style is
        // visited first, so a pair defined both there and in a parent appears once, with topStyle
        // true.
        String key = tagName + "/" + variantName;
        if (controlVariantKeys.contains(key)) {
          continue;
        }
        ControlVariant cv = new ControlVariant(tagName, variantName, topStyle);
        controlVariants.add(cv);
        controlVariantKeys.add(key);
      }
    }
    if (style.getParentStyleWP() != null) {
      addControlVariants(style.getParentStyleWP(), controlVariants, controlVariantKeys, false);
    }
  }

  /**
   * Any failure, including a lookup that throws, gives null instead of an exception.
   */
  public static String readControlVariantValue(StyleWithParent styleWP, String control, String variant, String name) {
    try {
      ExtendedValues evs = readControlVariantValues(styleWP, control, variant);
      return evs.getEffectiveValue(name);
    } catch (Throwable t) {
      return null;
    }
  }

  /**
   * The same object is passed as both topStyle and style, so references to other control/variants
   * are resolved from the edited style.
   */
  public static ExtendedValues readControlVariantValues(StyleWithParent style, String control, String variant) {
    ExtendedValues result = new ExtendedValues();
    addControlVariantValues(style, style, control, variant, result, true);
    Collections.sort(result);
    return result;
  }

  /**
   * Changes only the edited style and does nothing when the variant or tag info is absent.
   */
  public static void removeControlVariantValue(StyleWithParent styleWP, String control, String variant, String name) {
    StyleManager.StyleTagInfo sti = readStyleTagInfo(styleWP.getStyle(), control, variant);
    if (sti != null) {
      sti.removeParsedAttributeValue(name);
    }
  }

  /**
   * Creates the variant and tag info on demand, so a new attribute can be set on a control the
   * style did not define yet.
   */
  public static void updateControlVariantValue(StyleWithParent styleWP, String control, String variant, String name, String value) {
    StyleManager.StyleTagInfo sti = readOrCreateStyleTagInfo(styleWP.getStyle(), control, variant);
    StyleManager.StyleAttributeValue sv = new StyleManager.StyleAttributeValue();
    sv.setAttribute(name);
    sv.setValue(value);
    sti.updateParsedAttributeValue(sv);
  }

  private static StyleManager.StyleTagInfo readStyleTagInfo(StyleManager.Style style, String control, String variant) {
    StyleManager.StyleVariant sv = (StyleManager.StyleVariant) style.getVariants().get(variant);
    if (sv == null) {
      return null;
    }
    StyleManager.StyleTagInfo sti = sv.getStyleTagInfo(control);
    return sti;
  }

  /**
   * New variants and tag infos are put into the style's maps so later reads and saves see them.
   */
  private static StyleManager.StyleTagInfo readOrCreateStyleTagInfo(StyleManager.Style style, String control, String variant) {
    StyleManager.StyleVariant sv = (StyleManager.StyleVariant) style.getVariants().get(variant);
    if (sv == null) {
      sv = new StyleManager.StyleVariant();
      sv.setVariantName(variant);
      style.getVariants().put(variant, sv);
    }
    StyleManager.StyleTagInfo sti = sv.getStyleTagInfo(control);
    if (sti == null) {
      sti = new StyleManager.StyleTagInfo(style, sv, control);
      sv.getTagInfos().put(control, sti);
    }
    return sti;
  }

  /**
   * Requires a prefix, so "t:button" passes and "button" throws Error. The empty tag info created
   * here makes the pair show up in readControlVariants.
   */
  public static void createControlVariant(StyleWithParent styleWP, String newControl, String newVariant) {
    if (newControl.indexOf(":") < 0) {
      throw new Error("Name must contain a prefix. E.g. \"t:...\" is used for default components.");
    }
    readOrCreateStyleTagInfo(styleWP.getStyle(), newControl, newVariant);
  }

  /**
   * On the first level that has tag info for the pair, it adds that level's own attributes. It
   * then optionally recurses into the parent for the same pair and into the top style for a
   * referenced pair, and stops. A level without the variant or tag info passes the search to its
   * parent. Only the first call adds values with addValue; every recursion passes false.
   */
  private static void addControlVariantValues(StyleWithParent topStyle, StyleWithParent style, String control, String variant, ExtendedValues result, boolean isEditedStyle) {
    if (style.getStyle().getVariants().get(variant) != null) {
      StyleManager.StyleTagInfo sti = readStyleTagInfo(style.getStyle(), control, variant);
      if (sti != null) {
        // Keys come from the non-inherited map while values come from getAttributes, so only this
        // level's own keys are added.
        for (String key : sti.getAttributesWithoutInheritance().keySet()) {
          StyleManager.StyleAttributeValue sav = sti.getAttributes().get(key);
          if (isEditedStyle) {
            result.addValue(key, sav.getValue());
          } else {
            result.addExtendedValue(key, sav.getValue(), false);
          }
        }
        // Both inheritance branches can run if the data sets both, although
        // setControlInheritanceType keeps them exclusive.
        if (sti.getExtendsParentTag()) {
          if (style.getParentStyleWP() != null) {
            addControlVariantValues(topStyle, style.getParentStyleWP(), control, variant, result, false);
          }
        }
        if (sti.getExtendsTag() != null && sti.getExtendsVariant() != null) {
          // A pair that references itself, such as t:button/default extending t:button/default,
          // stops here instead of recursing forever.
          if (ValueManager.checkIfStringsAreEqual(control, sti.getExtendsTag()) && ValueManager.checkIfStringsAreEqual(variant, sti.getExtendsVariant())) {
            return;
          }
          // The search restarts at topStyle, so the referenced pair is resolved across the whole
          // chain, not just from this level.
          addControlVariantValues(topStyle, topStyle, sti.getExtendsTag(), sti.getExtendsVariant(), result, false);
        }

        return;
      }
    }
    if (style.getParentStyleWP() != null) {
      addControlVariantValues(topStyle, style.getParentStyleWP(), control, variant, result, false);
    }
  }

  /**
   * With ignoreCSSValues true, keys written as @...@, which are reserved for CSS variables, are
   * left out.
   */
  public static ExtendedValues readStyleValues(StyleWithParent style, boolean ignoreCSSValues) {
    ExtendedValues result = new ExtendedValues();
    addStyleValues(style, result, true, ignoreCSSValues);
    Collections.sort(result);
    return result;
  }

  /**
   * Unlike control values, style values from every level of the chain are collected with no stop
   * condition: the top level with addValue and ancestors with addExtendedValue.
   */
  private static void addStyleValues(StyleWithParent style, ExtendedValues result, boolean isEditedStyle, boolean ignoreCSSValues) {
    Map<String, StyleManager.StyleValue> svs = style.getStyle().getStyleValues();
    for (String key : svs.keySet()) {
      if (ignoreCSSValues) {
        if (key != null) {
          // "@color@" is skipped. A lone "@" is skipped too, because it both starts and ends with
          // "@".
          if (key.startsWith("@") && key.endsWith("@")) {
            continue;
          }
        }
      }
      if (isEditedStyle) {
        result.addValue(key, svs.get(key).getValue());
      } else {
        result.addExtendedValue(key, svs.get(key).getValue(), false);
      }
    }
    if (style.getParentStyleWP() != null) {
      addStyleValues(style.getParentStyleWP(), result, false, ignoreCSSValues);
    }
  }

  /**
   * Loads the style ztest1 from the fixed project of findDummyProject.
   */
  public static StyleWithParent findDummyStyle() {
    return readStyleWithParent(findDummyProject(), "ztest1");
  }

  public static void removeStyleValue(StyleManager.Style style, String name) {
    style.getStyleValues().remove(name);
  }

  /**
   * Rejects reserved @...@ names with Error. A put replaces any existing value of the same name.
   */
  public static void addStyleValue(StyleManager.Style style, StyleManager.StyleValue sv) {
    if (sv.getName().startsWith("@") && sv.getName().endsWith("@")) {
      throw new Error("Style values following the convention \"@...@\" are reserved for CSS variables.");
    }
    style.getStyleValues().put(sv.getName(), sv);
  }

  public static String findExtendsTag(StyleWithParent styleWP, String control, String variant) {
    StyleManager.StyleTagInfo sti = findStyleTagInfo(styleWP, control, variant);
    if (sti == null) {
      return null;
    }
    return sti.getExtendsTag();
  }

  public static void setExtendsTag(String extendsTag, StyleWithParent styleWP, String control, String variant) {
    findCreateStyleTagInfo(styleWP, control, variant).setExtendsTag(extendsTag);
  }

  public static String findExtendsVariant(StyleWithParent styleWP, String control, String variant) {
    StyleManager.StyleTagInfo sti = findStyleTagInfo(styleWP, control, variant);
    if (sti == null) {
      return null;
    }
    return sti.getExtendsVariant();
  }

  public static void setExtendsVariant(String extendsVariant, StyleWithParent styleWP, String control, String variant) {
    findCreateStyleTagInfo(styleWP, control, variant).setExtendsVariant(extendsVariant);
  }

  /**
   * Returns null when the edited style has no tag info for the pair. EXTENDSPARENT is checked
   * first, so it wins if both kinds of inheritance are set.
   */
  public static ENUMControlInheritanceType findControlInheritanceType(StyleWithParent styleWP, String control, String variant) {
    StyleManager.StyleTagInfo sti = findStyleTagInfo(styleWP, control, variant);
    if (sti == null) {
      return null;
    }
    if (sti.getExtendsParentTag()) {
      return ENUMControlInheritanceType.EXTENDSPARENT;
    }
    if (sti.getExtendsTag() != null) {
      return ENUMControlInheritanceType.EXTENDSCONTROLVARIANT;
    }
    return ENUMControlInheritanceType.NO;
  }

  /**
   * Creates the tag info if needed. NO and EXTENDSPARENT clear the referenced pair, while
   * EXTENDSCONTROLVARIANT keeps an existing reference. For control t:button with no reference, it
   * defaults to t:button/default, which addControlVariantValues treats as a self reference and
   * stops on when the current variant is also default.
   */
  public static void setControlInheritanceType(ENUMControlInheritanceType type, StyleWithParent styleWP, String control, String variant) {
    StyleManager.StyleTagInfo sti = findCreateStyleTagInfo(styleWP, control, variant);
    switch (type) {
    case NO:
      sti.setExtendsParentTag(false);
      sti.setExtendsTag(null);
      sti.setExtendsVariant(null);
      break;
    case EXTENDSPARENT:
      sti.setExtendsParentTag(true);
      sti.setExtendsTag(null);
      sti.setExtendsVariant(null);
      break;
    case EXTENDSCONTROLVARIANT:
      sti.setExtendsParentTag(false);
      if (sti.getExtendsTag() == null) {
        sti.setExtendsTag(control);
      }
      if (sti.getExtendsVariant() == null) {
        sti.setExtendsVariant("default");
      }
      break;
    }
  }

  private static StyleManager.StyleTagInfo findStyleTagInfo(StyleWithParent styleWP, String control, String variant) {
    StyleManager.Style style = styleWP.getStyle();
    StyleManager.StyleVariant sv = (StyleManager.StyleVariant) style.getVariants().get(variant);
    if (sv == null) {
      return null;
    }
    StyleManager.StyleTagInfo sti = sv.getStyleTagInfo(control);
    return sti;
  }

  private static StyleManager.StyleTagInfo findCreateStyleTagInfo(StyleWithParent styleWP, String control, String variant) {
    StyleManager.Style style = styleWP.getStyle();
    StyleManager.StyleVariant sv = (StyleManager.StyleVariant) style.getVariants().get(variant);
    if (sv == null) {
      sv = new StyleManager.StyleVariant();
      sv.setVariantName(variant);
      style.getVariants().put(variant, sv);
    }
    StyleManager.StyleTagInfo sti = sv.getStyleTagInfo(control);
    if (sti == null) {
      sti = new StyleManager.StyleTagInfo(style, sv, control);
      sv.getTagInfos().put(control, sti);
    }
    return sti;
  }

  /**
   * A missing variant makes the chained call throw. The exception is swallowed, so removal is then
   * a silent no-op.
   */
  public static void removeControlVariant(StyleWithParent styleWP, String control, String variant) {
    try {
      ((StyleManager.StyleVariant) styleWP.getStyle().getVariants().get(variant)).getTagInfos().remove(control);
    } catch (Throwable t) {
    }
  }

  /**
   * Lists only repository "t", skips tag names starting with "ht", and prefixes each name with
   * "t:" before sorting.
   */
  public static List<String> readAllControlNames() {
    List<String> result = new ArrayList<String>();
    Collection<ComponentRepository.ComponentInfo> controls = ComponentRepository.getInstance("t").getComponentInfos();
    for (ComponentRepository.ComponentInfo control : controls) {
      if (control.getTagName().startsWith("ht")) {
        continue; // omit html tags here
      }
      result.add("t:" + control.getTagName());
    }
    Collections.sort(result);
    return result;
  }

  /**
   * Splits "x:name" into repository prefix and tag name; with no colon the prefix is "t". For
   * "t:button" it looks up button in repository t. An unknown control or any other failure returns
   * an empty list.
   */
  public static List<String> readAllAttributeNames(String controlName) {
    List<String> result = new ArrayList<String>();
    try {
      String prefix = "t";
      int index = controlName.indexOf(":");
      if (index >= 0) {
        prefix = controlName.substring(0, index);
        controlName = controlName.substring(index + 1);
      }
      ComponentRepository.ComponentInfo ci = ComponentRepository.getInstance(prefix).getComponentInfo(controlName);
      result.addAll(ci.getAttributes());
      Collections.sort(result);
    } catch (Throwable t) {
    }
    return result;
  }

  public static void readAllVariableNames(StyleWithParent style, List<String> classHierarchy, Set<String> result) {
    //
    // read all variable names out of risc styles
    //
    {
      ExtendedValues xvs = CSSStyleLogic.readRiscValuesForStyle(style, classHierarchy);
      for (ExtendedValue xv : xvs) {
        result.addAll(findVariableNamesInString(xv.getEffectiveValue()));
      }
    }
    //
    // read all variables out of daltenia styles
    //
    {
      ExtendedValues xvs = CSSStyleLogic.readStylesForStyle(style, classHierarchy);
      for (ExtendedValue xv : xvs) {
        result.addAll(findVariableNamesInString(xv.getEffectiveValue()));
      }
    }
    {
      ExtendedValues xvs = CSSStyleLogic.readVariablesForStyle(style, classHierarchy);
      for (ExtendedValue xv : xvs) {
        result.addAll(findVariableNamesInString(xv.getEffectiveValue()));
      }
    }
    //
    // go on with subclasses
    //
    {
      ExtendedValues xvs = CSSStyleLogic.readSubClassesForStyle(style, classHierarchy);
      for (ExtendedValue xv : xvs) {
        // Each subclass gets its own copy, so sibling hierarchies do not share appended entries.
        List<String> subClassHierarchy = new ArrayList<String>(classHierarchy);
        subClassHierarchy.add(xv.getEffectiveValue());
        readAllVariableNames(style, subClassHierarchy, result);
      }
    }
  }

  private static List<String> findVariableNamesInString(String s) {
    List<String> result = new ArrayList<String>();
    if (s == null) {
      return result;
    }
    int currentIndex = 0;
    while (true) {
      int index1 = s.indexOf("@", currentIndex);
      if (index1 < 0) {
        return result;
      }
      int index2 = s.indexOf("@", index1 + 1);
      if (index2 < 0) {
        return result;
      }
      String varName = s.substring(index1, index2 + 1);
      if (!result.contains(varName)) {
        result.add(varName);
      }
      currentIndex = index2 + 1;
    }
  }

  /**
   * Uses the combined CSS of the whole chain and leaves out class names starting with ".", ">", "
   * ", ":" or "_". The result is an unordered set.
   */
  public static Set<String> readStyleClassNamesForUserSelection(ProjectInfo projectInfo, String styleName) {
    StyleWithParent swp = readStyleWithParent(projectInfo, styleName);
    CSSStyle cssStyle = swp.getCombinedCSS();
    Set<String> resultSet = new HashSet<String>();
    for (CSSStyleClass sc : cssStyle.getStyleClasses().values()) {
      if (sc.getName().startsWith(".") || sc.getName().startsWith(">") || sc.getName().startsWith(" ") || sc.getName().startsWith(":") || sc.getName().startsWith("_")) {
        continue;
      }
      resultSet.add(sc.getName());
    }
    return resultSet;
  }

}
