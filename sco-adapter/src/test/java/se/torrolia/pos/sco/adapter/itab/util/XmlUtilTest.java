/*
 * Checks XmlUtil in both directions. It splits a stream that carries several documents, tells
 * message documents from response documents, and converts envelopes to XML and back. The envelopes
 * come from MessageFactory and ResponseFactory, so their ids, types and versions are checked as
 * read back from the XML, not from the objects.
 */
package se.torrolia.pos.sco.adapter.itab.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.xml.bind.JAXBException;

import org.junit.jupiter.api.Test;

import se.torrolia.pos.sco.adapter.itab.xml.MessageEnvelope;
import se.torrolia.pos.sco.adapter.itab.xml.MessageFactory;
import se.torrolia.pos.sco.adapter.itab.xml.ResponseEnvelope;
import se.torrolia.pos.sco.adapter.itab.xml.ResponseFactory;

class XmlUtilTest {

    /**
     * These are minimal documents without an XML declaration, and the splitter has to return each
     * one exactly as given.
     */
    private static final String MESSAGE = "<ITAB_SCO><interface_version>4.0</interface_version>"
            + "<message><id>40</id><type>Arm moved</type></message></ITAB_SCO>";
    private static final String RESPONSE = "<ITAB_SCO><interface_version>1.8</interface_version>"
            + "<response><id>2</id><result>ack</result></response></ITAB_SCO>";

    @Test
    void separatesDocumentsAndTellsMessagesFromResponses() {
        // Newlines before, between and after the documents, including an empty line at the end,
        // produce no extra entries.
        assertArrayEquals(new String[] { MESSAGE, RESPONSE },
                XmlUtil.separateXmlDocuments("\n" + MESSAGE + "\n" + RESPONSE + "\n\n"));
        assertArrayEquals(new String[] { MESSAGE }, XmlUtil.separateXmlDocuments(MESSAGE));

        assertTrue(XmlUtil.isMessage(MESSAGE));
        assertFalse(XmlUtil.isResponse(MESSAGE));
        assertTrue(XmlUtil.isResponse(RESPONSE));
        assertFalse(XmlUtil.isMessage(RESPONSE));
        // A message element alone is not enough, because a document with another root element
        // counts as neither kind.
        assertFalse(XmlUtil.isMessage("<OTHER><message/></OTHER>"));
        assertFalse(XmlUtil.isResponse("no xml"));
    }

    @Test
    void convertsEnvelopesBothWays() throws JAXBException {
        MessageEnvelope sent = MessageFactory.getSetHighestApiVersion("4.0");
        String xml = XmlUtil.convertToXml(sent, MessageEnvelope.class);
        // Marshalled output starts with the XML declaration, and the reader has to cope with a
        // newline left in front of it.
        assertTrue(xml.startsWith("<?xml"));
        // A separator left over in front of the declaration is trimmed.
        MessageEnvelope read = XmlUtil.xmlToMessage("\n" + xml);
        assertEquals(sent.getMessage().getId(), read.getMessage().getId());
        assertEquals("Set highest api version", read.getMessage().getType());
        assertEquals("4.0", read.getMessage().getParameters().getHighestApiVersion());
        // The non-barcode message is wrapped with interface version 1.10 in its envelope.
        assertTrue(XmlUtil.convertToXml(MessageFactory.getNonBarcode(), MessageEnvelope.class)
                .contains("<interface_version>1.10</interface_version>"));

        String ack = XmlUtil.convertToXml(ResponseFactory.getResponse("Ack", 5), ResponseEnvelope.class);
        assertEquals(5, XmlUtil.xmlToResponse(ack).getResponse().getId());
        // The result passed in as Ack reads back as ack, so it is lower-cased somewhere on the way
        // to XML.
        assertEquals("ack", XmlUtil.xmlToResponse(ack).getResponse().getResult());
    }
}
