/*
 * Answers the peripheral-info action with an OK reply whose payload carries six device
 * description, name and version fields read from the service's PeripheralInfo. Unlike the open
 * handlers, it fetches the info on the calling thread. It then wraps the reply in an already
 * completed future, so the inherited message flow can treat every handler's result the same way.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.handlers;

import java.util.concurrent.CompletableFuture;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.cashdrawer.models.CashDrawerActions;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.core.models.PeripheralInfo;

@Component
public class PeripheralInfoHandler extends AbstractCashDrawerMessageHandler {

    /**
     * These are the payload keys of the reply, and each maps to one PeripheralInfo getter below.
     * Renaming a key changes the property name that clients see.
     */
    protected static final String PAYLOAD_DEVICE_CONTROL_DESCRIPTION = "DeviceControlDescription";
    protected static final String PAYLOAD_DEVICE_CONTROL_VERSION = "DeviceControlVersion";
    protected static final String PAYLOAD_DEVICE_SERVICE_DESCRIPTION = "DeviceServiceDescription";
    protected static final String PAYLOAD_DEVICE_SERVICE_VERSION = "DeviceServiceVersion";
    protected static final String PAYLOAD_PHYSICAL_DEVICE_NAME = "PhysicalDeviceName";
    protected static final String PAYLOAD_PHYSICAL_DEVICE_DESCRIPTION = "PhysicalDeviceDescription";

    public PeripheralInfoHandler() {
        super(LoggerFactory.getLogger(PeripheralInfoHandler.class));
    }

    @Override
    public String getActionName() {
        return CashDrawerActions.PERIPHERAL_INFO.getName();
    }

    @Override
    protected CompletableFuture<RemoteMessage> processCashDrawerMessage(RemoteMessage receivedMessage) {

        // This runs before any future exists, so an exception here escapes the method directly
        // instead of arriving as a failed future.
        PeripheralInfo info = cashDrawerService.getPeripheralInfo();

        return CompletableFuture.completedFuture(RemoteMessageBuilder.okMessage()
                .addPayloadProperty(PAYLOAD_DEVICE_CONTROL_DESCRIPTION, info.getDeviceControlDescription())
                .addPayloadProperty(PAYLOAD_DEVICE_CONTROL_VERSION, info.getDeviceControlVersion())
                .addPayloadProperty(PAYLOAD_DEVICE_SERVICE_DESCRIPTION, info.getDeviceServiceDescription())
                .addPayloadProperty(PAYLOAD_DEVICE_SERVICE_VERSION, info.getDeviceServiceVersion())
                .addPayloadProperty(PAYLOAD_PHYSICAL_DEVICE_NAME, info.getPhysicalDeviceName())
                .addPayloadProperty(PAYLOAD_PHYSICAL_DEVICE_DESCRIPTION, info.getPhysicalDeviceDescription())
        );
    }
}
