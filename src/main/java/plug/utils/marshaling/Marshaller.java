/*
 * Writes an int as 4 big-endian bytes, and a byte array as its length followed by its bytes, so
 * "busy" becomes 0,0,0,4 then four bytes.
 */
package plug.utils.marshaling;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class Marshaller {
    public static void writeInt(int value, OutputStream stream) throws IOException {
        stream.write(ByteBuffer.allocate(4).putInt(value).array());
    }

    public static void writeBuffer(byte[] buffer, OutputStream stream) throws IOException {
        writeInt(buffer.length, stream);
        stream.write(buffer);
    }
}
