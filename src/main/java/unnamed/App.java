/*
 * Runs a MIDlet-style application that lists camera entries by category and downloads and shows
 * their images. On start it loads numbered UI texts and icons, creates the shared Commands, and
 * seeds the entry store from a bundled file if it is empty. It then shows the main menu, or the
 * registration form when no credentials are stored. Every screen sends its commands to
 * commandAction, which dispatches on the current Displayable and starts HttpDownloader transfers
 * in mode 0 (image), 1 (registration) or 3 (id lookup). handleResponse takes each outcome and uses
 * loader.mode to show the image, cache a resolved id and fetch it, or store credentials. Static
 * fields hold shared resources and the singleton instance used by the static helpers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

/**
 * Acts as the application entry point and as the single CommandListener for all of its screens, so
 * every Displayable below must be told apart by identity in commandAction.
 */
public class App extends FakeMIDlet implements CommandListener{
    
    static {
        CalraRel.classLoaded("App");
    }
    
    // resources 
    
    public static String[] texts = new String[60];
    /**
     * Holds the resource-file texts keyed 60 to 111, stored at key minus texts.length. Its length
     * must equal that of icons, because showEditForm passes both arrays to one ChoiceGroup, and a
     * ChoiceGroup rejects image and string arrays of unequal length.
     */
    public static String[] choiceTexts = new String[52];
    /**
     * Holds one icon per category, filled in startApp by cropping headerIcon row by row. A
     * category value "c=N" selects icons[N], so N must stay below 52.
     */
    public static Image[] icons = new Image[52];
    
    // system and device info
    
    public static String platform = null;
    /**
     * Runs detectPlatform during static initialisation, which also assigns platform. The "platform
     * = null" initialiser comes earlier in textual order, so it runs first and does not overwrite
     * the detected value; swapping the two declarations would reset platform to null.
     */
    public static String platformCode = detectPlatform();
    
    // icon images
            
    public static Image headerIcon = null;
    /**
     * Serves as the sprite sheet for the main-menu row icons (via cropRow) and for the tagged list
     * icons (via cropByTag with iconKey).
     */
    public static Image listIcon = null;
	/**
	 * Passed unchanged to Utils.cropByTag together with a short tag, to choose which icon to cut
	 * from listIcon.
	 */
	public String iconKey="wrdoptinfexifavfld";
    
    // country codes

    public static String countryCodes = "andantatiargarmaruausavsbelbracanchechicrocubdenegyespestfinfragbrgergrehunislindinzirnirlizritajaplatmalmltmexmonnedneznorphipolporrusscosweturukrusawrlzoo";

    // midlet class instance
    
    public static App instance;
    
    // displays
    
    public FakeDisplay display = FakeDisplay.getDisplay(this);

    // cache with resolved webcam ids

    public Hashtable cache = new Hashtable();
    
    /**
     * Shared with the loader in startApp, so downloads and the image view refer to the same
     * canvas.
     */
    public ImageViewCanvas viewScreen = null;
    public HttpDownloader loader = null;
    public List mainMenu = null;
    /**
     * Runs parallel to the rows of mainMenu: row i maps to menuCodes[i], which commandAction
     * compares against fixed codes.
     */
    public String[] menuCodes = null;
	public List webcamList  = null;
	/**
	 * Indexed by webcamList row. Only rows 2 and above are filled, each holding its category's
	 * icon index as a decimal string, which is later passed to CamListEntry.findByCategory.
	 */
	public String[] webcamIds = null;
    /**
     * Row 0 is always the fixed folder entry, and result i appears at row i+1. For that reason
     * resultUrls and resultKeys are read at position-1.
     */
    public static List resultList = null;
	public String[] resultUrls = null; 
    public String[] resultKeys = null;
    /**
     * Records the mode of the last loadWebcamList call: 0 for category, 1 for filters, 2 for
     * search.
     */
    public static int listType;

    //    
    
    public static Form messageForm = null;    
    /**
     * Names the screen that the Back action on messageForm and optionsForm returns to. It is
     * overwritten by each showMessage call and by opening the options screen.
     */
    public static Displayable returnScreen = null;
    
    // registration
    public static Form registerForm = null;
    public TextField loginField = null;
    public TextField passwordField = null;
    public TextField emailField = null;
    
    /**
     * Filled from the "login" record at start or from the registration form. It is sent
     * URL-encoded in id lookups and registration.
     */
    public String login = null;
    public String password = null;
    
    public Alert deleteAlert = null;
    /**
     * Holds the id whose URL lookup is in flight. Only one slot exists, so a second lookup started
     * before the first reply would make that reply be cached under the newer id.
     */
    public String pendingId = null;
    
    // Commands
    
