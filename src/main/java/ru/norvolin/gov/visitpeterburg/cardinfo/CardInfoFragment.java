/*
 * Shows the card of one place. onActivityCreated builds a placeholder CardInfo from the fragment
 * arguments (type, category name and id), binds the views through CardInfoViews and starts
 * CardInfoLoader. CardInfoLoader is an AsyncTask that downloads the object's JSON through a cache
 * and parses it with Gson. Its onPostExecute installs the loaded CardInfo and fills in the title,
 * texts, image gallery with page dots, contact rows and the tabbed pager of extra media. The
 * cardInfo and type fields are shared by the loader, the favourite menu item, the map, share and
 * photo-upload handlers, so each of them sees whatever has loaded when it runs. Taking a photo
 * goes through CameraCapture with request code 1, and onActivityResult turns the picture into a
 * multipart upload sent with RxJava.
 */
package ru.norvolin.gov.visitpeterburg.cardinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.adapters.CardInfoPagerAdapter;
import ru.norvolin.gov.visitpeterburg.adapters.StringPagerAdapter;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.FavouritesToolbar;
import ru.norvolin.gov.visitpeterburg.common.views.SlidingTabLayout;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.fragments.ObjectMapFragment;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.types.CardInfo;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.CameraCapture;
import ru.norvolin.gov.visitpeterburg.utils.FavouritesManager;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteDb;

public class CardInfoFragment extends BaseFragment implements ToolbarOwner {

    /**
     * Holds the card's view references and wires the contact taps. Lookups use both the passed
     * view and getView(). onActivityCreated passes getView(), so both read the same tree, and the
     * class can only be built once the fragment's view exists.
     */
    public class CardInfoViews {
        TextView titleView, catNameView;
        ImageView fontSizeView, photoView, shareView, mapView;
        ViewPager pager, objectPager;
        LinearLayout pagesLayout;
        TextView introView, descView;
        TextView addressView, emailView, phoneView, webView;
        View emailBlock, webBlock, phoneBlock;
        SlidingTabLayout tabs;

