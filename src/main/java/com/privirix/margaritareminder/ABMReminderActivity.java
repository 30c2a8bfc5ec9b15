/*
 * Edits one reminder on a single screen and returns it to the caller. The reminder arrives as a
 * serialized string in the launching intent. The user can change its description, date and time,
 * hand off to the advanced schedule screen, record a press-and-hold voice note, or attach an image
 * from the gallery or camera. Two copies are deserialized at start: one is edited, and the other
 * stays as a snapshot used to detect unsaved changes and to decide which media files may be
 * deleted at once and which only on OK. Form values are copied into the reminder by
 * ControlToReminder before any result is sent or compared, and ReminderToControl does the reverse
 * once at start-up. Leaving by OK, delete or back each sets its own result code for the caller's
 * onActivityResult.
 */
package com.privirix.margaritareminder;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.privirix.margaritareminder.Constants.CommonConst;
import com.privirix.margaritareminder.Constants.ConstActivityResultCodes;
import com.privirix.margaritareminder.Constants.ConstAdMob;
import com.privirix.margaritareminder.Constants.ExtraNames;
import com.privirix.margaritareminder.Constants.Permitions;
import com.privirix.margaritareminder.Core.PermissionValidation;
import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Utils.AdMobUtils;
import com.privirix.margaritareminder.Utils.CommonDateTime;
import com.privirix.margaritareminder.Utils.DialogUtils;
import com.privirix.margaritareminder.Utils.LogToFile;
import com.privirix.margaritareminder.Utils.SerializableObject;
import com.privirix.margaritareminder.Utils.UtilFile;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ABMReminderActivity extends AppCompatActivity {

/**
 * Which scheduling mode the form shows as active: a single date and time, or the rules set on the
 * advanced schedule screen.
 */
private enum TypeProgram {
	tpStandart,
	tpAdvanzed
}

private TextView txtDateABMReminder, txtTimeABMReminder,txtProgramacionAvanzada,edtDescScheduleABMReminder, txtProgramacionEstandard;
private ImageButton btnAudioRecABMReminder, btnAddImgABMReminder, btnAddCamABMReminder, btnOkABMReminder,
		btnDeleteABMReminder,btnAvanzadaABMReminder;
private RadioButton rbABMReminderPrgStd, rbABMReminderPrgAvz;
private ImageView btnPrevAudioABMReminder, btnRemoveAudioABMReminder, btnPrevImgABMReminder;
private EditText edtDescriptionABMReminder;
private Context thisContext;
private MediaRecorder mpRecorder;
/**
 * Base file name without extension, supplied by the caller. The recorder appends .3gp and the
 * image handlers append .jpg, so every recording or photo made on this screen targets the same
 * path within its folder.
 */
private String newMultiMediaFileName;
private MediaPlayer player;
/**
 * reminder is the working copy changed by the form. reminderPrev is a separate copy of the
 * original, used for change detection and to tell stored media apart from media created in this
 * session.
 */
private Reminder reminder, reminderPrev;
/**
 * mustRemoveVoiceNote and mustRemoveImage defer deleting the stored original files until OK is
 * pressed, so backing out keeps them.
 */
private boolean editionFromNotificationReminder = false, mustRemoveVoiceNote, mustRemoveImage;

/**
 * Starts this screen for a result. context must be an Activity because it is cast to call
 * startActivityForResult, and the outcome reaches its onActivityResult under
 * ABMREMINDERACTIVITY_CODE.
 */
public static void show(Context context, Reminder reminder, String newMultiMediaFileName, boolean editionFromNotificationReminder){

	// A null reminder becomes a fresh one with id 0, the current time and an empty description.
	if(reminder==null)
		reminder = new Reminder(0, Calendar.getInstance(), "", true);

	Intent i= new Intent(context.getApplicationContext(),ABMReminderActivity.class);
	// The reminder travels as a serialized string and is read back with the same helper in
	// iniComponents.
	i.putExtra(ExtraNames.ReminderObject, SerializableObject.SerializeObject(reminder));
	i.putExtra(ExtraNames.MultiMediaNewFileName, newMultiMediaFileName);
	i.putExtra(ExtraNames.EdittedFromNotification,editionFromNotificationReminder);
	((Activity) context).startActivityForResult(i, ConstActivityResultCodes.ABMREMINDERACTIVITY_CODE);

}


@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_abmreminder);
	thisContext=this;
	AdMobUtils.BuildBanner(this,R.id.admobAbmRemContainer, ConstAdMob.ID_ADMOB_BANNER);
	Toolbar toolbar = findViewById(R.id.toolbar);
	setSupportActionBar(toolbar);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	getSupportActionBar().setDisplayShowHomeEnabled(true);
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	// Must run after setContentView, since every findViewById it makes resolves against that
	// layout.
	iniComponents();

}

