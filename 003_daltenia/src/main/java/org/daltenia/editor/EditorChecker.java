/*
 * Checks the JSP page of the current editor and lists the findings as rows in a grid. `onCheck`
 * reads the file, isolates its XML and parses it twice with SAX. The first pass, `MyPreParser`,
 * collects the values of value-reference attributes and reduces them to program expressions in
 * `m_baseExpressions`. The second pass, `MyParser`, checks each element for references to more
 * than one program, for missing mandatory attributes and for attribute values that break a regex.
 * The rows are then sorted with severe rows first. `m_editor` is set only in `onCheck`, and
 * `findProgramExpression` and `checkMandatories` depend on it.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.SAXParser;

import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.AsynchMessageBus;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.BaseComponentTag;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.macros.IMacro;
import org.daltenia.jsfserver.elements.macros.MacroFactory;
import org.daltenia.jsfserver.managedbean.DefaultDispatchedBean;
import org.daltenia.jsfserver.managedbean.IDispatcher;
import org.daltenia.jsfserver.util.PageReader;
import org.daltenia.jsfserver.util.parse.SAXParserCreator;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EditorChecker 
    extends DefaultDispatchedBean
    implements Serializable
{
    /**
     * Working record for one attribute of a tag: `i_value` stays null when the tag does not carry
     * the attribute, and `i_isMandatory` is set through `makeMandatory`.
     */
    public class TagAttribute implements ITagAttributeInstance
    {
        String i_attribute;
        String i_value;
        boolean i_isMandatory;
        public TagAttribute ()
        {
            
        }
        public String getAttribute ()
        {
            return i_attribute;
        }
        public String getValue ()
        {
            return i_value;
        };
        public void makeMandatory (boolean mandatory)
        {
            i_isMandatory = mandatory;
        };
        public void makeEpxressionAttribute (boolean value)
        {
            
        }
        public void makeFixAttribute(boolean value)
        {
            
        }
    }
    
    /**
     * First SAX pass: collects, without duplicates, every attribute value that `BaseComponentTag`
     * treats as a value reference, so that the program expressions can be worked out before any
     * element is checked.
     */
    public class MyPreParser
        extends DefaultHandler
    {
        public MyPreParser ()
        {
            
        }
        Set<String> i_expressions = new HashSet<>();
        public void startElement (String uri, String localName, String name, Attributes attributes) 
            throws SAXException
    {
            if (name.equals("jsp"))
            return;
            for (int i=0; i < attributes.getLength(); i++)
            {
                String attrName = attributes.getQName(i);
                String attrValue = attributes.getValue(i);
                if (    attrName != null 
                     && attrValue != null
                     && BaseComponentTag.checkIfIsValueReference(attrName, attrValue))
                 {
                     i_expressions.add (attrValue);
                 }
             }
        }
        public void endElement (String uri, String localName, String name) 
            throws SAXException
        {
            if (name.equals("jsp"))
                return;
        }
    }
    
    /**
     * Second SAX pass: runs the three checks on each element and keeps a stack of open element
     * names so it can tell which tag directly encloses the current one.
     */
    public class MyParser
        extends DefaultHandler
    {
        Stack<String> i_elementNameStack = new Stack<> ();
        public void startElement (String uri, String localName, String name, Attributes attributes) 
            throws SAXException
        {
            // Elements named "jsp" are neither pushed here nor popped in `endElement`, which keeps
            // the stack balanced.
            if (name.equals("jsp"))
                return;
            
            boolean belowGRIDCOL = false;
            // Only the direct parent counts: a tag nested two levels below a "t:gridcol" gets
            // `belowGRIDCOL` false.
            if (i_elementNameStack.size() > 0)
            {
                String elementNameAbove = i_elementNameStack.peek();
                if (    elementNameAbove != null
                     && (   elementNameAbove.equals("t:gridcol")
                         || elementNameAbove.equals("t:gridheader")
                         || elementNameAbove.equals("t:gridfooter")))
                {
                    belowGRIDCOL = true;
                }
            }
            
            checkExpressions (name, attributes);
            checkMandatories (name, attributes, belowGRIDCOL);
            checkAttributeValues (name, attributes);
            
            i_elementNameStack.push(name);
        }
        public void endElement (String uri, String localName, String name) 
            throws SAXException
        {
            if (name.equals("jsp"))
                return;
            
            i_elementNameStack.pop();
        }
    }
    
    static final int SEVERITY_NORMAL = 0;
    
    static final int SEVERITY_SEVERE = 1;
    
    /**
     * One grid row per finding; `m_elementId` comes from the element's "id" attribute and may be
     * null.
     */
    public class MyRow
        extends FIXGRIDItem
    {
        String m_message;
        public void setMessage(String value)
        {
            m_message = value;
        }
        public String getMessage()
        {
            return m_message;
        }
        String m_elementId;
        public void setElementId(String value)
        {
            m_elementId = value;
        }
        public String getElementId()
        {
            return m_elementId;
        }
        String m_elementText;
        public void setElementText(String value)
        {
            m_elementText = value;
        }
        public String getElementText()
        {
            return m_elementText;
        }
        /**
         * Posts a message carrying the element id to `AsynchMessageBus`, so the row can be linked
         * back to its element in the page.
         */
        public void onRowExecute ()
        {
            AsynchMessageBus.addMessage("jspElementSelected(" + m_elementId + ")");
        }
        
        public String getBackground ()
        {
            return m_background;
        }
        String m_background;
        public void setBackground (String background)
        {
            m_background = background;
        }
        
        /**
         * Rows start as normal severity; only `checkExpressions` raises a row to
         * `SEVERITY_SEVERE`.
         */
        int m_severity = SEVERITY_NORMAL;
    }
    
    public class MyRows
        extends FIXGRIDListBinding<MyRow>
    {
    }
    
    MyRows m_rows = new MyRows ();
    Editor m_editor;
    
    /**
     * Distinct program expressions referenced by the page, filled by `isolateBaseExpression`
     * during the first pass and read by `checkExpressions`.
     */
    Set<String> m_baseExpressions = new HashSet<>();

    
    public EditorChecker (IDispatcher dispatcher)
    {
        super (dispatcher);
    }
    
    public MyRows getRows ()
    {
        return m_rows;
    }
    
    /**
     * Any failure in reading or parsing, including the `RuntimeException` that wraps errors from
     * either pass, ends up in the catch below as a single generic row. Rows added before the
     * failure are kept.
     */
    public void onCheck (ActionEvent event)
    {
        m_baseExpressions.clear();
        
        m_editor = ((Tools)getOwningDispatcher().getTopOwner()).getCurrentEditor();
        
        m_rows.getItems().clear();
        
        try
        {
            String jspFileName = m_editor.getJSPFileName();
            
            String jsp = FileManager.readUTF8File(jspFileName, false);
            
            // A file that could not be read returns with the grid left empty, and no status
            // message is shown.
            if (jsp == null)
                return;
            
            String xml = PageReader.isolateXML (jsp, true);

            preparseJsp (xml);
            
            checkJsp (xml);
            
            // Severity difference is negated so that severe (1) sorts before normal (0); ties sort
            // by element id, with a null id treated as "". For example, (0,"b"), (1,"z"), (0,"a")
            // sort to (1,"z"), (0,"a"), (0,"b").
            Collections.sort(m_rows.getItems(), new Comparator<MyRow>()
            {
                @Override
                public int compare(MyRow o1, MyRow o2) 
                {
                  int result = o1.m_severity - o2.m_severity;
                  if(result != 0) 
                    return -1 * result;

                  String id1 = o1.m_elementId;
                  String id2 = o2.m_elementId;
                  if (id1 == null)
                      id1 = "";
                  if (id2 == null)
                      id2 = "";
                  
                  return id1.compareTo(id2);
                }
            });
        }
        catch (Throwable t)
        {
            CLog.L.log(CLog.LL_WAR, "Problems when reading and parsing the JSP file", t);
            MyRow r = new MyRow ();
            r.setMessage("Problems when reading and parsing the JSP file");
            m_rows.getItems().add(r);
        }
        
        if (m_rows.getItems().size() > 0)
        {
            // After the sort, any severe row is at index 0, so this single check tells whether at
            // least one severe row exists.
            if (m_rows.getItems().get(0).m_severity == SEVERITY_SEVERE)
            {
                Statusbar.outputMessage ("Please check the messages within the message area.");
            }
        }
    }

    public void prepare ()
    {
        m_rows.getItems().clear();
    }

    /**
     * Runs only when two or more programs are referenced. It then adds one severe row for each
     * expression attribute of the element that resolves to a program expression, and the message
     * states the total number of programs.
     */
    private void checkExpressions (String name, Attributes attributes)
    {
        if (m_baseExpressions.size() <= 1)
            return;
        
        for (int i=0; i < attributes.getLength(); i++)
        {
            TagAttribute ta = new TagAttribute ();
            String attribute = attributes.getQName(i);
            String value = attributes.getValue(i);
            
            boolean isAnExpression = Logic.checkIfAttributeValueIsAnExpression (value);
            if (! isAnExpression)
                continue;
            
            String pe = findProgramExpression (value);
            if (pe == null)
                continue;

            MyRow r = new MyRow ();
            r.setMessage(m_baseExpressions.size() + " programs are referenced within this page. Here: " + pe + " in: " + attribute);
            r.setElementId(attributes.getValue("id"));
            r.setElementText(name);
            r.setBackground("#FFC00040");
            r.m_severity = SEVERITY_SEVERE;
            m_rows.getItems().add(r);
        }
    }
    
    /**
     * Skips null values, the literal "null!" and expressions, and checks the rest against the
     * regex that `ControlAttributeInfo` defines for this tag and attribute. An exception on one
     * attribute is logged, and the loop goes on to the next.
     */
    private void checkAttributeValues (String name, Attributes attributes)
    {
        for (int i=0; i < attributes.getLength(); i++)
        {
            TagAttribute ta = new TagAttribute ();
            String attribute = attributes.getQName(i);
            String value = attributes.getValue(i);
            
            boolean isAnExpression = Logic.checkIfAttributeValueIsAnExpression (value);
            
            try
            {
                if (attribute != null && value != null && ! value.equals ("null!") && ! isAnExpression)
                {                 
                    ControlAttributeInfo.AttributeInfo ai = ControlAttributeInfo.getAttibuteInfo(name, attribute);

                    if (ai != null)
                    {
                        String regex = ai.getRegex();
                        if (regex != null)
                        {
                            boolean ok = ValueManager.checkIfStringMatchesRegularExpression(value, regex);
                            if (! ok)
                            {
                                MyRow r = new MyRow ();
                                r.setMessage("Attribute: " + attribute + ", wrong value:" + value);
                                r.setElementId(attributes.getValue("id"));
                                r.setElementText(name);
                                m_rows.getItems().add(r);
                            }
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                CLog.L.log(CLog.LL_ERR, "Error when checking attribute " + attribute + "/" + value, t);
            }
        }
    }

    /**
     * Builds one `TagAttribute` for each attribute present, with its value, plus one for each
     * other attribute the component knows, with a null value. `ControlAttributeUsage` then marks
     * which of them are mandatory. An attribute macro can lift that mark, and the attributes still
     * mandatory with a null value are reported in a single row.
     */
    private void checkMandatories (String name, Attributes attributes, boolean belowGRIDCOL)
    {
        String prefix = findPrefixForTagName (name);
        
        String tagNameWithoutPrefix = findNameWithoutPrefixForTagName (name);

        List<TagAttribute> tas = new ArrayList<> ();
        Set<String> processedAttributes = new HashSet<> ();
        
        String id = attributes.getValue("id");
        String attributemacro = attributes.getValue("attributemacro");
        for (int i=0; i < attributes.getLength(); i++)
        {
            TagAttribute ta = new TagAttribute ();
            ta.i_attribute = attributes.getQName(i);
            ta.i_value = attributes.getValue(i);
            tas.add(ta);
            processedAttributes.add(ta.i_attribute);
         }
        
        ComponentRepository cr = ComponentRepository.getDesignTimeInstance(prefix);
        ComponentRepository.ComponentInfo ci = cr.getComponentInfo(tagNameWithoutPrefix);
        // An unknown tag gets a row and stops here, so no mandatory check is made for it.
        if (ci == null)
        {
            MyRow r = new MyRow ();
            r.setMessage("Component with name: " + name + " - no component info found");
            r.setElementId(id);
            r.setElementText(name);
            m_rows.getItems().add(r);
            return;
        }
        
        // Attributes already on the tag are skipped through `processedAttributes`, so each name
        // appears once in `tas`.
        List<String> allAttributes = ci.getAttibutesInclActions(false);
        for (String attr : allAttributes)
        {
            if (! processedAttributes.contains(attr))
            {
                TagAttribute ta = new TagAttribute ();
                ta.i_attribute = attr;
                tas.add(ta);
            }
        }
        
        ControlAttributeUsage.updateMandatoryAttributes(name, tas, belowGRIDCOL);
        
        // A mandatory attribute that the named macro reports as affected is no longer required. If
        // the macro lookup fails, the failure is logged and the mandatory marks stay as they were.
        if (attributemacro != null)
        {
            try
            {
                MacroFactory macroFactory = m_editor.getMacroFactoryOfProject();
                String macroName = ValueManager.decodeMethodName(attributemacro);
                IMacro macro = macroFactory.getMacro (macroName);
                Iterator<TagAttribute> iter = tas.iterator();
                while (iter.hasNext())
                {                             
                    TagAttribute ta = iter.next();
                    if (ta.i_isMandatory)
                    {
                        boolean isAffected = macro.checkIfAttributeIsAffected (ta.i_attribute);
                        if (isAffected)
                            ta.i_isMandatory = false;
                    }
                }
            }
            catch (Throwable t)
            {
                CLog.L.log(CLog.LL_WAR, "Problems when checking macro " + attributemacro, t);
            }
         }
        
        boolean foundMissingAttribute = false;
        StringBuffer sb = new StringBuffer();
        sb.append("Mandatory attributes: ");
        Iterator<TagAttribute> iter = tas.iterator();
        while (iter.hasNext())
        {                             
            TagAttribute ta = iter.next();
            // Only a null value counts as missing, so an attribute written with an empty value
            // satisfies the check.
            if (ta.i_isMandatory && ta.i_value == null)
            {
                foundMissingAttribute = true;
                sb.append(ta.i_attribute + " ");
            }
        }
        if (foundMissingAttribute)
        {
            MyRow r = new MyRow ();
            r.setMessage(sb.toString());
            r.setElementId(id);
            r.setElementText(name);
            m_rows.getItems().add(r);
        }
    }
    
    /**
     * "t:button" gives "t"; a name without ":" falls back to the prefix "t".
     */
    private String findPrefixForTagName (String name)
    {
        int index = name.indexOf(':');
        if (index < 0)
            return "t";
        return name.substring(0,index);
    }
    
    /**
     * "t:button" gives "button"; a name without ":" is returned whole.
     */
    private String findNameWithoutPrefixForTagName (String name)
    {
        int index = name.indexOf(':');
        if (index < 0)
            return name;
        return name.substring(index+1);
    }
    
    private void preparseJsp (String xml)
    {
        try
        {
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource (new StringReader(xml));
            MyPreParser parser = new MyPreParser ();
            saxParser.parse(is, parser);
            Set<String> expressions = parser.i_expressions;
            isolateBaseExpression (expressions);
        }
        catch (Throwable t)
        {
            throw new RuntimeException (t);
        }
    }
    
    /**
     * Keeps only the expressions that `findProgramExpression` maps to a program, so each distinct
     * program is counted once.
     */
    private void isolateBaseExpression (Set<String> expressions)
    {
        m_baseExpressions.clear();
        
        for (String expression : expressions)
        {
            String programExpression = findProgramExpression (expression);
            if (programExpression != null)
            {
                m_baseExpressions.add(programExpression);
            }
        }
    }
    
    /**
     * Cuts an expression down to dispatcher plus first segment. With dispatcher "d", both
     * "#{d.Orders.name}" and "#{d.Orders}" give "#{d.Orders}", while "#{d.orders.x}" gives null
     * because its segment starts lowercase. Expressions not starting with "#{d." also give null.
     */
    private String findProgramExpression (String expression)
    {
        String dispName = m_editor.getProjectInfo().getDispatchername();
        
        String dispPrefix = "#{" + dispName + ".";
        
        String result = null;
        if (expression.startsWith(dispPrefix))
        {
            int secondDot = expression.indexOf(".", dispPrefix.length());
            // greater zero means: second dot has been found (note: zero-based
            // indexing)
            if (secondDot > 0)
            {
                result = expression.substring(0, secondDot) + "}";
            }
            else
            {
                int closeBracketIndex = expression.indexOf("}", dispPrefix.length());
                if (closeBracketIndex > 0)
                {
                    result = expression.substring(0, closeBracketIndex + 1);
                }
            }
        }
        
        // now let's check the case if the first character is a capital letter
        // (only capital letters mean "real components" - expressions starting with
        // component names are navgiation expressions and not expressions to be
        // bounded to the JSP file)
        if (result != null)
        {
            try
            {
                char firstChar = result.charAt(dispPrefix.length());
                if (Character.isLowerCase(firstChar))
                {
                    result = null;
                }
            }
            catch (Throwable e)
            {
            }
        }
        
        return result;
    }
    
    /**
     * Any parse error is wrapped and rethrown, so `onCheck` records it as a reading or parsing
     * problem.
     */
    private void checkJsp (String xml)
    {
        try
        {
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource (new StringReader(xml));
            MyParser parser = new MyParser ();
            saxParser.parse(is, parser);
        }
        catch (Throwable t)
        {
            throw new RuntimeException (t);
        }
    }
}
