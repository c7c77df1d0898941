package jp.quavalor.popinfo.sdk.data;

/**
 * An in-app message chosen by the event-action server: its HTML and the ids it was delivered
 * under.
 */
public class PopinfoInappMessage {
    public final String conditionId;
    public final String messageId;
    public final String deliveryId;
    /** The message as HTML (the server's script). */
    public final String html;

    public PopinfoInappMessage(String conditionId, String messageId, String deliveryId, String html) {
        this.conditionId = conditionId;
        this.messageId = messageId;
        this.deliveryId = deliveryId;
        this.html = html;
    }
}
