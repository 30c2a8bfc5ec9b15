/*
 * Runs the main reminder screen: one ListView shows all, daily, monthly or annual reminders, and
 * AdapterManager swaps between four adapters fed from ManageReminders. A tap opens
 * ABMReminderActivity to edit, the add button opens it empty, and onActivityResult saves the
 * result, reschedules its alarm through AlarmTimer and redraws the list. A long click enters a
 * multi-select mode that swaps the add button for delete and unselect buttons. Counts, limits,
 * sort order and last-run dates live in the AppConfigFile preferences. Bulk delete, import, export
 * and file cleanup run through GenericThread, and they report progress back through a broadcast
 * receiver. When started from a notification, the activity only opens the editor and finishes once
 * it returns.
 */
package com.privirix.margaritareminder;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.privirix.margaritareminder.Constants.BroadCastActions;
import com.privirix.margaritareminder.Constants.BroadCastMessageDeliveryActions;
import com.privirix.margaritareminder.Constants.CommonConst;
import com.privirix.margaritareminder.Constants.ConstActivityResultCodes;
import com.privirix.margaritareminder.Constants.ConstSharedPreferences;
import com.privirix.margaritareminder.Constants.ExtraNames;
import com.privirix.margaritareminder.Core.Adapters.AdapterManager;
import com.privirix.margaritareminder.Core.Adapters.ReminderAdapterAll;
import com.privirix.margaritareminder.Core.Adapters.ReminderAdapterAnnual;
import com.privirix.margaritareminder.Core.Adapters.ReminderAdapterDaily;
import com.privirix.margaritareminder.Core.Adapters.ReminderAdapterMonthly;
import com.privirix.margaritareminder.Core.AlarmTimer;
import com.privirix.margaritareminder.Core.Interoperability;
import com.privirix.margaritareminder.Core.ManageReminders;
import com.privirix.margaritareminder.Core.PermissionValidation;
import com.privirix.margaritareminder.Core.StartupService;
import com.privirix.margaritareminder.Core.UI.IFlipOn;
import com.privirix.margaritareminder.Core.UI.ViewUIPagerEfectBuilder;
import com.privirix.margaritareminder.Entities.Enums;
import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Interfaces.IItemReminderListChange;
import com.privirix.margaritareminder.Interfaces.IMainActivityListRequiredUpdate;
import com.privirix.margaritareminder.Interfaces.IManagerReminderEvents;
import com.privirix.margaritareminder.Utils.AdMobUtils;
import com.privirix.margaritareminder.Utils.AppConfigFile;
import com.privirix.margaritareminder.Utils.AppUtils;
import com.privirix.margaritareminder.Utils.CommonDateTime;
import com.privirix.margaritareminder.Utils.DialogUtils;
import com.privirix.margaritareminder.Utils.GenericThread;
import com.privirix.margaritareminder.Utils.LogToFile;
import com.privirix.margaritareminder.Utils.SerializableObject;
import com.privirix.margaritareminder.Utils.UtilFile;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

public class MainActivity extends AppCompatActivity {
    /**
     * The activity itself, kept as a Context so the many anonymous listeners below can pass it
     * without writing MainActivity.this.
     */
    private Context thisInstance;
    private AdapterManager adapterManager;
    /**
     * Which of the four lists is on screen; updateUIList uses it to pick the source list, and its
     * ordinal is used as an index into btnsTabMain when swiping.
     */
    private Enums.ReminderListViewType currentActiveView;
    private AppConfigFile appConfig;
    private ListView listViewReminders;
    private ArrayList<ToggleButton> btnsTabMain;
    /**
     * Static so that a second instance started from a notification, which never sets up its own
     * list, can call notifyUpdate on the listener the list-showing instance created and make that
     * instance reload from the database.
     */
    private static IMainActivityListRequiredUpdate mainActivityListRequiredUpdateListener;
    private BroadCastAlarmReceivedNotification broadCastAlarmReceivedNotification;
    private BroadCastMessageDeliver broadCastMessageDeliver;
    /**
     * True while multi-select mode is on; change it only through setLongClickFlag so the floating
     * buttons stay in step with it.
     */
    private boolean longClickActive = false;
    private ManageReminders manageReminders;
    private int currentIndexReminder = -1;
    /**
     * The row highlighted while the editor is open for it; null means the editor was opened for a
     * new reminder, which onActivityResult relies on to decide whether to bump the reminder count.
     */
    private View currentSelectedItemView = null;
    /**
     * Set when the intent carries a reminder from a notification; makes the editor's result finish
     * this activity and keeps onDestroy from touching the receiver and static listener that this
     * instance never set up.
     */
    private boolean editionFromNotificationReminder = false;
    /**
     * Incremented by BuildTestReminder to give each test reminder its own id.
     */
    private int testCounterId = 0;
    private FloatingActionButton fabAdd;
    private FloatingActionButton fabDelete;
    private FloatingActionButton fabUnselectAll;
    private Dialog dialogProgress;
    private ViewUIPagerEfectBuilder viewUiPagerBuilder;
    /**
     * Rebuilt by prepareVideoRewards after the ad closes, after it fails to load, and whenever the
     * user asks for a video while none is loaded.
     */
    private RewardedVideoAd mRewardedVideoAd = null;
    /**
     * Set only when the video is started from the reminder-limit dialog, so that onRewarded raises
     * the limit for that case and not for the periodic help-video offer.
     */
    private boolean mustUnlockReminders;
    private ImageView imgLocalMenu;
    private ImageView imgMainOrder;

