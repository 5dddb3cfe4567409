/*
 * Drives a camera-browsing app built on the javax.microedition LCDUI and RMS APIs. startApp loads
 * saved settings from a record store and shows a splash screen, and commandAction then routes each
 * command by the screen it came from. Network work goes through one lazily created StringFetcher:
 * each request method shows the spinner, calls setRequest with a URL and a connection id, then
 * calls trigger. The reply comes back through onDataReceived, which switches on that id (1 list, 2
 * camera init, 3 service login, 4 camera login). Screens are built on first use and cached in
 * fields, and settings are written back only in exitApp.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

/* This is the main application class, and controls most
 * of the flow of the application.
 */

public class PhoneStreamFX extends FakeMIDlet implements CommandListener {
	static {
		// Registers the class with CalraRel when it loads; staticClinitSuperClone repeats this
		// call together with the command setup below.
		CalraRel.classLoaded("PhoneStreamFX");
	}

	//== Commands
	static private Command exitCommand = new Command("Exit",Command.EXIT,1);
	static private Command backCommand = new Command("Back",Command.BACK,1);
	static private Command cancelCommand = new Command("Cancel",Command.CANCEL,1);
	static private Command loginCommand = new Command("Login",Command.OK,2);
	static private Command okCommand = new Command("OK",Command.OK,2);
	static private Command saveCommand = new Command("Save",Command.OK,2);
	static private Command selectCommand = new Command("Select",Command.SCREEN,2);
	static private Command nextPageCommand = new Command("Next Page",Command.SCREEN,3);
	static private Command prevPageCommand = new Command("Prev Page",Command.SCREEN,4);
	
	//== Static Fields
	public static FakeDisplay display;
	/**
	 * Base URLs read from application properties in startApp. The request builders append a path
	 * with no separator, so each base must already end with the separator that path needs.
	 */
	public static String version, camToMobileUrl, vendorUrl;
	/**
	 * Index chosen in the Remember Password group: 0 is Off and 1 is On. Only 1 causes the service
	 * password to be copied into savedPassword and prefilled.
	 */
	public static int savePassword;
	public static String savedPassword;
	/**
	 * Image Size group index, 0 for Small and 1 for Large, persisted as the third settings record.
	 */
	public static int imageFormat;

	//== Screens
	private SplashScreen startScreen;
	private Form aboutForm;
	private Form loginForm;
	private Form passwordForm;
	private Form settingsForm;
	private List mainList;
	private List cameraList;
	/**
	 * One background fetcher shared by all requests; it is created on first need and terminated in
	 * exitApp.
	 */
	private StringFetcher connectionThread; 
	private SpinnerCanvas loadingScreen;
	private ChoiceGroup rememberPasswordChoice;
	private ChoiceGroup imageSizeChoice;	
	private TextField userField;
	private TextField loginPasswordField;
	private TextField passwordField;
	/**
	 * Screen that Cancel on the spinner and Back on the login form return to; it is set by
	 * loadList, sendStreamFxLogin and the camera-list login path.
	 */
	private Displayable returnScreen;
	
	//== State
	private String cameraNames[];
	/**
	 * Parallel to cameraNames: entry i holds the raw record for the camera named at i, which is
	 * split on ';' only when that camera is selected.
	 */
	private String cameraData[];
	/**
	 * Fields of the selected camera record. The URL builders use index 0 as proxy, 1 as address
	 * and 2 as type, and commandAction reads flags at 3, 4 and 6.
	 */
	private String selectedCamera[];
	/**
	 * Service login reply split on "||": index 0 must be SUCCESS, and index 1 becomes the ID in
	 * the My Cams list URL.
	 */
	private String loginResult[];
	private String username;
	private String password;
	private String streamFxPassword;
	private String requestUrl;
	/**
	 * Last list type passed to loadList: 1 for My Cams, 2 for the vendor list, 3 for the live
	 * list. It decides which record layout and login flow a selected camera uses.
	 */
	private int loadMode;
	private boolean loggedIn;
	private int cameraCount;
	private int pageCount;
	/**
	 * 1-based page into the camera list, 20 names per page, kept between 1 and pageCount by the
	 * paging commands.
	 */
	private int currentPage;

