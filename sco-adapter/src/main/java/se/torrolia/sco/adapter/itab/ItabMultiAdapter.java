/*
 * Combines the self-checkout, attendant, attendant-notifier and light-tower roles in one object so
 * that they all share a single ItabApi connection. Each constructor reads the settings, starts the
 * simulator if the settings ask for it, and builds the connection and device configuration, then
 * the controller and the API. Lifecycle callbacks then create one delegate per role
 * (ItabSelfCheckout, ItabAttendant, ItabLightTower, ItabLights), each built on that shared API.
 * open() opens the API once, and its flags come from which delegates exist at that moment, so the
 * created callbacks must run before any opened callback. Most interface methods only forward to a
 * delegate, and they need that delegate's created callback to have run first.
 */
package se.torrolia.sco.adapter.itab;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

import se.torrolia.attendant.spi.Attendant;
import se.torrolia.attendant.spi.AttendantNotifier;
import se.torrolia.attendant.spi.AuthenticationProvider;
import se.torrolia.attendant.spi.ReceiptProvider;
import se.torrolia.attendant.spi.StateProvider;
import se.torrolia.attendant.spi.event.AttendantEventListener;
import se.torrolia.attendant.spi.event.AttendantRequestEvent;
import se.torrolia.attendant.spi.exception.AttendantException;
import se.torrolia.pos.sco.adapter.itab.ItabApi;
import se.torrolia.pos.sco.adapter.itab.ScoNAKException;
import se.torrolia.pos.sco.adapter.itab.ScoTimeOutException;
import se.torrolia.pos.sco.adapter.itab.controller.ItabController;
import se.torrolia.pos.sco.adapter.itab.controller.impl.ScoControllerImpl;
import se.torrolia.pos.sco.adapter.itab.domain.ItabConfiguration;
import se.torrolia.pos.sco.adapter.itab.domain.ItabConnectionConfiguration;
import se.torrolia.pos.sco.adapter.itab.domain.ItabModel;
import se.torrolia.pos.sco.adapter.itab.faked.impl.ScoSimController;
import se.torrolia.pos.sco.adapter.itab.impl.ItabApiImpl;
import se.torrolia.pos.sco.adapter.itab.util.ItabApiVersion;
import se.torrolia.pos.sco.adapter.itab.util.Util;
import se.torrolia.sco.lighttower.AbstractLightTower;
import se.torrolia.sco.lighttower.LightStrategy;
import se.torrolia.sco.lighttower.Lights;
import se.torrolia.sco.spi.Administration;
import se.torrolia.sco.spi.ClientMessages;
import se.torrolia.sco.spi.ItemIdentifier;
import se.torrolia.sco.spi.ItemValidator;
import se.torrolia.sco.spi.LanguageResourceKey;
import se.torrolia.sco.spi.PosEvents;
import se.torrolia.sco.spi.SelfCheckout;
import se.torrolia.sco.spi.event.SelfCheckoutEventListener;
import se.torrolia.sco.spi.exception.SelfCheckoutException;
import se.torrolia.sco.spi.type.Barcode;

/**
 * This class mixes functionality as an adapter for: SelfCheckout / Attendant.
 * <p>
 * As itab has a single API used for both types of functionality they need to use the same singleton of the
 * communication with selfcheckout. For the case where one application should provide adapter functionality
 * for an itab SelfCheckout as well as an itab Attendant a single singleton of an implementation
 * of ItabApi is needed.
 * <p>
 * By delegating to the two adapter implementations ItabSelfCheckout / ItabAttendant with the singleton instance
 * we accomplish this in this class.
 *
 */
public class ItabMultiAdapter extends AbstractLightTower implements SelfCheckout, Attendant, ItabAdminApi, AttendantNotifier {

    private static final Logger log = LoggerFactory.getLogger(ItabMultiAdapter.class);

    /**
     * Fixed names returned by the name getters: one for the self-checkout role, one for the
     * attendant, one for the base light-tower class and one for the notifier role.
     */
    private static final String ITAB_SELF_CHECKOUT = "ItabSelfCheckout";
    private static final String ITAB_ATTENDANT = "ItabAttendant";
    private static final String ITAB_LIGHT_TOWER = "ItabLightTower";
    private static final String ITAB_LEGACY_LIGHT_TOWER = "ItabLegacyLightTower";

    /**
     * These stay null until their created callbacks run; open() and reconnect() pass their
     * nullness to the API as role flags, and the close paths test them.
     */
    private ItabAttendant itabAttendant;
    private ItabLightTower legacyLightTower;
    private ItabSelfCheckout itabSelfCheckout;

