/*
 * Holds the fixed settings that one self checkout unit needs: how to reach the device, its model,
 * its serial ports, the timeouts, the locale and the light strategy. The constructor fixes every
 * value except the attend server address and port range, which start unset and are filled in later
 * through setters. The two has-methods let callers find out whether the optional master database
 * and attend server parts were given, before they use them.
 */
package se.torrolia.pos.sco.adapter.itab.domain;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.sco.adapter.itab.util.ItabApiVersion;
import se.torrolia.sco.lighttower.LightStrategy;

/**
 * The SCO (self checkout) configurations contains the information needed to connect to an instance.
 */
public class ItabConfiguration {
    private static final Logger log = LoggerFactory.getLogger(ItabConfiguration.class);
    private final ItabConnectionConfiguration scoConnectionConfiguration;
    private final ItabModel scoModel;

    /**
     * Serial port names are stored as given, and null is accepted. Only the master database and
     * the attend server IP have a presence check.
     */
    private final String scaleComPort;
    private final String lightCurtainComPort;
    private final String controlBoardComPort;
    private final String lightTowerComPort;
    private final String masterDatabase;

    // The highest supported API version.  
    private final ItabApiVersion highestApiVersion;

    /**
     * The three timeouts are stored unchecked in milliseconds, so zero or negative values pass
     * through unchanged.
     */
    private final int articleHandlingTimeoutMilliseconds;
    private final int messageTimeOutMilliseconds;
    private final int responseTimeoutMilliseconds;

    /**
     * These three fields are mutable and are left out of the constructor. Until the setters run,
     * the IP is null and both port values are -1.
     */
    private String attendServerIp;
    private int attendStartPort = -1;
    private int attendNumberOfPorts = -1;

    private final Locale locale;

    private final LightStrategy lightStrategy;

    /**
     * Instantiates the configuration. The default locale is used unless both language and country are given.
     * 
     * @param highestApiVersion The highest supported API version to attempt to connect
     */
    public ItabConfiguration(ItabConnectionConfiguration scoConnectionConfiguration, ItabModel scoModel,
            ItabApiVersion highestApiVersion, String scaleComPort, String controlBoardComPort,
            String lightCurtainComPort, String lightTowerComPort, String masterDatabase, String scoLanguage,
            String scoCountry, int articleHandlingTimeoutMilliseconds, int messageTimeOutMilliseconds, int responseTimeoutMilliseconds,
            LightStrategy lightStrategy) {
        // Each argument is stored as given, with no null or range checks. Any validation happens
        // wherever the configuration is built.
        this.scoConnectionConfiguration = scoConnectionConfiguration;
        this.scoModel = scoModel;
        this.scaleComPort = scaleComPort;
        this.controlBoardComPort = controlBoardComPort;
        this.lightCurtainComPort = lightCurtainComPort;
        this.masterDatabase = masterDatabase;
        this.lightTowerComPort = lightTowerComPort;
        this.articleHandlingTimeoutMilliseconds = articleHandlingTimeoutMilliseconds;
        this.messageTimeOutMilliseconds = messageTimeOutMilliseconds;
        this.responseTimeoutMilliseconds = responseTimeoutMilliseconds;
        this.highestApiVersion = highestApiVersion;

        // A locale is built only when both parts are non-null. For example, "sv" and "SE" give
        // sv_SE. Empty strings pass this check and go straight to Locale.
        if ((scoLanguage != null) && (scoCountry != null)) {
            locale = new Locale(scoLanguage, scoCountry);
        } else {
            log.debug("Will use default locale");
            // The JVM default is read once, here, so a later change to the default does not affect
            // this instance.
            locale = Locale.getDefault();
        }

        this.lightStrategy = lightStrategy;
    }

    public ItabConnectionConfiguration getScoConnection() {
        return scoConnectionConfiguration;
    }

    public int getArticleHandlingTimeoutMilliseconds() {
        return articleHandlingTimeoutMilliseconds;
    }

    public int getMessageTimeOutMilliseconds() {
        return messageTimeOutMilliseconds;
    }

    /**
     * Returns the same object as getScoConnection; the two are interchangeable.
     */
    public ItabConnectionConfiguration getConnection() {
        return scoConnectionConfiguration;
    }

    public ItabModel getScoModel() {
        return scoModel;
    }

    public String getMasterDatabase() {
        return masterDatabase;
    }

    /**
     * True only for a non-null, non-empty name. For example, "" and null both give false.
     */
    public boolean hasMasterDatabaseConfiguration() {
        return ((masterDatabase != null) && !masterDatabase.isEmpty());
    }

    public String getScaleComPort() {
        return scaleComPort;
    }

    public String getLightCurtainComPort() {
        return lightCurtainComPort;
    }

    public String getControlBoardComPort() {
        return controlBoardComPort;
    }

    public String getLightTowerComPort() {
        return lightTowerComPort;
    }

    public String getAttendServerIp() {
        return attendServerIp;
    }

    public int getAttendStartPort() {
        return attendStartPort;
    }

    public int getAttendNumberOfPorts() {
        return attendNumberOfPorts;
    }

    /**
     * Only the IP is checked, so this can be true while the start port and port count are still
     * -1.
     */
    public boolean hasAttendServerConfiguration() {
        return (attendServerIp != null) && !attendServerIp.isEmpty();
    }

    public LightStrategy getLightStrategy() {
        return lightStrategy;
    }

    /**
     * Every field, including the locale that was chosen, is listed. Any secrets inside the
     * connection object's own toString would appear here too.
     */
    @Override
    public String toString() {
        return "ItabConfiguration ["
                + "scoConnectionConfiguration=" + scoConnectionConfiguration
                + ", scoModel=" + scoModel
                + ", scaleComPort=" + scaleComPort
                + ", lightCurtainComPort=" + lightCurtainComPort
                + ", controlBoardComPort=" + controlBoardComPort
                + ", lightTowerComPort=" + lightTowerComPort
                + ", masterDatabase=" + masterDatabase
                + ", highestApiVersion=" + highestApiVersion
                + ", articleHandlingTimeoutMilliseconds=" + articleHandlingTimeoutMilliseconds
                + ", messageTimeOutMilliseconds=" + messageTimeOutMilliseconds
                + ", responseTimeoutMilliseconds=" + responseTimeoutMilliseconds
                + ", attendServerIp=" + attendServerIp
                + ", attendStartPort=" + attendStartPort
                + ", attendNumberOfPorts=" + attendNumberOfPorts
                + ", locale=" + locale
                + ", lightStrategy=" + lightStrategy
                + "]";
    }

    public int getResponseTimeoutMilliseconds() {
        return responseTimeoutMilliseconds;
    }

    /**
     * The attend setters may be called at any time and in any order. No setter checks whether the
     * stored values agree with each other.
     */
    public void setAttendServerIp(String attendServerIp) {
        this.attendServerIp = attendServerIp;
    }

    public void setAttendStartPort(int attendStartPort) {
        this.attendStartPort = attendStartPort;
    }

    public void setAttendNumberOfPorts(int attendNumberOfPorts) {
        this.attendNumberOfPorts = attendNumberOfPorts;
    }

    public Locale getLocale() {
        return locale;
    }

	public final ItabApiVersion getHighestApiVersion() {
		return highestApiVersion;
	}
}
