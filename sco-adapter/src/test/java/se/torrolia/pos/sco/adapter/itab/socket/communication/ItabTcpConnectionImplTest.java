/*
 * Checks that ItabTcpConnectionImpl splits the unit's byte stream into whole ITAB_SCO documents. A
 * loopback server socket plays the unit, and the listener puts each delivered frame on a queue,
 * which the test then reads in order.
 */
package se.torrolia.pos.sco.adapter.itab.socket.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import se.torrolia.pos.sco.adapter.itab.domain.ItabConnectionConfiguration;

/**
 * The connection to the unit, against a socket that plays the unit's side.
 */
class ItabTcpConnectionImplTest {

    private static final String FIRST = "<?xml version=\"1.0\"?><ITAB_SCO><response><id>1</id></response></ITAB_SCO>";
    private static final String SECOND = "<?xml version=\"1.0\"?><ITAB_SCO><response><id>2</id></response></ITAB_SCO>";

    @Test
    void deliversEachDocumentWholeWithOrWithoutASeparatorAfterIt() throws Exception {
        // A blocking queue lets the test wait, up to a timeout, for the frames the listener
        // delivers.
        BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        ItabTcpConnectionImpl connection = new ItabTcpConnectionImpl();
        connection.setItabTcpMessageListener(frames::add);
        // Port 0 lets the system choose a free port, and the loopback address keeps the socket off
        // the network.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertTrue(connection.connect(new ItabConnectionConfiguration(server.getLocalPort(), "localhost", 0, 0), 0, 1));
            try (Socket unit = server.accept()) {
                OutputStream out = unit.getOutputStream();
                // All three documents go out in one write, so the connection must find the
                // boundaries itself: FIRST and SECOND touch with no separator between them, while
                // SECOND and the last FIRST are each followed by a newline.
                out.write((FIRST + SECOND + "\n" + FIRST + "\n").getBytes(Charset.defaultCharset()));
                out.flush();
                for (String expected : new String[] {FIRST, SECOND, FIRST}) {
                    // The trim accepts a frame that keeps its separator; a frame missing for 5
                    // seconds makes poll return null, and trim then fails the test.
                    assertEquals(expected, frames.poll(5, TimeUnit.SECONDS).trim());
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