    public static Command backCommand=null;
    public static Command findCommand = null;
    public static Command deleteCommand = null;
    public static Command editCommand = null;
    public static Command cancelCommand = null;
    public static Command closeCommand = null;
    public static Command moreCommand = null;
    public static Command refreshCommand = null;
    public static Command loadCommand = null;
    public static Command selectCommand = null;
    public static Command sendCommand = null;
    public static Command searchCommand = null;
    
    public static Command settingsCommand = null;
	public static Command checkCommand = null;
    
    // edit form & controls (add/edit entry)
    
    public Form editForm = new Form("");
    public TextField nameField = null;
    public TextField valueField = null;
	public ChoiceGroup typeChoice = null;
	
    /**
     * Set to 0 when the form adds an entry and to 1 when it edits one; only mode 0 stores anything
     * on Back.
     */
    public int editMode=0;
	
	// options form & controls
	
	public Form optionsForm;
	public ChoiceGroup optionsChoice = null;
	/**
	 * Accepts digits only, with a default of "15" and a maximum size of 600 characters.
	 */
	public TextField intervalField = null;
    
	/**
     * <p>Constructor.</p>
     * 
     */
    public App() {
        // Publishes this object for the static helpers showMessage and exitApp, which reach the
        // display through it.
        instance = this;
    }
    
    // MIDlet events
    
