/*
 * Shows one event's card. The event's JSON is loaded by eventId on a background task, the card's
 * views are filled from it, and tap handlers are wired up for phone, site, mail, map, text size
 * and sharing. onActivityCreated builds EventViews before it starts LoadEventDetailsTask, so
 * onPostExecute has views to write into. The task replaces the event field and reads the eventId
 * and downloader held on the fragment. The toolbar presenter is set in onCreateView, and its menu
 * shows the favourite state of the event held at that moment. onPause locks the drawer and
 * onDestroyView unlocks it.
 */
package ru.norvolin.gov.visitpeterburg.fragments.events;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.FavouriteBackToolbar;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.fragments.ObjectMapFragment;
import ru.norvolin.gov.visitpeterburg.types.EventCard;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.FavouritesManager;
import ru.norvolin.gov.visitpeterburg.utils.MapMarkerPlacer;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteDb;

public class EventCardFragment extends BaseFragment implements ToolbarOwner {

	/**
	 * Kept so onDestroyView can cancel a load that is still running.
	 */
	private LoadEventDetailsTask loadDetailsTask;//Объект с таском по загрузке

	/**
	 * Made in onCreateView, before onActivityCreated starts the task that downloads through it.
	 */
	private AppUtils downloader;
	private BaseToolbar presenter;
	/**
	 * An empty EventCard is held until the download succeeds, then the parsed one replaces it; the
	 * menu and click handlers read whichever is current.
	 */
	private EventCard event;
	private String tag="fragment_card_info_events";
	EventViews views;

	AlertDialog.Builder dialogBuilder;

	/**
	 * Holds the request URL the task last built from the locale and eventId.
	 */
	String url;

	public static String lastUrl;
	/**
	 * Type key used for favourites, and passed by EventCategoryFragment when it opens a card.
	 */
	public static String type="events";

	/**
	 * Set by whoever opens the card, and saved and restored through the instance state under "id".
	 */
	public int eventId;


	/**
	 * Opens the object map centred on the event's place at zoom 15, passing the place as a
	 * serializable "TourObject" argument.
	 */
	private void openMap() {
		Fragment fr = new ObjectMapFragment();
		Bundle b = new Bundle();
		b.putFloat("ZOOM",15);
		b.putString("TITLE",event.name);
		b.putSerializable("TourObject", event.tourObject);
		fr.setArguments(b);
		activity.openFragment(fr,true,false,false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		downloader = new AppUtils(activity);
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_card_event,
				null);
		// setPresenter configures the presenter at once, so it is ready before onCreateOptionsMenu
		// inflates its menu.
		setPresenter(new FavouriteBackToolbar((AppCompatActivity)getActivity(), view));
		return view;

	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		presenter.inflateMenu(menu, inflater);
		MenuItem favItem = menu.findItem(R.id.action_fav);
		// The icon reflects whichever event is held when the menu is built, looked up by its id
		// and the "events" type.
		boolean isFav = FavoriteDb.isFavorite(activity,event.id,type);
		favItem.setIcon(isFav?R.drawable.ic_fav:R.drawable.ic_fav_off);
	}

	public void setPresenter(BaseToolbar presenter) {
		this.presenter = presenter;

		this.presenter.configure();

	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// cancel(true) means onPostExecute will not run against a destroyed view; the drawer is
		// unlocked because onPause locked it.
		if(loadDetailsTask !=null)
			loadDetailsTask.cancel(true);
		loadDetailsTask =null;
		activity.unlockDrawer();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		// eventId is set by the opener, not kept by the framework, so on restore it is taken back
		// from the saved bundle; the locale is restored too because the request URL is built from it.
		if (savedInstanceState != null) {
			AppState.currentLocale = savedInstanceState.getString("lang");
			eventId = savedInstanceState.getInt("id");
		}
		new MapMarkerPlacer(activity);
		// EventViews must exist before the task starts, since onPostExecute writes into them.
		views = new EventViews(getView());

		// A card kept across view recreation is reused; otherwise an empty EventCard is held so
		// the menu and listeners have an object until the load ends.
		if(event==null)
			event = new EventCard();
		loadDetailsTask = new LoadEventDetailsTask();
		loadDetailsTask.execute();

		setupListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==R.id.action_fav){
			MainActivity mainActivity =  (MainActivity) activity;
			// Flips the favourite entry for the held event's id, name and image under the "events"
			// type, handing the menu item over as well.
			FavouritesManager.toggleFavouriteItem(mainActivity,event.id,type,event.name,event.image,item);
		}else{
			presenter.onMenuItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();activity.lockDrawer();
	}

	/**
	 * Holds the card's views; the text fields come from the fragment's root, and the date,
	 * address, contact and header image views are looked up on getView().
	 */
	public class EventViews {

		TextView day, month, weekday;
		TextView intro, title;
		TextView description;
		TextView dates;
		ImageView searchImage;
		ImageView addressImage;
		TextView addressName, addressAddress, phone,web, mail;
		View mailBlock, addressBlock;

