package se.torrolia.pos.sco.adapter.itab.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import se.torrolia.pos.sco.adapter.itab.xml.MessageEnvelope;
import se.torrolia.pos.sco.adapter.itab.xml.MessageEnvelope.Message.Parameters;
import se.torrolia.pos.sco.adapter.type.ScoError;
import se.torrolia.pos.sco.adapter.type.ScoMode;
import se.torrolia.pos.sco.adapter.type.ScoState;
import se.torrolia.pos.sco.adapter.type.SessionState;
import se.torrolia.pos.sco.adapter.type.StoredItemWeight;
import se.torrolia.pos.sco.adapter.type.StoredItemWeightV3Dot8;
import se.torrolia.pos.sco.adapter.type.SystemInfo;
import se.torrolia.pos.sco.adapter.type.Weight;

/**
 * Reads the unit's replies, the messages it sends in answer to a request of the adapter.
 */
public class ReplyMessageFactory {

    /**
     * The replies the adapter waits for, and the replies a "Valid article" can produce.
     */
    private static final List<String> REPLY_TYPES = Arrays.asList(MessageEnvelope.SESSIONSTATE,
            MessageEnvelope.WEIGHT, MessageEnvelope.SYS_INFO, MessageEnvelope.STORED_WEIGHT,
            MessageEnvelope.TUNNEL_PROCESSING_PAUSED, MessageEnvelope.ARTICLE_HANDLED,
            MessageEnvelope.ARTICLE_NOT_HANDLED_TIMEOUT);

    /**
     * The error that stops the handling of an article.
     */
    private static final String STOPPING_ERROR = ScoError.OVERLOAD.name();

    /**
     * Only static readers here, so the class is never instantiated.
     */
    private ReplyMessageFactory() {
    }

    /**
     * The state of a "Session state" reply. State and mode are read without regard to case, with spaces as
     * underscores; a missing tunnel_processing counts as PAUSED and a missing system_blocked as not blocked.
     */
    public static ScoState getScoState(MessageEnvelope.Message message) {
        // A missing parameters element makes this null, and the calls below then throw
        // NullPointerException.
        Parameters parameters = message.getParameters();
        // A null state or mode throws in toConstantName. Text that names no constant after
        // conversion makes valueOf throw IllegalArgumentException; " waiting  " would need a
        // constant named WAITING.
        return new ScoState(SessionState.valueOf(toConstantName(parameters.getState())),
                ScoMode.valueOf(toConstantName(parameters.getMode())), parameters.getTunnelProcessing(),
                Boolean.TRUE.equals(parameters.isSystemBlocked()));
    }

    /**
     * Whether a "Session state" reply says the unit is occupied; the reply must carry the occupied element.
     */
    public static boolean isOccupied(MessageEnvelope.Message message) {
        // Throws NullPointerException when the reply has no parameters or the occupied element is
        // absent.
        return message.getParameters().isOccupied();
    }

    /**
     * An absent system_blocked counts as not blocked, but a missing parameters element still
     * throws NullPointerException.
     */
    public static boolean isSystemBlocked(MessageEnvelope.Message message) {
        return Boolean.TRUE.equals(message.getParameters().isSystemBlocked());
    }

    /**
     * The scale readings of a "Weight" reply; it must carry both weight_scale_1 and weight_scale_2.
     */
    public static Weight getWeight(MessageEnvelope.Message message) {
        // Both getters unbox, so a missing scale reading throws NullPointerException here rather
        // than giving a null weight.
        Parameters parameters = message.getParameters();
        return new Weight(parameters.getWeightScale1(), parameters.getWeightScale2());
    }

    /**
     * Absent elements reach SystemInfo as null; nothing here is checked.
     */
    public static SystemInfo getSystemInfo(MessageEnvelope.Message message) {
        Parameters parameters = message.getParameters();
        return new SystemInfo(parameters.getSystemType(), parameters.getDriverVersion(), parameters.getDatabase());
    }

    /**
     * The mean weight and standard deviation of a "Stored article weight" reply; it must carry both.
     */
    public static StoredItemWeight getStoredItemWeight(MessageEnvelope.Message message) {
        // The barcode may be null, but a missing mean_weight or standard_deviation throws
        // NullPointerException while unboxing.
        Parameters parameters = message.getParameters();
        return new StoredItemWeight(parameters.getArticleBarcode(), parameters.getMeanWeight(),
                parameters.getStandardDeviation());
    }

    /**
     * The weight ranges of a "Stored article weight" reply, null if it has none.
     */
    public static StoredItemWeightV3Dot8 getStoredItemWeightV51(MessageEnvelope.Message message) {
        // The list comes as read: null when no weight_range elements were present, never an empty
        // list from the XML.
        Parameters parameters = message.getParameters();
        return new StoredItemWeightV3Dot8(parameters.getArticleBarcode(), parameters.getWeightRanges());
    }

    /**
     * Whether the message is kept for a caller waiting for a reply: a reply type, or an "Error" that stops the
     * handling of an article.
     */
    public static boolean isReplyOrStoppingErrorMessage(MessageEnvelope.Message message) {
        // The type must equal one of the constants exactly, case and spacing included.
        if (REPLY_TYPES.contains(message.getType())) {
            return true;
        }
        // Parameters is checked first because an error without parameters would otherwise throw.
        // error_id must equal the enum constant name exactly.
        return MessageEnvelope.ERROR.equals(message.getType()) && message.getParameters() != null
                && STOPPING_ERROR.equals(message.getParameters().getErrorId());
    }

    /**
     * Locale.ROOT keeps upper-casing independent of the platform locale, so an "i" always becomes
     * "I".
     */
    private static String toConstantName(String text) {
        return text.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
    }
}
