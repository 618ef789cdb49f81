package app.garnoto.widget;

/**
 * A parent view that holds the hint of the text field inside it.
 */
public interface HintProvider {
    CharSequence getHint();
}