    //Singleton instance of the simulator
    private static ScoSimController scoSimController = ScoSimController.getInstance();
    /**
     * The simulator controller is static, but this flag is per instance and is set only when this
     * instance started the simulator, so stopSimulator() only shuts down a simulator it launched.
     */
    private boolean simulatorRunning;

    /**
     * Built once in a constructor and handed to every delegate, so all roles talk through the same
     * connection.
     */
    private ItabApi scoApi;
    private ItabConfiguration configuration;

    /**
     * Assigned only by createLights(); together with legacyLightTower it decides the light-tower
     * flag given to the API on open.
     */
    private ItabLights lights;

    /**
     * Reads settings from the Spring Environment; any exception from simulator start, parsing or
     * API construction is wrapped in a RuntimeException, including a bad 'simulator' value or a
     * non-numeric port.
     */
    public ItabMultiAdapter(Environment environment) {
        try {
            ItabPropertyExtractor props = new ItabPropertyExtractor.EnvironmentSupplier(environment);
            startSimulatorIfConfigured(props);
            ItabConnectionConfiguration scoConnectionConfiguration = getScoConnectionConfiguration(props);
            configuration = getScoConfiguration(props, scoConnectionConfiguration);
            ItabController controller = new ScoControllerImpl(configuration);
            scoApi = new ItabApiImpl(controller, configuration);
        } catch (Exception e) {
            throw new RuntimeException("Problem initializing ITAB simulator", e);
        }
    }

    /**
     * Reads settings from application.properties, overridden by the file in the scoconfig system
     * property; only IOException is wrapped here, so parse errors such as NumberFormatException or
     * an unknown enum name surface unwrapped.
     */
    public ItabMultiAdapter() {
        try {
            ItabPropertyExtractor props = new ItabPropertyExtractor.SystemPropertySupplier(loadScoProperties());
            startSimulatorIfConfigured(props);
            ItabConnectionConfiguration scoConnectionConfiguration = getScoConnectionConfiguration(props);
            configuration = getScoConfiguration(props, scoConnectionConfiguration);
            ItabController controller = new ScoControllerImpl(configuration);
            scoApi = new ItabApiImpl(controller, configuration);
        } catch (IOException e) {
            throw new UncheckedIOException("Problem initializing ITAB simulator", e);
        }
    }

    /**
     * Defaults come from application.properties on the class loader's classpath; when scoconfig is
     * set, that file is loaded and its keys replace matching defaults, while keys it omits keep
     * their default values.
     */
    private static Properties loadScoProperties() throws IOException {
        String configFileLocation = System.getProperty("scoconfig");

        Properties properties = new Properties();
        ClassLoader loader = ItabSelfCheckout.class.getClassLoader();
        try (InputStream scoPropertyStream = loader.getResourceAsStream("application.properties")) {
            properties.load(scoPropertyStream);
        }
        log.info("Loaded default sco properties " + properties);
        if (configFileLocation != null) {
            Properties customProps = new Properties();
            try (InputStream customPropertyStream = new FileInputStream(configFileLocation)) {
                customProps.load(customPropertyStream);
            } catch (FileNotFoundException e) {
                log.warn("Custom sco file sent as system property could not be found: " + configFileLocation, e);
            }
            properties.putAll(customProps);
            log.info("Loaded override sco properties " + customProps);
        }
        return properties;
    }

    /**
     * All four keys are required: Integer.parseInt throws NumberFormatException on an absent
     * (null) or non-numeric value. For example, port=5000 with host and timeouts set gives a
     * configuration for that host on port 5000.
     */
    private ItabConnectionConfiguration getScoConnectionConfiguration(ItabPropertyExtractor props) {
        return new ItabConnectionConfiguration(
                Integer.parseInt(props.getProperty("port")),
                props.getProperty("host"),
                Integer.parseInt(props.getProperty("connectionTimeout")),
                Integer.parseInt(props.getProperty("connectionReconnectTime"))
        );
    }

