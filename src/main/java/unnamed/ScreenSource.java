/*
 * Lets callers fetch the Displayable that an object presents.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public interface ScreenSource {
   Displayable getScreen();
}
