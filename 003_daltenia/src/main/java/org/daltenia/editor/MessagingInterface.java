/*
 * Handles layout synchronisation messages that arrive as action events. It logs the message,
 * passes its type and XML together with the current project to Messaging.processMessage, and sends
 * any response back through EditorMessageSender.
 */
package org.daltenia.editor;

import org.daltenia.editor.messaging.EditorMessageSender;
import org.daltenia.editor.messaginglogic.Messaging;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.elements.events.BaseActionEventMessage;
import org.daltenia.util.log.CLog;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedBean;

/**
 * Processes incoming layout synch messages and sends back responses
 */
public class MessagingInterface
	extends WorkpageDispatchedBean
	{

	public MessagingInterface(IWorkpageDispatcher dispatcher)
        {
        super(dispatcher);
        }
	
	public void onProcessLayoutSynchMessage (ActionEvent event)
		{
		// The owning dispatcher is expected to be the Tools bean; it supplies the current project
		// info.
		Tools t = (Tools)getOwningDispatcher();
		// Going through Object lets the event be checked and cast to the message event type; any
		// other event is ignored.
		if ((Object)event instanceof BaseActionEventMessage)
			{
			BaseActionEventMessage e = (BaseActionEventMessage)(Object)event;
			CLog.L.log(CLog.LL_INF, "Message to be processed!");
            // Index 0 of the message parameters holds the message type and index 1 holds the XML.
            String messageType = e.getMessageParameters()[0]; // message type
            String messageXML = e.getMessageParameters()[1]; // message XML
            CLog.L.log(CLog.LL_INF, "Message command: " + e.getMessageCommand());
            CLog.L.log(CLog.LL_INF, "Message type: " + messageType);
            CLog.L.log(CLog.LL_INF, "Message XML: \n\n" + messageXML + "\n\n");
            
            String response = Messaging.processMessage(t.getCurrentProjectInfo(), messageType, messageXML);
            // A null result means there is no response, so nothing is sent.
            if (response != null)
            	{
            	EditorMessageSender.sendLayoutSynchMessageResponse(messageType, response);
            	}
			}
		}
	}
