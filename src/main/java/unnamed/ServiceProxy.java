/*
 * Client stub for a remote service. Each method marshals its arguments in a fixed order into one
 * byte array and calls GatewayClient.invoke with the instance handle and a per-method number. It
 * then casts the returned object to the declared result type. The order in which arguments are
 * written is the order the other side must read them. Calls are synchronous, and any exception
 * from marshalling, the call or the cast passes straight to the caller.
 */
package unnamed;

import com.nc.whoosh.cam.Buddy;
import com.nc.whoosh.cam.CaptureFrame;

import calrarel.CalraRel;

public final class ServiceProxy {

	/**
	 * This handle goes unchanged with every call from this instance.
	 */
	private int handle = 221813543;

	static {
		CalraRel.classLoaded("f");
	}

	public final void setWindow(int x, int y) throws Exception {
		// methodHash selects the remote operation, and each method sends a distinct constant, so
		// editing one number sends the call to a different operation.
		int methodHash = 0;
		java.io.ByteArrayOutputStream bytes =
			new java.io.ByteArrayOutputStream();
		bytes.write(Marshaller.marshal(new Integer(x)));
		bytes.write(Marshaller.marshal(new Integer(y)));
		GatewayClient.invoke(this.handle, methodHash,
			bytes.toByteArray());
	}

	public final void setZoom(int x, int y) throws Exception {
		int methodHash = 1;
		java.io.ByteArrayOutputStream bytes =
			new java.io.ByteArrayOutputStream();
		bytes.write(Marshaller.marshal(new Integer(x)));
		bytes.write(Marshaller.marshal(new Integer(y)));
		GatewayClient.invoke(this.handle, methodHash,
			bytes.toByteArray());
	}

	public final Buddy getBuddies() throws Exception {
		int methodHash = 2;
		java.io.ByteArrayOutputStream bytes =
			new java.io.ByteArrayOutputStream();
		// With no arguments, an empty byte array is still sent.
		Object ret = GatewayClient.invoke(this.handle, methodHash,
			bytes.toByteArray());
		return (Buddy) ret;
	}

	public final CaptureFrame getFrame(
		int userId, int buddyId, int width, int height) throws Exception {
		int methodHash = 3;
		java.io.ByteArrayOutputStream bytes =
			new java.io.ByteArrayOutputStream();
		bytes.write(Marshaller.marshal(new Integer(userId)));
		bytes.write(Marshaller.marshal(new Integer(buddyId)));
		bytes.write(Marshaller.marshal(new Integer(width)));
		bytes.write(Marshaller.marshal(new Integer(height)));
		Object ret = GatewayClient.invoke(this.handle, methodHash,
			bytes.toByteArray());
		return (CaptureFrame) ret;
	}

	public final java.util.Vector getBuddyList(int userId) throws Exception {
		int methodHash = 4;
		java.io.ByteArrayOutputStream bytes =
			new java.io.ByteArrayOutputStream();
		bytes.write(Marshaller.marshal(new Integer(userId)));
		Object ret = GatewayClient.invoke(this.handle, methodHash,
			bytes.toByteArray());
		return (java.util.Vector) ret;
	}

	public final int login(String user, String pass, boolean mustChange)
		throws Exception {
		int methodHash = 6;
		java.io.ByteArrayOutputStream bytes =
			new java.io.ByteArrayOutputStream();
		bytes.write(Marshaller.marshal(user));
		bytes.write(Marshaller.marshal(pass));
		bytes.write(Marshaller.marshal(new Boolean(mustChange)));
		Object ret = GatewayClient.invoke(this.handle, methodHash,
			bytes.toByteArray());
		// A reply that is not an Integer makes this cast throw ClassCastException.
		return ((Integer) ret).intValue();
	}

	public final void setName(int id, String nuName) throws Exception {
		int methodHash = 11;
		java.io.ByteArrayOutputStream bytes =
			new java.io.ByteArrayOutputStream();
		bytes.write(Marshaller.marshal(new Integer(id)));
		bytes.write(Marshaller.marshal(nuName));
		GatewayClient.invoke(this.handle, methodHash,
			bytes.toByteArray());
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("f");
	}

	public static void staticSuperCleaningRoutine() {
	}
};
