/*
 * Lets a caller block until one expected message arrives: messageReceived checks it with
 * isExpected, stores what extractResult returns and opens a one-count latch that awaitResult waits
 * on.
 */
package se.torrolia.pos.sco.adapter.itab.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.Validate;

public abstract class AbstractMessageWaiter<TypeOfMessage, Result> {

  protected CountDownLatch countDownLatch;
  private Result result;

  public AbstractMessageWaiter() {
    countDownLatch = new CountDownLatch(1);
  }

  /**
   * Returns the stored result once the latch opens; if the timeout passes first it returns the
   * field as it stands, null when no message came.
   */
  public Result awaitResult(int timeoutMilliseconds) throws InterruptedException {
    if (!countDownLatch.await(timeoutMilliseconds, TimeUnit.MILLISECONDS)) {
      // TODO if false throw timeout exception?
    }
    return result;
  }

  protected abstract Result extractResult(TypeOfMessage message)
      throws UnhandledMessageException;

  protected abstract String getDescriptionOfWhatWeAreWaitingFor();

  public abstract boolean isExpected(TypeOfMessage message);

  /**
   * An unexpected message fails Validate with IllegalArgumentException before result changes.
   */
  public void messageReceived(TypeOfMessage message) throws UnhandledMessageException {
    Validate.isTrue(isExpected(message));
    result = extractResult(message);
    notifyMessageReceived();
  }

  private void notifyMessageReceived() {
    countDownLatch.countDown();

  }

}
