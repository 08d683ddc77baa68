package unnamed;

/**
 * Popup that reports whether it is showing, can dismiss itself, and exposes its content.
 */
public interface PopupHost {

    boolean isShowing();

    void dismiss();

    PopupContent getContent();
}
