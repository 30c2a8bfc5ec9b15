/*
 * Integer codes that identify activity requests and their results, gallery and camera image picks,
 * and the ask-user activity's outcomes.
 */
package com.privirix.margaritareminder.Constants;

public class ConstActivityResultCodes {
    /**
     * HOME_PRESS is negative, so it cannot collide with any of the positive codes defined here.
     */
    public final static int HOME_PRESS = -999;
    public final static int MAIN_RESULT_PATH_SELECT_CODE = 20;
    public final static int SETTINGSACTIVITY_RESULT_FILE_SELECT_CODE = 10;

    //Constants to identify the actions to perform in custom activities, and return result to MainActivity
    public final static int ABMREMINDERACTIVITY_CODE = 1000;
    public final static int ABMREMINDERACTIVITY_RESULT_REMOVE = 2;
    public final static int PREVIMAGEACTIVITY_CODE = 1020;
    public final static int PREVIMAGEACTIVITY_RESULT_OK = 1;
    /**
     * The two REMOVE results share the value 2, so a result code only has meaning together with
     * its request code.
     */
    public final static int PREVIMAGEACTIVITY_RESULT_REMOVE = 2;
    public final static int SETTINGSACTIVITY_CODE = 1030;
    public final static int HELPACTIVITY_CODE = 1040;
    public final static int ADVANCEDREMINDERSCHEDULE_CODE = 1010;

    public final static int PICK_IMAGE = 2000;
    public final static int PICK_IMAGE_CAM = 3000;

    public final static int ASKUSERACTIVITY_CODE = 4000;
    public final static int ASKUSERACTIVITY_OK = 4010;
    public final static int ASKUSERACTIVITY_CLOSE = 4020;
}
