package mytools.basic;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import tw.org.ELRONIA.R;
import wheelview.WheelView;

/**
 * Birthday wheels. Each wheel's item equals its value: the ROC year, the month, the day.
 */
public class FN_WHEEL {

    /**
     * Opens the year/month/day wheel dialog; the confirm button writes the date into target as a
     * 7-digit ROC yyyMMdd, e.g. "0750309". Readers rely on it: Opd_rg_can sends substring(3)
     * (MMdd), Mbr_family zero-pads it to 7 digits.
     */
    public static void wheel_DLG(Activity act, String title, final EditText target) {
        View view = LayoutInflater.from(act).inflate(R.layout.wheelview, null);
        final AlertDialog dialog = new AlertDialog.Builder(act)
                .setIcon(R.drawable.ic_date_range_black_24dp)
                .setTitle("".equals(title) ? "請選擇出生日期" : title)
                .setView(view).create();
        final WheelView year = (WheelView) view.findViewById(R.id.year);
        final WheelView month = (WheelView) view.findViewById(R.id.month);
        final WheelView day = (WheelView) view.findViewById(R.id.day);
        initWheel1(year);
        initWheel2(month);
        initWheel3(day);
        view.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.setText(String.format("%03d%02d%02d",
                        year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem()));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // ROC years 1 to this year.
    public static void initWheel1(WheelView wheel) {
        wheel.setMinValue(1);
        wheel.setMaxValue(Calendar.getInstance().get(Calendar.YEAR) - 1911);
        wheel.setCurrentItem(70);
    }

    public static void initWheel2(WheelView wheel) {
        wheel.setMinValue(1);
        wheel.setMaxValue(12);
    }

    public static void initWheel3(WheelView wheel) {
        wheel.setMinValue(1);
        wheel.setMaxValue(31);
    }
}
