package se.torrolia.pos.peripheralservice.combined;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.integration.mqtt.core.DefaultMqttPahoClientFactory;
import org.springframework.security.crypto.encrypt.Encryptors;

import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.core.mqtt.MqttTopicConfig;
import se.torrolia.stubs.ocms.OcmsStandIn;

/**
 * Starts the program against the OCMS stand-in: first and second start, and the fallback to the
 * configured tenant and country when sign-in is refused. The configured country is upper case, so
 * the topics show which path was taken: the token's client id gives it in lower case.
 */
class OcmsSignInTest {

    private static OcmsStandIn ocms;

    /**
     * JUnit gives each test method a new folder, so every test begins with no stored credentials,
     * while the two starts inside one test share the same folder.
     */
    @TempDir
    Path db;

    @BeforeAll
    static void startOcms() throws Exception {
        // Port 0 is passed and the actual port is read back through getPort when building the
        // URLs.
        ocms = new OcmsStandIn(0);
        ocms.start();
    }

    @AfterAll
    static void stopOcms() {
        ocms.stop();
    }

    /**
     * Starts the program pointed at the stand-in, with the given software statement and further
     * command line arguments.
     */
    private ConfigurableApplicationContext start(String workstation, String statement, String... arguments) {
        String url = "http://localhost:" + ocms.getPort();
        List<String> args = new ArrayList<>(List.of("--torrolia.workstation.id=" + workstation,
                "--torrolia.country.code=SE", "--torrolia.localdb.path=" + db,
                "--torrolia.ocms.url=" + url + "/oauth2/token", "--torrolia.ocms.reg.url=" + url + "/v1/registration",
                "--torrolia.ocms.client.softwareStatement=" + statement));
        // Extra arguments are appended after the common ones, adding keys such as the local
        // database key and salt or a preset client id and secret.
        args.addAll(List.of(arguments));
        return SpringApplication.run(CombinedApplication.class, args.toArray(String[]::new));
    }

    /**
     * Proves the program listens under baseTopic by sending getCapStatus to its peripheral topic
     * and waiting for the reply under txengine; a wrong base ends in an AssertionError after 20
     * seconds.
     */
    private static void assertAnswersOn(String baseTopic) throws Exception {
        try (BrokerTestClient broker = new BrokerTestClient(baseTopic + "txengine/#")) {
            RemoteMessage reply = broker.request(baseTopic + "peripheral/cashdrawer/getCapStatus",
                    RemoteMessageBuilder.createRemoteMessage());
            assertEquals("true", reply.getPayloadProperty("CapStatus"));
        }
    }

