/*
 * Holds one url string; getUrl and getType both return that same value.
 */
package app.ad.model;

public class SpeechStateEvent {
    private String url;

    public SpeechStateEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return url;
    }
}
