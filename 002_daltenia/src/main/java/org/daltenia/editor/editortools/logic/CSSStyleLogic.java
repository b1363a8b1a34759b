/*
 * Static helpers that read and edit the CSS data of a StyleWithParent, which is a style with an
 * optional chain of parent styles. Reads take entries from the merged view (getCombinedCSS) and
 * mark them as extended values, then add the style's own entries from getCssStyle, then sort. Each
 * write that succeeds changes only the style's own CSSStyle and calls markDirty.
 * createCombinedStyle builds the merged view by merging clones from the root ancestor down to the
 * style, then copying entries along "extends" links. Copied links carry an "IMPLICIT:" prefix, and
 * the raw extends values are restored at the end. A class hierarchy is a list of names: index 0 is
 * a top-level class, and each later name is a sub class of the one before it.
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
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.daltenia.tool.CSSStyle;
import org.daltenia.tool.CSSStyleClass;
import org.daltenia.tool.CSSStyleClassRISCInfo;
import org.daltenia.tool.CSSStyleClassStyle;
import org.daltenia.util.valuemgmt.ValueManager;

public class CSSStyleLogic {
    
    /**
     * Combined variables (inherited plus own) go in through addExtendedValue flagged true, and
     * then the style's own values go in through addValue. Categories come only from the combined
     * CSS, so a name with no category there keeps whatever category it already had.
     */
    public static ExtendedValues readGlobalVariables(StyleWithParent styleWP) {
        ExtendedValues result = new ExtendedValues();
        
        styleWP.getCombinedCSS();
        // first we read inherited styles
        Map<String, String> vs = styleWP.getCombinedCSS().getVariableValues();
        for (String key : vs.keySet() ) {
            String value = vs.get(key);
            result.addExtendedValue(key, value, true);
        }
        // second actual style
        Map<String, String> vs1 = styleWP.getCssStyle().getVariableValues();
        for (String key : vs1.keySet() ) {
            String value = vs1.get(key);
            // in me as actual style
            result.addValue(key, value);
        }
        // category
        for ( ExtendedValue ev : result ){
            String name = ev.getName();
            // A null category is skipped, not set, so an entry is never given a null category by
            // this loop.
            String category = (String) styleWP.getCombinedCSS().getVariableCategories().get(name);
            if ( category != null ){
                ev.setCategory(category);
            }
        }
        
        // Sorting relies on ExtendedValues being a List whose elements define their own ordering.
        Collections.sort(result);
        
        return result;
    }
    
    public static void removeGlobalVariable(StyleWithParent styleWP, String name){
        // only from myself, not from others
        styleWP.getCssStyle().getVariableValues().remove(name);
        styleWP.markDirty();
    }
    
    

    public static void updateGlobalVariable(StyleWithParent styleWP, String name, String value) {
        // Examples: "@a@" passes; "@@" fails on length 2; "a@" fails on the first character. An
        // Error is thrown rather than an Exception, so catch blocks for Exception do not catch it.
        if (name.startsWith("@") && name.endsWith("@") && name.length() >= 3) {
            // OK
        } else {
            throw new Error("Name of variable must follow convention \"@<name>@\".");
        }

        // put replaces any existing own value under the same name.
        styleWP.getCssStyle().getVariableValues().put(name, value);
        styleWP.markDirty();
    }
    
    public static CSSStyleClass readStyleClass(StyleWithParent styleWP, List<String> classHierarchy ){
        CSSStyle all = styleWP.getCombinedCSS();
        // Resolving against the combined CSS finds classes that only ancestors define; null is
        // returned as soon as any name on the path is missing.
        return readStyleClass(all, classHierarchy);
    }
    
    
    public static List<OriginString> readCSSStyleClasses(StyleWithParent styleWP ){
        // Keying the map by class name means a class defined by several styles in the chain
        // appears once.
        Map<String,OriginString> map = new HashMap<String, OriginString>();
        addCSSStyleClasses( styleWP, map, true );
        List<OriginString> result = new ArrayList<OriginString>();
        result.addAll(map.values());
        Collections.sort(result);
        return result;
    }
    
    /**
     * Reads all substyles
     */
    public static ExtendedValues readSubClassesForStyle( StyleWithParent styleWP, List<String> classHierarchy ){
        // The IAddInfo picks the sub class map and turns each sub class into its name, so each
        // entry is keyed and valued by the sub class name.
        return findInfo( styleWP, styleWP, classHierarchy, classHierarchy, true, new IAddInfo(){
            @Override
            public String getStringValueFromObject(Object o) {
                return ((CSSStyleClass)o).getName();
            }
            @Override
            public Map getMap(CSSStyleClass c) {
                return c.getSubClasses();
            }
        });
    }
    
    /**
     * Reads all variables
     */
    public static ExtendedValues readVariablesForStyle( StyleWithParent styleWP, List<String> classHierarchy ){
        // Variable maps already hold strings, so the value is only cast.
        return findInfo( styleWP, styleWP, classHierarchy, classHierarchy, true, new IAddInfo(){
            @Override
            public String getStringValueFromObject(Object o) {
                return (String) o;
            }
            @Override
            public Map getMap(CSSStyleClass c) {
                return c.getVariableValues();
            }
        });
    }
    
    /**
     * reads all styles 
     */
    public static ExtendedValues readStylesForStyle( StyleWithParent styleWP, List<String> classHierarchy ){
        // Each style entry is a CSSStyleClassStyle, and only its value string is kept.
        return findInfo( styleWP, styleWP, classHierarchy, classHierarchy, true, new IAddInfo(){
            @Override
            public String getStringValueFromObject(Object o) {
                return ((CSSStyleClassStyle)o).getValue();
            }
            @Override
            public Map getMap(CSSStyleClass c) {
                return c.getStyleInfos();
            }
        });
    }
    
    public static ExtendedValues readRiscValuesForStyle( StyleWithParent styleWP, List<String> classHierarchy ){
        // Each RISC entry is a CSSStyleClassRISCInfo, and only its value string is kept.
        return findInfo( styleWP, styleWP, classHierarchy, classHierarchy, true, new IAddInfo(){
            @Override
            public String getStringValueFromObject(Object o) {
                return ((CSSStyleClassRISCInfo)o).getValue();
            }
            @Override
            public Map getMap(CSSStyleClass c) {
                return c.getRiscInfos();
            }
        });
    }

    // changing methods
    
    public static void addClass(StyleWithParent styleWP, String className, String extendsClassName  ){
        
        // The check covers top-level class names in this style and in every ancestor, but not sub
        // class names. A duplicate throws an Error before anything changes.
        if ( checkIfClassExists(styleWP, className)){
            throw new Error("Style class with name \"" + className + "\"already exists. Please assign a different name.");
        }
        
        CSSStyleClass c = new CSSStyleClass();
        c.setName(className);
        c.setExtends(extendsClassName);
        
        // The class goes into the style's own top-level map, with extendsClassName stored as
        // given, including null.
        styleWP.getCssStyle().getStyleClasses().put(className, c);
        
        styleWP.markDirty();
        
    }
    
    public static void removeStyleForStyle( StyleWithParent styleWP, List<String> classHierarchy, String name){
        // The lookup uses the own CSSStyle, not the combined view, so an entry that only an
        // ancestor defines is not found here. A missing class path is a no-op, but the style is
        // still marked dirty.
        CSSStyleClass c = readStyleClass(styleWP.getCssStyle(), classHierarchy );
        if ( c != null ){
            c.getStyleInfos().remove(name);
        }
        styleWP.markDirty();
    }
    
    public static void updateStyleForStyle( StyleWithParent styleWP, List<String> classHierarchy, String name, String value){
        // read style class or create it
        CSSStyleClass c = readOrCreateStyleClass(styleWP.getCssStyle(), classHierarchy );
        // find style or create it
        CSSStyleClassStyle inf = (CSSStyleClassStyle) c.getStyleInfos().get(name);
        if ( inf == null ){
            inf = new CSSStyleClassStyle();
            inf.setName(name);
            // A new entry is added through addStyle, and an existing one is updated in place by
            // the setValue below.
            c.addStyle(inf);
        }
        inf.setValue(value);
        styleWP.markDirty();
    }
    
    public static void removeRiscValueForStyle( StyleWithParent styleWP, List<String> classHierarchy, String name){
        // Like removeStyleForStyle, this works only on the own style and marks it dirty even when
        // the path does not exist.
        CSSStyleClass c = readStyleClass(styleWP.getCssStyle(), classHierarchy );
        if ( c != null ){
            c.getRiscInfos().remove(name);
        }
        styleWP.markDirty();

    }
    
    public static void updateRiscValueForStyle( StyleWithParent styleWP, List<String> classHierarchy, String name, String value){
        // read style class or create it
        CSSStyleClass c = readOrCreateStyleClass(styleWP.getCssStyle(), classHierarchy );
        // find risc value or create it
        CSSStyleClassRISCInfo inf = (CSSStyleClassRISCInfo) c.getRiscInfos().get(name);        
        if ( inf == null ){
            inf = new CSSStyleClassRISCInfo();
            inf.setName(name);
            c.addRISCInfo(inf);
        }
        inf.setValue(value);
        styleWP.markDirty();
    }
    
    public static void removeVariableForStyle( StyleWithParent styleWP, List<String> classHierarchy, String name){
        CSSStyleClass c = readStyleClass(styleWP.getCssStyle(), classHierarchy );
        if ( c != null ){
            c.getVariableValues().remove(name);
        }
        styleWP.markDirty();

    }
    
    public static void updateVariableForStyle( StyleWithParent styleWP, List<String> classHierarchy, String name, String value){
        // read style class or create it
        CSSStyleClass c = readOrCreateStyleClass(styleWP.getCssStyle(), classHierarchy );
        // find variable value and update
        c.getVariableValues().put( name, value);
        styleWP.markDirty();

    }
    
    // auxilary methods
    
    private static CSSStyleClass readOrCreateStyleClass( CSSStyle style, List<String> classHierarchy ){
        // top most class
        CSSStyleClass sc = (CSSStyleClass) style.getStyleClasses().get(classHierarchy.get(0));
        if ( sc == null ){
            // not there yet, so we create it
            sc = new CSSStyleClass();
            sc.setName(classHierarchy.get(0));
            style.addStyleClass(sc);
        }
        CSSStyleClass current = sc;
        for ( int i = 1; i < classHierarchy.size(); i++ ){
            String name = classHierarchy.get(i);
            
            CSSStyleClass sub = (CSSStyleClass) current.getSubClasses().get(name);
            if ( sub == null ){
                sub = new CSSStyleClass();
                sub.setName(name);
                current.addSubClass(sub);
            }
            current = sub;
        }
        return current;
    }
                
    /**
     * Strategy for findInfo and addInfo: which map of a class to read, and how to turn one map
     * entry into the string stored in the result.
     */
    interface IAddInfo {
        String getStringValueFromObject(Object o);
        Map getMap(CSSStyleClass c);
    }   
    
    private static ExtendedValues findInfo( StyleWithParent topStyleWP, StyleWithParent styleWP, List<String> topClassHierarchy, List<String> classHierarchy, 
            boolean outestStyle, 
            IAddInfo addInfoImpl){
        // The class at the hierarchy path is read first from the combined CSS as extended entries,
        // then from the own CSS as own values, and the result is sorted.
        ExtendedValues values = new ExtendedValues();
        
        // first combined
        CSSStyle all = topStyleWP.getCombinedCSS();

        addInfo( all, classHierarchy, classHierarchy, values, true, addInfoImpl );

        // second only the current style
        addInfo( topStyleWP.getCssStyle(), classHierarchy, classHierarchy, values, false, addInfoImpl );
        
        Collections.sort(values);
        
        return values;

    }
    
    /**
     * Keys are cast to String, so every map returned by getMap must use String keys.
     */
    private static void addInfo( CSSStyle cssStyle, List<String> topClassHierarchy, List<String> classHierarchy, ExtendedValues values, boolean setExtendedValue, IAddInfo addInfoImpl ){
        
        // for the style class where we are looking at we get all sub classes
        CSSStyleClass c = readStyleClass(cssStyle, classHierarchy );
        if ( c != null ){
            Map map = addInfoImpl.getMap(c);
            for ( Object key : map.keySet() ){
                Object o = map.get((String) key);
                // Null map entries and entries whose string form is null are skipped, so they
                // never reach the result.
                if ( o == null ){
                    continue;
                }
                String value = addInfoImpl.getStringValueFromObject(o);
                if ( value == null ){
                    continue;
                }
                if ( setExtendedValue ){
                    values.addExtendedValue((String) key, value, true);
                } else {
                    values.addValue((String) key, value);
                }
            }
        }
    }
    
    private static String getTopClassExtends( StyleWithParent styleWP, String topClassName ){
        StyleWithParent current = styleWP;
        do {
            CSSStyleClass c = (CSSStyleClass) current.getCssStyle().getStyleClasses().get(topClassName);
            if ( c != null ){
                if ( c.getExtends() != null ){
                    return c.getExtends();
                }
            }
            current = current.getParentStyleWP();
        } while ( current != null );
        return null;
    }
    
    private static boolean checkIfListsAreaEqual( List<String> l1, List<String> l2 ){
        if ( l1.size() != l2.size() ){
            return false;
        }
        for ( int i = 0; i < l1.size(); i++ ){
            String s1 = l1.get(i);
            String s2 = l2.get(i);
            if ( !s1.equals(s2) ){
                return false;
            }
        }
        return true;
    }
    
    /**
     * The path is walked one name at a time, top-level class first and then sub classes. null is
     * returned at the first missing step, and an empty list fails on get(0).
     */
    private static CSSStyleClass readStyleClass(CSSStyle style, List<String> classHierarchy ){

        CSSStyleClass currentClass = (CSSStyleClass) style.getStyleClasses().get(classHierarchy.get(0));
        if ( currentClass == null ){
            return null;
        }
        for ( int i = 1; i < classHierarchy.size(); i++ ){
            currentClass = (CSSStyleClass) currentClass.getSubClasses().get(classHierarchy.get(i));
            if ( currentClass == null ){
                return null;
            }
        }
        return currentClass;
        
    }
    
    private static void addCSSStyleClasses( StyleWithParent styleWP, Map<String,OriginString> map, boolean isOrigin ){
        CSSStyle st = styleWP.getCssStyle();
        for ( CSSStyleClass stc : st.getStyleClasses().values() ){
            OriginString os = map.get(stc.getName());
            if ( os == null ){
                os = new OriginString(stc.getName());
                os.setOrigin(isOrigin);
                map.put(stc.getName(), os);
            }
            os.setOrigin(isOrigin);
        }
        if ( styleWP.getParentStyleWP() != null ){
            addCSSStyleClasses(styleWP.getParentStyleWP(), map, false);
        }
    }
    
    private static boolean checkIfClassExists( StyleWithParent styleWP, String className ){
        List<OriginString> oss = readCSSStyleClasses(styleWP);
        for ( OriginString os : oss ){
            // Comparison is exact and case sensitive.
            if ( os.getObject().equals(className)){
                return true;
            }
        }
        return false;
    }   
    
    public static CSSStyle createCombinedStyle(StyleWithParent styleWP ){
        // we go from top down
        CSSStyle result = new CSSStyle();
        
        List<CSSStyle> cssStyles = new ArrayList<CSSStyle>();
        
        // Example: a style C with parent P and grandparent G yields the list [G, P, C], because
        // each clone is inserted at index 0. Merging in that order lets a child's entries replace
        // its ancestors'.
        StyleWithParent current = styleWP;
        do {
            // we clone it because we change it for inheritances we create here
            CSSStyle clonedStyle = current.getCssStyle().createClone();
            // remove the inheritances we created for multiplication for previous run
            removeTempExtensions(clonedStyle);
            cssStyles.add(0, clonedStyle);
            current = current.getParentStyleWP();
        } while ( current != null );
        
        for ( CSSStyle cssStyle : cssStyles ){
            mergeCSSStyleToCSSStyle(cssStyle, result);
        }
        
        // Extension copying runs once on the fully merged result, so links can point to classes
        // that any style in the chain defines.
        multiplyExtensions(result);
        
        return result;
    }
    
    private static void mergeCSSStyleToCSSStyle( CSSStyle from, CSSStyle to ){
        // Deep cloning means the result shares no objects with the input, so later changes to the
        // combined style do not reach the source styles.
        from = (CSSStyle) createDeepClone(from);

        // fully transfer variables
        for ( String key : from.getVariableValues().keySet() ){
            // Variables and categories are replaced key by key, so a later style in the chain wins
            // for the same name.
            to.getVariableValues().put(key, from.getVariableValues().get(key));
        }
        for ( String key : from.getVariableCategories().keySet() ){
            to.getVariableCategories().put(key, from.getVariableCategories().get(key));
        }
        
        for ( CSSStyleClass c : from.getStyleClasses().values()){
            CSSStyleClass ec = (CSSStyleClass) to.getStyleClasses().get(c.getName());
            if ( ec == null ){
                // A class that the target lacks is inserted whole; one that already exists is
                // merged.
                to.getStyleClasses().put(c.getName(), c);
            } else {
                mergeCSSStyleClassIntoCSSStyleClass( c, ec );
            }
        }
    }
    
    private static void mergeCSSStyleClassIntoCSSStyleClass( CSSStyleClass from, CSSStyleClass to ){

        // When the incoming class declares an extends, only that link is recorded, with an
        // IMPLICIT: prefix, and none of its entries or sub classes are merged. Otherwise the
        // entries are copied with the incoming value winning per key, and sub classes are merged
        // recursively.
        if ( from.getExtends() != null ){
            
            // remember extends
            to.setExtends("IMPLICIT:" + from.getExtends());
        } else {
            // fully transfer variables
            for ( String key : from.getVariableValues().keySet() ){
                to.getVariableValues().put(key, from.getVariableValues().get(key));
            }

            // and merge risc info
            for ( String key : from.getRiscInfos().keySet() ){
                to.getRiscInfos().put(key, from.getRiscInfos().get(key));
            }

            // merge style info
            for ( String key : from.getStyleInfos().keySet() ){
                to.getStyleInfos().put(key, from.getStyleInfos().get(key));
            }

            // and style sub classes
            for ( CSSStyleClass sc : from.getSubClasses().values() ){
                CSSStyleClass ec = (CSSStyleClass) to.getSubClasses().get(sc.getName());
                if ( ec == null ){
                    to.getSubClasses().put(sc.getName(), sc);
                } else {
                    mergeCSSStyleClassIntoCSSStyleClass(sc, ec);
                }
            }            
        }       
    }

    private static void multiplyExtensions( CSSStyle style ){
        // we may have complex chains of extensions which means that a sub sub sub class of top level sub class MIGHT have an extension to something
        // we fix this by multiplying down fro extendned class the ones that are extended
        
        // we run the multiplication exercise several times, because we might come along not fully resolved extension queues
        Map<CSSStyleClass,String> originalExtensions = new HashMap<CSSStyleClass,String>();
        // Five passes, each walking every top-level class tree, let entries copied in one pass
        // spread further along chains of extends links in the next pass.
        for ( int i = 0; i < 5; i++ ){
            for ( CSSStyleClass sc : style.getStyleClasses().values() ){
                multiplyStyleClass(style, sc, originalExtensions );
            }
        }
        for ( CSSStyleClass sc : originalExtensions.keySet() ){
            String ext = originalExtensions.get(sc);
            // Example: a recorded "IMPLICIT:base" becomes null, while a raw "base" is restored as
            // is.
            if ( ext != null && ext.startsWith("IMPLICIT:") ){
                // cancel implicit extends because it is not set in raw data
                ext = null;
            }
            sc.setExtends(ext);
        }
    }
    
        private static void multiplyStyleClass( CSSStyle style, CSSStyleClass sc, Map<CSSStyleClass,String> originalExtensions ){
            // An identity-based set tells apart classes that compare equal but are separate
            // objects, and it tracks the classes on the current recursion path.
            multiplyStyleClass( style, sc, originalExtensions, Collections.newSetFromMap(new IdentityHashMap<CSSStyleClass,Boolean>()) );
        }

        private static void multiplyStyleClass( CSSStyle style, CSSStyleClass sc, Map<CSSStyleClass,String> originalExtensions, Set<CSSStyleClass> inProgress ){
            // a class already being processed further up the call chain is not entered again
            if ( !inProgress.add(sc) ){
                return;
            }
            if ( sc.getExtends() != null ){
                // The target is looked up only among top-level classes, after stripping any
                // IMPLICIT: prefix, so "IMPLICIT:base" resolves to "base".
                CSSStyleClass from = (CSSStyleClass) style.getStyleClasses().get(cleanExtendsString(sc.getExtends()));
                if ( from != null ){
                    if ( from.getExtends() != null ){
                        // we do zoom in seval times because from maybe also has a "iplicit extend"
                        for ( int i = 0; i < 5; i++ ){
                            // The target is resolved first so that entries it gets through its own
                            // extends link are present before they are copied into sc.
                            multiplyStyleClass(style, from, originalExtensions, inProgress);
                        }
                    }
                    if ( from != null ){
                        // Copies the target's entries into sc; this calls the four-argument
                        // overload that takes the source class and the target class.
                        multiplyStyleClass(style, from, sc, originalExtensions);
                    }
                }
            }
            // Sub classes are processed too, since an extends link can sit at any depth below a
            // top-level class.
            for ( CSSStyleClass subTo : sc.getSubClasses().values() ){
                multiplyStyleClass(style, subTo, originalExtensions, inProgress);
            }
            // Leaving the path allows the class to be visited again from other branches and in
            // later passes.
            inProgress.remove(sc);
        }
        
        private static String cleanExtendsString( String s ){
            if ( s == null ){
                return null;
            } else if ( s.startsWith("IMPLICIT:") ){
                // Example: "IMPLICIT:base" returns "base"; a value without the prefix is returned
                // unchanged.
                return s.substring("IMPLICIT:".length());
            } else {
                return s;
            }
        }
    
        private static void multiplyStyleClass( CSSStyle style, CSSStyleClass from, CSSStyleClass to, 
                Map<CSSStyleClass,String> originalExtensions ){
            
            // Only keys missing in the target are copied, so the target's own variables, RISC
            // values and styles take priority over the extended class's.
            for ( String key : from.getVariableValues().keySet() ){
                if ( !to.getVariableValues().containsKey(key)){
                    to.getVariableValues().put(key, from.getVariableValues().get(key));
                }
            }
            for ( String key : from.getRiscInfos().keySet() ){
                if ( !to.getRiscInfos().containsKey(key)){
                    to.getRiscInfos().put(key, from.getRiscInfos().get(key));
                }
            }
            for ( String key : from.getStyleInfos().keySet() ){
                if ( !to.getStyleInfos().containsKey(key)){
                    to.getStyleInfos().put(key, from.getStyleInfos().get(key));
                }
            }
            
            // now we have to ensure that whatever we do now is not reflected in the original raw data but only in this "virtual" 
            // structure where every sub style is implicitly known
            if ( !originalExtensions.containsKey(to)){
                originalExtensions.put(to, to.getExtends());
            }
            if ( from.getExtends() != null ){
                // The target takes over the source's link in prefixed form, so a later pass can
                // follow the chain further from the target.
                to.setExtends("IMPLICIT:" + from.getExtends());
            } else {
                to.setExtends(null);
            }
            for ( CSSStyleClass subFrom : from.getSubClasses().values() ){
                CSSStyleClass subTo = (CSSStyleClass) to.getSubClasses().get(subFrom.getName());
                // A sub class missing in the target is created and filled from the source sub
                // class.
                if ( subTo == null ){
                    subTo = new CSSStyleClass();
                    subTo.setName(subFrom.getName());
                    subTo.setExtends("IMPLICIT:" + subFrom.getExtends());
                    to.getSubClasses().put(subFrom.getName(), subTo);
                    multiplyStyleClass(style, subFrom, subTo, originalExtensions );
                } else {
                    // An existing sub class is filled only when it has no extends of its own, so
                    // its own link is not overwritten here.
                    if ( subTo.getExtends() == null ){
                        multiplyStyleClass(style, subFrom, subTo, originalExtensions );
                    }
                }
            }
        }
        
    /**
     * Any extends value containing "-->" is cleared in every class at every depth before merging.
     */
    private static void removeTempExtensions( CSSStyle style ){
        for ( CSSStyleClass sc : style.getStyleClasses().values() ){
            removeTempExtensions(sc);
        }
    }
        
        private static void removeTempExtensions( CSSStyleClass sc ){
            if ( sc.getExtends() != null && sc.getExtends().contains("-->")){
                sc.setExtends(null);
            }
            for ( CSSStyleClass subSc : sc.getSubClasses().values() ){
                removeTempExtensions(subSc);
            }
        }
        
    private static Object createDeepClone( Serializable o ) {
        // A serialization round trip copies the whole object graph, which must be Serializable
        // throughout. Any failure is wrapped in an Error.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(o);
            oos.flush();
            oos.close();
            bos.close();
            byte[] bytes = bos.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            return new ObjectInputStream(bais).readObject();
        } catch (Throwable t) {
            throw new Error(t);
        }
    }
    
    public static void removeStyleClass( StyleWithParent style, String styleClass ){
        // The check runs on the combined view, so classes that only ancestors define also count as
        // users.
        CSSStyle all = style.getCombinedCSS();
        // first we find out if the style class to be deleted is referenced by other classes
        List<String> usages = new ArrayList<String>();
        for ( CSSStyleClass sc : all.getStyleClasses().values()){
            addUsages( styleClass, sc, usages );
        }
        // The Error message lists every class whose extends value matches the name, one per line,
        // and nothing is removed.
        if ( usages.size() > 0 ){
            StringBuffer sb = new StringBuffer();
            sb.append( "The class \"" + styleClass + "\" cannot be removed because it is referenced by the following other classes:\n\n");
            for ( String usage : usages ){
                sb.append(usage + "\n");
            }
            throw new Error(sb.toString());
        }
        // Removal touches only the own style, so a class of the same name defined by an ancestor
        // remains in the combined view.
        style.getCssStyle().remoceStyleClass(styleClass);
        style.markDirty();
    }
    
        private static void addUsages( String styleClass, CSSStyleClass sc, List<String> usages ){
            // Classes are checked at every depth, so a sub class that extends the name also blocks
            // removal.
            if ( ValueManager.checkIfStringsAreEqual(sc.getExtends(), styleClass)){
                usages.add(sc.getName());
            }
            for ( CSSStyleClass sub : sc.getSubClasses().values()){
                addUsages(styleClass, sub, usages);
            }
        }
        
}
