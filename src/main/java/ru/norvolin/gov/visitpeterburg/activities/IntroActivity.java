/*
 * Shows intro pages fetched from the server in a ViewPager, with a row of dots marking the current
 * page, and moves to MainActivity when the continue button is pressed. onCreate starts
 * IntroLoadTask, whose background step loads the locale's splash JSON array. Its main-thread step
 * fills intros and sets the pager adapter, and only then builds the indicator, which needs the
 * page count.
 */
package ru.norvolin.gov.visitpeterburg.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.json.JSONArray;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.adapters.IntroPagerAdapter;
import ru.norvolin.gov.visitpeterburg.types.Intro;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class IntroActivity extends MainDrawerActivity {
    ArrayList<Intro> intros;
    LinearLayout galleryPages;
    ViewPager viewPager;
    /**
     * Index of the highlighted dot. It starts at 0, matching the first dot that setupPageIndicator
     * highlights.
     */
    int currentPage;
    private AppUtils serverClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        serverClient = new AppUtils(this);
        intros = new ArrayList<>();
        viewPager = findViewById(R.id.view_pager);
        currentPage = 0;

        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainActivity();
            }
        });

        new IntroLoadTask().execute();
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the intro from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    public void setupPageIndicator() {
        galleryPages = findViewById(R.id.gallery_pages);
        // Dots and the page listener exist only for two or more pages. With one page or none the
        // dot row is hidden, and the continue button keeps the visibility the layout gives it.
        if (intros.size() > 1) {
            final float scale = getResources().getDisplayMetrics().density;
            // Converts 8 dp to pixels, rounded: at density 2.0 that is 16.5, truncated to 16
            // pixels.
            int pixels = (int) (8 * scale + 0.5f);
            for (int i = 0; i < intros.size(); i++) {
                ImageView circle = new ImageView(this);
                circle.setImageResource(i == 0 ? R.drawable.circle_alfa : R.drawable.circle);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pixels, pixels);
                // These margins are raw pixels, not dp.
                lp.leftMargin = 7;
                lp.rightMargin = 7;
                galleryPages.addView(circle, lp);
            }
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The continue button shows only on the last page, e.g. position 2 of 3 pages,
                    // and hides on all others.
                    if (position == intros.size() - 1) {
                        findViewById(R.id.btn_continue).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btn_continue).setVisibility(View.GONE);
                    }
                    updateIndicator(position);
                }


                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            galleryPages.setVisibility(View.GONE);
        }
    }

    void updateIndicator(final int planned) {
        // Selecting the page already marked resets currentPage to 0, so the first dot is cleared
        // before the chosen one is marked. Otherwise the previously marked dot is cleared.
        if (currentPage == planned) currentPage = 0;
        ImageView previousItem = (ImageView) galleryPages.getChildAt(currentPage);
        previousItem.setImageResource(R.drawable.circle);
        ImageView planedItem = (ImageView) galleryPages.getChildAt(planned);
        planedItem.setImageResource(R.drawable.circle_alfa);
        currentPage = planned;
    }

    class IntroLoadTask extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(Void... params) {
            try {
                // The URL joins the base URL, the API prefix, the current locale and the splash
                // path.
                String url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + "/" + ApiEndpoints.splashPath;
                Log.d("ssss", "url=" + url);
                String json = serverClient.loadWithCache(url, 0);
                //создаем json-массив из строки json
                return new JSONArray(json);
            } catch (Exception ex) {
                // Any load or parse error is logged and becomes null, which onPostExecute ignores,
                // leaving the pager without an adapter.
                ex.printStackTrace();
            }
            return null;
        }

        //действия выполняемые после выполнения фонового потока
        @Override
        protected void onPostExecute(final JSONArray array) {
            if (array == null) {
                return;
            }
            // intros is cleared and refilled here on the main thread, where the page listener also
            // reads it.
            intros.clear();
            for (int index = 0; index < array.length(); index++) {
                intros.add(new Intro(array.optJSONObject(index)));
            }
            Log.d("ssss", "data.size=" + intros.size());
            IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), intros);
            viewPager.setAdapter(pagerAdapter);
            setupPageIndicator();
        }
    }

}
