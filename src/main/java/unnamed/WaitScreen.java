/*
 * Full-screen canvas that shows a centred image above a message of up to two wrapped lines, and
 * optionally a progress frame, while its own thread keeps it displayed. start runs run on a new
 * thread. Mode 1 shows the screen for three seconds, then stops; any other mode repaints every 500
 * ms, turning the image, until stop clears running. In the spinner path, lock guards running and
 * the first show, so a stop that comes first keeps the screen from appearing. In mode 2 the back
 * command replaces the message and closes AppContext.pageStack, then an exit command ends the
 * application.
 */
package unnamed;

import com.telrivia.fullscreen.FullCn;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public class WaitScreen extends FullCn implements Runnable, CommandListener, ScreenSource, PublicKeys {
   private boolean running;
   private boolean clearPending;
   /**
    * Cycles 0 to 3 and chooses the image's orientation in paint.
    */
   private int spinnerFrame = 0;
   /**
    * Slot 0 holds the raw message until paint replaces the whole array with the wrapped lines;
    * slot 1 is the second line or null.
    */
   private String[] messages;
   private boolean textLaidOut;
   private boolean showProgress;
   /**
    * Static and shared: each constructor and each finished run set it to null.
    */
   public static Image image;
   private int mode;
   private Object lock = new Object();
   private Command okCommand;
   private Command cancelCommand;
   private String doneMessage;

   /**
    * okCommand has type BACK and cancelCommand type EXIT; commandAction branches on these types,
    * not on the objects.
    */
   public WaitScreen() {
      this.showProgress = false;
      image = null;
      this.messages = null;
      this.running = true;
      this.messages = new String[2];
      this.okCommand = new Command(AppContext.getString(28), Command.BACK, 1);
      this.cancelCommand = new Command(AppContext.getString(9), Command.EXIT, 1);
      this.doneMessage = AppContext.getString(63);
   }

   /**
    * run reads mode, so this must come before start. A failed load leaves image null and only text
    * is drawn.
    */
   public void loadImage(String path, int mode) {
      this.mode = mode;

      try {
         image = CalraRel.createImage(path, "bc");
      } catch (Exception e) {
      }

      if(mode == 2) {
         this.addCommand(this.okCommand);
         this.setCommandListener(this);
      }

   }

   /**
    * repaint followed by serviceRepaints paints before returning; clearPending makes that paint
    * wipe the old text.
    */
   public void setMessage(String message) {
      this.messages[0] = message;
      this.textLaidOut = false;
      this.clearPending = true;
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Holding lock keeps runSpinner from showing the screen after running has been cleared.
    */
   public void stop() {
      synchronized(this.lock) {
         this.running = false;
         AppContext.hideScreen(this);
      }
   }

   public void start() {
      (new Thread(this)).start();
   }

   public void paint(Graphics g) {
      if(this.clearPending) {
         g.setColor(16777215);
         g.fillRect(0, 0, this.getWidth(), this.getHeight());
         this.clearPending = false;
         g.setColor(0);
      }

      // y starts at half the height plus half the image height, so the image sits above y and the
      // text below: height 160 and image 40 give y = 100.
      int y = this.getHeight() >> 1;
      if(image != null) {
         y += image.getHeight() >> 1;
      }

      // The text is skipped only while progress is shown on a screen not larger than 96 by 54.
      if(this.messages[0] != null && (!this.showProgress || this.getWidth() > 96 && this.getHeight() > 54)) {
         if(!this.textLaidOut) {
            this.textLaidOut = true;
            this.messages = AppContext.wrapLines(this.messages[0], g.getFont().stringWidth(this.messages[0]), this.getWidth());
         }

         if(this.messages[1] != null) {
            // When two lines would run past the bottom, y moves up by the overflow: height 160, y
            // 150 and font 16 give -22, so y becomes 128.
            int overflow = this.getHeight() - (y + g.getFont().getHeight() * 2);
            if(overflow < 0) {
               y += overflow;
            }
         }

         int textY = y + (g.getFont().getHeight() >> 1);
         int secondLineY = 0;
         if(this.messages[1] != null) {
            secondLineY = textY + g.getFont().getHeight();
         }

         // Subtraction binds tighter than the shift, so this is (width - text width) / 2.
         int textX = this.getWidth() - g.getFont().stringWidth(this.messages[0]) >> 1;
         g.drawString(this.messages[0], textX, textY, 0);
         if(this.messages[1] != null) {
            g.drawString(this.messages[1], this.getWidth() - g.getFont().stringWidth(this.messages[1]) >> 1, secondLineY, 0);
         }
      }

      if(image != null) {
         // each frame turns the image a further quarter turn
         int transform = 0;
         if(this.spinnerFrame == 1) {
            transform = 5;
         } else if(this.spinnerFrame == 2) {
            transform = 3;
         } else if(this.spinnerFrame == 3) {
            transform = 6;
         }

         // Centred horizontally, with the image's bottom edge on y.
         g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, this.getWidth() - image.getWidth() >> 1, y - image.getHeight(), 0);
      }

      if(this.showProgress) {
         // Only outlines are drawn: an outer frame inset by a tenth of the width and an inner one
         // 2 pixels further in.
         int margin = this.getWidth() / 10;
         g.drawRect(margin, this.getHeight() - 12, this.getWidth() - 2 * margin, 9);
         g.drawRect(margin + 2, this.getHeight() - 10, this.getWidth() - 2 * margin - 4, 5);
      }

   }

   public void run() {
      if(this.mode == 1) {
         this.runTimed();
      } else {
         this.runSpinner();
      }

      image = null;
   }

   private void runTimed() {
      this.spinnerFrame = 0;
      AppContext.showScreen(this, null, 3);
      this.repaint();
      this.serviceRepaints();
      AppContext.sleep(3000L);
      this.stop();
   }

   private void runSpinner() {
      synchronized(this.lock) {
         if(this.running) {
            this.clearPending = true;
            AppContext.showScreen(this, null, 2);
         }
      }

      while(this.running) {
         this.repaint();
         this.serviceRepaints();
         AppContext.sleep(500L);
         // The mask wraps the frame from 3 back to 0.
         this.spinnerFrame = this.spinnerFrame + 1 & 3;
      }

   }

   /**
    * BACK leaves the thread running, so the screen stays up with the new message and the cancel
    * command. EXIT clears running before exiting, which ends the spinner loop.
    */
   public void commandAction(Command command, Displayable displayable) {
      if(!CalraRel.previewCommandAction(this, command, displayable)) {
         if(command.getCommandType() == Command.BACK) {
            this.removeCommand(this.okCommand);
            this.addCommand(this.cancelCommand);
            this.setMessage(this.doneMessage);
            AppContext.pageStack.close();
         } else if(command.getCommandType() == Command.EXIT) {
            this.running = false;
            AppContext.exit();
         }
      }

   }

   public Displayable getScreen() {
      return this;
   }

   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("bc");
   }

   /**
    * Key events first go to CalraRel's global handlers; the __ variants pass them on to the
    * superclass.
    */
   public void keyPressed(int keyCode) {
      CalraRel.globalKeyPressed(this, keyCode);
   }

   public void __keyPressed(int keyCode) {
      super.__keyPressed(keyCode);
   }

   public void keyRepeated(int keyCode) {
      CalraRel.globalKeyRepeated(this, keyCode);
   }

   public void __keyRepeated(int keyCode) {
      super.__keyRepeated(keyCode);
   }

   public void keyReleased(int keyCode) {
      CalraRel.globalKeyReleased(this, keyCode);
   }

   public void __keyReleased(int keyCode) {
      super.__keyReleased(keyCode);
   }

   public static void staticSuperCleaningRoutine() {
      image = null;
   }

   static {
      CalraRel.classLoaded("bc");
   }
}
