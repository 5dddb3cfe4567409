/*
 * Shows a camera snapshot full screen, fetched again and again, and when camera control is on it
 * sends pan, tilt, zoom, focus and preset commands. The constructor reads the settings array, lays
 * out the screen, builds the snapshot URL and then starts a worker thread. The worker's run loop
 * fetches the snapshot over HTTP, decodes it into an Image and repaints, repeating while running
 * is true. Key handling builds move URLs and hands them to a UrlFetcher, but only when the fetcher
 * is not busy. shutdown clears running and waits for the worker to set disconnected; if the first
 * wait runs out it closes the stream and connection itself and waits again, then stops the
 * fetcher.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;
import calrarel.misc.PublicKeys;

/**
 * Displays the camera's snapshot image
 */
public class CameraViewCanvas extends Canvas implements Runnable, PublicKeys
{   
    /**
     * Thread that executes run(); it is started once, by the constructor.
     */
    private Thread worker=null;
    
    /**
     * waitElapsed counts milliseconds slept in shutdown's two polling loops; the other values are
     * set by layoutScreen.
     */
    private int width,height,centerX,centerY, waitElapsed;
    /**
     * Read by the worker thread and cleared from the key handler or shutdown, hence volatile; the
     * do-while in run ends once it is false.
     */
    private volatile boolean running=false;
    /**
     * Set only by the worker, after its loop has ended; shutdown polls it to know when the worker
     * has finished.
     */
    private volatile boolean disconnected=false;
    /**
     * When true, paint draws only the shutdown message.
     */
    private boolean shuttingDown = false;

    /**
     * The connection and stream live in fields rather than locals so that closeConnection, running
     * on another thread, can reach them while a fetch is in progress.
     */
    private HttpConnection connection=null;
    private DataInputStream inputStream=null;
    /**
     * Used only when the server sends no content length; the finally block in run closes it and
     * sets it to null after every pass.
     */
    private ByteArrayOutputStream imageBuffer=null;
        
    private String snapshotUrl;
    /**
     * Raw bytes of the latest snapshot; they are cleared at the end of each pass once the Image
     * exists.
     */
    private byte[] imageData;
    private Image image;
    private Font font=null;
    /**
     * Created only when cameraParams[4] is "1"; every key path that uses it lies in the
     * softKeysEnabled branch.
     */
    private UrlFetcher commandSender=null;

    private boolean softKeysEnabled=false;
    /**
     * Toggled by the left soft key; it selects between preset navigation and direct camera
     * movement in __keyPressed.
     */
    private boolean presetMenuOpen=false;
    /**
     * True only when the first preset field is exactly "True"; without it the Presets label is
     * hidden and the menu cannot open.
     */
    private boolean hasPresets=false;
    
    private int presetCount=0;
    /**
     * Parallel arrays: presetLabels[i] is drawn in the menu, and presetValues[i] is sent as the
     * move value.
     */
    private String[] presetLabels=null;
    private String[] presetValues=null;

    
    private int fontHeight,boxX,boxY,boxWidth,boxHeight;
    private int selectedIndex,boxTextX,itemY,itemWidth,itemHeight,imageWidth,imageHeight;

    /**
     * Index 0 is the proxy, 1 the address, 2 the camera type and 4 the control flag, as read by
     * init and the URL builders.
     */
    private String[] cameraParams=null;

    private String presetsConfig=null;

    private Displayable returnScreen=null;

    /**
     * Types 16, 25 and 29 make the star and pound keys send focus commands instead of zoom
     * commands.
     */
    private int cameraType;

