/*
 * Finds the emergency and tour buttons by id in a given root view. PhonesActivity clicks them
 * again after a permission is granted.
 */
package ru.norvolin.gov.visitpeterburg.activities.phones.view;

import android.view.View;
import android.widget.Button;

import ru.norvolin.gov.visitpeterburg.R;

public class PhonesForm {

    public Button emergencyButton, tourButton;

    public PhonesForm(View view) {

        emergencyButton = view.findViewById(R.id.emergency_button);
        tourButton = view.findViewById(R.id.tour_button);
    }
}
