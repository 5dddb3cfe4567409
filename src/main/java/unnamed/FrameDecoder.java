package unnamed;

/**
 * Stand-in for the portal's video codec, which can't be had: it decodes raw 16-bit RGB565 pixels
 * (little-endian), a frame's pixels following its fields, a chunk's pixels from its start.
 */
public class FrameDecoder {
    private int width;
    private int height;
    private int[] frame;

    public void configure(int width, int height, int depth, int encoderVersion) {
        this.width = width;
        this.height = height;
        frame = new int[width * height];
    }

    /** offset is the frame packet's field after its type; the pixels follow the 4-byte delay. */
    public void decode(byte[] packet, int offset, int end) {
        decodeChunk(packet, offset + 5, end - offset - 5, 0);
    }

    /** Frames are decoded in place, so the decoded frame is already the current one. */
    public void advance() {
    }

    public int[] getFrame() {
        return frame;
    }

    public void decodeChunk(byte[] data, int offset, int length, int kind) {
        if (frame == null) {
            return;
        }
        int count = Math.min(length / 2, frame.length);
        for (int i = 0; i < count; i++) {
            int rgb = data[offset + 2 * i] & 0xFF | (data[offset + 2 * i + 1] & 0xFF) << 8;
            frame[i] = 0xFF000000 | (rgb & 0xF800) << 8 | (rgb & 0x07E0) << 5 | (rgb & 0x001F) << 3;
        }
    }
}
