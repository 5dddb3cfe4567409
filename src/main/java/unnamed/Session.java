package unnamed;

import calrarel.CalraRel;

/**
 * Session
 *
 * stores the 'token' and app code.
 */
final public class Session {

    private static String token = null;
    private static String appCode;

    static {
	CalraRel.classLoaded("h");
	// This default stays in place until setCredentials replaces it.
	appCode = "8201";
    }

    public static final void setCredentials(String passedToken, String passedAppCode) {
	token = passedToken;
	appCode = passedAppCode;
    }

    public static final String getToken() {
	return token;
    }

   
    public static final String getAppCode() {
	return appCode;
    }

    public static void staticClinitSuperClone() {
	CalraRel.classLoaded("h");
	// Restores only the default appCode. The token stays null until setCredentials is called
	// again.
	appCode = "8201";
    }

    public static void staticSuperCleaningRoutine() {
	token = null;
	appCode = null;
    }
}
