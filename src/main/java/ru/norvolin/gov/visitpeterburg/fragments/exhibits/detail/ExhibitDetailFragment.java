/*
 * Shows one exhibit's detail screen: image, title, intro, description, an embedded YouTube video,
 * an audio guide with seek bar and play/pause buttons, and a list of related references.
 * newInstance stores the exhibit id in the arguments. onCreateView binds views and listeners, and
 * onViewCreated fetches the exhibit on an IO thread and fills the views on the main thread. The
 * audio player exists only after the exhibit arrives, so the audio controls check for it. A
 * self-reposting runnable keeps the seek bar and elapsed time in step with playback until onStop
 * removes it and stops the player.
 */
package ru.norvolin.gov.visitpeterburg.fragments.exhibits.detail;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import ru.norvolin.gov.visitpeterburg.App;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.model.exhibits.detail.ExhibitDetail;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.AudioPlayer;

public class ExhibitDetailFragment extends BaseFragment implements ToolbarOwner {

  private BaseToolbar toolbarController;
  private ImageView exhibitImage;
  private TextView titleView;
  private TextView introView;
  private TextView descriptionView;
  private com.google.android.youtube.player.YouTubePlayerSupportFragment youtubePlayer;
  private ReferencesAdapter referencesAdapter;
  private TextView totalTimeView;
  private TextView currentTimeView;
  private AudioPlayer audioPlayer;
  private ImageView playButton;
  private ImageView pauseButton;
  private SeekBar seekBar;

  /**
   * Drives updateSeekProgress, which reposts this same runnable every 50 ms.
   */
  private final Runnable progressUpdater = () -> updateSeekProgress();
  private final Handler handler = new Handler();
  private rx.Subscription exhibitSubscription;

  public static ExhibitDetailFragment newInstance(int exhibitId) {
    ExhibitDetailFragment fragment = new ExhibitDetailFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("exhibit_id", exhibitId);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Image URLs carry a "<resolution>" placeholder that is replaced with 256 before loading.
   */
  private void loadImage(ImageView view, String url) {
    ImageLoader.getInstance().displayImage(url.replace("<resolution>", "256"),
        view, MainDrawerActivity.displayOptions);
  }

  /**
   * The request runs on the IO scheduler and delivers on the main thread, so both showExhibit and
   * the error branch may touch views. On failure only the title shows an error message. The
   * subscription is kept so onDestroyView can cancel it.
   */
  private void loadExhibit(int id) {
    exhibitSubscription = ApiFactory.getExhibits()
        .getExhibitById(id)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(exhibitDetail -> showExhibit(exhibitDetail),
            throwable -> titleView.setText(R.string.exhibit_detail_request_error));
  }

  private void updatePlayPauseButtons() {
    if (audioPlayer.isPlaying()) {
      playButton.setVisibility(View.GONE);
      pauseButton.setVisibility(View.VISIBLE);
    } else {
      playButton.setVisibility(View.VISIBLE);
      pauseButton.setVisibility(View.GONE);
    }
  }

  /**
   * Converts milliseconds to m:ss, padding seconds below 10; for example 125000 ms gives 125 s,
   * which is 2 minutes and 5 seconds, shown as "2:05".
   */
  private String formatTime(int totalDuration) {
    Integer totalSeconds = totalDuration / 1000;
    Integer minutes = totalSeconds / 60;
    Integer seconds = totalSeconds % 60;

    return minutes + ":" + (seconds > 9 ? seconds : "0" + seconds);
  }

  /**
   * The seek bar max is the duration in milliseconds, so the player position maps straight onto
   * progress. Progress set here is not a user change, so the seek listener ignores it.
   */
  private void updateSeekProgress() {
    seekBar.setProgress(audioPlayer.getPosition());
    currentTimeView.setText(formatTime(audioPlayer.getPosition()));
    // Reschedules itself; onStop removes the pending callback to end the loop.
    handler.postDelayed(progressUpdater, 50);
  }

  private void showExhibit(ExhibitDetail exhibit) {
    loadImage(exhibitImage, exhibit.image);
    titleView.setText(exhibit.title);
    descriptionView.setText(exhibit.description);
    introView.setText(exhibit.intro);

    youtubePlayer.initialize(exhibit.youtubeVideo, new com.google.android.youtube.player.YouTubePlayer.OnInitializedListener() {
      @Override
      public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider provider,
                    com.google.android.youtube.player.YouTubeInitializationResult errorReason) {
        Toast.makeText(activity, "Не удалось загрузить видео", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider,
                    com.google.android.youtube.player.YouTubePlayer player, boolean wasRestored) {
        // cueVideo loads the video's thumbnail without starting playback.
        player.cueVideo(exhibit.youtubeVideo);
      }
    });

    // Playback starts as soon as the audio is prepared. Only then are the seek range, the total
    // time and the progress loop set up. The completion listener switches the buttons back to the
    // play state.
    audioPlayer = new AudioPlayer(exhibit.audio, new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        mp.start();
        seekBar.setMax(mp.getDuration());
        updatePlayPauseButtons();
        updateSeekProgress();
        mp.setOnCompletionListener(completedPlayer -> {
          updatePlayPauseButtons();
        });

        totalTimeView.setText(formatTime(mp.getDuration()));
      }
    });

