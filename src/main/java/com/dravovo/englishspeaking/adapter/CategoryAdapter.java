/*
 * Binds a list of Category items to grid cells of a RecyclerView, each showing the title and a
 * YouTube thumbnail that Glide loads from the category's video ID. During binding the Category is
 * stored as the title view's tag, and a tap on the cell reads it back and hands it to the
 * onSelectedPlaceListener given to the constructor. setData only swaps the list reference; the
 * RecyclerView sees the change only through the adapter's notify methods.
 */
package com.dravovo.englishspeaking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.dravovo.englishspeaking.R;
import com.dravovo.englishspeaking.model.Category;
import com.dravovo.englishspeaking.utils.PreferenceConnector;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
    public Context context;
    public onSelectedPlaceListener m_onSelectedPlaceListener;
    /**
     * The constructor replaces this initial list with the caller's list, kept by reference, so
     * later edits by the caller show at the next bind.
     */
    public ArrayList<Category> categories = new ArrayList<Category>();

    public CategoryAdapter(ArrayList<Category> categories, Context context, onSelectedPlaceListener onSelectedPlaceListener) {
        this.categories = categories;
        this.context = context;
        this.m_onSelectedPlaceListener = onSelectedPlaceListener;
        PreferenceConnector.readString(context, "youtube_api_key","");
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    public void setData(ArrayList<Category> newData) {
        this.categories = newData;
    }

    /**
     * Degrees to radians: 180 gives PI, 90 gives about 1.5708.
     */
    public static double toRad(double deg) {
        return deg * Math.PI / 180;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Category category = this.categories.get(position);
        holder.title.setText(category.getTitle());
        // A recycled holder is rebound to other positions, so the click handler reads the Category
        // from the tag rather than from the bind-time position.
        holder.title.setTag(category);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Category category = (Category) holder.title.getTag();
                m_onSelectedPlaceListener.onClick(category);
            }
        });
        // The thumbnail address is built from the category's video ID, and Glide loads it
        // asynchronously into the ImageView.
        Glide.with(context).load("http://img.youtube.com/vi/"+(category.getVideoID())+"/0.jpg").into(holder.imageView);


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_girdview, parent, false);
        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView imageView;
        public YouTubeThumbnailView videoThumbnailImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.name);
            this.imageView = itemView.findViewById(R.id.image);
            this.videoThumbnailImageView = itemView.findViewById(R.id.video_thumbnail_image_view);
        }
    }

    public interface onSelectedPlaceListener {
        void onClick(Category category);
    }

}
