/*
 * Binds a list of actor entries to RecyclerView rows, each showing an avatar loaded through Fresco
 * and a nickname. One click listener from the caller is shared by all rows. Each row's tag holds
 * its ActorEntity, so the listener can read which actor was tapped from the clicked view.
 */
package com.brarovia.love99.adapters;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarovia.love99.R;
import com.brarovia.love99.models.TheatreVidio;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ActorsAdapter extends RecyclerView.Adapter<ActorsAdapter.ActorViewHolder>{
    private List<TheatreVidio.ActorEntity> list;
    private View.OnClickListener mListener;
    public ActorsAdapter(List<TheatreVidio.ActorEntity> list) {
        this.list = list;
    }

    /**
     * Call this before rows are created: the listener is attached in onCreateViewHolder, so rows
     * made earlier keep the previous listener or none.
     */
    public void setOnItemtClickListner(View.OnClickListener listner) {
        mListener = listner;
    }
    @Override
    public ActorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.adapter_actor,null);
        view.setOnClickListener(mListener);
        ActorViewHolder viewHolder = new ActorViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ActorViewHolder holder, int position) {
        String url = "http://images.example" + list.get(position).avatar + "_xr200.jpg";
        Uri uri = Uri.parse(url);
        holder.image.setImageURI(uri);
        holder.name.setText(list.get(position).nickname);
        // The tag is reset on every bind, so a reused row always carries the actor it now shows.
        holder.itemView.setTag(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ActorViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView image;
        private TextView name;
        public ActorViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
