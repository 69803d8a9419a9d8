package iak.mobile.model;

import android.content.Context;

/**
 * State shared by the screens and handlers during the app's run: the PIN attempts left and whether
 * the mobile-authentication enrolment is still to be done
 */
public class CommonDataModel {

    private static CommonDataModel instance;

    private int remainingAttempts = 0;
    private boolean enrollmentEnabled = true;

    private CommonDataModel() {
    }

    public static synchronized CommonDataModel getInstance(Context context) {
        if (instance == null) {
            instance = new CommonDataModel();
        }
        return instance;
    }

    public int getRemainingAttempts() {
        return remainingAttempts;
    }

    public void setRemainingAttempts(int remainingAttempts) {
        this.remainingAttempts = remainingAttempts;
    }

    public boolean isEnrollmentEnabled() {
        return enrollmentEnabled;
    }

    public void setEnrollmentEnabled(boolean enrollmentEnabled) {
        this.enrollmentEnabled = enrollmentEnabled;
    }
}
