/*
 * marshal writes a value into a fresh byte array, calling itself once per Vector element, and
 * unmarshal reads the same layout back from a stream, recursing the same way. The two must agree
 * on the type codes and the field order. Integers and lengths are 4-byte big-endian ints, and
 * strings use DataOutputStream's modified UTF-8 with a 2-byte length.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import calrarel.CalraRel;

/**
 * Marshals the gateway calls' values: a type byte, then the value. A BinaryCodec value carries its
 * class name, so it comes back as its own class.
 */
public final class Marshaller {
    static {
        CalraRel.classLoaded("o");
    }

    /**
     * Written as one byte and read back with the signed readByte; codes 0 to 6 survive unchanged.
     */
    private static final int NULL = 0;
    private static final int STRING = 1;
    private static final int INTEGER = 2;
    private static final int BOOLEAN = 3;
    private static final int BYTES = 4;
    private static final int VECTOR = 5;
    private static final int CODEC = 6;

    public static byte[] marshal(Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (value == null) {
            out.writeByte(NULL);
        } else if (value instanceof String) {
            out.writeByte(STRING);
            // writeUTF throws if the encoded string exceeds 65535 bytes.
            out.writeUTF((String) value);
        } else if (value instanceof Integer) {
            out.writeByte(INTEGER);
            out.writeInt(((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean(((Boolean) value).booleanValue());
        } else if (value instanceof byte[]) {
            out.writeByte(BYTES);
            // Example: a 3-byte array becomes 04, then 00 00 00 03, then the 3 bytes, 8 bytes in
            // all.
            out.writeInt(((byte[]) value).length);
            out.write((byte[]) value);
        } else if (value instanceof Vector) {
            Vector vector = (Vector) value;
            out.writeByte(VECTOR);
            out.writeInt(vector.size());
            for (int i = 0; i < vector.size(); i++) {
                // Each element is marshalled on its own and appended, so elements may be any
                // supported type, nested Vectors included.
                out.write(marshal(vector.elementAt(i)));
            }
        } else if (value instanceof BinaryCodec) {
            out.writeByte(CODEC);
            // The class name lets unmarshal rebuild the class, which needs a public no-argument
            // constructor. No length is written, so readFrom must consume exactly what toBytes
            // produced.
            out.writeUTF(value.getClass().getName());
            out.write(((BinaryCodec) value).toBytes());
        } else {
            // Any other type, such as a Long, fails the whole call, including an enclosing Vector.
            throw new IOException("Cannot marshal " + value.getClass().getName());
        }
        out.close();
        return bytes.toByteArray();
    }

    public static Object unmarshal(DataInputStream in) throws Exception {
        int type = in.readByte();
        if (type == NULL) {
            return null;
        } else if (type == STRING) {
            return in.readUTF();
        } else if (type == INTEGER) {
            return new Integer(in.readInt());
        } else if (type == BOOLEAN) {
            return new Boolean(in.readBoolean());
        } else if (type == BYTES) {
            // The length comes from the stream, so a negative value throws
            // NegativeArraySizeException.
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return data;
        } else if (type == VECTOR) {
            int size = in.readInt();
            Vector vector = new Vector();
            for (int i = 0; i < size; i++) {
                vector.addElement(unmarshal(in));
            }
            return vector;
        } else if (type == CODEC) {
            BinaryCodec codec = (BinaryCodec) Class.forName(in.readUTF()).newInstance();
            codec.readFrom(in);
            return codec;
        }
        // An unknown code throws, since the rest of the stream cannot be parsed without it.
        throw new IOException("Unknown value type " + type);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("o");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
