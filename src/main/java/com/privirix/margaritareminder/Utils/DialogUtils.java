/*
 * Static helpers that build and show Android dialogs: single-button help and information alerts, a
 * continue/cancel confirmation, a wait dialog that runs alongside background work, a progress
 * dialog the caller dismisses, and a single-choice list. Each helper builds a new dialog from the
 * given Context and shows it at once, and no helper keeps state between calls. Where a button
 * callback may be null, the helpers fall back to an empty listener. A tap on an AlertDialog button
 * also closes the dialog.
 */
package com.privirix.margaritareminder.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.privirix.margaritareminder.R;

/*
Dialogutils:
    > Alert de forma estática
 */

public class DialogUtils {

    /* Muestra un aviso de ayuda */
    public static void ShowDialogHelp(Context c, String title, String msg, String btnCaption){
        AlertDialog alertDialog = new AlertDialog.Builder(c).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);

        alertDialog.setIcon(R.drawable.ic_help_outline_black_24dp);

        // The empty listener leaves the button only its default job of closing the dialog; this
        // help dialog stays cancelable, so back also closes it.
        alertDialog.setButton(btnCaption, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /* Muestra una información */
    public static void ShowDialogInformation(Context c, String title, String msg, String btnCaption){
        AlertDialog alertDialog = new AlertDialog.Builder(c).create();
        alertDialog.setTitle(title);
        // Unlike the help dialog, back cannot close this one, so its button is the way to dismiss
        // it.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(msg);

        alertDialog.setIcon(R.drawable.ic_information);

        alertDialog.setButton(btnCaption, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    public static void ShowDialogInformation(Context c, String title, String msg, String btnCaption, DialogInterface.OnClickListener onOkEvent ){
        AlertDialog alertDialog = new AlertDialog.Builder(c).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setIcon(R.drawable.ic_information);
        // A null onOkEvent falls back to an empty listener, so the button still just closes the
        // dialog.
        if (onOkEvent != null ){
            alertDialog.setButton(btnCaption, onOkEvent);
        } else {
            alertDialog.setButton(btnCaption, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        // Showing Alert Message
        alertDialog.show();

    }

    /**
     * This dialog can only be left through its buttons: continue runs onOkEvent, or does nothing
     * if it is null, and cancel only closes it.
     */
    public static void ShowDialogCancelContinue(Context c, String title, String msg, String caption_cancel, String caption_continue, DialogInterface.OnClickListener onOkEvent) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false);
        alertDialogBuilder.setIcon(R.drawable.ic_warning);

        if (onOkEvent != null){
            alertDialogBuilder.setPositiveButton(caption_continue,onOkEvent);
        } else {
            alertDialogBuilder.setPositiveButton(caption_continue,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {

                }
            });
        }

        alertDialogBuilder.setNegativeButton(caption_cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // show it
        alertDialog.show();

    }

    /**
     * Shows a buttonless, non-cancelable dialog and runs method.onClick(null, 1) on a new thread.
     * The handler then dismisses the dialog on the thread that called this method. method
     * therefore receives no dialog, runs off the calling thread and must not touch views directly.
     */
    public static void ShowDialogInformation(Context c,String title, String msg,  final DialogInterface.OnClickListener method){
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(c).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setIcon(R.drawable.ic_information);


        alertDialog.show();
        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called from a thread that has one, normally the UI thread; dismiss then runs there.
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message mesg)
            {
                alertDialog.dismiss();
                super.handleMessage(mesg);
            }
        };


        new Thread() {
            public void run() {
                method.onClick(null, 1);
                // The message is sent only after onClick returns, which keeps the dialog open for
                // as long as the work runs.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Non-cancelable wait dialog with its description cleared; the caller keeps the returned
     * Dialog and must dismiss it.
     */
    public static Dialog showDialogProgress (Context context){
        final Dialog dlg = new Dialog(context);
        dlg.setContentView(R.layout.dlg_wait);
        dlg.setTitle("");
        dlg.setCancelable(false);
        TextView desc = dlg.findViewById(R.id.txtWaitDesc);
        desc.setText("");

        dlg.show();
        return  dlg;
    }

    public static void showDialogListRadioButton(Context context, int selectedIndex, String title, String[] data, final DialogInterface.OnClickListener onClickCallBackOk){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(title);
        // selectedIndex marks the preselected row, and -1 leaves none checked. Each tap passes the
        // row index as which to the callback and then closes the dialog, so there is no OK button
        // and one tap settles the choice.
        alertDialogBuilder.setSingleChoiceItems(data, selectedIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (onClickCallBackOk != null)
                    onClickCallBackOk.onClick(dialog, which);

                dialog.dismiss();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
