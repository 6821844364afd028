package app.ad.model;

/**
 * Has no declared constructor, so only the default one exists and the source stays null.
 */
public class SpeechContentEvent {

    private String source;

    public String getSource() {
        return source;
    }
}