private void iniComponents(){

	// Deserializing the same extra twice yields two separate objects, so edits to reminder leave
	// reminderPrev as the original snapshot that wasChange compares against.
	reminder=(Reminder) SerializableObject.DeserializeObject(getIntent().getStringExtra(ExtraNames.ReminderObject), Reminder.class);
	reminderPrev=(Reminder) SerializableObject.DeserializeObject(getIntent().getStringExtra(ExtraNames.ReminderObject), Reminder.class);
	// An id above zero marks a reminder that already exists; show gives new ones id 0.
	if(reminder.Id>0){
		LogToFile.write("Editando reminder desde ABM\n" , true);
		LogToFile.write(reminder.toString() + "\n" , true);
	}
	// The notification flag defaults to false when the extra is absent.
	newMultiMediaFileName=getIntent().getStringExtra(ExtraNames.MultiMediaNewFileName);
	editionFromNotificationReminder =getIntent().getBooleanExtra(ExtraNames.EdittedFromNotification,false);


	//Get reference UI
	edtDescriptionABMReminder = findViewById(R.id.edtDescriptionABMReminder);
	btnAudioRecABMReminder=findViewById(R.id.btnAudioRecABMReminder);
	btnRemoveAudioABMReminder=findViewById(R.id.btnRemoveAudioABMReminder);
	btnAddImgABMReminder=findViewById(R.id.btnAddImgABMReminder);
	btnAddCamABMReminder=findViewById(R.id.btnAddCamABMReminder);
	btnPrevAudioABMReminder=findViewById(R.id.btnPrevAudioABMReminder);
	btnPrevImgABMReminder=findViewById(R.id.btnPrevImgABMReminder);
	txtDateABMReminder=findViewById(R.id.txtDateABMReminder);
	txtTimeABMReminder=findViewById(R.id.txtTimeABMReminder);
	btnAvanzadaABMReminder=findViewById(R.id.btnAvanzadaABMReminder);
	edtDescScheduleABMReminder=findViewById(R.id.edtDescScheduleABMReminder);
	btnOkABMReminder=findViewById(R.id.btnOkABMReminder);
	btnDeleteABMReminder=findViewById(R.id.btnDeleteABMReminder);
	rbABMReminderPrgStd=findViewById(R.id.rbABMReminderPrgStd);
	rbABMReminderPrgAvz=findViewById(R.id.rbABMReminderPrgAvz);
	txtProgramacionAvanzada=findViewById(R.id.txtProgramacionAvanzada);
	txtProgramacionEstandard=findViewById(R.id.txtProgramacionEstandard);
	// Both deferred-delete flags start cleared each time the form is built.
	mustRemoveImage=false;
	mustRemoveVoiceNote=false;

	// Tapping the date or time opens the matching picker and switches the form to standard mode,
	// even if the picker is then dismissed.
	txtDateABMReminder.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			onClickSetDateTime(v);
			setTypeProgram(TypeProgram.tpStandart);
		}
	});
	txtTimeABMReminder.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			onClickSetDateTime(v);
			setTypeProgram(TypeProgram.tpStandart);
		}
	});

	txtProgramacionEstandard.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setTypeProgram(TypeProgram.tpStandart);
		}
	});
	// Each advanced-mode control marks that mode active and opens the schedule screen with the
	// working reminder; the answer comes back through onActivityResult.
	txtProgramacionAvanzada.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setTypeProgram(TypeProgram.tpAdvanzed);
			AdvancedReminderSchedule.show(thisContext, reminder);
		}
	});
	edtDescScheduleABMReminder.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setTypeProgram(TypeProgram.tpAdvanzed);
			AdvancedReminderSchedule.show(thisContext, reminder);
		}
	});

	// Recording is press-and-hold: ACTION_DOWN checks permissions and starts the recorder, and
	// ACTION_UP stops it. Returning true consumes the gesture so this listener also receives the
	// matching ACTION_UP.
	btnAudioRecABMReminder.setOnTouchListener(new View.OnTouchListener() { //GRABAR AUDIO.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try{
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					// Cleared on each press so an earlier failure does not stop this press's
					// recording from being finished.
					wasMicError=false;
					// Audio needs both microphone and storage access. If either check fails, the
					// flag makes the following ACTION_UP skip the stop step.
					if(!PermissionValidation.IsAllow(thisContext,
							getString(R.string.dlg_permission),
							getString(R.string.txt_explanation_mic_permission),
							getString(R.string.btn_ok),
							Manifest.permission.RECORD_AUDIO)) {
						wasMicError=true;
						return false;
					}
					if(!PermissionValidation.IsAllow(thisContext,
							getString(R.string.dlg_permission),
							getString(R.string.txt_explanation_mic_permission),
							getString(R.string.btn_ok),
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						wasMicError=true;
						return false;
					}
					RecordAudio();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					if(!wasMicError)
					{
						// mpRecorder is released and set to null so onDestroy and the next press
						// do not touch a finished recorder.
						if(mpRecorder!=null) {
							mpRecorder.stop();
							mpRecorder.release();
							mpRecorder=null;
                        }
						// The play icon is set, and the remove button becomes visible only when a
						// recording path is present.
						btnPrevAudioABMReminder.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
						btnRemoveAudioABMReminder.setVisibility(
								reminder.AudioPath != null && !reminder.AudioPath.equals("") ? View.VISIBLE : View.INVISIBLE);
					}
				}
                return true;
			}
			catch (Exception e)
			{
				// Any failure while starting or stopping releases the recorder and discards the
				// audio path. The help icon returns, so the preview button explains how to record
				// instead of trying to play.
				if(mpRecorder!=null) {
					mpRecorder.release();
					mpRecorder=null;
				}
                btnPrevAudioABMReminder.setImageResource(R.drawable.ic_help);
                reminder.AudioPath = null;
                btnRemoveAudioABMReminder.setVisibility(
                        reminder.AudioPath != null && !reminder.AudioPath.equals("") ? View.VISIBLE : View.INVISIBLE);
				return true;
			}
		}
	});
	btnPrevAudioABMReminder.setOnClickListener(new View.OnClickListener() { //UI

		public void onClick(View v) {

			// With no audio the button shows help. Otherwise play is requested when nothing is
			// playing and stop when something is, so one button toggles playback.
			if(reminder.AudioPath==null || reminder.AudioPath.equals("")) {
				DialogUtils.ShowDialogHelp(thisContext,getString(R.string.help), getString(R.string.help_alert_mic),getString(R.string.help_ok));
				return;
			}
			else
				playSound(player==null || (player!=null && !player.isPlaying()));

		}
	});
	// The remove-audio button starts visible only when the loaded reminder already has audio.
	btnRemoveAudioABMReminder.setVisibility(reminder.AudioPath!=null && !reminder.AudioPath.equals("") ? View.VISIBLE : View.INVISIBLE);
	btnRemoveAudioABMReminder.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
            // Playback is stopped and released first, so the file is no longer open when it is
            // removed.
            if(player != null) {
            	player.stop();
                player.release();
                player = null;
            }
			// When the original reminder had no audio, the current file was recorded in this
			// session and is deleted now. Otherwise the stored file is left for the OK handler,
			// which deletes it because mustRemoveVoiceNote is set.
			if(reminderPrev.AudioPath==null || reminderPrev.AudioPath.equals("")) {//Solo borrar el que va a ser persistido, de lo contrario el ctrol es PK
				UtilFile.removeFile(reminder.AudioPath);
			}
			mustRemoveVoiceNote =true;
			btnPrevAudioABMReminder.setImageResource(R.drawable.ic_help);
			reminder.AudioPath = null;
			btnRemoveAudioABMReminder.setVisibility(
					reminder.AudioPath != null && !reminder.AudioPath.equals("") ? View.VISIBLE : View.INVISIBLE);
		}
	});


	btnPrevImgABMReminder.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// With no image the button shows help instead of opening a viewer.
			if(reminder.ImagePath==null || reminder.ImagePath.equals("")) {
				DialogUtils.ShowDialogHelp(thisContext,getString(R.string.help), getString(R.string.help_alert_photo),getString(R.string.help_ok));
				return;
			}
			else{

				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);

				// From API 23 the file is shared through the app's FileProvider authority with
				// read and write grants; older versions pass a plain file URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					File file = new File(reminder.ImagePath);
					intent.setDataAndType(FileProvider.getUriForFile(thisContext,
							"com.privirix.margaritareminder.provider", file), "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				} else {
					intent.setDataAndType(Uri.fromFile(new File(reminder.ImagePath)),
							"image/*");
				}
				startActivity(intent);
			}
		}
	});
	// A long press asks for confirmation before detaching the image. The same rule as for audio
	// decides between deleting the file now and deferring it to OK.
	btnPrevImgABMReminder.setOnLongClickListener(new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			DialogUtils.ShowDialogCancelContinue(thisContext,
					getString(R.string.dlg_confirm),
					getString(R.string.txt_dlg_confirmdeleteImageAttach),
					getString(R.string.btn_cancel),
					getString(R.string.btn_continue),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (reminderPrev.ImagePath == null || reminderPrev.ImagePath.equals("")) //Solo borrar el que va a ser persistido, de lo contrario el ctrol es PK
                                UtilFile.removeFile(reminder.ImagePath);

							mustRemoveImage = true;
							reminder.ImagePath = null;
							btnPrevImgABMReminder.setImageResource(R.drawable.ic_help);
						}
					});
			return true;
		}
	});

	//Acciones
	btnOkABMReminder.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {

            // Deferred deletions of the original media happen only here, so they take effect only
            // when the edit is confirmed.
            if (mustRemoveImage && reminderPrev.ImagePath != null)
                UtilFile.removeFile(reminderPrev.ImagePath);
            if (mustRemoveVoiceNote && reminderPrev.AudioPath != null)
                UtilFile.removeFile(reminderPrev.AudioPath);

			Intent resultIntent = new Intent();
            // Form values are copied in before serialization, and WasLaunched is reset so the
            // returned reminder carries false whatever it held before.
            ControlToReminder();
            reminder.WasLaunched=false;
			resultIntent.putExtra(ExtraNames.ReminderObject, SerializableObject.SerializeObject(reminder));
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	});
	// Delete is hidden for new reminders. For existing ones the filled reminder is returned under
	// the remove result code.
	btnDeleteABMReminder.setVisibility(reminder.IsNew ? View.INVISIBLE : View.VISIBLE);
	btnDeleteABMReminder.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Intent resultIntent = new Intent();
            ControlToReminder();
            reminder.WasLaunched=false;
			resultIntent.putExtra(ExtraNames.ReminderObject, SerializableObject.SerializeObject(reminder));
			setResult(ConstActivityResultCodes.ABMREMINDERACTIVITY_RESULT_REMOVE, resultIntent);
			finish();
		}
	});		//Borrar reminder
	btnAddImgABMReminder.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {

            // Any exception is logged and then rethrown, so a failure to start the gallery picker
            // still propagates.
            try {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, ConstActivityResultCodes.PICK_IMAGE);
            }
            catch(Exception e){
				LogToFile.write(e.getMessage(), true);
				throw e;
            }
		}
	});	//Cargar imagen desde un path
	btnAddCamABMReminder.setOnClickListener(new View.OnClickListener() {	//Agregar imagen desde la cámara
		@Override
		public void onClick(View v) {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// The storage permission is checked only from API 23; if it is refused, the camera is
			// not launched.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!PermissionValidation.IsAllow(thisContext,
						getString(R.string.dlg_permission),
						getString(R.string.txt_explanation_writepicture_permission),
						getString(R.string.btn_ok),
						Manifest.permission.WRITE_EXTERNAL_STORAGE))
					return;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The camera writes straight to the images folder plus newMultiMediaFileName plus
				// .jpg, and onActivityResult decodes that same path for the preview.
				File file = new File(getValidStorage(CommonConst.PathImages,true)+newMultiMediaFileName+".jpg");
				takePicture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(thisContext,
						"com.privirix.margaritareminder.provider", file));
				takePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			else {
				takePicture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(getValidStorage(CommonConst.PathImages,true) + newMultiMediaFileName + ".jpg")));
			}
            // If no app can handle the capture intent, nothing is launched.
            if (takePicture.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePicture, ConstActivityResultCodes.PICK_IMAGE_CAM);
            }

		}
	});	//Cargar imagen desde la camara
	btnAvanzadaABMReminder.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setTypeProgram(TypeProgram.tpAdvanzed);
			AdvancedReminderSchedule.show(thisContext, reminder);
		}


	});	//Mostrar pantalla avanzada para la alarma
	rbABMReminderPrgStd.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			setTypeProgram(TypeProgram.tpStandart);
		}
	});
	rbABMReminderPrgAvz.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setTypeProgram(TypeProgram.tpAdvanzed);
			AdvancedReminderSchedule.show(thisContext, reminder);
		}

	});
    ReminderToControl();

}

