package jp.quavalor.popinfo.sdk.data;

/**
 * One Popinfo message as stored in the SDK database.
 */
public class PopinfoMessage {
    /** Message id given by the server. */
    public long id;
    public String title;
    public String content;
    /** "text/plain" or "text/html"; empty or null is read as plain text. */
    public String contentType;
    public String url;
    public String icon;
    public String shop;
    /** Time the message was sent, in epoch milliseconds. */
    public long sentTime;

    public PopinfoMessage() {
    }

    public PopinfoMessage(long id, String title, String content, String contentType, String url,
                          String icon, String shop, long sentTime) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.contentType = contentType;
        this.url = url;
        this.icon = icon;
        this.shop = shop;
        this.sentTime = sentTime;
    }
}
