/*
 * Handles the cut paper action by asking the printer service to cut and replying with a plain ok
 * message. The request's content is ignored, and any failure the service throws is turned into an
 * error reply by the base class's processMessage.
 */
package se.torrolia.pos.peripheralservice.printer.handlers;

import java.util.Optional;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.printer.models.PrintActions;

@Component
public class CutPaperHandler extends AbstractPrinterMessageHandler {

    public CutPaperHandler() {
        super(LoggerFactory.getLogger(CutPaperHandler.class));
    }

    @Override
    public String getActionName() {
        return PrintActions.CUT_PAPER.getName();
    }

    @Override
    protected Optional<RemoteMessage> processPrinterMessage(RemoteMessage receivedMessage) {

        printerService.cutPaper();

        return Optional.of(RemoteMessageBuilder.okMessage());
    }

}
