package com.braririo.vanilla.actions;

/**
 * A single chaos action. Each implementation executes one thing (strike lightning, spawn mobs,
 * apply a potion effect, alter weather…) against the resolved targets.
 *
 * <p>To add a new action, implement this interface and register it once in
 * {@link com.braririo.vanilla.actions.ActionRegistry}.</p>
 */
public interface VanillaAction {

    /** Short human-readable label. */
    String label();

    /** Executes the action. Runs on the main server thread; must not block. */
    void run(ActionContext context);

    /**
     * Largest {@code quantity} this action can meaningfully handle in a single trigger. The
     * registry clamps against this <em>in addition</em> to the plugin-wide per-action cap, taking
     * the lower of the two.
     *
     * <p>Defaults to unlimited.</p>
     */
    default int maxQuantity() {
        // processQueue takes the minimum of this and the config cap.
        return Integer.MAX_VALUE;
    }

    /**
     * Whether this action shows its own on-screen text.
     *
     * <p>Defaults to {@code false}.</p>
     */
    default boolean ownsScreenText() {
        return false;
    }
}
