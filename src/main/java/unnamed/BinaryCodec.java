/*
 * Contract for types that read themselves from a data stream and write themselves back as bytes.
 */
package unnamed;

public interface BinaryCodec { void readFrom(java.io.DataInputStream is) throws Exception; byte[] toBytes() throws Exception;
}
