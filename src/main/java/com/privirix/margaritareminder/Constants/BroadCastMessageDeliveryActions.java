/*
 * String keys for two delivery kinds: progress dialog and toast.
 */
package com.privirix.margaritareminder.Constants;

public class BroadCastMessageDeliveryActions {
    public static final String progresss_Dialog = "progresss_Dialog";
    public static final String toast = "toast";
}
