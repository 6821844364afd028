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

    /**
     * The command the event carries ("play", "gotoChapter", "deleteBook", ...): the key.
     */
    public String getType() {
        return key;
    }

    /**
     * The chapter the command is about: the second constructor argument.
     */
    public int getChapterId() {
        return width;
    }

    /**
     * The book the command is about: the third constructor argument.
     */
    public int getBookId() {
        return height;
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
