/*
 * Turns a comma-separated draw-command string into command objects bound to one shape instance:
 * ValueManager.decodeCSV splits the string, each piece is split into a name and parameters, and
 * the name, compared case-insensitively, selects DCImage, DCFilledRoundedRectangle or DCLine.
 */
package org.daltenia.ccaddons.diagram.dc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.util.log.CLog;
import org.daltenia.util.log.CLogConstants;
import org.daltenia.util.valuemgmt.ValueManager;

public class CommandParser {
	/**
	 * A null or blank string gives an empty list; each command is parsed on its own, so one that
	 * fails, for example with too few parameters, is logged at info level and skipped while the
	 * rest are kept.
	 */
	public List<IDrawCommand> parseDrawCommands(ChartShapeInstance csi, String commandString) {
		List<IDrawCommand> result = new ArrayList<IDrawCommand>();
		if((commandString == null) || (commandString.trim().length() == 0)) {
			return result;
		}
		String commands[] = ValueManager.decodeCSV(commandString);
		for(String command : commands) {
			try {
				IDrawCommand dc = parseCommand(csi, command);
				if(dc != null) {
					result.add(dc);
				}
			} catch(Throwable t) {
				CLog.L.log(CLogConstants.LL_INF, "", t);
			}
		}
		return result;
		
	}
	
	private IDrawCommand parseCommand(ChartShapeInstance csi, String command) {
		String commandName = ValueManager.decodeMethodName(command);
		String[] parameters = ValueManager.decodeMethodParams(command);
		List<String> parametersList = Arrays.asList(parameters);
		
		if(DCImage.FUNCTION_NAME.equalsIgnoreCase(commandName)) {
			return new DCImage(csi).parseParemeters(parametersList);
		} else if(DCFilledRoundedRectangle.FUNCTION_NAME.equalsIgnoreCase(commandName)) {
			return new DCFilledRoundedRectangle(csi).parseParemeters(parametersList);
		} else if("line".equalsIgnoreCase(commandName)) {
			return new DCLine(csi).parseParemeters(parametersList);
		}
		
		// Unknown command names give null, which the caller drops.
		return null;
	}

}
