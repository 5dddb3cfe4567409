package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import calrarel.CalraRel;

public class CommandDispatcher implements CommandListener, Runnable {
  private CommandListener listener; // Listener for command actions
  private Vector pendingCommands;   // Queue for pending commands
  private boolean running;          // Controls thread execution
  private Object lock;              // Synchronization lock for thread

  // Static class initializer
  static {
    CalraRel.classLoaded("bh");
  }

  // Constructor
  public CommandDispatcher(CommandListener listener) {
    super();
    this.listener = listener;
    this.lock = new Object();
    this.running = true;
    this.pendingCommands = new Vector();
    // Each dispatcher starts its own worker thread, which runs until stop().
    new Thread(this).start();
  }

  // Stops the thread and notifies the lock
  public void stop() {
    this.running = false;
    synchronized (this.lock) {
      try {
        this.lock.notify();
      } catch (Exception e) {
        // Ignored
      }
    }
  }

  // Handles command action
  public void commandAction(Command command, Displayable displayable) {
    // Commands the preview claims are neither queued nor signalled.
    if (!CalraRel.previewCommandAction(this, command, displayable)) {
      this.pendingCommands.addElement(command);
      synchronized (this.lock) {
        try {
          this.lock.notify();
        } catch (Exception e) {
          // Ignored
        }
      }
    }
  }

  // Thread execution method
  public void run() {
    while (running) {
      synchronized (this.lock) {
        try {
          // a command queued before this thread first waits is not waited for
          if (this.running && this.pendingCommands.isEmpty()) {
            this.lock.wait();
          }
        } catch (Exception e) {
          // Ignored
        }
      }
      // stop() also notifies, so running is checked again after waking; otherwise a stop would
      // dispatch from a possibly empty queue.
      if (this.running) {
        Command command = (Command) this.pendingCommands.firstElement();
        // The listener always receives a null Displayable.
        this.listener.commandAction(command, null);
        // The first queued command is delivered and removed; one added meanwhile stays queued
        // for the next pass.
        this.pendingCommands.removeElementAt(0);
      }
    }
  }

  // Static clinit super clone
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bh");
  }

  // Static super cleaning routine
  public static void staticSuperCleaningRoutine() {
    // No static fields to reset
  }
}
