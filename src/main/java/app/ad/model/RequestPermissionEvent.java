/*
 * Holds one text string; getText and getType both return it.
 */
package app.ad.model;

public class RequestPermissionEvent {
    String text;
    public RequestPermissionEvent(String text){
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return text;
    }
}
