// Replacement for the app's servers (CDN files), used by the tests and by the README's start command.
// Audio and images are generated in code: a short valid WAV and a small valid PNG, both derived from the path.
package hadits.server;

import java.io.ByteArrayOutputStream;
import java.nio.*;
import java.util.Arrays;
import java.util.zip.*;

final class Media {
    private Media() { }

    /** 0.25 s of a sine tone, 8 kHz mono 16-bit PCM; the pitch depends on the path. */
    static byte[] wav(String path) {
        int rate = 8000, samples = rate / 4;
        double freq = 300 + Math.floorMod(path.hashCode(), 500);
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 8000));
        return b.array();
    }

    /** A 16x16 RGB PNG in one colour chosen from the path. */
    static byte[] png(String path) {
        int w = 16, h = 16, rgb = path.hashCode();
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int i = 0; i < raw.length; i++) raw[i] = i % (1 + w * 3) == 0 ? 0 : (byte) (rgb >> (8 * (2 - (i % (1 + w * 3) - 1) % 3)));
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[raw.length + 64];
        z = Arrays.copyOf(z, d.deflate(z));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(8 + data.length + 4).putInt(data.length).put(type.getBytes()).put(data).putInt((int) crc.getValue()).array());
    }
}
