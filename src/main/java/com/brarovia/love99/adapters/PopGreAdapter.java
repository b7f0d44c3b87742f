/*
 * Backs a grid where the user picks recommended users to greet: getView draws each user's avatar,
 * age, height and check mark, onItemClick flips a user's flag, and getCheckItem collects the
 * chosen users. The selection lives only in the isUnchecked flag of the FreshRecommandUser objects
 * in the list passed in, so the caller's list sees every toggle. onItemClick does not redraw
 * anything, so the caller has to refresh the grid, for example with notifyDataSetChanged, for a
 * check mark to change.
 */
package com.brarovia.love99.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarovia.love99.R;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.models.FreshRecommandUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of recommended users to greet. A user counts as selected while isUnchecked is false: then
 * the check mark shows, and getCheckItem includes the user.
 */
public class PopGreAdapter extends BaseAdapter {
    private List<FreshRecommandUser> mUserInfo;
    private Context mContext;
    /**
     * Built from scratch on each getCheckItem call.
     */
    private List<FreshRecommandUser> mCheckUser;//被选择的人员信息
    public PopGreAdapter(Context context){
        mContext = context;
    }
    public PopGreAdapter(Context context,List<FreshRecommandUser> data){
        mContext = context;
        mUserInfo = data;
    }


    @Override
    public int getCount() {
        return mUserInfo.size();
    }

    @Override
    public Object getItem(int i) {
        return mUserInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (mUserInfo.size() > 0){
            FreshRecommandUser user = mUserInfo.get(i);
            // A new row is inflated on every call instead of reusing the passed-in view, so the
            // holder made below is always new and is stored as the row's tag.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_pop_greet,null);
            ViewHolder viewHolder = null;
            if (viewHolder == null){
                viewHolder = new ViewHolder();
                viewHolder.mIvAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
                viewHolder.mIvCheck = (ImageView) view.findViewById(R.id.iv_check);
                viewHolder.mTvAge = (TextView) view.findViewById(R.id.tv_age);
                viewHolder.mTvHeight = (TextView) view.findViewById(R.id.tv_height);
                view.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // With an empty avatar the image stays at the layout's default, because the row was
            // just inflated.
            if (!Helper.isEmpty(user.avatar)){
                Uri uri = Uri.parse("http://images.example" + user.avatar);
                viewHolder.mIvAvatar.setImageURI(uri);
            }
            // A missing age shows the placeholder text; any other value gets the age suffix
            // appended.
            if (Helper.isEmpty(user.age)){
                viewHolder.mTvAge.setText("未填写");
            } else{
                viewHolder.mTvAge.setText(user.age + "岁");
            }
            // Height rules: empty shows the placeholder, a value already containing "cm" or equal
            // to the placeholder is shown as is, and anything else gets "cm" appended, so "170"
            // becomes "170cm" and "170cm" stays "170cm".
            if (Helper.isEmpty(user.height)){
                viewHolder.mTvHeight.setText("未填写");
            }else if (user.height.contains("cm")){
                viewHolder.mTvHeight.setText(user.height);

            }else if (user.height.equals("未填写")){
                viewHolder.mTvHeight.setText("未填写");
            }else{
                viewHolder.mTvHeight.setText(user.height + "cm");
            }
            // INVISIBLE rather than GONE keeps the check mark's space, so selected and unselected
            // cells have the same layout.
            if (mUserInfo.get(i).isUnchecked){
                viewHolder.mIvCheck.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.mIvCheck.setVisibility(View.VISIBLE);
            }
        }
        return view ;
    }

    class ViewHolder{
        ImageView mIvAvatar;
        ImageView mIvCheck;
        TextView mTvAge;
        TextView mTvHeight;
    }

    /**
     * Walks the whole list in order and returns the users whose isUnchecked is false; with nobody
     * selected it returns an empty list.
     */
    public List<FreshRecommandUser> getCheckItem(){
        mCheckUser = new ArrayList<>();
        for (FreshRecommandUser user :
                mUserInfo) {
            if (!user.isUnchecked){
                mCheckUser.add(user);
            }
        }
        return mCheckUser;
    }

    public void onItemClick(int position){
        // Flips the flag in place: a user with isUnchecked true becomes selected, and a selected
        // user becomes unselected.
        boolean isUnchecked = mUserInfo.get(position).getUnchecked();
        mUserInfo.get(position).setUnchecked(!isUnchecked);
    }
}
