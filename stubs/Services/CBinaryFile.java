// Stand-in for the game runtime's reader of application-file data (the host, not rebuilt):
// little-endian shorts and fixed-width UTF-16LE strings over a byte array.
package Services;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CBinaryFile
{
    private final ByteBuffer data;

    public CBinaryFile(byte[] bytes) {
        data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public short readShort() {
        return data.getShort();
    }

    // Reads n characters; the string ends at the first 0.
    public String readString(int n) {
        StringBuilder s = new StringBuilder();
        boolean ended = false;
        for (int i = 0; i < n; i++) {
            char c = data.getChar();
            ended |= c == 0;
            if (!ended) s.append(c);
        }
        return s.toString();
    }
}
