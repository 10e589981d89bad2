/*
 * Shows one image from a list and, when tapped, opens a gallery at that image. newInstance packs
 * the chosen image, the whole list and its index into the arguments bundle. onActivityCreated
 * reads them back, builds the image URL and wires the click.
 */
package ru.norvolin.gov.visitpeterburg.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;

public class ImageFragment extends BaseFragment {

    ImageView imageView;
    int position;
    public String[] images;

    /**
     * Precondition: position must be a valid index into images, or images.get throws before the
     * fragment exists. The list is copied into a String array because a Bundle stores string
     * arrays, not lists.
     */
    public static ImageFragment newInstance(List<String> images, int position) {
        ImageFragment fragmentFirst = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("image", images.get(position));
        String[] array = new String[images.size()];
        images.toArray(array);
        args.putStringArray("images", array);
        args.putInt("position", position);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener and dropping the field keeps the fragment from holding the
        // destroyed view. A new view gets both again in onActivityCreated.
        imageView.setOnClickListener(null);
        imageView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.image_adapter_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageView = (ImageView) getView().findViewById(R.id.imageGal1);
        // The stored path carries a "<resolution>" placeholder, which is replaced with "1024" and
        // prefixed with ApiEndpoints.baseUrl. The resulting URL is passed with imageView to
        // ImageLoader.getInstance().displayImage.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiEndpoints.baseUrl + getArguments().getString("image").replace("<resolution>","1024"), imageView);
        images = getArguments().getStringArray("images");
        position = getArguments().getInt("position");
        imageView.setOnClickListener(v -> {
            GalleryFragment galleryFrg = GalleryFragment.newInstance(images, position);
            activity.openFragment(galleryFrg, false, false, false);
        });
    }
}
