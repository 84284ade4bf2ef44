package se.torrolia.pos.sco.adapter.itab.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.sco.adapter.itab.xml.MessageEnvelope;
import se.torrolia.pos.sco.adapter.itab.xml.ResponseEnvelope;

/**
 * Converts between the ITAB_SCO XML documents and their envelopes. Messages and responses share the root element
 * ITAB_SCO, so each envelope class has its own JAXB context.
 */
public class XmlUtil {

    private static final Logger log = LoggerFactory.getLogger(XmlUtil.class);

    /**
     * Matched exactly and case-sensitively, so a closing tag written with inner whitespace does
     * not split the text.
     */
    private static final String END_TAG = "</ITAB_SCO>";

    /**
     * Creating a context is slow, so each is created once; marshallers and unmarshallers are not thread safe and
     * are created per call.
     */
    private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

    private XmlUtil() {
    }

    /**
     * The envelope as an XML document, with an XML declaration.
     */
    public static <T> String convertToXml(T obj, Class<T> cls) throws JAXBException {
        StringWriter writer = new StringWriter();
        // The marshaller is created per call because marshallers are not thread safe. The default
        // marshaller writes the XML declaration.
        getContext(cls).createMarshaller().marshal(obj, writer);
        return writer.toString();
    }

    public static MessageEnvelope xmlToMessage(String xml) throws JAXBException {
        return fromXml(xml, MessageEnvelope.class);
    }

    public static ResponseEnvelope xmlToResponse(String xml) throws JAXBException {
        return fromXml(xml, ResponseEnvelope.class);
    }

    /**
     * Splits text into its documents, each ending with the closing ITAB_SCO tag. Whitespace between them is
     * dropped; a trailing piece without a closing tag is kept as it is.
     */
    public static String[] separateXmlDocuments(String text) {
        List<String> documents = new ArrayList<>();
        int start = 0;
        // Each closing tag ends one document. Searching again from just past the tag lets several
        // documents in one read be found in turn.
        int end = text.indexOf(END_TAG);
        while (end >= 0) {
            // For "<ITAB_SCO>a</ITAB_SCO> <ITAB_SCO>b" this keeps the first document whole and
            // leaves start at the space.
            addIfNotBlank(documents, text.substring(start, end + END_TAG.length()));
            start = end + END_TAG.length();
            end = text.indexOf(END_TAG, start);
        }
        // The remainder is either blank and dropped, or an unfinished document kept for the
        // caller. Empty text gives an empty array.
        addIfNotBlank(documents, text.substring(start));
        return documents.toArray(new String[0]);
    }

    /**
     * True if the document is an envelope carrying a message.
     */
    public static boolean isMessage(String document) {
        try {
            // Messages and responses share the root element, so a response may unmarshal here as
            // an envelope whose message is null. That case counts as not a message.
            return xmlToMessage(document).getMessage() != null;
        } catch (JAXBException e) {
            // A failed parse is an expected answer here, so it is logged at debug only.
            log.debug("Not a message: " + document + " (" + e + ")");
            return false;
        }
    }

    /**
     * True if the document is an envelope carrying a response.
     */
    public static boolean isResponse(String document) {
        try {
            // Like isMessage, a message document may parse with a null response, and that gives
            // false.
            return xmlToResponse(document).getResponse() != null;
        } catch (JAXBException e) {
            log.debug("Not a response: " + document + " (" + e + ")");
            return false;
        }
    }

    private static void addIfNotBlank(List<String> documents, String piece) {
        String document = piece.trim();
        if (!document.isEmpty()) {
            documents.add(document);
        }
    }

    /**
     * The text is trimmed first: anything before the XML declaration, such as a separator left over from the
     * previous document, would break the parser.
     */
    private static <T> T fromXml(String xml, Class<T> cls) throws JAXBException {
        // The cast only checks the result type. A root element that does not match the class makes
        // unmarshal throw JAXBException.
        return cls.cast(getContext(cls).createUnmarshaller().unmarshal(new StringReader(xml.trim())));
    }

    private static JAXBContext getContext(Class<?> cls) throws JAXBException {
        // Keyed by envelope class, so MessageEnvelope and ResponseEnvelope never share a context.
        JAXBContext context = CONTEXTS.get(cls);
        if (context == null) {
            context = JAXBContext.newInstance(cls);
            CONTEXTS.put(cls, context);
        }
        return context;
    }
}
