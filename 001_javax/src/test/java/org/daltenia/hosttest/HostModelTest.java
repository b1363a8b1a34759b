package org.daltenia.hosttest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.IdTextSelection;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.streamstore.StreamStore;
import org.daltenia.jsfserver.streamstore.personalization.PersonalizedValue;
import org.daltenia.jsfserver.streamstore.personalization.PersonalizedValueReader;
import org.daltenia.jsfserver.util.ExpressionManagerV;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.workplace.IWorkpageContainer;
import org.daltenia.workplace.Workpage;
import org.daltenia.workplace.WorkpageDefaultLifecycleListener;
import org.daltenia.workplace.WorkpageDispatcher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class HostModelTest
{
    @TempDir
    Path m_tempDir;

    @BeforeEach
    void openSession()
    {
        HttpSessionAccess.openDialogSession(m_tempDir.toFile());
    }

    @AfterEach
    void closeSession()
    {
        HttpSessionAccess.closeDialogSession();
    }

    @Test
    @DisplayName("host: the root dispatcher registers in the dialog session and creates each page bean once")
    void dispatcherCreatesBeansOnce()
    {
        HostTestDispatcher t = new HostTestDispatcher();
        assertSame(t, WorkpageDispatcher.getDialogSessionInstance());
        HostTestPage page = (HostTestPage) t.getDispatchedBean(HostTestPage.class);
        assertSame(page, t.getDispatchedBean(HostTestPage.class));
        assertSame(t, page.getOwningDispatcher());
        assertSame(t, page.getOwningDispatcher().getTopOwner());

        FacesContext fc = new FacesContext();
        assertSame(page, ExpressionManagerV.getValueForExpressionString(fc, "#{t.HostTestPage}"));
        ExpressionManagerV.setValueForExpressionString(fc, "#{t.HostTestPage.text}", "changed");
        assertEquals("changed", page.getText());
        assertEquals("host", ExpressionManagerV.getValueForExpressionString(fc, "#{t.title}"));
        assertEquals("#{t.HostTestPage.onSave}", page.pbx("onSave"));
    }

    @Test
    @DisplayName("host: a workpage gets its own child dispatcher; closing asks the lifecycle listeners")
    void workpageWithChildDispatcher()
    {
        HostTestDispatcher t = new HostTestDispatcher();
        IWorkpageContainer wpc = t.getWorkpageContainer();
        Workpage wp = new Workpage(t, "/hosttest/page.xml", "wp1", "Page 1", null, false);
        wpc.addWorkpage(wp);
        assertSame(wp, wpc.getCurrentWorkpage());
        assertSame(wp, wpc.getWorkpageForId("wp1"));

        HostTestPage page = (HostTestPage) wp.getDispatcher().getDispatchedBean(HostTestPage.class);
        assertSame(wp.getDispatcher(), page.getOwningDispatcher());
        assertSame(t, page.getOwningDispatcher().getTopOwner());
        assertSame(wp, page.getWorkpage());
        assertSame(wpc, page.getWorkpageContainer());
        assertTrue(t.getChildDispatchers().contains(wp.getDispatcher()));
        assertTrue(wp.isShown());

        List<String> calls = new ArrayList<String>();
        wp.addLifecycleListener(new WorkpageDefaultLifecycleListener()
        {
            public boolean close()
            {
                calls.add("close");
                return false;
            }

            public void closeForced()
            {
                calls.add("closeForced");
            }
        });
        wpc.closeWorkpage(wp);
        assertSame(wp, wpc.getCurrentWorkpage());
        wpc.closeWorkpageForced(wp);
        assertNull(wpc.getCurrentWorkpage());
        assertEquals(List.of("close", "closeForced"), calls);
        assertFalse(t.getChildDispatchers().contains(wp.getDispatcher()));
    }

    @Test
    @DisplayName("host: popups keep bean, title, size and listener; close tells the listener once; yes/no is answered by the user's click")
    void popupsAndStatusbar()
    {
        PageBean opener = new PageBean();
        PageBean shown = new PageBean();
        List<String> calls = new ArrayList<String>();
        ModalPopup popup = opener.openModalPopup(shown, "Title", 400, 300, () -> { calls.add("closed"); opener.closePopup(shown); });
        List<ModelessPopup> open = DefaultScreens.getSessionAccess().getOpenPopups();
        assertEquals(List.of(popup), open);
        assertSame(shown, popup.getPageBean());
        assertEquals("Title", popup.getTitle());
        assertEquals(400, popup.getWidth());
        popup.close();
        assertEquals(List.of("closed"), calls);
        assertTrue(open.isEmpty());

        YESNOPopup.createInstance("Remove", "Really?", new YESNOPopup.IYesNoListener()
        {
            public void reactOnYes() { calls.add("yes"); }
            public void reactOnNo() { calls.add("no"); }
        });
        assertTrue(YESNOPopup.checkIfAlreadyOpened());
        YESNOPopup ynp = (YESNOPopup) open.get(open.size() - 1).getPageBean();
        assertEquals("Really?", ynp.getText());
        ynp.onYes(null);
        assertFalse(YESNOPopup.checkIfAlreadyOpened());
        assertEquals(List.of("closed", "yes"), calls);

        Statusbar.outputSuccess("Saved");
        ModalPopup alert = Statusbar.outputAlert("Broken", "Problem");
        List<Statusbar.Message> messages = DefaultScreens.getSessionAccess().getStatusbar().getMessages();
        assertEquals("[SUCCESS: Saved, ALERT: Broken]", messages.toString());
        assertEquals("Problem", alert.getTitle());
        assertTrue(alert.isOpened());

        IdTextSelection idts = IdTextSelection.createInstance();
        idts.addLine("b", "B");
        idts.addLine("a", "A");
        idts.sortItemsById();
        idts.setCallBack(id -> calls.add("id " + id));
        idts.onSelect(idts.getLines().get(0));
        assertEquals("id a", calls.get(calls.size() - 1));
    }

    @Test
    @DisplayName("host: the stream store and personalized values live below the servlet temp directory")
    void streamStore()
    {
        StreamStore.getInstance().writeUTF8("/cceditor/history.xml", "<h/>", true);
        assertTrue(new File(m_tempDir.toFile(), "streamstore/cceditor/history.xml").isFile());
        assertEquals("<h/>", StreamStore.getInstance().readUTF8("cceditor/history.xml", true));
        assertNull(StreamStore.getInstance().readUTF8("missing.txt", false));

        assertEquals("true", PersonalizedValueReader.instance().get("EditorShowToolbar(true)"));
        new PersonalizedValue("EditorShowToolbar", null).setValue("false");
        assertEquals("false", PersonalizedValueReader.instance().get("EditorShowToolbar(true)"));
    }
}