	/**
	 * Constructs a new PhoneStreamFX 
	 */
	public PhoneStreamFX() {
	}

	/**
	 * Properties and settings are read before the splash screen is created, so later screens see
	 * the saved values.
	 */
	public void startApp() {
		display = FakeDisplay.getDisplay(this);
		version = getAppProperty("MIDlet-Version");
		camToMobileUrl = getAppProperty("CamToMobile-URL");
		vendorUrl = getAppProperty("EyeSpyFX-URL");
		loggedIn = false;
		loadSettings();
		CalraRel.out.println("savePassword = " + savePassword);
		// The saved password is masked in the log; only whether it is empty shows.
		CalraRel.out.println("savedPassword = " + (savedPassword == null || savedPassword.length() == 0 ? "" : "****"));
		CalraRel.out.println("imageFormat = " + imageFormat);
		startScreen = new SplashScreen(this);
		display.setCurrent(startScreen);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/*
	 * Handles all commands
	 */
	public void commandAction(Command command, Displayable displayable) {
		// handle preview app commands before checking for regular commands
		// if displayable was handled, don't continue
		if(CalraRel.previewCommandAction(this, command, displayable)) {
			// A true result means CalraRel consumed the command, so none of the screen checks
			// below run.
			return;
		}
		// Dispatch is by the screen that raised the command, and each branch checks only the
		// commands that screen was given.
		if(displayable == aboutForm) {
			if(command == backCommand) {
				display.setCurrent(getMainList());
			}
		} else if(displayable == loadingScreen) {
			if(command == cancelCommand) {
				// Cancel aborts the running request and goes back to returnScreen. That is the
				// main list after loadList, or the password form after sendStreamFxLogin.
				connectionThread.abort();
				display.setCurrent(returnScreen);
			}
		} else if(displayable == mainList) {
			if(command == List.SELECT_COMMAND || command == PhoneStreamFX.selectCommand) {
				// Indexes follow the item order in getMainList: 0 My Cams, 1 vendor cams, 2 World
				// Cams, 3 Settings, 4 About. My Cams needs the service login first, and once
				// loggedIn is true it loads list type 1 directly.
				switch(mainList.getSelectedIndex()) {
					// MyCams
					case 0:
						if(!loggedIn) {
							display.setCurrent(getPasswordForm());
						} else {
							loadList(1);
						}
						break;
					// Vendor cams
					case 1:
						loadList(2);
						break;
					// World Cams
					case 2:
						loadList(3);
						break;					
					// Settings
					case 3:
						display.setCurrent(getSettingsForm());
						break;
					// About
					case 4:
						display.setCurrent(getAboutForm());						
						break;
				}
			} else {
				// Exit is the only other command added to the main list.
				exitApp();
			}
		} else if(displayable == cameraList) {
			if(command == List.SELECT_COMMAND || command == PhoneStreamFX.selectCommand) {
				int index = cameraList.getSelectedIndex();
				// The list shows only the current page, so the row is shifted to an index into the
				// full array; on page 3, row 2 becomes 2 + (3 - 1) * 20 = 42.
				if(pageCount > 1) {
					index += (currentPage - 1) * 20;
				}
				selectedCamera = Base64Util.split(cameraData[index], ";", 1);
				// Vendor-list records (mode 2) ask for login when flag 3 is "1" or "True", pass
				// index 2 as the camera type to the login form, and request InitEyeCam first when
				// flag 4 is "1". Other lists use flag 3 equal to "1" for login and flag 6 to
				// request InitCam first.
				if(loadMode == 2) {
					if(selectedCamera[3].equals("1") || selectedCamera[3].equals("True")) {
						// user must login
						returnScreen = display.getCurrent();
						display.setCurrent(getLoginForm(Integer.parseInt(selectedCamera[2])));
					} else {
						if(selectedCamera[4].equals("1")) {
							initEyeCam();
						} else {
							display.setCurrent(new CameraViewCanvas(selectedCamera, null, cameraList));
						}
					}
				} else {
					if(selectedCamera[3].equals("1")) {
						returnScreen = display.getCurrent();
						display.setCurrent(getLoginForm(0));
					} else {
						if(selectedCamera[6].equals("1")) {
							initCam();
						} else {
							display.setCurrent(new CameraCanvas(selectedCamera, null, null, null, cameraList));
						}
					}
				}
			} else if(command == nextPageCommand) {
				// Next and Prev clamp at the ends and rebuild the list for the new page, so Next
				// on the last page just redraws it.
				if(++currentPage > pageCount) {
					currentPage = pageCount;
				}
				display.setCurrent(getCameraListForm());
			} else if(command == prevPageCommand) {
				if(--currentPage < 1) {
					currentPage = 1;
				}
				display.setCurrent(getCameraListForm());		
			} else {
				// The remaining cameraList command is Back.
				display.setCurrent(getMainList());
			}
		} else if(displayable == loginForm) {
			if(command == backCommand) {
				display.setCurrent(returnScreen);
			} else if(command == loginCommand) {
				// userField stays null until a form with a user field has been built; until then
				// username keeps its earlier value.
				if(userField != null) {
					username = userField.getString();
				}
				password = loginPasswordField.getString();
				// Vendor cameras check the credentials on the server (connection 4) before
				// viewing. Other cameras pass the credentials straight to CameraCanvas, optionally
				// after InitCam.
				if(loadMode == 2) {
					loginToCamToMobile();
				} else {
					if(selectedCamera[6].equals("1")) {
						initCam();
					} else {
						display.setCurrent(new CameraCanvas(selectedCamera, username, password, null, cameraList));
					}
				}
			}
		} else if(displayable == passwordForm) {
			if(command == backCommand) {
				display.setCurrent(getMainList());
			} else if(command == loginCommand) {
				streamFxPassword = passwordField.getString();
				// The typed password is kept for saving only when Remember Password is On, and it
				// reaches the store only in exitApp.
				if(savePassword == 1) {
					savedPassword = streamFxPassword;
				}
				sendStreamFxLogin();
			}
		} else if(displayable == settingsForm) {
			if(command == backCommand) {
				display.setCurrent(getMainList());
			} else if(command == saveCommand) {
				// Indices map directly onto the settings; nothing is written to the record store
				// here.
				savePassword = rememberPasswordChoice.getSelectedIndex();
				imageFormat = imageSizeChoice.getSelectedIndex();
				display.setCurrent(getMainList());
			}
		}
	}
	

	private String buildLiveListUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(camToMobileUrl);
		// ID=1 is fixed for the World Cams list, whereas My Cams uses the ID taken from the login
		// result.
		sb.append("camtomobile/StreamFXList2?ID=1");
		return sb.toString();
	}
	
