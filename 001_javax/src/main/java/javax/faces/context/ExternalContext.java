/*
 * Holds the session, request and response of the request being processed and exposes them to faces
 * code, along with request-scoped and session-scoped attribute maps. startRequestProcessing must
 * run before the parameter map is read, because that view reads the live request on every call.
 * endRequestProcessing drops all three references and empties the request map, while the session
 * map is kept from one request to the next.
 */
package javax.faces.context;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ExternalContext
{
	// HttpSession
	HttpSession m_currentSession;

	// HttpRequest
	HttpServletRequest m_currentRequest;

	// HttpResponse
	HttpServletResponse m_currentResponse;

	/**
	 * A read-only view over the current request's parameters: it keeps no entries of its own and
	 * answers each call from getParameterMap.
	 */
	private class MappedMap extends HashMap<String, String>
	{
		@Override
		public String get(Object key)
		{
			String[] values = m_currentRequest.getParameterMap().get(key);
			// A parameter with several values collapses to its first value, so ?a=1&a=2 gives "1";
			// a missing key or an empty value array gives null.
			if (values == null)
				return null;
			if (values.length == 0)
				return null;
			return values[0];
		}

		@Override
		public int size()
		{
			int result = m_currentRequest.getParameterMap().size();
			return result;
		}

		@Override
		public Set<String> keySet()
		{
			return m_currentRequest.getParameterMap().keySet();
		}

		@Override
		public Collection<String> values()
		{
			throw new Error("Not implemented.");
		}
	}

	MappedMap m_mappedMap = new MappedMap();

	public ExternalContext()
	{

	}

	public void startRequestProcessing(HttpSession session, HttpServletRequest request, HttpServletResponse response)
	{
		m_currentSession = session;
		m_currentRequest = request;
		m_currentResponse = response;
	}

	public void endRequestProcessing()
	{
		m_currentRequest = null;
		m_currentResponse = null;
		m_currentSession = null;
		m_requestMap.clear();
	}

	public Map<String, String> getRequestParameterMap()
	{
		return m_mappedMap;
	}

	public Object getRequest()
	{
		return m_currentRequest;
	}

	public Object getResponse()
	{
		return m_currentResponse;
	}

	public Object getSession(boolean create)
	{
		if (create)
		{
			if (m_currentSession == null)
				throw new Error("Not implemented!");
		}
		return m_currentSession;
	}

	/**
	 * Request-scoped attributes, emptied by endRequestProcessing so that nothing leaks into the
	 * next request.
	 */
	Map<String, Object> m_requestMap = new HashMap();

	Map<String, Object> m_sessionMap = new HashMap();

	public Map<String, Object> getRequestMap()
	{
		return m_requestMap;
	}

	public Map<String, Object> getSessionMap()
	{
		return m_sessionMap;
	}
}
