/*
 * Manages the style variables and style classes of a chain of StyleWithParent objects for the
 * style editor, and builds a flattened CSSStyle from that chain. Reads that must see inherited
 * data go through getCombinedCSS. Edits of the style touch only the own CSSStyle of the given
 * element and then call markDirty. Placeholders of the form "@name@" resolve through nested style
 * classes, longest class path first, and then bottom-up through the chain's variables, with
 * recursion guarded against cycles. createCombinedStyle clones each level, merges the levels root
 * first so lower levels win, copies entries along extends links and registers nested classes under
 * concatenated names.
 */
package org.daltenia.editor.editortools.logic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.daltenia.editor.StyleValueSelectionUI;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.util.StyleManager;
import org.daltenia.tool.CSSStyle;
import org.daltenia.tool.CSSStyleClass;
import org.daltenia.tool.CSSStyleClassRISCInfo;
import org.daltenia.tool.CSSStyleClassStyle;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Holds only static helpers and no fields, so all state lives in the StyleWithParent objects and
 * CSSStyle instances passed in.
 */
public class CSSStyleLogic
{
    
    /**
     * Collects every variable visible at styleWP. All variables of the combined CSS go in through
     * addExtendedValue, then the element's own variables go into the same list through addValue.
     * Each entry takes its category from the combined CSS when one is set, and the list is then
     * sorted by the natural order of its entries.
     */
    public static ExtendedValues readGlobalVariables(StyleWithParent styleWP)
    {
        ExtendedValues result = new ExtendedValues();

        CSSStyle combinedCSSStyle = styleWP.getCombinedCSS();

        Map<String, String> combinedVariables = styleWP.getCombinedCSS().getVariableValues();
        for (String key : combinedVariables.keySet())
        {
            String value = combinedVariables.get(key);
            result.addExtendedValue(key, value, true);
        }

        Map<String, String> styleVariables = styleWP.getCssStyle().getVariableValues();
        for (String key : styleVariables.keySet())
        {
            String value = styleVariables.get(key);
            result.addValue(key, value);
        }

        for (ExtendedValue ev : result)
        {
            String name = ev.getName();
            // Names without a category in the combined CSS keep whatever category the entry
            // already had.
            String category = styleWP.getCombinedCSS().getVariableCategories().get(name);
            if (category != null)
                ev.setCategory(category);
        }

        Collections.sort(result);

        return result;
    }

    /**
     * Removes the name only from the element's own variables; a definition in a parent is not
     * touched and is still found by readGlobalVariableValue.
     */
    public static void removeGlobalVariable(StyleWithParent styleWP, String name)
    {
        styleWP.getCssStyle().getVariableValues().remove(name);
        styleWP.markDirty();
    }

    public static void updateGlobalVariable(StyleWithParent styleWP, String name, String value)
    {
        // Accepts names such as "@a@"; "@" and "@@" fail the length check, and a rejected name
        // throws an Error without changing the style.
        if (name.startsWith("@") && name.endsWith("@") && name.length() >= 3)
        {
            styleWP.getCssStyle().getVariableValues().put(name, value);
            styleWP.markDirty();
        }
        else
            throw new Error("Name of variable must follow convention \"@<name>@\".");
    }

    public static String resolveVariablesViaGlobalVariables(StyleWithParent styleWP, String value)
    {
        try
        {
            if (value == null)
                return null;

            String result = value;
            // The cap of 100 bounds the work when inserted values bring new placeholders with
            // them; after 100 replacements the text is returned as it stands.
            for (int i = 0; i < 100; i++)
            {
                int index1 = result.indexOf('@');
                if (index1 < 0)
                    return result;
                // A lone '@' with no closing partner ends the scan and leaves the rest of the text
                // unchanged.
                int index2 = result.indexOf('@', index1 + 1);
                if (index2 < 0)
                    return result;

                // The name keeps both '@' signs, the same key form that updateGlobalVariable
                // stores.
                String varName = result.substring(index1, index2 + 1);
                String varValue = readGlobalVariableValue(styleWP, varName);
                result = result.substring(0, index1) + varValue + result.substring(index2 + 1);
            }

            return result;
        }
        catch (Throwable t)
        {
            return t.toString();
        }
    }

    /**
     * A fresh visited set for each public call keeps cycle detection local to one lookup.
     */
    public static String readGlobalVariableValue(StyleWithParent styleWP, String name)
            throws InfiniteLoopException
    {
        if (name == null)
            return null;
        Set<String> alreadyProcessedVariables = new HashSet<String>();
        return readGlobalVariableValue(styleWP, alreadyProcessedVariables, name);
    }

