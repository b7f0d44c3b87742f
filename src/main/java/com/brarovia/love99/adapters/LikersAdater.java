/*
 * Shows the avatars of users who liked a comment in a RecyclerView capped at eight rows, with a
 * rank badge chosen from each user's type. Each row's tag is set to its PraiseUsersEntity for code
 * that handles the row; this adapter attaches no click listener itself.
 */
package com.brarovia.love99.adapters;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarovia.love99.R;
import com.brarovia.love99.models.CommentDetailInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Adapter for the users who liked a comment
 */

public class LikersAdater extends RecyclerView.Adapter<LikersAdater.LikersViewHolder>{
    private List<CommentDetailInfo.PraiseUsersEntity> list;

    public LikersAdater(List<CommentDetailInfo.PraiseUsersEntity> list) {
        this.list = list;
    }

    @Override
    public LikersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.adapter_likers,null);
        LikersViewHolder viewHolder = new LikersViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LikersViewHolder holder, int position) {
        String url = "http://images.example" + list.get(position).avatar + "_xr200.jpg";
        Uri uri = Uri.parse(url);
        holder.image.setImageURI(uri);
        // Only "5" and "25" set a rank icon. Any other type clears it, so a reused row shows none.
        switch (list.get(position).user_type){
            case "5":
                holder.iv_rank.setImageResource(R.drawable.v);
                break;
            case "25":
                holder.iv_rank.setImageResource(R.drawable.blue_vip);
                break;
            default:
                holder.iv_rank.setImageDrawable(null);
                break;
        }
        // The tag is reset on every bind, so a reused row carries the liker it now shows.
        holder.itemView.setTag(list.get(position));
    }

    // show at most 8 likers
    @Override
    public int getItemCount() {
        // Gives 8 for a list of 8 or more entries and the list size otherwise: 12 likers give 8
        // rows, 5 give 5, and an empty list gives 0.
        return list.size() > 7 ? 8 : list.size();
    }

    class LikersViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;
        private ImageView iv_rank;
        public LikersViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            iv_rank = (ImageView) itemView.findViewById(R.id.iv_rank);
        }
    }

}
