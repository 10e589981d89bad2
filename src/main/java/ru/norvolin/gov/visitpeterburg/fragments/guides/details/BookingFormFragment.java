/*
 * Shows a booking form for the guide passed in the arguments and sends the entered start and end
 * times, phone and notes as a booking request. onCreate reads the guide, and onCreateView wires
 * the views and connects both date rows to one shared picker dialog. That picker writes formatted
 * text into the start or end view. submitBooking validates the form, converts the texts and calls
 * the guides API off the main thread, and handleBookingResponse reports the outcome on the main
 * thread.
 */
package ru.norvolin.gov.visitpeterburg.fragments.guides.details;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.model.guides.GuideListItem;
import ru.norvolin.gov.visitpeterburg.model.guides.StatusResponse;

public class BookingFormFragment extends BaseFragment implements ToolbarOwner {

    private LinearLayout bookButton;

    /**
     * Holds the start, end, phone and notes views; each one must be non-empty for validateForm to
     * pass.
     */
    private List<TextView> requiredFields;
    private GuideListItem guide;

    /**
     * A single instance serves both date rows; its mode, set just before show, decides which view
     * receives the chosen value.
     */
    private final DateTimePickerFragment dateTimePicker = new DateTimePickerFragment();
    TextView startDateView;
    TextView endDateView;
    EditText notesInput;
    EditText phoneInput;

    private String getText(TextView textView) {
        return textView.getText().toString();
    }

