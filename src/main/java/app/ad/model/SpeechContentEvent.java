package app.ad.model;

/**
 * Has no fields and no declared constructor, so only the default one exists.
 */
public class SpeechContentEvent {

    public String getSource() {
        throw null;
    }
}