/**
 * Configures the recorder for microphone input, the 3GP container and the AMR narrowband encoder.
 * It sets reminder.AudioPath to the audio folder plus the base name with .3gp, then prepares and
 * starts. If no storage folder is available, it returns false after creating but not starting the
 * recorder. The path is assigned before prepare, so a later failure leaves it set until the touch
 * handler's catch clears it. Exceptions set wasMicError and are rethrown to that handler.
 */
private boolean RecordAudio()throws Exception{
	Toast.makeText(thisContext, getString(R.string.txt_record_audio),
			Toast.LENGTH_SHORT).show();
    try {
        // The NEW Recorder
        mpRecorder = new MediaRecorder();
		// Check the recording source
		mpRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// Check the recording output
		mpRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		// Check the audio encoder
		mpRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// The full path name or common path for memo
		String lpstrPath = getValidStorage(CommonConst.PathAudios,true);
		if (lpstrPath == null){
			return false;
		}
		File audioDirectory = new File(lpstrPath);
		// Create the file name here
		File audioFile = new File(audioDirectory + "/" + newMultiMediaFileName + ".3gp");
		// The path name for the audio memo
		reminder.AudioPath = audioFile.getAbsolutePath();
        // The memo file name
        mpRecorder.setOutputFile(audioFile.getAbsolutePath());
        //Preparar y arrancar deben ir en este orden, después de configurar fuente, formato y salida.
        mpRecorder.prepare();
        //Inicio grabación de audio.
        mpRecorder.start();

        return true;
    }
    catch (Exception ex){
		wasMicError =true;
        throw  ex;
    }

}
/**
 * Set when a permission check, the recorder or a permission result fails. While it is set,
 * ACTION_UP does not stop the recorder.
 */
