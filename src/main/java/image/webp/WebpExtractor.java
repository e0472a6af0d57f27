package image.webp;

import h1.x_2;

import j2.i0_2;
import j2.l0_2;
import j2.p_2;
import j2.q_2;
import j2.r_2;

import java.io.IOException;

public final class WebpExtractor implements p_2 {

  private final x_2 buffer;
  private final l0_2 webpDecoder;


  public WebpExtractor() {

    buffer = new x_2(4);

    webpDecoder = new l0_2(-1, -1, "image/webp");
  }

  /**
   * Accepts only when both four-byte values match; the four bytes skipped between them are never
   * compared, so any length value passes.
   */
  @Override
  public boolean g(q_2 input) throws IOException {
    // Read the "RIFF" signature.
    buffer.P(4);
    input.s(buffer.e(), 0, 4);
    if (buffer.I() != 0x52494646) {
      return false;
    }
    input.l(4); // Skip the length.

    // Read the WebP signature.
    buffer.P(4);
    input.s(buffer.e(), 0, 4);
    if (buffer.I() != 0x57454250) {
      return false;
    }

    return true;
  }

  /**
   * Output, seeking and reading all go to webpDecoder; this class adds only the signature check.
   */
  @Override
  public void b(r_2 output) {
    webpDecoder.b(output);
  }

  @Override
  public void a(long position, long timeUs) {
    webpDecoder.a(position, timeUs);
  }

  @Override
  public int h(q_2 input, i0_2 seekPosition) throws IOException {
    return webpDecoder.h(input, seekPosition);
  }

  @Override
  public void release() {
    // Do nothing.
  }

}