    /**
     * The layout is set before iniComponents because everything there looks views up with
     * findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        thisInstance = this;

        MobileAds.initialize(thisInstance, "YOUR_ADMOB_APP_ID");
        AdMobUtils.BuildBanner((Activity) thisInstance, R.id.admobMainContainer, "YOUR_ADMOB_BANNER_ID");

        iniComponents();
    }

    private void iniComponents() {

        // Starts StartupService only when it is not already running; a failure to start is written
        // to the log file instead of stopping the screen from opening.
        if (!AppUtils.isServiceRunning(this, StartupService.class)) {
            try {
                startService(new Intent(this, StartupService.class));
                LogToFile.write("Inicio servicio", true);
            } catch (Exception ex) {
                LogToFile.write(ex.getMessage(), true);
            }
        }

        manageReminders = new ManageReminders(thisInstance);
        appConfig = new AppConfigFile(thisInstance, CommonConst.SharePref_Name);
        currentActiveView = Enums.ReminderListViewType.All;
        mRewardedVideoAd = prepareVideoRewards();
        mustUnlockReminders = false;
        // Runs before the notification branch, so the default limit of 5 and the due-date checks
        // for the video offer and file cleanup happen in both kinds of start.
        setupSharedPreferences();

        // Launched from a notification: the editor is opened and setup stops here, so the toolbar,
        // adapter, buttons and receivers stay null in this instance; updateUIList and onDestroy
        // check for those nulls.
        if (showNotificationReminder())
            return;
        setSupportActionBar(findViewById(R.id.toolbar));
        listViewReminders = findViewById(R.id.lstMainAll);


        // Needs listViewReminders found first, because AdapterManager is built around that list
        // view.
        setupAdapterManager();
        // Replaces any listener a previous instance left in the static field; it reloads from the
        // database before redrawing because the change was saved by another instance.
        mainActivityListRequiredUpdateListener = new IMainActivityListRequiredUpdate() {
            @Override
            public void notifyUpdate() {
                manageReminders.updateRemindersFromDb();
                updateUIList();
            }
        };
        // ManageReminders calls this listener when its lists change, which redraws the screen;
        // bulk delete and import detach it while they work.
        manageReminders.setOnReminderListChanged(onMngReminderListChanged);
        listViewReminders.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Must come before any long click, since it fetches the floating buttons that
        // setLongClickFlag shows and hides, and it ends by putting the screen in normal mode.
        setupFloatingButtons();
        setupStartSplash();

        imgLocalMenu = findViewById(R.id.imgLocalMenu);
        imgMainOrder = findViewById(R.id.imgMainOrder);
        // The count of 4 matches the four tab buttons; a horizontal swipe is turned into a click
        // on the neighbouring tab, so all tab switching goes through toggleButtonClick.
        viewUiPagerBuilder = new ViewUIPagerEfectBuilder(this, listViewReminders, 4);
        viewUiPagerBuilder.setOnFlipOnListener(new IFlipOn() {
            @Override
            public void flipOnRight() {
                // Swiping right goes to the previous tab: from Monthly at ordinal 2 it clicks
                // btnsTabMain.get(1), the daily button, which relies on the button list order
                // matching the enum's ordinals.
                int position = currentActiveView.ordinal() - 1;
                ToggleButton tb = btnsTabMain.get(position);
                tb.performClick();
            }

            @Override
            public void flipOnLeft() {
                // Swiping left goes to the next tab by the same index rule, e.g. from ordinal 0 it
                // clicks the daily button at index 1.
                int position = currentActiveView.ordinal() + 1;
                ToggleButton tb = btnsTabMain.get(position);
                tb.performClick();
            }
        });

        listViewReminders.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {//<<<<<<<<<<<Aquí viene el LongClick
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A touch that is part of a swipe is not treated as a long click; returning false
                // leaves the event unconsumed.
                if (viewUiPagerBuilder.isScrolling)
                    return false;

                // A long click always enters selection mode and marks the pressed row, whatever
                // mode was active.
                setLongClickFlag(true);

                adapterManager.setStateSelected(position, true);
                adapterManager.notifyDataSetChanged();

                return true;
            }
        });

        listViewReminders.setOnItemClickListener(new AdapterView.OnItemClickListener() {//<<<<<<<<<<<Aquí viene el clcik
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (viewUiPagerBuilder.isScrolling)
                    return;

                // In selection mode a tap toggles the row instead of opening the editor.
                if (longClickActive) { //longclick marcando, falso y demás

                    boolean state = true; //si no está en true entonces se pone en true

                    // Three cases: an unselected row becomes selected; the only selected row
                    // becomes unselected and selection mode ends; a selected row among several
                    // becomes unselected and the mode stays on.
                    if (adapterManager.getItemState(position) && adapterManager.getCountItemStateTrue() == 1) {
                        //era el único seleccionado, se sale del modo selección
                        setLongClickFlag(false);
                        state = false;
                    }
                    else if (adapterManager.getItemState(position)) { //si está en true entonces se niega para poner en falso
                        state = !adapterManager.getItemState(position);
                    }

                    adapterManager.setStateSelected(position, state);
                    adapterManager.notifyDataSetChanged();
                }
                else { // click solo

                    // The same row view is already highlighted and its editor already requested,
                    // so a second tap does not open it twice.
                    if (currentSelectedItemView == view)
                        return;

                    // The highlight stays until onActivityResult paints the row back to the
                    // unselected colour.
                    view.setBackgroundColor(getResources().getColor(R.color.itemSelected));
                    currentIndexReminder = position;
                    currentSelectedItemView = view;
                    final Reminder r = adapterManager.getItem(position);
                    // Marks the reminder as existing before it goes to the editor.
                    r.IsNew = false;
                    //Aqui se llama al activity modificar
                    ABMReminderActivity.show(thisInstance, r, UUID.randomUUID().toString() ,false);
                }
            }
        });
        imgLocalMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        imgMainOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogOrder();
            }
        });

        // Receivers are registered last and unregistered in onDestroy; the instance started from a
        // notification never reaches here.
        setupBroadCasts();
        setupToggleButton();
    }

    /**
     * Chooses the first screen shown over the list: the user-info form while no user name is
     * stored, otherwise the welcome splash if it is enabled.
     */
    private void setupStartSplash() {
        // On the first run the key is absent, so the welcome screen defaults to on.
        if (!appConfig.ExistKey(ConstSharedPreferences.SharedPref_Field_ShowWelcomeScreen))
            appConfig.setConfigAsBool(ConstSharedPreferences.SharedPref_Field_ShowWelcomeScreen, true);

        // With an empty user name, AskUserInfo is started for a result; a close result from it
        // finishes this activity in onActivityResult.
        if (appConfig.getConfig(ConstSharedPreferences.SharedPref_Field_UserName).length() == 0)
            startActivityForResult(new Intent(getApplicationContext(), AskUserInfo.class), ConstActivityResultCodes.ASKUSERACTIVITY_CODE);
        else {//aqui se dice real si muestra la venta splash o no
            if (appConfig.getConfigAsBool(ConstSharedPreferences.SharedPref_Field_ShowWelcomeScreen))
                startActivity(new Intent(getApplicationContext(), Activity_splash.class));
        }
    }

