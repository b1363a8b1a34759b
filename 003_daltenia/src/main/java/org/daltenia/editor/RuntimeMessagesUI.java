/*
 * Shows a live grid of design-time log lines read from the runtime's servlet temp directory.
 * prepare resolves the log directory and fills the grid through readLines. It then starts one
 * ObserverThread, which checks the directory's last-update time every SCAN_DURATION while the
 * workpage is shown and wakes the long-polling channel when that time changes. Rows are grouped by
 * request id with alternating backgrounds. Executing a row, or picking from its popup menu,
 * notifies the listener and/or opens a details popup. A forced close clears m_active, which ends
 * the thread and unregisters the polling channel.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.elements.events.BaseActionEventPopupMenuItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.polling.DefaultLongPolling;
import org.daltenia.jsfserver.polling.LongPollingMgr;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.logdt.DTLogLine;
import org.daltenia.util.logdt.DTLogUtil;
import org.daltenia.util.logdt.ENUMLogCategory;
import org.daltenia.util.logdt.IDTLogConstants;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDefaultLifecycleListener;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

@CCGenClass(expressionBase = "#{t.RuntimeMessagesUI}")
public class RuntimeMessagesUI extends WorkpageDispatchedPageBean implements Serializable, IDTLogConstants {

	//
	// Listener
	//
	public static interface IListener extends Serializable {
		public void reactOnSearch(DTLogLine line);
	};

	/**
	 * Milliseconds between observer checks, passed to Thread.sleep.
	 */
	private static final int SCAN_DURATION = 1500;

	//
	// GridItem object
	//
	public class GridItem extends FIXGRIDItem implements Serializable {

		DTLogLine i_line;
		String i_background = null;
		boolean i_firstLineOfRequest = false;

		/**
		 * A null background keeps the default row color; only rows of even-numbered requests get
		 * one.
		 */
		public GridItem(DTLogLine line, String background, boolean firstLineOfRequest) {
			i_firstLineOfRequest = firstLineOfRequest;
			i_line = line;
			i_background = background;
		}

		public boolean isFirstLineOfRequest() {
			return i_firstLineOfRequest;
		}

		public DTLogLine getLine() {
			return i_line;
		}

		public String getBackground() {
			return i_background;
		}

		/**
		 * Age is measured against m_currentRefresh, the time of the last readLines, not the
		 * current time. Example: if the stamp from index 9 starts "143005" and the age is 42
		 * seconds, the result is "14:30:05 (- 42s)". An age over 60 gives " (>1Min ago)", and an
		 * age of zero or less adds nothing.
		 */
		public String getStamp() {
			if (!i_firstLineOfRequest)
				return "";
			Date log = DTLogUtil.convertFromDateStringMessage(i_line.getStamp());
			long diff = m_currentRefresh.getTime() - log.getTime();
			// diff / 1000 is already integer division, so fractions are cut off before rounding;
			// 1999 ms becomes 1.
			diff = Math.round(diff / 1000);
			String result = i_line.getStamp();
			result = result.substring(9);
			result = result.substring(0, 2) + ":" + result.substring(2, 4) + ":" + result.substring(4, 6);
			if (diff > 0) {
				if (diff <= 60)
					result += " (- " + diff + "s)";
				else
					result += " (>1Min ago)";
			}
			return result;
		}

		public void onRowSelect() {
		}

		/**
		 * Executing a row both notifies the listener and opens the details; the popup menu offers
		 * these two actions separately.
		 */
		public void onRowExecute() {
			if (m_listener != null)
				m_listener.reactOnSearch(i_line);
			showDetails(i_line);
		}

		public void onRowPopupMenuItem(BaseActionEventPopupMenuItem event) {
			if ("DETAILS".equals(event.getCommand())) {
				showDetails(i_line);
			} else if ("SEARCH".equals(event.getCommand())) {
				if (m_listener != null)
					m_listener.reactOnSearch(i_line);
			}
		}

	}

	//
	// ObserverThread
	//
	public class ObserverThread extends Thread {
		@Override
		public void run() {
			// The loop ends only when m_active is false. It is checked after each sleep, so
			// shutdown can take up to one SCAN_DURATION; interrupts are ignored.
			while (true) {
				try {
					this.sleep(SCAN_DURATION);
				} catch (Throwable t) {
				}
				if (m_active == false)
					return;
				// While the page is hidden, m_currentStamp keeps its old value, so a change made
				// in that time is caught at the next visible check.
				if (getWorkpage().isShown() == false)
					continue;
				// readLines also updates m_currentStamp, so a manual refresh that already picked
				// up a change does not cause an extra wakeup.
				long currentStamp = DTLogUtil.readLastUpdateTime(m_dirName);
				if (currentStamp != m_currentStamp) {
					m_currentStamp = currentStamp;
					// indicate current page as changed
					m_webSocket.wakeup(true);
				}
			}
		}
	}

	// model data
	FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding<GridItem>();

	// initialization data
	private IListener m_listener;
	private ProjectInfo m_projectInfo;

	// technical stuff
	private DefaultLongPolling m_webSocket = new DefaultLongPolling();
	/**
	 * Volatile so the observer thread sees the flag set by the lifecycle listener on another
	 * thread.
	 */
	private volatile boolean m_active = true;
	private String m_dirName;
	private ObserverThread m_observerThread;
	private long m_currentStamp = 0;
	private Date m_currentRefresh = new Date();

	public RuntimeMessagesUI(IWorkpageDispatcher dispatcher) {
		super(dispatcher);

		// Registered here and removed only in closeForced.
		LongPollingMgr.add(m_webSocket);

		getWorkpage().addLifecycleListener(new WorkpageDefaultLifecycleListener() {
			@Override
			public void closeForced() {
				super.closeForced();
				m_active = false;
				LongPollingMgr.remove(m_webSocket);
			}

		});
	}

	public String getPageName() {
		return "/editor/runtimemessages.jsp";
	}

	public String getRootExpressionUsedInPage() {
		return "#{t.RuntimeMessagesUI}";
	}

	public void prepare(ProjectInfo pi, IListener listener) {

		m_projectInfo = pi;

		m_listener = listener;

		readLines();

		// Starts at most one thread per instance, and only when readLines resolved a directory; an
		// early return there leaves m_dirName null.
		if (m_dirName != null && m_observerThread == null) {
			m_observerThread = new ObserverThread();
			m_observerThread.start();
		}

	}

	public FIXGRIDListBinding<GridItem> getGrid() {
		return m_grid;
	}

	public void onRefreshAction(javax.faces.event.ActionEvent event) {
		readLines();
	}

	public String getWsPollingURL() {
		return m_webSocket.getURL();
	}

	private void readLines() {
		try {
			// Cleared first, so a failed read leaves at most the lines added before the failure.
			m_grid.getItems().clear();

			// An explicit temp directory just gets "/log_devlog" appended. Otherwise the path is
			// derived from the deploy directory: "/opt/tc/webapps/app" with context root "app"
			// gives "/opt/tc/work/Catalina/localhost/app/log_devlog".
			m_dirName = m_projectInfo.getRuntimeServletTempDirectory();
			if (m_dirName == null) {
				String dir = m_projectInfo.getWebcontentdeploydirectory();
				dir = ValueManager.encodeIntoValidFileName(dir, true);
				int index = dir.lastIndexOf("/webapps/");
				if (index < 0)
					return;
				m_dirName = dir.substring(0, index) + "/work/Catalina/localhost/" + m_projectInfo.getWebcontextroot()
						+ "/" + "log_devlog";
				// A missing directory only logs warnings; reading still goes ahead.
				boolean b = FileManager.checkIfFileExists(m_dirName);
				if (b == false) {
					CLog.L.log(CLog.LL_WAR, "Could not read runtime message logs in: " + m_dirName);
					CLog.L.log(CLog.LL_WAR,
							"Please define parameter \"runtimeservlettempdirectory\" in the project configuration to point to the correct servlet temp directory of your runtime");
				}
			} else {
				m_dirName += "/" + "log_devlog";
			}
			m_dirName = ValueManager.encodeIntoValidFileName(m_dirName, true);
			CLog.L.log(CLog.LL_INF, "Directory that is used for reading design time log is: " + m_dirName);
			List<DTLogLine> lines = DTLogUtil.readLogLines(m_dirName);
			lines = DTLogUtil.sortLogLinesByTimeAndRequest(lines);

			// Sets the baseline, so the observer wakes only for later changes.
			m_currentStamp = DTLogUtil.readLastUpdateTime(m_dirName);
			m_currentRefresh = new Date();

			// A placeholder id, so the first line normally counts as a new request.
			String lastRequestId = "inittini";
			int requestCounter = 0;
			int messagesPerRequestId = 0;
			for (int i = 0; i < lines.size(); i++) {
				boolean firstLineOfRequest = false;
				DTLogLine line = lines.get(i);
				String background = null;
				if (!ValueManager.checkIfStringsAreEqual(line.getRequestId(), lastRequestId)) {
					requestCounter++;
					lastRequestId = line.getRequestId();
					firstLineOfRequest = true;
					messagesPerRequestId = 0;
				}
				// Example: request ids A, A, B, C give counters 1, 1, 2, 3, so only B's row gets
				// the background.
				if (requestCounter % 2 == 0) {
					background = "#FFFFFF20";
				}
				messagesPerRequestId++;
				// REQUESTPROCESSED lines are dropped unless they come first in their request;
				// skipped lines still advance messagesPerRequestId.
				if (line.getCategory() == ENUMLogCategory.REQUESTPROCESSED && messagesPerRequestId > 1)
					continue;
				m_grid.getItems().add(new GridItem(line, background, firstLineOfRequest));
			}
		} catch (Throwable t) {
			// Errors are only logged; the grid keeps whatever was added before the failure.
			CLog.L.log(CLog.LL_ERR, "Problem reading runtime messages: " + t + ", cause: " + t.getCause());
		}
	}

	private void showDetails(DTLogLine line) {
		// The popup closes itself through its listener callback.
		RuntimemessageUI ui = new RuntimemessageUI(getOwningDispatcher());
		ui.prepare(line, new RuntimemessageUI.IListener() {
			@Override
			public void reactOnClose() {
				closePopup(ui);
			}
		});
		openModalPopup(ui, "Message details", 1000, 600, new DefaultModalPopupListener(this, ui));
	}

}
