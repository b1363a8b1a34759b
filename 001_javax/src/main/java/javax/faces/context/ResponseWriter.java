package javax.faces.context;

import java.io.PrintWriter;

/**
 * Writes the rendered page into the response. An element's start tag stays open until content
 * or the element's end follows, so attributes can be added in between.
 */
public class ResponseWriter
{
	PrintWriter m_writer;

	boolean m_startTagOpen = false;

	public ResponseWriter(PrintWriter writer)
	{
		m_writer = writer;
	}

	public void startElement(String name)
	{
		closeStartTag();
		m_writer.write("<" + name);
		m_startTagOpen = true;
	}

	public void writeAttribute(String name, Object value)
	{
		if (value == null)
			return;
		m_writer.write(" " + name + "=\"" + escape(value.toString()) + "\"");
	}

	public void writeText(String text)
	{
		closeStartTag();
		m_writer.write(escape(text));
	}

	public void endElement(String name)
	{
		if (m_startTagOpen)
		{
			m_writer.write("/>");
			m_startTagOpen = false;
		}
		else
			m_writer.write("</" + name + ">");
	}

	public void flush()
	{
		closeStartTag();
		m_writer.flush();
	}

	private void closeStartTag()
	{
		if (m_startTagOpen)
		{
			m_writer.write(">");
			m_startTagOpen = false;
		}
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
