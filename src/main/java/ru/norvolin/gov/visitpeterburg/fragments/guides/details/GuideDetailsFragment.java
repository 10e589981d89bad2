/*
 * Shows one guide's details: like and dislike counts with voting, phone, price, languages, themes
 * and photo, plus a booking button and a favourite toggle in the toolbar menu. The guide comes in
 * as a parcelable under the key "item". newInstance puts it there and onCreate reads it back, so the
 * fragment should be built through newInstance. Rating and photo requests go through ApiFactory
 * with a session cookie string built from SessionManager. Their callbacks update both the views
 * and the guide object in the guide field. The favourite icon comes from
 * FavoriteGuideDb, and FavouritesManager toggles it using the guide's JSON string.
 */
package ru.norvolin.gov.visitpeterburg.fragments.guides.details;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.model.guides.GuideListItem;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteGuideDb;
import ru.norvolin.gov.visitpeterburg.utils.FavouritesManager;

public class GuideDetailsFragment extends BaseFragment implements ToolbarOwner {

  private static final String TAG = GuideDetailsFragment.class.getSimpleName();
  private BaseToolbar toolbarHelper;
  private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
  /**
   * The guide being shown, read from the "item" parcelable in onCreate. Rating callbacks change it in
   * place, and toJson sets its image to null.
   */
  GuideListItem guide;

