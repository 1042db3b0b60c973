/*
 * Turns raw 8-bit grayscale buffers into images. Two methods build an opaque ARGB_8888 Android
 * Bitmap by copying each byte into red, green and blue. The third writes the same kind of buffer
 * to disk as an uncompressed 8-bit indexed BMP with a 256-entry gray palette. That BMP is
 * assembled in one exactly sized ByteBuffer through little-endian helpers, then written in a
 * single call. Input bytes are read as rows from the top, width bytes per row.
 */
package renmezo.qclassMA.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class ByteToBitmap {

    public static Bitmap convert(byte[] a, int width, int height)
    {
        int numPixels = width*height;
        ByteBuffer b = ByteBuffer.allocate(numPixels);
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(width, height, conf);

        // The array must hold exactly width*height bytes: a longer one makes this put throw
        // BufferOverflowException, and a shorter one fails on indexing in the loop below.
        b.put(a);
        int[] pixels = new int[numPixels];
        // Each byte is a gray value (0-255) copied into red, green and blue with opaque alpha, so
        // 0x80 becomes 0xFF808080.
        for (int i = 0; i < numPixels; i++)
            pixels[i] = 0xFF000000 | (a[i] & 0xFF) << 16 | (a[i] & 0xFF) << 8 | (a[i] & 0xFF);
        bmp.setPixels(pixels, 0 , width, 0, 0, width, height);

        return bmp;
    }

    /**
     * Produces the same gray pixels as convert, with the OR operations in a different order, and
     * has the same exact-length rule for the input array.
     */
    public static Bitmap convertARGB(byte[] a, int width, int height)
    {
        int numPixels = width*height;
        ByteBuffer b = ByteBuffer.allocate(numPixels);
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(width, height, conf);

        b.put(a);
        int[] pixels = new int[numPixels];
        for (int i = 0; i < numPixels; i++) {
            // Byte tratado como sem sinal (0-255) para gerar o tom de cinza
            int pixelValue = a[i] & 0xFF;
            // For example, byte 0xFF gives pixelValue 255 and the pixel 0xFFFFFFFF, which is
            // white.
            pixels[i] = ((pixelValue) | 0xFF000000) | pixelValue << 16 | pixelValue << 8;
        }
        bmp.setPixels(pixels, 0 , width, 0, 0, width, height);

        return bmp;
    }

    public static void BytesToBmp(byte[] rasterarray, int x, int y, String path) {
        final byte[] type = {0x42, 0x4D};         // File type of bmp(2)
        final int offset = 54 + 256 * 4;          // File header(14) + info header(40) +
        // Color palette(256 * 4) = 1078
        final int headerSize = 40;                //Header info block size
        final short planes = 1;                   // Mono images - 1 plane
        final short bitsperpixel = 8;             // Number of bits per pixel
        final int compr = 0;                      // Compression - none
        final int colors = 256;                   //Number of color
        final int importantColors = 0;           // Important colors - all
        // These go into the horizontal and vertical resolution fields of the info header, in
        // pixels per metre.
        final int hX = 19685;
        final int hY = 19685;

        int imageSize = x * y;
        // The file is the 1078-byte header and palette plus one byte per pixel, so 100 by 50
        // pixels gives 6078 bytes.
        int size = offset + imageSize;
        ByteBuffer buffer = ByteBuffer.allocate(size);

        // The puts follow the BMP layout: a 14-byte file header (signature, file size, a zero int
        // for the two reserved shorts, data offset), then the 40-byte info header. The buffer has
        // no spare room, so one extra put overflows.
        buffer.put(type);
        buffer.put(writeInt(size));
        buffer.put(writeInt(0));
        buffer.put(writeInt(offset));
        buffer.put(writeInt(headerSize));
        buffer.put(writeInt(x));
        buffer.put(writeInt(y));
        buffer.put(writeShort(planes));
        buffer.put(writeShort(bitsperpixel));
        buffer.put(writeInt(compr));
        buffer.put(writeInt(imageSize));
        buffer.put(writeInt(hX));
        buffer.put(writeInt(hY));
        buffer.put(writeInt(colors));
        buffer.put(writeInt(importantColors));

        // Palette entry i holds gray level i as blue, green, red and a reserved zero, so each
        // raster byte maps to its own gray level.
        for (int i = 0; i < colors; i++) {
            byte a = (byte) i;
            buffer.put(writeColorTone(a));
        }
        int k;

        // A positive height in the header means rows are stored bottom-up, so the last source row
        // is written first.
        for(int i = y - 1 ; i >= 0; i--)
        {
            for(int j = 0; j < x; j++)
            {
                k = i * x + j;
                buffer.put(rasterarray[k]);
            }
        }

        // Failures are only printed, never rethrown, so the caller gets no signal that the file
        // was not written.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(path);

            fileOutputStream.write(buffer.array());

            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static byte[] writeColorTone(byte by) {
        return new byte[]{by,by,by, 0 };
    }

    /**
     * Writes the int least significant byte first. For example, 1078 (0x436) becomes 36 04 00 00.
     */
    private static byte[] writeInt(int value) {
        return new byte[]{
                (byte) (value & 0xFF),
                (byte) ((value & 0xFF00) >> 8),
                (byte) ((value & 0xFF0000) >> 16),
                (byte) ((value & 0xFF000000) >> 24)
        };
    }

    /**
     * Writes the short least significant byte first. For example, 8 becomes 08 00.
     */
    private static byte[] writeShort(short value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value & 0xFF00) >> 8)};
    }


}
