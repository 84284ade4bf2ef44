/*
 * Handles the setBitmap action, whose payload is Base64 image text. The text is written to a file
 * in the JVM temp directory, and its URL goes to the printer service under a bitmap index. A CRC32
 * of the payload is the key into the inherited image map, so a resent image keeps its index and
 * reuses its file. Before the handler replies OK, the thread pauses for a configured number of
 * milliseconds. A file that can't be written becomes a PeripheralException.
 */
package se.torrolia.pos.peripheralservice.printer.handlers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import se.torrolia.pos.peripheralservice.core.exceptions.PeripheralException;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessage;
import se.torrolia.pos.peripheralservice.core.messages.RemoteMessageBuilder;
import se.torrolia.pos.peripheralservice.printer.models.PrintActions;

@Component
public class SetBitmapHandler extends AbstractPrinterMessageHandler {

  /**
   * This payload property names the image format, e.g. png. It serves both as the file suffix and
   * as the ImageIO format name.
   */
  private static final String EXTENSION = "Extension";
  /**
   * Pause after each bitmap, taken from torrolia.printer.sleeptimemillis. When the setting is
   * absent it is 0, and a sleep of 0 ms returns at once.
   */
  @Value("${torrolia.printer.sleeptimemillis:0}")
  private int sleepTimeMillis;

  public SetBitmapHandler() {
    super(LoggerFactory.getLogger(SetBitmapHandler.class));
  }

  @Override
  public String getActionName() {
    return PrintActions.SET_BITMAP.getName();
  }

  @Override
  protected Optional<RemoteMessage> processPrinterMessage(RemoteMessage remoteMessage) {
    String image = remoteMessage.getPayloadData();
    Long checksum = generateChecksum(image);
    // Indexes start at 1 and grow with the map size. A resent image keeps the index it has.
    Integer printerImageIndex = imageMap.getOrDefault(checksum, imageMap.size() + 1);
    String extension = remoteMessage.getPayloadProperty(EXTENSION);
    URL imageUrl;
    try {
      // Any IOException here is wrapped in a PeripheralException with the index and extension.
      // That covers a rejected extension and a format that has no writer.
      imageUrl = createTmpImageAndGiveUrl(image, extension);
    } catch (IOException e) {
      String errorMessage = String.format(
          "Couldn't create image Url for image with imageIndex: %s and extension %s.",
          printerImageIndex,
          extension);
      throw new PeripheralException(errorMessage, e);
    }
    log.info("set bitmap index: " + printerImageIndex);
    printerService.setBitmap(printerImageIndex, imageUrl);
    // Recorded only once the file is written and handed to the printer.
    imageMap.put(checksum, printerImageIndex);
    sleep();
    return Optional.of(RemoteMessageBuilder.okMessage());
  }

  private void sleep() {
    try {
      Thread.sleep(sleepTimeMillis);
    } catch (InterruptedException e) {
      // Restores the interrupt flag so that callers can see it. The handler still replies OK.
      Thread.currentThread().interrupt();
    }
  }

  private static URL createTmpImageAndGiveUrl(String image, String extension) throws IOException {
    File tmpDir = new File(System.getProperty("java.io.tmpdir"));
    // The name uses String.hashCode of the payload, which can be negative, e.g.
    // Receipt_image_-1234.png. The same text always maps to the same name.
    File tmpImageFile = new File(tmpDir,
        "Receipt_image_" + image.hashCode() + "." + extension);
    File parentDir = tmpImageFile.getCanonicalFile().getParentFile();
    // An extension holding path parts can move the canonical file out of the temp directory. Any
    // file whose canonical parent isn't the temp directory is refused.
    if (parentDir == null || !parentDir.equals(tmpDir.getCanonicalFile())) {
      throw new IOException("Invalid image extension: " + extension);
    }
    // An existing file with this name is reused without decoding or writing again.
    if (!tmpImageFile.exists()) {
      createTempFile(tmpImageFile, image.getBytes(StandardCharsets.UTF_8), extension);
    }
    return tmpImageFile.toURI().toURL();
  }

  private static File createTempFile(File tmpImageFile, byte[] data, String logoFormat)
      throws IOException {
    // Malformed Base64 makes the decoder throw IllegalArgumentException. That is not an
    // IOException, so the caller's catch doesn't wrap it.
    byte[] decodedBytes = Base64.getDecoder().decode(data);
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(decodedBytes));
    // Data that is no image gives a null image, which ImageIO.write refuses with an
    // IllegalArgumentException. The file is marked for deletion on exit; without a writer for the
    // format nothing is written, and that is an error.
    if (ImageIO.write(image, logoFormat, tmpImageFile)) {
      tmpImageFile.deleteOnExit();
    } else {
      throw new IOException("No image writer for " + logoFormat);
    }
    return tmpImageFile;
  }

  private long generateChecksum(String data) {
    // CRC32 over the UTF-8 bytes gives a value from 0 to 4294967295, held in a long without sign
    // trouble. Equal payload text always gives an equal key.
    byte[] imageBytes = data.getBytes(StandardCharsets.UTF_8);
    CRC32 crc = new CRC32();
    crc.update(imageBytes, 0, imageBytes.length);
    return crc.getValue();
  }
}
