package se.torrolia.stubs.itab;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the ITAB self-checkout unit (MoveFlow, TwinFlow, EasyFlow), a device that is not here: a TCP server
 * on this machine that plays the unit's side of the {@code ITAB_SCO} XML protocol towards the SCO adapter. It keeps
 * only the unit's state that the adapter sets and reads back.
 * <p>
 * Wire: it reads {@code ITAB_SCO} documents, split at the closing tag. For each message it sends a response with the
 * message's id and {@code ack}, or {@code nak} where the state refuses the message, then the reply, if the message
 * asks for one. Each document it writes is followed by one newline. The adapter's responses to the unit's own
 * messages are read and dropped.
 * <ul>
 * <li>Replies: "Get session state" → "Session state" (state, mode, occupied, system_blocked, tunnel_processing);
 * "Get weight" → "Weight" (weight_scale_1, weight_scale_2 in grams); "Get system info" → "System info" (the
 * api_version and master database the adapter set); "Get stored article weight" → "Stored article weight"
 * (article_barcode, the stored weight_range elements, and mean_weight/standard_deviation taken from them:
 * middle and a sixth of the whole span, 0 without ranges); "Pause tunnel processing" → "Tunnel processing paused";
 * "Valid article" → "Article handled" when article handling is on (the customer puts the item down) and the mode is
 * SCO.</li>
 * <li>State: "Start session" CLOSED → OPEN; "Pay session" → PAY; "Abort pay session" PAY → OPEN; "End session"
 * PAY → CLOSED; "Resume" back to the state before an abuse, error or busy spell; "Cashier/Learning/Manual
 * calibration enter" and "... end" set the mode and SCO again; "Start tunnel processing" RUNNING, "Pause tunnel
 * processing" PAUSED; "Remove weight" forgets the article's stored weight; "Tare" zeroes both scales.</li>
 * <li>Nak: the customer's work (sessions, articles, EasyFlow answers) while the state is ABUSE, ERROR,
 * AUTOCALIBRATION or INITIATION; "Start session" unless CLOSED with empty scales, not occupied and not blocked;
 * "Pay session" in PAY; "Abort pay session" and "End session" outside PAY; "Valid article", "Cancel valid article"
 * and "Remove article" outside OPEN; any type named in {@link #setRefused} (a unit that refuses it now). Anything
 * else gets an ack.</li>
 * <li>Unit events ({@link #sendEvent}) also move the state as the unit would: "Abuse alert" ABUSE, "Error" ERROR,
 * "SCO initiation start" INITIATION, "Auto calibrating" AUTOCALIBRATION; "Auto resume", "Remote resume", "SCO
 * initiation end" and "Auto calibrating done" back; "System status" sets system_blocked.</li>
 * </ul>
 * Start: {@code ItabUnitStandIn [port]} (default 8050); it logs each message on standard output and takes these
 * lines on standard input: {@code event <type> [key=value ...]} sends a unit event, e.g. {@code event Abuse alert
 * abuse_type=INC}; {@code weight <g1> [<g2>]}; {@code occupied true|false}; {@code blocked true|false};
 * {@code state <STATE>}; {@code mode <MODE>}; {@code stored <barcode> <min> <max> ...}; {@code handling on|off};
 * {@code nak [<type>]} refuses messages of that type from now on (without a type: none); {@code drop} closes the
 * connections, as a unit that restarts.
 */
public class ItabUnitStandIn {

    private static final String END_TAG = "</ITAB_SCO>";
    private static final Set<String> SESSION_STATES = Set.of("OPEN", "PAY", "CLOSED");
    private static final Set<String> CUSTOMER_WORK = Set.of("Start session", "Pay session", "Abort pay session",
            "End session", "Valid article", "Cancel valid article", "Remove article", "Non barcoded", "Abort",
            "Article selected", "Weight priced article confirmed", "Attendant weight accepted", "Invalid article");

    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final List<String> received = new ArrayList<>();
    private final Map<String, Map<String, String>> lastParameters = new HashMap<>();
    private final Map<String, int[]> storedRanges = new HashMap<>();
    private final Set<String> refused = new HashSet<>();

    private String state = "CLOSED";
    private String stateBeforeStop = "CLOSED";
    private String mode = "SCO";
    private String tunnel = "PAUSED";
    private int weight1;
    private int weight2;
    private boolean occupied;
    private boolean systemBlocked;
    private boolean articleHandling = true;
    private boolean responding = true;
    private boolean replying = true;
    private String apiVersion = "";
    private String database = "";

    public ItabUnitStandIn(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        ItabUnitStandIn unit = new ItabUnitStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8050);
        unit.start();
        System.out.println("ITAB unit stand-in listening on port " + unit.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                unit.command(line.trim().split("\\s+"));
            }
        }
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    clients.add(client);
                    System.out.println("adapter connected");
                    Thread reader = new Thread(() -> serve(client), "itab-unit-client");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "itab-unit-acceptor");
        acceptor.start();
    }

    public void stop() throws IOException {
        server.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Sends a unit event to every connected adapter. Parameters come as name, value pairs; a value is written as it
     * is, so it may hold child elements (weight_range, article_info). A name may repeat.
     */
    public void sendEvent(String type, String... parameters) {
        synchronized (this) {
            switch (type) {
                case "Abuse alert" -> stopFor("ABUSE");
                case "Error" -> stopFor("ERROR");
                case "SCO initiation start" -> stopFor("INITIATION");
                case "Auto calibrating" -> stopFor("AUTOCALIBRATION");
                case "Auto resume", "Remote resume", "SCO initiation end", "Auto calibrating done" -> resume();
                case "System status" -> systemBlocked = Boolean.parseBoolean(value(parameters, "system_blocked"));
                default -> { }
            }
        }
        String event = message(type, (Object[]) parameters);
        System.out.println("-> event " + brief(event));
        for (Socket client : clients) {
            write(client, event);
        }
    }

    /**
     * The types of the messages received so far, in order.
     */
    public synchronized List<String> getReceivedTypes() {
        return List.copyOf(received);
    }

    /**
     * The parameters of the last message of the type, empty if none came.
     */
    public synchronized Map<String, String> getParameters(String type) {
        return lastParameters.getOrDefault(type, Map.of());
    }

    public synchronized String getState() {
        return state;
    }

    public synchronized String getMode() {
        return mode;
    }

    /**
     * What the scales read now, in grams: the customer put goods down or took them away.
     */
    public synchronized void setWeights(int scale1, int scale2) {
        weight1 = scale1;
        weight2 = scale2;
    }

    public synchronized void setOccupied(boolean occupied) {
        this.occupied = occupied;
    }

    public synchronized void setSystemBlocked(boolean systemBlocked) {
        this.systemBlocked = systemBlocked;
    }

    /**
     * Puts the unit in a state of its own, without telling the adapter (e.g. ABUSE found at start-up).
     */
    public synchronized void setState(String state) {
        if (!SESSION_STATES.contains(state)) {
            stopFor(state);
        } else {
            this.state = state;
        }
    }

    public synchronized void setMode(String mode) {
        this.mode = mode;
    }

    public synchronized void setTunnelProcessing(String tunnel) {
        this.tunnel = tunnel;
    }

    /**
     * The weight ranges the unit has learned for an article, as min, max pairs in grams.
     */
    public synchronized void setStoredWeight(String barcode, int... minMaxPairs) {
        storedRanges.put(barcode, minMaxPairs);
    }

    /**
     * Whether the customer puts each validated article down, so the unit reports it handled.
     */
    public synchronized void setArticleHandling(boolean articleHandling) {
        this.articleHandling = articleHandling;
    }

    /**
     * A unit that does not respond reads messages but sends nothing back.
     */
    public synchronized void setResponding(boolean responding) {
        this.responding = responding;
    }

    /**
     * A unit that does not reply still acks or naks each message, but sends none of the replies after it.
     */
    public synchronized void setReplying(boolean replying) {
        this.replying = replying;
    }

    /**
     * The message types the unit refuses from now on, whatever its state; none replaces the earlier ones.
     */
    public synchronized void setRefused(String... types) {
        refused.clear();
        refused.addAll(Arrays.asList(types));
    }

    /**
     * Closes the connections to the adapters, as a unit that restarts or loses its cable; it keeps listening.
     */
    public void dropConnections() throws IOException {
        for (Socket client : clients) {
            client.close();
        }
    }

    private void command(String[] words) {
        switch (words[0]) {
            case "event" -> {
                List<String> type = new ArrayList<>();
                List<String> parameters = new ArrayList<>();
                for (String word : Arrays.copyOfRange(words, 1, words.length)) {
                    if (word.contains("=")) {
                        parameters.addAll(Arrays.asList(word.split("=", 2)));
                    } else {
                        type.add(word);
                    }
                }
                sendEvent(String.join(" ", type), parameters.toArray(new String[0]));
            }
            case "weight" -> setWeights(Integer.parseInt(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 0);
            case "occupied" -> setOccupied(Boolean.parseBoolean(words[1]));
            case "blocked" -> setSystemBlocked(Boolean.parseBoolean(words[1]));
            case "state" -> setState(words[1]);
            case "mode" -> setMode(words[1]);
            case "stored" -> setStoredWeight(words[1],
                    Arrays.stream(words, 2, words.length).mapToInt(Integer::parseInt).toArray());
            case "handling" -> setArticleHandling("on".equals(words[1]));
            case "nak" -> setRefused(words.length > 1 ? new String[] {String.join(" ", Arrays.copyOfRange(words, 1,
                    words.length))} : new String[0]);
            case "drop" -> {
                try {
                    dropConnections();
                } catch (IOException e) {
                    System.out.println("drop failed: " + e);
                }
            }
            default -> System.out.println("unknown command; see the Javadoc of ItabUnitStandIn");
        }
        synchronized (this) {
            System.out.println("state " + state + ", mode " + mode + ", scales " + weight1 + "/" + weight2
                    + ", occupied " + occupied + ", blocked " + systemBlocked);
        }
    }

    private void serve(Socket client) {
        try (Reader in = new InputStreamReader(client.getInputStream())) {
            StringBuilder buffer = new StringBuilder();
            char[] chunk = new char[4096];
            for (int n = in.read(chunk); n >= 0; n = in.read(chunk)) {
                buffer.append(chunk, 0, n);
                for (int end = buffer.indexOf(END_TAG); end >= 0; end = buffer.indexOf(END_TAG)) {
                    String document = buffer.substring(0, end + END_TAG.length()).trim();
                    buffer.delete(0, end + END_TAG.length());
                    try {
                        handle(client, document);
                    } catch (Exception e) {
                        System.out.println("cannot handle " + document + ": " + e);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("connection ended: " + e);
        } finally {
            clients.remove(client);
            System.out.println("adapter disconnected");
        }
    }

    private void handle(Socket client, String document) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(document))).getDocumentElement();
        Element message = child(root, "message");
        if (message == null) {
            return;
        }
        String id = child(message, "id").getTextContent();
        String type = child(message, "type").getTextContent();
        Map<String, String> parameters = new LinkedHashMap<>();
        Element parametersElement = child(message, "parameters");
        for (Node n = parametersElement == null ? null : parametersElement.getFirstChild(); n != null;
                n = n.getNextSibling()) {
            if (n instanceof Element) {
                parameters.put(n.getNodeName(), n.getTextContent());
            }
        }
        String reply;
        boolean ack;
        synchronized (this) {
            received.add(type);
            lastParameters.put(type, parameters);
            System.out.println("<- " + id + " " + type + " " + parameters);
            if (!responding) {
                return;
            }
            ack = !refuses(type);
            reply = ack ? apply(type, parameters) : null;
            reply = replying ? reply : null;
        }
        System.out.println("-> " + id + (ack ? " ack" : " nak") + (reply != null ? ", " + brief(reply) : ""));
        write(client, document("1.8", "<response><id>" + id + "</id><result>" + (ack ? "ack" : "nak")
                + "</result></response>"));
        if (reply != null) {
            write(client, reply);
        }
    }

    private boolean refuses(String type) {
        if (refused.contains(type) || CUSTOMER_WORK.contains(type) && !SESSION_STATES.contains(state)) {
            return true;
        }
        return switch (type) {
            case "Start session" -> !"CLOSED".equals(state) || weight1 != 0 || weight2 != 0 || occupied
                    || systemBlocked;
            case "Pay session" -> "PAY".equals(state);
            case "Abort pay session", "End session" -> !"PAY".equals(state);
            case "Valid article", "Cancel valid article", "Remove article" -> !"OPEN".equals(state);
            default -> false;
        };
    }

    /**
     * Changes the state as the message asks and returns the reply to send after the ack, or null.
     */
    private String apply(String type, Map<String, String> p) {
        switch (type) {
            case "Get session state" -> {
                return message("Session state", "state", state, "mode", mode, "occupied", occupied,
                        "system_blocked", systemBlocked, "tunnel_processing", tunnel);
            }
            case "Get weight" -> {
                return message("Weight", "weight_scale_1", weight1, "weight_scale_2", weight2);
            }
            case "Get system info" -> {
                return message("System info", "system_type", "ITAB unit stand-in", "driver_version", apiVersion,
                        "database", database);
            }
            case "Get stored article weight" -> {
                return storedWeight(p.get("article_barcode"));
            }
            case "Pause tunnel processing" -> {
                tunnel = "PAUSED";
                return message("Tunnel processing paused");
            }
            case "Valid article" -> {
                return articleHandling && "SCO".equals(mode)
                        ? message("Article handled", "article_barcode", p.get("article_barcode")) : null;
            }
            case "Start session" -> state = "OPEN";
            case "Pay session" -> state = "PAY";
            case "Abort pay session" -> state = "OPEN";
            case "End session" -> state = "CLOSED";
            case "Resume" -> resume();
            case "Cashier enter" -> mode = "CASHIER";
            case "Learning enter" -> mode = "LEARNING";
            case "Manual calibration enter" -> mode = "MANUAL_CALIBRATION";
            case "Cashier end", "Learning end", "Manual calibration end" -> mode = "SCO";
            case "Start tunnel processing" -> tunnel = "RUNNING";
            case "Set highest api version" -> apiVersion = p.get("api_version");
            case "Set master database" -> database = p.get("ip_number");
            case "Remove weight" -> storedRanges.remove(p.get("article_barcode"));
            case "Tare" -> setWeights(0, 0);
            default -> { }
        }
        return null;
    }

    private String storedWeight(String barcode) {
        int[] ranges = storedRanges.getOrDefault(barcode, new int[0]);
        int min = Arrays.stream(ranges).min().orElse(0);
        int max = Arrays.stream(ranges).max().orElse(0);
        List<Object> parameters = new ArrayList<>(Arrays.asList("article_barcode", barcode,
                "mean_weight", (min + max) / 2, "standard_deviation", (max - min) / 6));
        for (int i = 0; i + 1 < ranges.length; i += 2) {
            parameters.add("weight_range");
            parameters.add("<min>" + ranges[i] + "</min><max>" + ranges[i + 1] + "</max>");
        }
        return message("Stored article weight", parameters.toArray());
    }

    private void stopFor(String stopState) {
        if (SESSION_STATES.contains(state)) {
            stateBeforeStop = state;
        }
        state = stopState;
    }

    private void resume() {
        if (!SESSION_STATES.contains(state)) {
            state = stateBeforeStop;
        }
    }

    private String message(String type, Object... parameters) {
        StringBuilder xml = new StringBuilder("<message><id>" + ids.incrementAndGet() + "</id><type>" + type
                + "</type><parameters>");
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            if (parameters[i + 1] != null) {
                xml.append('<').append(parameters[i]).append('>').append(parameters[i + 1])
                        .append("</").append(parameters[i]).append('>');
            }
        }
        return document("4.0", xml.append("</parameters></message>").toString());
    }

    private static String document(String version, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><ITAB_SCO><interface_version>"
                + version + "</interface_version>" + body + END_TAG + "\n";
    }

    private static void write(Socket client, String document) {
        try {
            synchronized (client) {
                Writer out = new OutputStreamWriter(client.getOutputStream());
                out.write(document);
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("write failed: " + e);
        }
    }

    private static String brief(String document) {
        return document.replaceAll("(?s).*<type>(.*)</type>(.*)</message>.*", "$1 $2");
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String value(String[] parameters, String name) {
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            if (parameters[i].equals(name)) {
                return parameters[i + 1];
            }
        }
        return null;
    }
}
