/*
 * Maps XML messages, incoming and outgoing, to Java objects through JAXB annotations. An ITAB_SCO
 * root element holds an interface_version and one message. The message holds an id, an optional
 * ref_id, a type text and a parameters block. Every class uses field access, so JAXB reads and
 * writes the fields directly; the getters and setters play no part in the mapping and serve only
 * the Java code that uses these objects. Parameters is the union of all fields any message type
 * may carry, and each element a given message lacks stays null after unmarshalling.
 */
package se.torrolia.pos.sco.adapter.itab.xml;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import se.torrolia.pos.sco.adapter.type.ArticleInfo;
import se.torrolia.pos.sco.adapter.type.TunnelProcessing;
import se.torrolia.pos.sco.adapter.type.WeightRange;

/**
 * <p>
 * Defines the XML envelope for all incoming and outgoing messages.
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "interfaceVersion", "message" })
@XmlRootElement(name = "ITAB_SCO")
public class MessageEnvelope {

	//@formatter:off
	// These are the constant values of the types that the envelope can contain.
	public static final String VALID_ARTICLE = "Valid article";
	// Static constants are never bound by JAXB, so they add nothing to the XML. String.equals on
	// these values is case- and space-sensitive, so for example "Article Identified" does not
	// equal "Article identified".
	public static final String NONBARCODE = "Non barcoded";
	public static final String ABORT_NONBARCODE = "Abort non barcoded";
	public static final String STARTSESSION_TYPE = "Start session";
	public static final String ENTERCASHIERMODE = "Cashier enter";
	public static final String ENDCASHIERMODE = "Cashier end";
	public static final String ENDSESSION = "End session";
	public static final String PAYSESSION = "Pay session";
	public static final String GETSESSIONSTATE = "Get session state";
    public static final String ARTICLE_HANDLED = "Article handled";
    public static final String ARTICLE_NOT_HANDLED_TIMEOUT = "Article not handled timeout";
    public static final String ARTICLE_REMINDER = "Article reminder";
    public static final String ARM_MOVED = "Arm moved";
    public static final String SESSIONSTATE = "Session state";
    public static final String RESUME = "Resume";
    public static final String ABUSE_ALERT = "Abuse alert";
    public static final String ERROR = "Error";
    public static final String AUTO_RESUME = "Auto resume";
    public static final String MOVE_ALL_BELTS = "Move all belts";
    public static final String STOP_ALL_BELTS = "Stop move all belts";
    public static final String MOVE_ARM = "Move divider arm";
    public static final String REMOVE_WEIGHT = "Remove weight";
    public static final String GETWEIGHT = "Get weight";
    // GET_STOREDWEIGHT and GET_STORED_WEIGHT further down hold the same text. A type string equal
    // to one is equal to the other, and a switch using both as case labels would not compile
    // because the labels are duplicate constants.
    public static final String GET_STOREDWEIGHT = "Get stored article weight";
    public static final String TARE = "Tare";
    public static final String GET_SYSINFO = "Get system info";
    public static final String WEIGHT = "Weight";
    public static final String GET_STORED_WEIGHT = "Get stored article weight";
    public static final String STORED_WEIGHT = "Stored article weight";
    public static final String SYS_INFO = "System info";
    public static final String SYS_STATUS = "System status";
    public static final String SET_MASTER_DB = "Set master database";
    public static final String SET_SERIAL_PORT_MF = "Set serial port mf";
	public static final String SET_SERIAL_PORT_TF = "Set serial ports tf";
	public static final String SET_SERIAL_PORT_LIGHTTOWER = "Set serial port light tower";
	// ENDPAYSESSION holds the text "Abort pay session", not "End pay session", so look it up by
	// its value rather than by its name.
	public static final String ENDPAYSESSION = "Abort pay session";
	public static final String SET_EAN_COUNTRY = "Set ean country";
	public static final String SIGN_ON = "Sign on";
	public static final String SIGN_OFF = "Sign off";
	public static final String HELP = "Help";
	public static final String HELP_END = "Help end";
	public static final String REMOTE_AGE_ACCEPTED = "Remote age accepted";
	public static final String REMOTE_RESUME = "Remote resume";
	public static final String AGE_ACCEPTED = "Age accepted";
	public static final String REMOVE_ARTICLE = "Remove article";
	public static final String LIGHT_ON = "Light on";
	public static final String LIGHT_OFF = "Light off";
	public static final String SET_HIGHEST_API_VERSION = "Set highest api version";
	public static final String SET_ATTEND_SERVER = "Set attend server";
	public static final String POS_STATUS = "POS status";
	public static final String START_TUNNEL_PROCESSING = "Start tunnel processing";
	public static final String PAUSE_TUNNEL_PROCESSING = "Pause tunnel processing";
	public static final String ARTICLE_IDENTIFIED = "Article Identified";
	public static final String MANUAL_SELECTION_NEEDED = "Manual selection needed";
	public static final String ARTICLE_SELECTED = "Article selected";
    public static final String INVALID_ARTICLE = "Invalid article";
    public static final String WEIGHT_PRICED_ARTICLE_CONFIRMED = "Weight priced article confirmed";
    public static final String ATTENDANT_WEIGHT_ACCEPTED = "Attendant weight accepted";
    // The text is the single word "Abort". It equals only a type that is exactly "Abort", not
    // "Abort non barcoded" (ABORT_NONBARCODE).
    public static final String ABORT_MANUAL_IDENTIFICATION = "Abort";
    public static final String LEARNING_ENTER = "Learning enter";
    public static final String LEARNING_END = "Learning end";
    public static final String MANUAL_CALIBRATION_ENTER = "Manual calibration enter";
    public static final String MANUAL_CALIBRATION_END = "Manual calibration end";
    public static final String RESET_MANUAL_CALIBRATION = "Reset manual calibration";
    public static final String SYSTEM_RESTART = "System restart";
    public static final String INFEED_BELT_PAUSE = "Infeed belt pause";
    public static final String INFEED_BELT_CONTINUE = "Infeed belt continue";
    public static final String MANUAL_WEIGHT_PRICE_CONFIRMATION = "Manual weight price confirmation";
    public static final String ATTENDANT_WEIGHT_VERIFICATION = "Attendant weight verification";
    public static final String TUNNEL_PROCESSING_PAUSED = "Tunnel processing paused";
    public static final String LEARNED = "Learned";
    public static final String CALIBRATED = "Calibrated";
    public static final String AUTO_CALIBRATING = "Auto calibrating";
    public static final String AUTO_CALIBRATING_DONE = "Auto calibrating done";
    public static final String SCO_INITIATION_START = "SCO initiation start";
    public static final String SCO_INITIATION_END = "SCO initiation end";
    public static final String REMOTE_ACCEPT_WEIGHT = "Remote accept weight";
    public static final String ARTICLE_CANCELED = "Article canceled";
    public static final String CANCEL_VALID_ARTICLE = "Cancel valid article";
    public static final String START_AGE_CHECK = "Start age check";
    public static final String AGE_NOT_ACCEPTED = "Age not accepted";

    //@formatter:on

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "id", "refId", "type", "parameters" })
    public static class Message {

        // This is a primitive int, so it is always marshalled, as 0 when never set. An incoming
        // message without an id element also leaves it at 0. With no @XmlElement, the element name
        // is the field name, id.
        protected int id;

        // Boxed so it can be absent. A null refId writes no ref_id element, and an incoming
        // message without one leaves it null.
        @XmlElement(name = "ref_id")
        protected Integer refId;

        // required only marks the element in a generated schema. Nothing here stops type from
        // being null in memory, for example on a Message built without setType().
        @XmlElement(required = true)
        protected String type;

        // An incoming message without a parameters element leaves this null, so getParameters()
        // returns null rather than an empty Parameters.
        @XmlElement(required = true)
        protected Parameters parameters;

        /**
         * The message id.
         */
        public int getId() {
            return id;
        }

        /**
         * The id of the referenced message.
         */
        public Integer getRefId() {
            return refId;
        }

        // Pass null to leave ref_id out of the marshalled output entirely.
        public void setRefId(Integer value) {
            this.refId = value;
        }

        public Parameters getParameters() {
            return parameters;
        }

        public String getType() {
            return type;
        }

        public void setId(int value) {
            this.id = value;
        }

        public void setParameters(Parameters value) {
            this.parameters = value;
        }

        public void setType(String value) {
            this.type = value;
        }

        @Override
        public String toString() {
            // refId is not part of this text, so logs built from it show only id, type and the
            // nested Parameters text.
            return "Message [id=" + id + ", type=" + type + ", parameters=" + parameters + "]";
        }

        /**
         * Defines all parameters that the message might carry.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "operatorId", "articleBarcode", "articleName", "weightSuppression",
                "lowWeight", "weightPriced", "weight", "weightTolerance", "age", "ageLevel", "verificationType",
                "bypass", "mode", "count", "state", "occupied", "abuseType", "errorId", "weightScale1", "weightScale2",
                "meanWeight", "standardDeviation", "weightRanges", "systemType", "driverVersion", "database",
                "statusId", "status", "statusDetails", "systemBlocked", "tunnelProcessing", "clearTunnel", "ipNumber",
                "scalePort", "lightTowerPort", "controlboardPort", "lightcurtainPort", "countryCode", "attention",
                "accept", "color", "flash", "apiVersion", "receiptId", "startPortNumber", "numberOfPorts",
                "selectionType", "url", "articleInfos", "thumbnail", "storedWeight", "nir", "vis", "result",
                "lightCurtain", "picture", "tunnelBarcode", "mandatoryScansRemaining", "calibrationPicture", "angle",
                "redLow", "redHigh", "greenLow", "greenHigh", "blueLow", "blueHigh", "weightAccepted" })
        public static class Parameters {

            // The propOrder list above fixes the element order when marshalling. With field
            // access, JAXB requires it to name every non-static field of the class. A field added
            // here without a matching propOrder entry, or an entry with no field, makes JAXB
            // reject the class when the context is created.
            @XmlElement(name = "operator_id")
            protected Integer operatorId;

            // Each @XmlElement name is what appears in the XML, for example article_barcode.
            // propOrder lists the Java field names instead.
            @XmlElement(name = "article_barcode")
            protected String articleBarcode;

            @XmlElement(name = "article_name")
            protected String articleName;

            @XmlElement(name = "weight_suppression")
            protected Boolean weightSuppression;

            @XmlElement(name = "weight_priced")
            protected Boolean weightPriced;

            @XmlElement
            protected Integer weight;

            // The tolerance is kept as text, not a number, so whatever format the sender uses
            // passes through without being parsed.
            @XmlElement(name = "weight_tolerance")
            protected String weightTolerance;
            // age, bypass and occupied carry no annotation. Field access still binds them, under
            // their Java field names as element names.
            protected Boolean age;

            @XmlElement(name = "age_level")
            protected Integer ageLevel;

            @XmlElement(name = "verification_type")
            protected String verificationType;

            protected Boolean bypass;

            @XmlElement(name = "count")
            protected Integer count;

            @XmlElement
            protected String mode;

            @XmlElement
            protected String state;
            protected Boolean occupied;

            @XmlElement(name = "abuse_type")
            protected String abuseType;

            @XmlElement(name = "error_id")
            protected String errorId;

            @XmlElement(name = "weight_scale_1")
            protected Integer weightScale1;

            @XmlElement(name = "weight_scale_2")
            protected Integer weightScale2;

            @XmlElement(name = "mean_weight")
            protected Integer meanWeight;

            @XmlElement(name = "standard_deviation")
            protected Integer standardDeviation;

            // There is no wrapper element: each weight_range element directly inside parameters
            // becomes one list entry, in document order. When none are present the list stays
            // null, not empty. There is no setter, so only unmarshalling fills it.
            @XmlElement(name = "weight_range")
            protected List<WeightRange> weightRanges;

            @XmlElement(name = "system_type")
            protected String systemType;

            @XmlElement(name = "driver_version")
            protected String driverVersion;

            @XmlElement
            protected String database;

            @XmlElement(name = "status_id")
            protected String statusId;

            @XmlElement(name = "status")
            protected String status;

            @XmlElement(name = "status_details")
            protected String statusDetails;

            // This is a Boolean wrapper, so an absent element gives null rather than false, and
            // isSystemBlocked() passes that null on unchanged.
            @XmlElement(name = "system_blocked")
            private Boolean systemBlocked;

            // Kept as raw text and turned into an enum only when getTunnelProcessing() is called,
            // so bad text fails at that call, not during unmarshalling.
            @XmlElement(name = "tunnel_processing")
            private String tunnelProcessing;

            @XmlElement(name = "clear_tunnel")
            private Boolean clearTunnel;

            @XmlElement(name = "ip_number")
            protected String ipNumber;

            @XmlElement(name = "scale_port")
            protected String scalePort;

            @XmlElement(name = "light_tower_port")
            protected String lightTowerPort;

            @XmlElement(name = "controlboard_port")
            protected String controlboardPort;

            @XmlElement(name = "lightcurtain_port")
            protected String lightcurtainPort;

            @XmlElement(name = "country_code")
            protected String countryCode;

            // Although declared here, lowWeight is sixth in propOrder. When marshalled it
            // therefore follows weight_suppression, whatever the field's position in the class.
            @XmlElement(name = "low_weight")
            private Boolean lowWeight;

            @XmlElement(name = "attention")
            private Boolean attention;

            @XmlElement(name = "accept")
            private Boolean accept;

            @XmlElement(name = "color")
            private String color;

            @XmlElement(name = "flash")
            private Boolean flash;

            @XmlElement(name = "api_version")
            private String apiVersion;

            @XmlElement(name = "receipt_id")
            private String receiptId;

            @XmlElement(name = "start_port_number")
            private Integer startPortNumber;

            @XmlElement(name = "number_of_ports")
            private Integer numberOfPorts;

            @XmlElement(name = "selection_type")
            private String selectionType;

            // The Java name url differs from the element name url_video_stream. propOrder has to
            // use url.
            @XmlElement(name = "url_video_stream")
            private String url;

            // Like weightRanges, these are repeated article_info elements with no wrapper. The
            // list is null when none arrive and is filled only by unmarshalling.
            @XmlElement(name = "article_info")
            private List<ArticleInfo> articleInfos;

            // Image-like values such as thumbnail, picture, nir, vis and calibration_picture are
            // plain strings. Nothing in this class decodes or checks their content.
            @XmlElement(name = "thumbnail")
            private String thumbnail;

            @XmlElement(name = "stored_weight")
            private Integer storedWeight;

            @XmlElement(name = "result")
            private String result;

            @XmlElement(name = "nir")
            private String nir;

            @XmlElement(name = "vis")
            private String vis;

            @XmlElement(name = "picture")
            private String picture;

            @XmlElement(name = "light_curtain")
            private String lightCurtain;

            @XmlElement(name = "tunnel_barcode")
            private String tunnelBarcode;

            @XmlElement(name = "mandatory_scans_remaining")
            private Integer mandatoryScansRemaining;

            @XmlElement(name = "calibration_picture")
            private String calibrationPicture;

            // The Float fields stay null when their elements are absent, and the boxed getters
            // below return that null as is.
            @XmlElement(name = "angle")
            private Float angle;

            @XmlElement(name = "red_low")
            private Float redLow;

            @XmlElement(name = "red_high")
            private Float redHigh;

            @XmlElement(name = "green_low")
            private Float greenLow;

            @XmlElement(name = "green_high")
            private Float greenHigh;

            @XmlElement(name = "blue_low")
            private Float blueLow;

            @XmlElement(name = "blue_high")
            private Float blueHigh;

            // weight_accepted is held as text, unlike accept and the other flags, which are
            // Boolean.
            @XmlElement(name = "weight_accepted")
            private String weightAccepted;

            /**
             * The abuse type.
             */
            public String getAbuseType() {
                return abuseType;
            }

            /**
             * The age check status.
             */
            public Boolean getAge() {
                return age;
            }

            /**
             * The age level.
             */
            public Integer getAgeLevel() {
                return ageLevel;
            }

            /**
             * The age verification type.
             */
            public String getVerificationType() {
                return verificationType;
            }

            /**
             * The article name.
             */
            public String getArticleName() {
                return articleName;
            }

            /**
             * The barcode data.
             */
            public String getArticleBarcode() {
                return articleBarcode;
            }

            /**
             * The bypass condition.
             */
            public Boolean getBypass() {
                return bypass;
            }

            /**
             * Low weight or not.
             */
            public Boolean getLowWeight() {
                return lowWeight;
            }

            /**
             * The control board serial port.
             */
            public String getControlboardPort() {
                return controlboardPort;
            }

            /**
             * The count.
             */
            public Integer getCount() {
                return count;
            }

            /**
             * The database.
             */
            public String getDatabase() {
                return database;
            }

            /**
             * The driver version.
             */
            public String getDriverVersion() {
                return driverVersion;
            }

            /**
             * The error id.
             */
            public String getErrorId() {
                return errorId;
            }

            /**
             * The IP number.
             */
            public String getIpNumber() {
                return ipNumber;
            }

            /**
             * The lightcurtain serial port.
             */
            public String getLightcurtainPort() {
                return lightcurtainPort;
            }

            /**
             * The calculated mean weight.
             */
            public int getMeanWeight() {
                // Returns int from an Integer field by auto-unboxing, so it throws
                // NullPointerException when no mean_weight element arrived. Check that the message
                // type carries it before calling.
                return meanWeight;
            }

            /**
             * The calculated standard deviation.
             */
            public int getStandardDeviation() {
                // Unboxes like getMeanWeight(), so it throws NullPointerException when
                // standard_deviation was absent.
                return standardDeviation;
            }

            public List<WeightRange> getWeightRanges() {
                // Returns the field's own list, or null when no weight_range arrived. Changes made
                // through the returned list change this object.
                return weightRanges;
            }

            /**
             * The current mode.
             */
            public String getMode() {
                return mode;
            }

            /**
             * Number indicating the operator.
             */
            public Integer getOperatorId() {
                return operatorId;
            }

            /**
             * The scale serial port.
             */
            public String getScalePort() {
                return scalePort;
            }

            /**
             * The light tower serial port.
             */
            public String getLightTowerPort() {
                return lightTowerPort;
            }

            /**
             * The state.
             */
            public String getState() {
                return state;
            }

            /**
             * The status details.
             */
            public String getStatusDetails() {
                return statusDetails;
            }

            /**
             * Indicates if the system is blocked.
             */
            public Boolean isSystemBlocked() {
                // Returns the Boolean as is, so the result is null when system_blocked was absent.
                // Using the result directly in an if condition unboxes it and would throw in that
                // case.
                return systemBlocked;
            }

            /**
             * Status of article processing, PAUSED when not set.
             */
            public TunnelProcessing getTunnelProcessing() {
                // Null means the element was absent and maps to PAUSED. Any other text must match
                // an enum constant name exactly, case included, or valueOf throws
                // IllegalArgumentException. For example, "PAUSED" gives TunnelProcessing.PAUSED,
                // while "paused" or " PAUSED" throws.
                if (tunnelProcessing != null) {
                    return TunnelProcessing.valueOf(tunnelProcessing);
                } else {
                    return TunnelProcessing.PAUSED;
                }
            }

            /**
             * Indicates if the tunnel is clear.
             */
            public Boolean clearTunnel() {
                // Named without a get prefix. Because of field access, the method name has no
                // effect on the mapping.
                return clearTunnel;
            }

            /**
             * The status id.
             */
            public String getStatusId() {
                return statusId;
            }

            /**
             * The status for the system.
             */
            public String getStatus() {
                return status;
            }

            /**
             * The system type.
             */
            public String getSystemType() {
                return systemType;
            }

            /**
             * The article weight.
             */
            public Integer getWeight() {
                return weight;
            }

            /**
             * The weight result from scale 1.
             */
            public int getWeightScale1() {
                // Unboxes to int, so it throws NullPointerException when weight_scale_1 was
                // absent.
                return weightScale1;
            }

            /**
             * The weight result from scale 2.
             */
            public int getWeightScale2() {
                // Same unboxing rule as getWeightScale1(): an absent weight_scale_2 throws
                // NullPointerException.
                return weightScale2;
            }

            /**
             * The weight tolerance.
             */
            public String getWeightTolerance() {
                return weightTolerance;
            }

            public Boolean getAttention() {
                return attention;
            }

            /**
             * Accept-indicator.
             */
            public Boolean getAccept() {
                return accept;
            }

            /**
             * The color to display in the lighttower.
             */
            public String getColor() {
                return color;
            }

            /**
             * Indicate if flashing is on.
             */
            public Boolean getFlash() {
                return flash;
            }

            /**
             * Indicate if the system is occupied.
             */
            public boolean isOccupied() {
                // Primitive boolean over a Boolean field: an absent occupied element throws
                // NullPointerException here, where isSystemBlocked() would return null.
                return occupied;
            }

            /**
             * Does the product have a fixed unit price or is it weight priced.
             */
            public boolean isWeightPriced() {
                // Unboxes weightPriced, so it throws NullPointerException when weight_priced was
                // absent or set to null.
                return weightPriced;
            }

            /**
             * Indicate if weight check will be bypassed or not.
             */
            public boolean isWeightSuppression() {
                // Unboxes weightSuppression, with the same NullPointerException when the element
                // was absent.
                return weightSuppression;
            }

            /**
             * Highest api version
             */
            public String getHighestApiVersion() {
                // Reads the api_version element. The getter name differs from the field name
                // apiVersion.
                return apiVersion;
            }

            /**
             * The receipt id.
             */
            public String getReceiptId() {
                return receiptId;
            }

            /**
             * First port number
             */
            public Integer getStartPortNumber() {
                return startPortNumber;
            }

            /**
             * Number of ports
             */
            public Integer getNumberOfPorts() {
                return numberOfPorts;
            }

            /**
             * Selection type
             */
            public String getSelectionType() {
                return selectionType;
            }

            /**
             * The url for the video stream
             */
            public String getUrl() {
                return url;
            }

            /**
             *  List of article information
             */
            public List<ArticleInfo> getArticleInfos() {
                // Returns the field's own list, or null when no article_info elements arrived.
                return articleInfos;
            }

            /**
             * The thumbnail image
             */
            public String getThumbnail() {
                return thumbnail;
            }

            /**
             * Stored article weight
             */
            public Integer getStoredWeight() {
                return storedWeight;
            }

            // This getter and the ones below have no matching setters, so their values come only
            // from unmarshalled XML. On a Parameters built in code they stay null.
            public String getResult() {
                return result;
            }

            public String getNir() {
                return nir;
            }

            public String getVis() {
                return vis;
            }

            public String getPicture() {
                return picture;
            }

            public String getTunnelBarcode() {
                return tunnelBarcode;
            }

            public String getLightCurtain() {
                return lightCurtain;
            }

            public String getCalibrationPicture() {
                return calibrationPicture;
            }

            public Integer getMandatoryScansRemaining() {
                return mandatoryScansRemaining;
            }

            public Float getAngle() {
                return angle;
            }

            public Float getRedLow() {
                return redLow;
            }

            public Float getRedHigh() {
                return redHigh;
            }

            public Float getGreenLow() {
                return greenLow;
            }

            public Float getGreenHigh() {
                return greenHigh;
            }

            public Float getBlueLow() {
                return blueLow;
            }

            public Float getBlueHigh() {
                return blueHigh;
            }

            // Setters only fill fields. On marshalling, each non-null field is written at its
            // propOrder position, and a field left or set to null is omitted.
            public void setSelectionType(final String selectionType) {
                this.selectionType = selectionType;
            }

            public void setAbuseType(String value) {
                this.abuseType = value;
            }

            public void setAge(Boolean age) {
                this.age = age;
            }

            /**
             * Sets the age level
             */
            public void setAgeLevel(Integer ageLevel) {
                this.ageLevel = ageLevel;
            }

            /**
             * Sets the verification type
             */
            public void setVerificationType(String verificationType) {
                this.verificationType = verificationType;
            }

            public void setArticleName(String articleName) {
                this.articleName = articleName;
            }

            public void setArticleBarcode(String value) {
                this.articleBarcode = value;
            }

            public void setBypass(Boolean bypass) {
                this.bypass = bypass;
            }

            public void setLowWeight(Boolean lowWeight) {
                this.lowWeight = lowWeight;
            }

            public void setControlboardPort(String value) {
                this.controlboardPort = value;
            }

            public void setCount(Integer count) {
                this.count = count;
            }

            public void setDatabase(String value) {
                this.database = value;
            }

            public void setDriverVersion(String value) {
                this.driverVersion = value;
            }

            public void setErrorId(String value) {
                this.errorId = value;
            }

            public void setClearTunnel(Boolean value) {
                this.clearTunnel = value;
            }

            public void setIpNumber(String value) {
                this.ipNumber = value;
            }

            public void setLightcurtainPort(String value) {
                this.lightcurtainPort = value;
            }

            public void setMode(String value) {
                this.mode = value;
            }

            // Accepts null, which isOccupied() would later unbox and throw on.
            public void setOccupied(Boolean value) {
                this.occupied = value;
            }

            public void setOperatorId(Integer value) {
                this.operatorId = value;
            }

            public void setScalePort(String value) {
                this.scalePort = value;
            }

            public void setLightTowerPort(String value) {
                this.lightTowerPort = value;
            }

            public void setState(String value) {
                this.state = value;
            }

            public void setStatusDetails(String value) {
                this.statusDetails = value;
            }

            public void setSystemBlocked(Boolean value) {
                this.systemBlocked = value;
            }

            public void setStatusId(String value) {
                this.statusId = value;
            }

            public void setStatus(String value) {
                this.status = value;
            }

            public void setSystemType(String value) {
                this.systemType = value;
            }

            public void setWeight(Integer value) {
                this.weight = value;
            }

            // A null stored here reaches isWeightPriced() as a NullPointerException.
            public void setWeightPriced(Boolean value) {
                this.weightPriced = value;
            }

            public void setWeightScale1(Integer value) {
                this.weightScale1 = value;
            }

            public void setWeightScale2(Integer value) {
                this.weightScale2 = value;
            }

            // A null stored here makes isWeightSuppression() throw on unboxing.
            public void setWeightSuppression(Boolean value) {
                this.weightSuppression = value;
            }

            public void setWeightTolerance(String weightTolerance) {
                this.weightTolerance = weightTolerance;
            }

            // countryCode has no getter, so in this class it is only written to the XML and
            // printed by toString().
            public void setCountryCode(String countryCode) {
                this.countryCode = countryCode;
            }

            /**
             * Sets the attention light.
             */
            public void setAttention(Boolean attention) {
                this.attention = attention;
            }

            /**
             * Sets the accept light.
             */
            public void setAccept(Boolean accept) {
                this.accept = accept;
            }

            /**
             * Sets the color of the TowerLight.
             */
            public void setColor(String color) {
                this.color = color;
            }

            /**
             * Flash the lights.
             */
            public void setFlash(Boolean flash) {
                this.flash = flash;
            }

            /**
             * Highest api version.
             */
            public void setHighestApiVersion(String apiVersion) {
                // Writes the api_version element despite the method name.
                this.apiVersion = apiVersion;
            }

            /**
             * Sets the receipt id.
             */
            public void setReceiptId(String receiptId) {
                this.receiptId = receiptId;
            }

            /**
             * Start port number
             */
            public void setStartPortNumber(Integer startPortNumber) {
                this.startPortNumber = startPortNumber;
            }

            /**
             *Number of ports
             */
            public void setNumberOfPorts(Integer numberOfPorts) {
                this.numberOfPorts = numberOfPorts;
            }

            /**
             * The thumbnail image.
             */
            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
            }

            /**
             * Stored article weight.
             */
            public void setStoredWeight(Integer storedWeight) {
                this.storedWeight = storedWeight;
            }

            /**
             * Sets if weight is accepted or not.
             */
            public void setWeightAccepted(String value) {
                this.weightAccepted = value;
            }

            /**
             * Gets if weight is accepted or not.
             */
            public String getWeightAccepted() {
                return weightAccepted;
            }

            @Override
            public String toString() {
                // Prints a subset of the fields. Article name, mean weight, standard deviation,
                // weight ranges, article infos, stored weight, the image strings and the colour
                // thresholds, among others, do not appear, so log lines built from it omit them.
                return "Parameters [ " + "operatorId=" + operatorId + ", ageLevel" + ageLevel + ", verificationType"
                        + verificationType + ", apiVersuib=" + apiVersion + ", articleBarcode=" + articleBarcode
                        + ", weightSuppression=" + weightSuppression + ", " + "lowWeight=" + lowWeight
                        + ", weightPriced=" + weightPriced + ", weight=" + weight + ", weightTolerance= "
                        + weightTolerance + ", age= " + age + ", bypass= " + bypass + ", mode=" + mode + ", count="
                        + count + ", " + "state=" + state + ", occupied=" + occupied + ", abuseType=" + abuseType
                        + ", errorId=" + errorId + ", " + "weightScale1=" + weightScale1 + ", weightScale2="
                        + weightScale2 + ", " + "systemType=" + systemType + ", driverVersion=" + driverVersion
                        + ", database=" + database + ", " + "statusId=" + statusId + ", status=" + status
                        + ", statusDetails=" + statusDetails + ", systemBlocked=" + systemBlocked + ", clearTunnel="
                        + clearTunnel + ", " + "ipNumber=" + ipNumber + ", scalePort=" + scalePort
                        + ", controlboardPort=" + controlboardPort + ", lightcurtainPort=" + lightcurtainPort + ", "
                        + "attention=" + attention + ", accept=" + accept + ", lightTowerPort=" + lightTowerPort
                        + ", color=" + color + ", flash=" + flash + ", countryCode=" + countryCode + ", receiptId="
                        + receiptId + ", startPortNumber=" + startPortNumber + ", numberOfPorts=" + numberOfPorts
                        + ", weight-accepted=" + weightAccepted + "]";
            }
        }
    }

    // BigDecimal keeps the scale as written, so values read as "1.10" and "1.1" differ under
    // equals but are equal under compareTo.
    @XmlElement(name = "interface_version", required = true)
    protected BigDecimal interfaceVersion;

    // A single field, so each envelope carries one Message, not a list.
    @XmlElement(required = true)
    protected Message message;

    public BigDecimal getInterfaceVersion() {
        return interfaceVersion;
    }

    public Message getMessage() {
        return message;
    }

    // A BigDecimal built from a String keeps the written digits. One built with new
    // BigDecimal(double) can carry binary rounding into the marshalled text.
    public void setInterfaceVersion(BigDecimal value) {
        this.interfaceVersion = value;
    }

    public void setMessage(Message value) {
        this.message = value;
    }

    @Override
    public String toString() {
        // Delegates to Message.toString(), which in turn includes Parameters.toString(), so the
        // whole tree prints on one line, limited to the fields those methods print.
        return "MessageEnvelope [interfaceVersion=" + interfaceVersion + ", message=" + message + "]";
    }

}
