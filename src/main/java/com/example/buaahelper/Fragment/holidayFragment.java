/*
 * Highlights, in a fixed color, the next upcoming time label in each of two daily series
 * (08:30/12:30/16:30 and 09:30/13:30/17:30), using the device clock when the view is created. Each
 * series is handled by its own switch on the hour, and a label is coloured only if its time has
 * not yet passed.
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

public class holidayFragment extends Fragment{
    private TextView Text1;
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup containerView, Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.fragment_of_holiday,containerView,false);

        // The time is read only once, when the view is created, so the highlight does not change
        // while the screen stays open.
        Calendar c = Calendar.getInstance();
        int hour=c.get(Calendar.HOUR_OF_DAY);
        int minute=c.get(Calendar.MINUTE);

        //将当前时段内尚未到达的时间点标为高亮色
        switch (hour){
            // Hours 0–8 target 08:30, 9–12 target 12:30 and 13–16 target 16:30; from 17 onward no
            // label in this series is coloured.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // At 08:45 the check fails and nothing in this series is highlighted, even though
                // 12:30 is still ahead; at 10:15 the next case colours 12:30.
                if(hour<8||(hour==8&&minute<30)) {
                    Text1=(TextView)view.findViewById(R.id.id_08_30);
                    // Opaque colour with red 71, green 154 and blue 199, reused for every
                    // highlighted label.
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                if(hour<12||(hour==12&&minute<30)) {
                    Text1=(TextView)view.findViewById(R.id.id_12_30);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                }
                break;
            case 13:
            case 14:
            case 15:
            case 16:
                if(hour<16||(hour==16&&minute<30)) {
                    Text1=(TextView)view.findViewById(R.id.id_16_30);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                }
                break;
            default:
                break;
        }

        // Second series, shifted one hour later: hours 0–9 target 09:30, 10–13 target 13:30 and
        // 14–17 target 17:30.
        switch (hour){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // For example, at 08:45 this branch colours 09:30, so exactly one label is lit at
                // that time.
                if(hour<9||(hour==9&&minute<30)) {
                Text1 = (TextView) view.findViewById(R.id.id_09_30);
                Text1.setTextColor(Color.argb(255, 71, 154, 199));
                }
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                if(hour<13||(hour==13&&minute<30)) {
                    Text1 = (TextView) view.findViewById(R.id.id_13_30);

                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                }
                break;
            case 14:
            case 15:
            case 16:
            case 17:
                // At 17:40 the minute check fails and nothing is coloured; at 16:40 this branch
                // colours 17:30.
                if(hour<17||(hour==17&&minute<30)) {
                    Text1 = (TextView) view.findViewById(R.id.id_17_30);
                    Text1.setTextColor(Color.argb(255, 71, 154, 199));
                }
                break;
            default:
                break;
        }


        return view;
    }
}
