/*
 * Settings screen for countdown number 1, whose preference keys carry an empty cdID suffix.
 * onCreate reads every saved value from the default SharedPreferences, fills the form, and then
 * attaches listeners that write each switch, checkbox, radio choice, date and time back as soon as
 * it changes. The destination text and the time label are written only by saveData, which must
 * succeed before leaving through save, back or the countdown tab icons. The screen also shows the
 * chosen background theme or a cropped user image, loads an adaptive banner unless ads were
 * removed, and connects to Play Billing. When it is opened with a "premiumThemePosition" extra, it
 * launches the purchase of that background once billing is ready.
 */
package fenvedex.tools.vacationcountdown;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import fenvedex.tools.vacationcountdown.bgtheme.ChooseTheme;
import fenvedex.tools.vacationcountdown.bgtheme.ThemeModel;
import fenvedex.tools.vacationcountdown.notifications.NotificationHelper;
import fenvedex.tools.vacationcountdown.userimage.CenterCropDrawable;
import fenvedex.tools.vacationcountdown.userimage.CropSavedPref;
import fenvedex.tools.vacationcountdown.userimage.CropperActivity;

public class Settings1 extends Activity {


	/**
	 * Created with the current date and time in onCreate. The date and time dialogs then overwrite
	 * its fields, so its time of day also affects the past-date check in mDateSetListener.
	 */
	Calendar mCalendar;
	boolean hasPremium;
	SimpleDateFormat dateFormat;
	boolean showSuitcase, showDest;
	/**
	 * Hour in 0–23 and minute of the event, taken from TimePickerDialog; they default to the
	 * current time when nothing is saved yet.
	 */
	int triphour, tripmin;
	/**
	 * Holds the literal string "null" when no event date has been saved; onCreate tests for that
	 * string rather than for a Java null.
	 */
	static String eventdate;
	static String eventtime;
	Uri uriPath;
	int vhour, vmin;
	int themeID;
	boolean adsRemoved;
	String eventhour, eventminute;
	SharedPreferences sP;
	TextView eventtimeTV, eventdateTV, sale, themeName, discount;
	EditText placeET;
	private int mYear; 
	private int mMonth; 
	private int mDay;
	/**
	 * month is 1-based as stored under "month"; it is shifted to 0-based wherever it goes into a
	 * Calendar or the date picker.
	 */
	private int year, month, day;
	String month_name; 
	/**
	 * In-memory copies of the four unit checkboxes, which the listeners in saveUnitsToShow consult
	 * to enforce which combinations are allowed.
	 */
	boolean bshowDays, bshowHours, bshowMins, bshowSecs;
	/**
	 * 0 is the classic style and 1 the modern style, matching the radio buttons in rg.
	 */
	int cdstyle;
	ImageButton changeImage, calendarButton, timeButton;
	ImageView themeImg, general, trip2, trip3;
	ToggleButton trip2Switch;
	FrameLayout adContainerView;
	AdView adView; 
	String adIDinter;
	private DatePickerDialog mDatePickerDialog;
	TimePickerDialog mTimePickerDialog;
	Resources res;
	String place;
	Spinner spinner;
	Button save, buyPremium, buyButton;
	int bg=0;
	Context context;
	CheckBox showDays, showHours, showMins, showSecs;
	ToggleButton showDestSwitch, suitcaseSwitch;
	RelativeLayout relnoads, relposition, relsuitcase, reltheme, reltripdetails;
	RadioGroup rg, rg2;
	List<String> productIds;
	/**
	 * A single permit lets only one startConnection be pending at a time; each billing callback
	 * releases it.
	 */
	private Semaphore connectionSemaphore = new Semaphore(1);
	private boolean isBillingClientConnected = false;
	int position;
	/**
	 * Index into the themeskus array of the background being bought; it stays -1 unless the
	 * launching intent carries the extra.
	 */
	int premiumThemePosition = -1;
	/**
	 * Every setting on this screen is stored under a base name followed by cdID, so changing cdID
	 * moves all of them to other keys. "timeStr" is the only key used here without it.
	 */
	String cdID="";

