package se.torrolia.pos.peripheralservice.cashdrawer.jpos.impl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.cashdrawer.enums.CashDrawerType;

/**
 * Cashdrawer configuration.
 */
@Component
public class CashDrawerConfiguration {

    private static final String CONFIG_PROPS_PREFIX = "torrolia.device.cashdrawer.";

    /**
     * Type of cashdrawer to use. See {@link CashDrawerType}.
     */
    @Value("${" + CONFIG_PROPS_PREFIX + "type:TEST}")
    protected CashDrawerType cashdrawerType;

    /**
     * Delay for new status query when waiting for cashdrawer to close (<em>ms</em>).
     */
    @Value("${" + CONFIG_PROPS_PREFIX + "close.wait.delay.ms:200}")
    protected long waitForCashdrawerCloseDelay;

    /**
     * When true, the drawer may be opened while in training mode.
     */
    @Value("${" + CONFIG_PROPS_PREFIX + "training.allow.open:true}")
    protected boolean allowDrawerOpenInTrainingMode;

    /**
     * When true, an open counts as successful regardless of what the drawer reports.
     */
    @Value("${" + CONFIG_PROPS_PREFIX + "open.always.successfull:false}")
    protected boolean alwaysConsiderOpenSuccessful;

    /**
     * Logical name of cashdrawer. Must match name defined in jpos.xml of cashdrawer implementation.
     */
    @Value("${" + CONFIG_PROPS_PREFIX + "logicalname:CashDrawer}")
    protected String cashdrawerLogicalName;

    /**
     * Delay in ms after activating the open drawer command of the peripheral before accepting further commands.
     */
    @Value("${" + CONFIG_PROPS_PREFIX + "open.delay.ms:1000}")
    protected long openDrawerDelayMs;

    /**
     * Beep timeout in milliseconds passed to the WaitForDrawerClose method.
     */
    @Value("${" + CONFIG_PROPS_PREFIX + "beep.timeout.ms:1000}")
    protected int beepTimeoutMs;

    /**
     * The frequency in Hertz of the beep sounded by the WaitForDrawerClose method.
     */
    @Value("${" + CONFIG_PROPS_PREFIX + "beep.frequency.hz:5000}")
    protected int beepFrequencyHz;

    /**
     * Beep duration in milliseconds passed to the WaitForDrawerClose method.
     */
    @Value("${" + CONFIG_PROPS_PREFIX + "beep.duration.ms:1000}")
    protected int beepDurationMs;

    /**
     * Beep delay in milliseconds passed to the WaitForDrawerClose method.
     */
    @Value("${" + CONFIG_PROPS_PREFIX + "beep.delay.ms:1000}")
    protected int beepDelayMs;

    /**
     * Whether the status of the drawer is read when opening it and waiting for it to close.
     */
    @Value("${" + CONFIG_PROPS_PREFIX + "usestatusreporting:false}")
    protected boolean useStatusReporting;

    public CashDrawerType getCashdrawerType() {
        return cashdrawerType;
    }

    /**
     * Setters return this so test setup can chain them; they bypass the property values.
     */
    public CashDrawerConfiguration setCashdrawerType(CashDrawerType cashdrawerType) {
        this.cashdrawerType = cashdrawerType;
        return this;
    }

    public boolean isAllowDrawerOpenInTrainingMode() {
        return allowDrawerOpenInTrainingMode;
    }

    public CashDrawerConfiguration setAllowDrawerOpenInTrainingMode(boolean allowDrawerOpenInTrainingMode) {
        this.allowDrawerOpenInTrainingMode = allowDrawerOpenInTrainingMode;
        return this;
    }

    public boolean isAlwaysConsiderOpenSuccessful() {
        return alwaysConsiderOpenSuccessful;
    }

    public CashDrawerConfiguration setAlwaysConsiderOpenSuccessful(boolean alwaysConsiderOpenSuccessful) {
        this.alwaysConsiderOpenSuccessful = alwaysConsiderOpenSuccessful;
        return this;
    }

    public String getCashdrawerLogicalName() {
        return cashdrawerLogicalName;
    }

    public CashDrawerConfiguration setCashdrawerLogicalName(String cashdrawerLogicalName) {
        this.cashdrawerLogicalName = cashdrawerLogicalName;
        return this;
    }

    public long getOpenDrawerDelayMs() {
        return openDrawerDelayMs;
    }

    public CashDrawerConfiguration setOpenDrawerDelayMs(long openDrawerDelayMs) {
        this.openDrawerDelayMs = openDrawerDelayMs;
        return this;
    }

    public boolean isUseStatusReporting() {
        return useStatusReporting;
    }

    public CashDrawerConfiguration setUseStatusReporting(boolean useStatusReporting) {
        this.useStatusReporting = useStatusReporting;
        return this;
    }

    public int getBeepTimeoutMs() {
        return beepTimeoutMs;
    }

    public CashDrawerConfiguration setBeepTimeoutMs(int beepTimeoutMs) {
        this.beepTimeoutMs = beepTimeoutMs;
        return this;
    }

    public int getBeepFrequencyHz() {
        return beepFrequencyHz;
    }

    public CashDrawerConfiguration setBeepFrequencyHz(int beepFrequencyHz) {
        this.beepFrequencyHz = beepFrequencyHz;
        return this;
    }

    public int getBeepDurationMs() {
        return beepDurationMs;
    }

    public CashDrawerConfiguration setBeepDurationMs(int beepDurationMs) {
        this.beepDurationMs = beepDurationMs;
        return this;
    }

    public int getBeepDelayMs() {
        return beepDelayMs;
    }

    public CashDrawerConfiguration setBeepDelayMs(int beepDelayMs) {
        this.beepDelayMs = beepDelayMs;
        return this;
    }

    public long getWaitForCashdrawerCloseDelay() {
        return waitForCashdrawerCloseDelay;
    }

    public CashDrawerConfiguration setWaitForCashdrawerCloseDelay(long waitForCashdrawerCloseDelay) {
        this.waitForCashdrawerCloseDelay = waitForCashdrawerCloseDelay;
        return this;
    }

}
