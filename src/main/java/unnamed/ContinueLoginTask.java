package unnamed;

import java.util.TimerTask;

import calrarel.CalraRel;

public class ContinueLoginTask extends TimerTask {

	//== This Fields
	private final PhoneStreamFX owner;
	
	static {
		CalraRel.classLoaded("bo");
	}
	/**
	 * Constructs a new ContinueLoginTask 
	 * 
	 * @param owner the application to continue
	 */
	public ContinueLoginTask(PhoneStreamFX owner) {
		this.owner = owner;
	}
	
    /**
     * Loads the My Cams list after a successful login.
     */
    public void run() {
    	PhoneStreamFX.loadListFor(owner, 1);
    }

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bo");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
