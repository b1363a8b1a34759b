/*
 * Supplies an EL context whose only working part is its resolver: a CCELResolver is created at
 * construction, handed out by getELResolver and dropped by close. Function and variable mappers
 * are not provided, and asking for either throws an Error.
 */
package org.daltenia.jsfserver.base.expression;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.FunctionMapper;
import javax.el.ListELResolver;
import javax.el.MapELResolver;
import javax.el.VariableMapper;
import javax.faces.context.FacesContext;

import org.daltenia.jsfserver.util.CCELResolver;

public class BaseELContext extends ELContext 
{
	CCELResolver m_resolver;
	
	
	/**
	 * Closes expression context, releasing its resolver.
	 */
	public void close ()
	{
		// After close, getELResolver returns null, so the context cannot resolve expressions any
		// more.
		m_resolver = null;
	}
	/**
	 * creates the context with a default resolver
	 */
	public BaseELContext( FacesContext facesContext ) 
	{
		m_resolver = new CCELResolver();
	}
	

	/**
	 * standard EL method
	 */
	@Override
	public ELResolver getELResolver() 
	{
		return m_resolver;
	}

	/**
	 * standard EL method
	 */
	public FunctionMapper getFunctionMapper() 
	{
		// Expressions that call EL functions therefore fail with this Error rather than resolving.
		throw new Error ( "NO IMPLEMENTATION INTENDED" );
	}

	/**
	 * standard EL method
	 */
	public VariableMapper getVariableMapper() 
	{
		throw new Error ( "NO IMPLEMENTATION INTENDED" );
	}

	
	private BaseELContext()
	{
		ELResolver delegateTo = new CompositeELResolver();
		((CompositeELResolver)delegateTo).add(new ListELResolver());
		((CompositeELResolver)delegateTo).add(new ArrayELResolver());
		((CompositeELResolver)delegateTo).add(new MapELResolver());
		((CompositeELResolver)delegateTo).add(new BeanELResolver());
		
		m_resolver = new CCELResolver(delegateTo);
	}
}
