package com.braririo.vanilla.actions;

/**
 * Thrown by an action when it cannot run right now but should try again shortly.
 *
 * <p>The {@code ActionRegistry} keeps the action queued and retries it after
 * {@link #retryDelayMs()}, dropping it once it has waited {@link #maxWaitMs()} (if positive).</p>
 */
public final class ActionDeferred extends RuntimeException {
    private final long retryDelayMs;
    private final long maxWaitMs;

    /**
     * @param reason reason the action is being held back (logged).
     * @param retryDelayMs milliseconds to wait before the next attempt.
     * @param maxWaitMs longest the action may be kept waiting before it is dropped; 0 for no limit.
     */
    public ActionDeferred(String reason, long retryDelayMs, long maxWaitMs) {
        // No cause, suppression and stack trace disabled: this is a control-flow signal thrown on
        // every retry, not an error, so capturing a trace would be wasted work.
        super(reason, null, false, false);
        // Negative values are clamped to 0; a retry delay of 0 means the job is tried again on the
        // next queue pass.
        this.retryDelayMs = Math.max(0L, retryDelayMs);
        this.maxWaitMs = Math.max(0L, maxWaitMs);
    }

    public long retryDelayMs() { return retryDelayMs; }
    public long maxWaitMs() { return maxWaitMs; }
}
