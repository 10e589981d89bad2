package ru.norvolin.gov.visitpeterburg.activities;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.PanoramaObj;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;

/**
 * The shared drawer behaviour of MainDrawerActivity, with its content replaced by the original
 * image of the panorama passed as the "pano" extra.
 */
public class PanoActivity extends MainDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pano);
        PanoramaObj pano = getIntent().getParcelableExtra("pano");
        ImageLoader.getInstance().displayImage(ApiEndpoints.baseUrl + pano.panorama.getOriginal(), (ImageView) findViewById(R.id.pano_original));
    }
}
