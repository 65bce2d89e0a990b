package com.elnovex.pianoinstrument.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Utils {

    /** The first count samples as 16-bit little-endian bytes. */
    public static byte[] shortToByte(short[] data, int count) {
        // Example: count 2 of {0x1234, -2} gives 34 12 FE FF.
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            bytes[2 * i] = (byte) data[i];
            // The byte cast keeps only the low 8 bits, so the sign bits that the shift brings in
            // do not matter.
            bytes[2 * i + 1] = (byte) (data[i] >> 8);
        }
        return bytes;
    }

    /**
     * Writes outFile as a mono PCM WAV file: a 44-byte RIFF/WAVE header that matches the data, then
     * the raw samples of inFile, copied bufferSize bytes at a time. A failure is printed, not thrown.
     */
    public static void copyWAVFile(String inFile, String outFile, int sampleRate, int bitsPerSample, int bufferSize) {
        try {
            FileInputStream in = new FileInputStream(inFile);
            FileOutputStream out = new FileOutputStream(outFile);
            try {
                // The length is read once, before copying, and goes into the 32-bit RIFF and data
                // size fields.
                int dataLength = (int) in.getChannel().size();
                // Bytes per frame for one channel: 16 bits gives 2, so at 8000 Hz the byte rate is
                // 16000.
                int blockAlign = bitsPerSample / 8;
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                // 36 is the 44-byte header less "RIFF" and this size field; 16 is the fmt chunk
                // length, then format 1 (PCM) and 1 channel.
                header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes()).putInt(16)
                        .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * blockAlign)
                        .putShort((short) blockAlign).putShort((short) bitsPerSample)
                        .put("data".getBytes()).putInt(dataLength);
                out.write(header.array());
                byte[] buffer = new byte[bufferSize];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
