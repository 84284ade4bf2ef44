/*
 * Answers the widthBudget action with an OK message. The printer service's width budget is put
 * into it as text under the payload property WidthBudget. The received message's content is not
 * read.
 */
package se.torrolia.pos.peripheralservice.printer.handlers;

import java.util.Optional;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.printer.models.PrintActions;

@Component
public class WidthBudgetHandler extends AbstractPrinterMessageHandler {

  public WidthBudgetHandler() {
    super(LoggerFactory.getLogger(WidthBudgetHandler.class));
  }

  @Override
  public String getActionName() {
    return PrintActions.WIDTH_BUDGET.getName();
  }

  @Override
  protected Optional<RemoteMessage> processPrinterMessage(RemoteMessage receivedMessage) {
    // String.valueOf renders whatever the service returns as text, so a budget of 42 is sent as
    // "42".
    String widthBudgetResponse = String.valueOf(printerService.getWidthBudget());
    RemoteMessage response = RemoteMessageBuilder.okMessage();
    response.addPayloadProperty("WidthBudget", widthBudgetResponse);
    return Optional.of(response);
  }
}
