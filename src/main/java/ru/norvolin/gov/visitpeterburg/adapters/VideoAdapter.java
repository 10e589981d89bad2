/*
 * Lists videos in a RecyclerView. Each row binds a VideoObj through data binding, starts a YouTube
 * thumbnail load with the app's Google API key, and opens VideoActivity with that video when
 * tapped. Videos are only ever appended through addVideos.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.VideoActivity;
import ru.norvolin.gov.visitpeterburg.binding.VideoViewBindingBase;
import ru.norvolin.gov.visitpeterburg.types.VideoObj;

public class VideoAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty and only grows; nothing here removes entries.
     */
    ArrayList<VideoObj> videos = new ArrayList<>();

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void addVideos(List<VideoObj> videos) {
        // Appends rather than replaces, so passing the same list twice shows each video twice.
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return VideoViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder videoHolder = ((VideoViewHolder) holder);
        Context context = videoHolder.binding.getRoot().getContext();
        VideoObj video = videos.get(position);
        videoHolder.bind(video);
        // The first callback receives a loader and asks it for this video's youtube_video_id. The
        // second receives an initialisation result and does nothing, so a failed start loads no
        // thumbnail.
        YouTubeThumbnailView.OnInitializedListener listener = new YouTubeThumbnailView.OnInitializedListener() {

            @Override
            public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                videoHolder.thumbnailLoader = youTubeThumbnailLoader;
                youTubeThumbnailLoader.setVideo(video.youtube_video_id);
            }

            @Override
            public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

            }

        };

        // The thumbnail view is initialised once; a recycled holder reuses its loader for the new
        // video. The key comes from the google_api_key string resource.
        if (videoHolder.thumbnailLoader != null) videoHolder.thumbnailLoader.setVideo(video.youtube_video_id);
        else videoHolder.binding.thumbnail.initialize(context.getString(R.string.google_api_key),listener);
        // Passes the whole VideoObj as the "video" extra, using the row view's context to start
        // VideoActivity.
        videoHolder.binding.getRoot().setOnClickListener(v->{
            Intent intent = new Intent(context,VideoActivity.class);
            intent.putExtra("video",video);
            context.startActivity(intent);
        });

    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        VideoViewBindingBase binding;
        YouTubeThumbnailLoader thumbnailLoader;

        private VideoViewHolder(VideoViewBindingBase binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
        /**
         * Inflates video_list_item_new through data binding without attaching it to the parent,
         * and wraps the result.
         */
        static VideoViewHolder create(ViewGroup parent) {
            VideoViewBindingBase binding = androidx.databinding.DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    R.layout.video_list_item_new,
                    parent,
                    false);
            return new VideoViewHolder(binding);
        }

        public void bind(VideoObj video) {
            binding.setVideo(video);

        }
    }
}
