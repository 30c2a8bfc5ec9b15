/*
 * Single-method callback contract; notifyUpdate is invoked without passing any data.
 */
package com.privirix.margaritareminder.Interfaces;

public interface IMainActivityListRequiredUpdate {
    void notifyUpdate();
}
