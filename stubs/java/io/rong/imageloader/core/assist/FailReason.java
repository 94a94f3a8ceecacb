// Stand-in for the Rong image loader's FailReason (io.rong.imageloader.core.assist), written from the app's calls.
package io.rong.imageloader.core.assist;

/** Why an image failed to load. */
public class FailReason {
    private final Throwable cause;

    public FailReason(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
