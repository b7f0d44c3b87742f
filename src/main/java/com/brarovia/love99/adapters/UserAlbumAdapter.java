/*
 * A RecyclerView adapter for a row of square photo tiles. Views are built in code, not inflated:
 * each one is an ImageView of 80 dp with a 4 dp right margin. Binding shows either the add
 * drawable or a remote image loaded by Glide from the item's picurl. A single listener, set with
 * setOnItemtClickListner, is attached at bind time, so it reaches only the tiles bound after it
 * was set.
 */
package com.brarovia.love99.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.ImageUtils;
import com.brarovia.love99.models.PicInfo;

import java.util.List;

/**
 * The album strip: one square tile per photo; a photo whose picurl is "add" is the add tile.
 * The click listener gets the tile itself, so callers can ask the RecyclerView for its position.
 */
public class UserAlbumAdapter extends RecyclerView.Adapter<UserAlbumAdapter.AlbumViewHolder> {
    /**
     * The list is held by reference. After the caller changes it, it has to call the adapter's
     * notify methods.
     */
    private List<PicInfo> list;
    private View.OnClickListener listener;

    public UserAlbumAdapter(List<PicInfo> list) {
        this.list = list;
    }

    public void setOnItemtClickListner(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // dip2px rounds to the nearest pixel. At density 3, 80 dp gives 80*3+0.5 = 240.5, which
        // becomes 240 px.
        int size = ImageUtils.dip2px(parent.getContext(), 80);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.rightMargin = ImageUtils.dip2px(parent.getContext(), 4);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        String url = list.get(position).picurl;
        // Clears any load still pending for this recycled view, so an earlier photo cannot land on
        // it after the add drawable or a new photo is set.
        Glide.clear(view);
        if ("add".equals(url))
            view.setImageResource(R.drawable.picture_add);
        else
            Glide.with(view.getContext()).load("http://img.example" + url + "_xr200.jpg").into(view);
        // Every tile gets the same listener. It receives the tile view, from which the caller
        // finds the position.
        view.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        AlbumViewHolder(View itemView) {
            super(itemView);
        }
    }
}
