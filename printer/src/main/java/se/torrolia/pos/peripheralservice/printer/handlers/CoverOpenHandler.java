/*
 * Answers a cover-open query by reading the printer service's cover state and returning it in an
 * ok message as the CoverOpen property, with the text true or false. The received message content
 * is not used, and errors from the service become error replies in the base class.
 */
package se.torrolia.pos.peripheralservice.printer.handlers;

import java.util.Optional;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.printer.models.PrintActions;

@Component
public class CoverOpenHandler extends AbstractPrinterMessageHandler {

    public CoverOpenHandler() {
        super(LoggerFactory.getLogger(CoverOpenHandler.class));
    }

    @Override
    public String getActionName() {
        return PrintActions.COVER_OPEN.getName();
    }

    @Override
    protected Optional<RemoteMessage> processPrinterMessage(RemoteMessage receivedMessage) {

        boolean isCoverOpen = printerService.getCoverOpen();

        RemoteMessage response = RemoteMessageBuilder.okMessage();
        response.addPayloadProperty("CoverOpen", Boolean.toString(isCoverOpen));

        return Optional.of(response);
    }

}
