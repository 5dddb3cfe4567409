package unnamed;

import calrarel.CalraRel;

public final class ServiceFactory {

	static {
		CalraRel.classLoaded("j");
	}

	private ServiceFactory() {
	}

	public static final ServiceProxy createService(String token,
		String appCode) {
		// The credentials go into the static Session, so every proxy sees the most recently set
		// pair.
		Session.setCredentials(token, appCode);
		return new ServiceProxy();
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("j");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