boolean wasMicError =false;

/**
 * Greys out every mode control and unchecks both radio buttons, then re-enables only the chosen
 * group: the label, date and time for standard mode, or the label and schedule summary for
 * advanced mode. Clearing both first leaves exactly one radio button checked.
 */
private void setTypeProgram(TypeProgram tipoProg ){
	rbABMReminderPrgStd.setChecked(false);
	rbABMReminderPrgAvz.setChecked(false);
	txtProgramacionAvanzada.setTextColor(getResources().getColor(R.color.enter_data_text_disabled));
	txtProgramacionEstandard.setTextColor(getResources().getColor(R.color.enter_data_text_disabled));
	txtDateABMReminder.setTextColor(getResources().getColor(R.color.enter_data_text_disabled));
	txtTimeABMReminder.setTextColor(getResources().getColor(R.color.enter_data_text_disabled));
	edtDescScheduleABMReminder.setTextColor(getResources().getColor(R.color.enter_data_text_disabled));

	switch (tipoProg){
		case tpStandart:
			rbABMReminderPrgStd.setChecked(true);
			txtProgramacionEstandard.setTextColor(getResources().getColor(R.color.enter_data_text));
			txtDateABMReminder.setTextColor(getResources().getColor(R.color.enter_data_text));
			txtTimeABMReminder.setTextColor(getResources().getColor(R.color.enter_data_text));
			break;
		case tpAdvanzed:
			rbABMReminderPrgAvz.setChecked(true);
			txtProgramacionAvanzada.setTextColor(getResources().getColor(R.color.enter_data_text));
			edtDescScheduleABMReminder.setTextColor(getResources().getColor(R.color.enter_data_text));
			break;
	}
}

