/*
 * Holds the profile name parts that Gson fills from the first, last and patronymic name keys.
 */
package ru.norvolin.gov.visitpeterburg.activities.auth.model.session;

import com.google.gson.annotations.SerializedName;

public class FullName {
    @SerializedName("first_name")
    String firstName;

    @SerializedName("last_name")
    String lastName;

    @SerializedName("patronymic_name")
    String patronymicName;
}