    private ItabConfiguration getScoConfiguration(
                ItabPropertyExtractor props, ItabConnectionConfiguration connectionConfiguration) {

        // When highestApiVersion is absent, the version string of INTERFACEVERSION_4_0 is used, so
        // the lookup below always gets a value.
        String versionString =
                props.getProperty("highestApiVersion", ItabApiVersion.INTERFACEVERSION_4_0.getVersionString());
        ItabApiVersion itabApiVersion = ItabApiVersion.fromString(versionString);

        // scoModel, the three millisecond timeouts and the enum names are required.
        // ItabModel.valueOf and LightStrategy.valueOf match exact constant names, case included,
        // and throw on unknown text. lightStrategy falls back to MULTIPLE_LIGHT when absent.
        ItabConfiguration scoConfiguration = new ItabConfiguration(
                connectionConfiguration,
                ItabModel.valueOf(props.getProperty("scoModel")),
                itabApiVersion,
                props.getProperty("scaleComPort"),
                props.getProperty("controlBoardComPort"),
                props.getProperty("lightCurtainComPort"),
                props.getProperty("lightTowerComPort"),
                props.getProperty("masterDatabase"),
                props.getProperty("scoLanguage"),
                props.getProperty("scoCountry"),
                Integer.parseInt(props.getProperty("articleHandlingTimeoutMilliseconds")),
                Integer.parseInt(props.getProperty("messageTimeOutMilliseconds")),
                Integer.parseInt(props.getProperty("responseTimeoutMilliseconds")),
                LightStrategy.valueOf(props.getProperty("lightStrategy", LightStrategy.MULTIPLE_LIGHT.toString())));
        //Configure attendant:
        scoConfiguration.setAttendServerIp(props.getProperty("attendServerIp"));
        // The attendant port settings are optional and set only when present, so the configuration
        // keeps its own values otherwise; attendServerIp, by contrast, is set even when it is
        // null.
        String attendStartPort = props.getProperty("attendStartPort");
        if (attendStartPort != null) {
            scoConfiguration.setAttendStartPort(Integer.parseInt(attendStartPort));
        }
        String attendNumberOfPorts = props.getProperty("attendNumberOfPorts");
        if (attendNumberOfPorts != null) {
            scoConfiguration.setAttendNumberOfPorts(Integer.parseInt(attendNumberOfPorts));
        }

        return scoConfiguration;
    }

    /**
     * An absent or empty value, or NO in any case, leaves the simulator off. YES in any case (for
     * example "yes") starts it for the configured scoModel and marks it as running. Any other text
     * throws IllegalArgumentException.
     */
    private void startSimulatorIfConfigured(ItabPropertyExtractor props) throws IOException {
        String simulator = props.getProperty("simulator");
        if (simulator == null || simulator.length() == 0) {
            log.debug("No or empty 'simulator' property - will not start simulator");
        } else {
            if (simulator.equalsIgnoreCase("NO")) {
                log.debug("Will not start simulator");
            } else if (simulator.equalsIgnoreCase("YES")) {
                log.info("Will start simulator");
                ItabModel model = ItabModel.valueOf(props.getProperty("scoModel"));
                scoSimController.startSimulator(model);
                simulatorRunning = true;
                log.info("Simulator has been started");
            } else {
                throw new IllegalArgumentException(
                        "Simulator property:" + simulator + "should be set to 'YES' or 'NO'"
                );
            }
        }
    }

    /**
     * Safe to call repeatedly: after the first stop the flag is false, so later calls only log.
     */
    private void stopSimulator() throws IOException {
        if (simulatorRunning) {
            log.info("Will stop simulator");
            scoSimController.shutdownSimulator();
            simulatorRunning = false;
            log.info("Simulator has been stopped");
        } else {
            log.debug("Simulator is not running, will not attempt to stop.");
        }
    }

    // ---- Methods for interface Attendant -----

    @Override
    public String getAttendantName() {
        return ITAB_ATTENDANT;
    }

    @Override
    public Locale getLocale() {
        // Needs onAttendantCreated to have run, since itabAttendant is null before then; the same
        // holds for every attendant delegation below.
        return itabAttendant.getLocale();
    }

    @Override
    public void setReceiptProvider(ReceiptProvider receiptProvider) {
        itabAttendant.setReceiptProvider(receiptProvider);
    }

    @Override
    public void onAttendantCreated(Map<Object, Object> parameterMap) {
        log.info("Initializing ITAB Attendant functionality");
        // The attendant gets the configured locale; this must happen before any open(), because
        // open() reports the attendant role only when this field is non-null.
        itabAttendant = new ItabAttendant(scoApi, configuration.getLocale());
    }

    @Override
    public void onAttendantAllAdaptersCreated() {
        //Nothing to do
    }


    @Override
    public void onScoStateAttendantNotifierOpened() throws AttendantException {
        // The shared API is opened before the base class handles the event; a timeout or NAK from
        // the device becomes an AttendantException.
        try {
            open();
            super.onScoStateAttendantNotifierOpened();
        } catch (ScoTimeOutException | ScoNAKException e) {
            throw Util.toAttendantException("open onScoStateAttendantNotifierOpened failed", e);
        }
    }

