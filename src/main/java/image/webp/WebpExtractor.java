/*
 * Media3 extractor for WebP images. sniff accepts input only when it starts with a RIFF header
 * followed by the WebP signature. Every other call is handed to a SingleSampleExtractor, which
 * emits the whole input as one sample with MIME type image/webp.
 */
package image.webp;

import androidx.media3.common.util.ParsableByteArray;

import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;

import java.io.IOException;

public final class WebpExtractor implements Extractor {

  private final ParsableByteArray buffer;
  private final SingleSampleExtractor imageExtractor;


  public WebpExtractor() {

    // One 4-byte scratch buffer is reused for each signature word. reset(4) rewinds it before each
    // peek so that readUnsignedInt reads that word big-endian from its start.
    buffer = new ParsableByteArray(4);

    imageExtractor = new SingleSampleExtractor(-1, -1, "image/webp");
  }

  @Override
  public boolean sniff(ExtractorInput input) throws IOException {
    // Read the "RIFF" signature.
    buffer.reset(4);
    // Peeking leaves the read position unchanged, so a later read still starts from the beginning
    // of the input.
    input.peekFully(buffer.getData(), 0, 4);
    if (buffer.readUnsignedInt() != 0x52494646) {
      return false;
    }
    input.advancePeekPosition(4); // Skip the length.

    // Read the WebP signature.
    buffer.reset(4);
    input.peekFully(buffer.getData(), 0, 4);
    if (buffer.readUnsignedInt() != 0x57454250) {
      return false;
    }

    return true;
  }

  /**
   * Output, seeking and reading all go to imageExtractor; this class adds only the signature check.
   */
  @Override
  public void init(ExtractorOutput output) {
    imageExtractor.init(output);
  }

  @Override
  public void seek(long position, long timeUs) {
    imageExtractor.seek(position, timeUs);
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    return imageExtractor.read(input, seekPosition);
  }

  @Override
  public void release() {
    // Do nothing.
  }

}