    public void startApp() {
        
        // view screen & loader
        
        viewScreen = new ImageViewCanvas(0);
        // Shows the view canvas first, so something is on screen while the resources below load.
        display.setCurrent(viewScreen);
        
        // Cross-links loader, canvas and app so the downloader can reach both; these three
        // assignments must come before any startDownload call.
        loader = new HttpDownloader();
        loader.canvas = viewScreen;
    	loader.app = this;
        
      	// resources and commands 
        
        loadTexts("txt_eng.ini");
        
        // Resources must load before the Commands below, because every Command label comes from
        // getText and would be null otherwise.
        headerIcon = Utils.loadImage("11.png");
        listIcon = Utils.loadImage("16.png");
        
        // Cuts one icon per category from headerIcon, using the row index i as the category
        // number.
        for (int i=0; i<icons.length; i++){
            icons[i] = Utils.cropRow(headerIcon, i, 16, 11);
        }
	
        // Every Command shares type ITEM and priority 1, so commands are told apart only by
        // identity in commandAction, never by type.
        backCommand = new Command(getText(14), Command.ITEM, 1);
        findCommand = new Command(getText(15), Command.ITEM, 1);
        deleteCommand = new Command(getText(16), Command.ITEM, 1);
        editCommand = new Command(getText(17), Command.ITEM, 1);
        cancelCommand = new Command(getText(18), Command.ITEM, 1);
        closeCommand = new Command(getText(19), Command.ITEM, 1);
        moreCommand = new Command(getText(20), Command.ITEM, 1);
        refreshCommand = new Command(getText(21), Command.ITEM, 1);
        loadCommand = new Command(getText(22), Command.ITEM, 1);
        selectCommand = new Command(getText(23), Command.ITEM, 1);
        sendCommand = new Command(getText(24), Command.ITEM, 1);    
        searchCommand = new Command (getText(2), Command.ITEM, 1);
        settingsCommand = new Command(getText(3), Command.ITEM, 1);
		checkCommand = new Command(getText(25), Command.ITEM, 1);
        
		// check camlist data
        
        byte[] camlist = Utils.readRecord("camlist");
        
        // Imports the bundled webcams.txt only when no "camlist" record exists, so entries the
        // user has stored survive a restart.
        if(null == camlist){
			CamListEntry.importList(
				new DataInputStream(CalraRel.getResourceAsStream(getClass(), "webcams.txt", "App")));
        }
        
        // message form
        
        messageForm = new Form("");
        // Built before any screen can call showMessage, which reuses this single form.
        messageForm.addCommand(backCommand);
        messageForm.setCommandListener(this); 

        // main menu
        
        buildMainMenu();
        
        // options
 
		buildOptionsForm();
        
        // Probes for the generic connection interface through reflection; if present, the canvas
        // is flagged to offer its extra command. A missing class leaves the flag unchanged.
        try{
            Class.forName("javax.microedition.io.Connection");
            ImageViewCanvas.hasExtraCommand = true;
        }catch(ClassNotFoundException cnfe){}
        
        // Never times out and stays until one of its commands is chosen; commandAction then
        // returns to the category list.
        deleteAlert = new Alert("Delete Record");
        deleteAlert.setTimeout(Alert.FOREVER);
        deleteAlert.addCommand(backCommand);
        deleteAlert.addCommand(closeCommand);
        deleteAlert.setCommandListener(this);
        
        byte[] tmp=null;
        
        // Record contents become Strings through the platform default encoding.
        tmp = Utils.readRecord("login");
        
        if(null != tmp){
            
            login = new String(tmp);
            
        }
        
        tmp = Utils.readRecord("passw");
        
        if(null != tmp){
            
            password = new String(tmp);
            
        }
        
        // Asks for registration only when both records are missing. If just one exists, the main
        // menu opens with the other credential left null.
        if(null == login && null == password){
            createRegisterForm(true,getText(33));
            // Shows an explanatory message first, with the register form as its return screen, so
            // Back on the message opens the form.
            showMessage(getText(40), getText(41) + '\n' + getText(42), registerForm);
        }else{
            display.setCurrent(mainMenu);
        }
        
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    /**
     * Runs destroyApp, notifies the platform, and then clears instance. After that the static
     * helpers that dereference instance can no longer be used.
     */
    public static void exitApp(){
        instance.destroyApp(true);
        instance.notifyDestroyed(); 
        instance=null;
    } 
    
	/**
	 * Rebuilds webcamList from scratch on each call. Rows 0 and 1 are fixed entries (folder and
	 * favourites), and row i for i≥2 shows category i as "description (count)"; the count is read
	 * from the entry's name field. Because indexes 0 and 1 of the counts array are not shown as
	 * categories, row and array index match, and webcamIds[i] can be indexed directly by the
	 * selected row.
	 */
	public final void buildWebcamList(){
		
		webcamList = new List(getText(45), List.IMPLICIT);
		CamListEntry[] list = CamListEntry.getCategoryCounts();
		
		String label;
		
		String iconIndex, camCount;
        
        int count = list.length;
        
        webcamIds = new String[count];
		
		// categories
		
		webcamList.append(getText(51), 
                          Utils.cropByTag(listIcon, iconKey, "fld", 16, 16));

        label = getText(1); // favorites list
		webcamList.append(label, 
                          Utils.cropByTag(listIcon, iconKey, "fvr", 16, 16));
        
        for(int i=2; i<count; i++){
                
			camCount = list[i].name;
			// Takes the icon number from the entry's category value under key "c". It must parse
			// as an int within icons, or parseInt and the array index will throw.
			iconIndex = Utils.getValue(list[i].category, "c");
			label = list[i].description + " (" + camCount + ")";
			
			webcamList.append(label, icons[Integer.parseInt(iconIndex)]);
            webcamIds[i] = "" + Integer.parseInt(iconIndex);
		}
		
		webcamList.addCommand(backCommand);
		webcamList.addCommand(findCommand);
		webcamList.addCommand(searchCommand);
		webcamList.addCommand(cancelCommand);
		
		webcamList.setCommandListener(this);
	}
	
    /**
     * Fills resultList with a fixed first row followed by one row per entry found. Mode 0 looks up
     * by category arg, mode 1 uses the stored filters, and mode 2 searches; arg is used only in
     * mode 0. For example, two category matches give rows 0, 1 and 2, with resultUrls[0] and
     * resultUrls[1] behind rows 1 and 2.
     */
    public final void loadWebcamList(int mode, String header, String arg){
        
        resultList = new List(header, List.IMPLICIT);
        
        String iconIndex;
        
        Vector list = null;
        
        listType = mode;
        
        if(mode == 0){
            list = CamListEntry.findByCategory(arg);
        }else if(mode == 1){
            list = CamListEntry.findByFilters();
        }else if(mode == 2){
            list = CamListEntry.search();
        }
        
        int count = list.size();
        
        resultUrls = new String[count];
        resultKeys = new String[count];
        
        // categories
        
        resultList.append(getText(51), 
                          Utils.cropByTag(listIcon, iconKey, "fld", 16, 16));
        
        for(int i=0; i<count; i++){
            
            CamListEntry ws = (CamListEntry)(list.elementAt(i));
            
            iconIndex = Utils.getValue(ws.category, "c");
            
            resultList.append(ws.description, icons[Integer.parseInt(iconIndex)]);

            resultUrls[i] = ws.name;
            resultKeys[i] = ws.category;
        }
        
        resultList.addCommand(backCommand);
        // Only category listings (mode 0) get the find and check commands.
        if(mode == 0){
            resultList.addCommand(findCommand);
        }
        resultList.addCommand(editCommand);
        resultList.addCommand(deleteCommand);
        resultList.addCommand(searchCommand);
		if(mode == 0){
            resultList.addCommand(checkCommand);
		}
        resultList.addCommand(cancelCommand);
        
        resultList.setCommandListener(this);
    }
	
	/**
	 * Fills the shared editForm for adding or editing one entry. The form controls are created on
	 * first use only, then reset on every call. A category such as "c=3" preselects choice 3; a
	 * value that matches no index, such as "no find", leaves the previous selection. An address
	 * starting with a digit hides the name field, otherwise it is shown prefilled; a null address
	 * shows an empty name field.
	 */
	public final void showEditForm(String title, String category, String address, String description){
		
		char tempChar='0';
		    
        int count = choiceTexts.length;
        
        if(null == typeChoice){
           
            typeChoice = new ChoiceGroup(getText(46), ChoiceGroup.POPUP, choiceTexts, icons);
            nameField = new TextField(getText(35),"",200,TextField.ANY);
            valueField = new TextField(getText(36),"",200,TextField.ANY);
            
            editForm.addCommand(backCommand);
            editForm.addCommand(closeCommand);
            editForm.setCommandListener(this);
        }
        
        for (int i=0; i<count; i++){
            
            if(("c=" + i).equals(category)){
                typeChoice.setSelectedIndex(i, true);
                break;
            }
        }
        
        editForm.setTitle(title);
        // Clears the items before appending again, because the same form and field objects are
        // reused on every call.
        editForm.deleteAll();
    
        nameField.setString("");
        valueField.setString("");

        boolean addName = true;
        
        if(null != address){
            
            tempChar = address.charAt(0);
            
            // values starting with a digit get no name field
            if('0'<=tempChar && tempChar<='9'){
                addName = false;
            }else{
                nameField.setString(address);
            }
        }
        
        if(addName)
		{ editForm.append(nameField); }

        if(null != description){ valueField.setString(description); }
        editForm.append(valueField);
        
        editForm.append(typeChoice);
	}

	/**
	 * Creates the options screen once, with a multiple-choice group holding a single option plus
	 * the interval field. Back is routed through returnScreen.
	 */
	public final void buildOptionsForm(){
		
		String[] info = 
		{
			getText(9)
		};
		
		optionsForm = new Form(getText(3));
		
		optionsChoice = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, info, null);
		optionsForm.append(optionsChoice);
		intervalField = new TextField(getText(10), "15", 600, TextField.NUMERIC);
		optionsForm.append(intervalField);
		optionsForm.addCommand(backCommand);
		optionsForm.setCommandListener(this);
	}

