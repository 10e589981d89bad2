/*
 * Shows one gallery image at resolution 1024 in a zoomable view. newInstance puts the image path
 * into the arguments. onActivityCreated reads that path, or the saved "url" after recreation, and
 * starts the load. onResume sets fit-to-screen and loads the image again every time the fragment
 * resumes. onSaveInstanceState stores the path together with the app-wide locale.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

public class GalleryImageFragment extends Fragment {
    /**
     * Image path containing the "<resolution>" placeholder. It is appended to ApiEndpoints.baseUrl
     * with no "/" inserted between them.
     */
    public String imageUrl;
    /**
     * The process-wide Universal Image Loader instance. Its displayImage throws if the loader was
     * never initialised, and the try blocks below catch and print that.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    public static GalleryImageFragment newInstance(String image) {
        GalleryImageFragment fragment = new GalleryImageFragment();
        Bundle args = new Bundle();
        // The key "image" is the one onActivityCreated reads on first creation.
        args.putString("image", image);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_img, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state takes priority over the arguments, so a recreated fragment shows the path it
        // held when its state was saved.
        if (savedInstanceState != null) {
            this.imageUrl = savedInstanceState.getString("url");
            // Restoring also puts back the app-wide locale saved in onSaveInstanceState().
            AppState.currentLocale = savedInstanceState.getString("lang");
        } else
            this.imageUrl = getArguments().getString("image");

        // The same view is cast to ImageViewTouch in onResume, so attached_photo has to be that
        // type in the layout.
        ImageView imageView = (ImageView)getView().findViewById(R.id.attached_photo);
        try {
            // "<resolution>" becomes "1024". If imageUrl is null, this throws; the exception is
            // only printed and the view stays empty.
            this.imageLoader.displayImage(ApiEndpoints.baseUrl + this.imageUrl.replace("<resolution>", "1024"), imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageViewTouch imageView = (ImageViewTouch) getView().findViewById(R.id.attached_photo);
        // The display type is set before the load, so the loaded bitmap is scaled to fit the
        // screen.
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        try {
            this.imageLoader.displayImage(ApiEndpoints.baseUrl + this.imageUrl.replace("<resolution>", "1024"), imageView);
        } catch (Exception e) {
            Log.d("onResume", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", this.imageUrl);
        outState.putString("lang", AppState.currentLocale);
    }
}