/**
 * Both pickers start from reminder.DateTime rather than from the text on screen.
 */
public void onClickSetDateTime(View view) {
	if (view == txtDateABMReminder){
		int year = reminder.DateTime.get(Calendar.YEAR);
		int month = reminder.DateTime.get(Calendar.MONTH);
		int day = reminder.DateTime.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dp = new DatePickerDialog(thisContext, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// DatePicker months are zero-based, so a month value of 0 is shown as 1. Day and
				// month are written without padding, e.g. day 5 and month 0 become 5/1 followed by
				// the year.
				txtDateABMReminder.setText(dayOfMonth+"/"+(month+1)+"/"+year);
			}
		}, year, month, day);
		dp.show();

	}
	if (view == txtTimeABMReminder) {
		int hour = reminder.DateTime.get(Calendar.HOUR_OF_DAY);
		int minute = reminder.DateTime.get(Calendar.MINUTE);
		TimePickerDialog tp = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				// Only the hour and minute matter, since setTextTime prints H:mm; today's date
				// just fills the Calendar. For example, 14 and 5 show as 14:05, and 9 and 30 as
				// 9:30.
				Calendar c = Calendar.getInstance();

				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);

                setTextTime(c);

			}
		}, hour, minute, false);
		tp.show();
	}

}
private void setTextDate(Calendar date) {

	SimpleDateFormat dateformatter = new SimpleDateFormat("EEE, dd/MM/yyyy");
	txtDateABMReminder.setText(dateformatter.format(date.getTime()));

}
private void setTextTime(Calendar date) {
	String timeFormat = "H:mm";
	SimpleDateFormat timeformatter = new SimpleDateFormat(timeFormat);

	txtTimeABMReminder.setText(timeformatter.format(date.getTime()));
}
/**
 * Null media paths become empty strings, so the serialized result and the equals check in
 * wasChange see one form for no file. In standard mode the advanced fields are reset and DateTime
 * is parsed from the date and time text as dd/MM/yyyy HH:mm. In advanced mode DateTime is left as
 * the schedule screen set it.
 */