    private static String readGlobalVariableValue(StyleWithParent styleWP,
            Set<String> alreadyProcessedVariables,
            String name) throws InfiniteLoopException
    {
        if (alreadyProcessedVariables.contains(name))
            throw new InfiniteLoopException(name);
        alreadyProcessedVariables.add(name);

        String value = null;
        for (StyleWithParent swp : readStyleHierarchyBottomUp(styleWP))
        {
            value = swp.getCssStyle().getVariableValues().get(name);
            if (value != null)
                break;
        }

        // Only a value that both starts and ends with '@' counts as a reference; anything else,
        // including text with a placeholder in the middle, is returned literally.
        if (value != null && value.startsWith("@") && value.endsWith("@"))
            return readGlobalVariableValue(styleWP, alreadyProcessedVariables, value); // referenced value ...
        else
            return value;
    }

    /**
     * Runs the same placeholder scan and 100-step cap as resolveVariablesViaGlobalVariables, but
     * looks each name up along classHierarchy before falling back to global variables; exceptions
     * are returned as their toString text.
     */
    public static String resolveVariableValuesInStyleClass(StyleWithParent styleWP,
            List<String> classHierarchy,
            String value)
    {
        try
        {
            try
            {
                if (value == null)
                    return null;

                String result = value;
                for (int i = 0; i < 100; i++)
                {
                    int index1 = result.indexOf('@');
                    if (index1 < 0)
                        return result;
                    int index2 = result.indexOf('@', index1 + 1);
                    if (index2 < 0)
                        return result;

                    String varName = result.substring(index1, index2 + 1);
                    // Passing null gives each placeholder its own InfiniteLoopObserver.
                    String varValue = readVariableValueInStyleClass(styleWP, classHierarchy, varName, null);
                    result = result.substring(0, index1) + varValue + result.substring(index2 + 1);
                }

                return result;
            }
            catch (Throwable t)
            {
                return t.toString();
            }
        }
        catch (Throwable t)
        {
            return t.toString();
        }
    }

    /**
     * Tries prefixes of classHierarchy from longest to shortest and looks each one up in the
     * combined CSS by its concatenated name, the same key form under which addSubClasses registers
     * nested classes. For [a, b] it tries "ab", then "a"; the first class defining the variable
     * wins, so a nested class overrides its outer class. If no prefix defines the variable, the
     * global variables decide.
     */
    private static String readVariableValueInStyleClass(StyleWithParent styleWP,
            List<String> classHierarchy,
            String variableName,
            InfiniteLoopObserver iob) throws InfiniteLoopException
    {
        if (iob == null)
            iob = new InfiniteLoopObserver();
        // The observer is shared by all recursive calls of one lookup and is given each variable
        // name visited.
        iob.count(variableName);

        CSSStyle allStyle = styleWP.getCombinedCSS();

        for (int i = classHierarchy.size() - 1; i >= 0; i--)
        {
            // Builds the prefix from index 0 to i anew on each pass.
            List<String> loopClassHierarchy = new ArrayList<String>();
            for (int j = 0; j <= i; j++)
                loopClassHierarchy.add(classHierarchy.get(j));
            String concatenatedStyleClassName = concatenateStyleClassNames(loopClassHierarchy);
            CSSStyleClass style = allStyle.getStyleClasses().get(concatenatedStyleClassName);
            if (style != null)
            {
                String varValue = style.getVariableValues().get(variableName);
                if (varValue != null)
                {
                    // A reference continues with loopClassHierarchy, so the search restarts at the
                    // class where the reference was found, not at the deepest class.
                    if (varValue.startsWith("@") && varValue.endsWith("@"))
                        return readVariableValueInStyleClass(styleWP,
                                                             loopClassHierarchy,
                                                             varValue,
                                                             iob); // referencing variable
                    else
                        return varValue;
                }
            }
        }

        // fallback to global variables
        return readGlobalVariableValue(styleWP, variableName);
    }

    private static String concatenateStyleClassNames(List<String> classHierarchy)
    {
        return concatenateStyleClassNames(classHierarchy, classHierarchy.size() - 1);
    }