    @Override
    public void onAttendantOpened(AttendantEventListener attendantEventListener) throws AttendantException {
        try {
            // The API is opened before the listener is passed to the attendant, so the delegate
            // starts against an open connection.
            open();
            itabAttendant.onAttendantOpened(attendantEventListener);
        } catch (ScoTimeOutException | ScoNAKException e) {
            throw Util.toAttendantException("open attendant failed", e);
        }
    }

    @Override
    public void onAttendantClosed() {
        // The shared API is closed here only when no legacy light tower was created; otherwise it
        // stays open for that notifier.
        itabAttendant.onAttendantClosed();
        //Will close the common components if no legacy light tower in config
        if (legacyLightTower == null) {
            close();
        }
    }

    /**
     * Idempotent: an already open API is left alone. The flags reflect the delegates that exist at
     * the first call. For example, with only an attendant and no lights the API opens with (false,
     * true, false), and a role created later is not reported until the API is reopened.
     */
    public void open() throws ScoTimeOutException, ScoNAKException {
        if (!scoApi.isOpen()) {
            scoApi.open(itabSelfCheckout != null, itabAttendant != null, isAnyLightTowerConfigured());
        } else {
            log.info("open() already open");
        }
    }

    private boolean isAnyLightTowerConfigured() {
        return lights != null || legacyLightTower != null;
    }

    /**
     * Closes the API first and then stops the simulator, but only when the API is open; an
     * IOException from the stop is rethrown unchecked.
     */
    private void close() {
        if (scoApi.isOpen()) {
            scoApi.close();
            try {
                stopSimulator();
            } catch (IOException e) {
                throw new UncheckedIOException("Problem stopping ITAB simulator", e);
            }
        } else {
            log.info("close() already closed");
        }
    }

    @Override
    public void publish(AttendantRequestEvent event) throws AttendantException {
        itabAttendant.publish(event);
    }

