/*
 * Adapts a list of group labels and a label-keyed map of rows for an ExpandableListView. A group's
 * position selects its label from header, and that label selects its rows from child. So the order
 * of header sets the display order, and two groups with the same label share one row list. Each
 * row gets fresh listeners on every bind, so a recycled view always acts on the row it currently
 * shows.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mytools.basic.FN_MsgDialog;

/**
 * Opd_page2's groups (department menu) and children {dpt, nam_c, nam_c, symptom, note}. A child
 * row works as on Opd_page1_dpt: the name opens Opd_dpt, the two buttons show symptom and note.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context act;
    private final List<String> header;
    /**
     * Keyed by the header text, not by position.
     */
    private final HashMap<String, List<String[]>> child;

    public ExpandableListAdapter(Context act, List<String> header, HashMap<String, List<String[]>> child) {
        this.act = act;
        this.header = header;
        this.child = child;
    }

    @Override
    public int getGroupCount() {
        return header.size();
    }

    // A group whose reply failed has no entry in child.
    @Override
    public int getChildrenCount(int groupPosition) {
        List<String[]> c = child.get(header.get(groupPosition));
        return c == null ? 0 : c.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return header.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this does not check for a missing entry. The list only asks for
        // positions below getChildrenCount, which is 0 for such a group.
        return child.get(header.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent and reused through convertView afterwards.
            convertView = LayoutInflater.from(act).inflate(R.layout.opd_page2_lv_group, null);
        }
        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText(header.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(R.layout.opd_page1_dpt_lv, null);
        }
        // Index 0 is the department code and index 1 the shown name. Indices 3 and 4 feed the two
        // buttons, and index 2 is not read here.
        final String[] item = (String[]) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.lbnamc)).setText(item[1]);
        // One listener serves both the name and the whole row, so tapping either opens Opd_dpt
        // with keyword = item[0] and type "dpt".
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(act, Opd_dpt.class);
                intent.putExtra("keyword", item[0]);
                intent.putExtra("type", "dpt");
                intent.putExtra("nam_c", item[1]);
                act.startActivity(intent);
            }
        };
        convertView.findViewById(R.id.lbnamc).setOnClickListener(open);
        convertView.findViewById(R.id.layout1).setOnClickListener(open);
        convertView.findViewById(R.id.item_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lazy pattern removes each span from '<' to the next '>' and keeps the text
                // between tags, so "<b>Fever</b>" becomes "Fever".
                FN_MsgDialog.show_Msg_DLG(act, act.getString(R.string.Opd_page_txt3), item[3].replaceAll("\\<.*?>", ""));
            }
        });
        convertView.findViewById(R.id.item_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FN_MsgDialog.show_Msg_DLG(act, act.getString(R.string.Opd_page_txt4), item[4].replaceAll("\\<.*?>", ""));
            }
        });
        return convertView;
    }
}