	/** The countdown's number: 1, 2 or 3 for cdID "", "2" or "3". */
	int cdNumber() {
		return cdID.isEmpty() ? 1 : Integer.parseInt(cdID);
	}
	Activity activity=this;
	Handler billinghandler;
	int startPremiumBGPos=14;

	
	@SuppressLint({ "NewApi", "ResourceAsColor", "ResourceType" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings1);

		context=this;
		res = getResources();
		// Every per-countdown value below is read from the default shared preferences, the same
		// store the private savePreferences overloads write to.
		sP=PreferenceManager.getDefaultSharedPreferences(activity);
		adsRemoved =sP.getBoolean(res.getString(R.string.skuremoveads), false);
		hasPremium =sP.getBoolean(res.getString(R.string.skupremium), false);
		
		Locale locale = Locale.getDefault();
		mCalendar= Calendar.getInstance();
		dateFormat = Utils.setLocaleDateFormat(locale);
		position = getIntent().getIntExtra("position" + cdID, 0);
		
		// Must run before any view field is touched below, since it assigns all of them from the
		// layout.
		initializeViews();
		try {
			billinghandler=new Handler(Looper.getMainLooper());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Fills the field; setThemes declares its own local copy of the same array and does not
		// read this one.
		themes = res.getStringArray(R.array.bgthemes);

		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		int curMonth = Calendar.getInstance().get(Calendar.MONTH)+1;
		int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int min = Calendar.getInstance().get(Calendar.MINUTE);
		// Each unit, switch and style defaults to on or to its first choice when nothing has been
		// saved for this countdown.
		showSuitcase=sP.getBoolean("showSuitcase" + cdID, true);	
		showDest=sP.getBoolean("showDest" + cdID, true);			
		triphour=sP.getInt("triphour" + cdID, hour);
		tripmin=sP.getInt("tripmin" + cdID, min);
		themeID = sP.getInt("theme" + cdID, 0);
		eventdate=sP.getString("eventDate" + cdID, "null");
		place=sP.getString("place" + cdID, "null");
		//the event date defaults to today
		year = sP.getInt("year" + cdID, curYear);
		month = sP.getInt("month" + cdID, curMonth);
		day = sP.getInt("day" + cdID, curDay);
		bshowDays=sP.getBoolean("showDays" + cdID, true);
		bshowHours=sP.getBoolean("showHours" + cdID, true);
		bshowMins=sP.getBoolean("showMins" + cdID, true);
		bshowSecs=sP.getBoolean("showSecs" + cdID, true);
		cdstyle=sP.getInt("cdstyle" + cdID, 0);

		// These states are restored before saveUnitsToShow and the switch listeners are attached,
		// so restoring them writes nothing back to preferences.
		suitcaseSwitch.setChecked(showSuitcase);
		showDestSwitch.setChecked(showDest);
		showHours.setChecked(bshowHours);
		showDays.setChecked(bshowDays);
		showMins.setChecked(bshowMins);
		showSecs.setChecked(bshowSecs);

		// setThemes indexes the theme arrays with themeID, so the stored theme must be a valid
		// position in them.
		setThemes();

		adContainerView =findViewById(R.id.adContainerS1);

		adIDinter =  this.getString(R.string.adIDinter);
		if (!adsRemoved){
			loadBanner();
		}
		
		// Handles the result of a launched purchase. For each purchased item whose first product
		// id starts with "bg", it stores premiumThemePosition as this countdown's theme and stores
		// the product id as an owned flag, then restarts the screen.
		purchasesUpdatedListener = new PurchasesUpdatedListener() {
			
			@Override
			public void onPurchasesUpdated(BillingResult billingResult,
                                           List<Purchase> purchases) {
				// Cancelled or failed purchases, and an OK result with a null list, are ignored.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
					for (Purchase purchase : purchases) {
						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							// Grant entitlement to the user
							String purchaseID = purchase.getProducts().get(0);
								if (purchaseID.startsWith("bg")){
									savePreferences("theme" + cdID, premiumThemePosition);
									// The main screen reads countdowns 2 and 3's theme under "themeCD2" and "themeCD3".
									if (!cdID.isEmpty()) {
										savePreferences("themeCD" + cdID, premiumThemePosition);
									}
									savePreferences(purchaseID, true);
									//reload to show the selected bg
									Intent i = new Intent(context, Settings1.this.getClass());
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							        startActivity(i);
									finish();
								}
								
							
							// Acknowledge the purchase if it hasn't already been acknowledged.
							if (!purchase.isAcknowledged()) {
								AcknowledgePurchaseParams acknowledgePurchaseParams =
										AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();
								billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
							}
						}
					}
				}
			}

		};
		// Play Billing's builder requires pending purchases to be enabled. The listener set here
		// receives every purchase started by this client.
		billingClient = BillingClient.newBuilder(context)
		.setListener(purchasesUpdatedListener)
		.enablePendingPurchases()
		.build();
		// The connection completes asynchronously. A waiting theme purchase is launched from
		// onBillingSetupFinished, not from here.
		connectToGooglePlayBilling();

		Intent intent = getIntent();
		// premiumThemePosition is taken from the intent here. launchBillingFlowForThemes later
		// uses it as an index, and it is only launched when the same extra is present.
		if (intent != null && intent.hasExtra("premiumThemePosition")) {
			premiumThemePosition = intent.getIntExtra("premiumThemePosition", -1);
			Log.d("premiumThemePos", "premiumThemePos" + premiumThemePosition);
		}