    /**
     * Builds one adapter per view type over the matching list from ManageReminders and hands all
     * four to AdapterManager, which shows the one for currentActiveView.
     */
    private void setupAdapterManager() {
        // The daily adapter below gets this instead of thisInstance, which is the same object.
        ReminderAdapterAll rAll = new ReminderAdapterAll(thisInstance, manageReminders.getReminders());
        ReminderAdapterDaily rDaily = new ReminderAdapterDaily(this, manageReminders.getRemindersDaily());
        ReminderAdapterMonthly rMonthly = new ReminderAdapterMonthly(thisInstance, manageReminders.getRemindersMonthly());
        ReminderAdapterAnnual rAnnual = new ReminderAdapterAnnual(thisInstance, manageReminders.getRemindersAnnual());
        adapterManager = new AdapterManager(listViewReminders, rAll, rDaily, rMonthly, rAnnual);
        adapterManager.setViewType(currentActiveView);
        // Called when a row's active switch changes; saves the new state and schedules or cancels
        // its alarm.
        adapterManager.setItemListChangeListener(new IItemReminderListChange() {
            @Override
            public void onItemListStatusChange(Reminder r, boolean state) {
                // stateOld ends up meaning "went from inactive to active": false to true adds the
                // alarm; true to false, and true to true, remove it.
                boolean stateOld = r.Active;
                //solo se agenda la alarma si pasa de inactivo a activo
                stateOld = (!stateOld && state);
                r.Active = state;
                // The copy held by ManageReminders is updated too, so its lists agree with the
                // adapter before the save.
                manageReminders.getReminderFromID(r.Id).Active = state;
                manageReminders.saveReminder(r);
                LogToFile.write("Cambio estado Activo de reminder\n", true);
                LogToFile.write(r.toString()+"\n", true);
                adapterManager.notifyDataSetChanged();
                if (!stateOld)
                    AlarmTimer.getInstance(thisInstance).remove(r);
                if (stateOld)
                    AlarmTimer.getInstance(thisInstance).add(r);
            }
        });
        // The stored order is an index into ReminderOrderOptions.values(), written by
        // showDialogOrder from the chosen radio position, so the option list and the enum must
        // keep the same order.
        int orderOptionFromMem = appConfig.getConfigAsInt(ConstSharedPreferences.SharedPref_Field_OrderBy);
        adapterManager.orderList(Enums.ReminderOrderOptions.values()[orderOptionFromMem]);
    }

    /**
     * One receiver reloads the list when an alarm arrives; the other shows progress text and
     * toasts sent by the background tasks in this class.
     */
    private void setupBroadCasts() {
        broadCastAlarmReceivedNotification = new BroadCastAlarmReceivedNotification(); //<<<<<<<<<<<<<Registro de broadcast cuandose llega una Alarma
        broadCastMessageDeliver = new BroadCastMessageDeliver(); //<<<<<<<<<<<<<<<<<<<<<<<<<<<BroadCast de mensajes de progreso y toasts
        this.registerReceiver(broadCastAlarmReceivedNotification, new IntentFilter(BroadCastActions.ACTION_ALARMRECEIVED));
        this.registerReceiver(broadCastMessageDeliver, new IntentFilter(BroadCastActions.ACTION_MESSAGE_DELIVER));
    }

    /**
     * Sets first-run defaults and starts the periodic checks; each date key is always written and
     * read with one fixed format.
     */
    private void setupSharedPreferences() {
        // A stored limit of 0 is treated as unset and becomes 5; rewarded videos later raise it by
        // 10 at a time.
        if (appConfig.getConfigAsInt("SharedPref_Field_MaxReminders") == 0)
            appConfig.setConfigAsInt("SharedPref_Field_MaxReminders", 5);

        // With no date stored, today is stored and no offer is made; later starts let
        // askToShowVideoHelp decide whether 90 days have passed.
        if (appConfig.getConfig("SharedPref_Field_LastDateVideoOffered").equals(""))
            appConfig.setConfig("SharedPref_Field_LastDateVideoOffered", CommonDateTime.DateToString(Calendar.getInstance().getTime(), "dd/MM/yyyy"));
        else
            askToShowVideoHelp();

        // Same pattern for file cleanup, but the check runs in a background task because
        // cleanFiles lists and deletes files.
        if (appConfig.getConfig(ConstSharedPreferences.SharedPref_Field_LastDateCleanFiles).equals(""))
            appConfig.setConfig(ConstSharedPreferences.SharedPref_Field_LastDateCleanFiles, CommonDateTime.DateToString(Calendar.getInstance().getTime(), CommonDateTime.DATE_FORMAT));
        else
            new GenericThread(new Callable() {
                @Override
                public Integer call() {
                    return cleanFiles();
                }
            }).execute("");
    }

