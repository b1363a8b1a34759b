// Stand-in for the UI framework's page bean component base: receives its init data, and reads its literals from the resource bundle named like its class in the dialog session's locale.
package org.daltenia.jsfserver.pagebean.component;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.HttpSessionAccess;

public class PageBeanComponent extends PageBean
{
    Map<String, String> m_literals;

    public void initializePageBean(Map<String, String> initData)
    {
    }

    public void onBeforeRendering()
    {
    }

    /**
     * The literals of <class name>.properties; a key without literal gives the key itself.
     */
    public Map<String, String> getLit()
    {
        if (m_literals == null)
        {
            Map<String, String> literals = new HashMap<String, String>()
            {
                @Override
                public String get(Object key)
                {
                    String result = super.get(key);
                    return result != null ? result : (String) key;
                }
            };
            try
            {
                ResourceBundle bundle = ResourceBundle.getBundle(getClass().getName(), HttpSessionAccess.getCurrentLocale(), getClass().getClassLoader());
                for (String key : bundle.keySet())
                    literals.put(key, bundle.getString(key));
            }
            catch (MissingResourceException e)
            {
            }
            m_literals = literals;
        }
        return m_literals;
    }

    public String readLiteral(String key)
    {
        return getLit().get(key);
    }
}
