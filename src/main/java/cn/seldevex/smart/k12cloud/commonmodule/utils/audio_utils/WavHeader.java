package cn.seldevex.smart.k12cloud.commonmodule.utils.audio_utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 44-byte header of a PCM WAV file (RIFF, "fmt " and "data" chunks, little-endian).
 */
public class WavHeader {
    public int chunkSize;
    public int subChunk1Size;
    public int audioFormat;
    public int numChannels;
    public int sampleRate;
    public int byteRate;
    public short blockAlign;
    public int bitsPerSample;
    public int subChunk2Size;

    public byte[] toBytes() throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes("US-ASCII")).putInt(chunkSize).put("WAVE".getBytes("US-ASCII"));
        buffer.put("fmt ".getBytes("US-ASCII")).putInt(subChunk1Size)
                .putShort((short) audioFormat).putShort((short) numChannels)
                .putInt(sampleRate).putInt(byteRate).putShort(blockAlign).putShort((short) bitsPerSample);
        buffer.put("data".getBytes("US-ASCII")).putInt(subChunk2Size);
        return buffer.array();
    }
}
