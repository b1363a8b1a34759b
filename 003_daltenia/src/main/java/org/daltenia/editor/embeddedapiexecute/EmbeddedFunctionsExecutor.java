/*
 * Runs the embedded function hooks configured for a project before and after its clean and
 * deploy-copy steps. Each public method walks the project's embedded function entries in list
 * order and loads each one through loadEmbeddedFunctions. It calls that entry's hook only when an
 * instance came back. No instance is kept, so every hook call creates a fresh object from the
 * project's current design-time class loader, and state does not carry over between phases.
 */
package org.daltenia.editor.embeddedapiexecute;

import org.daltenia.editor.embeddedapi.IEmbeddedFunctions;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.editor.tools.ProjectInfo.EmbeddedFunctions;
import org.daltenia.util.log.CLog;

public class EmbeddedFunctionsExecutor {
	public static void executeBeforeClean(ProjectInfo pi) {
		for (EmbeddedFunctions ef : pi.getEmbeddedFunctions()) {
			IEmbeddedFunctions ief = loadEmbeddedFunctions(pi, ef);
			if (ief != null) {
				ief.beforeClean(pi);
			}
		}
	}

	public static void executeAfterClean(ProjectInfo pi) {
		for (EmbeddedFunctions ef : pi.getEmbeddedFunctions()) {
			IEmbeddedFunctions ief = loadEmbeddedFunctions(pi, ef);
			if (ief != null) {
				ief.afterClean(pi);
			}
		}
	}

	public static void executeBeforeDeployCopy(ProjectInfo pi, boolean asHotDeply) {
		for (EmbeddedFunctions ef : pi.getEmbeddedFunctions()) {
			IEmbeddedFunctions ief = loadEmbeddedFunctions(pi, ef);
			if (ief != null) {
				ief.beforeDeployCopy(pi, asHotDeply);
			}
		}
	}

	public static void executeAfterDeployCopy(ProjectInfo pi, boolean asHotDeply) {
		for (EmbeddedFunctions ef : pi.getEmbeddedFunctions()) {
			IEmbeddedFunctions ief = loadEmbeddedFunctions(pi, ef);
			if (ief != null) {
				ief.afterDeployCopy(pi, asHotDeply);
			}
		}
	}

	// --------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------
	// support
	// --------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------
	private static IEmbeddedFunctions loadEmbeddedFunctions(ProjectInfo pi, EmbeddedFunctions ef) {
		try {
			ClassLoader cl = pi.getCurrentDesignTimeClassLoader();
			// Resolving through the project's design-time loader lets the hook class come from the
			// project's own classpath; initialize=true runs its static initializers on first load.
			Class efClass = Class.forName(ef.getClassName(), true, cl);
			// Needs an accessible no-argument constructor; a class that does not implement
			// IEmbeddedFunctions fails the cast with ClassCastException, which the catch below
			// also handles.
			IEmbeddedFunctions result = (IEmbeddedFunctions) efClass.newInstance();
			return result;
		} catch (Throwable t) {
			CLog.L.log(CLog.LL_WAR, "Problem loading instance of embedded functions: " + ef.getClassName());
			// Entries flagged as required abort the whole hook run with an Error; the others
			// return null so the callers skip them and go on with the next entry.
			if (ef.getErrorIfNotAvailable()) {
				throw new Error("Problem loading instance of embedded functions: " + ef.getClassName(), t);
			} else {
				return null;
			}
		}
	}
}
