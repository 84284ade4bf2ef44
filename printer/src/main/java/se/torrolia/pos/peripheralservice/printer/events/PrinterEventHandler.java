/*
 * Turns JavaPOS printer status update events into an ok message on the printer/event topic,
 * carrying the raw status number and a symbolic event name. Five cover and receipt paper statuses
 * have names. Any other status is reported as UNKNOWN, so for those statuses the StatusCode
 * property is the only way to tell them apart.
 */
package se.torrolia.pos.peripheralservice.printer.events;

import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.events.AbstractEventHandler;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;

/**
 * Handler for information on change of printer status.
 */
@Component
public class PrinterEventHandler extends AbstractEventHandler {

    public PrinterEventHandler() {
        super(LoggerFactory.getLogger(PrinterEventHandler.class));
    }

    public void eventOccurred(StatusUpdateEvent se) {

        RemoteMessage message = RemoteMessageBuilder.okMessage();

        // This is added before the name lookup so that the numeric status is present even when the
        // event name is UNKNOWN.
        message.addPayloadProperty("StatusCode", Integer.toString(se.getStatus()));

        String eventStr = "Event";
        if (se.getStatus() == POSPrinterConst.PTR_SUE_COVER_OPEN) {
            message.addPayloadProperty(eventStr, "COVER_OPEN");
        } else if (se.getStatus() == POSPrinterConst.PTR_SUE_COVER_OK) {
            message.addPayloadProperty(eventStr, "COVER_OK");
        } else if (se.getStatus() == POSPrinterConst.PTR_SUE_REC_EMPTY) {
            message.addPayloadProperty(eventStr, "PAPER_EMPTY");
        } else if (se.getStatus() == POSPrinterConst.PTR_SUE_REC_NEAREMPTY) {
            message.addPayloadProperty(eventStr, "PAPER_NEAR_EMPTY");
        } else if (se.getStatus() == POSPrinterConst.PTR_SUE_REC_PAPEROK) {
            message.addPayloadProperty(eventStr, "PAPER_OK");
        } else {
            message.addPayloadProperty(eventStr, "UNKNOWN");
        }

        // Data is set to a single space, and the event details travel only in the payload
        // properties.
        message.getPayload().setData(" ");

        sendMessage("printer/event", message);

    }

}
