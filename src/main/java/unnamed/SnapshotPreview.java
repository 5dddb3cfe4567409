/*
 * Canvas that plays a stream of image frames and lets the user save the shown one as a snapshot.
 * The constructor starts a worker thread. The worker takes byte arrays from the front of a shared
 * Vector, decodes each into an Image, asks for a repaint and waits frameDelay before the next
 * frame. The fire key pauses playback and opens a save form with the current frame. Either of that
 * form's commands resumes playback, and Save appends a SnapshotRecord to the stored list and
 * writes the list back. The frames Vector is filled from outside, so removal happens under its
 * lock.
 */
package unnamed;

import com.nc.whoosh.cam.midp.WhooshCam;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

/**
 * shows incoming frames; the fire key saves the current one as a snapshot
 */
public final class SnapshotPreview extends Canvas implements Runnable,
		CommandListener, PublicKeys {

	/**
	 * The worker always removes index 0, so frames play in the order they were added.
	 */
	private Vector frames;

	/**
	 * Once set, the worker loop ends and is not restarted; stopWorker and a decode failure both
	 * set it.
	 */
	private boolean stopped;
	public boolean paused;

	/**
	 * Milliseconds to wait after each shown frame; setPaused(false) resets it to 500.
	 */
	private long frameDelay = 500L;

	/**
	 * Raw bytes of the frame on screen, kept so the fire key saves exactly what is displayed;
	 * frame holds the decoded Image.
	 */
	private byte[] lastFrame;
	private Image frame;

	private Thread worker;

	private byte[] snapshotBytes;
	private TextField nameField;
	private String userName;

	private Command backCommand = new Command("Back", Command.BACK, 0);
	private Command saveCommand = new Command("Save", Command.SCREEN, 1);
	private String errorMessage;

	static {
		CalraRel.classLoaded("d");
	}

	public SnapshotPreview(String userName, Vector frames) {

		this.userName = userName;
		this.frames = frames;
		// The worker starts before setTitle runs, so run may already be taking frames while the
		// constructor finishes.
		this.worker = new Thread(this);
		worker.start();
		super.setTitle(WhooshCam.appTitle);
	}

	public final void stopWorker() {

		stopped = true;
	}

	public final void setPaused(boolean pause) {

		paused = pause;
		if (paused == false) {
			frameDelay = 500L;
		}
	}

	public final void run() {

		while (!stopped) {
			try {
				// While paused the worker checks once a second and leaves the queue alone, so
				// incoming frames build up until playback resumes.
				if (paused) {
					Thread.sleep(1000L);
				} else {
					// grab next from list
					byte[] received = null;
					// Locking the Vector makes the size check and the removal one step for any
					// thread that also locks it.
					synchronized (frames) {
						if (frames.size() > 0) {
							received = (byte[]) frames.elementAt(0);
							frames.removeElementAt(0);
						}
					}

					// paused is read again because the user may pause between taking a frame and
					// showing it; in that case the taken frame is dropped.
					if ((received != null) && (paused == false)) {
						lastFrame = received;
						frame = Image.createImage(lastFrame, 0,
								lastFrame.length);
						super.repaint();
						// Only a shown frame is followed by this wait; an empty queue loops
						// straight back.
						Thread.sleep(frameDelay); // frame rate
					}
				}
			} catch (InterruptedException e) {
				// Interruption ends the thread at once without setting stopped.
				CalraRel.out.println("FrameUpdater thread exiting");
				return;
			} catch (final Throwable e) {
				e.printStackTrace();
				// Any other failure, such as undecodable bytes, stops playback; paint shows this
				// text only if no frame was ever decoded, otherwise the last good frame stays.
				errorMessage = "Unable to display image";
				stopped = true;
				super.repaint();
			}
		}
	}

	public final void paint(Graphics g) {

		int screenWidth = g.getClipWidth();
		int screenHeight = g.getClipHeight();
		int x = g.getClipX();
		int y = g.getClipY();

		// Black fills the area before drawing, so a smaller frame leaves no trace of the previous
		// one.
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		if (frame != null) {
			g.drawImage(frame, screenWidth / 2, screenHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		} else {
			// Display "loading"
			g.setColor(0xffffff);

			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			g.setFont(font);

			String msg = "Loading";
			if (errorMessage != null) {
				msg = errorMessage;
			}
			g.drawString(msg, x + font.stringWidth(msg) / 2, y + font.getBaselinePosition(),
					Graphics.HCENTER | Graphics.BASELINE);
		}

	}

	public void keyPressed(int keyCode) {
		CalraRel.globalKeyPressed(this, keyCode);
	}

	public void __keyPressed(int keyCode) {

		// Before the first frame or after an error, key presses do nothing.
		if ((lastFrame == null) || (errorMessage != null)) {
			return; // ignore
		}
		// the fire key opens the save form for the current frame
		switch (super.getGameAction(keyCode)) {
			case Canvas.FIRE:
				snapshotBytes = lastFrame;
				// Room is checked for the raw byte count before the form is built; on failure an
				// alert shows for 5 seconds and then returns to this canvas.
				if (!SnapshotStore.hasSpaceFor(snapshotBytes.length)) {
					Alert alert = new Alert(WhooshCam.appTitle);
					alert.setString("Insuffient space to store snapshot!");
					alert.setType(AlertType.ERROR);
					alert.setTimeout(5000);
					WhooshCam.getDisplay().setCurrent(alert, this);
					return;
				}
				Form saveForm = new Form("Snaphot");
				// The default name is the user name, a space and timestamp(), with room for up to
				// 150 characters.
				nameField = new TextField("Name", userName + " "
						+ timestamp(), 150, TextField.ANY);
				nameField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
				ImageItem snapshotImageItem = new ImageItem("Snapshot", frame,
						Item.LAYOUT_CENTER, "Snapshot");
				saveForm.append(nameField);
				saveForm.append(snapshotImageItem);
				saveForm.addCommand(backCommand);
				saveForm.addCommand(saveCommand);
				saveForm.setCommandListener(this);

				// Pausing stops the worker from replacing lastFrame while the form is open;
				// snapshotBytes already points at the shown frame.
				paused = true;
				WhooshCam.getDisplay().setCurrent(saveForm);
				break;

			default:
				;
		}
	}

	public void keyRepeated(int keyCode) {
		CalraRel.globalKeyRepeated(this, keyCode);
	}

	public void __keyRepeated(int keyCode) {
	}

	public void keyReleased(int keyCode) {
		CalraRel.globalKeyReleased(this, keyCode);
	}

	public void __keyReleased(int keyCode) {
	}

	public final void commandAction(Command c, Displayable s) {

		// This screen handles the command only when CalraRel.previewCommandAction returns false.
		if (CalraRel.previewCommandAction(this, c, s) == false) {
			// Both Back and Save resume playback and return to the canvas; only Save stores
			// anything.
			this.paused = false;
			WhooshCam.getDisplay().setCurrent(this);
			if (c == saveCommand) {
				try {
					SnapshotRecord record = new SnapshotRecord();

					record.id = nextSnapshotId();
					record.label = nameField.getString();
					record.setImage(snapshotBytes);

					// The whole list is read, grown by one and written back.
					Vector snaps = SnapshotStore.getSnapshots();
					snaps.addElement(record);
					SnapshotStore.saveSnapshots(snaps);

					CalraRel.out.println("Saved Snapshot");

				} catch (Exception e) {
					e.printStackTrace();
					String msg = e.getMessage();
					// An exception with a null or empty message still gets readable alert text.
					if ((msg == null) || (msg.length() == 0)) {
						msg = "Internal error:";
					}
					Alert alert = new Alert(WhooshCam.appTitle);
					alert.setString(msg);
					alert.setType(AlertType.ERROR);
					alert.setTimeout(5000);
					WhooshCam.getDisplay().setCurrent(alert, this);
				}
			}
		}
	}

	// Helpers

	/**
	 * gets date and time
	 */
	private String timestamp() {

		// Builds "day/month/year hh:mm". Calendar months start at 0, so 1 is added. Hours and
		// minutes are padded to two digits, so hour 9 and minute 5 become "09:05".
		Calendar c = Calendar.getInstance();
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int mins = c.get(Calendar.MINUTE);
		String Shour, Smin;
		if (hours < 10) {
			Shour = "0" + hours;
		} else {
			Shour = "" + hours;
		}
		if (mins < 10) {
			Smin = "0" + mins;
		} else {
			Smin = "" + mins;
		}
		return "" + c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1)
				+ "/" + c.get(Calendar.YEAR) + " " + Shour + ":" + Smin;
	}

	// next snapshot id, kept in the settings
	private int nextSnapshotId() {
		// With no stored value the first id is 0 and "0" is stored; after that the stored text is
		// parsed and increased, so "4" gives 5. Non-numeric text makes parseInt throw, which the
		// catch in commandAction turns into an alert.
		int next = 0;
		String sidString = (String) WhooshCam.settings.get(WhooshCam.snapshotIdKey);
		if (sidString != null) {
			next = Integer.parseInt(sidString);
			next++;
		}
		WhooshCam.settings.put(WhooshCam.snapshotIdKey, "" + next);
		return next;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("d");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