    // addReferences only appends, so the adapter is told to redraw afterwards.
    referencesAdapter.addReferences(exhibit.references);
    referencesAdapter.notifyDataSetChanged();
  }


  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    View mainView = inflater.inflate(R.layout.fragment_exhibit_detail, null);
    // setToolbarController configures the toolbar at once, before the other views are looked up.
    setToolbarController(new ToolbarBackHelper((AppCompatActivity) getActivity(), mainView));
    exhibitImage = (ImageView) mainView.findViewById(R.id.iv_toolbar);
    titleView = (TextView) mainView.findViewById(R.id.tv_exhibit_title);
    introView = (TextView) mainView.findViewById(R.id.tv_exhibit_intro);
    descriptionView = (TextView) mainView.findViewById(R.id.tv_exhibit_description);
    // The video fragment goes into the inner container through the child fragment manager, so it
    // lives and dies with this fragment.
    youtubePlayer = com.google.android.youtube.player.YouTubePlayerSupportFragment.newInstance();
    FragmentTransaction transaction =  getChildFragmentManager().beginTransaction();
    transaction.replace(R.id.inner_fragment_video, youtubePlayer);
    transaction.commit();

    RecyclerView referencesList = (RecyclerView) mainView.findViewById(R.id.rv_exhibit_references);
    referencesAdapter = new ReferencesAdapter(activity);
    referencesList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    referencesList.setHasFixedSize(true);
    referencesList.setAdapter(referencesAdapter);

    playButton = (ImageView) mainView.findViewById(R.id.image_audio_play);
    pauseButton = (ImageView) mainView.findViewById(R.id.image_audio_pause);
    seekBar = (SeekBar) mainView.findViewById(R.id.audio_seek);
    currentTimeView = (TextView) mainView.findViewById(R.id.tv_audio_time_1);
    totalTimeView = (TextView) mainView.findViewById(R.id.tv_audio_time_2);

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; a drag also resumes playback and refreshes the buttons. Until the
        // exhibit loads the player is null and drags are ignored.
        if (audioPlayer != null && fromUser) {
          audioPlayer.seekTo(progress);
          audioPlayer.play();
          updatePlayPauseButtons();
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }

    });
    // The play and pause buttons get listeners only if the network is available when the view is
    // created; otherwise tapping them does nothing.
    if (AppUtils.isNetworkAvailable(App.getContext())) {
      playButton.setOnClickListener((v) -> {
        // the player only exists once the exhibit has been loaded
        if (audioPlayer == null) {
          return;
        }
        audioPlayer.play();
        updatePlayPauseButtons();
      });

      pauseButton.setOnClickListener((v) -> {
        if (audioPlayer == null) {
          return;
        }
        audioPlayer.pausePlayback();
        updatePlayPauseButtons();
      });
    }

    return mainView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    menu.clear();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    toolbarController.onMenuItemSelected(item);
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // getInt returns 0 when the argument is absent, which happens only if the fragment was built
    // without newInstance.
    loadExhibit(getArguments().getInt("exhibit_id"));
  }

  public void setToolbarController(BaseToolbar toolbar) {
    toolbarController = toolbar;
    toolbarController.configure();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The drawer stays locked while this screen is resumed and is unlocked again when it pauses.
    activity.unlockDrawer();
  }

  @Override
  public void onResume() {
    super.onResume();
    activity.lockDrawer();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // exhibitSubscription is assigned in onViewCreated, which runs before this for any view that
    // was created.
    exhibitSubscription.unsubscribe();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stops the progress loop before stopping the player, so the loop no longer reads its
    // position.
    handler.removeCallbacks(progressUpdater);
    if (audioPlayer != null) {
      audioPlayer.stop();
    }
  }
}
