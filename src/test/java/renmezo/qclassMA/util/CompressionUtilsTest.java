/*
 * Checks that CompressionUtils.decompress turns a Base64-decoded raw-deflate body back into the
 * original UTF-8 JSON text, including a non-ASCII character, by compressing a known string here
 * and comparing the result.
 */
package renmezo.qclassMA.util;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompressionUtilsTest {

    /** Server replies are Base64 of raw deflate (no zlib header), as WebRequest decodes them. */
    @Test
    public void decompressLeRespostaDoServidorEmDeflateCru() throws Exception {
        String json = "{\"instrutor\":\"Jo\u00e3o\",\"aulas\":[]}";
        // Passing true as the second argument makes the Deflater emit raw deflate, with no zlib
        // header or checksum, so the input has the same shape as a server reply.
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(json.getBytes("UTF-8"));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        // The 64-byte buffer may fill more than once, so deflate is called until finished()
        // reports that all compressed output has been written.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        // Encoding and then decoding with flag 0 returns the same bytes, passing the body through
        // the same Base64 step that a reply goes through.
        byte[] corpo = Base64.decode(Base64.encodeToString(out.toByteArray(), 0), 0);

        assertEquals(json, CompressionUtils.decompress(corpo));
    }
}
