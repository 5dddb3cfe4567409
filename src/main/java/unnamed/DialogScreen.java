/*
 * Wraps one MIDP screen, built by createScreen as an implicit List, a Form, a TextBox or a Form
 * holding a single ChoiceGroup, and every other screen method needs createScreen to have run
 * first. appendItem and the getters branch on the stored type, so each routes text, icons and
 * reads to whichever widget was built. Commands from the screen pass through a CommandDispatcher
 * into commandAction. While showAlertAndWait blocks a thread on the shared lock, a command is
 * handed back to that thread; otherwise it goes to the listener given to the constructor. Icons
 * come from a static six-slot cache that all instances share.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

public class DialogScreen implements ScreenSource, CommandListener {
   /**
    * The static block assigns 0 to 3 to these constants, and createScreen, appendItem and the
    * getters compare type against them.
    */
   public static int TYPE_LIST;
   public static int TYPE_FORM;
   public static int TYPE_TEXT;
   public static int TYPE_CHOICE;
   /**
    * backCommand and primaryCommand stay null when createScreen gets a null label, so callers
    * comparing a received command against them must allow for null.
    */
   public Command backCommand = null;
   public Command primaryCommand = null;
   public Command listSelectCommand = null;
   private int type;
   private int level;
   private Screen screen;
   private List list;
   private Form form;
   private TextBox textBox;
   private CommandListener listener;
   private CommandDispatcher eventHandler;
   /**
    * Shared by all instances. loadIcon fills slots 0 to 5 on first use, clearIcons empties the
    * slots but keeps the array, and staticSuperCleaningRoutine drops the array, which the next
    * constructor recreates.
    */
   private static Image[] icons;
   /**
    * Set by the thread in showAlertAndWait and cleared by commandAction on the event thread.
    */
   private volatile boolean waiting;
   private Object lock;
   /**
    * Every command that passes the preview is stored here, waiter or not, so a later command
    * overwrites an earlier one.
    */
   private Command result;

   /**
    * Does nothing before the first constructor has created the array; afterwards loadIcon reloads
    * each emptied slot on its next request.
    */
   public static void clearIcons() {
      if(icons != null) {
         icons[0] = null;
         icons[1] = null;
         icons[2] = null;
         icons[3] = null;
         icons[4] = null;
         icons[5] = null;
      }

   }

   /**
    * level starts at 1 and is the level showAlertAndWait passes to AppContext.showScreen until
    * showAlertWithType changes it.
    */
   public DialogScreen(CommandListener listener) {
      this.listener = listener;
      if(icons == null) {
         icons = new Image[6];
      }

      this.waiting = false;
      this.lock = new Object();
      this.level = 1;
      // createScreen installs this dispatcher as the screen's listener, and hide stops it.
      this.eventHandler = new CommandDispatcher(this);
   }

   /**
    * Null until createScreen has built a screen.
    */
   public Displayable getScreen() {
      return this.screen;
   }

   /**
    * textBox is assigned only for TYPE_TEXT, so this needs a text screen.
    */
   public void setTextLimits(int maxSize, int constraints) {
      this.textBox.setMaxSize(maxSize);
      this.textBox.setConstraints(constraints);
   }

   /**
    * A null or non-numeric maxSize, or a size that TextBox.setMaxSize rejects, is caught and
    * printed, and the old size stays; "120" sets 120.
    */
   public void applyTextConstraints(String maxSize, String inputType) {
      try {
         this.textBox.setMaxSize(Integer.parseInt(maxSize));
      } catch (Exception e) {
         e.printStackTrace();
      }

      // An unknown or null inputType keeps the current constraints.
      if(inputType != null) {
         if(inputType.equals("any")) {
            this.textBox.setConstraints(TextField.ANY);
         } else if(inputType.equals("email")) {
            this.textBox.setConstraints(TextField.EMAILADDR);
         } else if(inputType.equals("number")) {
            this.textBox.setConstraints(TextField.NUMERIC);
         } else if(inputType.equals("phone")) {
            this.textBox.setConstraints(TextField.PHONENUMBER);
         } else if(inputType.equals("password")) {
            this.textBox.setConstraints(TextField.PASSWORD);
         } else if(inputType.equals("pin")) {
            // PASSWORD is a modifier flag, so OR-ing it with NUMERIC gives masked, digits-only
            // input.
            this.textBox.setConstraints(TextField.PASSWORD | TextField.NUMERIC);
         } else if(inputType.equals("url")) {
            this.textBox.setConstraints(TextField.URL);
         }
      }

   }

   public void addCommand(Command command) {
      this.screen.addCommand(command);
   }

   /**
    * choiceType is used only for TYPE_CHOICE, where it becomes the ChoiceGroup's choice type. A
    * screenType matching none of the constants leaves screen at its previous value, null on a
    * first call.
    */
   public void createScreen(int screenType, String title, String okLabel, String backLabel, int choiceType) {
      this.type = screenType;
      if(screenType == TYPE_LIST) {
         // An implicit list's selection fires List.SELECT_COMMAND, kept in listSelectCommand for
         // callers to compare.
         this.list = new List(title, List.IMPLICIT);
         this.screen = this.list;
         this.listSelectCommand = List.SELECT_COMMAND;
      } else if(screenType == TYPE_FORM) {
         this.form = new Form(title);
         this.screen = this.form;
      } else if(screenType == TYPE_TEXT) {
         // 64 is the starting maximum size.
         this.textBox = new TextBox(title, null, 64, TextField.ANY);
         this.screen = this.textBox;
      } else if(screenType == TYPE_CHOICE) {
         // The group is the form's only item, index 0, which is where appendItem, isSelected and
         // getItemText look for it.
         ChoiceGroup group = new ChoiceGroup("", choiceType);
         Item[] items = new Item[1];
         items[0] = group;
         this.form = new Form(title, items);
         this.screen = this.form;
      }

      if(okLabel != null) {
         // Both commands have priority 1.
         this.primaryCommand = new Command(okLabel, Command.OK, 1);
         this.screen.addCommand(this.primaryCommand);
      }

      if(backLabel != null) {
         this.backCommand = new Command(backLabel, Command.BACK, 1);
         this.screen.addCommand(this.backCommand);
      }

      // All commands on the screen, including ones added later through addCommand, reach
      // eventHandler rather than this object directly.
      this.screen.setCommandListener(this.eventHandler);
   }

   /**
    * Null text becomes "". For TYPE_TEXT the call replaces the box's contents instead of
    * appending, cut to the current maximum: 100 characters with a maximum of 64 keep the first 64.
    * iconId is read only for list and choice screens.
    */
   public void appendItem(String text, String iconId) {
      if(text == null) {
         text = "";
      }

      Image icon;
      if(this.type == TYPE_LIST) {
         icon = this.loadIcon(iconId);
         this.list.append(text, icon);
      } else if(this.type == TYPE_FORM) {
         this.form.append(text);
      } else if(this.type == TYPE_TEXT) {
         if(text.length() > this.textBox.getMaxSize()) {
            text = text.substring(0, this.textBox.getMaxSize());
         }

         this.textBox.setString(text);
      } else if(this.type == TYPE_CHOICE) {
         icon = this.loadIcon(iconId);
         ((ChoiceGroup)this.form.get(0)).append(text, icon);
      }

   }

   /**
    * A non-numeric id falls back to slot 0, "16" maps to slot 5, any value above 4 otherwise
    * becomes 0, and "1" to "4" keep their own slot. On an IOException null is returned and nothing
    * is cached, so the next request tries again.
    */
   private Image loadIcon(String iconId) {
      if(iconId == null) {
         return null;
      } else {
         int index;
         try {
            index = Integer.parseInt(iconId);
         } catch (Exception e) {
            index = 0;
         }

         if(index == 16) {
            index = 5;
         } else if(index > 4) {
            index = 0;
         }

         if(icons[index] == null) {
            // Path for slot 0, which also serves every id that falls back to 0.
            String path = "/default.png";
            if(index == 1) {
               path = "/video.png";
            } else if(index == 2) {
               path = "/playlist.png";
            } else if(index == 3) {
               path = "/message.png";
            } else if(index == 4) {
               path = "/App_icon.png";
            } else if(index == 5) {
               path = "/toll_video.png";
            }

            try {
               icons[index] = CalraRel.createImage(path, "ba");
            } catch (IOException ex) {
               return null;
            }
         }

         return icons[index];
      }
   }

   /**
    * Removes the screen through AppContext first, then stops the dispatcher.
    */
   public void hide() {
      AppContext.hideScreen(this);
      this.eventHandler.stop();
   }

   /**
    * Returns at once and always shows at level 1; waiting stays false, so a command from this
    * alert goes to the listener.
    */
   public void showAlertAsync(Alert alert) {
      AppContext.showScreen(this, alert, 1);
   }

   /**
    * Blocks the caller on lock until commandAction delivers a command, then returns that command.
    * A command given before the caller reaches wait is not waited for.
    */
   public Command showAlertAndWait(Alert alert) {
      // waiting is set before the alert is shown, so a command arriving once it is up goes to this
      // thread rather than the listener.
      this.waiting = true;
      AppContext.showScreen(this, alert, this.level);
      synchronized(this.lock) {
         // An exception such as an interrupt leaves the loop, and the method returns whatever
         // result holds then, possibly null or a command from an earlier dialog.
         try {
            // Looping on the flag rather than a single wait keeps a spurious wakeup from returning
            // early.
            while(this.waiting) {
               this.lock.wait();
            }
         } catch (Exception ex) {
         }
      }

      return this.result;
   }

   /**
    * The level is stored in the field and so also applies to later showAlertAndWait calls.
    */
   public Command showAlertWithType(Alert alert, int level) {
      this.level = level;
      return this.showAlertAndWait(alert);
   }

   /**
    * While waiting is set, a command only wakes the waiter and ends the wait; otherwise it goes to
    * the listener with a null Displayable.
    */
   public void commandAction(Command command, Displayable displayable) {
      // When the preview returns true the command is consumed: result is left unchanged, no waiter
      // is woken and the listener is not called.
      if(!CalraRel.previewCommandAction(this, command, displayable)) {
         this.result = command;
         if(this.waiting) {
            synchronized(this.lock) {
               try {
                  // The flag is cleared inside the lock before notify, so the woken thread sees
                  // false when it rechecks the loop condition.
                  this.waiting = false;
                  this.lock.notify();
               } catch (Exception ex) {
               }
            }
         } else {
            this.listener.commandAction(command, null);
         }
      }

   }

   /**
    * -1 for every non-list type; List itself also gives -1 when empty.
    */
   public int getSelectedIndex() {
      return this.type == TYPE_LIST?this.list.getSelectedIndex():-1;
   }

   /**
    * Form and text screens always answer false.
    */
   public boolean isSelected(int index) {
      return this.type == TYPE_CHOICE?((ChoiceGroup)this.form.get(0)).isSelected(index):(this.type == TYPE_LIST?this.list.getSelectedIndex() == index:false);
   }

   /**
    * For a list, index is ignored and the selected entry's text is returned. A text screen returns
    * its whole contents, and a plain form returns null.
    */
   public String getItemText(int index) {
      return this.type == TYPE_LIST?this.list.getString(this.list.getSelectedIndex()):(this.type == TYPE_TEXT?this.textBox.getString():(this.type == TYPE_CHOICE?((ChoiceGroup)this.form.get(0)).getString(index):null));
   }

   /**
    * Repeats the static initializer: it reports "ba" to CalraRel.classLoaded, then sets the
    * constants to 0 to 3.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("ba");
      TYPE_LIST = 0;
      TYPE_FORM = 1;
      TYPE_TEXT = 2;
      TYPE_CHOICE = 3;
   }

   public static void staticSuperCleaningRoutine() {
      // Afterwards all four constants are 0, so createScreen's first branch, TYPE_LIST, takes
      // every type until they are reassigned.
      TYPE_LIST = 0;
      TYPE_FORM = 0;
      TYPE_TEXT = 0;
      TYPE_CHOICE = 0;
      icons = null;
   }

   static {
      CalraRel.classLoaded("ba");
      TYPE_LIST = 0;
      TYPE_FORM = 1;
      TYPE_TEXT = 2;
      TYPE_CHOICE = 3;
   }
}
