/*
 * Turns a Gender value into its full localized label from app resources, giving an empty string
 * for null.
 */
package ru.briredor.client.tools;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.Gender;

public class GenderFormatHelper {

    public static String formatOrEmptyIfNull(Gender gender) {
        if (gender == null) return "";
        if (gender == Gender.Male) return MApp.getApp().getString(R.string.gender_male_full);
        if (gender == Gender.Female) return MApp.getApp().getString(R.string.gender_female_full);
        // Reached only by a Gender constant other than Male or Female.
        throw new RuntimeException("Invalid gender " + gender);
    }

}
