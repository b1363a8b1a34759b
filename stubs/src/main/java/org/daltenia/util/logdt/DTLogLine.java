// Stand-in for the UI framework's design-time log line: one line of a runtime's "log_devlog" file, "stamp<TAB>requestId<TAB>category<TAB>expression".
package org.daltenia.util.logdt;

public class DTLogLine
{
    String m_stamp;
    String m_requestId;
    ENUMLogCategory m_category;
    String m_expression;

    /**
     * The stamp is "yyyyMMdd_HHmmssSSS"; a category that is not known here gives null, missing fields give null.
     */
    public DTLogLine(String line)
    {
        String[] fields = line.split("\t", -1);
        m_stamp = fields[0];
        m_requestId = fields.length > 1 ? fields[1] : null;
        if (fields.length > 2)
        {
            for (ENUMLogCategory category : ENUMLogCategory.values())
            {
                if (category.name().equals(fields[2]))
                    m_category = category;
            }
        }
        m_expression = fields.length > 3 ? fields[3] : null;
    }

    public String getStamp()
    {
        return m_stamp;
    }

    public String getRequestId()
    {
        return m_requestId;
    }

    public ENUMLogCategory getCategory()
    {
        return m_category;
    }

    public String getExpression()
    {
        return m_expression;
    }
}
