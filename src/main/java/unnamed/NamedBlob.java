package unnamed;

import calrarel.CalraRel;

public class NamedBlob implements BinaryCodec {
	public String name;
	public byte[] data;

	static {
		CalraRel.classLoaded("i");
	}

	/** default public constructor */
	public NamedBlob() {
	}
  
	/** marshal the payload to a byte array */
	public final byte[] toBytes() throws Exception {
		java.io.ByteArrayOutputStream bytes =
			new java.io.ByteArrayOutputStream();
		// Field order here must match readFrom: name first, then data.
		bytes.write(Marshaller.marshal(this.name));
		bytes.write(Marshaller.marshal(this.data));
		return bytes.toByteArray();
	}
  
	/** unmarshal the payload from an input stream */
	public final void readFrom(java.io.DataInputStream in) throws Exception {
		this.name = (String) Marshaller.unmarshal(in);
		// A value that is not a byte array throws ClassCastException.
		this.data = (byte[]) Marshaller.unmarshal(in);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("i");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
