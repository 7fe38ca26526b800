/*
 * Shows a timetable and colours the next listed time in each of two lists, based on the device
 * clock when the view is created. Both switches branch on the current hour. Each case tests
 * whether the present time is still before the label it would colour; if so it colours that label
 * and breaks, and if not it falls through to the next case, so the first time not yet passed is
 * the one marked. Past the last time of the day nothing is coloured, and because the clock is read
 * only in onCreateView the marks do not move while the view stays open.
 */
package com.example.buaahelper.Fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.buaahelper.R;

import java.util.Calendar;

public class workdayFragment extends Fragment {

    /**
     * Reassigned by every case that colours a label, so these fields hold only the last labels
     * found; the colour set on the label is what persists.
     */
    private TextView Text1;
    private TextView Text2;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
              Bundle savedInstanceState)    {
        View view = inflater.inflate(R.layout.fragment_of_workday, container,
                false);

        int hour;
        int minute;

        // Calendar.getInstance uses the default time zone; HOUR_OF_DAY runs from 0 to 23, matching
        // the case labels below.
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        // 两个方向各标出下一班：本班已发出时不break，落到下一个case
        switch (hour) {
            // Hours 0 to 7 share one test: before 7:15 both the 07_10 and 07_15 labels are
            // coloured, so at 7:12 both are still marked.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                if (hour < 7 || (hour == 7 && minute < 15)) {
                    Text1 = (TextView) view.findViewById(R.id.id_07_10);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    Text2 = (TextView) view.findViewById(R.id.id_07_15);
                    Text2.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 8:
                // Trace at 7:20: the hour-7 test fails because 20 is not below 15, control falls
                // through to here, and since 7 < 9 holds, 09_10 is marked.
                if (hour < 9 || (hour == 9 && minute < 10)) {
                    Text1 = (TextView) view.findViewById(R.id.id_09_10);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 9:
                if (hour < 9 || (hour == 9 && minute < 10)) {
                    Text1 = (TextView) view.findViewById(R.id.id_09_10);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 10:
                // Trace at 9:20: the hour-9 test fails because 20 is not below 10, control falls
                // through to here, and since 9 < 12 holds, 12_30 is marked.
                if (hour < 12 || (hour == 12 && minute < 30)) {
                    Text1 = (TextView) view.findViewById(R.id.id_12_30);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 11:
                if (hour < 12 || (hour == 12 && minute < 30)) {
                    Text1 = (TextView) view.findViewById(R.id.id_12_30);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 12:
                if (hour < 12 || (hour == 12 && minute < 30)) {
                    Text1 = (TextView) view.findViewById(R.id.id_12_30);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 13:
                if (hour < 14 || (hour == 14 && minute < 30)) {
                    Text1 = (TextView) view.findViewById(R.id.id_14_30);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 14:
                if (hour < 14 || (hour == 14 && minute < 30)) {
                    Text1 = (TextView) view.findViewById(R.id.id_14_30);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 15:
                if (hour < 16 || (hour == 16 && minute < 30)) {
                    Text1 = (TextView) view.findViewById(R.id.id_16_30);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 16:
                if (hour < 16 || (hour == 16 && minute < 30)) {
                    Text1 = (TextView) view.findViewById(R.id.id_16_30);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 17:
                // From 16:30 on, the 16_30 test fails and control reaches this case, which marks
                // 19_30 up to 19:29.
                if (hour < 19 || (hour == 19 && minute < 30)) {
                    Text1 = (TextView) view.findViewById(R.id.id_19_30);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 18:
                if (hour < 19 || (hour == 19 && minute < 30)) {
                    Text1 = (TextView) view.findViewById(R.id.id_19_30);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 19:
                if (hour < 19 || (hour == 19 && minute < 30)) {
                    Text1 = (TextView) view.findViewById(R.id.id_19_30);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            // From 19:30 to the end of the day nothing in this list is coloured; hours 20 to 23
            // come here directly.
            default:
                break;
        }

        // The second list uses the same fall-through scheme with its own times.
        switch (hour) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (hour < 8 || (hour == 8 && minute < 30)) {
                    Text1 = (TextView) view.findViewById(R.id.id_08_30);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 9:
                if (hour < 10 || (hour == 10 && minute < 20)) {
                    Text1 = (TextView) view.findViewById(R.id.id_10_20);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 10:
                if (hour < 10 || (hour == 10 && minute < 20)) {
                    Text1 = (TextView) view.findViewById(R.id.id_10_20);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 11:
                // This test has no minute part, so 13_00 stays marked from 10:20 until 12:59; once
                // the hour reaches 13, case 13 fails and falls through to mark 15_40.
                if (hour < 13) {
                    Text1 = (TextView) view.findViewById(R.id.id_13_00);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 12:
                if (hour < 13) {
                    Text1 = (TextView) view.findViewById(R.id.id_13_00);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 13:
                if (hour < 13) {
                    Text1 = (TextView) view.findViewById(R.id.id_13_00);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 14:
                if (hour < 15 || (hour == 15 && minute < 40)) {
                    Text1 = (TextView) view.findViewById(R.id.id_15_40);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 15:
                if (hour < 15 || (hour == 15 && minute < 40)) {
                    Text1 = (TextView) view.findViewById(R.id.id_15_40);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 16:
                // Trace at 16:45: this test fails because 45 is not below 40, and case 17 then
                // marks 17_40, since 16 < 17.
                if (hour < 16 || (hour == 16 && minute < 40)) {
                    Text1 = (TextView) view.findViewById(R.id.id_16_40);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 17:
                // Two labels, 17_40 and 17_40_, share this time and are coloured together.
                if (hour < 17 || (hour == 17 && minute < 40)) {
                    Text1 = (TextView) view.findViewById(R.id.id_17_40);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    Text2 = (TextView) view.findViewById(R.id.id_17_40_);
                    Text2.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 18:
                // Trace at 17:50: the case-17 test fails and control falls through to here, where
                // 17 < 20 holds, so 20_40 is marked.
                if (hour < 20 || (hour == 20 && minute < 40)) {
                    Text1 = (TextView) view.findViewById(R.id.id_20_40);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 19:
                if (hour < 20 || (hour == 20 && minute < 40)){
                    Text1 = (TextView) view.findViewById(R.id.id_20_40);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            case 20:
                if (hour < 20 || (hour == 20 && minute < 40)) {
                    Text1 = (TextView) view.findViewById(R.id.id_20_40);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                    break;
                }
            // After 20:40 the case-20 test fails and control falls into this branch, so nothing in
            // the second list is marked; hours 21 to 23 come here directly.
            default:
                break;
        }

        return view;
    }

}
