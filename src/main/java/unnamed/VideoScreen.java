/*
 * Plays a packet-fed video stream on a full-screen canvas, or shows a single still image instead.
 * onPacket reads a little-endian packet type. A type-0 header is checked for frame size and
 * versions, and a decoding session starts only if those checks pass. Type-10000 packets go to
 * decodeFrames, which decodes each frame, sleeps until its due time and draws it through
 * showFrame. Commands switch between menu, pause, play, replay and close through setCommands. The
 * playing and paused flags are shared with the decoding loop, which waits while paused is set.
 * startDecoding and releaseDecoder bracket each session through the started flag.
 */
package unnamed;

import com.telrivia.fullscreen.FullCn;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public class VideoScreen extends FullCn implements CommandListener, ScreenSource, PublicKeys {
    private FrameDecoder decoder;
    private boolean resetPending;
    private boolean endOfStream;
    /**
     * Reset to 0 before each header parse and set to 3 by any failed header check. Later header
     * stages, and the start of decoding in onPacket, run only while it is zero or less.
     */
    private int errorCode;
    /**
     * Full 32-bit version read from the header. When (encoderVersion & ~0xFF) is 256,
     * startDecoding creates no FrameDecoder. decodeFrames skips configure and decode only when the
     * value is exactly 256.
     */
    private int encoderVersion = 0;
    private boolean paused;
    /**
     * A value of -1 hides the bar. setProgress keeps any other value only for one synchronous
     * repaint, and paint treats 1000 as full.
     */
    private int progress;
    private boolean playing;
    private boolean loadingShown;
    private boolean firstFramePainted;
    /**
     * Read little-endian from the header, unlike the big-endian version fields.
     */
    public long frameInterval;
    /**
     * Holds the delay of the most recent type-2 frame.
     */
    public long frameTime;
    private long startTime;
    /**
     * Reference time for frame timing: each type-2 frame is due at timeBase plus its delay.
     */
    private long timeBase;
    private long pauseTimeTotal;
    private int frameIndex;
    /**
     * Counts decoded frames since the last type-1 packet. A value of 1 means the first frame is
     * up, which makes showFrame and setProgress offer the play command.
     */
    private int framesDecoded;
    /**
     * Set true by a stream header or decodeSlice and false by setImageData. It decides whether
     * startDecoding builds a decoder or starts playback, and which commands updateCommands shows.
     */
    private boolean idle;
    private short[] shortBuffer;
    /**
     * Latest decoded frame, drawn with imageWidth as the scanline length.
     */
    private int[] pixels;
    private Image image;
    private int imageWidth;
    private int imageHeight;
    private int screenWidth;
    private int screenHeight;
    private final Command mainCommand;
    private final Command pauseCommand;
    private final Command playCommand;
    private final Command closeCommand;
    private final Command replayCommand;
    private final Command backCommand;
    /**
     * The dispatcher wraps this screen and is registered as the listener in its place.
     */
    private CommandDispatcher commandListener;
    /**
     * Computed once per session; startDecoding clears linesWrapped so a new title is wrapped
     * again.
     */
    private String[] wrappedLines;
    private boolean linesWrapped;
    private String loadingText;
    private String sizeErrorText;
    /**
     * Makes close act once; startDecoding clears it for the next session.
     */
    private boolean stopping;
    private boolean started;
    /**
     * Set by play on resume so the next paint clears the screen before drawing.
     */
    private boolean clearPending = false;

    static {
        CalraRel.classLoaded("z");
    }

    /**
     * Caches the screen size and builds every command from the string table by index. Only
     * mainCommand is added at first, and progress starts at -1 so no bar is drawn.
     */
    public VideoScreen() {
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.mainCommand = new Command(AppContext.getString(40), Command.STOP, 1);
        this.pauseCommand = new Command(AppContext.getString(41), Command.OK, 1);
        this.playCommand = new Command(AppContext.getString(42), Command.OK, 1);
        this.closeCommand = new Command(AppContext.getString(72), Command.BACK, 1);
        this.replayCommand = new Command(AppContext.getString(43), Command.OK, 1);
        this.backCommand = new Command(AppContext.getString(28), Command.BACK, 1);
        addCommand(this.mainCommand);
        this.commandListener = new CommandDispatcher(this);
        setCommandListener(this.commandListener);
        this.paused = false;
        this.image = null;
        this.progress = -1;
        this.loadingText = AppContext.getString(45);
        this.sizeErrorText = AppContext.getString(60);
    }

    /**
     * Pauses if the canvas is hidden during playback, so the decoding loop waits and the play
     * command is offered.
     */
    public void hideNotify() {
        if (playing) {
            pause();
        }
    }

    private void fillBackground(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Drawing runs in layers: an optional clear, the one-time loading text, the centred frame, the
     * progress bar, then the title. The background is filled only before the first frame, and
     * later frames are drawn over the previous one.
     */
    public void paint(Graphics graphics) {
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        if (clearPending) { clearPending = false; fillBackground(graphics); }
        // The loading text appears only while there is nothing to draw, and only once per session.
        if (!loadingShown && image == null && shortBuffer == null && pixels == null) {
            loadingShown = true;
            fillBackground(graphics);
            graphics.setColor(0, 0, 0);
            graphics.drawString(loadingText, 5, (screenHeight >> 1) - 10, 0);
        }
        if (image != null) {
            if (!firstFramePainted) {
                firstFramePainted = true;
                fillBackground(graphics);
            }
            // Centring example: a 176x208 screen and a 128x96 image give an origin of (24, 56).
            graphics.drawImage(image, (screenWidth - image.getWidth()) / 2, (screenHeight - image.getHeight()) / 2, 0);
        } else if (pixels != null) {
            if (!firstFramePainted) {
                firstFramePainted = true;
                fillBackground(graphics);
            }
            graphics.drawRGB(pixels, 0, imageWidth, (screenWidth - imageWidth) >> 1, (screenHeight - imageHeight) >> 1, imageWidth, imageHeight, false);
        }
        // The bar is inset by a tenth of the width and drawn as white, black and white outlines
        // with a green fill. Example: width 176 gives a margin of 17 and an inner width of 136, so
        // progress 500 fills 68 px.
        if (progress > -1) {
            if (progress > 1000) { progress = 1000; }
            int margin = getWidth() / 10;
            graphics.setColor(255, 255, 255);
            graphics.drawRect(margin, getHeight() - 12, getWidth() - 2 * margin, 9);
            graphics.drawRect(margin + 2, getHeight() - 12 + 2, getWidth() - 2 * margin - 4, 5);
            graphics.setColor(0);
            graphics.drawRect(margin + 1, getHeight() - 12 + 1, getWidth() - 2 * margin - 2, 7);
            graphics.setColor(65280);
            graphics.fillRect(margin + 3, getHeight() - 12 + 3, progress * (getWidth() - 2 * margin - 6) / 1000, 4);
        }
        // The title is drawn only when no still image is shown. wrappedLines[1] can be null, in
        // which case only one line is drawn.
        if (image == null && AppContext.playbackState != null && AppContext.playbackState.title != null) {
            if (!linesWrapped) {
                linesWrapped = true;
                wrappedLines = AppContext.wrapLines(AppContext.playbackState.title, graphics.getFont().stringWidth(AppContext.playbackState.title), getWidth());
            }
            graphics.setColor(255, 0, 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.drawString(wrappedLines[0], 1, 1, 0);
            if (wrappedLines[1] != null) {
                graphics.drawString(wrappedLines[1], 1, graphics.getFont().getHeight(), 0);
            }
        }
    }

    /**
     * framesDecoded is incremented before this call, so a value of 1 marks the first frame.
     * Setting paused then holds the decoding loop after that frame until play is chosen.
     * serviceRepaints makes the paint finish before the decoding thread goes on.
     */
    public void showFrame(int[] pixels) {
        this.pixels = pixels;
        if (framesDecoded == 1) {
            if (!AppContext.playbackState.isAppPaused()) {
                addCommand(playCommand);
            }
            paused = true;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * If previewCommandAction returns true, the command is taken there and nothing below runs.
     * Replay closes with force set to true, while close and back pass false.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (CalraRel.previewCommandAction(this, command, displayable)) {
            return;
        }
        if (command == mainCommand) {
            showMenu();
        } else if (command == closeCommand || command == backCommand) {
            close(false);
        } else if (command == replayCommand) {
            close(true);
        } else if (command == pauseCommand) {
            pause();
        } else if (command == playCommand) {
            play();
        }
    }

    /**
     * Removes all six commands, then adds up to two, first before second.
     */
    private void setCommands(Command first, Command second) {
        removeCommand(mainCommand);
        removeCommand(pauseCommand);
        removeCommand(playCommand);
        removeCommand(closeCommand);
        removeCommand(replayCommand);
        removeCommand(backCommand);
        if (first != null) { addCommand(first); }
        if (second != null) { addCommand(second); }
        repaint();
        serviceRepaints();
    }

    /**
     * Clears playing and chooses the command set: by idle first, then by whether playback is
     * ready.
     */
    private void updateCommands() {
        playing = false;
        if (idle) {
            setCommands(null, mainCommand);
        } else if (AppContext.playback.ready) {
            setCommands(replayCommand, backCommand);
        } else {
            setCommands(null, closeCommand);
        }
    }

    /**
     * Resuming clears paused, which releases the wait loop in decodeFrames. From any other state,
     * the session is released and playback is reset instead.
     */
    private void play() {
        playing = true;
        setCommands(null, mainCommand);
        if (paused) {
            paused = false;
            addCommand(pauseCommand);
            clearPending = true;
        } else {
            releaseDecoder();
            AppContext.playback.reset();
        }
    }

    /**
     * After the frame in progress, decodeFrames then sleeps in 250 ms steps until paused is
     * cleared.
     */
    private void pause() {
        playing = false;
        paused = true;
        setCommands(playCommand, mainCommand);
    }

    /**
     * Clearing paused here also lets a held decoding loop continue.
     */
    private void showMenu() {
        playing = false;
        paused = false;
        AppContext.playbackState.setup();
        if (AppContext.playback.ready) {
            setCommands(null, backCommand);
            addCommand(replayCommand);
        } else {
            setCommands(null, closeCommand);
        }
    }

    public void finish() {
        showMenu();
        AppContext.playback.start();
    }

    /**
     * Clears paused so a decoding loop held on it can finish. The decoder is released before
     * playback is closed.
     */
    public void close(boolean force) {
        if (!stopping) {
            stopping = true;
            paused = false;
            AppContext.playbackState.setup();
            setCommands(null, null);
            releaseDecoder();
            AppContext.playback.close(force);
        }
    }

    /**
     * Runs once per session, guarded by started, and resets every per-session display flag.
     * Commands are updated and the screen is shown before a decoder is created for a stream, or
     * playback is started for a still image.
     */
    private void startDecoding() {
        if (!started) {
            shortBuffer = null;
            pixels = null;
            started = true;
            linesWrapped = false;
            stopping = false;
            loadingShown = false;
            firstFramePainted = false;
            updateCommands();
            AppContext.playback.stop();
            AppContext.showScreen(this, null, 1);
            AppContext.clearLoading();
            if (idle) {
                if ((encoderVersion & ~0xFF) != 256) {
                    decoder = new FrameDecoder();
                }
            } else {
                AppContext.playback.start();
            }
        }
    }

    /**
     * decodeFrames keeps a local copy of the decoder, so clearing the field does not break a
     * decode that is running.
     */
    private void releaseDecoder() {
        if (started) {
            decoder = null;
            AppContext.hideScreen(this);
            started = false;
        }
    }

    /**
     * Image.createImage throws on unreadable data, and that happens before startDecoding, so no
     * session starts.
     */
    public void setImageData(byte[] data) {
        idle = false;
        updateCommands();
        image = Image.createImage(data, 0, data.length);
        startDecoding();
        repaint();
        serviceRepaints();
    }

    /**
     * The value is visible only during this synchronous repaint, after which the bar is hidden
     * again.
     */
    public void setProgress(int value) {
        if (framesDecoded == 1 && value == 1000) {
            addCommand(playCommand);
        }
        this.progress = value;
        repaint();
        serviceRepaints();
        this.progress = -1;
    }

    public void onPacket(byte[] packet) {
        int offset = 0;
        // Example: first bytes 0x10 0x27 give type 10000. Any type other than 0 or 10000 is
        // ignored.
        int type = packet[offset++] & 0xFF | (packet[offset++] & 0xFF) << 8;
        if (resetPending) {
            resetPending = false;
        }
        if (type == 0) {
            errorCode = 0;
            parseHeader(packet, offset);
            if (errorCode <= 0) {
                // Clears any still image so that paint draws the decoded pixels.
                image = null;
                idle = true;
                startDecoding();
            }
        } else if (type == 10000) {
            decodeFrames(packet, offset, packet.length);
        }
    }

    /**
     * Layout after the type: a flags byte, then width and height as little-endian 16-bit values,
     * then 2, 4, 4, 4, 4 and 8 more bytes. Each stage reads its bytes only while no error is set.
     * A frame larger than the screen fails, except for one platform string with exactly 128x96.
     */
    private void parseHeader(byte[] packet, int offset) {
        int flags = packet[offset++] & 0xFF;
        int width = packet[offset++] & 0xFF | (packet[offset++] & 0xFF) << 8;
        int height = packet[offset++] & 0xFF | (packet[offset++] & 0xFF) << 8;
        if ((this.screenWidth < width || this.screenHeight < height) && (
                !System.getProperty("microedition.platform").startsWith("Nokia3510i") ||
                width != 128 || height != 96)) {
            AppContext.sleep(500L);
            errorCode = 3;
            AppContext.playbackState.setup();
            AppContext.playback.showError(sizeErrorText);
        }
        if (errorCode <= 0) {
            handlePair(packet[offset++], packet[offset++]);
        }
        if (errorCode <= 0) {
            readFlags(packet[offset++], packet[offset++], packet[offset++], packet[offset++]);
        }
        if (errorCode <= 0) {
            checkEncoderVersion(packet[offset++], packet[offset++], packet[offset++], packet[offset++]);
        }
        if (errorCode <= 0) {
            checkStreamVersion(packet[offset++], packet[offset++], packet[offset++], packet[offset++]);
        }
        if (errorCode <= 0) {
            setFrameInterval(packet[offset++], packet[offset++], packet[offset++], packet[offset++]);
        }
        if (errorCode <= 0) {
            int value1 = packet[offset++] & 0xFF | (packet[offset++] & 0xFF) << 8 | (packet[offset++] & 0xFF) << 16 | (packet[offset++] & 0xFF) << 24;
            int value2 = packet[offset++] & 0xFF | (packet[offset++] & 0xFF) << 8 | (packet[offset++] & 0xFF) << 16 | (packet[offset++] & 0xFF) << 24;
        }
    }

    private void readFlags(byte first, byte second, byte third, byte fourth) {
        int value = first << 24 | second << 16 | third << 8 | fourth;
    }

    /**
     * Accepted when the top 16 bits match either constant, or when the bits above the low byte
     * equal 256. On failure, a second string is appended when the value is above the newer
     * constant.
     */
    private void checkEncoderVersion(byte first, byte second, byte third, byte fourth) {
        encoderVersion = (first & 0xFF) << 24 | (second & 0xFF) << 16 | (third & 0xFF) << 8 | (fourth & 0xFF);
        if ((encoderVersion & ~0xFFFF) != 84082688 && (encoderVersion & ~0xFFFF) != 100728832 && (encoderVersion & ~0xFF) != 256) {
            AppContext.sleep(500L);
            errorCode = 3;
            String message;
            if ((encoderVersion & ~0xFFFF) > 100728832 || (encoderVersion & ~0xFF) == 256) {
                message = new StringBuffer().append(AppContext.getString(61)).append(". ").append(AppContext.getString(65)).toString();
            } else {
                message = AppContext.getString(61);
            }
            AppContext.playbackState.setup();
            AppContext.playback.showError(message);
        }
    }

    /**
     * Only the top 16 bits are compared. Example: bytes 01 00 07 02 pass, because the mask drops
     * 07 02.
     */
    private void checkStreamVersion(byte first, byte second, byte third, byte fourth) {
        int version = (first & 0xFF) << 24 | (second & 0xFF) << 16 | (third & 0xFF) << 8 | (fourth & 0xFF);
        if ((version & ~0xFFFF) != 16777216) {
            AppContext.sleep(500L);
            errorCode = 3;
            String message;
            if ((version & ~0xFFFF) > 16777216) {
                message = new StringBuffer().append(AppContext.getString(61)).append(". ").append(AppContext.getString(65)).toString();
            } else {
                message = AppContext.getString(61);
            }
            AppContext.playbackState.setup();
            AppContext.playback.showError(message);
        }
    }

    private void setFrameInterval(byte first, byte second, byte third, byte fourth) {
        this.frameInterval = (first & 255) | (second & 255) << 8 | (third & 255) << 16 | (fourth & 255) << 24;
    }

    private void handlePair(byte first, byte second) { }

    /**
     * Positions are absolute in the packet: byte 2 must be 0xFF, or 0 is returned, and the frame
     * type is at index 5. Any other result is end minus start.
     */
    private int decodeFrames(byte[] packet, int start, int end) throws OutOfMemoryError {
        // releaseDecoder may clear the field from the UI thread while a frame is decoded here.
        FrameDecoder decoder = this.decoder;
        int size = end - start;
        int pos = 5;
        int frameType = packet[pos++] & 0xFF;
        if (packet[2] != -1) {
            return 0;
        }
        if (frameType == 1 && decoder != null) {
            // A type-1 packet configures the frame size and depth and resets the timing and frame
            // counters.
            int width = packet[pos++] & 0xFF | (packet[pos++] & 0xFF) << 8;
            int height = packet[pos++] & 0xFF | (packet[pos++] & 0xFF) << 8;
            int depth = packet[pos++] & 0xFF;
            if (encoderVersion != 256) {
                decoder.configure(width, height, depth, encoderVersion);
            }
            this.imageWidth = width;
            this.imageHeight = height;
            startTime = 0L;
            framesDecoded = 0;
            frameIndex = 0;
        } else if (frameType == 2 && decoder != null) {
            // The delay is little-endian in the four bytes after pos, skipping the byte at pos
            // itself.
            int delay = packet[pos + 1] & 0xFF | (packet[pos + 2] & 0xFF) << 8 | (packet[pos + 3] & 0xFF) << 16 | (packet[pos + 4] & 0xFF) << 24;
            frameTime = delay;
            long frameStart = System.currentTimeMillis();
            if (startTime == 0L) {
                startTime = frameStart;
            }
            if (encoderVersion != 256) {
                decoder.decode(packet, pos, end);
                decoder.advance();
                framesDecoded++;
            }
            // Sleep until the frame's presentation time
            long sleepEnd = System.currentTimeMillis();
            // If the sleep succeeds, timeBase ends unchanged. Example: timeBase 1000, delay 200
            // and now 1150 give wait 50, and timeBase stays 1000. At now 1300, wait is -100, so
            // Thread.sleep throws and timeBase becomes 1100; the lateness is absorbed rather than
            // carried over.
            long wait = (timeBase + delay) - sleepEnd;
            timeBase = sleepEnd - delay;
            try {
                Thread.sleep(wait);
                timeBase += wait;
            } catch (Exception ex) { }
            long waitEnd = System.currentTimeMillis();
            // The field is checked again so that no frame is shown after releaseDecoder has run.
            // The frame itself is read from the local copy.
            if (this.decoder != null) {
                showFrame(decoder.getFrame());
            }
            // The decoding thread waits here; play, showMenu and close clear the flag.
            while (paused) {
                AppContext.sleep(250L);
            }
            pauseTimeTotal += System.currentTimeMillis() - waitEnd;
            return size;
        } else if (frameType == 5 && decoder != null) {
            // The decoder is given everything from pos to end, together with the chunk kind.
            int kind = packet[pos++] & 0xFF;
            int length = packet[pos++] & 0xFF | (packet[pos++] & 0xFF) << 8 | (packet[pos++] & 0xFF) << 16 | (packet[pos++] & 0xFF) << 24;
            decoder.decodeChunk(packet, pos, end - pos, kind);
        } else if (frameType == 99) {
            // Type 99 marks end of stream, both here and in the shared playback state.
            this.endOfStream = true;
            AppContext.playbackState.streamEnded = true;
        }
        return size;
    }

    /**
     * The first call starts a session and builds the decoder. Later calls reuse it because started
     * stays set.
     */
    public void decodeSlice(byte[] data, int offset, int length, int kind) {
        idle = true;
        startDecoding();
        decoder.decodeChunk(data, offset, length, kind);
    }

    public Displayable getScreen() {
        return this;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("z");
    }

    /**
     * The __ variants reach the superclass key handlers directly. keyPressed, keyRepeated and
     * keyReleased pass each key to the matching CalraRel global handler.
     */
    public void __keyPressed(int k) {
        super.__keyPressed(k);
    }

    public void keyPressed(int keyCode) {
        CalraRel.globalKeyPressed(this, keyCode);
    }

    public void __keyRepeated(int k) {
        super.__keyRepeated(k);
    }

    public void keyRepeated(int keyCode) {
        CalraRel.globalKeyRepeated(this, keyCode);
    }

    public void __keyReleased(int k) {
        super.__keyReleased(k);
    }

    public void keyReleased(int keyCode) {
        CalraRel.globalKeyReleased(this, keyCode);
    }

    public static void staticSuperCleaningRoutine() {
    }
}