    /**
     * Builds the four-row main menu. Each text is paired by index with the action code stored in
     * menuCodes and with the listIcon row of the same index.
     */
    public final void buildMainMenu(){
        
		mainMenu = new List(getText(6), List.IMPLICIT);
        
        String[] menuText =
        {
            getText(0), 
            getText(3), 
            getText(4), 
            getText(5)
        };
    
        String[] codes = 
        {
            "wrl", "opt", "abt", "exi"
        };
		
        for (int i=0; i<menuText.length; i++){
            mainMenu.append(menuText[i],Utils.cropRow(listIcon, i, 16, 16));
        }
        
        menuCodes = codes;
        mainMenu.addCommand(backCommand);
        mainMenu.setCommandListener(this);
        
    }
    
    /*
     Creates the registration form, or releases it and its fields when
     create is false.
    */
    public final Displayable createRegisterForm(boolean create, String title){
     
        if (create) {
            registerForm = new Form(title);
            
            loginField = new TextField(getText(31), "", 25, TextField.ANY);
            registerForm.append(loginField);
            
            passwordField = new TextField(getText(32), "", 25, TextField.ANY);
            registerForm.append(passwordField);
            
            emailField = new TextField(getText(7), "", 25, TextField.ANY);
            registerForm.append(emailField);
            
            registerForm.addCommand(backCommand);
            registerForm.setCommandListener(this);

        }
        else {
            registerForm = null;
            loginField = null;
            passwordField = null;
            emailField = null;
        }
        
        return registerForm;
    }

    /**
     * Reuses the single messageForm, replacing its content. Back on the form shows returnTo. It
     * relies on startApp having set instance and messageForm.
     */
    public static void showMessage(String title, String text, Displayable returnTo){

        messageForm.deleteAll();
        messageForm.setTitle(title);
        messageForm.append(text);
        
        returnScreen = returnTo;
        
        instance.display.setCurrent(messageForm);
    }

	// Read a LF terminated line from the input stream, skipping control characters

