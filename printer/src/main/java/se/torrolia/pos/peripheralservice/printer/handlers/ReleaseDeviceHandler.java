/*
 * Handles the releaseDevice action. It asks the printer service to release the device, empties the
 * inherited checksum-to-index image map, and answers with a plain OK message. The content of the
 * received message is never read.
 */
package se.torrolia.pos.peripheralservice.printer.handlers;

import java.util.Optional;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.printer.models.PrintActions;

/**
 * This handler handles the release device message:
 *
 * action: releaseDevice
 */
@Component
public class ReleaseDeviceHandler extends AbstractPrinterMessageHandler {

  protected ReleaseDeviceHandler() {
    super(LoggerFactory.getLogger(ReleaseDeviceHandler.class));
  }

  @Override
  public String getActionName() {
    return PrintActions.RELEASE_DEVICE.getName();
  }

  @Override
  protected Optional<RemoteMessage> processPrinterMessage(RemoteMessage receivedMessage) {
    printerService.releaseDevice();
    // Emptying this map means that an index derived from its size plus one, as setBitmap does it,
    // starts again at 1.
    imageMap.clear();
    return Optional.of(RemoteMessageBuilder.okMessage());
  }
}
