package javax.faces.webapp;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.daltenia.jsfserver.elements.BaseComponentTag;

/**
 * The tags are created by the builder that interprets content XML. During build
 * process the Tags are created and "connected" to the tree. No component is
 * created up to the moment where buildUpComponentTree is called.
 */
public class UIComponentTag implements Tag {
	// for debug this helps printing the tree
	int m_level = 0;

	// id of component
	String m_id;

	// parent tag
	UIComponentTag m_parent;

	// children
	List<UIComponentTag> m_children = new ArrayList();

	// component buffered during creation of component hierachy
	UIComponent m_bufferedComponent;

	public UIComponentTag() {
		
	}

	public String getId() {
		return m_id;
	}

	public void setId(String id) {
		m_id = id;
	}

	public void setRendered(String value) {
		throw new Error("Implemented in inheriting class");
	}

	public List<UIComponentTag> getChildren() {
		return m_children;
	}

	/**
	 * This tag must be a BaseComponentTag, or setParent throws. The child's level is one deeper
	 * and is used only for indentation in dump.
	 */
	public void addChild(UIComponentTag child) {
		m_children.add(child);
		child.setParent(this);
		child.m_level = m_level + 1;
	}

	@Override
	public UIComponentTag getParent() {
		return m_parent;
	}

	public void setParent(Tag parent) {
		if (parent == null)
			m_parent = null;
		else {
			// Only BaseComponentTag parents are accepted, because building the components casts
			// each tag to that type.
			if ((parent instanceof BaseComponentTag) == false)
				throw new Error("Parent must be of type BaseComponentTag but is: "
						+ parent.getClass().getName());
			else
				m_parent = (BaseComponentTag) parent;
		}
	}

	public int doEndTag() throws JspException {
		return 0;
	}

	public void release() {
	}

	/**
	 * Check if attribute is value reference
	 */
	public static boolean isValueReference(String attrValue) {
		// True for a whole #{...} value, e.g. #{bean.name}. Also true when #{ appears and the
		// first } is not before it, e.g. abc#{bean.text}xyz; }#{x} gives false.
		if (attrValue == null)
			return false;

		if (attrValue.length() < 2)
			return false;

		// normal case
		if (attrValue.charAt(0) == '#' && attrValue.charAt(1) == '{' && attrValue.charAt(attrValue.length() - 1) == '}') {
			return true;
		}

		/*
		 * many properties consist of a text prefix and a binding reference like XYZ'text'#{bean.textExpression}YYY --> we test if we find a #{ followed by }
		 * somewhere in a string ...
		 */
		int index1 = attrValue.indexOf("#{");
		int index2 = attrValue.indexOf("}");
		if (index1 >= 0 && index2 >= index1) {
			return true;
		}

		return false;
	}

	/**
	 * Tag is building up the component tree.
	 */
	public final UIComponent buildUpComponentTree() {
		// Call this on the root tag. Each child attaches its component to the parent's buffered
		// one, which is only set while the parent is building. Buffers are cleared afterwards so
		// the tags keep no components.
		buildUpComponents();
		UIComponent result = m_bufferedComponent;
		clearBufferedComponent();
		return result;
	}

	/**
	 * Dumps tag tree (for debug)
	 */
	public String dump() {
		StringBuffer sb = new StringBuffer();
		dump(sb);
		return sb.toString();
	}

	public int doStartTag() throws JspException {
		return 0;
	}

	public void setPageContext(PageContext pageContext) {

	}

	/**
	 * The cast fails for any tag that is not a BaseComponentTag.
	 */
	private final void buildUpComponents() {
		// create own component
		m_bufferedComponent = ((BaseComponentTag) this).createBaseComponent();

		// connect to parent
		if (m_parent != null)
			m_parent.m_bufferedComponent.addChild(m_bufferedComponent);

		// go through children
		for (UIComponentTag child : m_children)
			child.buildUpComponentTree();
	}

	/**
	 * Clears the whole subtree so that no tag keeps a reference to a built component.
	 */
	private void clearBufferedComponent() {
		m_bufferedComponent = null;
		for (UIComponentTag child : m_children)
			child.clearBufferedComponent();
	}

	private void dump(StringBuffer sb) {
		// Four spaces per level, e.g. level 2 prints eight spaces before the class name.
		for (int i = 0; i < m_level; i++)
			sb.append("    ");
		sb.append(this.getClass().getSimpleName());
		sb.append("\n");
		for (UIComponentTag child : m_children)
			child.dump(sb);
	}

}
