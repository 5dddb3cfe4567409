package unnamed;

import calrarel.CalraRel;

public final class ServiceFactory {

	static {
		CalraRel.classLoaded("j");
	}

	private ServiceFactory() {
	}

	public static final ServiceProxy createService(String host,
		String port) {
		// The address goes into the static Session, so every proxy sees the most recently set
		// pair.
		Session.setAddress(host, port);
		return new ServiceProxy();
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("j");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
