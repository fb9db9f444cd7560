// Stand-in for DroidParts' ClearableEditText (not served by any registry): an EditText that shows a clear
// icon at its end while it holds text; touching the icon empties the field.
package org.droidparts.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button drawn as its right compound drawable.
 */
public class ClearableEditText extends EditText {

    private Drawable clearIcon;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        clearIcon = getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        updateClearIcon();
    }

    /**
     * Keeps the clear icon in step with the text. TextView's constructor already sets text, before init().
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (clearIcon != null) {
            updateClearIcon();
        }
    }

    /**
     * Shows the clear icon only while there is text.
     */
    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable icon = getText().length() > 0 ? clearIcon : null;
        setCompoundDrawables(drawables[0], drawables[1], icon, drawables[3]);
    }

    /**
     * A touch released on the clear icon empties the text; other touches go to the EditText.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
