package unnamed;

import calrarel.CalraRel;

public class NamedCount implements BinaryCodec {
	public String name;
	public int count;

	static {
		CalraRel.classLoaded("e");
	}

	/** default public constructor */
	public NamedCount() {
	}
  
	/** marshal the payload to a byte array */
	public final byte[] toBytes() throws Exception {
		java.io.ByteArrayOutputStream bytes =
			new java.io.ByteArrayOutputStream();
		// Field order here must match readFrom: name first, then count.
		bytes.write(Marshaller.marshal(this.name));
		// The int is boxed as an Integer, because readFrom casts the value back to Integer.
		bytes.write(Marshaller.marshal(new Integer(this.count)));
		return bytes.toByteArray();
	}
  
	/** unmarshal the payload from an input stream */
	public final void readFrom(java.io.DataInputStream in) throws Exception {
		this.name = (String) Marshaller.unmarshal(in);
		// A value that is not an Integer throws ClassCastException; null throws
		// NullPointerException.
		this.count = ((Integer) Marshaller.unmarshal(in)).intValue();
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("e");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
