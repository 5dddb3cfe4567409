package unnamed;

import java.util.TimerTask;

import calrarel.CalraRel;

public class ContinueEyeLoginTask extends TimerTask {

	//== This Fields
	private final PhoneStreamFX owner;
	
	static {
		CalraRel.classLoaded("br");
	}
	/**
	 * Constructs a new ContinueEyeLoginTask 
	 * 
	 * @param owner the application to continue
	 */
	public ContinueEyeLoginTask(PhoneStreamFX owner) {
		this.owner = owner;
	}
	
    /**
     * Initializes the selected camera after a successful login.
     */
    public void run() {
    	PhoneStreamFX.continueEyeCamLoad(owner);
    }

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("br");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
