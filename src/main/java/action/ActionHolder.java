/*
 * A single action with no arguments and no result, run by whoever holds it.
 */
package action;

/**
 * An action a caller hands to MultiActionClickListener kind 0.
 */
public interface ActionHolder {
    void perform();
}