private void ControlToReminder(){
	reminder.Description=edtDescriptionABMReminder.getText().toString();
	reminder.AudioPath=reminder.AudioPath==null ?"":reminder.AudioPath;
	reminder.ImagePath=reminder.ImagePath==null ?"":reminder.ImagePath;
	if(rbABMReminderPrgStd.isChecked())
	{
		reminder.AdvancedSettingDays ="";
		reminder.AdvancedSettingBySpecificDay =false;
		reminder.AdvancedSettingByDay =false;
		reminder.AdvancedSettingByMonth =false;
		reminder.AdvancedSettingByHour =0;

		reminder.DateTime.setTime(CommonDateTime.StringToDate(txtDateABMReminder.getText().toString()+" "+
				txtTimeABMReminder.getText().toString(),"dd/MM/yyyy HH:mm"));
	}
}
/**
 * Runs once at the end of iniComponents. Advanced mode is chosen when hasAdvancedSettings is true,
 * and only then is the schedule summary filled. The image preview loads directly from the stored
 * file path.
 */
private void ReminderToControl(){

	edtDescriptionABMReminder.setText(reminder.Description);
	txtDateABMReminder.setText(CommonDateTime.DateToString(reminder.DateTime.getTime(),CommonDateTime.DATE_FORMAT));
	txtTimeABMReminder.setText(CommonDateTime.DateToString(reminder.DateTime.getTime(), CommonDateTime.TIME_FORMAT));
	rbABMReminderPrgAvz.setChecked(reminder.hasAdvancedSettings());
	rbABMReminderPrgStd.setChecked(!rbABMReminderPrgAvz.isChecked());

	if(reminder.AudioPath!=null && !reminder.AudioPath.equals(""))
		btnPrevAudioABMReminder.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
	if(reminder.ImagePath!=null  && !reminder.ImagePath.equals(""))
		btnPrevImgABMReminder.setImageURI(Uri.fromFile(new File(reminder.ImagePath)));

	if(rbABMReminderPrgAvz.isChecked()) {
		edtDescScheduleABMReminder.setText(buildStringAlarm(reminder));
		setTypeProgram(TypeProgram.tpAdvanzed);
	}
	else
		setTypeProgram(TypeProgram.tpStandart);
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Handle item selection
	switch (item.getItemId()) {

		// Up goes through the unsaved-change check. Unlike the other items it breaks instead of
		// returning, so it also reaches the superclass call.
		case  android.R.id.home:
			backPressed();
			break;
		case R.id.action_settings:
		{
			SettingActivity.show(thisContext);
			return true;
		}
		case R.id.action_about: {
			About.show(thisContext);
			return true;
		}
		case R.id.action_help:
		{
			HelpActivity.show(thisContext);
			return true;
		}
	}
	return super.onOptionsItemSelected(item);
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.menu_main, menu);
	return true;
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
		// The back key is consumed so leaving by back passes through the unsaved-change check.
		case KeyEvent.KEYCODE_BACK:
			backPressed();
			return true;

	}

	return super.onKeyDown(keyCode, event);
}
/**
 * wasChange fills the working reminder from the form and compares it with the snapshot. Only a
 * difference brings up the warning dialog, whose listener then proceeds to backPressedConfirm.
 */
private void backPressed(){

    if(wasChange()) {
        DialogUtils.ShowDialogCancelContinue(thisContext,
                getString(R.string.dlg_warning),
                getString(R.string.txt_dlg_changedetected),
                getString(R.string.btn_cancel),
                getString(R.string.btn_continue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backPressedConfirm();
                    }
                });
    } else
        backPressedConfirm();
}

