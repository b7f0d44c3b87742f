/*
 * Lets the user pick a birth date, then either saves it to the profile on the server or hands it
 * straight back to the caller. initViews reads the profile and field index from the launching
 * intent, seeds the DatePicker from the stored "year-month-day" string, and keeps the birthday
 * field in step with picker changes. For the birthday index, the save button builds a "user_edit"
 * FreshRequest with the age worked out from the date. Once the response reports success, it
 * returns the date under "content".
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.TimeUtils;
import com.brarovia.love99.common.CommonFun;
import com.brarovia.love99.common.ProfileIndex;
import com.brarovia.love99.models.BaseModel;
import com.brarovia.love99.models.ProfileData;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class BirthdayActivity extends Activity {
    private DatePicker datePicker;
    /**
     * Holds the current choice as a "year-month-day" string. It stays null until a stored value or
     * a picker change sets it, and the save handler reads it.
     */
    private String birthday ;
    /**
     * Shown while the save request is in flight and hidden by both of its listeners.
     */
    private ProgressDialog mProgressDialog ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday);
        try {
            initViews();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * The "content" extra is a ProfileData JSON string and may be absent; then the profile is
     * empty and an index 16 save sends only the birth and age. The "index" extra must be a
     * decimal string, or parseInt throws.
     */
    private void initViews() throws ParseException {
        String contentStr = getIntent().getStringExtra("content");
        ProfileData given = new Gson().fromJson(contentStr, ProfileData.class);
        final ProfileData profileData = given != null ? given : new ProfileData();
        final int index = Integer.parseInt(getIntent().getStringExtra("index"));
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        // If there is no stored birth value ("0" marks an unset one), the picker starts at
        // 1990-01-01.
        int year = 1990;
        int month = 1;
        int day = 1;
        if (!"0".equals(profileData.birth)) {
            birthday = profileData.birth;
        }
        if (birthday != null && !birthday.equals("")) {
            // Expects three dash-separated numbers: "1995-07-20" gives year 1995, month 7 and day
            // 20, so the picker opens at month index 6. A value without three parts throws here.
            String[] birthdayStr = birthday.split("-");
            year = Integer.parseInt(birthdayStr[0]);
            month = Integer.parseInt(birthdayStr[1]);
            day = Integer.parseInt(birthdayStr[2]);
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));
        // DatePicker months are zero-based
        datePicker.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so adding 1 restores the calendar month kept in
                // birthday.
                birthday = CommonFun.DateToString(year, monthOfYear+1, dayOfMonth);
            }
        });
        TextView tv_back = (TextView)findViewById(R.id.tv_left);
        tv_back.setText(R.string.back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(R.string.birthday);
        tv_title.setVisibility(View.VISIBLE);
        TextView tv_save = (TextView)findViewById(R.id.tv_right);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText(R.string.save);
        tv_save.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                mProgressDialog.show();
                // Only the birthday field goes through the server; any other index returns the
                // current value at once, with no request.
                if (index == ProfileIndex.birthday) {
                    // With none stored and the picker not moved, the date it shows is saved.
                    if (Helper.isEmpty(birthday)) {
                        birthday = CommonFun.DateToString(datePicker.getYear(), datePicker.getMonth() + 1,
                                datePicker.getDayOfMonth());
                    }
                    FreshRequest request = new FreshRequest("user_edit", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            mProgressDialog.hide();
                            // isValid decides between closing with the new date as the result and
                            // staying open with the server's info message in a toast.
                            BaseModel baseModel = new Gson().fromJson(jsonObject.toString(), BaseModel.class);
                            if (baseModel.isValid()) {
                                Intent data = new Intent();
                                data.putExtra("content", birthday);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                Toast.makeText(BirthdayActivity.this, baseModel.info, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network failure only hides the dialog; the screen stays open with
                            // the chosen date, so the user can tap save again.
                            mProgressDialog.hide();
                        }
                    });
                    try {
                        // The birthday string is parsed back to a Date only to compute the age,
                        // which is stored on the profile as a decimal string. The profile and
                        // request parameters are then filled in for this index. If parsing fails,
                        // neither of those calls runs.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date birth = format.parse(birthday);
                        profileData.age = Integer.toString(TimeUtils.getAge(birth));
                        ProfileIndex.SetProfileData(index, birthday, profileData);
                        ProfileIndex.SetRequstParam(index, request, profileData);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent data = new Intent();
                    data.putExtra("content", birthday);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }
    @Override
    public void onResume(){
        super.onResume();
        // Umeng analytics session tracking; each onResume call here pairs with the onPause call
        // below.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