  public GuideDetailsFragment() {}

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reads back what newInstance stored under the same "item" key. Every later step dereferences
    // guide, so a missing key leads to a NullPointerException as soon as the view is built.
    guide = getArguments().getParcelable("item");
  }

    /**
     * View references found once while building the view and reused later by the click and network
     * callbacks.
     */
    TextView thumbUp;
    TextView thumbDown;
    TextView canRate;
    TextView phone;
    TextView priceDetail;
    RecyclerView languagesList;
    RecyclerView themesList;

    ImageView image;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    setHasOptionsMenu(true);
    View view =
        inflater.inflate(R.layout.fragment_guide_details,null);
    // setToolbarHelper keeps the helper and runs its configure step at once. The menu callbacks
    // below rely on this helper being set.
    setToolbarHelper(new GuideToolbarHelper((androidx.appcompat.app.AppCompatActivity) getActivity(), view));
    androidx.appcompat.widget.Toolbar toolbar = view.findViewById(R.id.action_bar);

    toolbar.setTitle(guide.fullname);

      thumbUp = view.findViewById(R.id.thumb_up);
      thumbDown = view.findViewById(R.id.thumb_down);
      phone= view.findViewById(R.id.phone);
      priceDetail= view.findViewById(R.id.price_detail);
      canRate= view.findViewById(R.id.can_rate);
      languagesList= view.findViewById(R.id.lang_rv);
      themesList = view.findViewById(R.id.themes_rv);
      image= view.findViewById(R.id.img);

      thumbUp.setText(String.valueOf(guide.ratePositive));
      thumbDown.setText(String.valueOf(guide.rateNegative));
      // guide.self holds the user's earlier vote. "like" highlights the up thumb and "dislike" the
      // down thumb, case ignored. self must not be null, since equalsIgnoreCase is called on it.
      if (guide.self.equalsIgnoreCase("like")) {
          thumbUp.setCompoundDrawablesWithIntrinsicBounds(null,
                  getActivity().getResources().getDrawable(R.drawable.thumb_upped),
                  null,null);
      }else if (guide.self.equalsIgnoreCase("dislike")){
          thumbDown.setCompoundDrawablesWithIntrinsicBounds(null,
                  getActivity().getResources().getDrawable(R.drawable.thumb_downned),
                  null,null);
      }
      // Any value other than "notstated" counts as already voted, so both thumbs are disabled and
      // the already-voted notice is shown. For example "LIKE" takes this branch, while "notstated"
      // enables both thumbs and hides the notice.
      if (!guide.self.equalsIgnoreCase("notstated")){
          thumbUp.setEnabled(false);
          thumbDown.setEnabled(false);
          canRate.setVisibility(View.VISIBLE);
          canRate.setText(getString(R.string.already_voted));
      }else{
          thumbUp.setEnabled(true);
          thumbDown.setEnabled(true);
          canRate.setVisibility(View.GONE);

      }
      // An up vote sends rate with value 1 for this guide id, passing the session as
      // "sessionid=<id>;". Only a status of exactly "ok" bumps the local count, so 12 becomes 13
      // on screen without a reload. Any other status, including null, shows the generic error
      // toast. Request failures go only to onRateError's log.
      thumbUp.setOnClickListener(v -> {

          subscriptions.add(ApiFactory.getGuides().rate
                  ("sessionid="+SessionManager.getInstance().getSessionId()+";",guide.id,1)
                  .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                  .subscribe(response -> {

                      if(response.status!=null && response.status.equals("ok")) {
                          Toast.makeText(getContext(), R.string.rate_ok, Toast.LENGTH_SHORT).show();
                          guide.ratePositive++;
                          thumbUp.setText(String.valueOf(guide.ratePositive));
                          thumbUp.setCompoundDrawablesWithIntrinsicBounds(null,getActivity().getResources().getDrawable(R.drawable.thumb_upped),
                                  null,null);
                          guide.self = "like";
                          thumbUp.setEnabled(false);
                          thumbDown.setEnabled(false);
                          // Stores the vote and the guide id in the preferences file
                          // "rated_guidguide_themes" (the two literals joined). Each write commits
                          // separately, and a vote for another guide overwrites both keys, so only
                          // the latest vote is kept.
                          activity.getSharedPreferences("rated_guid"+"guide_themes", Context.MODE_PRIVATE).edit().putString("self","like").commit();
                          activity.getSharedPreferences("rated_guid"+"guide_themes", Context.MODE_PRIVATE).edit().putInt("id",guide.id).commit();
                      }else{
                          Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                      }
                  }, this::onRateError));
      });
      thumbDown.setText(String.valueOf(guide.rateNegative));
      // Mirrors the up-vote handler with value -1. It increments rateNegative, switches the
      // down-thumb drawable and stores "dislike".
      thumbDown.setOnClickListener(v -> {

          subscriptions.add(ApiFactory.getGuides().rate
                  ("sessionid="+SessionManager.getInstance().getSessionId()+";",guide.id,-1).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                  .subscribe(response -> {

                      if(response.status!=null && response.status.equals("ok")) {
                          Toast.makeText(getContext(), R.string.rate_ok, Toast.LENGTH_SHORT).show();
                          guide.rateNegative++;
                          thumbDown.setText(String.valueOf(guide.rateNegative));
                          thumbDown.setCompoundDrawablesWithIntrinsicBounds(null,getActivity().getResources().getDrawable(R.drawable.thumb_downned),
                                  null,null);
                          guide.self = "dislike";
                          thumbUp.setEnabled(false);
                          thumbDown.setEnabled(false);
                          activity.getSharedPreferences("rated_guid"+"guide_themes", Context.MODE_PRIVATE).edit().putString("self","dislike").commit();
                          activity.getSharedPreferences("rated_guid"+"guide_themes", Context.MODE_PRIVATE).edit().putInt("id",guide.id).commit();
                      }else{
                          Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                      }
                  }, this::onRateError));
      });

      phone.setText(guide.phone_for_publication);
      // Opens the dialer with "tel:" plus the published number rather than placing a call. If no
      // app handles ACTION_DIAL, the exception is only printed and the user sees nothing.
      phone.setOnClickListener(v->{
          try {
              Intent callIntent = new Intent(Intent.ACTION_DIAL);
              callIntent.setData(Uri.parse("tel:"+guide.phone_for_publication));
              getActivity().startActivity(callIntent);
          } catch (ActivityNotFoundException activityException) {
              activityException.printStackTrace();
          }
      });

      // The price comes from guide.booking, so booking must be non-null here.
      priceDetail.setText(guide.booking.pricePerHour);
      TextView btnBook = view.findViewById(R.id.btn_book_guide);
      // Opens BookingFormFragment for this same guide object through the activity's openFragment,
      // with the flags false, true, false.
      btnBook.setOnClickListener(v->{
          activity.openFragment(
                  BookingFormFragment.newInstance(guide),
                  false, true, false);
      });

      // Both lists use a TextLayoutManager and a TitleListAdapter. The adapter renders the title
      // of each element in the given list.
      languagesList.setLayoutManager(new TextLayoutManager());

      languagesList.setAdapter(new TitleListAdapter(guide.languages));

      themesList.setLayoutManager(new TextLayoutManager());
      themesList.setAdapter(new TitleListAdapter(guide.themes));

      image.setImageBitmap(guide.image);

      // When the guide carries no bitmap, its photo is fetched by guide id, with the id turned
      // into a string. The response's getResult is passed on, and each element x that arrives has
      // x.getPhoto() decoded as Base64 into the image view. Any failure in that chain shows the
      // generic error toast.
      if (guide.image==null) {
          String sessionId = "sessionid=" + SessionManager.getInstance().getSessionId() + ";";
          subscriptions.add(ApiFactory.getGuides().getPhotos(sessionId,guide.id.toString())
                  .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                  .flatMap(
                          photoObj -> rx.Observable.from(photoObj.getResult())
                  ).subscribe(x->{image.setImageBitmap(AppUtils.decodeBase64Image(x.getPhoto()));},
                  throwable -> showErrorToast()));
      } else {
          image.setImageBitmap(guide.image);
      }

    return view;
  }

    /**
     * Rating request failures are only logged under TAG. Unlike a non-"ok" status, they show no
     * toast.
     */
    private void onRateError(Throwable e) {
      Log.e(TAG, "onRateError: ", e );
    }

    /**
     * Used when the photo load fails. It uses the activity as its context and the generic error
     * string.
     */
    private void showErrorToast() {
        Toast.makeText(activity, getString(R.string.error),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The helper rebuilds the menu by clearing it and inflating the favourite menu. The favourite
     * icon then shows ic_fav when hasGuide finds this guide id, and ic_fav_off otherwise.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    toolbarHelper.inflateMenu(menu, inflater);

    boolean isFav = FavoriteGuideDb.hasGuide(activity, guide.id);

    MenuItem item = menu.findItem(R.id.action_fav);
    item.setIcon(isFav ? R.drawable.ic_fav : R.drawable.ic_fav_off);
  }

  /**
   * configure runs on every assignment, so setting a helper also applies its toolbar setup.
   */
  public void setToolbarHelper(BaseToolbar toolbarHelper) {
    this.toolbarHelper = toolbarHelper;
    this.toolbarHelper.configure();
  }

  /**
   * Packs the guide under "item", the key onCreate reads back. The two keys must match.
   */
  public static GuideDetailsFragment newInstance(GuideListItem item) {
    GuideDetailsFragment fragment = new GuideDetailsFragment();
    Bundle args = new Bundle();
    args.putParcelable("item", item);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Unlocks the activity's drawer after the superclass call. onResume below is the counterpart that
   * locks it again.
   */
  @Override public void onPause() {
    super.onPause();
    activity.unlockDrawer();
  }

  /**
   * The favourite item toggles the stored guide id with its JSON and hands the MenuItem over so
   * its icon can follow. Every other item goes to the toolbar helper. The superclass result is
   * returned in both cases.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case R.id.action_fav:
        FavouritesManager.toggleFavourite((MainActivity) activity, guide.id, toJson(guide), item);
        break;
      default:
        toolbarHelper.onMenuItemSelected(item);
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Sets image to null on the object passed in, not on a copy, before handing it to Gson's toJson.
   * The returned string therefore never includes the bitmap, and the guide on screen no longer
   * holds it afterwards.
   */
  private String toJson(GuideListItem item) {
    item.image = null;
    return new com.google.gson.Gson().toJson(item, GuideListItem.class);
  }

  @Override public void onResume() {
    super.onResume();
    activity.lockDrawer();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    subscriptions.clear();
  }
}
