/*
 * AsyncTask wrapper that runs one Callable on a background thread and an optional second one on
 * the UI thread after the first ends. The execution params are ignored and the background
 * Callable's Integer result is discarded. Exceptions from either Callable are caught and their
 * message is printed to standard output.
 */
package com.privirix.margaritareminder.Utils;

import android.os.AsyncTask;

import java.util.concurrent.Callable;

public final class GenericThread  extends AsyncTask<String, String, String> {
    private Callable<Integer> methodToExecute = null;
    private Callable<Integer> methodToExecuteOnPost = null;

    public GenericThread(Callable<Integer> _methodToExecute){
        methodToExecute = _methodToExecute;
    }

    public GenericThread(Callable<Integer> _methodToExecute, Callable<Integer> _methodToExecuteOnPost){
        methodToExecute = _methodToExecute;
        methodToExecuteOnPost = _methodToExecuteOnPost;
    }

    /**
     * AsyncTask skips this step after a cancel, so a cancelled task never runs the second
     * Callable.
     */
    @Override
    protected void onPostExecute(String result) {
        if (methodToExecuteOnPost == null) return;

        try {
            methodToExecuteOnPost.call();
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
    }

    @Override
    protected String doInBackground(String... params) {
        if (methodToExecute == null) return null;

        try {
            methodToExecute.call();

        }
        catch(Exception e){
            System.out.print(e.getMessage());
        }
        return null;
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);

    }
}
