package se.torrolia.pos.sco.adapter.itab.xml;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for anonymous complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="interface_version" type="{http://www.w3.org/2001/XMLSchema}decimal"/&gt;
 *         &lt;element name="response"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *                   &lt;element name="result" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "interfaceVersion",
        "response"
})
@XmlRootElement(name = "ITAB_SCO")
public class ResponseEnvelope {

    // Marshalled as the interface_version element. BigDecimal keeps the version's decimal digits
    // exactly as given.
    @XmlElement(name = "interface_version", required = true)
    protected BigDecimal interfaceVersion;
    // The response element is required by the schema, so an envelope with a null response does not
    // match it.
    @XmlElement(required = true)
    protected ResponseEnvelope.Response response;

    /**
     * Gets the value of the interfaceVersion property.
     *
     * @return possible object is
     * {@link java.math.BigDecimal }
     */
    public BigDecimal getInterfaceVersion() {
        // Returns the version read from the XML. Nothing here checks it against the versions this
        // adapter sends.
        return interfaceVersion;
    }

    /**
     * Gets the value of the response property.
     *
     * @return possible object is
     * {@link ResponseEnvelope.Response }
     */
    public ResponseEnvelope.Response getResponse() {
        return response;
    }

    /**
     * Sets the value of the interfaceVersion property.
     *
     * @param value allowed object is {@link java.math.BigDecimal }
     */
    public void setInterfaceVersion(BigDecimal value) {
        this.interfaceVersion = value;
    }

    /**
     * Sets the value of the response property.
     *
     * @param value allowed object is {@link ResponseEnvelope.Response }
     */
    public void setResponse(ResponseEnvelope.Response value) {
        this.response = value;
    }

    /**
     * Java class for anonymous complex type.
     * <p>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
     *         &lt;element name="result" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "id",
            "result"
    })
    public static class Response {

        // This is a primitive int, so a missing id element reads as 0 rather than null.
        protected int id;
        // The result is required and is compared as text. ResponseFactory always writes it in
        // lower case.
        @XmlElement(required = true)
        protected String result;

        /**
         * Gets the value of the id property.
         */
        public int getId() {
            return id;
        }

        /**
         * Gets the value of the result property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getResult() {
            return result;
        }

        /**
         * Sets the value of the id property.
         */
        public void setId(int value) {
            this.id = value;
        }

        /**
         * Sets the value of the result property.
         *
         * @param value allowed object is {@link String }
         */
        public void setResult(String value) {
            this.result = value;
        }

    }

}
