package software.rennotia.worldcats.util;

/**
 * Wraps a value that is to be acted on once, such as a click or a finished download: the first
 * read hands the content, every later read gets null.
 */
public class Event<T> {
    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }
}