/**
 * For a new reminder, image and audio files created on this screen are deleted because the
 * reminder is not returned to the caller.
 */
private void backPressedConfirm(){
    if(reminder.IsNew){
        if(reminder.ImagePath!=null && !reminder.ImagePath.equals(""))
            UtilFile.removeFile(reminder.ImagePath);
        if(reminder.AudioPath!=null && !reminder.AudioPath.equals(""))
            UtilFile.removeFile(reminder.AudioPath);
    }
    //Seteo el callback en onActivityResult en -999 para la navegación hacia atrás.
    setResult(ConstActivityResultCodes.HOME_PRESS);
    finish();
}


@Override
public void onRequestPermissionsResult(int requestCode,
									   String permissions[], int[] grantResults) {
	// Any denied entry in the microphone request sets wasMicError and offers to open the app's
	// settings page.
	switch (requestCode) {
		case Permitions.CONST_RECORD_AUDIO:{
			wasMicError=false;
			for(int result:grantResults)
			{
				if (result != PackageManager.PERMISSION_GRANTED) {
					wasMicError=true;
					break;
				}
			}
			if(wasMicError)
				DialogUtils.ShowDialogCancelContinue(thisContext,
						getString(R.string.dlg_permission),
						getString(R.string.txt_error_mic_permission),
						getString(R.string.btn_cancel),
						getString(R.string.btn_continue),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								askOpenPermissions();
							}
						});

		}break;
		// Only a first entry equal to PERMISSION_GRANTED counts as granted; empty or refused
		// results lead to the same settings dialog as in the microphone case.
		case Permitions.CONST_WRITE_CARD_IMAGES: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			}
			else
				DialogUtils.ShowDialogCancelContinue(thisContext,
						getString(R.string.dlg_permission),
						getString(R.string.txt_error_mic_permission),
						getString(R.string.btn_cancel),
						getString(R.string.btn_continue),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								askOpenPermissions();
							}
						});

		}
		break;
	}

}
/**
 * Opens this app's details page in system settings and finishes the screen without setting a
 * result, so the caller receives RESULT_CANCELED and unsaved edits are dropped.
 */
private void askOpenPermissions(){
	Intent i = new Intent();
	i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	i.setData(Uri.fromParts("package", getPackageName(), null));
	startActivity(i);
	finish();

}
/**
 * Handles four returns. A gallery pick and a camera capture both store the image at the images
 * folder plus the base name with .jpg and show a preview bitmap. The preview screen's remove code
 * detaches the image. The advanced schedule screen's result replaces the working reminder.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	Bitmap bitmap = null;
	Bitmap bitmapCam = null;

	if(resultCode==Activity.RESULT_OK && (requestCode==ConstActivityResultCodes.PICK_IMAGE || requestCode==ConstActivityResultCodes.PICK_IMAGE_CAM)){
		String fileName = newMultiMediaFileName+".jpg";
		String imagePath = getValidStorage(CommonConst.PathImages,true);
		// Without a usable images folder nothing is stored; the storage toast has already been
		// shown.
		if(imagePath==null)
			return;
		File defaultDirFile=new File(imagePath);
		File fileImage = new File(defaultDirFile,fileName);

		if(requestCode==ConstActivityResultCodes.PICK_IMAGE){

			try {

				// The picked image is decoded for the preview, and its file is copied into the
				// images folder under the shared base name. On IOException the method returns
				// before ImagePath is changed.
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				String RealPathImg = UtilFile.getRealPathFromURI(this,data.getData());
				UtilFile.copyFile(RealPathImg, imagePath + fileName);
			} catch (IOException e) {
				System.out.print(e.getMessage());
				return;
			}


		}
		if(requestCode==ConstActivityResultCodes.PICK_IMAGE_CAM){
			// The camera has already written to the EXTRA_OUTPUT path set in the camera button
			// handler, so the file is decoded from there.
			bitmapCam = BitmapFactory.decodeFile(getValidStorage(CommonConst.PathImages,true) + newMultiMediaFileName + ".jpg");
		}

		Bitmap bmPreview = requestCode==ConstActivityResultCodes.PICK_IMAGE ? bitmap : bitmapCam;
		reminder.ImagePath=imagePath+fileName;
		btnPrevImgABMReminder.setImageBitmap(bmPreview);
	}

	// Removal from the image preview screen defers deleting the stored file to OK through
	// mustRemoveImage.
	if(requestCode==ConstActivityResultCodes.PREVIMAGEACTIVITY_CODE && resultCode==ConstActivityResultCodes.PREVIMAGEACTIVITY_RESULT_REMOVE) {
        mustRemoveImage =true;
        reminder.ImagePath=null;
		btnPrevImgABMReminder.setImageResource(R.drawable.ic_help);
	}

	// The schedule screen answers with its own request code as the result code. The whole working
	// reminder is replaced by the returned copy, so the fields it sends back override the local
	// ones.
	if(requestCode==ConstActivityResultCodes.ADVANCEDREMINDERSCHEDULE_CODE && resultCode==ConstActivityResultCodes.ADVANCEDREMINDERSCHEDULE_CODE ){
        reminder =(Reminder) SerializableObject.DeserializeObject(data.getStringExtra(ExtraNames.ReminderObject), Reminder.class);
		edtDescScheduleABMReminder.setText(buildStringAlarm(reminder));
	}

}

/**
 * Prefixes the date and time, formatted as dd/MM/yyyy HH:mm, with a label chosen in priority
 * order: by month gives the annual label, else by day the monthly one, else specific day the daily
 * one, else the hourly one. With both AdvancedSettingByMonth and AdvancedSettingByDay true, for
 * example, only the annual label is used.
 */