	public static String readLine(DataInputStream in)
	{
		int nb;
		StringBuffer line = new StringBuffer();
		
		try {
			while((nb = in.read()) != 10 && nb != -1){
				if(nb<32){
					continue;
				}
				
				line.append((char)nb);	
			}
			

			if(-1 == nb && 0 == line.length())
			return null;
	
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		return line.toString();
	}
    
    /**
     * Parses lines of the form "N=text" into one array and then splits it. Keys 0 to 59 go to
     * texts, and keys 60 to 111 go to choiceTexts at N-60; for example "61=Beach" sets
     * choiceTexts[1]. Blank lines and lines starting with ';' or '#' are skipped, lines without
     * '=' are ignored, and on IOException the texts read so far are kept.
     */
    public final void loadTexts(String fileName){
        
		String line="";

		String[] values = new String[texts.length+choiceTexts.length];
			
		try{
			DataInputStream in = new DataInputStream(CalraRel.getResourceAsStream(getClass(), fileName, "App"));
	   
			while (true){
	
				line=readLine(in);

				if (null == line)
				break;

				if("".equals(line) || line.startsWith(";") || line.startsWith("#"))
				continue;

				int start = line.indexOf("=");

				if(-1 != start)
				values[Integer.parseInt(line.substring(0,start))] = line.substring(start+1);

			}    
			
		in.close();

		} catch (IOException e) {}
		
		for(int i=0; i<texts.length; i++)
        {
			texts[i] = values[i];
        }

		for(int i=texts.length; i<values.length; i++)
        {
            choiceTexts[i-texts.length] = values[i];
        }
  
    }
    
    /**
     * Returns null for any index outside texts, so callers that build a Command or title from it
     * pass null on.
     */
    public static String getText(int i){
        if( 0<=i && i<texts.length){
            return texts[i];
        }else{
            return null;
        }
    }

    //====== Methods for platform detection
    
    public static boolean classExists(String className){
        try{
            Class.forName(className);
            return true;
        }catch(ClassNotFoundException cnfe){
            return false;
        }
    }
    
    /**
     * Returns null when the property read throws, for example on a security restriction, so
     * detectPlatform can fall back to an empty string.
     */
    public static String getSystemProperty(String name){
        try {
            return System.getProperty(name);
        }catch(Exception e){
            return null;
        }
    }
        
    /**
     * Checks the lower-cased platform property first, then probes for vendor-specific classes,
     * returning a code at the first match. The order decides ties: the emulator suffix test runs
     * before everything else. It returns "UNKNOWN" when nothing matches or the property is absent.
     * As a side effect it stores the raw property in platform, which registration sends.
     */
    public static String detectPlatform(){

        platform = getSystemProperty("microedition.platform");

        String p = null!=platform ? platform.toLowerCase().trim() : "";
                
        /* Emulator */
        if(p.endsWith("javasdk") || p.endsWith("wtk")) return "EMULATOR";
        
        /* Nokia */
        
        if(p.indexOf("nokia")!=-1){ return "NOKIA"; }
        
        /* Sagem */
        
        if(p.indexOf("sagem")!=-1){ return "SAGEM"; }
        
        /* Sony Ericsson */
        
        if(p.startsWith("sonyericsson")){ return "SONYERIC"; } 
        
        
        /* Siemens */
        
        if(classExists("com.siemens.mp.lcdui.Image")){ return "SIEMENS"; }
        
        
        /* Motorola */
        
        if( 
                classExists("com.motorola.phonebook.PhoneBookRecord") ||
                classExists("com.motorola.phonebook.PhoneBookRecord") || 
                classExists("com.motorola.Dialer") || 
                classExists("com.motorola.phone.Dialer") || 
                classExists("com.motorola.graphics.j3d.Light") || 
                classExists("com.motorola.lwt.ComponentScreen") || 
                classExists("com.motorola.game.GameScreen") || 
                classExists("com.motorola.funlight.FunLight") || 
                classExists("com.motorola.multimedia.Lighting") || 
                classExists("com.motorola.io.ConnectorEvent") || 
                classExists("com.motorola.extensions.ScalableJPGImage")
          ){
            
            return "MOTOROLA";
        }
        
        /* Samsung */
        
        if( classExists("com.samsung.util.AudioClip") || 
            classExists("com.samsung.util.LCDLight") || 
            classExists("com.samsung.util.SM") ||
            classExists("com.samsung.util.SMS") ||
            classExists("com.samsung.util.Vibration")
            ){
            
            return "SAMSUNG";
        }
        
        return "UNKNOWN";
    }
    
    
    //##################################################################################
    
    public final void handleResponse(boolean success){
        
        if (null != HttpDownloader.worker){
	
        	int connectMode = loader.mode;
        	String errorMsg = loader.error;

    		// Mode 3 resolves an id: the trimmed reply is cached under pendingId, and the URL is
    		// then fetched as an image in mode 0, which leads back here.
    		if (connectMode == 3) // get id
        	{
				String url;
    			if(success){
				url = new String(HttpDownloader.downloadedData).trim();
				cache.put(pendingId, url);
				loader.startDownload(url,0);
				}
				else 
				{ showMessage(getText(34), errorMsg, resultList); }
			
			}
			else if(connectMode == 0 ) //view image
        	{
        	
        		if(success){
        		
					viewScreen.loadImage(
						HttpDownloader.downloadedData);							
        		}
				else 
				{ showMessage(getText(34), errorMsg, resultList); }        					
        	
			} 
			else if(connectMode == 1 ) //registration
        	{
                     
              	// The reply's first character is the verdict and the rest is a message. For
              	// example, "1Welcome" counts as accepted and shows "Welcome", while "0Taken" shows
              	// "Taken" over the form. An empty reply counts as rejected.
              	if(success){
              		
              		String response = new String(HttpDownloader.downloadedData).trim();
              		boolean authentified = response.startsWith("1");
              		response = response.substring(response.length() > 0 ? 1 : 0);
              		
              		if (authentified){
              		
              			// Save session password
              			Utils.writeRecord("login", login.getBytes());
              			Utils.writeRecord("passw", password.getBytes());
        			
              			if(!response.equals("")){ 
                                  
                                    showMessage(getText(37),response, mainMenu);     
              			}else {
                                    display.setCurrent(mainMenu);
                             }
              			
              			// Drops the form only after the screen change above, since a rejected
              			// reply must still return to it.
              			createRegisterForm(false,null);
                                    
              		}else {
                                showMessage(getText(37), response, registerForm);
                        }
					
                }
		    	else 
		    	{ showMessage(getText(34), errorMsg, registerForm); }
        		
        	}
		}
    }
    
    // Simple login validation: minimum length and characters a-z, 0-9, '_' and '.'
    
    public static boolean isValidLogin(String s, int nbChars){

        if(null == s) return false;

        else {
            s = s.trim().toLowerCase();
            
            // Check for the min length
            if (nbChars > s.length() ) return false;
                        
            // Check character per character to fit the range 
            
            for(int i = s.length()-1; i >= 0; i--) {
                
                char k = s.charAt(i);
                
                if ((k >= 'a' && k <='z') || 
                    (k >='0' && k <='9') || 
                    (k == '_') || 
                    (k == '.')
                    ) 
                {
                // ok      
                }
                else {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isValidEmail(String s){
        String arob = "@";
        String poin = ".";
        
        if(null == s) return false;
        else {
            
            int l = s.length(), 
                atIndex = -1,
                dotIndex = -1,
                atCount = 0;
            
            // check for arob syntax
            
            for (int i=0; i<l; i++){
                
                if ( arob.charAt(0)==s.charAt(i) ) {
                    atCount++;
                    atIndex = i;
                }
                else 
                    if (poin.charAt(0)==s.charAt(i)) dotIndex = i;
            }
            
            if (atCount!=1) return false;
            
            if (atIndex>=dotIndex) return false;
            
            if (l<=6) return false;
            
            if (dotIndex!=l-3 && dotIndex!=l-4 ) return false;
        }
        return true;
    }
     
    // command event handler
    
    
    public void commandAction(Command c,
            Displayable d) {

        boolean previewProcessed = CalraRel.previewCommandAction(this, c, d);
        
        if(previewProcessed)
		return;
        
        String label = c.getLabel();
        String action=null;
        int position=0;
        
        // A command with an empty label, such as a list's default select, is treated as
        // backCommand, which acts as the "open selected row" action in the lists.
        if(label.equals("")) 
		{ c = backCommand; }
    
        if (d.equals(mainMenu)){ // MAIN MENU
            
            if(c.equals(backCommand))
			{
                action = menuCodes[mainMenu.getSelectedIndex()];
                
                if(action.equals("wrl")){ // world
                    
                    buildWebcamList();
                    display.setCurrent(webcamList);
                    return;
                
				}else if(action.equals("opt")){ // options
                    
					returnScreen = mainMenu;
					display.setCurrent(optionsForm);
					return;
				   
				}else if(action.equals("abt")){ // about 
                    
					showMessage(getText(4), "MobiGlaz v.1.2 \n"
                                            + "(C) Alex Sample.\n"
                                            + "Russia, Moscow 2006\n"
                                            + "Last version of this product you can find at\n"
                                            + "www.camviewer.example", mainMenu);
					return;
				 
				}else if(action.equals("exi")){ // exit
					
					exitApp(); 
					return;
				}
			}
		}
		else if (d.equals(webcamList)) // CAMERAS LIST
		{ 
            
			// Row 0 is the folder entry, which goes back; row 1 opens the filter listing; rows 2
			// and above open their category.
			position = webcamList.getSelectedIndex();
		 
            if(c.equals(cancelCommand) || (c.equals(backCommand) && position==0))
            {
				display.setCurrent(mainMenu);
				return;
                
			}else if(c.equals(findCommand)){
			 	showEditForm(getText(48),"no find",null,null);
                editMode=0;
				display.setCurrent(editForm);
				return;
                
			}else if(c.equals(backCommand)){
                
				if(1 == position){
					loadWebcamList(1, getText(1), null);
				}
				else
				{
					loadWebcamList(0, getText(45), webcamIds[position]);	
				}
                   
                display.setCurrent(resultList);
                return;
              
            }else if(c.equals(searchCommand)){
                
                CalraRel.out.println("SEARCH"); 
            }
                 
		}else if(d.equals(resultList)){ // RESULTS LIST
                
            position = resultList.getSelectedIndex();
            
			if(c.equals(cancelCommand))
            {
				display.setCurrent(mainMenu);
				return;
			}
            else if(c.equals(findCommand))
            {
			 	showEditForm(getText(48),"no find",null,null);
                editMode=0;
				display.setCurrent(editForm);
				return;
           
            }else if(c.equals(editCommand)){
                
                // Row 0 is the fixed entry and has no entry behind it, so edit, delete and check
                // ignore it.
                if (0 != position){
                    
                    String url = resultUrls[position -1];
                    String description = resultList.getString(position);
                    String category = resultKeys[position -1];
                    showEditForm(getText(49), category, url, description);     
                    editMode=1;
                    display.setCurrent(editForm);
                    return;
                }
				
                
            }else if(c.equals(deleteCommand)){

				if(0 != position)
                {
                    deleteAlert.setString(resultList.getString(position) + "\n" + getText(47));
                    display.setCurrent(deleteAlert);
                }
                return;
                
            }
            else if(c.equals(backCommand))
            {
			
                if(position==0)
                {
                    display.setCurrent(webcamList);
                    
                }
                else
                {
                    String url = resultUrls[position-1],
                            getIdUrl;
                    if (url.startsWith("http://"))
                    {
                        loader.startDownload(url,0);
                    }
                    else if(-1 == (position = url.indexOf("=")) ){
				
                        String s = (String)cache.get(url);
                        
                        if(null != s){
                            
                            loader.startDownload(s,0);
                            
                        }else{
                            pendingId = url;
                            // Sends the stored credentials and the MIDlet-Version property along
                            // with the id. The reply arrives in handleResponse under mode 3.
                            getIdUrl = "http://www.camserver.example:80/mg/getid.php?"
                                + "login=" + Utils.urlEncode(login) + "&"
                                + "version=" + getAppProperty("MIDlet-Version") + "&"
                                    + "passw=" + Utils.urlEncode(password) + "&"
                                    + "id=" + Utils.urlEncode(url);
                            loader.startDownload(getIdUrl,3);
                        }
                        
                    }else{

                        
                    loader.startDownload(url.substring(position +1),0);
                     }   

                }
                return;
			
		}
		else if(c.equals(checkCommand))
		{
			if(position != 0)
            {
				String url = resultUrls[position-1];
				String value = resultList.getString(position);
				// On success, webcamList is rebuilt, so the category list is recreated from the
				// current counts.
				if(CamListEntry.addFilter(url))
                {
					showMessage(getText(54), getText(11) + '\n' + value + '\n' + getText(12), resultList);
					// refresh list
					buildWebcamList();
				
				}
                else
                {
					showMessage(getText(37), getText(13) + '\n' + value + '\n' + getText(53), resultList);
				}
				return;
			
			}
		
		}
	
	}else if(d.equals(viewScreen))
    {// VIEW SCREEN
            
            if(c.equals(refreshCommand))
            {  
                    // Clearing worker makes handleResponse ignore any late reply. The screen then
                    // falls back according to the mode of the interrupted transfer, and the canvas
                    // stays in mode 2 when an image is already present.
                    HttpDownloader.worker=null;

                    if(loader.mode==0)
                    {
                        if(null == ImageViewCanvas.image)
                        {
                             display.setCurrent(resultList);
                        }
                        else
                        {
                             viewScreen.setMode(2);
                        }
                    } 
                      else if( loader.mode == 1 ) // registration
                      {
                             display.setCurrent(registerForm);
                      } 
                     else if( loader.mode == 2 ) // sending
                      {

                      } 
                      else if( loader.mode == 3 ) // fetching
                      {
                               display.setCurrent(resultList);
                      }
                    return;
                            
            }
            else if(c.equals(backCommand))
            {
                display.setCurrent(resultList);
                return;
                           
            }
             else if(c.equals(moreCommand))
            {}
            else if(c.equals(settingsCommand))
            {} 
      
            
        }else if(d.equals(editForm))
        { 
          
            // EDIT FORM
            
            if(c.equals(backCommand)){
                
                String name = nameField.getString();
                String value = valueField.getString();
                int typeIdx = typeChoice.getSelectedIndex();
              
                String type = "wrl";
                 
                // The stored type is "c=N" for the chosen category, and "wrl" only when nothing is
                // selected.
                if(-1!=typeIdx){ type = "c=" + typeIdx; }
               
			 	// Only add mode saves, and it rebuilds webcamList so the new entry is counted;
			 	// otherwise the form simply returns to the list.
			 	if(0==editMode){
                    
                    CamListEntry.appendEntry(name, value, type);
					
                     buildWebcamList();
                     display.setCurrent(webcamList);
                     return;
                }
              }
             
                display.setCurrent(webcamList);
                return;
           
        }else if(d.equals(messageForm)){
            
            display.setCurrent(returnScreen);
            return;
        
        }else if(d.equals(deleteAlert))
        {
			// Either command closes the alert and returns to the category list.
			if(c.equals(backCommand))
			{
	            position = resultList.getSelectedIndex();	
	        	String description = resultList.getString(position);
            }
			
			
			display.setCurrent(webcamList);
			return;
            
        }else if(d.equals(optionsForm)){
            
            display.setCurrent(returnScreen);
            return;
            
        }else if (d.equals(registerForm)) {


            // Requires a login of at least 3 characters, a password of at least 6, and a
            // well-formed email before sending. The registration URL also carries the detected
            // platform, the view size and free memory. The reply is handled in handleResponse mode
            // 1.
            if (c.equals(backCommand)){
           
                login = loginField.getString();
                password = passwordField.getString();
                String email = emailField.getString();
            // CHECK 
                
               if(isValidLogin(login, 3) && isValidLogin(password, 6) && isValidEmail(email)) 
               { 
                   String registerUrl = "http://www.camserver.example:80/mg/reg.php?"
                                + "login=" + Utils.urlEncode(login) + "&"
                                + "passw=" + Utils.urlEncode(password) + "&" 
                                + "email=" + Utils.urlEncode(email) + "&"
                                + "version=" + getAppProperty("MIDlet-Version") + "&"
                                + "platform=" + platform + "&"
                                + "myp=" + platformCode + "&"
                                + "w=" + ImageViewCanvas.viewWidth + "&"
                                + "h=" + ImageViewCanvas.viewHeight + "&"
                                + "mem=" + Runtime.getRuntime().freeMemory();
                      loader.startDownload(registerUrl,1);
                      
                } else {
                    showMessage(getText(37), getText(38) + '\n' + getText(39) + '\n' + getText(8), registerForm);
                }
            }
            return;
  
       }

       // unhandled command
       showMessage(getText(37), getText(43) + '\n' + getText(44), display.getCurrent());
	}

    /**
     * Repeats the static initialisation in the same order as the field declarations:
     * CalraRel.classLoaded first, then fresh arrays, detectPlatform, the code string, and null for
     * the screens and Commands. instance and listType are left as they are.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("App");
        texts = new String[60];
        choiceTexts = new String[52];
        icons = new Image[52];
        platform = null;
        platformCode = detectPlatform();
        headerIcon = null;
        listIcon = null;
        countryCodes = "andantatiargarmaruausavsbelbracanchechicrocubdenegyespestfinfragbrgergrehunislindinzirnirlizritajaplatmalmltmexmonnedneznorphipolporrusscosweturukrusawrlzoo";
        resultList = null;
        messageForm = null;
        returnScreen = null;
        registerForm = null;
        backCommand = null;
        findCommand = null;
        deleteCommand = null;
        editCommand = null;
        cancelCommand = null;
        closeCommand = null;
        moreCommand = null;
        refreshCommand = null;
        loadCommand = null;
        selectCommand = null;
        sendCommand = null;
        searchCommand = null;
        settingsCommand = null;
        checkCommand = null;
    }

    /**
     * Sets every static field to null or 0, including instance, so any static helper used
     * afterwards needs startApp to run again.
     */
    public static void staticSuperCleaningRoutine() {
        texts = null;
        choiceTexts = null;
        icons = null;
        platform = null;
        platformCode = null;
        headerIcon = null;
        listIcon = null;
        countryCodes = null;
        instance = null;
        resultList = null;
        listType = 0;
        messageForm = null;
        returnScreen = null;
        registerForm = null;
        backCommand = null;
        findCommand = null;
        deleteCommand = null;
        editCommand = null;
        cancelCommand = null;
        closeCommand = null;
        moreCommand = null;
        refreshCommand = null;
        loadCommand = null;
        selectCommand = null;
        sendCommand = null;
        searchCommand = null;
        settingsCommand = null;
        checkCommand = null;
    }
}
