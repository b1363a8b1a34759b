/*
 * A property access contract with overloads for named properties and integer indexes, covering
 * reading, writing, type lookup and read-only checks. Every method declares EvaluationException
 * and PropertyNotFoundException.
 */
package javax.faces.el;

public class PropertyResolver
{

	public Object getValue(Object base, Object property)
			throws EvaluationException, PropertyNotFoundException
	{
		throw new Error("TODO TRANSFER");
	}

	public Class getType(Object base, Object property) throws EvaluationException, PropertyNotFoundException
	{
		throw new Error("TODO TRANSFER");
	}

	public boolean isReadOnly(Object base, Object property) throws EvaluationException, PropertyNotFoundException
	{
		// Answers false for any base and property, so every named property is reported as
		// writable.
		return false;
	}


	public void setValue(Object object, Object property, Object value)
			throws EvaluationException, PropertyNotFoundException
	{
		throw new Error("TODO TRANSFER");
	}

	public void setValue(Object object, int arrayIndex, Object value)
			throws EvaluationException, PropertyNotFoundException
	{
		throw new Error("TODO TRANSFER");
	}

	public Object getValue(Object base, int index)
			throws EvaluationException, PropertyNotFoundException
	{
		throw new Error("TODO TRANSFER");
	}

	public boolean isReadOnly(Object base, int index) throws EvaluationException, PropertyNotFoundException
	{
		throw new Error("TODO TRANSFER");
	}


}