private String buildStringAlarm(Reminder rem){

	String result = CommonDateTime.DateToString(rem.DateTime.getTime(),"dd/MM/yyyy HH:mm");

	if(rem.AdvancedSettingByMonth)
		result = getString(R.string.txt_prog_annual) + result;
	else{
		if(rem.AdvancedSettingByDay)
			result = getString(R.string.txt_prog_monthly) +  result;
		else{
			if (rem.AdvancedSettingBySpecificDay){
				result = getString(R.string.txt_prog_daily) + result;
			}
			else {
				result = getString(R.string.txt_prog_hour) + result;
			}
		}
	}

	return result;
}
/**
 * A null result means no writable folder and, when showAlert is true, also shows a long toast.
 * Callers must check for null before building paths from it.
 */
private String getValidStorage(String path, boolean showAlert){
	String result = UtilFile.getValidStorage(thisContext, path);
	if(result==null && showAlert)
		Toast.makeText(thisContext,getString(R.string.txt_alert_writemedia),Toast.LENGTH_LONG).show();

	return result;
}
/**
 * The two guards leave only two cases that act: play true with no player creates and starts one,
 * and play false with a playing player stops and releases it. Play true with a playing player
 * returns at the first guard. Play false with no player, or any call with an idle player that
 * still exists, returns at the second guard. The file's existence is checked before either action.
 */
private void playSound(boolean play) {

	if(play==true && !(player==null || (player!=null && !player.isPlaying()==true)))
		return;

	if(!(play==true || (play==false && player != null)) || !(player==null || (player!=null && player.isPlaying()==true)))
		return;

	File fileAudio = new File(reminder.AudioPath);
	if(!fileAudio.exists())
	{
		DialogUtils.ShowDialogInformation(thisContext,
                getString(R.string.txt_sorry),
                getString(R.string.txt_alert_audio_notfound),
                getString(R.string.txt_sorry_ok));
		return;
	}

	if (play==false) {
		player.stop();
		player.release();
		player = null;
		btnPrevAudioABMReminder.setImageResource(R.drawable.ic_play);


	} else {
		try {
			player = new MediaPlayer();
			// On completion the player is released and set to null, so the next tap starts fresh
			// and the icon returns to play.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					player.stop();
					player.release();
					player = null;
					btnPrevAudioABMReminder.setImageResource(R.drawable.ic_play);
				}
			});
			player.setDataSource(reminder.AudioPath);
		} catch ( IOException ex ) {
			ex.printStackTrace();
		}

		// The pause icon is set before prepare; if prepare or start fails with IOException, a
		// toast with the message is shown.
		try
		{
			btnPrevAudioABMReminder.setImageResource(R.drawable.ic_pause);
			player.prepare();
			player.start();
		} catch ( IOException ex )
		{
			Toast.makeText(thisContext, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

}

/**
 * ControlToReminder writes the form into reminder before the comparison, so Reminder.equals
 * compares the filled working copy with the untouched snapshot.
 */
private boolean wasChange(){
    ControlToReminder();
    return !reminderPrev.equals(reminder);
}

/**
 * Releases any player or recorder still held when the screen is destroyed, such as when leaving
 * during playback or recording.
 */
@Override
public void onDestroy() {
    if (player != null) {
        player.stop();
        player.release();
    }
    if (mpRecorder != null)
        mpRecorder.release();
	super.onDestroy();
}

}
