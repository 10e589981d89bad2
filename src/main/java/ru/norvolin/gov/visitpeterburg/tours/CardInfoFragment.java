/*
 * Shows one audioguide card: its title, HTML description, image gallery with page dots, download,
 * text-size and share buttons, and an audio player. onActivityCreated creates a placeholder card
 * from the "CATID" argument, wires the views through CardInfoViews, and starts LoadCardTask. That
 * task fetches the card JSON and, on the UI thread, replaces card, fills the text and rebuilds the
 * gallery. The player is only built on the first play press, through setupAudioPlayer. A new
 * thread running progressRunnable then moves the seek bar, and onDestroyView stops the player and
 * nulls it so that loop ends. The drawer is locked while the fragment is resumed and unlocked in
 * onPause.
 */
package ru.norvolin.gov.visitpeterburg.tours;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.adapters.StringPagerAdapter;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.BackGradientToolbar;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.types.CardInfoRoute;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.FavouritesManager;
import ru.norvolin.gov.visitpeterburg.utils.NotifyingScrollView;
import ru.norvolin.gov.visitpeterburg.utils.PermissionUtils;
import ru.norvolin.gov.visitpeterburg.utils.database.AudioDb;

public class CardInfoFragment extends BaseFragment implements ToolbarOwner {

    private BaseToolbar controller;
    protected String logTag = "BaseFragmentCardInfoAudioGuides";
    private LoadCardTask loadTask = null;
    private AppUtils downloader;
    private CardInfoRoute card;
    String categoryName;
    StringPagerAdapter galleryAdapter;
    /**
     * Set true just before a player setup attempt and back to false if that setup fails, so it
     * tells whether a player exists to start.
     */
    public Boolean audioPrepared;

    CardInfoViews views;
    /**
     * Index of the gallery dot that is currently highlighted.
     */
    int currentPage;

    /**
     * Builds the player only when the card has an audioguide path or a downloaded copy; prepare()
     * is synchronous, so a remote file is buffered on the calling thread before the duration is
     * known.
     */
    private void setupAudioPlayer() {
        if(!TextUtils.isEmpty(card.audioguide) || AudioDb.hasAudio(activity, card.id)){
            views.audioLayout.setVisibility(View.VISIBLE);
            // The remote URL is built first and replaced only if a downloaded copy exists.
            String audiopath = ApiEndpoints.baseUrl + card.audioguide;
            // a downloaded copy is played instead of the remote file
            if(AudioDb.hasAudio(activity, card.id)){
                audiopath = AudioDb.getAudioPath(activity, card.id);
            }
            views.player = new MediaPlayer();
            views.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                views.player.setDataSource(audiopath);
                views.player.prepare();
                // Duration and seek bar values are both in milliseconds, so player positions can
                // be fed straight to setProgress.
                views.seekBar.setMax(views.player.getDuration());
            } catch (Exception e) {
                // On failure the player is released and the next play press tries again.
                e.printStackTrace();
                views.player.release();
                audioPrepared = false;
                return;
            }
            ((TextView)getView().findViewById(R.id.audio_time2)).setText(formatTime(views.player.getDuration()));
            // moves the seek bar along with playback once a second
            progressRunnable = new Runnable() {
                public void run() {
                    int currentPosition = 0;
                    // The total is read once, so the loop ends when the position reaches the
                    // duration known at start.
                    int total = views.player.getDuration();
                    // onDestroyView() sets the player to null, which lets this loop stop on its next check.
                    while (views.player != null && currentPosition < total) {
                        try {
                            Thread.sleep(1000);
                            // Any other exception, for example the player becoming null between
                            // the loop check and this call, ends the thread.
                            currentPosition = views.player.getCurrentPosition();
                        } catch (InterruptedException e) {
                            return;
                        } catch (Exception e) {
                            return;
                        }
                        views.seekBar.setProgress(currentPosition);
                    }
                }
            };
            views.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek the player. Updates from the progress thread just
                    // refresh the elapsed-time label below.
                    if (fromUser) {
                        views.player.seekTo(progress);
                    }
                    ((TextView)getView().findViewById(R.id.audio_time1)).setText(CardInfoFragment.this.formatTime(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            views.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pausing only swaps the buttons back; the next play press calls start() on
                    // the same prepared player.
                    views.player.pause();
                    views.pauseButton.setVisibility(View.GONE);
                    views.playButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // audioPrepared is a boxed Boolean set in onCreateView(), so it is never null here once the view was
        // created.
        if(audioPrepared){
            // The player is stopped only when a setup succeeded. Nulling it afterwards is what
            // ends the progress loop.
            views.player.stop();
            views.player = null;
            progressRunnable = null;
        }
    }

    Runnable progressRunnable;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_card_audioguide, null);
        setController(new BackGradientToolbar((AppCompatActivity) getActivity(), v));
        // Reset on every view creation so a recreated view builds a fresh player on its first play
        // press.
        audioPrepared = false;
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        controller.inflateMenu(menu, inflater);
    }

