/*
 * Builds a profile screen of six labelled rows whose right-hand values come from the host
 * activity's private preferences, and turns taps into calls on the host. onCreateView fills each
 * row the same way: it sets the left label, reads one preference key, shows "未填写" when the key is
 * absent or empty, and cuts name, signature and college to ten characters plus "...". onAttach
 * must run first so that mCallback holds the activity. onClick then forwards the tapped row's id,
 * except that gender and enrolment status are first picked in a dialog and written back to the
 * same preferences.
 */
package com.example.buaahelper.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.buaahelper.R;

public class userFragment extends Fragment implements View.OnClickListener {
    /**
     * Each include field holds the root of one row built from a shared layout; that root is the
     * click target, and onClick tells rows apart by its id.
     */
    private View includeOfName;

    private View includeOfGender;

    private View includeOfAutograph;

    private View includeOfTimeOfEnrollment;

    private View includeOfGraduate;

    private View includeOfCollege;

    private View buttonOfBack;

    /**
     * Implemented by the host activity, which receives the id of the tapped row, or
     * R.id.id_image_backButton for any other clicked view.
     */
    public  interface  OnUserSelectedListener {
        public void onUserSelected(int id);
    }
    /**
     * Set in onAttach from the host activity; onClick calls it without a null check, so clicks
     * depend on the fragment having been attached.
     */
    private OnUserSelectedListener mCallback;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container,
                false);

        // Activity.getPreferences gives a store private to the host activity; the gender and
        // graduate dialogs in onClick write to this same store, so their choices appear here the
        // next time the view is created.
        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Shown when a key was never saved, and also when it was saved as an empty string, which
        // each row's check below maps to this text.
        String defaultString = "未填写";

        {
            includeOfName = view.findViewById(R.id.id_name);
            includeOfName.setOnClickListener(this);

            // The lookup is scoped to the row because every row repeats the ids id_text_left and
            // id_text_right; a lookup on the whole view would return the first match, not this
            // row's label.
            TextView text = (TextView) view.findViewById(R.id.id_name)
                    .findViewById(R.id.id_text_left);
            String string = "姓名";
            text.setText(string);

            String information = sharedPref.getString("NAME", defaultString);
            if ("".equals(information)) {
                information = defaultString;
            }

            TextView text1 = (TextView) view.findViewById(R.id.id_name)
                    .findViewById(R.id.id_text_right);
            // Values of up to ten characters are shown whole; a 12-character value such as
            // "abcdefghijkl" becomes "abcdefghij...", ten characters plus the ellipsis.
            if (information.length() <= 10) {
                text1.setText(information.substring(0, information.length()));
            } else {
                text1.setText(information.substring(0, 10) + "...");
            }
            text1.setVisibility(View.VISIBLE);
        }

        {
            includeOfGender = view.findViewById(R.id.id_gender);
            includeOfGender.setOnClickListener(this);

            TextView text = (TextView) view.findViewById(R.id.id_gender)
                    .findViewById(R.id.id_text_left);
            String string = "性别";
            text.setText(string);

            String information = sharedPref.getString("GENDER", defaultString);
            if ("".equals(information)) {
                information = defaultString;
            }

            TextView text1 = (TextView) view.findViewById(R.id.id_gender)
                    .findViewById(R.id.id_text_right);
            // Gender is shown without the ten-character cut; the dialog in onClick stores one of
            // two one-character choices here.
            text1.setText(information);
            text1.setVisibility(View.VISIBLE);

        }

        {
            includeOfAutograph = view.findViewById(R.id.id_autograph);
            includeOfAutograph.setOnClickListener(this);

            TextView text = (TextView) view.findViewById(R.id.id_autograph)
                    .findViewById(R.id.id_text_left);
            String string = "个性签名";
            text.setText(string);

            String information = sharedPref.getString("AUTOGRAPH", defaultString);
            if ("".equals(information)) {
                information = defaultString;
            }

            TextView text1 = (TextView) view.findViewById(R.id.id_autograph)
                    .findViewById(R.id.id_text_right);
            if (information.length() <= 10) {
                text1.setText(information.substring(0, information.length()));
            } else {
                text1.setText(information.substring(0, 10) + "...");
            }
            text1.setVisibility(View.VISIBLE);
        }

        {
            includeOfTimeOfEnrollment = view.findViewById(R.id.id_timeofenrollment);
            includeOfTimeOfEnrollment.setOnClickListener(this);

            TextView text = (TextView) view.findViewById(R.id.id_timeofenrollment)
                    .findViewById(R.id.id_text_left);
            String string = "入学时间";
            text.setText(string);

            String information = sharedPref.getString("TIMEOFENROLLMENT", defaultString);
            if ("".equals(information)) {
                information = defaultString;
            }

            TextView text1 = (TextView) view.findViewById(R.id.id_timeofenrollment)
                    .findViewById(R.id.id_text_right);
            // Enrolment time is also shown without truncation, so a long saved value is displayed
            // in full.
            text1.setText(information);
            text1.setVisibility(View.VISIBLE);

        }

        {
            includeOfGraduate = view.findViewById(R.id.id_graduate);
            includeOfGraduate.setOnClickListener(this);

            TextView text = (TextView) view.findViewById(R.id.id_graduate)
                    .findViewById(R.id.id_text_left);
            String string = "在读";
            text.setText(string);

            String information = sharedPref.getString("GRADUATE", defaultString);
            if ("".equals(information)) {
                information = defaultString;
            }

            TextView text1 = (TextView) view.findViewById(R.id.id_graduate)
                    .findViewById(R.id.id_text_right);
            text1.setText(information);
            text1.setVisibility(View.VISIBLE);
        }

        {
            includeOfCollege = view.findViewById(R.id.id_college);
            includeOfCollege.setOnClickListener(this);

            TextView text = (TextView) view.findViewById(R.id.id_college)
                    .findViewById(R.id.id_text_left);
            String string = "学院";
            text.setText(string);

            String information = sharedPref.getString("COLLEGE", defaultString);
            if ("".equals(information)) {
                information = defaultString;
            }

            TextView text1 = (TextView) view.findViewById(R.id.id_college)
                    .findViewById(R.id.id_text_right);

            if (information.length() <= 10) {
                text1.setText(information.substring(0, information.length()));
            } else {
                text1.setText(information.substring(0, 10) + "...");
            }
            text1.setVisibility(View.VISIBLE);
        }

        // The back button sits inside the title bar include, so it is found through that view; its
        // id has no case in onClick and so reaches the default branch.
        buttonOfBack = view.findViewById(R.id.id_titlebar)
                .findViewById(R.id.id_image_backButton);
        buttonOfBack.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Name, signature, enrolment time and college pass their own id straight to the host;
        // gender and enrolment status are edited in a dialog first.
        switch (view.getId()) {
            case R.id.id_name:
                mCallback.onUserSelected(R.id.id_name);
                break;
            case R.id.id_gender:
                {
                    // arg1 is the index of the tapped item, so gender[arg1] is the chosen text;
                    // commit writes synchronously before the host is told, so a host that rebuilds
                    // this fragment reads the new value.
                    final String[] gender = {"男", "女"};
                    new AlertDialog.Builder(getActivity()).setTitle("性别").setItems(
                            gender, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    getActivity().getPreferences(Context.MODE_PRIVATE).edit().putString(
                                            "GENDER", gender[arg1]).commit();
                                    mCallback.onUserSelected(R.id.id_gender);
                                }

                            }).show();
                }
                break;
            case R.id.id_autograph:
                mCallback.onUserSelected(R.id.id_autograph);
                break;
            case R.id.id_timeofenrollment:
                mCallback.onUserSelected(R.id.id_timeofenrollment);
                break;
            case R.id.id_graduate:
                {
                    // Same pattern as gender: the chosen "是" or "否" is committed under GRADUATE
                    // before the host receives R.id.id_graduate.
                    final String[] graduate = {"是", "否"};
                    new AlertDialog.Builder(getActivity()).setTitle("在读").setItems(
                            graduate, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    getActivity().getPreferences(Context.MODE_PRIVATE).edit().putString(
                                            "GRADUATE", graduate[arg1]).commit();
                                    mCallback.onUserSelected(R.id.id_graduate);
                                }

                            }).show();
                }

                break;
            case R.id.id_college:
                mCallback.onUserSelected(R.id.id_college);
                break;
            // The only other view with this listener is the back button, and it is reported as
            // R.id.id_image_backButton.
            default:
                mCallback.onUserSelected(R.id.id_image_backButton);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // onAttach(Activity) runs before onCreateView, so mCallback is in place before any
            // click listener is registered.
            mCallback = (OnUserSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnUserSelectedListener");
        }
    }
}
