/*
 * Translates JavaPOS status update events from the cash drawer into OK remote messages and
 * publishes them on the cashdrawer/event topic through the inherited sendMessage.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.events;

import jpos.CashDrawerConst;
import jpos.events.StatusUpdateEvent;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.events.AbstractEventHandler;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;

@Component
public class CashDrawerEventHandler extends AbstractEventHandler {

    public CashDrawerEventHandler() {
        super(LoggerFactory.getLogger(CashDrawerEventHandler.class));
    }

    public void eventOccurred(StatusUpdateEvent event) {
        RemoteMessage message = RemoteMessageBuilder.okMessage();
        // The raw numeric status is always sent as StatusCode, so receivers can still read codes
        // that the switch below labels UNKNOWN.
        message.addPayloadProperty("StatusCode", Integer.toString(event.getStatus()));
        String eventStr = "Event";
        switch (event.getStatus()) {
            // drawer closed status
            case CashDrawerConst.CASH_SUE_DRAWERCLOSED:
                message.addPayloadProperty(eventStr, "DRAWER_CLOSED");
                break;
            // drawer open status
            case CashDrawerConst.CASH_SUE_DRAWEROPEN:
                message.addPayloadProperty(eventStr, "DRAWER_OPEN");
                break;
            // Any status code other than drawer open or drawer closed gets the Event label
            // UNKNOWN.
            default:
                message.addPayloadProperty(eventStr, "UNKNOWN");
        }
        message.getPayload().setData(" ");
        sendMessage("cashdrawer/event", message);
    }
}