    /**
     * Reports the class load to CalraRel; staticClinitSuperClone repeats the same call.
     */
    static
    {
        CalraRel.classLoaded("bw");
    }

    
    /** Construct the canvas
     * @param cameraParams camera settings: proxy, address, type and the camera control flag
     * @param presetsConfig preset definitions separated by '|', or null
     * @param returnScreen screen shown when the view is closed
     */
    public CameraViewCanvas(
        String[] cameraParams,
        String presetsConfig,
        Displayable returnScreen)
    {
        this.cameraParams=cameraParams;
        this.presetsConfig=presetsConfig;
        this.returnScreen=returnScreen;

        try
        {
            // init sets running to true only as its last step, so if it throws, the exception is
            // printed and running stays false, and run's do-while makes exactly one pass.
            init();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // The worker starts only after init, so run sees the snapshot URL and layout that init
        // prepared.
        worker = new Thread(this);
        worker.start();
    }

    
    private void init() throws Exception
    {
        
        
        // Full-screen mode is set before layoutScreen reads getWidth and getHeight, so the layout
        // uses the full-screen size.
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        
        cameraType=Base64Util.parseIntSafe(cameraParams[2]);

        // A control flag of "1" turns on soft keys, the command fetcher and presets; any other
        // value leaves only Exit.
        if (cameraParams[4].equals("1"))
        {
            softKeysEnabled=true;
        
            commandSender = new UrlFetcher();
            commandSender.start();

            // Presets are parsed before layoutScreen, because the menu box height depends on
            // presetCount.
            if (presetsConfig!=null)
                parsePresets();
        }
        
        // The layout must come before buildSnapshotUrl, which sends imageWidth and imageHeight to
        // the server.
        layoutScreen();
        
        snapshotUrl=buildSnapshotUrl();
        running = true;
    }
    

    private void layoutScreen()
    {
        width = getWidth();
        height = getHeight();
        
        centerX = width / 2;
        centerY = height / 2;
        
        imageWidth=width-4;
        // Asks for a 4:3 image with a 2-pixel margin on each side; it divides before it
        // multiplies, so a width of 240 gives imageWidth 236 and imageHeight (236/4)*3 = 177.
        imageHeight=((imageWidth/4)*3);
                        
        
        if (softKeysEnabled)
        {
            fontHeight=font.getHeight();
            boxX=2;
            boxTextX=5;
            boxWidth=width-4;
            itemWidth=width-10;
            itemHeight=fontHeight+2;
            
            // Each row is one font height plus 2, with 4 pixels of padding; a font height of 14
            // and 3 presets give rows of 16 and boxHeight 52.
            boxHeight=(itemHeight*presetCount)+4;
            // The box sits above the soft key row with a 5-pixel gap: on a 320-pixel screen with
            // font height 14 and boxHeight 52, boxY = 320 - 14 - 57 = 249.
            boxY=height-fontHeight;
            // calculate the position of the box vertically
            boxY=boxY-(boxHeight+5);
        }
        
        
        // Writes the computed layout to CalraRel.out.
        CalraRel.out.println("w = " + width);
        CalraRel.out.println("h = " + height);
        CalraRel.out.println("x = " + centerX);
        CalraRel.out.println("y = " + centerY);
        CalraRel.out.println("imgW = " + imageWidth);
        CalraRel.out.println("imgH = " + imageHeight);
        CalraRel.out.println("boxX = " + boxX);
        CalraRel.out.println("boxY = " + boxY);
        CalraRel.out.println("boxW = " + boxWidth);
        CalraRel.out.println("boxH = " + boxHeight);
    }

    

    /**
     * Builds the snapshot request on PhoneStreamFX.camToMobileUrl, in the form
     * "camtomobile/SnapshotEye?address=…&proxy=…&type=…&width=236&height=177", so the server can
     * scale the image to the drawing area.
     */
    private String buildSnapshotUrl()
    {
        StringBuffer sb= new StringBuffer();

        sb.append(PhoneStreamFX.camToMobileUrl);
        sb.append("camtomobile/SnapshotEye?address=");
        sb.append(cameraParams[1]);
        sb.append("&proxy=");
        sb.append(cameraParams[0]);
        sb.append("&type=");
        sb.append(cameraType);
        sb.append("&width=");
        sb.append(imageWidth);
        sb.append("&height=");
        sb.append(imageHeight);

        return sb.toString();
    }

    /**
     * Builds an EyeMove request whose move parameter is s, which is either a fixed command such as
     * "pan_left" or a preset value, and writes the URL to CalraRel.out.
     */
    private final String buildMoveUrl(String s)
    {
        StringBuffer sb= new StringBuffer();

        sb.append(PhoneStreamFX.camToMobileUrl);
        sb.append("camtomobile/EyeMove?address=");
        sb.append(cameraParams[1]);
        sb.append("&move=");
        sb.append(s);
        sb.append("&proxy=");
        sb.append(cameraParams[0]);
        sb.append("&type=");
        sb.append(cameraType);
        
        CalraRel.out.println(sb.toString());

        return sb.toString();
    }

    /**
     * Called by shutdown() on its own thread when the worker has not finished within the first
     * wait; it closes what the fields hold now and leaves clearing them to the worker's finally
     * block, which may be releasing them at the same time.
     */
    private void closeConnection()
    {
        // The fields are copied to locals so that each null check and close uses the same
        // reference, even if the worker sets the field to null in between.
        DataInputStream inputStream=this.inputStream;
        HttpConnection connection=this.connection;
        try
        {
            if (inputStream != null)
            {
                CalraRel.out.println("Closing Input Stream");
                inputStream.close();
            }
            if (connection != null)
            {
                CalraRel.out.println("Closing HTTP Connection");
                connection.close();
            }
        }
        catch (IOException e)
        {
            // The IOException is only printed; if closing the stream throws, the connection close
            // below it is skipped.
            CalraRel.out.println(e.getMessage());
        }
    }

    
    /**
     * Hands every key press, together with this canvas, to CalraRel.globalKeyPressed.
     */
    public void keyPressed(int keyCode ){
		   CalraRel.globalKeyPressed(this,keyCode);
		   }
	 
	   
	public void paint(Graphics g)
    {
        // The whole screen is cleared to white on every paint before anything is drawn.
        g.setGrayScale(255);
        g.fillRect(0,0,width,height);
        
        
        g.setFont(font);

        if (shuttingDown==true)
        {
            drawShuttingDown(g);
        }
        else
        {
            drawImageOrLoading(g);
            // Soft keys and the preset menu are drawn after the image, so they appear on top of
            // it.
            drawSoftKeys(g,presetMenuOpen);
        }
    }

     private void drawImageOrLoading(Graphics g)
     {
          // image is null before the first successful decode and after shutdown, so the loading
          // text shows in both cases.
          if(image!=null)
          {
               g.drawImage(image,centerX,centerY,Graphics.HCENTER|Graphics.VCENTER);
          }
          else
          {
              g.drawString("Loading please wait.",centerX,centerY,Graphics.BASELINE|Graphics.HCENTER);
          }
    }

    /**
     * Draws a black box with a white border and stacks one row per preset; the selected row is
     * filled white with black text.
     */
    private void drawPresetMenu(Graphics g)
    {
        g.setGrayScale(0);
        g.fillRect(boxX,boxY,boxWidth,boxHeight);

        g.setGrayScale(255);
        g.drawRect(boxX,boxY,boxWidth,boxHeight);

        // The row position is reset on every paint, because itemY is a field shared across calls.
        itemY=boxY+2;

        for (int i=0;i<presetValues.length ;i++)
        {
            if (selectedIndex==i)
            {
                g.fillRect(boxTextX,itemY,itemWidth,itemHeight);
                // Switches to black for the selected label, then back to white so that the
                // following labels and highlights draw correctly.
                g.setGrayScale(0);

                g.drawString(presetLabels[i],boxTextX+3,itemY+1,Graphics.LEFT|Graphics.TOP);

                g.setGrayScale(255);

            }
            else
            {
                g.drawString(presetLabels[i],boxTextX+3,itemY+1,Graphics.LEFT|Graphics.TOP);
            }
            
            itemY+=itemHeight;
        }
    }

    /**
     * Draws black text, which shows on the white background that paint has just filled.
     */
    private void drawShuttingDown(Graphics g)
    {
        g.setGrayScale(0);
        g.drawString("Shutting down please wait.",centerX,centerY,Graphics.BASELINE|Graphics.HCENTER);
    }

    /**
     * cmenu is presetMenuOpen: when it is true the keys read Select and Cancel, with up and down
     * arrows between them, and the menu is drawn.
     */
    private void drawSoftKeys(Graphics g,boolean cmenu)
    {
        g.setFont(font);
        g.setGrayScale(0);

        if (softKeysEnabled)
        {
            // draw soft key text
            if (cmenu)
            {
                g.drawString("Select",2,height-2,Graphics.BOTTOM|Graphics.LEFT);
                g.drawString("Cancel",width-2,height-2,Graphics.BOTTOM|Graphics.RIGHT);

                // draw up down arrows
                int xC=width/2,yC=height-font.getHeight();

                // draw up arrow
                g.fillTriangle(xC,yC,xC-3,yC+3,xC+3,yC+3);

                // draw down arrow
                yC=height-3;
                g.fillTriangle(xC,yC,xC-3,yC-3,xC+3,yC-3);

                drawPresetMenu(g);
            }
            else
            {
                // The Presets label is shown only when presets were enabled in the configuration.
                if (hasPresets)
                {
                    g.drawString("Presets",2,height-2,Graphics.BOTTOM|Graphics.LEFT);
                }
                
                g.drawString("Exit",width-2,height-2,Graphics.BOTTOM|Graphics.RIGHT);
            }
        }
        else
        {
            // Without camera control the only action offered is Exit.
            g.drawString("Exit",width-2,height-2,Graphics.BOTTOM|Graphics.RIGHT);
        }
        

        
    }


    /**
     * Reads "flag|count|label|value|…"; for example, "True|2|Home|p1|Door|p2" gives hasPresets
     * true, presetCount 2, labels Home and Door, and values p1 and p2.
     */
    private void parsePresets()
    {
        String[] params=Base64Util.split(presetsConfig,"|",1);

        if (params[0].equals("True"))
            hasPresets=true;

        // The count is read even when the flag is not "True", so the arrays are filled either way.
        presetCount=Base64Util.parseIntSafe(params[1]);
        presetLabels=new String[presetCount];
        presetValues=new String[presetCount];
        
        // Pairs start at index 2, so preset i has its label at 2+2i and its value at 3+2i.
        int idx=2;

        for (int i=0;i<presetCount ;i++)
        {
            presetLabels[i]=params[idx];
            idx++;
            presetValues[i]=params[idx];
            idx++;
        }

        params = null;
    }


        
    /**
     * Each pass opens a new connection, reads one whole image, decodes it and releases everything
     * in finally; there is no pause between passes.
     */
    public void run()
    {
        do
        {
            try
            {
                connection = (HttpConnection)FakeConnector.open(snapshotUrl);

                // Any status other than 200 skips decoding, and the loop requests again at once.
                int resp = connection.getResponseCode();

                if (resp == HttpConnection.HTTP_OK)
                {
                    // getLength returns -1 when the server sends no content length; that case
                    // takes the chunked path below.
                    int imgLength=(int)connection.getLength();
                    
                    inputStream=connection.openDataInputStream();

                    if (imgLength!=-1)
                    {

                        imageData=new byte[imgLength];
                        // With a known length, readFully fills exactly that many bytes.
                        inputStream.readFully(imageData);
                    }
                    else
                    {
                        if (imageBuffer==null)
                            imageBuffer= new ByteArrayOutputStream(1024);

                        
                        int ch=0;
                        byte[] chunk = new byte[1024];
                        

                        // Reads 1024-byte chunks until the end of the stream and collects them in
                        // imageBuffer.
                        while ((ch = inputStream.read(chunk)) != -1)
                        {
                            imageBuffer.write(chunk, 0,ch);
                        }
                        

                        // cache as a byte array
                        imageData = imageBuffer.toByteArray();

                        // imgLength is replaced with the real byte count so that createImage
                        // decodes the whole buffer.
                        imgLength=imageData.length;
                            
                        // reset
                        imageBuffer.reset();
                    }
                    
                    // Data that cannot be decoded raises IllegalArgumentException, which is
                    // ignored, so the previous image stays on screen.
                    try
                    {
                         // create image
                         image = Image.createImage(imageData,0, imgLength);

                         // redraw
                         repaint();
                    }
                    catch (IllegalArgumentException ex) {}
                }
                    
            }
            catch (IOException e)
            {   
                // A failed pass shows an alert and ends the loop; the failure forced by shutdown(),
                // which has already stopped the loop, shows none.
                if (running)
                    PhoneStreamFX.showAlert("Error",e.getMessage(),AlertType.ERROR,Alert.FOREVER,this);
                // Any IOException ends the loop after the finally block has run.
                running=false;
            }
            finally
            {
                // Resources are released after every pass, so between passes closeConnection finds
                // null fields and has nothing to close.
                try
                {
                    if (imageBuffer!=null)
                    {
                        imageBuffer.close();
                        imageBuffer=null;
                    }

                    if (inputStream!=null)
                    {
                        inputStream.close();
                        inputStream=null;
                    }
                    if (connection!=null)
                    {
                        connection.close();
                        connection=null;
                    }
                        
                    // The bytes are dropped once the Image exists, and the next pass allocates new
                    // ones.
                    imageData=null;
                    
                }
                catch (IOException ignore){}
            }
        } while (running);


        // The signal shutdown waits for; it is written only after the final pass has released its
        // resources.
        disconnected=true;
    }
        


      /** Shutdown worker. Waits for some time
       * to allow the worker to disconnect */
    public void shutdown()
    {
        // serviceRepaints makes the shutdown message appear before this thread blocks in the waits
        // below.
        shuttingDown = true;
        repaint();
        serviceRepaints();

        // The worker finishes its current pass and then leaves its loop.
        running = false;

        if (!disconnected)
        {
            waitElapsed = 0;
            // Polls every 100 ms for up to about 10 seconds; once disconnected is seen, setting
            // 10005 ends the loop after one more sleep (10005 + 100 > 10000).
            while (waitElapsed <= 10000)
            {
                if (disconnected)
                    waitElapsed = 10005;

                try
                {
                    Thread.sleep(100);
                }
                catch (final InterruptedException e)
                {}

                waitElapsed += 100;
            }
        }
        CalraRel.out.println("Disconnected = " + disconnected);

        // If the worker is still busy, its stream and connection are closed from here, and a
        // second wait of up to about 5 seconds follows.
        if (!disconnected)
        {
            closeConnection();

            waitElapsed = 0;
            while (waitElapsed <= 5000)
            {
                if (disconnected)
                    waitElapsed = 5005;

                try
                {
                    Thread.sleep(100);
                }
                catch (final InterruptedException e)
                {}

                waitElapsed += 100;
            }
        }
        
        CalraRel.out.println("Disconnected = " + disconnected);

        // The command fetcher is stopped only after the worker waits, and only if init created it.
        if (commandSender!=null)
        {
            commandSender.terminate();
            commandSender=null;
        }

        // Drops the image and thread references and asks for garbage collection.
        image=null;
        worker=null;
        
        System.gc();
        
    }


	   // -6 is the left soft key, -7 the right soft key
	   public void __keyPressed(int keyCode ){
		   // Without camera control, only the right soft key does anything: it exits.
		   if (softKeysEnabled==false)        
		               {           
		                   if (keyCode==-7)           
		                   {            
		                       if (running)
		                       {             
		                           // Clearing running here, before shutdown runs, is the same step
		                           // that shutdown repeats at its start.
		                           running=false;           
		                       }           
		                       shutdown();           
		                       // The return screen is shown only after shutdown returns, which can
		                       // take up to about 15 seconds.
		                       PhoneStreamFX.display.setCurrent(returnScreen);           
		                   }          
		               }          
		               else          
		               {           
		                   // This branch handles keys while the preset menu is open; otherwise
		                   // keys move the camera directly.
		                   if (presetMenuOpen==true && hasPresets==true)           
		                   {            
		                       if (keyCode==-6)            
		                       {             
		                           // When the fetcher is busy the preset is not sent, yet the menu
		                           // still closes and the selection resets.
		                           if (commandSender.busy==false)             
		                           {              
		                               commandSender.setUrl(buildMoveUrl(presetValues[selectedIndex]));              
		                               commandSender.trigger();             
		                           }
		                           presetMenuOpen=!presetMenuOpen;             
		                           selectedIndex=0;             
		                           repaint();            
		                       }            
		                       else if (keyCode==-7)            
		                       {             
		                           // Cancel closes the menu without sending anything and keeps
		                           // selectedIndex as it was.
		                           presetMenuOpen=false;             
		                           repaint();            
		                       }            
		                       else if (getGameAction(keyCode)==Canvas.UP || keyCode==Canvas.KEY_NUM2)            
		                       {             
		                           selectedIndex--;             
		                           // The selection stops at the first row instead of wrapping
		                           // around.
		                           if (selectedIndex<0)              
		                               selectedIndex=0;             
		                           repaint();            
		                       }            
		                       else if (getGameAction(keyCode)==Canvas.DOWN || keyCode==Canvas.KEY_NUM8)            
		                       {             
		                           selectedIndex++;             
		                           // The selection stops at the last row; with 3 presets, pressing
		                           // down from index 2 keeps it at 2.
		                           if (selectedIndex>=presetValues.length)              
		                               selectedIndex=presetValues.length-1;             
		                           repaint();            
		                       }           
		                       else if (getGameAction(keyCode)==Canvas.FIRE || keyCode==Canvas.KEY_NUM5)            
		                       {             
		                           // FIRE or 5 acts the same as the left soft key: it sends the
		                           // selected preset and closes the menu.
		                           if (commandSender.busy==false)             
		                           {              
		                               commandSender.setUrl(buildMoveUrl(presetValues[selectedIndex]));              
		                               commandSender.trigger();             
		                           }
		                           presetMenuOpen=!presetMenuOpen;             
		                           selectedIndex=0;             
		                           repaint();          
		                       }
		                   }           
		                   else          
		                   {            
		                       if (keyCode==-6 && hasPresets==true)            
		                       {             
		                           // The left soft key opens the menu, always with the first
		                           // preset selected.
		                           presetMenuOpen=!presetMenuOpen;             
		                           selectedIndex=0;             
		                           repaint();            
		                       }            
		                       else if (keyCode==-7)            
		                       {             
		                           if (running)             
		                           {              
		                               running=false;             
		                           }             
		                           // Exit takes the same path as the one without camera control:
		                           // stop the worker, shut down, then return.
		                           shutdown();             
		                           PhoneStreamFX.display.setCurrent(returnScreen);            
		                       }            
		                       else            
		                       {             
		                           // Each direction key maps to one fixed move command; a press
		                           // while the fetcher is busy is dropped, not queued.
		                           if (getGameAction(keyCode)==Canvas.UP || keyCode==Canvas.KEY_NUM2)              
		                           {               
		                               if (commandSender.busy==false)               
		                               {                
		                                   commandSender.setUrl(buildMoveUrl("tilt_up"));                
		                                   commandSender.trigger();               
		                               }              
		                           }              
		                           else if (getGameAction(keyCode)==Canvas.DOWN || keyCode==Canvas.KEY_NUM8)              
		                           {               
		                               if (commandSender.busy==false)               
		                               {                
		                                   commandSender.setUrl(buildMoveUrl("tilt_down"));                
		                                   commandSender.trigger();               
		                               }              
		                           }              
		                           else if (getGameAction(keyCode)==Canvas.LEFT || keyCode==Canvas.KEY_NUM4)              
		                           {               
		                               if (commandSender.busy==false)               
		                               {                
		                                   commandSender.setUrl(buildMoveUrl("pan_left"));                
		                                   commandSender.trigger();               
		                               }              
		                           }              
		                           else if (getGameAction(keyCode)==Canvas.RIGHT || keyCode==Canvas.KEY_NUM6)              
		                           {               
		                               if (commandSender.busy==false)               
		                               {                
		                                   commandSender.setUrl(buildMoveUrl("pan_right"));                
		                                   commandSender.trigger();                
		                               }              
		                           }              
		                           else if (getGameAction(keyCode)==Canvas.FIRE || keyCode==Canvas.KEY_NUM5)              
		                           {               
		                               if (commandSender.busy==false)               
		                               {                
		                                   // FIRE or 5 sends set_motor_home.
		                                   commandSender.setUrl(buildMoveUrl("set_motor_home"));                
		                                   commandSender.trigger();               
		                               }              
		                           }              
		                           else if(keyCode==Canvas.KEY_STAR)              
		                           {               
		                               if (commandSender.busy==false)               
		                               {                
		                                   // Only these camera types get FOCUS_OUT; every other
		                                   // type gets ZOOM_OUT.
		                                   if (cameraType==16 || cameraType==25 || cameraType==29)                
		                                   {                 
		                                       commandSender.setUrl(buildMoveUrl("FOCUS_OUT"));                
		                                   }                
		                                   else                
		                                   {                 
		                                       commandSender.setUrl(buildMoveUrl("ZOOM_OUT"));                
		                                   }                
		                                   commandSender.trigger();               
		                               }              
		                           }              
		                           else if (keyCode==Canvas.KEY_POUND)              
		                           {               
		                               if (commandSender.busy==false)               
		                               {                
		                                   // The same type check as for the star key chooses
		                                   // between FOCUS_IN and ZOOM_IN.
		                                   if (cameraType==16 || cameraType==25 || cameraType==29)                
		                                   {                 
		                                       commandSender.setUrl(buildMoveUrl("FOCUS_IN"));                
		                                   }                
		                                   else                
		                                   {                 
		                                       commandSender.setUrl(buildMoveUrl("ZOOM_IN"));                
		                                   }                
		                                   commandSender.trigger();               
		                               }              
		                           }                          
		                           else if (keyCode==Canvas.KEY_NUM0)               
		                           {                                if (commandSender.busy==false)                                    
		                               {                                     
		                                   // Key 0 sends RESTORE.
		                                   commandSender.setUrl(buildMoveUrl("RESTORE"));                                          
		                                   commandSender.trigger();                                   
		                               }                            
		                           }                            
		                       }                        
		                   }                
		               }
		   }
	 
	   
	public void keyRepeated(int keyCode ){
		   // Hands repeated keys to CalraRel.globalKeyRepeated; __keyRepeated below does nothing,
		   // so holding a key sends no further commands from this class.
		   CalraRel.globalKeyRepeated(this,keyCode);
		   }
	   
	   public void __keyRepeated(int keyCode ){
		   }
	   
	public void keyReleased(int keyCode ){
		   // Hands key releases to CalraRel.globalKeyReleased.
		   CalraRel.globalKeyReleased(this,keyCode);
		   }
	   
	   public void __keyReleased(int keyCode ){
		   }
	   
	
	/**
	 * Repeats the static initializer's registration with CalraRel.
	 */
	public static void staticClinitSuperClone(){CalraRel.classLoaded("bw");};
	public static void staticSuperCleaningRoutine(){};
	
    
}
