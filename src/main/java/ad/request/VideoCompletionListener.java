package ad.request;

/**
 * Result callback of the request classes in this package (ad config, app update, cloud shelf,
 * recommendations). It is a ResponseCallback, so RequestManager delivers the server code and data
 * to it like to any other request callback.
 */
public interface VideoCompletionListener extends ResponseCallback {
}