	private String buildLoginUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(camToMobileUrl);
		// Username and password are URL-encoded, but the camera fields from the list record are
		// appended as they are.
		sb.append("camtomobile/Login?address=");
		sb.append(selectedCamera[1]);
		sb.append("&username=");
		sb.append(Utils.urlEncode(username));
		sb.append("&password=");
		sb.append(Utils.urlEncode(password));
		sb.append("&type=");
		sb.append(selectedCamera[2]);
		sb.append("&proxy=");
		sb.append(selectedCamera[0]);
		return sb.toString();
	}
		
	private String buildVendorListUrl() {
			StringBuffer sb = new StringBuffer();
			sb.append(vendorUrl);
			sb.append("j2me/streamfxlist.asp");
			return sb.toString();
	}		
	
	private String buildInitEyeCamUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(camToMobileUrl);
		sb.append("camtomobile/InitEyeCam?address=");
		sb.append(selectedCamera[1]);
		sb.append("&type=");
		sb.append(selectedCamera[2]);
		sb.append("&proxy=");
		sb.append(selectedCamera[0]);
		CalraRel.out.println(sb.toString());
		return sb.toString();
	}		
	
	private String buildInitCamUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(camToMobileUrl);
		sb.append("camtomobile/InitCam?address=");
		sb.append(selectedCamera[1]);
		return sb.toString();
	}
	
	/**
	 * Schedules ContinueEyeLoginTask on a new Timer one second later and hands it this instance.
	 * onDataReceived calls this after a camera login returns "passed" for a camera with flag 4
	 * set.
	 */
	public void continueEyeLogin() {
		CalraRel.out.println("continueEyeLogin called");
    	ContinueEyeLoginTask timerTask = new ContinueEyeLoginTask(this);
        Timer timer = new Timer();
        timer.schedule(timerTask, 1000);		
	}
	
	private String buildStreamFxLoginUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(camToMobileUrl);
		sb.append("camtomobile/StreamFXLogin?pass=");
		sb.append(Utils.urlEncode(streamFxPassword));
		return sb.toString();
	}	
	
	private String buildMyCamListUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(camToMobileUrl);
		sb.append("camtomobile/StreamFXList2?ID=");
		sb.append(loginResult[1]);
		return sb.toString();
	}	
	
	/**
	 * Same one-second deferral using ContinueLoginTask; it runs after a successful service login.
	 */
	public void continueLogin() {
		CalraRel.out.println("continueLogin called");
    	ContinueLoginTask timerTask = new ContinueLoginTask(this);
        Timer timer = new Timer();
        timer.schedule(timerTask, 1000);
	}
	
	/**
	 * Receives the body of a finished request with the id passed to setRequest. Null data is
	 * treated as failure and shown as an alert that returns to a fixed screen.
	 */
	public void onDataReceived(String data, int connectionId) {
		CalraRel.out.println("dataReceived called");
		switch(connectionId) {
			case 1:
				if(data == null) {
					showAlert("Error", "The Live List could not be loaded.",  AlertType.ERROR, Alert.FOREVER, getMainList());
				} else {					
					// A new list always opens on page 1, because parseCameraList resets
					// currentPage.
					parseCameraList(data);
					display.setCurrent(getCameraListForm());
				}
				break;
			case 2:
				if(data == null) {
					showAlert("Error", "Failed to initialize pan tilt camera.", AlertType.ERROR, Alert.FOREVER, cameraList);
				} else {	
					// In mode 2 the returned data goes to CameraViewCanvas; otherwise it goes to
					// CameraCanvas along with the typed credentials.
					if(loadMode == 2) {
						display.setCurrent(new CameraViewCanvas(selectedCamera, data, cameraList));
					} else {
						display.setCurrent(new CameraCanvas(selectedCamera, username, password, data, cameraList));
					}
				}
				break;
			case 3:
				if(data == null) {
					showAlert("Error", "Login failed: Please try again.",  AlertType.ERROR, Alert.FOREVER, getMainList());
				} else {
					// The reply is split on "||". A first field of SUCCESS sets loggedIn; any
					// other value clears it, so My Cams asks for the password again.
					loginResult = Base64Util.split(data, "||", 2);
					if(loginResult[0].equals("SUCCESS")) {
						loggedIn = true;
						continueLogin();
					} else {
						loggedIn = false;
						showAlert("Error", "Login failed: Please check your username and password and try again.",  AlertType.ERROR, Alert.FOREVER, getMainList());
					}
				}
				break;
			case 4:
				if(data == null) {
					showAlert("Error", "Login failed: Please try again.",  AlertType.ERROR, Alert.FOREVER, getMainList());
				} else {
					CalraRel.out.println(data);
					// Only the exact text "passed" counts as success, and on failure the alert
					// returns to returnScreen, the camera list.
					if(data.equals("passed")) {
						if(selectedCamera[4].equals("1")) {
							continueEyeLogin();
						} else {
							display.setCurrent(new CameraViewCanvas(selectedCamera, null, cameraList));
						}
					} else {
						showAlert("Error", "Login failed: Please check your username and password and try again.",  AlertType.ERROR, Alert.FOREVER, returnScreen);
					}
				}
				break;
		}
	}
	
	/* show mainList and also create the thread */
	public final void showMainMenu() {
		// Starts the shared fetcher here so later request methods find connectionThread set. The
		// splash screen reference is dropped so it can be collected.
		display.setCurrent(getMainList());
		connectionThread = new StringFetcher(this, getLoadingScreen());
		connectionThread.start();
		startScreen = null;
		System.gc();
	}
	
	private void loginToCamToMobile() {
		// Same lazy-start guard as the other request methods. The spinner is shown before trigger,
		// so Cancel is available while the request runs.
		if (connectionThread == null)	{
			connectionThread = new StringFetcher(this, getLoadingScreen());
			connectionThread.start();
		}
		display.setCurrent(getLoadingScreen());
		connectionThread.setRequest(buildLoginUrl(), 4);
		connectionThread.trigger();
	}	

	private Form getAboutForm()	{
		if (aboutForm == null)	{
			// Built once and cached; the text includes the app version and the
			// microedition.platform system property.
			aboutForm = new Form("Phone StreamFX");
			aboutForm.addCommand(backCommand);
			aboutForm.setCommandListener(this);
			StringItem item, item2;
			StringBuffer sb = new StringBuffer();
			sb.append("Version ");
			sb.append(version);
			sb.append(". ");
			sb.append(System.getProperty(
					"microedition.platform"));
			item = new StringItem("Phone StreamFX", sb.toString());
			aboutForm.append(item);
			
			item = null;
			item2 = new StringItem("Copyright", "2006 ViewCorp All rights reserved. www.viewcorp.example");
			aboutForm.append(item2);
		}

		return aboutForm;
	}
	
	private Form getPasswordForm() {
		if (passwordForm == null)	{
			passwordForm = new Form("Phone StreamFX");
			passwordForm.addCommand(backCommand);
			passwordForm.addCommand(loginCommand);
			passwordForm.setCommandListener(this);
			// The same field instance is reused, so its text persists across visits.
			passwordForm.append(getPasswordField());			
		}
		return passwordForm;
	}
	
	private List getCameraListForm() {		
		String listCameraNames[] = null;
		String tmpCameraNames[] = null;
		int listCameraCount, origCameraCount, subCameraIndex = 0, listCameraIndex = 0;
		// With one page the full name array is used; otherwise a slice of at most 20 names is
		// copied. For 45 cameras on page 3, the slice starts at 40 and holds 5 names.
		if(pageCount == 1) {
			listCameraNames = cameraNames;
		} else {
			origCameraCount = (currentPage - 1) * 20;
			if((currentPage * 20) > cameraCount) {
				listCameraCount = (cameraCount) - origCameraCount;
				tmpCameraNames = new String[cameraCount - origCameraCount];
			} else {
				listCameraCount = 20;
				tmpCameraNames = new String[20];
			}
			for(listCameraIndex = 0; listCameraIndex < listCameraCount; listCameraIndex++) {
				tmpCameraNames[listCameraIndex] = cameraNames[origCameraCount + subCameraIndex];
				subCameraIndex++;
			}
			listCameraNames = tmpCameraNames;
		}
		// A new List is built on every call and replaces cameraList, so the identity check in
		// commandAction follows the page on screen. With zero cameras pageCount is 0, which takes
		// the slice branch and yields an empty list.
		cameraList = new List("Page " + currentPage + " of " + pageCount, Choice.IMPLICIT, listCameraNames, null);
		cameraList.addCommand(backCommand);
		if(pageCount > 1) {
			cameraList.addCommand(nextPageCommand);
			cameraList.addCommand(prevPageCommand);
		}
		cameraList.setCommandListener(this);
		cameraList.setFitPolicy(Choice.TEXT_WRAP_DEFAULT);
		return cameraList;
	}

	private ChoiceGroup getImageSizeChoice() {
		if (imageSizeChoice == null)	{
			String choices [] = {"Small",
								           "Large"};
			imageSizeChoice = new ChoiceGroup("Image Size", Choice.EXCLUSIVE, choices, null);
			// Initial selection comes from the loaded imageFormat, and it is applied only when the
			// group is first created.
			imageSizeChoice.setSelectedIndex(imageFormat, true);
		}
		return imageSizeChoice;
	}	
	
	
	private Form getLoginForm(int cameraType) {
		if (loginForm == null)	{
			// Types 31, 32 and 33 get only a password field; every other type also gets a user
			// field. On reuse the form is emptied and refilled the same way, and the cached fields
			// keep their text.
			if(cameraType == 31 || cameraType == 32 || cameraType == 33) {
				loginForm = new Form("Phone StreamFX");
				loginForm.addCommand(backCommand);
				loginForm.addCommand(loginCommand);
				loginForm.setCommandListener(this);
				loginForm.append(getLoginPasswordField());
			} else {
				loginForm = new Form("Phone StreamFX");
				loginForm.addCommand(backCommand);
				loginForm.addCommand(loginCommand);
				loginForm.setCommandListener(this);
				loginForm.append(getUserField());
				loginForm.append(getLoginPasswordField());
			}
		} else {
			loginForm.deleteAll();
			if(cameraType == 31 || cameraType == 32 || cameraType == 33) {
				loginForm.append(getLoginPasswordField());
			} else {
				loginForm.append(getUserField());
				loginForm.append(getLoginPasswordField());
			}
		}
		return loginForm;
	}	
	
	private TextField getPasswordField() {
		if (passwordField == null)	{
			if(savePassword == 1) {
				// Prefilled only if Remember Password was On when the field was first built; the
				// maximum length is 10.
				passwordField = new TextField("Password", savedPassword, 10, TextField.PASSWORD);
			} else {
				passwordField = new TextField("Password", null, 10, TextField.PASSWORD);
			}
		}
		return passwordField;
	}	
	
	private List getMainList() {
		if (mainList == null)	{
			String strs[] = {"My Cams", "ViewCorp Cams", "World Cams", "Settings", "About Us"};
			// commandAction relies on this item order for its index switch.
			mainList = new List("Phone StreamFX", Choice.IMPLICIT, strs, null);
			mainList.addCommand(exitCommand);
			mainList.setCommandListener(this);
			mainList.setFitPolicy(Choice.TEXT_WRAP_DEFAULT);			
		}

		return mainList;
	}
	
	private ChoiceGroup getRememberPasswordChoice() {
		if (rememberPasswordChoice == null)	{
			String choices [] = {"Off",
								           "On"};
			rememberPasswordChoice = new ChoiceGroup("Remember Password", Choice.EXCLUSIVE, choices, null);
			// Initial selection comes from the loaded savePassword, so its value must be 0 or 1.
			rememberPasswordChoice.setSelectedIndex(savePassword, true);
		}
		return rememberPasswordChoice;
	}
	
	private TextField getLoginPasswordField() {
		if (loginPasswordField == null)	{
			// Separate from passwordField, which holds the service password; this field accepts up
			// to 50 characters.
			loginPasswordField = new TextField("Password", null, 50, TextField.PASSWORD);
		}
		return loginPasswordField;
	}		
	
	private Form getSettingsForm() {
		if (settingsForm == null)	{
			settingsForm = new Form("Phone StreamFX");
			settingsForm.addCommand(saveCommand);
			settingsForm.addCommand(backCommand);	
			settingsForm.setCommandListener(this);
			settingsForm.append(getRememberPasswordChoice());
			settingsForm.append(getImageSizeChoice());
		}
		return settingsForm;
	}
	
	private TextField getUserField() {
		if (userField == null)	{
			userField = new TextField("User", null, 50, TextField.ANY);
		}
		return userField;
	}	
	
	private SpinnerCanvas getLoadingScreen() {
		if (loadingScreen == null)	{
			// One spinner is shared by all requests and passed to each new StringFetcher.
			loadingScreen = new SpinnerCanvas();
			loadingScreen.addCommand(cancelCommand);
			loadingScreen.setCommandListener(this);
		}
		return loadingScreen;
	}
	
	
	private void initCam() {
		if (connectionThread == null)	{
			connectionThread = new StringFetcher(this, getLoadingScreen());
			connectionThread.start();
		}
		display.setCurrent(getLoadingScreen());
		// Connection id 2 makes onDataReceived open a camera canvas. Unlike loadList, this method
		// leaves returnScreen unchanged.
		connectionThread.setRequest(buildInitCamUrl(), 2);
		connectionThread.trigger();		
	}
	
	private void initEyeCam() {
		if (connectionThread == null)	{
			connectionThread = new StringFetcher(this, getLoadingScreen());
			connectionThread.start();
		}
		display.setCurrent(getLoadingScreen());
		// Same flow as initCam, but it requests InitEyeCam with address, type and proxy.
		connectionThread.setRequest(buildInitEyeCamUrl(), 2);
		connectionThread.trigger();		
	}	
	
	private void loadList(int listType) {
		CalraRel.out.println("loading called");
		if (connectionThread == null)	{
			connectionThread = new StringFetcher(this, getLoadingScreen());
			connectionThread.start();
		}
		// pick the list URL for the requested list type
		switch(listType) {
			case 1:
				// Any type other than 2 or 3 falls back to the My Cams URL, which needs
				// loginResult from a prior service login.
				requestUrl = buildMyCamListUrl();
				break;
			case 2:
				requestUrl = buildVendorListUrl();				
				break;
			case 3:
				requestUrl = buildLiveListUrl();
				break;
			default:
				requestUrl = buildMyCamListUrl();
				break;
		}
		// loadMode is set before the reply arrives, so choices made in the resulting list are read
		// using this type's record layout.
		loadMode = listType;
		returnScreen = getMainList();
		display.setCurrent(getLoadingScreen());
		connectionThread.setRequest(requestUrl, 1);
		connectionThread.trigger();		
	}
	
	/* gets settings from storage */
	private void loadSettings() {
		RecordStore store = null;
		byte data[] = null;
		String strs[] = null;
		int index = 0;

		try
		{
			// Settings are records 1 to 3 in the order savePassword, savedPassword, imageFormat,
			// matching saveSettings. RMS record ids start at 1, hence i + 1.
			store = CalraRel.openRecordStore("settings", true, "PhoneStreamFX");

			strs = new String[store.getNumRecords()];

			// if no settings are found, use the defaults;
			// otherwise, load the ones in record store:
			if (store.getNumRecords() == 0) {
				// An empty store means no settings were ever saved, so defaults are used, and
				// saveSettings will later add the records.
				savePassword = 0;
				savedPassword = "";
				imageFormat = 0;
			} else {
				for (int i = 0; i < strs.length; i++) {
					data = new byte[
							store.getRecordSize(i + 1)];
					store.getRecord(i + 1, data, 0);
					strs[i] = new String(data);
				}

				// Numeric settings are stored as decimal text and parsed back here.
				savePassword = Base64Util.parseIntSafe(strs[0]);
				savedPassword = strs[1];
				imageFormat = Base64Util.parseIntSafe(strs[2]);
			}
		}
		catch (RecordStoreException ex)
		{
			// A store error falls back to the same defaults as an empty store.
			CalraRel.out.println(ex.getMessage());
			savePassword = 0;
			savedPassword = "";
			imageFormat = 0;
		}
		finally
		{
			if (store != null)
			{
				// Close errors are ignored because the values are already in the static fields.
				try { store.closeRecordStore(); }
				catch (RecordStoreException ex)
					{}
				strs = null;
			}
			store = null;
			data = null;
			strs = null;
		}
	}
	
	private void sendStreamFxLogin() {
		if (connectionThread == null)	{
			connectionThread = new StringFetcher(this, getLoadingScreen());
			connectionThread.start();
		}
		// The password form becomes returnScreen, so Cancel on the spinner returns to it; the
		// reply arrives with id 3.
		returnScreen = display.getCurrent();
		display.setCurrent(getLoadingScreen());
		connectionThread.setRequest(buildStreamFxLoginUrl(), 3);
		connectionThread.trigger();
	}	
	
	/* 
	 * Parses a list of camera data into the appropriate components.
	 */
	private final void parseCameraList(String cameraList) {
		// The response is a "||"-separated sequence: a leading result field, a camera count, then
		// one name and one data record per camera.
		String cameraInfo[] = Base64Util.split(cameraList, "||", 2);
		int cameraInfoIndex = 0;
		String result = cameraInfo.length > cameraInfoIndex ? cameraInfo[cameraInfoIndex] : null;
		cameraInfoIndex++;
		cameraCount = 0;
		if(cameraInfo.length > cameraInfoIndex) {
			String count = cameraInfo[cameraInfoIndex];
			cameraCount = Base64Util.parseIntSafe(count);
		}
		// never list more cameras than the response actually contains
		int availableCount = (cameraInfo.length - (cameraInfoIndex + 1)) / 2;
		// For 7 fields and a stated count of 5, only (7 - 2) / 2 = 2 full pairs exist, so
		// cameraCount becomes 2.
		if(cameraCount > availableCount) {
			cameraCount = availableCount;
		}
		if(cameraCount < 0) {
			cameraCount = 0;
		}
		currentPage = 1;
		// Pages hold 20 names each, rounded up: 45 cameras gives 2 full pages plus a remainder, so
		// 3 pages, while exactly 40 gives 2.
		pageCount = Math.abs(cameraCount / 20);
		if((cameraCount % 20) != 0) {
			pageCount++;
		}
		// Steps past the count field so reading starts at the first name.
		cameraInfoIndex++;
		cameraNames = new String[cameraCount];
		cameraData = new String[cameraCount];
	    for (int i = 0; i < cameraCount; i++) {
	    	cameraNames[i] = cameraInfo[cameraInfoIndex];
	    	cameraInfoIndex++;
	    	cameraData[i] = cameraInfo[cameraInfoIndex];
	    	cameraInfoIndex++;
	    }    
	}	

	/* destroys everything and quits the app */
	public void exitApp() {
		// The fetcher is terminated before settings are saved; then the app signals that it is
		// destroyed.
		if(connectionThread != null) {
			connectionThread.terminate();
			connectionThread = null;
		}
		saveSettings();
		destroyApp(true);
		notifyDestroyed();
	}

	/* saves settings to storage */
	private void saveSettings() {
		RecordStore store = null;

		int index = 0;

		try
		{
			// open the store for writing and create if none exists:
			store = CalraRel.openRecordStore("settings", true, "PhoneStreamFX");

			// add the records if none have been saved; otherwise,
			// overwrite the existing ones:
			if (store.getNumRecords() == 0)
			{
				// The three records are written in the order loadSettings reads them, each as the
				// bytes of a string.
				byte bytes[] = Integer.toString(savePassword).getBytes();
				store.addRecord(bytes, 0, bytes.length);
				bytes = savedPassword.getBytes();
				store.addRecord(bytes, 0, bytes.length);
				bytes = Integer.toString(imageFormat).getBytes();
				store.addRecord(bytes, 0, bytes.length);
			}
			else
			{
				byte bytes[] = Integer.toString(savePassword).getBytes();
				// Existing records are overwritten in place by id 1, 2 and 3.
				store.setRecord(index + 1, bytes, 0, bytes.length);
				index++;
				bytes = savedPassword.getBytes();
				store.setRecord(index + 1, bytes, 0, bytes.length);
				index++;
				bytes = Integer.toString(imageFormat).getBytes();
				store.setRecord(index + 1, bytes, 0, bytes.length);
			}
		}
		catch (RecordStoreException ex)
		{
			// Write errors are dropped, so the settings simply stay unsaved.
			return;
		}
		finally
		{

			if (store != null)
			{
				try { store.closeRecordStore(); }
				catch (RecordStoreException ex)
				{
					// ignore errors on close
				}
				store = null;
			}
			store = null;
		}
	}	
	
	public static void showAlert(String title, String text, AlertType type, int timeout, Displayable current) {
		Alert alert = new Alert(title, text, null, type);
		alert.setTimeout(timeout);
		// After the timeout or dismissal the display moves to current; with Alert.FOREVER the
		// alert stays until the user dismisses it.
		display.setCurrent(alert, current);
	}	

	public static void continueEyeCamLoad(PhoneStreamFX app) {
		// Static entry points that let code outside this class reach the private initEyeCam and
		// loadList on a given app instance.
		app.initEyeCam();
	}

	public static void loadListFor(PhoneStreamFX app, int listType) {
		app.loadList(listType);
	}

	public static void staticClinitSuperClone() {
		// Repeats the static initializer: re-registers the class and creates fresh Command objects
		// for screens built afterwards.
		CalraRel.classLoaded("PhoneStreamFX");

		//== Commands
		exitCommand = new Command("Exit",Command.EXIT,1);
		backCommand = new Command("Back",Command.BACK,1);
		cancelCommand = new Command("Cancel",Command.CANCEL,1);
		loginCommand = new Command("Login",Command.OK,2);
		okCommand = new Command("OK",Command.OK,2);
		saveCommand = new Command("Save",Command.OK,2);
		selectCommand = new Command("Select",Command.SCREEN,2);
		nextPageCommand = new Command("Next Page",Command.SCREEN,3);
		prevPageCommand = new Command("Prev Page",Command.SCREEN,4);
	}

	public static void staticSuperCleaningRoutine() {
		// Resets every static field to null or 0.
		display = null;
		version = null;
		camToMobileUrl = null;
		vendorUrl = null;
		savePassword = 0;
		savedPassword = null;
		imageFormat = 0;
	}
}
