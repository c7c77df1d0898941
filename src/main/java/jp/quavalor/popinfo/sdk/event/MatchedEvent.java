package jp.quavalor.popinfo.sdk.event;

/**
 * The server's answer to which triggered condition to act on. For action type "ignore" only
 * actionType is set.
 */
public class MatchedEvent {
    public static final String ACTION_IGNORE = "ignore";

    public String actionType;
    public String conditionId;
    public String deliveryId;
    public String messageId;
    /** The in-app message as HTML. */
    public String script;

    public MatchedEvent() {
    }

    public boolean isIgnored() {
        return actionType == null || ACTION_IGNORE.equals(actionType);
    }
}
