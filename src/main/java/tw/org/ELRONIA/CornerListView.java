package tw.org.ELRONIA;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list in a rounded box on Opd_dpt (list1, list3); the corners come from its background.
 */
public class CornerListView extends ListView {

    public CornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