    /**
     * Joins names with no separator, e.g. [a, b, c] up to index 1 gives "ab", the key form
     * addSubClasses uses.
     */
    private static String concatenateStyleClassNames(List<String> classHierarchy,
            int uptoIncludingIndex)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i <= uptoIncludingIndex; i++)
            sb.append(classHierarchy.get(i));
        return sb.toString();
    }

    /**
     * Returns styleWP first and then each ancestor up to the root; a null styleWP gives an empty
     * list.
     */
    private static List<StyleWithParent> readStyleHierarchyBottomUp(StyleWithParent styleWP)
    {
        List<StyleWithParent> result = new ArrayList<StyleWithParent>();
        StyleWithParent current = styleWP;
        while (current != null)
        {
            result.add(current);
            current = current.getParentStyleWP();
        }
        return result;
    }

    /**
     * Looks the path up in getCombinedCSS rather than in the own style, and returns null if any
     * level of the path is missing.
     */
    public static CSSStyleClass readStyleClass(StyleWithParent styleWP, List<String> classHierarchy)
    {
        CSSStyle all = styleWP.getCombinedCSS();
        return readStyleClass(all, classHierarchy);
    }

    /**
     * Lists each top-level class name from styleWP and all its ancestors once, sorted, with the
     * origin flag as addCSSStyleClasses leaves it.
     */
    public static List<OriginString> readCSSStyleClasses(StyleWithParent styleWP)
    {
        Map<String, OriginString> map = new HashMap<String, OriginString>();
        addCSSStyleClasses(styleWP, map, true);
        List<OriginString> result = new ArrayList<OriginString>();
        result.addAll(map.values());
        Collections.sort(result);
        return result;
    }

    /**
     * Lists the nested classes of the class at classHierarchy, using each nested class name as the
     * value.
     */
    public static ExtendedValues readSubClassesForStyle(StyleWithParent styleWP,
            List<String> classHierarchy)
    {
        return findInfo(styleWP, styleWP, classHierarchy, classHierarchy, true, new IAddInfo() {

            @Override
            public String getStringValueFromObject(Object o)
            {
                return ((CSSStyleClass) o).getName();
            }

            @Override
            public Map getMap(CSSStyleClass c)
            {
                return c.getSubClasses();
            }

        });
    }

    /**
     * Lists the variables of the class at classHierarchy with their raw, unresolved values.
     */
    public static ExtendedValues readVariablesForStyle(StyleWithParent styleWP,
            List<String> classHierarchy)
    {
        return findInfo(styleWP, styleWP, classHierarchy, classHierarchy, true, new IAddInfo() {

            @Override
            public String getStringValueFromObject(Object o)
            {
                return (String) o;
            }

            @Override
            public Map getMap(CSSStyleClass c)
            {
                return c.getVariableValues();
            }

        });
    }

    /**
     * Lists the style entries of the class at classHierarchy, valued by each CSSStyleClassStyle's
     * value.
     */
    public static ExtendedValues readStylesForStyle(StyleWithParent styleWP,
            List<String> classHierarchy)
    {
        return findInfo(styleWP, styleWP, classHierarchy, classHierarchy, true, new IAddInfo() {

            @Override
            public String getStringValueFromObject(Object o)
            {
                return ((CSSStyleClassStyle) o).getValue();
            }

            @Override
            public Map getMap(CSSStyleClass c)
            {
                return c.getStyleInfos();
            }

        });
    }

    /**
     * Lists the RISC entries of the class at classHierarchy, valued by each
     * CSSStyleClassRISCInfo's value.
     */
    public static ExtendedValues readRiscValuesForStyle(StyleWithParent styleWP,
            List<String> classHierarchy)
    {
        return findInfo(styleWP, styleWP, classHierarchy, classHierarchy, true, new IAddInfo() {

            @Override
            public String getStringValueFromObject(Object o)
            {
                return ((CSSStyleClassRISCInfo) o).getValue();
            }

            @Override
            public Map getMap(CSSStyleClass c)
            {
                return c.getRiscInfos();
            }

        });
    }

    /**
     * The uniqueness check covers the top-level class names of the whole chain, so a name defined
     * only in a parent is refused too. The new class goes into the element's own style, with
     * extendsClassName stored as given, which may be null.
     */
    public static void addClass(StyleWithParent styleWP, String className, String extendsClassName)
    {
        if (checkIfClassExists(styleWP, className))
            throw new Error("Style class with name \"" + className
                    + "\"already exists. Please assign a different name.");
        CSSStyleClass c = new CSSStyleClass();
        c.setName(className);
        c.setExtends(extendsClassName);
        styleWP.getCssStyle().getStyleClasses().put(className, c);
        styleWP.markDirty();
    }

    /**
     * Works on the element's own style only, so an entry defined in a parent is left alone. The
     * style is marked dirty even when the class or entry was not found.
     */
    public static void removeStyleForStyle(StyleWithParent styleWP,
            List<String> classHierarchy,
            String name)
    {
        CSSStyleClass c = readStyleClass(styleWP.getCssStyle(), classHierarchy);
        if (c != null)
            c.getStyleInfos().remove(name);
        styleWP.markDirty();

    }

    /**
     * Creates any missing classes along the path in the element's own style, then creates the
     * entry if it is absent and sets its value.
     */
    public static void updateStyleForStyle(StyleWithParent styleWP,
            List<String> classHierarchy,
            String name,
            String value)
    {
        CSSStyleClass c = readOrCreateStyleClass(styleWP.getCssStyle(), classHierarchy);
        CSSStyleClassStyle inf = c.getStyleInfos().get(name);
        if (inf == null)
        {
            inf = new CSSStyleClassStyle();
            inf.setName(name);
            c.addStyle(inf);
        }
        inf.setValue(value);
        styleWP.markDirty();
    }

    /**
     * Works like removeStyleForStyle, but on the RISC entries.
     */
    public static void removeRiscValueForStyle(StyleWithParent styleWP,
            List<String> classHierarchy,
            String name)
    {
        CSSStyleClass c = readStyleClass(styleWP.getCssStyle(), classHierarchy);
        if (c != null)
            c.getRiscInfos().remove(name);
        styleWP.markDirty();
    }

    /**
     * Works like updateStyleForStyle, but creates or updates a CSSStyleClassRISCInfo.
     */
    public static void updateRiscValueForStyle(StyleWithParent styleWP,
            List<String> classHierarchy,
            String name,
            String value)
    {
        CSSStyleClass c = readOrCreateStyleClass(styleWP.getCssStyle(), classHierarchy);
        CSSStyleClassRISCInfo inf = c.getRiscInfos().get(name);
        if (inf == null)
        {
            inf = new CSSStyleClassRISCInfo();
            inf.setName(name);
            c.addRISCInfo(inf);
        }
        inf.setValue(value);
        styleWP.markDirty();
    }

    /**
     * Works like removeStyleForStyle, but on the class variables.
     */
    public static void removeVariableForStyle(StyleWithParent styleWP,
            List<String> classHierarchy,
            String name)
    {
        CSSStyleClass c = readStyleClass(styleWP.getCssStyle(), classHierarchy);
        if (c != null)
            c.getVariableValues().remove(name);
        styleWP.markDirty();
    }

    public static void updateVariableForStyle(StyleWithParent styleWP,
            List<String> classHierarchy,
            String name,
            String value)
    {
        CSSStyleClass c = readOrCreateStyleClass(styleWP.getCssStyle(), classHierarchy);
        c.getVariableValues().put(name, value);
        styleWP.markDirty();
    }

    /**
     * The first name is a top-level class added through addStyleClass, and each later name is a
     * nested class added through addSubClass. The path must hold at least one name, otherwise
     * get(0) throws.
     */
    private static CSSStyleClass readOrCreateStyleClass(CSSStyle style, List<String> classHierarchy)
    {
        CSSStyleClass sc = style.getStyleClasses().get(classHierarchy.get(0));
        if (sc == null)
        {
            sc = new CSSStyleClass();
            sc.setName(classHierarchy.get(0));
            style.addStyleClass(sc);
        }
        CSSStyleClass current = sc;
        for (int i = 1; i < classHierarchy.size(); i++)
        {
            // make sure nested classes exist
            String name = classHierarchy.get(i);
            CSSStyleClass sub = current.getSubClasses().get(name);
            if (sub == null)
            {
                sub = new CSSStyleClass();
                sub.setName(name);
                current.addSubClass(sub);
            }
            current = sub;
        }
        return current;
    }

    /**
     * Lets findInfo read different maps of a class: getMap picks the map, and
     * getStringValueFromObject turns one map entry into the text shown. A null text makes addInfo
     * skip the entry.
     */
    interface IAddInfo
    {

        String getStringValueFromObject(Object o);

        Map getMap(CSSStyleClass c);

    }

    /**
     * Adds the entries of the combined class as extended values first, then the entries of the
     * element's own class as plain values, and sorts the result.
     */
    private static ExtendedValues findInfo(StyleWithParent topStyleWP,
            StyleWithParent styleWP,
            List<String> topClassHierarchy,
            List<String> classHierarchy,
            boolean outestStyle,
            IAddInfo addInfoImpl)
    {
        ExtendedValues values = new ExtendedValues();
        CSSStyle all = topStyleWP.getCombinedCSS();
        addInfo(all, classHierarchy, classHierarchy, values, true, addInfoImpl);
        addInfo(topStyleWP.getCssStyle(),
                classHierarchy,
                classHierarchy,
                values,
                false,
                addInfoImpl);
        Collections.sort(values);
        return values;
    }

    /**
     * Adds nothing when the path does not exist in cssStyle. Map keys are cast to String, and
     * entries whose object or converted text is null are skipped.
     */
    private static void addInfo(CSSStyle cssStyle,
            List<String> topClassHierarchy,
            List<String> classHierarchy,
            ExtendedValues values,
            boolean setExtendedValue,
            IAddInfo addInfoImpl)
    {
        CSSStyleClass c = readStyleClass(cssStyle, classHierarchy);
        if (c != null)
        {
            Map map = addInfoImpl.getMap(c);
            for (Object key : map.keySet())
            {
                Object o = map.get((String) key);
                if (o == null)
                    continue;
                String value = addInfoImpl.getStringValueFromObject(o);
                if (value == null)
                    continue;
                if (setExtendedValue)
                    values.addExtendedValue((String) key, value, true);
                else
                    values.addValue((String) key, value);
            }
        }
    }

    /**
     * loops the hierarchy bottom-up, returns the first extends found
     * 
     * @result null means: no extends
     */
    private static String getTopClassExtends(StyleWithParent style, String topClassName)
    {
        StyleWithParent current = style;
        do
        {
            CSSStyleClass c = current.getCssStyle().getStyleClasses().get(topClassName);
            if (c != null && c.getExtends() != null)
                return c.getExtends();
            current = current.getParentStyleWP();
        }
        while (current != null);
        return null;
    }

    private static boolean checkIfListsAreaEqual(List<String> l1, List<String> l2)
    {
        if (l1.size() != l2.size())
            return false;
        for (int i = 0; i < l1.size(); i++)
        {
            String s1 = l1.get(i);
            String s2 = l2.get(i);
            if (!s1.equals(s2))
                return false;
        }
        return true;
    }

    /**
     * Walks the top-level map for the first name and the subclass maps for the rest, returning
     * null as soon as one is missing; an empty path makes get(0) throw.
     */
    private static CSSStyleClass readStyleClass(CSSStyle style, List<String> classHierarchy)
    {
        CSSStyleClass currentClass = style.getStyleClasses().get(classHierarchy.get(0));
        if (currentClass == null)
            return null;

        for (int i = 1; i < classHierarchy.size(); i++)
        {
            currentClass = currentClass.getSubClasses().get(classHierarchy.get(i));
            if (currentClass == null)
                return null;
        }

        return currentClass;
    }

    /**
     * Visits styleWP with the given flag and then every ancestor with false, keeping one
     * OriginString per top-level class name.
     */
    private static void addCSSStyleClasses(StyleWithParent styleWP,
            Map<String, OriginString> map,
            boolean isOrigin)
    {
        CSSStyle st = styleWP.getCssStyle();
        for (CSSStyleClass stc : st.getStyleClasses().values())
        {
            OriginString os = map.get(stc.getName());
            if (os == null)
            {
                os = new OriginString(stc.getName());
                os.setOrigin(isOrigin);
                map.put(stc.getName(), os);
            }
            // Because ancestors are visited later with false, the flag ends true only for names
            // that styleWP defines and no ancestor does.
            os.setOrigin(isOrigin); // is origin overwritten in the end  
        }
        if (styleWP.getParentStyleWP() != null)
            addCSSStyleClasses(styleWP.getParentStyleWP(), map, false);
    }

    /**
     * Compares each entry's getObject with className using exact, case-sensitive equals; nested
     * class names are not checked.
     */
    private static boolean checkIfClassExists(StyleWithParent styleWP, String className)
    {
        List<OriginString> oss = readCSSStyleClasses(styleWP);
        for (OriginString os : oss)
        {
            if (os.getObject().equals(className))
                return true;
        }
        return false;
    }

    /**
     * Each merge deep-clones its input, so the later steps change copies and not the stored
     * styles. The order matters: all levels must be merged before multiplyExtensions copies
     * entries along extends, and addSubClasses runs last so the concatenated names point at the
     * final nested objects.
     */
    public static CSSStyle createCombinedStyle(StyleWithParent styleWP)
    {
        CSSStyle result = new CSSStyle();

        // add styles from top to bottom
        List<CSSStyle> cssStyles = new ArrayList<CSSStyle>();
        StyleWithParent current = styleWP;
        do
        {
            // removeTempExtensions works on this clone rather than on current.getCssStyle().
            CSSStyle clonedStyle = (CSSStyle) current.getCssStyle().createClone();
            removeTempExtensions(clonedStyle);
            // Inserting at index 0 reverses the bottom-up walk, e.g. child then parent gives
            // [parent, child], so the child is merged last and overrides its parent.
            cssStyles.add(0, clonedStyle);
            current = current.getParentStyleWP();
        }
        while (current != null);

        for (CSSStyle cssStyle : cssStyles)
            mergeCSSStyleToCSSStyle(cssStyle, result);

        multiplyExtensions(result);

        addSubClasses(result);

        return result;
    }

    private static void mergeCSSStyleToCSSStyle(CSSStyle from, CSSStyle to)
    {
        // Every object reachable from the style must be Serializable; otherwise createDeepClone
        // throws an Error.
        from = (CSSStyle) createDeepClone(from); // to remove duplicate references to the objects in original style

        // A later, lower level replaces the value of an existing key.
        for (String key : from.getVariableValues().keySet())
            to.getVariableValues().put(key, from.getVariableValues().get(key));

        for (String key : from.getVariableCategories().keySet())
            to.getVariableCategories().put(key, from.getVariableCategories().get(key));

        // A class not yet in the target is added as the cloned object itself; an existing one is
        // merged entry by entry.
        for (CSSStyleClass c : from.getStyleClasses().values())
        {
            CSSStyleClass ec = to.getStyleClasses().get(c.getName());
            if (ec == null)
                to.getStyleClasses().put(c.getName(), c);
            else
                mergeCSSStyleClassIntoCSSStyleClass(c, ec);
        }
    }

    /**
     * A lower-level class that declares extends only replaces the target's extends, prefixed with
     * "IMPLICIT:"; its own entries and subclasses are not copied in that case. Otherwise its
     * entries overwrite those with the same key, and its subclasses merge by name, recursively.
     */
    private static void mergeCSSStyleClassIntoCSSStyleClass(CSSStyleClass from, CSSStyleClass to)
    {
        if (from.getExtends() != null)
            to.setExtends("IMPLICIT:" + from.getExtends());
        else
        {
            // add subclass values into the class values to be multiplied in the next step

            for (String key : from.getVariableValues().keySet())
                to.getVariableValues().put(key, from.getVariableValues().get(key));
            for (String key : from.getRiscInfos().keySet())
                to.getRiscInfos().put(key, from.getRiscInfos().get(key));
            for (String key : from.getStyleInfos().keySet())
                to.getStyleInfos().put(key, from.getStyleInfos().get(key));

            for (CSSStyleClass sc : from.getSubClasses().values())
            {
                CSSStyleClass ec = to.getSubClasses().get(sc.getName());
                if (ec == null)
                    to.getSubClasses().put(sc.getName(), sc);
                else
                    mergeCSSStyleClassIntoCSSStyleClass(sc, ec);
            }
        }
    }

    /**
     * Copies the values first because the loop adds entries to the same map it walks, which would
     * otherwise fail with ConcurrentModificationException.
     */
    private static void addSubClasses(CSSStyle style)
    {
        List<CSSStyleClass> styleClasses = new ArrayList<CSSStyleClass>(style.getStyleClasses()
                .values());
        for (CSSStyleClass styleClass : styleClasses)
            addSubClasses(style, styleClass, styleClass.getName());
    }

    /**
     * Registers every nested class under its parent's full name plus its own. For example, class
     * "a" with nested "b" that holds nested "c" adds "ab" and "abc", pointing at the same objects,
     * which also stay nested.
     */
    private static void addSubClasses(CSSStyle style, CSSStyleClass styleClass, String parentClassName)
    {
        for (CSSStyleClass childClass : styleClass.getSubClasses().values())
        {
            String concatName = parentClassName + childClass.getName();
            style.getStyleClasses().put(concatName, childClass);
            addSubClasses(style, childClass, concatName);
        }
    }

    /**
     * Copies inherited entries along extends links over several rounds, since each copy moves a
     * class's extends one step up the chain. originalExtensions records each changed class's
     * extends before its first change. Afterwards those values are restored, and ones beginning
     * with "IMPLICIT:", set while merging levels, become null. Example: if b extends a, b receives
     * the entries of a that it lacked and ends with extends "a" again.
     */
    private static void multiplyExtensions(CSSStyle style)
    {
        Map<CSSStyleClass, String> originalExtensions = new HashMap<CSSStyleClass, String>();

        // The fixed count of five rounds bounds the work, so extends chains are followed only as
        // far as these rounds reach.
        for (int i = 0; i < 5; i++)
        {
            for (CSSStyleClass sc : style.getStyleClasses().values())
                multiplyStyleClass(style, sc, originalExtensions);
        }
        for (CSSStyleClass sc : originalExtensions.keySet())
        {
            String ext = originalExtensions.get(sc);
            if (ext != null && ext.startsWith("IMPLICIT:"))
                ext = null;
            sc.setExtends(ext);
        }
    }

    /**
     * Each top-level class starts with an empty set that compares classes by reference identity.
     */
    private static void multiplyStyleClass(CSSStyle style,
            CSSStyleClass sc,
            Map<CSSStyleClass, String> originalExtensions)
    {
        multiplyStyleClass(style,
                           sc,
                           originalExtensions,
                           Collections.newSetFromMap(new IdentityHashMap<CSSStyleClass, Boolean>()));
    }

    /**
     * Before copying, the class named by sc's extends is processed itself, so it already carries
     * its own inherited entries. Then the nested classes are processed, including ones just
     * created from the target's nested classes.
     */
    private static void multiplyStyleClass(CSSStyle style,
            CSSStyleClass sc,
            Map<CSSStyleClass, String> originalExtensions,
            Set<CSSStyleClass> inProgress)
    {
        // a class already being processed further up the call chain is not entered again
        if (!inProgress.add(sc))
            return;
        if (sc.getExtends() != null)
        {
            // Only top-level classes can be extension targets; an unknown name leaves sc unchanged
            // at this step.
            CSSStyleClass from = style.getStyleClasses().get(cleanExtendsString(sc.getExtends()));
            if (from != null)
            {
                if (from.getExtends() != null)
                {
                    for (int i = 0; i < 5; i++)
                        multiplyStyleClass(style, from, originalExtensions, inProgress);
                }
                if (from != null)
                    multiplyStyleClass(style, from, sc, originalExtensions);
            }
        }

        for (CSSStyleClass subTo : sc.getSubClasses().values())
            multiplyStyleClass(style, subTo, originalExtensions, inProgress);
        inProgress.remove(sc);
    }

    /**
     * Strips the "IMPLICIT:" marker, e.g. "IMPLICIT:base" gives "base"; plain names and null pass
     * through unchanged.
     */
    private static String cleanExtendsString(String s)
    {
        if (s == null)
            return null;
        else if (s.startsWith("IMPLICIT:"))
            return s.substring("IMPLICIT:".length());
        else
            return s;
    }

    /**
     * Entries are copied by reference, so after this step both classes hold the same entry
     * objects.
     */
    private static void multiplyStyleClass(CSSStyle style, CSSStyleClass from, CSSStyleClass to,
            Map<CSSStyleClass, String> originalExtensions)
    {
        // attributes are taken just if attribute does not already exist on the to-class

        for (String key : from.getVariableValues().keySet())
            if (!to.getVariableValues().containsKey(key))
                to.getVariableValues().put(key, from.getVariableValues().get(key));

        for (String key : from.getRiscInfos().keySet())
            if (!to.getRiscInfos().containsKey(key))
                to.getRiscInfos().put(key, from.getRiscInfos().get(key));

        for (String key : from.getStyleInfos().keySet())
            if (!to.getStyleInfos().containsKey(key))
                to.getStyleInfos().put(key, from.getStyleInfos().get(key));

        // handling extensions: keep information about original extension first
        // this information is used after multiply loops to reset all the temporary extensions
        if (!originalExtensions.containsKey(to))
            originalExtensions.put(to, to.getExtends());

        // after copying over the atrributes to the new class we change the temporary extension to the next level
        // for the next multiply loop
        if (from.getExtends() != null)
            to.setExtends("IMPLICIT:" + from.getExtends());
        else
            to.setExtends(null);

        // subclasses are directly added to the target class (we can do this because this
        // is done bottom-up at the end of the whole loop)
        for (CSSStyleClass subFrom : from.getSubClasses().values())
        {
            // Nested classes are matched by name; an existing nested class with its own extends is
            // left untouched.
            CSSStyleClass subTo = to.getSubClasses().get(subFrom.getName());
            if (subTo == null)
            {
                subTo = new CSSStyleClass();
                subTo.setName(subFrom.getName());
                subTo.setExtends("IMPLICIT:" + subFrom.getExtends());
                to.getSubClasses().put(subFrom.getName(), subTo);
                multiplyStyleClass(style, subFrom, subTo, originalExtensions); // directly proceed
            }
            else if (subTo.getExtends() == null) // understood as implicit extend
            {
                multiplyStyleClass(style, subFrom, subTo, originalExtensions);
            }
        }
    }

    /**
     * Clears every extends that contains "-->" on all top-level classes and, recursively, on their
     * nested classes.
     */
    private static void removeTempExtensions(CSSStyle style)
    {
        for (CSSStyleClass sc : style.getStyleClasses().values())
            removeTempExtensions(sc);
    }

    private static void removeTempExtensions(CSSStyleClass sc)
    {
        if (sc.getExtends() != null && sc.getExtends().contains("-->"))
            sc.setExtends(null);

        for (CSSStyleClass subSc : sc.getSubClasses().values())
            removeTempExtensions(subSc);
    }

    /**
     * Round-trips the object through Java serialization in memory to get a new object graph. Any
     * failure, such as a non-serializable member, is rethrown wrapped in an Error.
     */
    private static Object createDeepClone(Serializable o)
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(o);
            oos.flush();
            oos.close();
            bos.close();

            byte[] bytes = bos.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            return new ObjectInputStream(bais).readObject();
        }
        catch (Throwable t)
        {
            throw new Error(t);
        }
    }

    /**
     * Refuses removal while any class in the combined CSS, nested ones included, has an extends
     * equal to styleClass, and lists the names of those classes in the Error.
     */
    public static void removeStyleClass(StyleWithParent style, String styleClass)
    {
        CSSStyle all = style.getCombinedCSS();
        List<String> usages = new ArrayList<String>();
        for (CSSStyleClass sc : all.getStyleClasses().values())
            addUsages(styleClass, sc, usages);
        if (usages.size() > 0)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("The class \"" + styleClass
                    + "\" cannot be removed because it is referenced by the following other classes:\n\n");
            for (String usage : usages)
                sb.append(usage + "\n");
            throw new Error(sb.toString());
        }
        // Removes the class from the element's own style only; a class of the same name in a
        // parent's style is not touched.
        style.getCssStyle().remoceStyleClass(styleClass);
        style.markDirty();
    }

    /**
     * Compares through ValueManager.checkIfStringsAreEqual and recurses into nested classes,
     * adding the name of each class that matches.
     */
    private static void addUsages(String styleClass, CSSStyleClass sc, List<String> usages)
    {
        if (ValueManager.checkIfStringsAreEqual(sc.getExtends(), styleClass))
            usages.add(sc.getName());
        for (CSSStyleClass sub : sc.getSubClasses().values())
            addUsages(styleClass, sub, usages);
    }

    /**
     * Opens a 600 by 600 modal popup titled "Style variables" that lists every variable from
     * readGlobalVariables with its effective value. Picking one writes to currentXV and closes the
     * popup; closing it by the user changes nothing.
     */
    public static void openValueHelpForExtendedValue(final IPageBean owner,
            final StyleWithParent style,
            final ExtendedValue currentXV)
    {
        final StyleValueSelectionUI ui = new StyleValueSelectionUI();
        List<ExtendedValue> xvs = readGlobalVariables(style);
        List<StyleManager.StyleValue> svs = new ArrayList<StyleManager.StyleValue>();
        for (ExtendedValue xv : xvs)
        {
            StyleManager.StyleValue sv = new StyleManager.StyleValue();
            sv.setName(xv.getName());
            sv.setValue(xv.getEffectiveValue());
            svs.add(sv);
        }
        ui.prepare(svs, new StyleValueSelectionUI.IListener() {

            @Override
            public void reactOnStyleValueSelected(StyleManager.StyleValue sv)
            {
                // Stores the name rather than sv.getValue(), so the field holds a reference to the
                // variable instead of a copy of its current value.
                currentXV.setValue(sv.getName());
                owner.closePopup(ui);
            }
        });
        owner.openModalPopup(ui, "Style variables", 600, 600, new ModalPopup.IModalPopupListener() {

            @Override
            public void reactOnPopupClosedByUser()
            {
                owner.closePopup(ui);
            }
        });
    }
}
