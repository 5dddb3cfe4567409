package unnamed;

/**
 * PageStack's callback, invoked when a wait finishes.
 */
public interface WaitCallback {
    void invoke();
}
