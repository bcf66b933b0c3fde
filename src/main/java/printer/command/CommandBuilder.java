/*
 * Collects command bytes in an array that doubles when full. Callers can append int arrays, other
 * builders, single bytes or numbers as decimal ASCII digits, then take a copy trimmed to count
 * with toByteArray. Only the first count entries of data are content: reset and removeAt lower
 * count and never clear the array.
 */
package printer.command;

/**
 * A growing buffer of command bytes.
 */
public class CommandBuilder {

    private byte[] data = new byte[64];
    private int count = 0;

    private void add(int value) {
        if (count == data.length) {
            data = java.util.Arrays.copyOf(data, count * 2);
        }
        // The cast keeps only the low 8 bits, so 0x1FF is stored as 0xFF.
        data[count++] = (byte) value;
    }

    /**
     * Each int value as one byte.
     */
    public void append(int[] values) {
        for (int v : values) {
            add(v);
        }
    }

    public void append(CommandBuilder other) {
        for (int i = 0; i < other.count; i++) {
            add(other.data[i]);
        }
    }

    public void appendByte(int value) {
        add(value);
    }

    /**
     * A numeric parameter of the raster (GAM) commands, written as its decimal digits: the blank
     * row command ESC * b 1 W 00 carries its length 1 as the digit '1', so 400 is "400".
     */
    public void appendWord(int value) {
        for (char c : Integer.toString(value).toCharArray()) {
            add(c);
        }
    }

    public int size() {
        return count;
    }

    public byte byteAt(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + count);
        }
        return data[index];
    }

    public void removeAt(int index) {
        // Called only for its bounds check, so a bad index throws before any byte moves.
        byteAt(index);
        // Shifts every byte after index one place left over it, e.g. removing index 1 from 10 20
        // 30 leaves 10 30.
        System.arraycopy(data, index + 1, data, index, count - index - 1);
        count--;
    }

    public void reset() {
        count = 0;
    }

    public byte[] toByteArray() {
        return java.util.Arrays.copyOf(data, count);
    }
}