		// The modern style hides the suitcase panel and shows the position choice. modernpos 0, 1
		// and 2 map to top, center and bottom, with center as the default. These check calls come
		// before rg and rg2 get their listeners, so they save nothing.
		if (cdstyle==1){
			rg.check(R.id.radiomodern);
			relsuitcase.setVisibility(View.GONE);
			relposition.setVisibility(View.VISIBLE);
			int modernpos = sP.getInt("modernpos" + cdID, 1);
			if (modernpos == 0){
				rg2.check(R.id.rtop);
			}
			else if (modernpos == 1){
				rg2.check(R.id.rcenter);
			}
			else if (modernpos == 2){
				rg2.check(R.id.rbottom);
			}
		}
		// The saved text is replaced by a date rebuilt from year, month and day in the current
		// locale's format. A changed device language therefore shows the new format. For example,
		// month 3 goes into Calendar.MONTH as 2.
		if (!(eventdate.equals("null"))){
			eventdateTV.setText(eventdate);
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month-1);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			Date date1 = calendar.getTime();
			eventdateTV.setText( dateFormat.format(date1) );
		}
		
		setEventTime();
		
		
		if (!(place.equals("null"))){
			placeET.setText(place);
		}
		


		// Notifications for this countdown are set up again each time the screen opens; any
		// exception is swallowed so the screen still loads.
		try {
			NotificationHelper nH = new NotificationHelper(context);
			nH.setupNotifications(cdID, context);
		} catch (Exception e) { }

		saveUnitsToShow();


		//apply the background pic we have here
		setBackgroundTheme();

		// ChooseTheme is told which countdown it serves through the "callingActivity" extra, here
		// 1.
		reltheme.setOnClickListener(new View.OnClickListener(){//this opens the theme chooser
			@Override
			public void onClick(View v) {      	
				Intent intent = new Intent(v.getContext(), ChooseTheme.class);
				intent.putExtra("callingActivity", cdNumber());
				startActivity(intent);
			}
		});
		suitcaseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					Utils.savePreferences("showSuitcase" + cdID, true, context);
				else
					Utils.savePreferences("showSuitcase" + cdID, false, context);
			}
		});

		showDestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					savePreferences("showDest" + cdID, true);
				else
					savePreferences("showDest" + cdID, false);
			}
		});

		// The three tab icons switch between the countdown settings screens. Each saves first and
		// stays put when saveData refuses an empty destination. general reopens this same screen.
		general.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (saveData()){
					Intent intent = new Intent(v.getContext(), Settings1.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout); 
					finish();
				}
			}
		});
		trip2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (saveData()){
					Intent intent = new Intent(v.getContext(), SettingsCD2.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout); 
					finish();
				}
			}
		});
		trip3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (saveData()){
					Intent intent = new Intent(v.getContext(), Settings3.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					finish();
				}
			}
		});
		
		// Writes the style as soon as it is chosen and swaps the suitcase and position panels to
		// match.
		rg.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioclassic){
					savePreferences("cdstyle" + cdID, 0);
					relsuitcase.setVisibility(View.VISIBLE);
					relposition.setVisibility(View.GONE);
				}
				else if (checkedId == R.id.radiomodern){
					savePreferences("cdstyle" + cdID, 1);
					relsuitcase.setVisibility(View.GONE);
					relposition.setVisibility(View.VISIBLE);
				}
			}
		});
		rg2.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg2, int checkedId) {
				if (checkedId == R.id.rtop){
					savePreferences("modernpos" + cdID, 0);
				}
				else if (checkedId == R.id.rcenter){
					savePreferences("modernpos" + cdID, 1);
				}
				else if (checkedId == R.id.rbottom){
					savePreferences("modernpos" + cdID, 2);
				}
			}
			
		});
		calendarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDatePicker(v);
			}
		});

		timeButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				showTimePicker(v);
			}
			//this shows a time picker for the user to set the time
			//of the trip, which is saved as triphour and tripmin
		});


		// The save button leaves for MainActivity only when saveData accepts the form.
		save.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				//saveData gets the data from the forms and saves it, returns true if it passes the requirements we need
				if (saveData()){
					goToMainAndFinish();
				}
			}
		});

		// The cropped image comes back through onActivityResult under REQUEST_CROP_CODE.
		changeImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){
				Intent intent = new Intent().setClass(activity, CropperActivity.class);
				startActivityForResult(intent, REQUEST_CROP_CODE);
			}
		});
	}

	/**
	 * Rebuilds the time label from the saved date and triphour and tripmin, using "H:mm" when the
	 * device uses 24-hour time and "h:mm aa" otherwise. For example, triphour 9 and tripmin 5 give
	 * "9:05", or "9:05 AM" in an English locale.
	 */
	private void setEventTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR,triphour);
		calendar.set(Calendar.MINUTE,tripmin);
		calendar.getTime();
		
		// AM_PM is chosen from the 0–23 hour, so hours from 12 upward are marked PM.
		if (triphour>=12){
			calendar.set(Calendar.AM_PM,Calendar.PM);//time of day set to "PM" here if matches 
		}
		else{
			calendar.set(Calendar.AM_PM,Calendar.AM);//time of day set to AM
		}
		SimpleDateFormat timeFormat;
		if ( DateFormat.is24HourFormat(getApplicationContext()) ){
			timeFormat = new SimpleDateFormat("H:mm");
		}
		else{
			timeFormat = new SimpleDateFormat("h:mm aa");
		}


		Date date2 = calendar.getTime();
		String dateText = timeFormat.format(date2);
		eventtimeTV.setText(dateText);
	}

	/**
	 * Returns false, after showing a toast, when the destination field is empty; the callers then
	 * stay on this screen. The time label and the notification setup are handled before that
	 * check, so they run even when it fails.
	 */
	private boolean saveData() {
		String place=placeET.getText().toString();
		String evttime=eventtimeTV.getText().toString();
		Utils.savePreferences("eventTime" + cdID, evttime, context);
		try {
			NotificationHelper nH = new NotificationHelper(context);
			nH.setupNotifications(cdID, context);
		} catch (Exception e) { }
		if (place.length()<1){
			Toast.makeText(activity, getResources().getString(R.string.enterdest), Toast.LENGTH_LONG).show();
			return false;
		}
		else {
			Utils.savePreferences("place" + cdID, place, context);
		}
		return true;
	}

	/**
	 * themeID 47 is the user's own image. Every other id is mapped by Misc to a drawable, which is
	 * drawn center-cropped behind the whole content view.
	 */
	private void setBackgroundTheme(){
		Misc.setImgReferences();
		bg = Misc.setUserTheme(themeID);
		userImageSet = sP.getBoolean("userImageSet" + cdID, false);
		if ( themeID==47){
			setupUserBG();
		}
		else {
			View view = findViewById(android.R.id.content);
			bg = Misc.setUserTheme(themeID);
			Drawable drawable = ContextCompat.getDrawable(context, bg);
			view.setBackground(new CenterCropDrawable(drawable));
		}
	}


	boolean userImageSet = false;
	private static final int REQUEST_CROP_CODE = 888;

	/**
	 * Only the cropper's request with a non-null Intent is handled. The returned Uri is opened
	 * through the content resolver and shown at once. Its path and the userImageSet flag are
	 * stored only if reading succeeds, so an IOException stores nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CROP_CODE && data != null) {
			Uri imageUri = data.getData();
			Drawable backgroundDrawable;

			try (InputStream in = getContentResolver().openInputStream(imageUri)) {
				backgroundDrawable = Drawable.createFromStream(in, imageUri.toString());
				findViewById(android.R.id.content).setBackground(new CenterCropDrawable(backgroundDrawable));
				CropSavedPref.setStoredImagePath(this, cdNumber(), imageUri);
				savePreferences("userImageSet" + cdID, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A 12-hour dialog is used only for locales whose string starts with en_US, en_GB or en_PH;
	 * every other locale gets a 24-hour dialog. Both open at triphour and tripmin.
	 */
	private void showTimePicker(View v) {
		if ( Locale.getDefault().toString().startsWith("en_US") || Locale.getDefault().toString().startsWith("en_GB") || Locale.getDefault().toString().startsWith("en_PH") ){
			mTimePickerDialog = new TimePickerDialog(v.getContext(), R.style.TimeDialogTheme1, mTimeSetListener, triphour, tripmin, false);
		}
		else {
			mTimePickerDialog = new TimePickerDialog(v.getContext(), R.style.TimeDialogTheme1, mTimeSetListener, triphour, tripmin, true);
		}
		mTimePickerDialog.setCancelable(true);
		mTimePickerDialog.show();
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
		// monthOfYear is 0-based. The month name is saved before the past-date check, so it is
		// written even when the date is rejected.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			Locale locale = Locale.getDefault();
			mCalendar.set(Calendar.YEAR, mYear);
			mCalendar.set(Calendar.MONTH, mMonth);
			mCalendar.set(Calendar.DAY_OF_MONTH,mDay);
			SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", locale);
			month_name = monthFormat.format(mCalendar.getTime());

			Utils.savePreferences("monthname" + cdID, month_name, context);
			Calendar calendar = Calendar.getInstance();
			Date date1 = mCalendar.getTime();
			Date date2 = calendar.getTime();
			// The picked day keeps mCalendar's time of day, which is either the time the screen
			// opened or the last time picked. Picking today therefore counts as past unless that
			// time is still ahead of now.
			if (date1.before(date2)){ // an event date in the past is rejected
				Toast toast = Toast.makeText(activity, getResources().getString(R.string.futuredate), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else {
				updateDisplay();
			}
		}
	};

	/**
	 * Stores the accepted date under month (1-based), monthname, year, day and eventDate, then
	 * reloads year, month and day from sP. For example, picking 5 March gives Calendar.MONTH 2,
	 * which is stored as month 3. The hard-coded defaults apply only when a key is absent from sP.
	 */
	private void updateDisplay() {
		eventdateTV.setText( dateFormat.format(mCalendar.getTime()) );
		int newMonth = (mCalendar.get(Calendar.MONTH)+1);
		Utils.savePreferences("month" + cdID, newMonth, context);
		Utils.savePreferences("monthname" + cdID, month_name, context);
		Utils.savePreferences("year" + cdID, mCalendar.get(Calendar.YEAR), context);
		Utils.savePreferences("day" + cdID, mCalendar.get(Calendar.DAY_OF_MONTH), context);
		Utils.savePreferences("eventDate" + cdID, eventdateTV.getText().toString(), context);
		year = sP.getInt("year" + cdID, 2023);
		month = sP.getInt("month" + cdID, 1);
		day = sP.getInt("day" + cdID, 1);
	}

	private void showDatePicker(View v) {
		// Converts the stored 1-based month to the 0-based month the picker expects.
		int month = this.month-1;
		mDatePickerDialog= new DatePickerDialog(v.getContext(), R.style.DateDialogTheme1, mDateSetListener, year, month, day);
		mDatePickerDialog.setCancelable(true);
		mDatePickerDialog.show();
	}

	//the listener gets the time the user selects
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {

		// hourOfDay is always 0–23, whichever clock mode the dialog showed.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			triphour = hourOfDay;
			tripmin = minute;
			mCalendar.set(Calendar.HOUR_OF_DAY, triphour);
			mCalendar.set(Calendar.MINUTE, tripmin);
			mCalendar.set(Calendar.AM_PM,mCalendar.get(Calendar.AM_PM));

			//update textView"eventtimeTV" here
			updateTime(hourOfDay,minute);
			//save the chosen time
			Utils.savePreferences("triphour" + cdID, triphour, context);
			Utils.savePreferences("tripmin" + cdID, tripmin, context);
			setEventTime();

		}
	};

	/**
	 * Builds a display string for the chosen time and stores it under the shared "timeStr" key. In
	 * en_US the hour becomes 12-hour: 15:05 gives "3:05 PM", 0:30 gives "12:30 AM", and 12 stays
	 * "12" with the initial "PM". German appends "Uhr", as in "15:05 Uhr". Other locales keep the
	 * 24-hour form with a trailing space. Minutes under 10 get a leading zero.
	 */
	private void updateTime(int hour, int min) {
		String mins = "";
		String AmPmStr = "";
		
		
		if (Locale.getDefault().toString().startsWith("en_US")){
			AmPmStr = "PM";
			if (hour>12){
				hour = hour - 12;
				AmPmStr = "PM";
			}
			else if (hour==0){ 
				hour=12; 
				AmPmStr = "AM"; 
			}
			else if (hour<12){
				AmPmStr = "AM";
			}
			mins = String.valueOf(min);
			if (min<10){ mins = "0"+mins;}
		}

		else if (Locale.getDefault().toString().startsWith("es_")){//No AM/PM
			mins = String.valueOf(min);
			if (min<10){ mins = "0"+mins;}
			AmPmStr = "";
		}

		else if (Locale.getDefault().toString().startsWith("de_")){
			mins = String.valueOf(min);
			if (min<10){ mins = "0"+mins;}
			AmPmStr = "Uhr";
		}
		else if (Locale.getDefault().toString().startsWith("ja_")){
			mins = String.valueOf(min);
			if (min<10){ mins = "0"+mins;}
			AmPmStr = "";
		}
		else {
			mins = String.valueOf(min); 
			if (min<10){ mins = "0"+mins;}
			AmPmStr = "";
		}

		String timeStr = hour+":"+mins+" "+AmPmStr;
		Utils.savePreferences("timeStr", timeStr, context);
		Utils.savePreferences("triphour" + cdID, triphour, context);
		Utils.savePreferences("tripmin" + cdID, tripmin, context);

		//and update event time TV
		setEventTime();
	}


	private void showMsgAlreadyPaidAds(){
		Toast toast = Toast.makeText(getApplicationContext(), "Thank you. You already paid to remove the ads. All ads are now removed.", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}
	private void showMsgAlreadyPaid(){
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.alreadypurchasedBG), Toast.LENGTH_SHORT).show();
	}
	private void showMsgBgPaid(){
		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.thankyoupurchaseBG), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}
	/**
	 * Both overloads use commit, which writes synchronously on the calling thread; its success
	 * result is ignored.
	 */
	private void savePreferences(String key, int value){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	private void savePreferences(String key, boolean value){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Attaches the unit checkbox listeners, which save each change and enforce three rules. Days
	 * without hours cannot show minutes. Minutes cannot be cleared while hours and seconds are
	 * both on. Turning seconds on with hours on also turns minutes on.
	 */
	private void saveUnitsToShow(){
		showDays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Days on with hours off disables and clears minutes. The setChecked(false) call
				// fires the minutes listener, which saves showMins as false.
				if (showDays.isChecked() ) {
					bshowDays = true;
					if (bshowHours==true){

					}
					else {
						showMins.setEnabled(false);
						showMins.setChecked(false);}

					if (bshowHours==true) {
						showMins.setEnabled(true);
					}
				}
				else if (showDays.isChecked()==false) {
					bshowDays = false;
					showMins.setEnabled(true);
				}
				savePreferences("showDays" + cdID, bshowDays);
			}
		});

		showHours.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning hours back on always re-enables minutes, but does not re-check them.
				if (showHours.isChecked() ) {
					bshowHours = true;
					showMins.setEnabled(true);
				}
				else if (showHours.isChecked()==false) {
					bshowHours = false;
					if (bshowDays==true){
						showMins.setEnabled(false);
						showMins.setChecked(false);
					}
					else if (bshowDays==false) {
						showMins.setEnabled(true);
					}
				}
				savePreferences("showHours" + cdID, bshowHours);
			}
		});

		showMins.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (showMins.isChecked() ) {
					bshowMins = true;
				}
				else if (showMins.isChecked()==false) {
					bshowMins = false;
					// Clearing minutes while hours and seconds are on is undone. setChecked(true)
					// re-enters this listener, which saves true before this pass saves true again.
					if (bshowHours== true && bshowSecs== true){
						bshowMins = true; 
						showMins.setChecked(true);
					}
				}
				savePreferences("showMins" + cdID, bshowMins);
			}
		});

		showSecs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (showSecs.isChecked() ) {
					bshowSecs=true;
					// With hours on, minutes are switched on so that seconds never sit beside
					// hours without minutes. The setChecked call also runs the minutes listener.
					if (bshowMins != true && bshowHours == true){
						bshowMins=true;	
						showMins.setChecked(true);
					}
				}
				else if (showSecs.isChecked()==false) { bshowSecs=false;}
				savePreferences("showSecs" + cdID, bshowSecs);
			}
		});
	}

	String storedPath;
	/**
	 * Reads this countdown's image path under "backgroundImageCD1". An empty path gives a plain
	 * gray window background. Otherwise the image is loaded, after a storage permission check on
	 * versions below Android 13.
	 */
	private void setupUserBG() {
		storedPath = sP.getString("backgroundImageCD" + cdNumber(), "null");
		Log.d("vc38", "USERIMGTEST - storedpath "+ storedPath);
		if (storedPath.isEmpty()) {
			getWindow().setBackgroundDrawableResource(R.color.gray28);
		}
		else {
			uriPath = Uri.parse(storedPath);
			//below Android 13 the storage permissions are needed to read the user image
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
				// Below Android 13 both the write and the read permission must already be granted
				// to load the image without asking.
				if (!( ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED )){
					askForPermission();
				}
				else {
					getAndSetUserBG(uriPath);
				}
			}
			else {
				Log.d("vc38", "Permission has already been granted? "+ storedPath);
				getAndSetUserBG(uriPath);
			}
		}
	}

	private void askForPermission() {
		// Only READ_EXTERNAL_STORAGE is requested, and only when it is missing; when it is granted
		// the image is loaded at once.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
			if (ContextCompat.checkSelfPermission(this,
					android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// Request code 78 routes the answer to the matching case in
				// onRequestPermissionsResult, which loads the image when access is granted.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						78);
			}
			else {
				getAndSetUserBG(uriPath);
			}
		}
		else {
			getAndSetUserBG(uriPath);
		}
	}

	@Override
	public void onRequestPermissionsResult(int request, String[] permission, int[] granted) {
		switch (request) {
		// When this request is granted the image is loaded and the cropper is opened as well. An
		// empty result array, as from a cancelled request, counts as a refusal.
		case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
			if (granted.length > 0 && granted[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				Toast.makeText(activity, "Permission granted", Toast.LENGTH_SHORT).show();
				getAndSetUserBG(uriPath);
				Intent intent = new Intent().setClass(activity, CropperActivity.class);
				startActivityForResult(intent, REQUEST_CROP_CODE);
			} else {
				Toast.makeText(activity, "You can't use your own image without this permission!", Toast.LENGTH_SHORT).show();
			}
			break;
		case 78:
			if (granted.length > 0 && granted[0] ==  PackageManager.PERMISSION_GRANTED) {
				getAndSetUserBG(uriPath);
			} else {
				Toast.makeText(this, "You can't use this feature without granting permission!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 346;

	/**
	 * The container is emptied first so only the new banner is shown. AdMob needs the ad unit id
	 * and the size set before loadAd is called.
	 */
	private void loadBanner() {
		// Create a new ad view.
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.adIDadaptivebannermisc));
		// Replace ad container with new ad view.
		adContainerView.removeAllViews();
		adContainerView.addView(adView);

		// Calculate the adaptive ad size.
		AdSize adSize = getAdSize();
		// Set the adaptive ad size to the ad view.
		adView.setAdSize(adSize);

		// Start loading the ad in the background.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Converts the screen width from pixels to density-independent pixels for the adaptive banner.
	 * For example, 1080 px at density 2.625 gives 411 dp.
	 */
	private AdSize getAdSize() {
		// Determine the screen width to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		float adWidthPixels = outMetrics.widthPixels;

		int adWidth = (int) (adWidthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
	
	private void goToMainAndFinish() {

		Intent intent = new Intent(this, MainActivity.class);
                                                startActivity(intent);
                                                finish();
	}
	
	/**
	 * The stream is closed by try-with-resources. On an IOException the background stays unchanged
	 * and only the message is logged.
	 */
	private void getAndSetUserBG(Uri uri) {
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			
			Drawable backgroundDrawable = Drawable.createFromStream(in, uri.toString());
			View view = findViewById(android.R.id.content);

			view.setBackground(new CenterCropDrawable(backgroundDrawable));

        } catch (IOException e) {
            Log.d("vc38", e.getMessage());
        }
	}
	
		String[] themes;
	/**
	 * Builds a ThemeModel list in which positions from 13 up are marked premium unless the user
	 * owns premium or the purchase flag read under sku is set. It then shows the current theme's
	 * name and thumbnail by themeID.
	 */
	private void setThemes() {
		Log.d("61324", "settingsCD1 setting themes, themeID is "+ themeID);
		String[] themes = getResources().getStringArray(R.array.bgthemes);
		String[] themeskus = getResources().getStringArray(R.array.themeskus);

		List<ThemeModel> data1 = new ArrayList<>();
		// Assuming themes, themeskus, and bgthumbnails arrays have the same length
		int numItems = Math.min(themes.length, themeskus.length); // Ensure not to exceed the shortest array's length

		boolean unlockedOnSale, isPremiumBg, purchasedBg, premiumBg;


		for (int i = 0; i < numItems; i++) {
			isPremiumBg = i >= 13;
			purchasedBg = sP.getBoolean(sku, false);
			if (hasPremium == true || purchasedBg == true) {
				unlockedOnSale = true;
			} else {
				unlockedOnSale = false;
			}

			premiumBg = (isPremiumBg && !unlockedOnSale);
			int drawableID = ChooseTheme.getDrawableIdForTheme(i);

			if (i == 47) {
				premiumBg = false; // the user chosen bg #47 is never premium
			}
			ThemeModel tm = new ThemeModel(themes[i], themeskus[i], drawableID, premiumBg);
			data1.add(tm);
		}

		themeName.setText( ""+ themes[themeID] );
		themeImg.setImageResource(Misc.getThumbImageIds()[themeID]);
	}
	

	String sku; 

	private void initializeViews(){
		general = findViewById(R.id.general);
		trip2 = findViewById(R.id.trip2);
		trip3 = findViewById(R.id.trip3);
		discount=findViewById(R.id.discount);
		rg=findViewById(R.id.rg);
		rg2=findViewById(R.id.rg2);
		
		buyPremium=findViewById(R.id.buyPremium);
		buyButton=findViewById(R.id.buyButton);
		adView=findViewById(R.id.adView);
		spinner = findViewById(R.id.spinner);
		themeName=findViewById(R.id.themenamex);
		changeImage = findViewById(R.id.change);
		showDays=findViewById(R.id.cbdays);
		showHours=findViewById(R.id.cbhours);
		showMins=findViewById(R.id.cbmins);
		sale=findViewById(R.id.sale);
		showSecs=findViewById(R.id.cbsecs);
		relnoads=findViewById(R.id.relAds); 
		relposition=findViewById(R.id.relposition); 
		relsuitcase=findViewById(R.id.relsuitcase); 
		reltheme=findViewById(R.id.reltheme); 
		
		showDestSwitch=findViewById(R.id.destSwitch);
		suitcaseSwitch=findViewById(R.id.suitcaseSwitch);
		calendarButton = findViewById(R.id.cal1);
		timeButton = findViewById(R.id.time1);
		save =findViewById(R.id.save);
		eventdateTV = findViewById(R.id.eventdatefield1);
		eventtimeTV = findViewById(R.id.eventtimefield1);
		themeImg = findViewById(R.id.themeimg);
		// The dummy view takes focus so that the destination field does not hold focus when the
		// screen opens.
		View dummyFocus = findViewById(R.id.dummyfocus);
		dummyFocus.setFocusableInTouchMode(true);
        dummyFocus.requestFocus();
        placeET=findViewById(R.id.placename);
        placeET.clearFocus();
	}

    @Override
    public void onBackPressed() {
    	// Back does nothing while the destination is empty. Otherwise MainActivity is started and
    	// this screen finishes.
    	if(saveData()) {
    		goToMainAndFinish();
    		super.onBackPressed();
    	}
    	
    }
	
    

	private PurchasesUpdatedListener purchasesUpdatedListener;
	private BillingClient billingClient;
	
	/**
	 * Starts the Play Billing connection unless it is already connected or a connection attempt
	 * holds the permit. tryAcquire does not block, so a second call simply returns.
	 */
	private void connectToGooglePlayBilling() {
	    if (isBillingClientConnected || !connectionSemaphore.tryAcquire()) {
	        return; // Already connected or another connection task is in progress
	    }
	    
	    billingClient.startConnection(new BillingClientStateListener() {
	        @Override
	        public void onBillingServiceDisconnected() {
	            // Try to restart the connection on the next request to
	            // Google Play by calling the startConnection() method.
	            isBillingClientConnected = false;
	            // The permit is released before the retry is posted, so the delayed call 2 seconds
	            // later on the main looper can acquire it again.
	            connectionSemaphore.release();
	            // Use a Handler to retry the connection after a delay
	            billinghandler.postDelayed(() -> connectToGooglePlayBilling(), 2000); // 2000ms delay
	        }

	        @Override
	        public void onBillingSetupFinished(BillingResult billingResult) {
	            if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
	                // The billing client is ready.
	                isBillingClientConnected = true;
	                // Proceed with theme purchase if the intent has the extra
                    Intent intent = getIntent();
                    if (intent != null && intent.hasExtra("premiumThemePosition")) {
                        launchBillingFlowForThemes(); // Proceed with theme purchase
                    }
	            }
	            // The permit is released on every setup result. A non-OK result leaves the client
	            // disconnected, with no retry scheduled from here.
	            connectionSemaphore.release();
	        }
	    });
	}

	/**
	 * Changes the purchase flags only in memory; nothing is written to preferences.
	 */
	private void activateAdsForTesting() {
		adsRemoved =false;// to enable testing!
		hasPremium=false;		    
	    adIDinter = "ca-app-pub-3940256099942544/1033173712";// test
	}
	/**
	 * Queries every theme sku as an in-app product and launches the purchase for the one at
	 * premiumThemePosition, which must be a valid index into themeskus. The ArrayList capacity of
	 * 2 is only an initial size and grows to fit all skus.
	 */
	private void launchBillingFlowForThemes() {
	    Context context = getApplicationContext();
	    String[] themeSkus = context.getResources().getStringArray(R.array.themeskus);
	    List<String> skuList = new ArrayList<>(2);
	    for (String skuItem : themeSkus) {
	        skuList.add(skuItem);
	    }
	    themeToPurchase = themeSkus[premiumThemePosition];
	        QueryProductDetailsParams queryProductDetailsParams =
	            QueryProductDetailsParams.newBuilder()
		            .setProductList(
		            		// Build a list from the SkuList
		            		skuList.stream()
		        // Turn product ID to Product object
		        .map(productId -> QueryProductDetailsParams.Product.newBuilder()
		            .setProductId(productId)
		            .setProductType(BillingClient.ProductType.INAPP)
		            .build())
		            // and collect in a list
		            .collect(Collectors.toList()))
		            .build();
	    // Query product details with the parameters built above
	    billingClient.queryProductDetailsAsync(
	        queryProductDetailsParams,
	        (billingResult, productDetailsList) -> {
	            // launch the purchase of the chosen theme
	            for (ProductDetails productDetails : productDetailsList) {
	  	            // Only the product whose id matches themeToPurchase is bought; other returned
	  	            // details are skipped. Inside the lambda, this is the activity, as
	  	            // launchBillingFlow requires.
	  	            if (productDetails.getProductId().equals(themeToPurchase)) {
	  	                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
	  	                    Arrays.asList(
	  	                        BillingFlowParams.ProductDetailsParams.newBuilder()
		  	                        .setProductDetails(productDetails)
		  	                        .build()
	  	                    );
	  	    	        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
	  	    	            .setProductDetailsParamsList(productDetailsParamsList)
	  	    	            .build();
	  	    	        
	  	    	      
	  	    	        // launch the billing flow
	  	    	        billingClient.launchBillingFlow(this, billingFlowParams);
	  	            }// end if
	            }// end for loop
	        }
	    );
	}
	String themeToPurchase;
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	
	/**
	 * Returns true only when a ConnectivityManager exists and its active network is connected or
	 * connecting; no active network gives false.
	 */
	public static boolean isConnectedToNetwork(Context context){
		  ConnectivityManager cm = (ConnectivityManager)context.
		    getSystemService(Context.CONNECTIVITY_SERVICE);
		  if (cm != null) {
			  NetworkInfo ni = cm.getActiveNetworkInfo();
			  if (ni != null 
					  && ni.isConnectedOrConnecting()) {
				  return true;
			  }	    
		  }
		  return false;
	}

	
}
