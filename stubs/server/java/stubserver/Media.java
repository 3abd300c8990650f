/*
 * Part of the stand-in for the app's REST backend, which cannot be had: a media file the server
 * serves (an upload kept in memory, or one made at start for a file the seed names), and the
 * makers of those seeded files: a small one-colour PNG, a short WAV tone, and for videos an MP4
 * that holds only its "ftyp" header box (no tracks, so not playable; enough to be fetched).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {
    final String contentType;
    final byte[] bytes;

    Media(String contentType, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
    }

    static String typeOf(String fileName) {
        String n = fileName.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".m4a") || n.endsWith(".aac")) return "audio/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** A 16x16 PNG of one colour, the colour taken from the name so that images differ. */
    static Media png(String name) {
        int w = 16, h = 16, rgb = name.hashCode() & 0xFFFFFF | 0x404040;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);   // filter: none
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(header);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});   // 8 bits, truecolour, deflate, no filter, no interlace
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(o, "IHDR", header.toByteArray());
            chunk(o, "IDAT", raw.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return new Media("image/png", out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    /** Half a second of a 440 Hz tone: 8 kHz, 8-bit, mono. */
    static Media wav() {
        int rate = 8000, n = rate / 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeLe(out, 36 + n, 4);
        writeAscii(out, "WAVEfmt ");
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);          // PCM
        writeLe(out, 1, 2);          // mono
        writeLe(out, rate, 4);
        writeLe(out, rate, 4);       // bytes per second
        writeLe(out, 1, 2);          // block align
        writeLe(out, 8, 2);          // bits per sample
        writeAscii(out, "data");
        writeLe(out, n, 4);
        for (int i = 0; i < n; i++) out.write((int) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return new Media("audio/wav", out.toByteArray());
    }

    /** An MP4 "ftyp" box alone (see the top of the file). */
    static Media mp4Header() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0); out.write(0); out.write(0); out.write(24);
        writeAscii(out, "ftypisom");
        out.write(0); out.write(0); out.write(2); out.write(0);
        writeAscii(out, "isommp41");
        return new Media("video/mp4", out.toByteArray());
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
    }
}
