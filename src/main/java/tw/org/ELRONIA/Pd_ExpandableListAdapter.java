/*
 * Reuses the parent's row binding, then hides the two buttons and installs a listener that opens
 * pd_page1 with dpt and nam_c. The parent's listeners are set first and then overwritten, so the
 * replacement must come after the super call.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

/**
 * Pd_dpt's groups and children {dpt, nam_c, nam_c}: a child opens the department's progress
 * (pd_page1). The rows are Opd_page2's, without the symptom and note buttons.
 */
public class Pd_ExpandableListAdapter extends ExpandableListAdapter {
    /**
     * A separate copy is kept because the parent's act field is private.
     */
    private final Context act;

    public Pd_ExpandableListAdapter(Context act, List<String> header, HashMap<String, List<String[]>> child) {
        super(act, header, child);
        this.act = act;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The super call also sets the Opd_dpt listeners, which the setOnClickListener calls below
        // replace.
        convertView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        final String[] item = (String[]) getChild(groupPosition, childPosition);
        // Hidden on every bind with GONE, so the buttons take no space.
        convertView.findViewById(R.id.item_btn).setVisibility(View.GONE);
        convertView.findViewById(R.id.item_btn2).setVisibility(View.GONE);
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(act, pd_page1.class);
                intent.putExtra("dpt", item[0]);
                intent.putExtra("nam_c", item[1]);
                act.startActivity(intent);
            }
        };
        convertView.findViewById(R.id.lbnamc).setOnClickListener(open);
        convertView.findViewById(R.id.layout1).setOnClickListener(open);
        return convertView;
    }
}