    @Override
    public void setController(BaseToolbar controller) {
        this.controller = controller;
        this.controller.configure();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = null;
        // Unlocking here pairs with lockDrawer in onResume, so the drawer is locked only while
        // this card is resumed.
        activity.unlockDrawer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts at 0 to match the first gallery dot, which setupGallery highlights.
        currentPage = 0;
        if (savedInstanceState != null) {
            AppState.currentLocale = savedInstanceState.getString("lang");
        }
        downloader = new AppUtils(activity);
        views = new CardInfoViews(getView());
        views.scrollView.setOnScrollChangedListener((who, l, t, old_l, old_t) -> {
            // With a vertical scroll value t over 400 the toolbar hides; at 400 or below it shows.
            if (t > 400) controller.hide();
            else controller.show();
        });
        // Until the load delivers, card is a placeholder that carries only the id from the
        // arguments.
        card = new CardInfoRoute();
        // "CATNAME" defaults to an empty string; TourListFragment passes only "CATID", so the
        // category label is empty when opened from there.
        categoryName = getArguments().getString("CATNAME", "");
        card.id = getArguments().getInt("CATID", 0);
        views.categoryView.setText(categoryName);
        views.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        // This first gallery adapter shows the placeholder's images and is replaced in
        // onPostExecute.
        galleryAdapter = new StringPagerAdapter(activity.getSupportFragmentManager(), card.images);
        views.pager.setAdapter(galleryAdapter);
        views.playButton.setOnClickListener(view -> {
            // A press does nothing when there is neither a remote audioguide path nor a stored
            // local path.
            if(TextUtils.isEmpty(card.audioguide) && TextUtils.isEmpty(AudioDb.getAudioPath(activity, card.id))){
                return;
            } else {
                // The flag is set before setup and cleared again on failure, so the check below
                // stops start() when prepare() threw.
                if(!audioPrepared) {
                    audioPrepared = true;
                    setupAudioPlayer();
                }
                if(!audioPrepared) return;
                views.player.start();
                views.pauseButton.setVisibility(View.VISIBLE);
                views.playButton.setVisibility(View.GONE);
                // Each play press starts a new progress thread.
                new Thread(progressRunnable).start();
            }
        });
        // Unlike the list fragment, the card is reloaded on every onActivityCreated.
        loadTask = new LoadCardTask();
        loadTask.execute();
        // Buttons are set up while card is still the placeholder: the download alpha uses the
        // argument id, but the click handlers read card when clicked, so they see the loaded card.
        setupButtons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        controller.onMenuItemSelected(menuItem);
        // The item goes to the toolbar controller, and the superclass result is still returned.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.lockDrawer();
        // A load that onPause cancelled before it delivered starts again; until it delivers the
        // card is the placeholder, which has no images.
        if (loadTask == null && card.images.isEmpty()) {
            loadTask = new LoadCardTask();
            loadTask.execute();
        }
    }

    String formatTime(int time){
        // For example, 125000 ms gives 125 s, then 2 minutes and 5 seconds, shown as "2:05".
        // Minutes are not padded or wrapped, so 3600000 gives "60:00".
        Integer seconds = time / 1000;
        Integer minutes = seconds / 60;
        seconds = seconds % 60;
        String secstr = seconds.toString();
        // Single-digit seconds get a leading zero to keep two digits.
        if(seconds <= 9) {
            secstr = "0" + seconds;
        }
        return minutes + ":" + secstr;
    }

    public class CardInfoViews {
        NotifyingScrollView scrollView;
        TextView categoryView;
        TextView descriptionView;
        ImageView downloadButton;
        ImageView aaButton;
        ImageView shareButton;
        ViewPager pager;
        TextView nameView;
        LinearLayout dotsLayout;
        MediaPlayer player;
        View playButton;
        SeekBar seekBar;
        View pauseButton;
        LinearLayout audioLayout;

        public CardInfoViews(View v){
            // Every view is looked up once in the fragment's root, so CardInfoViews must be built
            // after the view exists.
            scrollView = v.findViewById(R.id.sv);
            categoryView = v.findViewById(R.id.cat_name);
            descriptionView = v.findViewById(R.id.obj_desc);
            pager = v.findViewById(R.id.view_pager);
            nameView = v.findViewById(R.id.obj_title);
            // The bold title typeface is applied only when AppState.boldFont is set.
            if(AppState.boldFont) {
                nameView.setTypeface(MainActivity.boldTypeface);
            }
            dotsLayout = v.findViewById(R.id.gallery_pages);
            downloadButton = v.findViewById(R.id.download);
            aaButton = v.findViewById(R.id.aa);
            shareButton = v.findViewById(R.id.share);
            playButton = v.findViewById(R.id.audio_play);
            pauseButton = v.findViewById(R.id.audio_pause);
            seekBar = v.findViewById(R.id.audio_seek);
            audioLayout = v.findViewById(R.id.audio_ll);
        }
    }