    @Override
    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
        itabAttendant.setAuthenticationProvider(authenticationProvider);
    }

    @Override
    public void setStateProvider(StateProvider stateProvider) {
        itabAttendant.setStateProvider(stateProvider);
    }

    // ---- Methods for interface SelfCheckout -----

    @Override
    public String getSelfCheckoutName() {
        return ITAB_SELF_CHECKOUT;
    }

    @Override
    public void onSelfCheckoutCreated() throws SelfCheckoutException {
        log.info("Initializing ITAB Selfcheckout functionality");
        // The self-checkout gets the whole configuration, while the attendant got only its locale.
        itabSelfCheckout = new ItabSelfCheckout(scoApi, configuration);
    }

    @Override
    public void onSelfCheckoutAllAdaptersCreated() throws SelfCheckoutException {
        // Runs after every adapter's created callback, so both delegates are known by now; it
        // tells the self-checkout that an attendant shares the device.
        if (itabSelfCheckout != null && itabAttendant != null) {
            itabSelfCheckout.setItabAttendantConfigured(true);
        }
    }

    @Override
    public void onSelfCheckoutOpened(SelfCheckoutEventListener selfCheckoutEventListener)
            throws SelfCheckoutException {
        // Unlike the attendant path, the listener is handed to the delegate before the API is
        // opened; open failures are wrapped in SelfCheckoutException.
        itabSelfCheckout.onSelfCheckoutOpened(selfCheckoutEventListener);
        try {
            open();
        } catch (ScoTimeOutException | ScoNAKException e) {
            throw new SelfCheckoutException("onSelfCheckoutOpened failed", e);
        }
    }

    @Override
    public void onScoStateAttendantNotifierCreated() throws AttendantException {
        super.onScoStateAttendantNotifierCreated();
    }

    @Override
    public void onSelfCheckoutClosed() throws SelfCheckoutException {
        // Needs onSelfCheckoutCreated to have run; this and the delegations below dereference
        // itabSelfCheckout directly.
        itabSelfCheckout.onSelfCheckoutClosed();
        // Will close common components if no Attendant in config
        if (itabAttendant == null) {
            close();
        }
    }

    @Override
    public String getResourceBundleBaseName() {
        return itabSelfCheckout.getResourceBundleBaseName();
    }

    @Override
    public ClientMessages getClientMessages() {
        return itabSelfCheckout.getClientMessages();
    }

    @Override
    public Optional<LanguageResourceKey> getEndOfOrderMessage() {
        return itabSelfCheckout.getEndOfOrderMessage();
    }

    @Override
    public Optional<LanguageResourceKey> getBusyMessage() {
        return itabSelfCheckout.getBusyMessage();
    }

    @Override
    public ItemValidator itemValidator() {
        return itabSelfCheckout.itemValidator();
    }

    @Override
    public boolean hasItemIdentification() {
        return itabSelfCheckout.hasItemIdentification();
    }

    @Override
    public ItemIdentifier itemIdentifier() {
        return itabSelfCheckout.itemIdentifier();
    }

    @Override
    public Administration administration() {
        return itabSelfCheckout.administration();
    }

    @Override
    public PosEvents posEvents() {
        return itabSelfCheckout.posEvents();
    }

    @Override
    public void resume() throws SelfCheckoutException {
        itabSelfCheckout.resume();
    }

    @Override
    public boolean isFree() throws SelfCheckoutException {
        return itabSelfCheckout.isFree();
    }

    @Override
    public void restartApi() throws SelfCheckoutException {
        itabSelfCheckout.restartApi();
    }

    @Override
    public void reconnect() throws SelfCheckoutException {
        // Tests isConnected rather than isOpen and calls scoApi.open directly, skipping open()'s
        // isOpen guard, so it reopens even while the API counts as open but has lost its
        // connection; the role flags are the same as in open().
        if (!scoApi.isConnected()) {
            log.debug("reconnect() api not connected");
            try {
                scoApi.open(itabSelfCheckout != null, itabAttendant != null, isAnyLightTowerConfigured());
                log.debug("reconnect() after call to open() opened");
            } catch (ScoTimeOutException | ScoNAKException e) {
                throw new SelfCheckoutException("reconnect failed", e);
            }
        } else {
            log.info("reconnect() api already connected");
        }
    }

    @Override
    public void learningEnter(Barcode barcode, int count) throws SelfCheckoutException {
        itabSelfCheckout.learningEnter(barcode, count);
    }

    @Override
    public void learningEnd() throws SelfCheckoutException {
        itabSelfCheckout.learningEnd();
    }

    @Override
    public void infeedBeltPause() throws SelfCheckoutException {
        itabSelfCheckout.infeedBeltPause();
    }

    @Override
    public void infeedBeltContinue() throws SelfCheckoutException {
        itabSelfCheckout.infeedBeltContinue();
    }

    @Override
    public void startManualCalibration() throws SelfCheckoutException {
        itabSelfCheckout.startManualCalibration();
    }

    @Override
    public void stopManualCalibration() throws SelfCheckoutException {
        itabSelfCheckout.stopManualCalibration();
    }

    @Override
    public void resetManualCalibration() throws SelfCheckoutException {
        itabSelfCheckout.resetManualCalibration();
    }

    @Override
    protected Lights createLights() throws AttendantException {
        // The configured strategy is applied before the lights exist; storing them in the field
        // makes isAnyLightTowerConfigured report a light tower on the next open.
        setLightStrategy(configuration.getLightStrategy());
        lights = new ItabLights(scoApi);
        return lights;
    }

    @Override
    protected String getLightTowerName() {
        return ITAB_LIGHT_TOWER;
    }


    @Override
    public void onAttendantNotifierCreated() throws AttendantException {
        log.info("Initializing ITAB AttendantNotifier functionality");
        // The legacy tower is created and the device light tower is reset from the configuration
        // immediately, before any open; setting the field also stops onAttendantClosed from
        // closing the shared API.
        legacyLightTower = new ItabLightTower(scoApi);
        scoApi.resetLightTower(configuration);
    }

    @Override
    public void onAttendantNotifierOpened() throws AttendantException {
        try {
            // The API must be open before the legacy tower handles its open event; open failures
            // become AttendantException and skip the tower call.
            open();
        } catch (ScoTimeOutException | ScoNAKException e) {
            throw Util.toAttendantException("onAttendantNotifierOpened fail", e);
        }
        legacyLightTower.onAttendantNotifierOpened();
    }

    @Override
    public void on(AttendantNotifier.Level level, AttendantNotifier.NotificationType type) throws AttendantException {
        // Needs onAttendantNotifierCreated to have run, since legacyLightTower is null before
        // then; off() has the same requirement.
        legacyLightTower.on(level, type);
    }

    @Override
    public void off() throws AttendantException {
        legacyLightTower.off();
    }

    @Override
    public String getAttendantNotifierName() {
        return ITAB_LEGACY_LIGHT_TOWER;
    }

    /**
     * Returns the single shared API instance that all delegates use, not a separate connection.
     */
    public ItabApi getScoApi() {
        return scoApi;
    }
}