    /**
     * The guide travels as a Parcelable under "BOOK_GUIDE", the key that onCreate reads back, so
     * it is restored whenever the fragment is recreated from its arguments.
     */
    public static BookingFormFragment newInstance(GuideListItem guide) {
        BookingFormFragment fragment = new BookingFormFragment();
        Bundle args = new Bundle();
        args.putParcelable("BOOK_GUIDE", guide);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the main thread for both success and error. Only a status string equal to "ok"
     * counts as success; anything else shows the error toast and leaves the form open.
     */
    private void handleBookingResponse(StatusResponse status) {
        // A null status means the request failed.
        if (status != null && status.status.equals("ok"))
        {
            // The button is disabled so that a tap arriving before the back navigation finishes
            // cannot send the same booking again.
            bookButton.setClickable(false);
            Toast.makeText(activity, R.string.guide_book_success, Toast.LENGTH_LONG).show();
            activity.onBackPressed();
        }
        else
        {
            Toast.makeText(activity, R.string.guide_book_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns the picker's day.month.year, hour:minute text into year-month-day hour:minute with the
     * seconds fixed at 00. Any text that does not match the read pattern, including an empty
     * string, ends in a ParseException.
     */
    private String convertDate(String date) throws ParseException {
        DateFormat readFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault());
        DateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.getDefault());

        try {
            return writeFormat.format(readFormat.parse(date));
        } catch (ParseException e) {
            throw new ParseException("Cant create request string", 1);
        }
    }

    /**
     * Checks every field before returning rather than stopping at the first failure, so all empty
     * fields show their errors at once.
     */
    private boolean validateForm() {
        boolean valid = true;
        for (TextView field : requiredFields) {
            if (getText(field).isEmpty()) {
                field.setError(getString(R.string.guide_booking_field_empty));
                valid = false;
            } else {
                field.setError(null);
            }
        }
        // An empty phone gets both errors in turn; this one is set last, so it is the message the
        // user sees.
        if (!isPhoneValid()) {
            phoneInput.setError(getString(R.string.guide_booking_phone_error));
            valid = false;
        }
        return valid;
    }

    private void submitBooking() {
        if (validateForm()) {
            String start = "";
            String end = "";
            try {
                start = convertDate(startDateView.getText().toString());
                end = convertDate(endDateView.getText().toString());
            } catch (ParseException e) {
                Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
            String phone = phoneInput.getText().toString();
            String notes = notesInput.getText().toString();
            // Uses the session email when the username is blank or contains only whitespace.
            String fullname = SessionManager.getInstance().getUsername().trim().isEmpty()
                    ? SessionManager.getInstance().getEmail()
                    : SessionManager.getInstance().getUsername();
            // The session id is sent as a "sessionid=<id>;" string and the status as "new". The
            // result is delivered on the main thread, which the toasts and view changes require,
            // and any error is mapped to a null status.
            ApiFactory.getGuides()
                    .book("sessionid=" + SessionManager.getInstance().getSessionId() + ";", guide.id, fullname, phone, start,
                            end, notes, "new")
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::handleBookingResponse, error -> handleBookingResponse(null));
        }
    }

    /**
     * Accepts "+7" followed by exactly ten digits, twelve characters in all; spaces, dashes,
     * brackets or a leading 8 all fail.
     */
    private boolean isPhoneValid() {
        return getText(phoneInput)
                .matches("^\\+7[0-9]{10}$");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_booking_form, null);

        // The form brings its own toolbar; making it the support action bar lets taps on the up
        // arrow reach onOptionsItemSelected.
        Toolbar toolbar = rootView.findViewById(R.id.action_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);

        ((TextView) rootView.findViewById(R.id.tv_guide_name)).setText(guide.fullname);

        startDateView = rootView.findViewById(R.id.btn_booking_date_start);
        endDateView = rootView.findViewById(R.id.btn_booking_date_end);

        notesInput = rootView.findViewById(R.id.et_booking_notes);
        phoneInput = rootView.findViewById(R.id.et_booking_number);

        requiredFields.add(startDateView);
        requiredFields.add(endDateView);
        requiredFields.add(phoneInput);
        requiredFields.add(notesInput);

        // The picker writes straight into these two views, so they must be set before either date
        // row can be tapped.
        dateTimePicker.setStartView(startDateView);
        dateTimePicker.setEndView(endDateView);

        bookButton = rootView.findViewById(R.id.btn_book_guide);
        bookButton.setOnClickListener((l) -> {
            submitBooking();
        });

        LinearLayout dateStartLayout = rootView.findViewById(R.id.date_start_layout);
        LinearLayout dateEndLayout = rootView.findViewById(R.id.date_end_layout);

        dateStartLayout.setOnClickListener((l) -> {
            // Mode 0 makes onTimeSet fill the start view; both rows show the same instance under
            // the tag "tag".
            dateTimePicker.setMode(0);
            dateTimePicker.show(getActivity().getSupportFragmentManager(), "tag");
        });

        dateEndLayout.setOnClickListener((l) -> {
            dateTimePicker.setMode(1);
            dateTimePicker.show(getActivity().getSupportFragmentManager(), "tag");
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The menu was cleared, so the up arrow is in practice the only item, and it goes back.
        getActivity().onBackPressed();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.lockDrawer();
        // The list must exist before onCreateView adds fields to it.
        requiredFields = new ArrayList<>();
        // The guide must be read here because onCreateView uses guide.fullname.
        guide = getArguments().getParcelable("BOOK_GUIDE");
    }


    /**
     * Works as a two-step picker: the date dialog's callback stores the date and opens a time
     * dialog, and the time callback combines both into one text. The year, month and day fields
     * carry the date between the two callbacks.
     */
    public static class DateTimePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

        private TextView startView;
        private TextView endView;

        private int year;
        private int month;
        private int day;

        /**
         * A value of 0 writes to the start view and 1 to the end view; any other value writes
         * nothing.
         */
        private int mode = 0;

        public void setEndView(TextView endView) {
            this.endView = endView;
        }

        public void setStartView(TextView startView) {
            this.startView = startView;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int d_year = c.get(Calendar.YEAR);
            int d_month = c.get(Calendar.MONTH);
            int d_day = c.get(Calendar.DAY_OF_MONTH);


            return new DatePickerDialog(getActivity(), this, d_year, d_month, d_day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
            // The time dialog opens at 01:01 in 24-hour mode, not at the current time.
            TimePickerDialog tpd = new TimePickerDialog(getActivity(), this, 1, 1, true);
            tpd.show();
        }

        public void onTimeSet(TimePicker view, int hour, int minute) {
            if (this.startView != null && endView != null) {
                Calendar c = Calendar.getInstance();
                c.set(this.year, this.month, this.day, hour, minute);
                // Uses the same pattern that convertDate reads, so the text written here is
                // exactly what submitBooking later converts.
                DateFormat df = new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.FRENCH);
                switch (mode) {
                    case 0:
                        startView.setText(df.format(c.getTime()));
                        break;
                    case 1:
                        endView.setText(df.format(c.getTime()));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
