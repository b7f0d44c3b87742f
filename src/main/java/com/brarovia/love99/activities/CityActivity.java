/*
 * Lists cities grouped under letter headers and lets the user choose one, either saving it to the
 * profile on the server or returning it directly. onCreate reads a bundled JSON resource that maps
 * each letter to an array of city names. It flattens that into mCities, a single list in which
 * each header row is followed by its cities. MyAdapter renders the list with two row layouts and
 * disables the header rows, so only city rows can be clicked. A SlideBar beside the list moves it
 * to the header of the touched letter, found through CellItem's equality on text and type.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.common.ProfileIndex;
import com.brarovia.love99.models.BaseModel;
import com.brarovia.love99.models.ProfileData;
import com.brarovia.love99.views.SlideBar;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends Activity {

    /**
     * Flat list of header and city rows. List positions index straight into it, so both the click
     * and the slide bar lookups use it.
     */
    ArrayList<CellItem> mCities;
    private ListView mListView;
    private ProgressDialog mProgressDialog ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        mCities = new ArrayList<CellItem>();
        // The profile and field index come from the launching intent; the index must be a decimal
        // string, or parseInt throws.
        String contentStr = getIntent().getStringExtra("content");
        final ProfileData profileData = new Gson().fromJson(contentStr, ProfileData.class);
        final int index = Integer.parseInt(getIntent().getStringExtra("index"));
        try {
            InputStream is = getResources().openRawResource(R.raw.city);
            // The whole resource is read into one buffer sized by available(), then decoded as
            // UTF-8 before parsing.
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String jsonStr = new String(buffer, "UTF-8");
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Letters follow the order keys() yields them. Each becomes a header row followed
                // by its cities as item rows: {"A":["X","Y"]} gives header A, item X, item Y.
                Iterator<String> it = jsonObject.keys();
                for (; it.hasNext();) {
                    String letter = it.next();
                    CellItem header = new CellItem();
                    header.cellType = CellType.HeaderType;
                    header.cellText = letter;
                    mCities.add(header);

                    JSONArray letterCitys = jsonObject.getJSONArray(letter);
                    for (int i = 0; i < letterCitys.length(); ++i) {
                        CellItem item = new CellItem();
                        item.cellType = CellType.ItemType;
                        item.cellText = letterCitys.getString(i);
                        mCities.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception  e) {
            // A read or decode failure leaves mCities with whatever was added before it, possibly
            // nothing, and the screen still opens.
            e.printStackTrace();
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));
        mListView = (ListView)findViewById(R.id.city_list);
        mListView.setAdapter(new MyAdapter(this, android.R.layout.simple_expandable_list_item_1, mCities));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter disables header rows, so position here refers to a city row.
                final String city = mCities.get(position).cellText;
                Intent data = new Intent();
                String type = getIntent().getStringExtra("type");
                // Only the "profile" type sends a "user_edit" request and returns the city under
                // "content" after the server accepts it. Any other type returns it at once under
                // "city".
                if ("profile".equals(type)) {
                    mProgressDialog.show();
                    FreshRequest request = new FreshRequest("user_edit", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            mProgressDialog.hide();
                            BaseModel baseModel = new Gson().fromJson(jsonObject.toString(), BaseModel.class);
                            // On a rejected save the screen stays open and shows the server's info
                            // message.
                            if (baseModel.isValid()) {
                                Intent data = new Intent();
                                data.putExtra("content", city);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                Toast.makeText(CityActivity.this, baseModel.info, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network failure just hides the dialog, leaving the list open for
                            // another choice.
                            mProgressDialog.hide();
                        }
                    });
                    // Writes the city into the profile field for this index, then copies the
                    // profile into the request parameters.
                    ProfileIndex.SetProfileData(index, city, profileData);
                    ProfileIndex.SetRequstParam(index, request, profileData);
                } else {
                    data.putExtra("city", city);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        TextView tv_back = (TextView)findViewById(R.id.tv_left);
        tv_back.setText(R.string.back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(R.string.city_title);
        tv_title.setVisibility(View.VISIBLE);
        final TextView floatLetter = (TextView)findViewById(R.id.float_letter);
        SlideBar slideBar = (SlideBar)findViewById(R.id.slide_bar);
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(MotionEvent event, String s) {
                floatLetter.setText(s);
                switch(event.getAction()){
                    // The letter overlay stays visible while the finger is down or moving, and
                    // hides 100 ms after any other action.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        floatLetter.setVisibility(View.VISIBLE);
                        break;
                    default:
                        floatLetter.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                floatLetter.setVisibility(View.GONE);
                            }
                        }, 100);
                        break;
                }
                // A throwaway header row holding the touched letter. indexOf matches it by text
                // and type, so it finds the header row for that letter rather than a city with the
                // same text. It gives -1 when no header has that letter.
                CellItem header = new CellItem();
                header.cellType = CellType.HeaderType;
                header.cellText = s;
                int position = mCities.indexOf(header);
                mListView.setSelection(position);
            }

            // Called when the touch leaves the bar; hides the overlay after the same 100 ms delay
            // as a lifted finger.
            @Override
            public void onTouchOutOfScreen() {
                floatLetter.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatLetter.setVisibility(View.GONE);
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * Caches the city_tv text view, which both row layouts must contain.
     */
    class ViewHolder{
        public TextView title;
    }

    enum CellType {
        HeaderType,
        ItemType,
    }

    class CellItem {
        public CellType cellType;
        public String cellText;

        private CellType getCellType() {
            return cellType;
        }

        private String getCellText() {
            return cellText;
        }

        /**
         * Two rows are equal when both their texts and their types match: header "B" equals
         * another header "B" but not a city row named "B".
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else {
                if (obj == null) {
                    return false;
                } else {
                    if (!(obj instanceof CellItem)) {
                        return false;
                    } else {
                        CellItem other = (CellItem)obj;
                        if (!getCellText().equals(other.getCellText())) {
                            return false;
                        } else if (!getCellType().equals(other.getCellType())) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        /**
         * Built from the same two fields as equals, so equal rows hash alike.
         */
        @Override
        public int hashCode() {
            int hash = getCellText().hashCode();
            hash = hash * 29 + getCellType().hashCode();

            return hash;
        }

    }

    class MyAdapter extends ArrayAdapter<CellItem> {

        public MyAdapter(Context context, int textViewResourceId, List<CellItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            CellItem item = getItem(position);
            return item.cellType == CellType.ItemType;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 marks header rows and 1 marks city rows; both must stay below getViewTypeCount.
            int type = 0;
            CellItem item = getItem(position);
            if (item.cellType == CellType.HeaderType) {
                type = 0;
            } else if (item.cellType == CellType.ItemType) {
                type = 1;
            }
            return type;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let the list recycle header and city views separately, so a convertView
            // passed to getView always has the layout for that position's type.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                int type = getItemViewType(position);
                if (type == 0) {
                    // The inflated layout depends on the row type, but both layouts are read
                    // through the same holder.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.city_header_layout, null);
                } else if (type == 1) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.city_item_layout, null);
                }
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.city_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Rebinds only the text; a recycled view of the matching type needs nothing else.
            viewHolder.title.setText((getItem(position)).cellText);

            return convertView;
        }
    }
}
