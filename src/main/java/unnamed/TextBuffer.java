/*
 * Growable byte queue: writes append UTF-8 bytes at end, while reads consume from start, either
 * one byte at a time or everything left as one string. Reading the string also resets the queue.
 * The array starts at 64 bytes and grows only when a write would overflow it.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.NoSuchElementException;

public final class TextBuffer {

    private byte[] bytes = new byte[64];

    private int start;

    private int end;

    private void write(byte[] data) {
        if (end + data.length > bytes.length) {
            // Growth at least doubles, or jumps straight to the size needed; for example, 60 bytes
            // in a 64-byte array plus a 100-byte write grows to max(128, 160) = 160.
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, end + data.length));
        }
        System.arraycopy(data, 0, bytes, end, data.length);
        end += data.length;
    }

    public void writeSubstring(int begin, int endIndex, String s) {
        writeString(s.substring(begin, endIndex));
    }

    public void writeString(String s) {
        write(s.getBytes(StandardCharsets.UTF_8));
    }

    public void writeCodePoint(int codePoint) {
        writeString(new String(Character.toChars(codePoint)));
    }

    public void writeByteValue(int value) {
        // Keeps only the low 8 bits, so a value of 300 is stored as 44.
        write(new byte[]{(byte) value});
    }

    public boolean isExhausted() {
        return start == end;
    }

    public byte readByte() {
        if (start == end) {
            throw new NoSuchElementException();
        }
        return bytes[start++];
    }

    public String readString() {
        String text = new String(bytes, start, end - start, StandardCharsets.UTF_8);
        // Resetting both indices lets later writes reuse the array from the front.
        start = end = 0;
        return text;
    }
}
