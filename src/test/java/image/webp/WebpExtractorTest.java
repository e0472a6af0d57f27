package image.webp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The WebP extractor: its signature check, and the whole file handed on as one image sample. */
@RunWith(RobolectricTestRunner.class)
public class WebpExtractorTest {

    static ExtractorInput input(byte[] bytes) {
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        DataReader reader = (buffer, offset, length) -> {
            int read = stream.read(buffer, offset, length);
            return read < 0 ? C.RESULT_END_OF_INPUT : read;
        };
        return new DefaultExtractorInput(reader, 0, bytes.length);
    }

    static byte[] file(String riff, String form, int size) {
        byte[] bytes = Arrays.copyOf((riff + "\u0000\u0000\u0000\u0000" + form).getBytes(StandardCharsets.ISO_8859_1), size);
        bytes[4] = (byte) (size - 8);
        return bytes;
    }

    @Test
    public void sniffAcceptsRiffWebpOnly() throws IOException {
        assertTrue(new WebpExtractor().sniff(input(file("RIFF", "WEBP", 40))));
        assertFalse(new WebpExtractor().sniff(input(file("RIFF", "WAVE", 40))));
        assertFalse(new WebpExtractor().sniff(input(file("RIFX", "WEBP", 40))));
    }

    @Test
    public void readHandsTheWholeImageOnAsOneSample() throws IOException {
        byte[] bytes = file("RIFF", "WEBP", 300);
        Format[] format = new Format[1];
        int[] sample = new int[2];
        TrackOutput track = new TrackOutput() {
            @Override
            public void format(Format f) {
                format[0] = f;
            }

            @Override
            public int sampleData(DataReader input, int length, boolean allowEndOfInput, int part) throws IOException {
                byte[] skip = new byte[length];
                int read = input.read(skip, 0, length);
                if (read > 0) {
                    sample[0] += read;
                }
                return read;
            }

            @Override
            public void sampleData(ParsableByteArray data, int length, int part) {
                data.skipBytes(length);
                sample[0] += length;
            }

            @Override
            public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
                sample[1] = size;
            }
        };
        Extractor extractor = new WebpExtractor();
        extractor.init(new ExtractorOutput() {
            @Override
            public TrackOutput track(int id, int type) {
                return track;
            }

            @Override
            public void endTracks() {
            }

            @Override
            public void seekMap(SeekMap seekMap) {
            }
        });
        ExtractorInput input = input(bytes);
        PositionHolder position = new PositionHolder();
        while (extractor.read(input, position) != Extractor.RESULT_END_OF_INPUT) {
            assertTrue(sample[1] == 0 || sample[1] == 300);
        }
        assertEquals("image/webp", format[0].sampleMimeType);
        assertEquals(300, sample[0]);
        assertEquals(300, sample[1]);
    }
}
