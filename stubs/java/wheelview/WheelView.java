// Stand-in for the outside WheelView library, written from this app's callers (Opd_reserve, FN_WHEEL).
package wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** A wheel of numbers from getMinValue() to getMaxValue(); the current item is the number shown. */
public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int item) {
        setValue(item);
    }
}
