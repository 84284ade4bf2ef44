package se.torrolia.pos.sco.adapter.itab.socket.communication;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.sco.adapter.itab.domain.ItabConnectionConfiguration;

public class ItabTcpConnectionImpl implements ItabTcpConnection {

  /** logger. */
  private static final Logger log = LoggerFactory.getLogger(ItabTcpConnectionImpl.class);

  /** IO time after connect. */
  private static final int SLEEP_TIME_AFTER_CONNECT_MILLIS = 50;

  /** Listener for complete messages. **/
  private ItabTcpMessageListener listener;

  /** Active communication channel. **/
  private Channel channel;

  @Override
  public boolean connect(ItabConnectionConfiguration config, long delayTimeInMillis,
      int noOfRetries) throws InterruptedException, IOException {
    boolean success = false;
    // The loop always runs noOfRetries times, but once success is true no further attempts are
    // made. With noOfRetries of zero or less nothing is tried and false is returned.
    for (int i = 0; i < noOfRetries; i++) {
      if (!success) {
        success = attemptToConnect(config, delayTimeInMillis);
      }
    }
    return success;
  }

  /**
   * Try a single connect.
   * 
   * @param config
   *          connectionConfig
   * @param delayTimeInMillis
   *          optional delay before trying to connect
   * @throws InterruptedException
   *           in case of interrupted waits
   * @throws IOException
   *           in case of io error
   * @return true if successful otherwise not
   */
  private boolean attemptToConnect(ItabConnectionConfiguration config, long delayTimeInMillis)
      throws InterruptedException, IOException {
    // Fails with IllegalArgumentException before any sleep or socket work when config is null.
    Validate.notNull(config, "config is null");

    if (delayTimeInMillis > 0) {
      Thread.sleep(delayTimeInMillis);
    }

    // Each attempt creates its own event loop group, so the group of the earlier channel, closed
    // or never connected, is shut down first.
    if (channel != null) {
      channel.eventLoop().parent().shutdownGracefully();
    }
    Bootstrap bootstrap = new Bootstrap();
    EventLoopGroup group = new NioEventLoopGroup();
    bootstrap.group(group);
    bootstrap.channel(NioSocketChannel.class);
    bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
    bootstrap.handler(new ChannelInitializer<SocketChannel>() {
      @Override
      protected void initChannel(SocketChannel ch) throws Exception {
        // One handler per channel, so the partial-message buffer belongs to this connection only.
        ch.pipeline().addLast(new ItabClientHandler());
      }
    });
    bootstrap.remoteAddress(config.getHost(), config.getPort());
    ChannelFuture f = bootstrap.connect();
    // Blocks until the connect attempt finishes; it does not throw on a failed connect, so failure
    // is read from isSuccess.
    f.await();
    // the connection attempt has completed, successfully or not
    boolean success = f.isSuccess();

    // The channel is kept even when the connect failed, so isConnected reports on that channel
    // rather than on null.
    channel = f.channel();

    // sleep a short while so that no data is sent before the new connection
    // has had time to settle.
    Thread.sleep(SLEEP_TIME_AFTER_CONNECT_MILLIS);

    return success;
  }

  @Override
  public void setItabTcpMessageListener(ItabTcpMessageListener listener) {
    this.listener = listener;
  }

  @Override
  public void disconnect() {
    try {
      // Assumes connect has been called; channel is null before that.
      ChannelFuture future = channel.disconnect();
      future.await();
      // The event loop group of this connection is shut down too, so its threads do not outlive it.
      channel.eventLoop().parent().shutdownGracefully();
    } catch (InterruptedException e) {
      log.error("interrupted during disconnect", e);
      // Restores the interrupt flag so callers up the stack still see the interrupt.
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public boolean isConnected() {
    boolean answer;
    // A closed channel from a failed attempt also reports false here.
    if (channel != null) {
      log.debug("isConnected() channel.isOpen()=" + channel.isOpen());
      answer = channel.isOpen();
    } else {
      log.debug("isConnected() not connected (no channel)");
      answer = false;
    }
    return answer;
  }

  @Override
  public void sendMessage(String xml) {
    if (xml == null || xml.isEmpty()) {
      throw new IllegalArgumentException("Cannot send empty string");
    }
    log.debug("sendMessage() xml=" + xml);
    // Uses the platform default charset, and channelRead decodes with the same, so both sides must
    // share it.
    // Assumes an earlier connect; before that channel is null.
    ChannelFuture future = channel.writeAndFlush(Unpooled.copiedBuffer(xml, Charset.defaultCharset()));
    try {
      future.await();
    } catch (InterruptedException e) {
      log.error("Exception in sendMessage()", e);
      // Restores the interrupt flag, as disconnect does.
      Thread.currentThread().interrupt();
    }
    // Write failures are only logged; the caller is not told that the send failed.
    if (future.cause() != null) {
      log.error("exception", future.cause());
    }
  }

  /**
   * Utility class for handling byte messages.
   * 
   */
  private class ItabClientHandler extends ChannelInboundHandlerAdapter {

    /** Internal read buffer for partial messages. **/
    private StringBuilder readBuffer = new StringBuilder();

		/**
		 * Closing tag that ends one message; a frame includes the delimiter itself.
		 */
		private static final String DELIMITER = "</ITAB_SCO>";

    @Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) {
      // there could be more than one message in this packet/read
      ByteBuf buf = (ByteBuf) msg;
      String s = buf.toString(Charset.defaultCharset());
      // The last handler of the pipeline releases what it reads.
      buf.release();
      log.debug("channelRead() received: '" + s + "'");
      // Data is buffered until a full closing tag arrives, so a tag split across reads is still
      // found.
      readBuffer.append(s);
      String total;
      // Loops so that several complete messages in one read are each delivered in order.
      while (true) {
        total = readBuffer.toString();
        int delimiterIndex = total.indexOf(DELIMITER);
        if (delimiterIndex >= 0) {
          String frame = total.substring(0, delimiterIndex + DELIMITER.length());
          // forget this
          readBuffer = new StringBuilder();
          if (total.length() > delimiterIndex + DELIMITER.length()) {
            // The rest starts right after the delimiter, so a separator after the closing tag is
            // kept and trimmed off the next document by the listener. For "<A></ITAB_SCO>\n<B>"
            // the kept rest is "\n<B>", and for "<A></ITAB_SCO><B>" it is "<B>".
            String appendRest = total.substring(delimiterIndex + DELIMITER.length());
            log.debug("append rest:" + appendRest);
            readBuffer.append(appendRest);
          } else {
            log.debug("no rest to append");
          }
          log.debug("channelRead() complete message: '" + frame + "'");
          // Assumes a listener has been set; it is called on the network thread.
          listener.messageReceived(frame);
        } else {
          // break loop
          break;
        }
      }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
      log.error("exceptionCaught()", cause);
      // Any pipeline error closes the connection, and isConnected then returns false.
      ctx.close();
    }
  }
}
