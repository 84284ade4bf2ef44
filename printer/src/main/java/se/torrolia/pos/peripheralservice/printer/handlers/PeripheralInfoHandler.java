/*
 * Returns the printer's device information. The service supplies a PeripheralInfo, and
 * createResponse copies its six description, version and name fields into payload properties of an
 * ok message. The explicit bean name replaces Spring's default name, which would otherwise be
 * derived from the simple class name.
 */
package se.torrolia.pos.peripheralservice.printer.handlers;

import java.util.Optional;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.core.models.PeripheralInfo;
import se.torrolia.pos.peripheralservice.printer.models.PrintActions;

@Component("PrinterPeripheralInfoHandler")
public class PeripheralInfoHandler extends AbstractPrinterMessageHandler {

    public PeripheralInfoHandler() {
        super(LoggerFactory.getLogger(PeripheralInfoHandler.class));
    }

    @Override
    public String getActionName() {
        return PrintActions.PERIPHERAL_INFO.getName();
    }

    @Override
    protected Optional<RemoteMessage> processPrinterMessage(RemoteMessage receivedMessage) {

        PeripheralInfo peripheralInfo = printerService.getPeripheralInfo();

        return Optional.of(createResponse(peripheralInfo));
    }

    /**
     * Each property key matches the name of the PeripheralInfo getter it comes from, with one
     * property per field, so a client reads each value under that same name.
     */
    private RemoteMessage createResponse(PeripheralInfo peripheralInfo) {
        RemoteMessage response = RemoteMessageBuilder.okMessage();
        response.addPayloadProperty("DeviceControlDescription", peripheralInfo.getDeviceControlDescription());
        response.addPayloadProperty("DeviceControlVersion", peripheralInfo.getDeviceControlVersion());
        response.addPayloadProperty("DeviceServiceDescription", peripheralInfo.getDeviceServiceDescription());
        response.addPayloadProperty("DeviceServiceVersion", peripheralInfo.getDeviceServiceVersion());
        response.addPayloadProperty("PhysicalDeviceName", peripheralInfo.getPhysicalDeviceName());
        response.addPayloadProperty("PhysicalDeviceDescription", peripheralInfo.getPhysicalDeviceDescription());
        return response;
    }
}
