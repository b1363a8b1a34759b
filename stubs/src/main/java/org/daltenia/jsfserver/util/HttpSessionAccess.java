// Stand-in for the UI framework's access to the current dialog session, request, response and http session of this thread.
package org.daltenia.jsfserver.util;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Locale;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.daltenia.jsfserver.elements.ThreadData;
import org.daltenia.jsfserver.session.DialogSession;

public class HttpSessionAccess
{
    /**
     * Gives this thread a new dialog session; a test calls it before it starts, and closes the
     * session with closeDialogSession afterwards.
     */
    public static DialogSession openDialogSession(File servletTempDir)
    {
        DialogSession result = new DialogSession(servletTempDir);
        ThreadData td = ThreadData.getInstance(true);
        td.setDialogSession(result);
        // outside a servlet request the thread gets what a page request has: an http session
        // (here a view of the dialog session's attributes) and the page's faces context
        td.startRequest(createHttpSessionView(result), null, null, null);
        FacesContext.initCurrentInstance(td.getHttpSession(), null).setTopComponent(new UIComponent());
        return result;
    }

    private static HttpSession createHttpSessionView(DialogSession dialogSession)
    {
        return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class }, (proxy, method, args) ->
        {
            switch (method.getName())
            {
                case "getAttribute": return dialogSession.getAttribute((String) args[0]);
                case "setAttribute": dialogSession.setAttribute((String) args[0], args[1]); return null;
                case "removeAttribute": dialogSession.setAttribute((String) args[0], null); return null;
                case "getAttributeNames": return Collections.enumeration(dialogSession.getAttributeNames());
                case "getId": return "dialogsession-" + System.identityHashCode(dialogSession);
                case "getServletContext": return createServletContextView();
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return "HttpSession of " + dialogSession;
                case "getCreationTime": case "getLastAccessedTime": return 0L;
                case "getMaxInactiveInterval": return 0;
                case "isNew": return false;
                default: return null;
            }
        });
    }

    /**
     * The web application's context as code outside a request sees it: real paths below the web
     * content root, as WebResourceReader resolves them.
     */
    private static ServletContext createServletContextView()
    {
        return (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(), new Class[] { ServletContext.class }, (proxy, method, args) ->
            "getRealPath".equals(method.getName()) ? WebResourceReader.getRealPath((String) args[0]) : null);
    }

    public static void closeDialogSession()
    {
        ThreadData.clear();
    }

    /**
     * Null when the thread has no dialog session.
     */
    public static DialogSession getCurrentDialogSession()
    {
        ThreadData td = ThreadData.getInstance(false);
        return td == null ? null : td.getDialogSession();
    }

    public static HttpSession getCurrentHttpSession()
    {
        return ThreadData.getInstance().getHttpSession();
    }

    public static HttpServletRequest getCurrentRequest()
    {
        return ThreadData.getInstance().getRequest();
    }

    public static HttpServletResponse getCurrentResponse()
    {
        return ThreadData.getInstance().getResponse();
    }

    /**
     * The servlet context of the current request or http session; null without either.
     */
    public static ServletContext getServletContext()
    {
        ThreadData td = ThreadData.getInstance();
        if (td.getRequest() != null)
            return td.getRequest().getServletContext();
        if (td.getHttpSession() != null)
            return td.getHttpSession().getServletContext();
        return null;
    }

    /**
     * The dialog session's servlet temp directory, ending with "/".
     */
    public static String getServletTempDirectory()
    {
        File dir = getCurrentDialogSession().getServletTempDirectory();
        return dir.getAbsolutePath().replace('\\', '/') + "/";
    }

    public static Locale getCurrentLocale()
    {
        DialogSession ds = getCurrentDialogSession();
        return ds == null ? Locale.getDefault() : ds.getLocale();
    }

    public static void setCurrentLocale(Locale locale)
    {
        getCurrentDialogSession().setLocale(locale);
    }

    public static boolean checkIfInLayoutEditorPreview()
    {
        DialogSession ds = getCurrentDialogSession();
        return ds != null && ds.getLayoutEditorPreview();
    }

    public static boolean checkIfDialogSessionInLayoutEditorPreview()
    {
        return checkIfInLayoutEditorPreview();
    }

    public static String getCurrentClientType()
    {
        DialogSession ds = getCurrentDialogSession();
        return ds == null ? DialogSession.CLIENTTYPE_RISC : ds.getClientType();
    }

    public static boolean checkIfCurrentClientTypeIsRisc()
    {
        return DialogSession.CLIENTTYPE_RISC.equals(getCurrentClientType());
    }

    /**
     * The request belongs to the current dialog session, whose client type answers.
     */
    public static boolean checkIfCurrentClientTypeIsRisc(HttpServletRequest request)
    {
        return checkIfCurrentClientTypeIsRisc();
    }

    public static boolean checkIfCurrentClientJavaTypeIsRisc()
    {
        return checkIfCurrentClientTypeIsRisc();
    }

    public static boolean checkIfCurrentClientJavaTypeIsSwing()
    {
        return DialogSession.CLIENTTYPE_SWING.equals(getCurrentClientType());
    }

    public static boolean checkIfCurrentClientJavaTypeIsFX()
    {
        return DialogSession.CLIENTTYPE_FX.equals(getCurrentClientType());
    }

    /**
     * An invalidated session refuses attribute access.
     */
    public static boolean checkIfCurrentHttpSessionWasDestroyedDuringInvokePhase(HttpSession session)
    {
        try
        {
            session.getAttributeNames();
            return false;
        }
        catch (IllegalStateException e)
        {
            return true;
        }
    }
}
