package renmezo.qclassMA.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressionUtils {

    /**
     * Produces raw deflate without a zlib header (nowrap), the form decompress reads.
     */
    public static byte[] compress(byte[] input) throws IOException {
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(input);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(input.length);
        deflater.finish();
        byte[] buffer = new byte[1024];
        // finish() comes before this loop, so deflate keeps emitting data until the whole stream
        // is flushed.
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();
        return outputStream.toByteArray();
    }

    public static String decompress(byte[] data) throws IOException, DataFormatException {
        // Uses the nowrap mode, so it expects raw deflate without a zlib header, as compress above
        // writes it.
        Inflater inflater = new Inflater(true);
        inflater.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            // Stops when no progress is made, for example on truncated input or a preset
            // dictionary, instead of looping forever.
            if (count == 0) break;
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();

        return outputStream.toString("UTF-8");
    }
}
