/*
 * Feeds ReplyMessageFactory messages parsed from XML in the form the unit sends them, and checks
 * the typed values it reads out. The values covered are session state, scale weights, and stored
 * article weights in both the older single-value shape and the range shape. It also checks the
 * filter that keeps replies and stopping errors. Every message is built by the message helper, so
 * each case also passes through XmlUtil.xmlToMessage.
 */
package se.torrolia.pos.sco.adapter.itab.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.xml.bind.JAXBException;

import org.junit.jupiter.api.Test;

import se.torrolia.pos.sco.adapter.itab.xml.MessageEnvelope;
import se.torrolia.pos.sco.adapter.type.ScoMode;
import se.torrolia.pos.sco.adapter.type.ScoState;
import se.torrolia.pos.sco.adapter.type.SessionState;
import se.torrolia.pos.sco.adapter.type.StoredItemWeight;
import se.torrolia.pos.sco.adapter.type.TunnelProcessing;
import se.torrolia.pos.sco.adapter.type.Weight;
import se.torrolia.pos.sco.adapter.type.WeightRange;

class ReplyMessageFactoryTest {

    @Test
    void readsSessionState() throws JAXBException {
        // Upper-case values map straight onto the enum constants, and the blocked flag of ScoState
        // follows system_blocked.
        MessageEnvelope.Message message = message("Session state", "<state>PAY</state><mode>SCO</mode>"
                + "<occupied>true</occupied><system_blocked>true</system_blocked><tunnel_processing>RUNNING</tunnel_processing>");
        ScoState state = ReplyMessageFactory.getScoState(message);
        assertEquals(SessionState.PAY, state.getSessionState());
        assertEquals(ScoMode.SCO, state.getScoMode());
        assertEquals(TunnelProcessing.RUNNING, state.getTunnelProcessing());
        assertTrue(state.isBlocked());
        assertTrue(ReplyMessageFactory.isOccupied(message));
        assertTrue(ReplyMessageFactory.isSystemBlocked(message));

        // Case and spaces do not matter; without tunnel_processing and system_blocked: paused, not blocked.
        MessageEnvelope.Message plain = message("Session state",
                "<state>closed</state><mode>Manual calibration</mode><occupied>false</occupied>");
        ScoState plainState = ReplyMessageFactory.getScoState(plain);
        assertEquals(SessionState.CLOSED, plainState.getSessionState());
        assertEquals(ScoMode.MANUAL_CALIBRATION, plainState.getScoMode());
        assertEquals(TunnelProcessing.PAUSED, plainState.getTunnelProcessing());
        assertFalse(plainState.isBlocked());
        assertFalse(ReplyMessageFactory.isOccupied(plain));
    }

    @Test
    void readsWeight() throws JAXBException {
        // Scale values arrive as plain integers in the element text, and a zero second scale reads
        // back as 0.
        Weight weight = ReplyMessageFactory.getWeight(
                message("Weight", "<weight_scale_1>1250</weight_scale_1><weight_scale_2>0</weight_scale_2>"));
        assertEquals(1250, weight.getWeightScale1());
        assertEquals(0, weight.getWeightScale2());
    }

    @Test
    void readsStoredArticleWeight() throws JAXBException {
        MessageEnvelope.Message message = message("Stored article weight", "<article_barcode>7310865004703</article_barcode>"
                + "<mean_weight>320</mean_weight><standard_deviation>6</standard_deviation>"
                + "<weight_range><min>300</min><max>340</max></weight_range>"
                + "<weight_range><min>610</min><max>670</max></weight_range>");
        // One message serves both readers; the older reader takes the barcode, mean weight and
        // standard deviation.
        StoredItemWeight legacy = ReplyMessageFactory.getStoredItemWeight(message);
        assertEquals("7310865004703", legacy.getBarcode());
        assertEquals(320, legacy.getMeanWeight());
        assertEquals(6, legacy.getStandardDeviation());

        // The range reader keeps every weight_range element in document order, here 300 to 340 and
        // then 610 to 670.
        List<WeightRange> ranges = ReplyMessageFactory.getStoredItemWeightV51(message).getWeightRanges();
        assertEquals(2, ranges.size());
        assertEquals(300, ranges.get(0).getMin());
        assertEquals(670, ranges.get(1).getMax());
        // With no weight_range element at all the list is null, not empty, so code that reads it
        // has to allow for null.
        assertNull(ReplyMessageFactory.getStoredItemWeightV51(
                message("Stored article weight", "<article_barcode>1</article_barcode>")).getWeightRanges());
    }

    @Test
    void keepsRepliesAndStoppingErrors() throws JAXBException {
        // Replies such as Weight count, and so does a status message like Tunnel processing
        // paused. An Error counts only for some error ids: OVERLOAD does and INC does not. An
        // unrelated event such as Arm moved does not count.
        assertTrue(ReplyMessageFactory.isReplyOrStoppingErrorMessage(message("Weight", "")));
        assertTrue(ReplyMessageFactory.isReplyOrStoppingErrorMessage(message("Tunnel processing paused", "")));
        assertTrue(ReplyMessageFactory.isReplyOrStoppingErrorMessage(message("Error", "<error_id>OVERLOAD</error_id>")));
        assertFalse(ReplyMessageFactory.isReplyOrStoppingErrorMessage(message("Error", "<error_id>INC</error_id>")));
        assertFalse(ReplyMessageFactory.isReplyOrStoppingErrorMessage(message("Arm moved", "")));
    }

    /**
     * A message from the unit as it comes over the wire.
     */
    static MessageEnvelope.Message message(String type, String parameters) throws JAXBException {
        // The id is always 9 and the interface version always 4.0. Type and parameters are pasted
        // into the XML unescaped, so each caller passes parameters as well-formed element
        // fragments.
        return XmlUtil.xmlToMessage("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ITAB_SCO>"
                + "<interface_version>4.0</interface_version><message><id>9</id><type>" + type + "</type>"
                + "<parameters>" + parameters + "</parameters></message></ITAB_SCO>").getMessage();
    }
}
