/*
 * Lists the available languages as rows with a label and a radio button, and switches the app
 * language when a row's button is clicked. getView reuses row views through a RadioViewHolder kept
 * in the view's tag. It checks only the row whose position equals AppState.currentLanguageIndex
 * and remembers that button in selectedButton. A click updates the shared AppState fields and
 * calls localeHelper.setLocale. It then writes the index, language and locale to the private
 * preferences file, notifies the activity and recreates it so the new locale applies. Positions
 * serve as item ids and as the stored language index.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.holders.RadioViewHolder;
import ru.norvolin.gov.visitpeterburg.types.Languages;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class LanguageAdapter extends BaseAdapter{

    private MainActivity activity;
    private List<Languages> languages;
    private LayoutInflater inflater;

    /**
     * The radio button last checked, either by a click or by getView drawing the current row; a
     * click on a different position unchecks it by hand.
     */
    private RadioButton selectedButton;

    private AppUtils localeHelper;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public LanguageAdapter(MainActivity activity, List<Languages> languages) {
        this.activity = activity;
        this.languages = languages;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.localeHelper = new AppUtils(this.activity);
        preferences = this.activity.getSharedPreferences("visitpeterburg_preferences", Activity.MODE_PRIVATE);
        // The editor is created once here and reused by every click in every row.
        editor = preferences.edit();
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, the same number that is stored as current_language_int.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        RadioViewHolder radioViewHolder;

        // A recycled row already carries its holder in its tag, so inflating and the findViewById
        // lookups run only for new rows.
        if (convertView == null){
            convertView = this.inflater.inflate(R.layout.items_settings, parent, false);

            radioViewHolder = new RadioViewHolder();
            radioViewHolder.label = (TextView) convertView.findViewById(R.id.tvSettings);
            radioViewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.rbCheck);
            convertView.setTag(radioViewHolder);
        } else {
            radioViewHolder = (RadioViewHolder) convertView.getTag();
        }

        radioViewHolder.label.setText(languages.get(position).name);

        // A new listener is attached on every bind so it captures this row's final position,
        // replacing the one a recycled view had for another row.
        radioViewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already current skips the uncheck, so its button stays
                // checked.
                if (position != AppState.currentLanguageIndex){
                    if (selectedButton != null) {
                        selectedButton.setChecked(false);
                    }
                }

                // The AppState fields are set before setLocale and the preference writes, because
                // both read their values back from AppState.
                AppState.currentLanguageIndex = position;
                selectedButton = (RadioButton) v;
                AppState.currentLanguageName = languages.get(position).language;
                AppState.currentLocale = languages.get(position).locale;

                localeHelper.setLocale(AppState.currentLanguageName);

                //запомнить выбранный номер языка, код языка приложения и код локали
                editor.putInt("current_language_int", AppState.currentLanguageIndex).commit();
                editor.putString("current_language_app", AppState.currentLanguageName).commit();
                editor.putString("current_language_locale", AppState.currentLocale).commit();

                //пересоздать активность, чтобы применить выбранный язык
                activity.onLanguageChanged();
                // onLanguageChanged is called before recreate, which rebuilds the activity so its
                // views are inflated again under the new locale.
                activity.recreate();

            }
        });

        // Each bind sets the checked state explicitly, because a recycled button would otherwise
        // keep the state of the row it showed before. Example: with index 1 current, positions 0
        // and 2 are unchecked, and position 1 is checked and stored in selectedButton.
        if (AppState.currentLanguageIndex != position) {
            radioViewHolder.radioButton.setChecked(false);
        } else {
            radioViewHolder.radioButton.setChecked(true);

            selectedButton = radioViewHolder.radioButton;
            if (selectedButton != null && radioViewHolder.radioButton != selectedButton){
                selectedButton = radioViewHolder.radioButton;
            }
        }
        return convertView;
    }
}
