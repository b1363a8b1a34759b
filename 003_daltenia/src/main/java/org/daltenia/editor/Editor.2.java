package org.daltenia.editor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.daltenia.editor.reposlink.api.ReposControlAttributeInfo;
import org.daltenia.editor.reposlink.api.ReposControlInfo;
import org.daltenia.editor.reposlink.api.ReposUtils;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.events.BaseActionEventPopupMenuItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.macros.IMacro;
import org.daltenia.jsfserver.elements.macros.MacroFactory;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

public class Editor
	extends WorkpageDispatchedPageBean
	implements
	Serializable,
	ProjectInfo.IProjectReloadListener,	
	ICCComponentProperties,
	IEditorConstants,
	ICCServerConstants {


	Tools			m_tools;
	ProjectInfo		m_projectInfo;
	
	/**
	 * The tree always starts from a "t:page" root with status 0.
	 */
	ControlTree		m_ctree = new ControlTree(new ControlNode(null, "t:page", 0));
	
	ControlNode		m_selectedNode = null;
	
	MacroFactory	m_macroFactory;

	
	
	public class ControlNode
		extends FIXGRIDTreeItem {
		
		List<AttributeValue> m_attributes = new ArrayList();
				
		String m_tag;
		
		Map<String,AttributeValue> m_attributesMap = new HashMap();
		
		/**
		 * Commands are dispatched by name. Unknown commands are passed to the superclass.
		 */
		public void processTREENDOEAction(ActionEvent ae) {
			
			BaseActionEvent bae = (BaseActionEvent) ae;
			
			if (bae.getCommand().equals("pm_remove")) {
				
				removeSelectedControlNodes();
			}
			else if (bae.getCommand().equals("pm_search")) {
				
				openSearchPopupForControlNode();
			}
			else if (bae.getCommand().equals("pm_copy")) {
				
				copyControlNode();
			}
			else if (bae.getCommand().equals("pm_paste")) {
				
				if (bae instanceof BaseActionEventPopupMenuItem) {
					int percX = ((BaseActionEventPopupMenuItem) bae).getPercentageHorizontal();
					int percY = ((BaseActionEventPopupMenuItem) bae).getPercentageVertical();
					pasteControlNode(this, percX,percY,false);
				}
				else {
					pasteControlNode(this,0,0,false);
				}
			}
			else if (bae.getCommand().equals("pm_cut")) {
				
				// Cut is refused before copying if the selection spans several parents, so nothing
				// reaches the clipboard or is removed.
				if (checkIfSelectionBelowSameParentNode()==false) {
					Statusbar.outputError("All nodes need to be located below one and the same parent component to perform this operation");
					return;
				}
				
				copyControlNode();
				
				removeSelectedControlNodes();
			}
			else if (bae.getCommand().equals("pm_oneup")) {
				
				moveNodeOneUp(this);
			}
			else if (bae.getCommand().equals("pm_onedown")) {
				
				moveNodeOneDown(this);
			}
			else if (bae.getCommand().equals("drop")) {
				BaseActionEventDrop e = (BaseActionEventDrop) bae;
				
				int percX = e.getPercentageHorizontal();
				int percY = e.getPercentageVertical();
				
				if (e.getDragInfo().startsWith("cceditor_control:")==true) {
					
					String dragContent = e.getDragInfo().substring("cceditor_control:".length());
					// "editorInternal" is the marker sent by getDragSend. Only content starting
					// with "<" is unmarshalled as repository control info. Anything else is
					// treated as a move inside the tree.
					if ("editorInternal".equals(dragContent)==false && dragContent.startsWith("<")==true) {
						
						ReposControlInfo rci = ReposUtils.unmarshalControlInfo(dragContent);
						updateReposControlInfoExpressions(rci);
						// A "t:dummy" root is only a wrapper. Its child controls are dropped side
						// by side instead of the wrapper itself.
						if ("t:dummy".equals(rci.getTagName())==false) {
							processDropReposControlInfo(percX,percY,rci);
						}
						else {
							ReposControlInfo[] rciArray = rci.getChildControls().toArray(new ReposControlInfo[rci.getChildControls().size()]);
							processDropReposControlInfo(percX, percY, rciArray);
						}
					}
					else {
						
						String[] params = bae.getParams();
						params[0].substring(params[0].lastIndexOf(':')+1);
						
						processDrop(percX,percY);
					}
				}
			}
			else if (bae.getCommand().equals("dropcopy")) {
				bae.getParams();
				int percX = ((BaseActionEventDrop) bae).getPercentageHorizontal();
				int percY = ((BaseActionEventDrop) bae).getPercentageVertical();

				processDropCopy(percX,percY);
			}
			else if (bae.getCommand().equals("pm_addsubtag")) {
				
				String[] params = bae.getParams();
				String subTag = params[0]; 
				processAddSubTag(this, subTag, true, params[3], params[4],true);
			}
			else if (bae.getCommand().equals("pm_belowfirst")) {
				
				String[] params = bae.getParams();
				String subTag = params[0]; 
				processAddSubTag(this, subTag, true, params[3], params[4],true);
			}
			else if (bae.getCommand().equals("pm_belowlast")) {
				
				String[] params = bae.getParams();
				String subTag = params[0]; 
				processAddSubTag(this, subTag, false, params[3], params[4],true);
			}
			else if (bae.getCommand().equals("pm_asideinfront")) {
				
				String[] params = bae.getParams();
				String subTag = params[0]; 
				processAddSideTag(this, subTag, true);
			}
			else if (bae.getCommand().equals("pm_asidebehind")) {
				
				String[] params = bae.getParams();
				String subTag = params[0]; 
				processAddSideTag(this, subTag, false);
			}
			else if (bae.getCommand().equals("pm_exchange")) {
				
				String[] params = bae.getParams();
				String subTag = params[0]; 
				processExchange(this,subTag);
			}
			else if (bae.getCommand().startsWith("pm_WIDTH_")==true) {
				
				// Any failure is ignored, so the menu item simply has no effect.
				try {
					String width = bae.getCommand().substring("pm_WIDTH_".length());
					if ("default".equals(width)==true) {
						width = null;
					}
					// This applies to the editor's current selection, not necessarily to the node
					// the menu was opened on. "default" clears the value by setting null.
					m_selectedNode.setAttribute("width", width);
					onPreview(null);
				} catch (Throwable t) {
				}
			}
			else if (bae.getCommand().startsWith("pm_HEIGHT_")==true) {
				
				try {
					String height = bae.getCommand().substring("pm_HEIGHT_".length());
					if ("default".equals(height)==true) {
						height = null;
					}
					m_selectedNode.setAttribute("height", height);
					onPreview(null);
				} catch (Throwable t) {
				}
			}
			else if (bae.getCommand().startsWith("pm_ROWDISTANCE_")==true) {
				
				try {
					String rowdistance = bae.getCommand().substring("pm_ROWDISTANCE_".length());
					if ("default".equals(rowdistance)==true) {
						rowdistance = null;
					}
					m_selectedNode.setAttribute("rowdistance", rowdistance);
					onPreview(null);
				} catch (Throwable t) {
				}
			}
			else if (bae.getCommand().startsWith("pm_SHOWALLSUBNODES")==true) {
				
				try {
					openAllSubnodes();
				} catch (Throwable t) {
				}
			}
			else if (bae.getCommand().startsWith("pm_CLOSEALLSUBNODES")==true) {
				
				try {
					closeAllSubnodes();
				} catch (Throwable t) {
				}
			}
			else if (bae.getCommand().startsWith("pm_OPENCOMPONENTREFERENCE")==true) {
				
				try {
					openComponentReference();
				} catch (Throwable t) {
				}
			}
			else {
				super.processTREENDOEAction(ae);
			}
		}
		
		private void processDropCopy(int percX, int percY) {
			
			copyControlNode();
			
			pasteControlNode(this,percX,percY,false);
			
		}
		
		/**
		 * A move is done as copy, paste, then remove. The originals are removed only after a
		 * successful paste, so a rejected target leaves the tree unchanged.
		 */
		private void processDrop(int percX, int percY) {

			if (checkIfSelectionBelowSameParentNode()==false) {
				Statusbar.outputError("All nodes need to be located below one and the same parent component to perform this operation");
				return;
			}
			
			if (checkIfDropIntoOwnSelection(this)==true) {
				Statusbar.outputError("Invalid drop position (drop into own component)");
				return;
			}
			
			// The target itself is part of the selection, so it cannot receive the dragged nodes.
			if (getSelected()==true) {
				Statusbar.outputError("Invalid drop position.");
				return;
			}
			
			/* this is a move ... move means copy + delete */
			boolean success = copyControlNode();
			if (success==true) {
				// The selection is captured before pasting, so that exactly the originally
				// selected nodes are removed afterwards.
				Set<ControlNode> selectedNodes = new HashSet();
				for (ControlNode cn:m_ctree.getSelectedItems()) {
					selectedNodes.add(cn);
				}
				success = pasteControlNode(this,percX,percY,false);
				if (success==true) {
					removeControlNodes(selectedNodes);
				}
				else {
					Statusbar.outputError("Placing the control(s) at target " + getTag() + " is not possible. Click right mouse button onto target to see options.");
				}
			}				
		}

		/**
		 * Dropped repository controls go through the same copy/paste path as internal nodes.
		 */
		private void processDropReposControlInfo(int percX, int percY, ReposControlInfo... rcis) {
			
			List<ControlNode> cns = new ArrayList();
			for (ReposControlInfo rci:rcis) {
				ControlNode cn = transferReposControlInfoIntoControlNode(rci);
				cns.add(cn);
			}
			copyControlNode(cns.toArray(new ControlNode[cns.size()]));
			boolean success = pasteControlNode(this, percX, percY, false);
			if (success==false) {
				Statusbar.outputError("Placing the control(s) at target " + getTag() + " is not possible. Click right mouse button onto target to see options.");
			}
		}				

		/**
		 * The conversion is recursive, so the whole repository subtree becomes ControlNodes.
		 */
		private ControlNode transferReposControlInfoIntoControlNode(ReposControlInfo rci) {
			int status = 2;
			ControlNode cn = new ControlNode(null, rci.getTagName(), status);
			for (ReposControlAttributeInfo ai:rci.getAttributes()) {
				cn.setAttribute(ai.getName(), ai.getValue());
			}
			for (ReposControlInfo childRci:rci.getChildControls()) {
				ControlNode childNode = transferReposControlInfoIntoControlNode(childRci);
				cn.addSubNode(childNode, false);
			}
			return cn;
		}
		
		public String getDragSend() {
			// The "editorInternal" content tells the drop handler that this is a move within the
			// tree rather than repository content.
			return "cceditor_control:" + getTag() + ";" + "cceditor_control.content:" + "editorInternal";
		}
		String m_dropReceive = null;
		/**
		 * The result is computed once per node and cached. Later changes of this node's tag or
		 * parent do not alter it.
		 */
		public String getDropReceive() {
			if (m_dropReceive==null) {
				String dropZone = "verticalsplit";
				if (getTagName().equals("rowbodypane") || getTagName().equals("repeat")) {
					dropZone="edges";
				}
				String parentTag = null;
				// If there is no parent, or the parent is not a ControlNode, parentTag stays null.
				try {
					ControlNode parentNode = (ControlNode) getParentNode();
					parentTag = parentNode.getTag();
				} catch (Throwable t) {
				}
				String regex = ControlArrangement.getAsidesBelowsAsRegex(getTag(), parentTag);
				// Colons separate the parts of the drop-receive string, so colons inside the regex
				// are written as the escape \x3A.
				regex = regex.replace(":", "\\x3A");
				m_dropReceive = "cceditor_control:" + dropZone + ":regex(" + regex + ")";
			}
			return m_dropReceive;
		}
		
		/**
		 * Depth-first pre-order search. This node is checked before its children, and the first
		 * match wins.
		 */
		public ControlNode findFirstControlNodeWithTagName(String tagName) {
			if (ValueManager.checkIfStringsAreEqual(m_tag, tagName)==true) {
				return this;
			}
			for (Object o:getChildNodes()) {
				ControlNode child = (ControlNode) o;
				ControlNode childResult = child.findFirstControlNodeWithTagName(tagName);
				if (childResult!=null) {
					return childResult;
				}
			}
			return null;
		}
		
		/**
		 * Nodes without an id never match, and a null id finds nothing.
		 */
		public ControlNode findContainedControlNodeWithId(String id) {
			if (getId()!=null && getId().equals(id)==true) {
				return this;
			}
			for (int i=0; i<getChildNodes().size(); i++) {
				ControlNode child = (ControlNode) getChildNodes().get(i);
				ControlNode result = child.findContainedControlNodeWithId(id);
				if (result!=null) {
					return result;
				}
			}
			return null;
		}
		
		/**
		 * This builds a detached deep copy. Every "id" attribute gets a fresh id, so pasted copies
		 * do not collide with the source.
		 */
		public ControlNode createClone() {
			ControlNode result= new ControlNode(null, getTag(),getStatusInt());
			// The copy starts with an empty attribute list, and the attributes are then added in
			// source order.
			result.m_attributes.clear();
			for (int i=0; i<m_attributes.size(); i++) {
				AttributeValue av = m_attributes.get(i);
				if ("id".equals(av.getAttribute())) {
					result.addAttributeValue("id",  getNewComponentId());
					continue;
				}
				result.addAttributeValue(av.getAttribute(), av.m_value);
			}
			for (int i=0; i<getChildNodes().size(); i++) {
				ControlNode cn = (ControlNode) getChildNodes().get(i);
				ControlNode ccn = cn.createClone();
				result.addSubNode(ccn, false);
			}
			return result;
		}
		
		/**
		 * Macro and style flags are refreshed before the mandatory attributes are recomputed.
		 */
		public void updateMandatories() {
			
			updateMacroAttributes();
			
			updateStyleAttributes();
			
			boolean belowGRIDCOL = false;
			// Children of t:gridcol, t:gridheader and t:gridfooter are handled with a separate
			// rule for mandatory attributes.
			if (getParentNode()!=null) {
				if (   ((ControlNode) getParentNode()).getTag().equals("t:gridcol")
					|| ((ControlNode) getParentNode()).getTag().equals("t:gridheader")
					|| ((ControlNode) getParentNode()).getTag().equals("t:gridfooter")
				   ) {
					belowGRIDCOL = true;
				}
			}
			
			ControlAttributeUsage.updateMandatoryAttributes(getTag(),m_attributes, belowGRIDCOL);
		}
		
		public void updateStyleAttributes() {

			AttributeValue styleAV = getStylevariantAV();
			
			// Without a style variant, the style flags keep their previous values.
			if (styleAV==null) {
				return;
			}
			 
			for (AttributeValue av:m_attributes) {
				av.m_isManagedByStyle = m_projectInfo.checkIfAttributeIsManagedByStyle(getTag(), av.m_attribute, styleAV.getValue());
			}
		}
		
		
		public void updateMacroAttributes() {
			AttributeValue macroAV = getAttributemacroAV();
			
			/* reset all */
			for (int i=0; i<m_attributes.size(); i++) {
				m_attributes.get(i).m_isManagedByMacro = false;
			}
			
			/* flag all that are affected */
			try {
				String macroName = ValueManager.decodeMethodName(macroAV.m_value);
				IMacro macro = m_macroFactory.getMacro(macroName);
				for (int i=0; i<m_attributes.size(); i++) {
					String attribute = m_attributes.get(i).m_attribute;
					if (macro.checkIfAttributeIsAffected(attribute)==true) {
						m_attributes.get(i).m_isManagedByMacro = true;;
					}
				}
			} catch (Throwable t) {
			}
		}

		/**
		 * Nodes are ordered by y, then by x. A missing or unparsable coordinate counts as 10000,
		 * which sorts it after normal positions. Example: (x=5,y=2) against (x=3,y=2) gives 5-3=2,
		 * so the first sorts later.
		 */
		public int compareTo(Object o) {
			if (o instanceof ControlNode) {
				int thisX = ValueManager.decodeInt(getAttribute("x"), 10000);
				int thisY = ValueManager.decodeInt(getAttribute("y"), 10000);
				int oX = ValueManager.decodeInt(((ControlNode)o).getAttribute("x"), 10000);
				int oY = ValueManager.decodeInt(((ControlNode)o).getAttribute("y"), 10000);
				int result = thisY-oY;
				if (result==0) {
					result=thisX-oX;
				}
				return result;
			}
			return super.compareTo(o);
		}
		
		private boolean checkIfContainsAttribute(String attribute) {
			return m_attributesMap.containsKey(attribute);
		}
		
		/**
		 * This searches m_attributes, not m_attributesMap, so the result follows the list.
		 */
		private String getAttribute(String attribute) {
			for (AttributeValue av:m_attributes) {
				if (av.getAttribute().equals(attribute)==true) {
					return av.getValue();
				}
			}
			return null;
		}
		
		public List<AttributeValue> getAttributes() {
			return m_attributes;
		}
		
		public Map<String,AttributeValue> getAttributesMap() {
			return m_attributesMap;
		}
		
		public AttributeValue getAttributeValue(String attribute) {
			for (AttributeValue av:m_attributes) {
				if (av.getAttribute().equals(attribute)==true) {
					return av;
				}
			}
			return null;
		}
		
		/**
		 * Attributes the node does not already carry are silently ignored.
		 */
		public void setAttribute(String attribute, String value) {
			AttributeValue av = getAttributeValue(attribute);
			if (av!=null) {
				av.setValue(value);
			}
		}
		
		/**
		 * Only favourite attributes with a non-null value are listed, one per line, separated by
		 * CRLF.
		 */
		public String getQuickInfo() {
			StringBuffer result = new StringBuffer();
			for (AttributeValue attribute:m_attributes) {
				if (attribute.getValue()!=null) {
					if (ControlFavoriteAttributes.checkIfAttributeIsFavorite(null, m_tag, attribute.getAttribute(),attribute.getRawValue())==true) {
						if (result.length()!=0) {
							result.append("\r\n");
						}
						result.append(attribute.getAttribute() + ": " + attribute.getValue());
					}
				}
			}
			return result.toString();
		}
		
		private void dumpIntoList(List<ControlNode> list) {
			list.add(this);
			for (Object o:getChildNodes()) {
				((ControlNode) o).dumpIntoList(list);
			}
		}
		
		/**
		 * Only status 1 is switched to 0. Nodes with any other status keep it.
		 */
		private void openAllSubnodes() {
			
			if (getStatusInt()==1) {
				setStatus(0);
			}
			
			for (Object o:getChildNodes()) {
				((ControlNode) o).openAllSubnodes();
			}
		}
		
		/**
		 * Only status 0 is switched to 1. Other statuses are left as they are.
		 */
		private void closeAllSubnodes() {
			
			if (getStatusInt()==0) {
				setStatus(1);
			}
			for (Object o:getChildNodes()) {
				((ControlNode) o).closeAllSubnodes();
			}
		}
		
		private void openComponentReference() {
			
			m_tools.getProjectBean().openComponentReference(getTag());
			
		}
		
		public void exportToList(List<ControlNode> allNodes) {
			allNodes.add(this);
			for (Object child:getChildNodes()) {
				((ControlNode) child).exportToList(allNodes);
			}
		}
		
		/**
		 * lowerCaseText is expected to be lower case already, because attribute values are
		 * lower-cased before comparing.
		 */
		public boolean checkIfControlMatchesText(String lowerCaseText) {
			
			if (ValueManager.checkIfStringContainsTokenizedSearchString(getTag(),lowerCaseText)==true) {
				return true;
			}
			
			for (AttributeValue av:m_attributes) {
				String s = av.getValue();
				if (s==null || s.trim().length()==0) {
					continue;
				}
				// Page-bean expressions are normalised to their raw form before matching, so the
				// search sees the same text that is stored.
				s = updatePageBeanExpressionToRaw(s);
				String lc = ValueManager.toLowerCaseId(s);
				// This cheap substring check skips the tokenized search for values that cannot
				// match.
				if (lc.contains(lowerCaseText)==false) {
					continue;
				}
				if (ValueManager.checkIfStringContainsTokenizedSearchString(lc, lowerCaseText)==true) {
					return true;
				}
			}
			
			return false;
		}
		
		/**
		 * The list runs from the nearest parent up to the root. It is empty for the root.
		 */
		private List<String> getParentTagNames() {
			List<String> result = new ArrayList();
			ControlNode currentParent = (ControlNode) getParentNode();
			while(currentParent!=null) {
				result.add(currentParent.getTag());
				currentParent = (ControlNode) currentParent.getParentNode();
			}
			return result;
		}
		
	}
	
	public static class AttributeValueBase
		extends FIXGRIDItem {
			
		String m_attribute;
		String m_value;

		public void setAttribute(String value) {
			m_attribute = value;
		}
		
		public String getAttribute() {
			return m_attribute;
		}
		
		public String getValue() {
			return m_value;
		}
		
		public void setValue(String value) {
			m_value = value;
		}
		
	};	
	public class AttributeValue
		extends AttributeValueBase
		implements
		ITagAttributeInstance,
		LongTextEditor.ILongTextEditorCallback,
		ModalPopup.IModalPopupListener {
		
		boolean m_isManagedByMacro;
		boolean m_isManagedByStyle;
		String 	m_bgpaint;
		String	m_font;
		ControlNode m_owner;
		String m_dropInfo;
		ModalPopup i_popup;
		boolean i_isFixAttribute = false;
		boolean i_isExpressionAttribute = false;
		boolean i_isCCDefaultAttribute = false;
		String i_background;
		
		public AttributeValue(ControlNode owner) {
			m_owner = owner;
		}

		public void setDropInfo(String value) {
			m_dropInfo = value;
		}
		
		public String getDropInfo() {
			return m_dropInfo;
		}
		
		/**
		 * The CC-default flag is only ever set here, never cleared, if the name changes later.
		 */
		public void setAttribute(String value) {
			super.setAttribute(value);
			if (ComponentRepository.checkIfAttributeIsCCDefault(value)) {
				i_isCCDefaultAttribute = true;
			}
			findBackground();
		}
		
		/**
		 * The background colour depends on the attribute kind. Binding attributes are coloured,
		 * except the adapter and valid-values bindings.
		 */
		private void findBackground() {
			if (   ATT_pagebeaninitdata.equals(getAttribute())
				|| ATT_configparams.equals(getAttribute())) {
				i_background = "#a6986c"; 
			}
			else if (   getAttribute().contains("binding") 
					 && ATT_ADAPTERBINDING.equals(getAttribute())==false
					 && ATT_validvaluesbinding.equals(getAttribute())==false
					) {
				i_background = "#85784e";
			}
			else {
				i_background = "#FFFFFF20";
			}
		}
		
		public String getBackground() {
			return i_background;
		}
		
		public String getForeground() {
			if (i_isCCDefaultAttribute == true) {
				return "#44ced0";
			}
			return null;
		}
		
		public void setValue(String value) {
			setValue(value, true);
		}
		
		/**
		 * Both null, or an unchanged non-null value, returns early without firing contentChanged.
		 * Empty strings and the "(macro)" and "(style)" markers are stored as null, so these
		 * markers never reach m_value.
		 */
		public void setValue(String value, boolean withContentChanged) {
			if (value==null && m_value==null) {
				return;
			}
			if (value==null) {
				m_value=null;
			}
			if (value!=null && value.equals(m_value)==true) {
				return;
			}
			if ("".equals(value)) {
				value = null;
			}
			
			/* after all clean up the value from special hidden strings */
			if ("(macro)".equals(value)) {
				value = null;
			}
			if ("(style)".equals(value)) {
				value = null;
			}
			
			value = updatePageBeanExpressionToRaw(value);

			m_value=value;
			if (withContentChanged == true) {
				contentChanged();
			}
			
			/* recalculate macro, style and mandatory information of the owner */
			m_owner.updateMandatories();
		}		
	}
	
}
