package javax.faces.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.faces.event.FacesEvent;
import javax.servlet.http.HttpServletResponse;

import org.daltenia.jsfserver.elements.ThreadData;

/**
 * Node of the component tree. The tree is encoded, decoded and updated from the top down;
 * decoding is limited to the components whose ids the current request names.
 */
public class UIComponent
{
	UIComponent m_parent;

	/**
	 * Adding a child through the list connects it to this parent.
	 */
	List<UIComponent> m_children = new ArrayList<UIComponent>()
	{
		@Override
		public boolean add(UIComponent child)
		{
			child.m_parent = UIComponent.this;
			return super.add(child);
		}
	};

	Map<String, Object> m_attributes = new HashMap<String, Object>();

	public UIComponent getParent()
	{
		return m_parent;
	}

	public List<UIComponent> getChildren()
	{
		return m_children;
	}

	public int getChildCount()
	{
		return m_children.size();
	}

	public void addChild(UIComponent child)
	{
		m_children.add(child);
	}

	public Map<String, Object> getAttributes()
	{
		return m_attributes;
	}

	public String getId()
	{
		return (String) m_attributes.get("id");
	}

	public void setId(String id)
	{
		m_attributes.put("id", id);
	}

	/**
	 * Renders the tree into the response through the context's writer.
	 */
	public void processEncodeOfComponentTree(HttpServletResponse response, FacesContext context)
	{
		encodeTree(context);
		context.getResponseWriter().flush();
	}

	private void encodeTree(FacesContext context)
	{
		encodeBegin(context);
		for (UIComponent child : m_children)
			child.encodeTree(context);
		encodeEnd(context);
	}

	public void encodeBegin(FacesContext context)
	{
	}

	public void encodeEnd(FacesContext context)
	{
	}

	/**
	 * Decodes this component only if the request names its id, then goes on with the children.
	 */
	public void processDecodes(FacesContext context)
	{
		Set<String> ids = ThreadData.getInstance().getComponentIdsToBeDecoded();
		if (ids != null && getId() != null && ids.contains(getId()))
			decode(context);
		for (UIComponent child : m_children)
			child.processDecodes(context);
	}

	public void decode(FacesContext context)
	{
	}

	public void processUpdates(FacesContext context)
	{
		updateModel(context);
		for (UIComponent child : m_children)
			child.processUpdates(context);
	}

	public void updateModel(FacesContext context)
	{
	}

	public void queueEvent(FacesEvent event)
	{
		FacesContext.getCurrentInstance().queueEvent(event);
	}

	public void broadcast(FacesEvent event)
	{
	}
}