    @Test
    void firstStartRegistersAndSecondStartReusesTheStoredCredentials() throws Exception {
        // Snapshot taken before the start, since earlier tests may already have registered clients
        // on the shared server.
        Map<String, String> before = ocms.getRegisteredClients();
        Map<String, String> clients;
        // An explicit key and salt let the test decrypt the stored secret below with the same
        // values.
        String[] ownKey = {"--torrolia.localdb.key=key-of-this-install", "--torrolia.localdb.salt=5eed1e55"};
        try (ConfigurableApplicationContext context = start("ocms1", "statement", ownKey)) {
            clients = ocms.getRegisteredClients();
            assertEquals(before.size() + 1, clients.size());
            // The new client is the one id absent from the snapshot.
            String clientId = clients.keySet().stream().filter(id -> !before.containsKey(id)).findFirst().get();

            String stored = Files.readString(db.resolve("localdb.properties"));
            assertTrue(stored.contains("torrolia.ocms.client.secret="), stored);
            // Neither the plain secret nor the client id may appear in the file; the id is
            // searched as a properties file writes it, with '=' escaped by a backslash.
            assertFalse(stored.contains(clients.get(clientId)), stored);
            assertFalse(stored.contains(clientId.replace("=", "\\=")), stored);
            Properties values = new Properties();
            values.load(new StringReader(stored));
            // The stored value is Base64 of the ciphertext; Encryptors.stronger with the same key
            // and salt must decrypt it back to the registered secret.
            byte[] secret = Base64.getDecoder().decode(values.getProperty("torrolia.ocms.client.secret"));
            assertEquals(clients.get(clientId), new String(Encryptors.stronger("key-of-this-install", "5eed1e55")
                    .decrypt(secret), StandardCharsets.UTF_8));

            MqttTopicConfig topics = context.getBean(MqttTopicConfig.class);
            assertEquals(clientId, topics.getClientId());
            // Lower-case "se" here, against the configured "SE", shows the country was taken from
            // the token's client id.
            assertEquals("torrolia/se/", topics.getBaseTopic());
            assertEquals("store1", topics.getStore());
            assertEquals("ocms1", topics.getWorkstation());

            MqttConnectOptions options = context.getBean(DefaultMqttPahoClientFactory.class).getConnectionOptions();
            assertEquals(clientId, options.getUserName());
            // A password of three dot-separated parts has the shape of a JWT, so the broker
            // connection uses the token as password and the client id as user name.
            assertEquals(3, new String(options.getPassword()).split("\\.").length);
            // The most recent token request must come from the newly registered client.
            assertEquals(clientId, ocms.getTokenClients().get(ocms.getTokenClients().size() - 1));
            assertAnswersOn("torrolia/se/store1/ocms1/");
        }

        // Token count before the second start, so the assertion below can show that start asked
        // for a new token.
        int tokens = ocms.getTokenClients().size();
        try (ConfigurableApplicationContext context = start("ocms1", "statement", ownKey)) {
            // An unchanged registration map shows the second start reused the stored credentials
            // instead of registering again.
            assertEquals(clients, ocms.getRegisteredClients());
            assertTrue(ocms.getTokenClients().size() > tokens);
            assertEquals("torrolia/se/", context.getBean(MqttTopicConfig.class).getBaseTopic());
        }
    }

    @Test
    void tokenWhosePayloadHasUrlSafeCharactersGivesTheTopicParts() throws Exception {
        // The client id is Base64 of key: value lines, from which the topic parts are read.
        String clientId = Base64.getEncoder().encodeToString("buid: store9\ntid: torrolia\niso_cc: SE\nwid: ws9\n"
                .getBytes(StandardCharsets.UTF_8));
        // URL-safe Base64 without padding, as in a JWT payload; the assertion below makes sure the
        // text holds '_', which the standard alphabet lacks, so the decoder must accept the
        // URL-safe alphabet.
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(("{\"client_id\":\"" + clientId
                + "\",\"exp\":1900000000,\"iss\":\"https://ocms.example/oauth2/token?tenant=torrolia\"}")
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(payload.contains("_"), payload);
        MqttTopicConfig topics = new MqttTopicConfig();
        topics.updateConfigWithJwt("e30." + payload + ".c2lnbmF0dXJl");
        // Tenant torrolia and country SE from the client id give the lower-case base topic.
        assertEquals("torrolia/se/", topics.getBaseTopic());
        assertEquals("ws9", topics.getWorkstation());
    }

    @Test
    void refusedRegistrationFallsBackToTheConfiguredTenantAndCountry() throws Exception {
        int registered = ocms.getRegisteredClients().size();
        // With an empty software statement the test expects registration to be refused, so no
        // client is added and no client id is set.
        try (ConfigurableApplicationContext context = start("ocms2", "")) {
            assertEquals(registered, ocms.getRegisteredClients().size());
            assertNull(context.getBean(MqttTopicConfig.class).getClientId());
            // Upper-case SE in the topic shows the configured country was used.
            assertAnswersOn("torrolia/SE/store1/ocms2/");
        }
    }

    @Test
    void refusedTokenFallsBackToTheConfiguredTenantAndCountry() throws Exception {
        int tokens = ocms.getTokenClients().size();
        // A preset client id and secret skip registration; the assertion below expects the refused
        // token request not to be added to the token list, after which the configured tenant and
        // country are used.
        try (ConfigurableApplicationContext context = start("ocms3", "statement", "--torrolia.ocms.client.id=unknown",
                "--torrolia.ocms.client.secret=wrong")) {
            assertEquals(tokens, ocms.getTokenClients().size());
            assertEquals("torrolia/SE/", context.getBean(MqttTopicConfig.class).getBaseTopic());
            assertAnswersOn("torrolia/SE/store1/ocms3/");
        }
    }
}
