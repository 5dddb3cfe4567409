package calrarel.misc;

/**
 * Implemented by every canvas: CalraRel's global key handlers hand each key event to these hooks.
 */
public interface PublicKeys {
    void __keyPressed(int keyCode);

    void __keyReleased(int keyCode);

    void __keyRepeated(int keyCode);
}
