/*
 * Stand-in for the app's servers (service host, weather host, music host), which can't be had.
 * Png writes the generated pictures they serve (covers, thumbnails, converted pictures, icons):
 * a plain picture of the asked size in a colour taken from the request.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Png {
    private Png() {
    }

    /** A width x height RGB picture: a solid colour from seed with a darker band at the bottom. */
    static byte[] make(int width, int height, String seed) {
        return make(width, height, seed, false);
    }

    /**
     * light (a skin's player background): a pale colour, dark from 1/9 to 2/3 of the height, where
     * the player draws its light lyric; the player's other text is dark.
     */
    static byte[] make(int width, int height, String seed, boolean light) {
        width = Math.max(1, Math.min(width, 1024));
        height = Math.max(1, Math.min(height, 1024));
        int h = seed == null ? 0 : seed.hashCode();
        int base = light ? 176 : 64, spread = light ? 0x3f : 0x7f, dim = light ? 4 : 2;
        int r = base + ((h >>> 16) & spread), g = base + ((h >>> 8) & spread), b = base + (h & spread);
        byte[] raw = new byte[height * (width * 3 + 1)];
        int band = light ? height / 9 : height - Math.max(1, height / 5), bandEnd = light ? height * 2 / 3 : height;
        int at = 0;
        for (int y = 0; y < height; y++) {
            raw[at++] = 0; // filter: none
            boolean dark = y >= band && y < bandEnd;
            for (int x = 0; x < width; x++) {
                raw[at++] = (byte) (dark ? r / dim : r);
                raw[at++] = (byte) (dark ? g / dim : g);
                raw[at++] = (byte) (dark ? b / dim : b);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(width);
            hd.writeInt(height);
            hd.writeByte(8); // bit depth
            hd.writeByte(2); // colour type: RGB
            hd.writeByte(0);
            hd.writeByte(0);
            hd.writeByte(0);
            chunk(data, "IHDR", ihdr.toByteArray());
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) {
                int n = deflater.deflate(buf);
                z.write(buf, 0, n);
            }
            deflater.end();
            chunk(data, "IDAT", z.toByteArray());
            chunk(data, "IEND", new byte[0]);
            data.flush();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
