package mytools.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The segmented tab bars (SELETE_KIND...): a RadioGroup whose look comes from its buttons.
 */
public class SegmentedGroup extends RadioGroup {

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
