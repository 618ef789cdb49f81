/*
 * Adds no behaviour to AppCompatEditText. Its three constructors forward to the matching super
 * constructors, which is what layout inflation and creation from code need.
 */
package ch.obralix.garnoto.common;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Input field of the project details: the project name and the values of each row. It is the
 * platform's edit field, inflated from the layouts under this name.
 */
public class GarnotoEditText extends AppCompatEditText {

    public GarnotoEditText(Context context) {
        super(context);
    }

    public GarnotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr is passed through unchanged, so styling follows the default attribute the
     * caller supplies.
     */
    public GarnotoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
