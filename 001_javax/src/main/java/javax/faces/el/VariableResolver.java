/*
 * Variable lookup that answers null for every name and context.
 */
package javax.faces.el;

import javax.faces.context.FacesContext;

public class VariableResolver {

	public Object resolveVariable(FacesContext context, String name)
			throws EvaluationException
	{
		return null;
	}
}
