package app.ad.model;

/**
 * Holds a key and size. The two-argument constructor leaves height at 0.
 */
public class SpeechControlEvent {

    private String key;
    private int width;
    private int height;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getKey() {
        return key;
    }


    public SpeechControlEvent(String key, int width, int height) {
        this.key = key;
        this.width = width;
        this.height = height;
    }
    public SpeechControlEvent(String key, int width) {
        this.key = key;
        this.width = width;
    }
}
