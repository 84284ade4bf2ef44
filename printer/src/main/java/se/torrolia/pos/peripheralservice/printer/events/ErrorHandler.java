/*
 * Receives JavaPOS error events from the printer, logs the error code and publishes one error
 * message per event. The topic depends on the pair of main and extended error codes. Receipt paper
 * empty and cover open each get their own topic and status code, and every other pair goes to the
 * general printer/error topic. The message is built once from the numeric error code, and each
 * branch then only overwrites its status code before sending.
 */
package se.torrolia.pos.peripheralservice.printer.events;

import jpos.JposConst;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.events.AbstractEventHandler;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;

/**
 * Handler for information on error on printer.
 */
@Component
public class ErrorHandler  extends AbstractEventHandler  {

    public ErrorHandler() {
        super(LoggerFactory.getLogger(ErrorHandler.class));
    }

    public void errorOccurred(ErrorEvent e) {

        if (log.isErrorEnabled()) {
            log.error(String.format("Error occured: %s", e.getErrorCode()));
        }

        // The raw main error code travels as text, for example "114". Both specific branches need
        // the main code to be the extended error, so a non-extended code, or an extended one with
        // another extended code, falls through to UNKNOWN_ERROR.
        RemoteMessage message = RemoteMessageBuilder.errorMessage(String.valueOf(e.getErrorCode()));

        // 114: extended error, 203: receipt paper empty
        if (e.getErrorCode() == JposConst.JPOS_E_EXTENDED &&
                e.getErrorCodeExtended() == POSPrinterConst.JPOS_EPTR_REC_EMPTY) {

            log.info("Printer out of paper.");
            message.getPayload().getStatus().setCode(RemoteMessage.StatusCode.OUT_OF_PAPER.getStringValue());

            sendMessage("printer/outOfPaper", message);

        // 114: extended error, 201: cover open
        } else if (e.getErrorCode() == JposConst.JPOS_E_EXTENDED &&
                e.getErrorCodeExtended() == POSPrinterConst.JPOS_EPTR_COVER_OPEN) {

            log.info("Cover is open.");
            message.getPayload().getStatus().setCode(RemoteMessage.StatusCode.COVER_OPEN.getStringValue());
            sendMessage("printer/coverOpen", message);

        } else {

            log.warn("Unknown error.");
            message.getPayload().getStatus().setCode(RemoteMessage.StatusCode.UNKNOWN_ERROR.getStringValue());
            sendMessage("printer/error", message);

        }

    }
}