    /**
     * Tints the three buttons and wires add, delete-selected and unselect-all; add is visible in
     * normal mode, the other two only in selection mode.
     */
    private void setupFloatingButtons() {
        fabAdd = findViewById(R.id.fab);
        fabDelete = findViewById(R.id.fabDelete);
        fabUnselectAll = findViewById(R.id.fabUnselectAll);
        fabAdd.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorFabAdd)));
        fabDelete.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorFabDelete)));
        fabUnselectAll.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorFabBack)));

        fabAdd.setOnClickListener(new View.OnClickListener() {//<<<<<<<<<<<Aquí viene la creación de un reminder NUEVO
            @Override
            public void onClick(View fab) {
                // New reminders are refused while an import is saving reminders.
                if (Interoperability.getInstance().doingImport) {
                    Toast.makeText(thisInstance, getString(R.string.alert_importation_inprogress), Toast.LENGTH_LONG).show();
                    return;
                }

                // The count is raised in onActivityResult when a new reminder is saved and lowered
                // in deleteReminder, so it tracks reminders created here against the limit.
                int maxReminders = appConfig.getConfigAsInt("SharedPref_Field_MaxReminders");
                int countReminders = appConfig.getConfigAsInt("SharedPref_Field_CountReminders");

                // With a limit of 5 and 5 reminders, the dialog opens instead of the editor; the
                // text always offers 10 more reminders, matching the increase in onRewarded.
                if (countReminders >= maxReminders) {
                    DialogUtils.ShowDialogCancelContinue(thisInstance, getString(R.string.dlg_information), String.format(getString(R.string.txt_max_reminder_amount), countReminders, 10), getString(R.string.btn_cancel), getString(R.string.btn_continue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // If no ad is loaded, a new one is requested and the user is not let
                            // through this time.
                            if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                                mustUnlockReminders = true;
                                mRewardedVideoAd.show();
                            } else
                                mRewardedVideoAd = prepareVideoRewards();
                        }
                    });
                    return;
                }
                //<<<<<<<<<<<<<<<<<Aquí se llama cuando se hace click en el botón agregar
                currentSelectedItemView = null;
                // The highlight reference is cleared first, so onActivityResult treats the result
                // as a new reminder.
                ABMReminderActivity.show(thisInstance, null, UUID.randomUUID().toString() ,false);
            }
        });

        // Deletes every selected row after confirmation, in a background task that shows a
        // progress dialog.
        fabDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counted before the dialog opens, so the same number is used in the question and
                // in the progress text.
                final int countReminders = adapterManager.getCountItemStateTrue();
                DialogUtils.ShowDialogCancelContinue(thisInstance, getString(R.string.dlg_confirm), String.format(getString(R.string.txt_dlg_confirmdelete), countReminders),
                        getString(R.string.btn_cancel), getString(R.string.btn_continue), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opened before the task starts, so BroadCastMessageDeliver has a
                                // dialog to write progress into.
                                dialogProgress = DialogUtils.showDialogProgress(thisInstance);
                                GenericThread taskReminders = new GenericThread(new Callable() {
                                    @Override
                                    public Integer call() throws Exception {
                                        // Detaching the listener stops each single removal from
                                        // redrawing the list while the loop is still walking the
                                        // adapter's selection states.
                                        manageReminders.setOnReminderListChanged(null);
                                        try {
                                            int countTotalDeleted = 0;
                                            // Walks from last position to first, so if removals
                                            // shrink the list the adapter reads from, the
                                            // positions not yet visited keep their indices.
                                            for (int i = adapterManager.getItemsStates().size() - 1; i >= 0; i--) {
                                                if (adapterManager.getItemState(i)) {
                                                    countTotalDeleted++;
                                                    deleteReminder(adapterManager.getItem(i), false);
                                                    // Progress goes out as a broadcast that
                                                    // BroadCastMessageDeliver writes into the dialog,
                                                    // e.g. the second of five deletions reports 2 and 5.
                                                    Intent msg = new Intent(BroadCastActions.ACTION_MESSAGE_DELIVER);
                                                    msg.putExtra(ExtraNames.Action, BroadCastMessageDeliveryActions.progresss_Dialog);
                                                    msg.putExtra(ExtraNames.Message, String.format(getString(R.string.txt_remove_reminder_progress), countTotalDeleted, countReminders));
                                                    thisInstance.sendBroadcast(msg);
                                                }
                                            }
                                        } finally {
                                            // Restored in finally so a failed delete does not
                                            // leave the screen without list updates.
                                            manageReminders.setOnReminderListChanged(onMngReminderListChanged);
                                        }
                                        return 0;
                                    }
                                }, new Callable() {
                                    @Override
                                    public Integer call() throws Exception {
                                        if (dialogProgress != null)
                                            dialogProgress.dismiss();
                                        // The finishing step leaves selection mode, clears the
                                        // highlight and reloads from the database once, instead of
                                        // once per deleted reminder.
                                        setLongClickFlag(false);
                                        currentSelectedItemView = null;
                                        manageReminders.updateRemindersFromDb();
                                        updateUIList();
                                        return 0;
                                    }
                                });
                                taskReminders.execute("");
                            }
                        });
            }
        });

        fabUnselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSelectedItemView = null;
                // Clears the selection for every row of the list now shown, then returns to normal
                // mode.
                int countAll = adapterManager.getReminderList().size();
                for (int i = 0; i < countAll; i++)
                    adapterManager.setStateSelected(i, false);

                adapterManager.notifyDataSetChanged();
                setLongClickFlag(false);
            }
        });

        // The screen starts in normal mode: only the add button visible.
        setLongClickFlag(false);
    }

    /**
     * Fills btnsTabMain with the four tab buttons in the order All, daily, monthly, annual; that
     * order is what the swipe handlers index by ordinal.
     */
    private void setupToggleButton() {
        // Guards against a second call, which would add the buttons again and shift those indices.
        if (btnsTabMain != null)
            return;

        btnsTabMain = new ArrayList<ToggleButton>();
        btnsTabMain.add(findViewById(R.id.btnTabMainAll));
        btnsTabMain.add(findViewById(R.id.btnTabMainDaily));
        btnsTabMain.add(findViewById(R.id.btnTabMainMonthly));
        btnsTabMain.add(findViewById(R.id.btnTabMainAnnual));
        for (ToggleButton btn : btnsTabMain)
            btn.setOnClickListener(toggleButtonClick);

        // The All tab starts checked, matching the initial currentActiveView.
        btnsTabMain.get(0).setChecked(true);
    }

    /**
     * Shared click handler for the four tabs, also reached through performClick on a swipe.
     */
    private View.OnClickListener toggleButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switching tab leaves selection mode.
            setLongClickFlag(false);
            for (ToggleButton btn : btnsTabMain)
                btn.setChecked(false);

            ToggleButton currentToggleClicked = (ToggleButton) v;
            currentToggleClicked.setChecked(true);

            // The tab's tag holds its position as a string; e.g. tag "2" gives
            // ReminderListViewType.values()[2] and pager page 3, since pages are numbered tag + 1.
            int tagToInt = Integer.parseInt((String) currentToggleClicked.getTag());
            currentActiveView = Enums.ReminderListViewType.values()[tagToInt];
            adapterManager.setViewType(currentActiveView);
            viewUiPagerBuilder.setPagePosition(tagToInt + 1);

            updateUIList();
        }
    };

    /**
     * Redraws from ManageReminders' in-memory lists; callers that need fresh data call
     * updateRemindersFromDb first.
     */
    private void updateUIList() {
        // adapterManager is null in the instance started from a notification, so there is nothing
        // to redraw.
        if (adapterManager == null)
            return;

        switch (currentActiveView) {
            case All:
                adapterManager.updateSource(manageReminders.getReminders());
                break;
            case Usefull:
                adapterManager.updateSource(manageReminders.getRemindersDaily());
                break;
            case Monthly:
                adapterManager.updateSource(manageReminders.getRemindersMonthly());
                break;
            case Annual:
                adapterManager.updateSource(manageReminders.getRemindersAnnual());
                break;
        }

        // The stored order is applied again after every source change, so a new list appears
        // sorted the same way.
        int orderOptionFromMem = appConfig.getConfigAsInt(ConstSharedPreferences.SharedPref_Field_OrderBy);
        Enums.ReminderOrderOptions mOrder = Enums.ReminderOrderOptions.values()[orderOptionFromMem];
        adapterManager.orderList(mOrder);
        adapterManager.notifyDataSetChanged();

    }

    /**
     * A field initializer, so it exists before onCreate and is ready to be passed at setup and to
     * be restored after bulk work.
     */
    private IManagerReminderEvents onMngReminderListChanged = new IManagerReminderEvents() {
        @Override
        public void onReminderListChanged() {
            updateUIList();
        }
    };

    /**
     * Offers the help video when more than 90 days have passed since the last offer or reward.
     */
    private void askToShowVideoHelp() {
        String key = "SharedPref_Field_LastDateVideoOffered";
        Date lastOffered = CommonDateTime.StringToDate(appConfig.getConfig(key), "dd/MM/yyyy");
        Calendar lastOfferedCal = Calendar.getInstance();
        lastOfferedCal.setTime(lastOffered);
        // E.g. an offer stored on day 0 gives a limit of day 90; only a time strictly after that,
        // by compareTo, triggers the offer.
        lastOfferedCal.add(Calendar.DAY_OF_YEAR, 90);
        Calendar nowDate = Calendar.getInstance();

        if (nowDate.compareTo(lastOfferedCal) > 0) {

            // The dialog is posted 10000 ms (10 seconds) after startup instead of appearing at
            // once.
            Handler hand = new Handler();
            hand.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The date is stored when the dialog appears, so declining still starts a new
                    // 90-day wait.
                    appConfig.setConfig("SharedPref_Field_LastDateVideoOffered", CommonDateTime.DateToString(Calendar.getInstance().getTime(), "dd/MM/yyyy"));
                    DialogUtils.ShowDialogCancelContinue(thisInstance, getString(R.string.dlg_information), getString(R.string.txt_video_after_days), getString(R.string.btn_no_thanks), getString(R.string.btn_of_course), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded())
                                mRewardedVideoAd.show();
                            else
                                mRewardedVideoAd = prepareVideoRewards();
                        }
                    });
                }
            }, 10000);
        }
    }

    /**
     * Deletes image, audio and alert-sound files that nothing uses, at most once per
     * AMOUNT_OF_DAYS_TO_CLEAN_FILES; it always returns 0 for GenericThread.
     */
    private int cleanFiles() {
        int days = CommonConst.AMOUNT_OF_DAYS_TO_CLEAN_FILES;
        String key = ConstSharedPreferences.SharedPref_Field_LastDateCleanFiles;
        Date lastOffered = CommonDateTime.StringToDate(appConfig.getConfig(key), CommonDateTime.DATE_FORMAT);
        Calendar lastOfferedCal = Calendar.getInstance();
        lastOfferedCal.setTime(lastOffered);
        lastOfferedCal.add(Calendar.DAY_OF_YEAR, days);
        Calendar nowDate = Calendar.getInstance();

        // Same strict after-the-limit test as the video offer; before the limit nothing is deleted
        // and the stored date is kept.
        if (nowDate.compareTo(lastOfferedCal) > 0) {
            // Images end in jpg and audio in 3gp; each is kept if some reminder still points to
            // it.
            removeAttachedFiles(UtilFile.getValidStorage(thisInstance, CommonConst.PathImages), "jpg");
            removeAttachedFiles(UtilFile.getValidStorage(thisInstance, CommonConst.PathAudios), "3gp");
            File alerts = new File(UtilFile.getValidStorage(thisInstance, CommonConst.PathReminderAlerts));
            // Alert sounds are not tied to reminders, so every mp3 goes except the one configured
            // as the alert sound.
            File[] mp3FilesAlers = alerts.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith("mp3");
                }
            });
            // listFiles returns null when the folder does not exist or cannot be read, so that
            // case just skips deletion.
            if (mp3FilesAlers != null) {
                for (File mp3 : mp3FilesAlers) {
                    // Kept when the configured sound setting contains this file's name, e.g. a
                    // stored full path ending in the file's name.
                    String mp3Sound = appConfig.getConfig(ConstSharedPreferences.SharedPref_Field_FileSoundToAlert);
                    if (mp3Sound.contains(mp3.getName()))
                        continue;//Es el sonido configurado
                    UtilFile.removeFile(mp3.getAbsolutePath());
                }
            }
            // Stamped after cleanup, so the next pass waits the full number of days again.
            appConfig.setConfig(ConstSharedPreferences.SharedPref_Field_LastDateCleanFiles, CommonDateTime.DateToString(Calendar.getInstance().getTime(), CommonDateTime.DATE_FORMAT));
        }
        return 0;
    }

    /**
     * Deletes the files in path whose names end with endsWith and that no reminder lists as an
     * attachment.
     */
    private void removeAttachedFiles(String path, final String endsWith) {
        File fileToList = new File(path);
        File[] imgs = fileToList.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(endsWith);
            }
        });
        if (imgs != null) {
            for (File fileImg : imgs) {
                // Matching is by file name only, through ManageReminders.
                boolean fileMustRemove = !manageReminders.ExistAttachInReminder(fileImg.getName());
                if (fileMustRemove) {
                    UtilFile.removeFile(fileImg.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Undoes only what this instance set up.
     */
    @Override
    public void onDestroy() {
        // The alarm receiver is registered only on the normal path; the null check covers the same
        // case.
        if (!editionFromNotificationReminder && broadCastAlarmReceivedNotification != null)
            this.unregisterReceiver(broadCastAlarmReceivedNotification);

        if (broadCastMessageDeliver != null)
            this.unregisterReceiver(broadCastMessageDeliver);

        // The instance started from a notification keeps its hands off the static listener, which
        // belongs to the instance showing the list.
        if (!editionFromNotificationReminder)
            mainActivityListRequiredUpdateListener = null;

        super.onDestroy();
    }

    /**
     * Returns true, and opens the editor, only when the intent carries both a reminder that
     * deserializes and an operation extra; otherwise startup continues normally.
     */
    private boolean showNotificationReminder() {//Cuando llega una notificación a Main
        String serializedJson = getIntent().getStringExtra(ExtraNames.ReminderObject_Notif);
        int operation = getIntent().getIntExtra(ExtraNames.Operation_Notif, -1);
        Reminder r = (Reminder) SerializableObject.DeserializeObject(serializedJson, Reminder.class);
        // An operation of -1 means the extra is absent; its value is not used beyond this test.
        if (r == null || operation == -1)
            return false;
        editionFromNotificationReminder = true;
        LogToFile.write("Entrando a edicion desde main por notificacion\n", true);
        LogToFile.write(r.toString()+"\n", true);
        r.IsNew = false;
        // The editor is told the edit came from a notification through the last argument.
        ABMReminderActivity.show(thisInstance, r, UUID.randomUUID().toString() ,editionFromNotificationReminder);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the file picker opened by the import menu item; the chosen file's
        // reminders are saved and scheduled in the background.
        if (resultCode == RESULT_OK && requestCode == 10) {//Esto es para importar con un Intent
            final Uri uri = data.getData();
            dialogProgress = DialogUtils.showDialogProgress(thisInstance);
            // A one-slot array, because the background callable cannot assign a local variable;
            // the finishing callable reads it to choose between the error and success dialogs.
            final Exception[] importError = new Exception[1]; //El error se muestra al terminar, en el hilo de la UI
            GenericThread taskImport = new GenericThread(new Callable() {
                @Override
                public Integer call() throws Exception {
                    try {
                        // The file is parsed before doingImport is set, so a parse failure goes
                        // straight to the error dialog.
                        ArrayList<Reminder> remindersImported = Interoperability.getInstance().Import(uri, thisInstance);
                        int countTotalImport = remindersImported.size();
                        int countProcessed = 0;
                        // While true, the add button and a second import are refused.
                        Interoperability.getInstance().doingImport = true;
                        manageReminders.setOnReminderListChanged(null);
                        try {
                            for (Reminder r : remindersImported) {
                                countProcessed++;
                                Intent msg = new Intent(BroadCastActions.ACTION_MESSAGE_DELIVER);
                                msg.putExtra(ExtraNames.Action, BroadCastMessageDeliveryActions.progresss_Dialog);
                                msg.putExtra(ExtraNames.Message, String.format(getString(R.string.txt_importation_inprogress), countProcessed, countTotalImport));
                                thisInstance.sendBroadcast(msg);
                                // Each imported reminder is saved, then its alarm is removed and
                                // added again so it is not scheduled twice.
                                manageReminders.saveReminder(r);
                                AlarmTimer.getInstance(thisInstance).remove(r);
                                AlarmTimer.getInstance(thisInstance).add(r);
                            }
                        } finally {
                            // Restored even when saving throws, so list updates keep working after
                            // a failed import.
                            manageReminders.setOnReminderListChanged(onMngReminderListChanged);
                        }
                    } catch (Exception ex) {
                        importError[0] = ex;
                    }
                    return 0;
                }
            }, new Callable() {
                @Override
                public Integer call() throws Exception {
                    // One redraw after the whole import, in place of the one per saved reminder
                    // that detaching the listener prevented.
                    updateUIList();
                    if (dialogProgress != null)
                        dialogProgress.dismiss();
                    if (importError[0] != null)
                        DialogUtils.ShowDialogInformation(thisInstance, getString(R.string.txt_error_title), importError[0].getMessage(), getString(R.string.btn_ok));
                    else
                        DialogUtils.ShowDialogInformation(thisInstance, getString(R.string.dlg_information), getString(R.string.txt_importation_ok), getString(R.string.btn_ok));
                    // Reset in the finishing step on both success and failure.
                    Interoperability.getInstance().doingImport = false;
                    return 0;
                }
            });
            taskImport.execute("");
            return;
        }

        // Result from the reminder editor: no data means cancelled, the remove code means delete,
        // anything else carries a reminder to save.
        if (requestCode == ConstActivityResultCodes.ABMREMINDERACTIVITY_CODE) { //Respuesta de ABMReminderActivity
            // Cancelled: the highlighted row goes back to normal and, when started from a
            // notification, the activity closes.
            if (data == null) {
                if (currentSelectedItemView != null) {
                    currentSelectedItemView.setBackgroundColor(getResources().getColor(R.color.itemUnselected));
                    currentSelectedItemView = null;
                }

                if (editionFromNotificationReminder)
                    finish();

                return;
            }

            if (resultCode == ConstActivityResultCodes.ABMREMINDERACTIVITY_RESULT_REMOVE) {//Borrado
                String serializedReminderObj = data.getStringExtra(ExtraNames.ReminderObject);
                Reminder deleteReminderObject = (Reminder) SerializableObject.DeserializeObject(serializedReminderObj, Reminder.class);
                // Deleted with an immediate redraw; on the notification path adapterManager is
                // null, so the list-showing instance is refreshed through the static listener
                // instead.
                deleteReminder(deleteReminderObject, true);
                if (editionFromNotificationReminder) {
                    if (mainActivityListRequiredUpdateListener != null)
                        mainActivityListRequiredUpdateListener.notifyUpdate();
                    finish();
                }
                currentSelectedItemView = null;
                return;
            }

            // Save path for both new and edited reminders.
            String serializedReminderObj = data.getStringExtra(ExtraNames.ReminderObject);
            Reminder modifiedReminder = (Reminder) SerializableObject.DeserializeObject(serializedReminderObj, Reminder.class);
            // A highlighted row means an existing reminder was edited; the reference is dropped
            // only on RESULT_OK, so other result codes keep the same-row guard in the click
            // handler.
            if (currentSelectedItemView != null) {
                currentSelectedItemView.setBackgroundColor(getResources().getColor(R.color.itemUnselected));
                if (resultCode == RESULT_OK)
                    currentSelectedItemView = null;
            } else {
                // With no highlighted row, the count grows only for a reminder with no positive Id
                // that ManageReminders does not already hold, i.e. a new one.
                if (modifiedReminder.Id <= 0 && manageReminders.getIndexFromReminder(modifiedReminder) == -1)
                    appConfig.setConfigAsInt("SharedPref_Field_CountReminders", appConfig.getConfigAsInt("SharedPref_Field_CountReminders") + 1);
            }
            manageReminders.saveReminder(modifiedReminder); //Aqui es donde se guarda el reminder nuevo o modificado
            LogToFile.write("Grabo reminder desde MAIN\n", true);
            LogToFile.write(modifiedReminder.toString()+"\n", true);
            // Removing before adding means an edited reminder's old alarm does not stay scheduled
            // next to the new one.
            AlarmTimer.getInstance(thisInstance).remove(modifiedReminder);  //<<<<<<<<<<<<<<<<<<<< para modificar
            AlarmTimer.getInstance(thisInstance).add(modifiedReminder); //<<<<<<<<<<<<<<<<<<<< para guardar uno nuevo
            // On the notification path the other instance is told to reload and this one closes;
            // otherwise this list is redrawn.
            if (editionFromNotificationReminder) {
                if (mainActivityListRequiredUpdateListener != null)
                    mainActivityListRequiredUpdateListener.notifyUpdate();
                finish();
            } else
                updateUIList();
        }
        // The user closed AskUserInfo, so the main screen closes too.
        if (requestCode == ConstActivityResultCodes.ASKUSERACTIVITY_CODE && resultCode == ConstActivityResultCodes.ASKUSERACTIVITY_CLOSE)//Close by the user in splash askUserInfo
            finish();

    }

    /**
     * The only place that changes longClickActive; it shows delete and unselect-all in selection
     * mode and only add otherwise.
     */
    private void setLongClickFlag(boolean mustWork) {
        longClickActive = mustWork;
        if (mustWork) {
            fabDelete.setVisibility(View.VISIBLE);
            fabUnselectAll.setVisibility(View.VISIBLE);
            fabAdd.setVisibility(View.INVISIBLE);
        } else {
            fabDelete.setVisibility(View.INVISIBLE);
            fabUnselectAll.setVisibility(View.INVISIBLE);
            fabAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds 150 reminders, each dated a year ahead and with an image path.
     */
    private ArrayList<Reminder> TestReminders() {
        ArrayList<Reminder> rems = new ArrayList<Reminder>();

        for (int i = 0; i < 150; i++)
            rems.add(BuildTestReminder(true, true));

        return rems;
    }

    /**
     * Each call takes the next testCounterId as its id, so ids count up from 1 across calls.
     */
    private Reminder BuildTestReminder(boolean future, boolean withImage) {
        testCounterId++;
        Calendar date = Calendar.getInstance();

        // The date is moved one year forward or back from today, keeping day and time.
        if (future)
            date.set(Calendar.YEAR, date.get(Calendar.YEAR) + 1);
        else
            date.set(Calendar.YEAR, date.get(Calendar.YEAR) - 1);

        Reminder r = new Reminder(testCounterId, date, "Esto es una prdgd gdf gdfgdf g dgueba:_ " + String.valueOf(testCounterId), true);

        if (withImage)
            r.ImagePath = "/storage/emulated/0/MargaritaReminder/Images/c7515d04-57ed-4f19-b40e-3562c533ede4.jpg";

        return r;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each known item opens its screen and returns true; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                SettingActivity.show(thisInstance);
                return true;

            case R.id.action_about:
                About.show(thisInstance);
                return true;
            case R.id.action_help:
                HelpActivity.show(thisInstance);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the local popup menu with icons; its items sort, select all, import and export.
     */
    private void showPopupMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        // PopupMenu does not show icons by default; this looks for a declared field named mPopup
        // and calls its setForceShowIcon(true) by reflection.
        try {
            //Fuerza a mostrar los iconos del menu popup
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            // Any reflection failure is printed and ignored, and the menu is shown without icons.
            e.printStackTrace();
        }

        popup.getMenuInflater().inflate(R.menu.menu_main_popup, popup.getMenu());
        invalidateOptionsMenu();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int action = item.getItemId();
                switch (action) {
                    case R.id.action_order:
                        showDialogOrder();
                        break;

                    case R.id.action_select_all:
                        // Only acts when there is at least one reminder; it then selects every row
                        // of the list on screen and enters selection mode.
                        if (manageReminders.getReminders().size() > 0) {
                            for (int i = 0; i < adapterManager.getReminderList().size(); i++)
                                adapterManager.setStateSelected(i, true);

                            setLongClickFlag(true);
                            adapterManager.notifyDataSetChanged();
                        }
                        break;
                    case R.id.action_import:
                        // Without write permission the item stops here; PermissionValidation shows
                        // its explanation dialog.
                        if (!checkWritePermission())
                            return false;

                        if (Interoperability.getInstance().doingImport) {
                            Toast.makeText(thisInstance, getString(R.string.alert_importation_inprogress), Toast.LENGTH_SHORT).show();
                            break;
                        }

                        // Opens a picker for text files with request code 10, which
                        // onActivityResult handles as an import.
                        UtilFile.showFileSelectorActivity((Activity) thisInstance, "text/plain", 10);
                        break;

                    case R.id.action_export:
                        if (!checkWritePermission())
                            return false;

                        if (Interoperability.getInstance().doingExport) {
                            Toast.makeText(thisInstance, getString(R.string.alert_export_doing), Toast.LENGTH_SHORT).show();
                            break;
                        }

                        // A null path means no usable storage; getValidStorage has already shown
                        // the toast, so the export stops.
                        final String exportStorage = getValidStorage(CommonConst.PathToExport, true);
                        if (exportStorage == null)
                            break;

                        // Each export goes into its own folder named by the current date and time
                        // in DATE_FORMAT_EXPORT, with a trailing slash so file names can be
                        // appended.
                        final String pathToExport = exportStorage + CommonDateTime.DateToString(Calendar.getInstance().getTime(), CommonDateTime.DATE_FORMAT_EXPORT) + "/";
                        // One-slot holder so the background callable can hand its exception to the
                        // finishing callable.
                        final Exception[] exportError = new Exception[1];

                        GenericThread taskExport = new GenericThread(new Callable() {
                            @Override
                            public Integer call() throws Exception {
                                try {
                                    // Exports the full reminder list, not just the tab on screen.
                                    Interoperability.getInstance().Export(thisInstance, pathToExport, manageReminders.getReminders());
                                } catch (Exception ex) {
                                    exportError[0] = ex;
                                }
                                return 0;
                            }
                        }, new Callable() {
                            @Override
                            public Integer call() throws Exception {
                                if (exportError[0] != null)
                                    DialogUtils.ShowDialogInformation(thisInstance, getString(R.string.txt_error_title), exportError[0].getMessage(), getString(R.string.btn_ok));
                                else
                                    DialogUtils.ShowDialogInformation(thisInstance, getString(R.string.dlg_information), String.format(getString(R.string.txt_exportation_ok), pathToExport), getString(R.string.btn_ok));
                                return 0;
                            }
                        });
                        taskExport.execute("");
                        break;
                }

                return MainActivity.super.onMenuItemSelected(action, item);
            }
        });
        popup.show();
    }

    private void showDialogOrder() {
        // The radio list opens on the stored order index and, on a pick, sorts by that option and
        // stores the index for updateUIList and the next start.
        DialogUtils.showDialogListRadioButton(thisInstance, appConfig.getConfigAsInt(ConstSharedPreferences.SharedPref_Field_OrderBy), getString(R.string.orderlist_title), getResources().getStringArray(R.array.reminder_order_options), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                adapterManager.orderList(Enums.ReminderOrderOptions.values()[i]);
                appConfig.setConfigAsInt(ConstSharedPreferences.SharedPref_Field_OrderBy, i);
            }
        });
    }

    /**
     * Returns the usable storage path for path from UtilFile, or null, with an optional toast when
     * none is found.
     */
    private String getValidStorage(String path, boolean showMessage) {
        String pathValid = UtilFile.getValidStorage(thisInstance, path);

        if (pathValid == null && showMessage)
            Toast.makeText(thisInstance, getString(R.string.txt_alert_writemedia), Toast.LENGTH_LONG).show();

        return pathValid;
    }

    /**
     * Removes a reminder and everything tied to it: attached image and audio files, its alarm, its
     * stored entry and one unit of the reminder count.
     */
    private void deleteReminder(Reminder deleteReminderObject, boolean autoUpdateUI) {
        // Null or empty paths mean no attachment, so no file removal is tried.
        if (deleteReminderObject.ImagePath != null && !deleteReminderObject.ImagePath.equals(""))
            UtilFile.removeFile(deleteReminderObject.ImagePath);

        if (deleteReminderObject.AudioPath != null && !deleteReminderObject.AudioPath.equals(""))
            UtilFile.removeFile(deleteReminderObject.AudioPath);

        AlarmTimer.getInstance(thisInstance).remove(deleteReminderObject); //<<<<<<<<<<<<<<<<<CANCELAR ALARMA
        // Removal is by Id, so the object passed in only needs the right Id and attachment paths.
        manageReminders.removeReminder(deleteReminderObject.Id);
        // Bulk delete passes false and redraws once at the end instead.
        if (autoUpdateUI)
            updateUIList();

        // The count never drops below 0; at 0 it stays 0.
        if (appConfig.getConfigAsInt("SharedPref_Field_CountReminders") > 0)
            appConfig.setConfigAsInt("SharedPref_Field_CountReminders", appConfig.getConfigAsInt("SharedPref_Field_CountReminders") - 1);
    }

    /**
     * True when external write permission is granted; used before import and export.
     */
    private boolean checkWritePermission() {
        return PermissionValidation.IsAllow(thisInstance, getString(R.string.dlg_permission), getString(R.string.txt_explanation_import_permission), getString(R.string.btn_ok), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private RewardedVideoAd prepareVideoRewards() {
        // Uses videoListener, a field initializer, which is already set when iniComponents first
        // calls this.
        return AdMobUtils.BuildVideoRewards(this, videoListener, "YOUR_ADMOB_REWARDED_VIDEO_ID");
    }

    /**
     * Handles rewarded-video events; only reward, close and load failure do anything.
     */
    RewardedVideoAdListener videoListener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem reward) {
            // A reward from either offer resets the 90-day help-video wait.
            appConfig.setConfig("SharedPref_Field_LastDateVideoOffered", CommonDateTime.DateToString(Calendar.getInstance().getTime(), "dd/MM/yyyy"));

            if (mustUnlockReminders) {
                // E.g. a limit of 5 becomes 15 after one video started from the limit dialog.
                int maxReminders = appConfig.getConfigAsInt("SharedPref_Field_MaxReminders") + 10;
                appConfig.setConfigAsInt("SharedPref_Field_MaxReminders", maxReminders);
                DialogUtils.ShowDialogInformation(thisInstance, getString(R.string.dlg_information), String.format(getString(R.string.txt_max_reminder_video_ok), 10), getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
            }

        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // A shown ad is replaced once it closes, so the next offer has a fresh ad to load.
            mRewardedVideoAd = prepareVideoRewards();
        }

        // A failed load starts a new request.
        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            mRewardedVideoAd = prepareVideoRewards();
        }

        @Override
        public void onRewardedVideoAdLoaded() {
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
        }
    };

    /**
     * Inner class so it can reach dialogProgress; the Action extra picks between updating the
     * progress text and showing a toast.
     */
    public class BroadCastMessageDeliver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mainListInstance, Intent intent) {
            String action = intent.getStringExtra(ExtraNames.Action);
            String message = intent.getStringExtra(ExtraNames.Message);
            if (action.equals(BroadCastMessageDeliveryActions.progresss_Dialog)) {
                // Progress broadcasts that arrive when no dialog is open are ignored.
                if (dialogProgress != null) {                                                       //Operation in progress
                    TextView txtProgress = dialogProgress.findViewById(R.id.txtWaitDesc);
                    txtProgress.setText(message);
                }
            } else if (action.equals(BroadCastMessageDeliveryActions.toast))
                Toast.makeText(thisInstance, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When an alarm arrives, reloads reminders from the database and redraws, so the list matches
     * what is stored.
     */
    public class BroadCastAlarmReceivedNotification extends BroadcastReceiver {//<<<<<<<<<<<AL LLEGARA ALARMA
        @Override
        public void onReceive(Context mainListInstance, Intent intent) {
            manageReminders.updateRemindersFromDb();
            updateUIList();
        }
    }
}