    class LoadCardTask extends AsyncTask<Void, Void, JSONObject> {
        LoadCardTask() {
        }

        protected JSONObject doInBackground(Void... args) {
            try {
                String url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale
                        + ApiEndpoints.audioguidesPath + '/' + card.id;
                Log.i(logTag + " url", url);
                // The second argument is passed as 240; its meaning belongs to AppUtils.loadWithCache.
                String string = downloader.loadWithCache(url, 60 * 4);
                // A response that is not a JSON object throws here, and null is returned to
                // onPostExecute.
                return new JSONObject(string);
            } catch (Exception e) {
                Log.d(logTag, "Exception in doInBackground in DownloaderWorker BaseFragmentCardInfo class. Message: " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(JSONObject jsonObj) {
            try{
                // Any exception in this block is only logged; fields set before it keep their new
                // values.
                card = new CardInfoRoute(jsonObj);
                views.nameView.setText(card.name);
                // Html.fromHtml renders the description markup, and the LinkMovementMethod set
                // earlier makes its links clickable.
                views.descriptionView.setText(Html.fromHtml(card.description));
                galleryAdapter = new StringPagerAdapter(activity.getSupportFragmentManager(), card.images);
                views.pager.setAdapter(galleryAdapter);
                views.scrollView.smoothScrollBy(0, 0);
                setupGallery();
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("BaseFragmentCardInfo", "onPostExecute");
            }
        }
    }

    void setupButtons(){
        // The download button is dimmed to half opacity when a copy of this card's audio is
        // already stored.
        if(AudioDb.hasAudio(activity, card.id)){
            views.downloadButton.setAlpha(0.5f);
        } else {
            views.downloadButton.setAlpha(1f);
        }
        views.downloadButton.setOnClickListener(view -> {
            // Without write-storage permission the press does nothing further.
            if(PermissionUtils.ensureWriteStoragePermission(getActivity())){
                FavouritesManager.toggleAudioDownload(
                        (MainActivity) activity,
                        card.id,
                        card.name,
                        card.images.isEmpty() ? "" : card.images.get(0),
                        card.audioguide,
                        views.downloadButton
                );
            }
        });
        // toggles the description text between 15sp and 20sp
        views.aaButton.setOnClickListener(view -> {
            float currentSize = views.descriptionView.getTextSize();

            // The size is compared in sp with exact equality: 15 becomes 20, and any other value,
            // such as 18 or 20, becomes 15.
            double sp = AppUtils.pxToSp(activity, currentSize);
            views.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp == 15 ? 20 : 15);
        });
        views.shareButton.setOnClickListener(view -> {
            // The share link is built from the type "audioguide" and the card id.
            AppUtils.shareLink(activity, "audioguide", Integer.toString(card.id));
        });
    }

    // highlights the dot of the selected gallery page
    void setCurrentPage(int currentPage){
        // When the same page is selected again, the stored index is reset to 0 first. Selecting 2
        // while on 2 therefore un-highlights dot 0 and then highlights dot 2.
        if (this.currentPage == currentPage) this.currentPage = 0;
        ((ImageView)views.dotsLayout.getChildAt(this.currentPage)).setImageResource(R.drawable.circle);
        ((ImageView)views.dotsLayout.getChildAt(currentPage)).setImageResource(R.drawable.circle_alfa);
        this.currentPage = currentPage;
    }

    public void setupGallery(){
        if(card.images.size() > 1){
            // Dots are 8 dp rounded to pixels; at density 2.0 that is 8*2+0.5 = 16.5, truncated to
            // 16 px.
            float density = getResources().getDisplayMetrics().density;
            int dotSize = (int) (8 * density + 0.5f);
            for(int i = 0; i < card.images.size(); i++){
                ImageView iv = new ImageView(activity);
                // The first dot starts highlighted, matching currentPage 0 set in onActivityCreated().
                if(i == 0)
                    iv.setImageResource(R.drawable.circle_alfa);
                else
                    iv.setImageResource(R.drawable.circle);
                LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(dotSize, dotSize);
                // These margins are raw pixels and are not scaled by density.
                lp.leftMargin = 5;
                lp.rightMargin = 5;
                views.dotsLayout.addView(iv, lp);
            }
            // Page changes are tracked only when there is more than one image; with one or none
            // the dot row is hidden.
            views.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    setCurrentPage(position);
                }
            });
        } else views.dotsLayout.setVisibility(View.GONE);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v(logTag, "  In frag");
        // The locale is saved so onActivityCreated can restore it before reloading.
        outState.putString("lang", AppState.currentLocale);
    }
}
