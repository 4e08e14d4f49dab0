package ist.palcom.simulated.geotagger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utility class for reading and writing JPEG image data and metadata.
 * 
 */
public class JPEGHandler {

  private static final String JPEG_MIME_TYPE = "image/jpeg";
  /**
   * Native JPEG metadata format, used both to read comments and to merge new ones.
   */
  private static final String JPEG_METADATA_VERSION = "javax_imageio_jpeg_image_1.0";

  /**
   * Read a JPEG image from the given URL.
   * 
   * @param url
   *          where the image is located
   * @return the image read if successful
   * @throws IOException
   *           if an error occurs during reading or if no suitable reader is available
   */
  public IIOImage readImage(URL url) throws IOException {
    InputStream urlInputStream = url.openStream();
    return readImage(urlInputStream);
  }

  /**
   * Read a JPEG image from the given array of bytes.
   * 
   * @param imageData
   *          binary data of the image
   * @return the image read if successful
   * @throws IOException
   *           if an error occurs during reading or if no suitable reader is available
   */
  public IIOImage readImage(byte[] imageData) throws IOException {
    InputStream inputStream = new ByteArrayInputStream(imageData);
    return readImage(inputStream);
  }

  /**
   * Read the image and metadata from the given input stream.
   * 
   * @param inputStream
   *          stream to read from
   * @return the image read if successful
   * @throws IOException
   *           if an error occurs during reading
   */
  private IIOImage readImage(InputStream inputStream) throws IOException {
    // Takes the first registered JPEG reader. If none is registered, next() throws
    // NoSuchElementException.
    ImageReader reader = ImageIO.getImageReadersByMIMEType(JPEG_MIME_TYPE).next();
    ImageInputStream imageInputStream = ImageIO.createImageInputStream(inputStream);
    reader.setInput(imageInputStream);
    // Reads only the first image, with default parameters; the result holds both the pixels and
    // that image's metadata.
    IIOImage iioImage = reader.readAll(reader.getMinIndex(), null);
    imageInputStream.close();
    reader.dispose();
    return iioImage;
  }

  /**
   * Write an image to an array of bytes and return it.
   * 
   * @param iioImage
   *          image and metadata to write
   * @return image contents
   * @throws IOException
   *           if an error occurs during writing
   */
  public byte[] getImageData(IIOImage iioImage) throws IOException {
    // Takes the first registered JPEG writer. If none is registered, next() throws
    // NoSuchElementException.
    ImageWriter writer = ImageIO.getImageWritersByMIMEType(JPEG_MIME_TYPE).next();
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    ImageOutputStream imageOutputStream = ImageIO.createImageOutputStream(byteArrayOutputStream);
    writer.setOutput(imageOutputStream);
    // Writing the IIOImage uses its own metadata, so comments added by addToMetadata end up in the
    // output bytes.
    writer.write(iioImage);
    writer.dispose();
    // Flush buffered data to the byte array
    imageOutputStream.close();
    return byteArrayOutputStream.toByteArray();
  }

  /**
   * Get metadata comments from the given JPEG image.
   * 
   * @param iioImage
   *          image to read
   * @return array of strings, each string is a comment
   */
  public String[] getMetadata(IIOImage iioImage) {
    IIOMetadata metadata = iioImage.getMetadata();
    // An image without metadata gives an empty array, not null.
    if (metadata == null) {
      return new String[0];
    }

    // Get the metadata in tree form
    IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(JPEG_METADATA_VERSION);

    // Find all comment fields
    NodeList comNodes = root.getElementsByTagName("com");
    // One entry per com marker, in tree order.
    String[] result = new String[comNodes.getLength()];

    // For each comment ...
    for (int i = 0; i < comNodes.getLength(); i++) {
      Element comElement = (Element) comNodes.item(i);
      // ... get the actual comment text and add it to the result
      String commentText = comElement.getAttribute("comment");
      // Reads the same "comment" attribute that addToMetadata writes.
      result[i] = commentText;
    }

    return result;
  }

  /**
   * Add a metadata comment in the given JPEG image.
   * 
   * @param iioImage
   *          image to add metadata to
   * @param metadata
   *          metadata comment to add
   */
  public void addToMetadata(IIOImage iioImage, String metadata) {
    // Set up the metadata tree in the native JPEG metadata format
    IIOMetadataNode commentRoot = new IIOMetadataNode(JPEG_METADATA_VERSION);
    // JPEG variety, we need an empty tree here
    commentRoot.appendChild(new IIOMetadataNode("JPEGvariety"));
    // Create the marker sequence node
    IIOMetadataNode markerSequenceNode = new IIOMetadataNode("markerSequence");
    // Child order follows the native tree: JPEGvariety first, then markerSequence.
    commentRoot.appendChild(markerSequenceNode);
    // Create the metadata comment node and append it to the metadata comment tree
    IIOMetadataNode commentNode = new IIOMetadataNode("com");
    commentNode.setAttribute("comment", metadata);
    markerSequenceNode.appendChild(commentNode);

    // Add the comment as metadata to the image
    IIOMetadata iioMetadata = iioImage.getMetadata();
    try {
      // Merges into the image's existing metadata object, so the IIOImage is changed in place.
      iioMetadata.mergeTree(JPEG_METADATA_VERSION, commentRoot);
    } catch (IIOInvalidTreeException e) {
      // We do not expect this exception to be thrown, so print it if it does happen
      e.printStackTrace();
    }
  }

}