		public EventViews(View root) {
			this.description       = (TextView)  root.findViewById(R.id.e_desc);
			// LinkMovementMethod makes links inside the HTML description tappable.
			this.description.setMovementMethod(LinkMovementMethod.getInstance());
			this.intro       = (TextView)  root.findViewById(R.id.e_intro);
			this.title       = (TextView)  root.findViewById(R.id.e_title);
			if(AppState.boldFont) {
				this.title.setTypeface(MainActivity.boldTypeface);
			}

			searchImage   = (ImageView) getView().findViewById(R.id.searchAB);
			this.day       = (TextView)  getView().findViewById(R.id.day);
			this.month       = (TextView)  getView().findViewById(R.id.month);
			this.weekday       = (TextView)  getView().findViewById(R.id.weekday);
			this.dates       = (TextView)  getView().findViewById(R.id.e_dates);

			addressImage   = (ImageView)  getView().findViewById(R.id.e_address_img);
			addressName       = (TextView)  getView().findViewById(R.id.e_addr_name);
			addressAddress= (TextView)  getView().findViewById(R.id.e_addr_addr);
			phone       = (TextView)  getView().findViewById(R.id.e_phone);
			web       = (TextView)  getView().findViewById(R.id.e_web);

			addressBlock   = getView().findViewById(R.id.e_addr);

			mail       = (TextView)  getView().findViewById(R.id.e_mail);
			mailBlock   = getView().findViewById(R.id.e_mail_block);

			// Puts the shown text into a tel: URI; ACTION_DIAL only opens the dialer with it, and
			// a device with no dialer just logs the error.
			phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL);

						intent.setData(Uri.parse("tel:" + phone.getText().toString()));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});

			// The site text is used as-is as the URI; an address no app opens is only logged.
			web.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web.getText().toString()));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});

			// Composes a mail to the shown text through a mailto: URI; if no app handles it, the
			// error is only logged.
			mail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+mail.getText().toString()));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});


		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the id and locale so onActivityCreated can rebuild the same request after
		// recreation.
		outState.putInt("id",eventId);
		outState.putString("lang", AppState.currentLocale);
	}

	/**
	 * Parses the event and then loads its place's image synchronously, both off the main thread,
	 * so both are ready when onPostExecute fills the views.
	 */
	class LoadEventDetailsTask extends AsyncTask<Void, Void, Boolean> {

		Bitmap tourObjectImage;
		@Override
		protected Boolean doInBackground(Void... params) {
			try{

				// Built as base, prefix, locale, events path and then the id, so eventId 42 makes
				// the URL end in the events path followed by 42.
				url = ApiEndpoints.baseUrl+ApiEndpoints.apiPrefix+ AppState.currentLocale+ApiEndpoints.eventsPath+eventId;
				String data = downloader.loadWithCache(url, 5);
				Log.i(tag+" url", ApiEndpoints.baseUrl+ApiEndpoints.apiPrefix+ AppState.currentLocale+ApiEndpoints.eventsPath+eventId);
				// Replaces the fragment's event from the worker thread; onPostExecute reads it
				// afterwards on the main thread.
				event = new EventCard(new JSONObject(data));

				// The path holds a <resolution> token, set to 256 here for the small address image
				// (the header uses 640), and is joined to the base URL with a slash.
				String img = ApiEndpoints.baseUrl+"/"+event.tourObject.image.replace("<resolution>", "256");

				// loadImageSync blocks until the bitmap arrives, which this method can afford
				// because it runs off the main thread.
				tourObjectImage = activity.imageLoader.loadImageSync(img, MainDrawerActivity.displayOptions);
				return true;
			}catch (Exception e) {
				Log.d(tag, "Exception in doInBackground in DownloaderWorker. Message: "+e.getMessage());
				e.printStackTrace();
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean dataLoaded) {
			// All filling happens in one try block, so the first field that throws stops the rest
			// of the filling and is only logged.
			try{
				dialogBuilder = new AlertDialog.Builder(activity);
				views.description.setText(Html.fromHtml(event.description));
				views.title.setText(Html.fromHtml(event.name));
				activity.imageLoader.displayImage(ApiEndpoints.baseUrl + "/" + event.image.replace("<resolution>", "640"), views.searchImage, MainDrawerActivity.displayOptions);
				views.day.setText(event.date.day+"");
				views.month.setText(event.date.month);
				views.weekday.setText(event.date.weekday);

				// date_to may arrive as the text "null"; then only date_from is shown, otherwise
				// the two are joined with " - ".
				String s = (event.date.date_to.equals("null"))?"":" - "+event.date.date_to;

				views.dates.setText(event.date.date_from+s);

				views.intro.setText(Html.fromHtml(event.intro));

				// Rounds the downloaded place image for the address row.
				Bitmap bm =AppUtils.getCircularBitmap(tourObjectImage,35);
				views.addressImage.setImageBitmap(bm);
				views.addressAddress.setText(event.tourObject.address);
				views.addressName.setText(event.tourObject.name);

				views.phone.setText(event.phone);
				views.web.setText(event.site);
				// An empty email hides the whole mail block; otherwise the address is filled in
				// and the block made visible.
				if(event.email.equals("")){
					views.mailBlock.setVisibility(View.GONE);
				}else{
					views.mail.setText(event.email);
					views.mailBlock.setVisibility(View.VISIBLE);
				}
				views.addressBlock.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the place's own section, whose type is the place type plus "s", so
						// type "place" becomes "places".
						AppUtils.openSection((MainActivity)activity,event.tourObject.id, event.tourObject.type+"s",0,event.tourObject.name);
					}
				});
			} catch(Exception e) {
				Log.v("FragmentCardInfoEvents", "  onPostExecute");
				e.printStackTrace();
			}
		}
	}


	/**
	 * Must run after views is built, because the text-size toggle reads views.description.
	 */
	void setupListeners(){
		getView().findViewById(R.id.map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});

		// toggles the text between the normal and the enlarged size
		getView().findViewById(R.id.aa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The size is read in px and converted to sp. Exactly 15 sp counts as normal, so
				// both texts grow to 20 sp; any other size resets them to 16 sp for the intro and
				// 15 sp for the description.
				float sz = views.description.getTextSize();
				double ssp = AppUtils.pxToSp(activity,sz);
				if(ssp==15){
					views.intro.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
					views.description.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				}else{
					views.intro.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
					views.description.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
				}

			}
		});

		getView().findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares by this card's eventId.
				AppUtils.shareLink(activity,"event",eventId+"");
			}
		});
	}
}
