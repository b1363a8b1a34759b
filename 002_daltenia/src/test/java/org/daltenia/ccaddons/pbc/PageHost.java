package org.daltenia.ccaddons.pbc;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.servlet.http.HttpServletRequest;

import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.elements.ThreadData;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;
import org.daltenia.jsfserver.util.HttpSessionAccess;

/**
 * What the page host does for the ccaddons tests: a dialog session, the control an event comes
 * from, and the user of the current request.
 */
public class PageHost
{
    public static void open(Path servletTempDir)
    {
        HttpSessionAccess.openDialogSession(servletTempDir.toFile());
    }

    public static void close()
    {
        HttpSessionAccess.closeDialogSession();
    }

    /**
     * The control an event comes from, with its "reference" attribute.
     */
    public static UIComponent control(String reference)
    {
        UIComponent result = new UIComponent();
        if (reference != null)
            result.getAttributes().put("reference", reference);
        return result;
    }

    /**
     * The following requests come from this (logged in) user.
     */
    public static void actAs(String user)
    {
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class[] { HttpServletRequest.class }, (proxy, method, args) -> "getRemoteUser".equals(method.getName()) ? user : null);
        ThreadData td = ThreadData.getInstance();
        td.startRequest(td.getHttpSession(), td.getSubpageId(), request, null);
    }

    /**
     * The open popups, oldest first.
     */
    public static List<ModelessPopup> popups()
    {
        return DefaultScreens.getSessionAccess().getOpenPopups();
    }

    /**
     * The nodes of the type in the dynamic content below the node, in page order.
     */
    public static <T extends ComponentNode> List<T> findNodes(ComponentNode node, Class<T> type)
    {
        List<T> result = new ArrayList<T>();
        if (type.isInstance(node))
            result.add(type.cast(node));
        for (ComponentNode sub : node.getSubNodes())
            result.addAll(findNodes(sub, type));
        return result;
    }

    /**
     * Opens the tree's closed nodes along the texts from the top down, as the user clicks through
     * them, and gives the last node.
     */
    public static FIXGRIDTreeItem openNodes(FIXGRIDTreeItem rootNode, List<String> texts)
    {
        FIXGRIDTreeItem node = rootNode;
        for (String text : texts)
        {
            if (node.getStatusInt() == 1)
                node.toggleNode();
            node = node.getChildNodes().stream().filter(child -> text.equals(child.getText())).findFirst().orElseThrow();
        }
        return node;
    }
}
