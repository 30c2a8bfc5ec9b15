/*
 * Single-method listener contract; onReminderListChanged carries no data about the change.
 */
package com.privirix.margaritareminder.Interfaces;

public interface IManagerReminderEvents {
    void onReminderListChanged();
}