        public CardInfoViews(View v) {
            fontSizeView = (ImageView) v.findViewById(R.id.aa);
            photoView = (ImageView) v.findViewById(R.id.photo);
            shareView = (ImageView) v.findViewById(R.id.share);
            mapView = (ImageView) v.findViewById(R.id.map);
            catNameView = (TextView) v.findViewById(R.id.cat_name);
            titleView = (TextView) v.findViewById(R.id.obj_title);
            // The bold title typeface is applied only while AppState.boldFont is set.
            if (AppState.boldFont){
                titleView.setTypeface(MainActivity.boldTypeface);
            }
            introView = (TextView) v.findViewById(R.id.obj_intro);
            descView = (TextView) v.findViewById(R.id.obj_desc);
            // Makes links in the description clickable; onPostExecute fills it from HTML with
            // Html.fromHtml.
            descView.setMovementMethod(LinkMovementMethod.getInstance());
            pager = (ViewPager) v.findViewById(R.id.view_pager);
            pagesLayout = (LinearLayout) v.findViewById(R.id.gallery_pages);
            ImageView addrImage = (ImageView) getView().findViewById(R.id.e_address_img);
            TextView addrName = (TextView) getView().findViewById(R.id.e_addr_name);
            addressView = (TextView) getView().findViewById(R.id.e_addr_addr);
            phoneView = (TextView) getView().findViewById(R.id.e_phone);
            webView = (TextView) getView().findViewById(R.id.e_web);
            phoneBlock = getView().findViewById(R.id.e_phone_block);
            webBlock = getView().findViewById(R.id.e_web_block);
            View addrView = getView().findViewById(R.id.e_addr);
            emailView = (TextView) getView().findViewById(R.id.e_mail);
            emailBlock = getView().findViewById(R.id.e_mail_block);
            // The catches stop a crash when no app can handle the dial, web or mail intent; the tap
            // then does nothing.
            phoneView.setOnClickListener(view -> {
                try {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    // The number is taken from the shown text when tapped. ACTION_DIAL only opens
                    // the dialer with it filled in and places no call.
                    i.setData(Uri.parse("tel:" + phoneView.getText().toString()));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            });
            webView.setOnClickListener(view -> {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getText().toString()));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            });
            emailView.setOnClickListener(view -> {
                try {
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailView.getText().toString()));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            });
            tabs = (SlidingTabLayout) getView().findViewById(R.id.tabs);
            objectPager = (ViewPager) getView().findViewById(R.id.object_pager);


        }

        /**
         * Called from onDestroyView. It removes the listeners and drops every view reference so
         * the fragment no longer holds the destroyed view tree.
         */
        public void clear() {
            mapView.setOnClickListener(null);
            fontSizeView.setOnClickListener(null);
            photoView.setOnClickListener(null);
            shareView.setOnClickListener(null);
            phoneView.setOnClickListener(null);
            webView.setOnClickListener(null);
            emailView.setOnClickListener(null);
            pager.setOnPageChangeListener(null);
            titleView = null;
            catNameView = null;
            pager = null;
            pagesLayout = null;
            introView = null;
            descView = null;
            mapView = null;
            fontSizeView = null;
            photoView = null;
            shareView = null;
            addressView = null;
            phoneView = null;
            webView = null;
            webBlock = null;
            phoneBlock = null;
            emailBlock = null;
            emailView = null;
            tabs = null;
            objectPager = null;

        }
    }

    /**
     * Null while no load is pending. onPause nulls it after cancelling, and onResume uses null to
     * decide whether to start a new load.
     */
    private CardInfoLoader loadTask;
    /**
     * A placeholder holding only the id from the arguments until onPostExecute replaces it with
     * the parsed object through setCardInfo.
     */
    private CardInfo cardInfo;
    /**
     * Object type used in the load URL, the favourites key and the photo upload. onActivityCreated
     * restores it from saved state, then overwrites it with the "TYPE" argument, which defaults to
     * "showplaces".
     */
    String type;
    String catName;
    CardInfoViews views;


    StringPagerAdapter imagesAdapter;
    /**
     * Index of the highlighted gallery dot, which follows the image pager's selected page.
     */
    int currentDot;
    /**
     * Created once in onActivityCreated and kept across view recreation. It holds the captured
     * file that the upload in onActivityResult reads.
     */
    CameraCapture photoHelper;

    private void openCamera() {
        // Request code 1 is the one onActivityResult checks before offering the upload dialog.
        photoHelper.launchCamera(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the views before the reference is dropped, so their listeners are detached too.
        views.clear();
        views = null;
        imagesAdapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_card_info, null);
        // The toolbar presenter is built around this new view. The options menu methods below
        // delegate to it, apart from the favourite item.
        setFavoritePresenter(new FavouritesToolbar((AppCompatActivity) getActivity(), v));
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("BaseFragmentCardInfo", "onActivityResult: requestCode=" + requestCode);
        // Only a successful camera result with request code 1 opens the dialog; a cancelled
        // capture shows nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bitmap result = photoHelper.loadCapturedBitmap();
            final View formView = onGetLayoutInflater(null).inflate(R.layout.send_photo, null);
            ((ImageView) formView.findViewById(R.id.send_photo_iv)).setImageBitmap(result);
            final EditText comment = (EditText) formView.findViewById(R.id.send_photo_et);
            new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                    .setTitle(R.string.add_photo)
                    .setView(formView)
                    .setPositiveButton(R.string.send, (dialog, id) -> {
                        // Sent as the device field, built as "android#" followed by the system
                        // ANDROID_ID.
                        @SuppressLint("HardwareIds") String deviceId = "android#" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                        RequestBody did = RequestBody.create(MediaType.parse("text/plain"), deviceId);
                        RequestBody cmnt = RequestBody.create(MediaType.parse("text/plain"), comment.getText().toString());
                        // The image part reads the file CameraCapture wrote and is sent under the
                        // form field "image" with that file's name.
                        RequestBody image = RequestBody.create(MediaType.parse("image/*"), photoHelper.getImageFile());
                        MultipartBody.Part photo = MultipartBody.Part.createFormData("image", photoHelper.getImageFile().getName(), image);
                        // Uses the type and the id of the current cardInfo. The request runs on
                        // the io scheduler and its result arrives on the main thread. Only HTTP
                        // 201 shows a success toast; other codes are just logged, and errors are
                        // logged too.
                        ApiFactory.getObjectsAPI().sendPhoto(type, String.valueOf(cardInfo.id), did, cmnt, photo)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(r -> {
                                    Log.d("BaseFragmentCardInfo", "responce code=" + r.code());
                                    if (r.code() == 201) {
                                        Toast.makeText(activity, "Изображение успешно отправлено", Toast.LENGTH_SHORT).show();
                                    }
                                }, e -> Log.d("BaseFragmentCardInfo", "sendPhoto failed: " + e.getMessage()));
                        Log.d("BaseFragmentCardInfo", "onClick: send: comment=" + comment.getText() + " \n device_id=" + deviceId);
                    })
                    .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel())
                    .create()
                    .show();
        }
        // Reached for every request code, so other results still get the base handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("BaseFragmentCardInfo", "onRequestPermissionsResult: requestCode=" + requestCode);
        // Launches the camera only when the first result of permission request 127 is granted; a
        // denial does nothing.
        if (requestCode == 127 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            photoHelper.launchCamera(1);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        favoritePresenter.inflateMenu(menu, inflater);
        // Reads the favourite state from the database each time the menu is built. The id comes
        // from the arguments, so this works before the load finishes.
        boolean isFavourite = FavoriteDb.isFavorite(activity, cardInfo.id, type);
        menu.findItem(R.id.action_fav).setIcon(isFavourite ? R.drawable.ic_fav : R.drawable.ic_fav_off);
    }

    private BaseToolbar favoritePresenter;

    public void setFavoritePresenter(BaseToolbar presenter) {
        this.favoritePresenter = presenter;
        // Configures the presenter as soon as it is set, which happens in onCreateView.
        favoritePresenter.configure();
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadTask != null) {
            // Cancelling here stops onPostExecute from running after the fragment has gone to the
            // background. onResume starts it again while no object has arrived.
            loadTask.cancel(true);
        }
        loadTask = null;
        // Pairs with lockDrawer in onResume, so the drawer is locked only while this card is in
        // the foreground.
        activity.unlockDrawer();
    }

    private AppUtils webHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (photoHelper == null) {
            photoHelper = new CameraCapture(activity);
        }
        currentDot = 0;
        if (savedInstanceState != null) {
            // Restores the locale into the global AppState, which the loader's URL reads.
            AppState.currentLocale = savedInstanceState.getString("lang");
            type = savedInstanceState.getString("type");
        }
        webHelper = new AppUtils(activity);
        // A fresh placeholder is made each time the view is created, so data loaded earlier is
        // dropped and loaded again.
        cardInfo = new CardInfo();
        views = new CardInfoViews(getView());
        type = getArguments().getString("TYPE", "showplaces");
        catName = getArguments().getString("CATNAME", "");
        cardInfo.id = getArguments().getInt("CATID", 0);

        views.catNameView.setText(catName);
        // Bound first to the placeholder's image list; onPostExecute replaces it with an adapter
        // on the loaded images.
        imagesAdapter = new StringPagerAdapter(activity.getSupportFragmentManager(), cardInfo.images);
        views.pager.setAdapter(imagesAdapter);

        views.tabs.setCustomTabView(R.layout.tab_item, R.id.tabtext);
        views.tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.orange_selected);
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }
        });

        // Starts after the views and adapters are in place, because onPostExecute writes into
        // them. The onResume that follows finds loadTask set and starts no second load.
        loadTask = new CardInfoLoader();
        loadTask.execute();


        // The handlers read cardInfo when tapped, so after onPostExecute has called setCardInfo
        // they use the loaded object.
        setupClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item except the favourite goes to the presenter; the method reports all items as
        // handled.
        if (id != R.id.action_fav) {
            favoritePresenter.onMenuItemSelected(item);
        } else {
            // Uses the first image as the favourite's picture; an object without images (or not
            // loaded yet) is saved with an empty one.
            FavouritesManager.toggleFavouriteItem((MainActivity) activity, cardInfo.id, type, cardInfo.name, cardInfo.images.isEmpty() ? "" : cardInfo.images.get(0), item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.lockDrawer();
        // A load that onPause cancelled, or that failed, before the place came starts again; until
        // then the card is the placeholder, which has no name.
        if (loadTask == null && TextUtils.isEmpty(cardInfo.name)) {
            loadTask = new CardInfoLoader();
            loadTask.execute();
        }
    }


    void selectDot(int idx) {
        // Unhighlights the old dot and highlights the new one. For example, with currentDot 0 and
        // idx 2, dot 0 gets circle, dot 2 gets circle_alfa and currentDot becomes 2. When idx
        // equals currentDot, currentDot is reset to 0 first; for idx 0 both calls hit dot 0 and
        // the highlight wins.
        if (currentDot == idx) currentDot = 0;
        ((ImageView) views.pagesLayout.getChildAt(currentDot)).setImageResource(R.drawable.circle);
        ((ImageView) views.pagesLayout.getChildAt(idx)).setImageResource(R.drawable.circle_alfa);
        currentDot = idx;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the locale and type that onActivityCreated reads back.
        outState.putString("lang", AppState.currentLocale);
        outState.putString("type", type);
    }

    void setupClickListeners() {
        views.mapView.setOnClickListener(v -> {
            Fragment f = new ObjectMapFragment();
            Bundle b = new Bundle();
            // Opens the map at zoom 15 on the object from getTourObject, titled with the loaded
            // name.
            b.putFloat("ZOOM", 15);
            b.putString("TITLE", cardInfo.name);
            b.putSerializable("TourObject", cardInfo.getTourObject());
            f.setArguments(b);
            activity.openFragment(f, true, false, false);
        });
        // Toggles the text between the normal and the enlarged size
        views.fontSizeView.setOnClickListener(v -> {
            // getTextSize is in pixels and is converted to sp before the compare. At 15sp both
            // texts go to 20sp. Any other size, including 20 after a toggle, sets the intro to
            // 16sp and the description to 15sp.
            float size = views.descView.getTextSize();
            double spSize = AppUtils.pxToSp(activity, size);
            if (spSize == 15) {
                views.introView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                views.descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                views.introView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                views.descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
        });
        views.photoView.setOnClickListener(view -> openCamera());
        // Shares the object's visit_url from the current cardInfo.
        views.shareView.setOnClickListener(view -> AppUtils.shareText(activity, cardInfo.visit_url));
    }

    public void setupGalleryDots() {
        // Dots are built only for more than one image; with one or none the dot row is hidden.
        if (cardInfo.images.size() > 1) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // 8dp converted to pixels and rounded: at density 2.0, 8*2+0.5=16.5 gives 16px. The
            // margins of 5 are raw pixels.
            int size = (int) (8 * dm.density + 0.5f);
            for (int i = 0; i < cardInfo.images.size(); i++) {
                ImageView dot = new ImageView(activity);
                // Dot 0 starts highlighted, matching page 0 and currentDot 0.
                dot.setImageResource(i == 0 ? R.drawable.circle_alfa : R.drawable.circle);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = 5;
                params.rightMargin = 5;
                views.pagesLayout.addView(dot, params);
            }
            // Every page change moves the highlight through selectDot.
            views.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    selectDot(i);
                }
            });
        } else {
            views.pagesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the object off the main thread and binds it to the views on the main thread.
     */
    class CardInfoLoader extends AsyncTask<Void, Void, CardInfo> {
        protected CardInfo doInBackground(Void... params) {
            try {
                // The URL is built from the base, the prefix, the current locale, then
                // /objects/<type>/<id>; for type showplaces and id 42 it ends in
                // /objects/showplaces/42.
                String url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + "/objects/" + type + "/" + cardInfo.id;
                Log.i("BaseFragmentCardInfo", "url=" + url);
                String response = webHelper.loadWithCache(url, 240);
                // Gson maps the JSON fields to CardInfo fields by name; a null response gives
                // null, which onPostExecute treats as no result.
                return new Gson().fromJson(response, CardInfo.class);
            } catch (Exception e) {
                Log.d("BaseFragmentCardInfo", "Exception in doInBackground in DownloaderWorker BaseFragmentCardInfo class. Message: " + e.getMessage());
                e.printStackTrace();
                // Any download or parse failure yields null; onPostExecute then keeps the placeholder.
                return null;
            }
        }

        protected void onPostExecute(CardInfo result) {
            // On a failed load nothing is bound and loadTask stays set, so onResume starts no
            // retry until onPause has cleared it.
            if (result == null) return;
            try {
                // Installed first so the click handlers, the favourite toggle, onResume's name
                // check and setupGalleryDots all see the loaded object.
                setCardInfo(result);
                views.titleView.setText(result.name);
                views.introView.setText(Html.fromHtml(result.intro));
                views.descView.setText(Html.fromHtml(result.description));
                // A new adapter on the loaded images replaces the placeholder's.
                imagesAdapter = new StringPagerAdapter(activity.getSupportFragmentManager(), result.images);
                views.pager.setAdapter(imagesAdapter);
                views.addressView.setText(result.address);
                // Each contact row is hidden when its value is empty and shown with the value
                // otherwise; phone, site and email follow the same rule.
                if (TextUtils.isEmpty(result.phone)) {
                    views.phoneBlock.setVisibility(View.GONE);
                } else {
                    views.phoneView.setText(result.phone);
                    views.phoneBlock.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(result.site)) {
                    views.webBlock.setVisibility(View.GONE);
                } else {
                    views.webView.setText(result.site);
                    views.webBlock.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(result.email)) {
                    views.emailBlock.setVisibility(View.GONE);
                } else {
                    views.emailView.setText(result.email);
                    views.emailBlock.setVisibility(View.VISIBLE);
                }
                // The media pager is hidden when the object has no audio guides, panoramas, videos
                // or routes; its adapter is still set below.
                if (result.audioguides.isEmpty() && result.panoramas.isEmpty() && result.videos.isEmpty() && result.routes.isEmpty()) {
                    views.objectPager.setVisibility(View.GONE);
                } else {
                    views.objectPager.setVisibility(View.VISIBLE);
                }
                setupGalleryDots();
                views.objectPager.setAdapter(new CardInfoPagerAdapter(getActivity(), result));
                // The tabs are bound after the adapter is set, since they take their titles from
                // it.
                views.tabs.setViewPager(views.objectPager);
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("BaseFragmentCardInfo", "onPostExecute");
            }
        }
    }
}
