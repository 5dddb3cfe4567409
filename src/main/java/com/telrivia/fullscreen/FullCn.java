package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

/**
 * Full-screen canvas that reports a fixed 176x204 size. Raw key events go to CalraRel, and
 * translated codes go to the uppercase hooks.
 */
public abstract class FullCn extends Canvas implements PublicKeys {
	static { CalraRel.classLoaded("com.telrivia.fullscreen.FullCn"); } 
	
	// maps the negative handset key codes to their positive counterparts
	private int translateMotoKeyToVxxxFull(int keyCode) {
		// Only the seven listed codes change sign. Every other code, including positive ones,
		// passes through unchanged.
		switch(keyCode) {
			
			case -22:
				
				return 22;				
			
			case -21:
				
				return 21;
				
			case -20:
				
				return 20;	
				
			case -6:
				
				return 6;
				
			case -5:
				
				return 5;
			
			case -2:
			
				return 2;
			
			case -1:
				
				return 1;
		
			default:
				
				return keyCode; // no translation is required
				
		}

	}


		public void KEYPRESSED(int KEYCODE){
		
		}

   		public void keyPressed(int keyCode) {
			CalraRel.globalKeyPressed(this,keyCode);
		}

		public void KEYRELEASED(int KEYCODE) {

		}

  		public void keyReleased(int keyCode) {
			CalraRel.globalKeyReleased(this,keyCode);
			
		}

		public void KEYREPEATED(int KEYCODE) {

		}

  		public void keyRepeated(int keyCode) {
			CalraRel.globalKeyRepeated(this,keyCode);
			
		}

  		/**
  		 * Both signs of each code give the same action, so raw and translated codes agree. 22 and
  		 * 21 give no action (0).
  		 */
  		public int getGameAction(int keyCode) {


			switch(keyCode) {


				case -22:
				case 22:

					return 0;

				case -21:
				case 21:

					return 0;

				// 53 is the '5' key
				case -20:
				case 20:
				case 53:

					return Canvas.FIRE;

				// 56 is the '8' key
				case -6:
				case 6:
				case 56:

					return Canvas.DOWN;

				// 54 is the '6' key
				case -5:
				case 5:
				case 54:

					return Canvas.RIGHT;

				// 52 is the '4' key
				case -2:
				case 2:
				case 52:

					return Canvas.LEFT;

				// 50 is the '2' key
				case -1:
				case 1:
				case 50:

					return Canvas.UP;



				default:

					// Canvas.getGameAction throws for a code that is not a valid key, so any
					// exception becomes 0.
					try {

						return super.getGameAction(keyCode);

					} catch(Exception ex) {

						return 0;

					}

			}




		}




			public int getWidth() {

				return 176;



			}

			public int getHeight() {

				return 204;
			}


	protected FullCn() {

		setFullScreenMode(true);


	}

		public static void staticClinitSuperClone() { CalraRel.classLoaded("com.telrivia.fullscreen.FullCn"); } 
  
   	public void __keyPressed(int keyCode) {
		this.KEYPRESSED( translateMotoKeyToVxxxFull(keyCode) );
	}

  public void __keyRepeated(int keyCode) {
		this.KEYREPEATED( translateMotoKeyToVxxxFull(keyCode) );

	}

  public void __keyReleased(int keyCode) {

		this.KEYRELEASED( translateMotoKeyToVxxxFull(keyCode) );

	}

		public static void staticSuperCleaningRoutine() {} 
	}
