/*
 * Runs a data pull from a sync server. The user enters an address, plus a rep group ID and
 * password when isMarketTimeIP matches the address, and picks a table group or a pull mode; the
 * activity packs these into a string argument list for a SyncProcess task. Before a normal pull it
 * backs up the current company database, and it refuses to start while any order or order detail
 * lacks an AlternateID. While the task runs it holds a partial wake lock and a wifi lock. The
 * static SyncHandler turns the task's result codes into a finish or error screen, releases both
 * locks and records the server defaults.
 */
package com.android.reptime;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.json.RepGroupDefaults;
import com.android.reptime.json.RepGroupDefaultsArray;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.AlertUtil;
import com.android.reptime.util.NetworkUtil;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;
import com.android.reptime.util.ToastUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * This activity is for syncing data using the methods in the {@link SyncProcess} class.
 */
public class SyncDataActivity extends AppCompatActivity {


	/**
	 * The sync address field. The static SyncHandler reads it through its weakly held activity.
	 */
	EditText ipEdit;
	ProgressBar progressBar;
	Button deleteBtn;
	Button syncBtn;
	private Button syncImagesBtn;
	private Button syncReportDataBtn;
	TextView progressBarText;
	/**
	 * Assigned a SyncHandler in onCreate before initFields runs, so the first SyncProcess built in
	 * initFields already receives it.
	 */
	Handler handler;

	private Salesperson currentUser;
	/**
	 * Set only when the launch extras carry ARG_FROM_LOGIN as true. SyncHandler.finishSync uses it
	 * to pick between the two finish texts.
	 */
	public boolean fromLogInScreen;
	CheckBox chkDownloadImagesAfterSync;
	private CheckBox chkDownloadReportDataAfterSync;
	Button cancelBtn;
	/**
	 * Replaced each time the stop prompt opens and null until then. finishSync uses it to close a
	 * stop prompt that is still showing when the pull ends.
	 */
	SyncCancelDialogueListener DialogueListener;
	/**
	 * The task for the current pull. The handler and the stop prompt reach the latest instance
	 * through this field, and finishSyncWithError reads its pre-pull backup location.
	 */
	SyncProcess syncProcess;
	private Spinner spinnerSyncTables;
	/**
	 * First spinner entry. When it is selected, a normal pull adds no table lists to the argument
	 * list.
	 */
	private String SPINNER_SYNC_ALL_TABLES = "PARTIAL PULL";
	public static final String FINISHED_TEXT = "Pull completed.";
	public static final String FINISHED_TEXT_FROM_LOGIN = "Pull completed. Press the back arrow to login.";
	public static final String STOP_PULL_MESSAGE = "If you stop the pull now, your database will be restored to its previous state. To allow the pull to continue and download the " +
			"latest data, press Continue Pull. Otherwise press Stop Pull.";
	private static final String NO_INTERNET_AVAILABLE = "No internet connection available";
	public static final int SECTION_NUMBER = 1;
	public static final String ARG_FROM_LOGIN = "argFromLoginScreen";
	private LinearLayout repGroupIDLayout;
	private EditText repGroupIDEdit;
	private EditText repGroupPasswordEdit;
	/**
	 * Becomes true in prepSynch when the entered address differs, ignoring case, from the saved
	 * one. After a successful finish, a logged-in user is then sent to the login screen.
	 */
	private boolean isIPChanged = false;
	// Sync Options
	private static final int SYNC_OPTION_NORMAL = 0;
	private static final int SYNC_OPTION_IMAGES_ONLY = 1;
	private static final int SYNC_OPTION_REPORT_DATA_ONLY = 2;
	/**
	 * The tags are passed to newWakeLock and createWifiLock, and are also used as log tags in the
	 * two release methods.
	 */
	private static final String SYNC_WAKE_LOCK_TAG = "reptime:SyncWakeLock";
	private static final String SYNC_WIFI_LOCK_TAG = "reptime:SyncWifiLock";

	/**
	 * A new wake lock is created on each holdWakeLock call. releaseWakeLock checks for null and
	 * isHeld, so it can run even when no pull has started.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Created once and then reused. It is not reference counted, so one release frees it however
	 * many times it was acquired.
	 */
	private WifiManager.WifiLock wifiLock;
	private static final String ORDERS_NOT_SUBMITTED_TITLE = "Orders Not Pushed";
	private static final String ORDERS_NOT_SUBMITTED_MESSAGE_NO_USER = "Please push all orders marked red or orange before attempting to pull data. Press OK to go to Login Screen.";
	private static final String ORDERS_NOT_SUBMITTED_MESSAGE_LOGGED_IN = "Please push all orders marked red or orange before attempting to pull data. Press OK to go to the Browse Orders screen.";


	/**
	 * Shows a notification that the pull has finished, opening the login screen when tapped.
	 *
	 * @param context The activity showing the notification
	 */
	private static void showSyncFinishedNotification(SyncDataActivity context) {
		Notification.Builder mBuilder =
				new Notification.Builder(context.getApplicationContext());
		mBuilder.setSmallIcon(android.R.drawable.stat_notify_sync);
		mBuilder.setContentTitle("Pull Finished");
		mBuilder.setContentText("Finished pulling RepTime data.");
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(context, LoginActivity.class);
		resultIntent.setAction(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// CLEAR_TOP together with SINGLE_TOP brings an existing login screen to the front instead
		// of stacking a new one on top.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(
						context,
						0,
						resultIntent,
						0
				);
		mBuilder.setContentIntent(resultPendingIntent);
		// Auto-cancel removes the notification once it is tapped. The id passed to notify is the
		// fixed value 1, so each finished pull replaces the previous notification.
		mBuilder.setAutoCancel(true);
		// Gets an instance of the NotificationManager service
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotificationManager.notify(1, mBuilder.build());
	}

	@Override
	/**
	 * When the activity is created the elements of the layout
	 * are initiated and the listeners are set
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_data);
		// When the extras are absent, currentUser stays null. The stop prompt and the
		// pending-orders prompt treat null as nobody logged in and send the user to the login
		// screen.
		Bundle args = getIntent().getExtras();
		if (args != null && args.containsKey("argCurrentUser")) {
			currentUser = (Salesperson) args.getSerializable("argCurrentUser");
		}

		// The handler must exist before initFields, which passes it to the first SyncProcess.
		// loadFromPreferences fills the edit fields that initFields looks up, so it must come
		// after initFields.
		handler = new SyncHandler(this);
		initFields();
		this.loadFromPreferences();
		// Listeners are added after loadFromPreferences, so its setText does not trigger the
		// address watcher. That is why loadFromPreferences shows the rep group fields itself.
		this.initListeners();
		// Only an explicit true value hides the up arrow and marks the launch as coming from the
		// login screen.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey(SyncDataActivity.ARG_FROM_LOGIN)) {
				if (getIntent().getExtras().getBoolean(SyncDataActivity.ARG_FROM_LOGIN)) {
					this.getSupportActionBar().setHomeButtonEnabled(false); // disable the button
					this.getSupportActionBar().setDisplayHomeAsUpEnabled(false); // remove the left caret
					this.fromLogInScreen = true;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The current user, possibly null, is handed back to the caller with RESULT_OK, so the
		// caller can keep the same user after this screen closes.
		Bundle bundle = new Bundle();
		bundle.putSerializable("argCurrentUser", currentUser);
		Intent data = new Intent();
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
		super.onBackPressed();

	}

	@Override
	protected void onResume() {

		super.onResume();
		ActivityUtil.hideKeyboard(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_sync_data, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A null item is treated like the home button, so onOptionsItemSelected(null) opens the
		// home screen with the current user.
		int id = (item == null) ? android.R.id.home : item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.sync_settings_action) {
			ActivityUtil.showScreen(this, SettingsActivity.class);
			return true;
		}
		else if (id == R.id.action_bar_title) {
			// Opens the orders screen and closes this one, then falls through to the superclass
			// result at the end.
			startActivityForResult(new Intent(getApplicationContext(), OrdersActivity.class), 0);
			this.finish();
		}
		else if (id == android.R.id.home) {
			Bundle args = new Bundle();
			args.putSerializable("argCurrentUser", currentUser);
			ActivityUtil.showScreen(this, HomeActivity.class, args);
			return true;
		}
		else if (id == R.id.sync_settings_restore_db) {

			// Opens the restore screen and then falls through to the superclass result.
			displayDbChoicePrompt(this);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows dialogue and handles events fired from clicking cancel stop button
	 *
	 * @param view The view for the show prompt
	 */
	private void displayCancelDialoguePrompt(View view) {
		AlertDialog.Builder alert;
		// From Lollipop onward the dialog uses the app's custom alert theme; older versions get
		// the default theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			alert = new AlertDialog.Builder(view.getContext(), R.style.CustomAlertDialogTheme);
		}
		else {
			alert = new AlertDialog.Builder(view.getContext());

		}
		alert.setTitle("Stop Pull?")
				.setMessage(STOP_PULL_MESSAGE)
				.setPositiveButton("Continue Pull", new DialogInterface.OnClickListener() {
					// Continue only closes the prompt; the running task is not touched.
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}

				}).setNegativeButton("Stop Pull",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								// Stopping cancels the task and sends the user to login or home
								// depending on whether someone is logged in. The pre-pull backup is
								// restored by SyncProcess.onCancelled, once the task has stopped writing.
								syncProcess.cancel(true);
								// The buttons and progress views are reset right away instead of
								// waiting for a handler message, and then the user leaves for
								// login or home.
								syncBtn.setEnabled(true);
								syncImagesBtn.setEnabled(true);
								syncReportDataBtn.setEnabled(true);
								progressBar.setVisibility(View.INVISIBLE);
								progressBarText.setVisibility(View.INVISIBLE);
								if (currentUser == null) {
									ActivityUtil.showScreen(SyncDataActivity.this, LoginActivity.class);
								}
								else {
									Bundle b = new Bundle();
									b.putSerializable("argCurrentUser", currentUser);
									ActivityUtil.showScreen(SyncDataActivity.this, HomeActivity.class, b);
								}
							}
						}).setIcon(android.R.drawable.ic_dialog_alert);
		final AlertDialog dialog = alert.show();
		dialog.show();
		// The listener captures this dialog so that finishSync can close it if the pull ends while
		// the prompt is open. Each new prompt replaces the previous listener.
		DialogueListener = new SyncCancelDialogueListener() {
			public void dismissDialogue() {
				dialog.dismiss();
			}
		};

	}

	/**
	 * Display menu with companies to choose (restore from)*
	 *
	 * @param context The context used to start the restore screen
	 */
	public void displayDbChoicePrompt(Context context) {

		context.startActivity(new Intent(context, BackUpRestoreActivity.class));

	}

	/**
	 * Check to see if there are any pending orders and alert user if so they need to push the orders they have done.
	 *
	 * @param syncOpt The sync option to run
	 */
	private void doSubmittedOrderCheck(final int syncOpt) {

		// A pull is blocked when pending orders exist, unless the spinner shows exactly "Options"
		// (compared case-sensitively) or the option is report-data only. When blocked, OK leads to
		// login when nobody is logged in and to the orders screen otherwise.
		if (pendingOrdersExist() && !(spinnerSyncTables.getSelectedItem().toString().equals("Options")) && syncOpt != SYNC_OPTION_REPORT_DATA_ONLY) {
			new AlertDialog.Builder(this).setTitle(ORDERS_NOT_SUBMITTED_TITLE)
					.setMessage(this.currentUser != null ? ORDERS_NOT_SUBMITTED_MESSAGE_LOGGED_IN : ORDERS_NOT_SUBMITTED_MESSAGE_NO_USER).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (currentUser == null) {
						ActivityUtil.showScreen(SyncDataActivity.this, LoginActivity.class);
					}
					else {
						Bundle b = new Bundle();
						b.putSerializable("argCurrentUser", currentUser);
						b.putInt("NavigateToArgument", 5);
						ActivityUtil.showScreen(SyncDataActivity.this, OrdersActivity.class, b);
					}
				}
			}).show();
		}
		else {

			// No pending orders, or one of the exempt cases, so the pull starts.
			this.executeSync(syncOpt);
		}
	}

	/**
	 * Execute the sync
	 */
	private void executeSync(int syncOpt) {
		if (syncProcess.getStatus() == AsyncTask.Status.FINISHED) {
			syncProcess = new SyncProcess(getApplicationContext(), handler, this, chkDownloadReportDataAfterSync.isChecked());
		}
		try {
			// A new task is built for this run. initMarketTimeParameters must follow, because it
			// sets the credentials on the instance that will actually execute.
			syncProcess = new SyncProcess(getApplicationContext(), handler, this, chkDownloadReportDataAfterSync.isChecked());
			this.initMarketTimeParameters();
		}
		catch (Exception e) {
			RTLogger.e(this.getClass(), "Error encrypting repgroup password", e);
			ToastUtil.showToast(this, "Could not verify password at this time", Toast.LENGTH_LONG);
			return;
		}

		progressBarText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		// A newly built task reports PENDING, so every call that reaches this point builds the
		// arguments and executes it.
		if (syncProcess.getStatus() != AsyncTask.Status.RUNNING) {
			// Index 0 is always the trimmed address; entries for the tables to sync, the tables to
			// clear and an images flag may follow. For example, a normal pull of "Seasons" with
			// images checked gives [address, "Seasons", "Seasons", "true"]. Images only gives
			// [address, "", "", "true"]. Report data only gives [address,
			// "ReportOrders;ReportOrderDetails", "ReportOrders;ReportOrderDetails"].
			ArrayList<String> list = new ArrayList<String>();
			String IP = ipEdit.getText().toString().trim();
			list.add(IP);

			// The spinner choice is used only for a normal pull; the images-only and report-only
			// modes ignore it.
			if (!spinnerSyncTables.getSelectedItem().toString().equals(SPINNER_SYNC_ALL_TABLES) && syncOpt == SYNC_OPTION_NORMAL) {

				list.add(getTablesToSync(spinnerSyncTables.getSelectedItem().toString()));
				list.add(getTablesToClear(spinnerSyncTables.getSelectedItem().toString()));
			}

			if (syncOpt == SYNC_OPTION_IMAGES_ONLY) {
				//DO IMAGES ONLY.
				list.add("");
				list.add("");
				list.add(String.valueOf(true));
			}
			else if (syncOpt == SYNC_OPTION_REPORT_DATA_ONLY) {
				//DO REPORT DATA ONLY.
				list.add(getTablesToSync("reports"));
				list.add(getTablesToClear("reports"));
			}
			else {
				//Normal sync, optionally followed by the images
				if (chkDownloadImagesAfterSync.isChecked()) {
					list.add(String.valueOf(true));
				}
			}

			syncProcess.execute(list.toArray(new String[list.size()]));
			// The address and the trimmed credential fields are saved only after the task has
			// started, so loadFromPreferences can refill them next time. The task itself received
			// the encrypted password from initMarketTimeParameters.
			ActivityUtil.savePreference(this, getString(R.string.preference_sync_ip_key), IP);
			ActivityUtil.savePreference(this, getString(R.string.preference_sync_rep_group_id_key), repGroupIDEdit.getText().toString().trim());
			ActivityUtil.savePreference(this, getString(R.string.preference_sync_rep_group_password_key),
					repGroupPasswordEdit.getText().toString().trim());
			/*Subscribing to wake lock and wifi lock*/
			this.holdWakeLock();
			this.holdWifiLock();
		}
		// The start buttons stay disabled until a handler finish path or the stop prompt enables
		// them again.
		cancelBtn.setVisibility(Button.VISIBLE);
		syncBtn.setEnabled(false);
		syncImagesBtn.setEnabled(false);
		syncReportDataBtn.setEnabled(false);
	}

	public Salesperson getCurrentUser() {
		return currentUser;
	}

	private String getTablesToClear(String table) {
		// The category name is lower-cased and mapped to a semicolon-joined list of tables to
		// clear; "catalog", for example, yields five table names. Any name without a case falls to
		// SyncProcess.tblsToClearForSync. That includes the first spinner entry and "terms", which
		// getTablesToSync does list.
		switch (table.toLowerCase()) {
			case "catalog":
				return StringUtil.implode(";", new String[]{"Manufacturer", "Catalog", "CatalogSizeColorStyle", "CatalogPriceCode", "CatalogPriceStructure"});
			case "customers":
				return StringUtil.implode(";", new String[]{"Customer", "CustomerShip", "CustomerContacts", "CustomerNumber", "CustomerTerms", "CustomerSalespeople"});
			case "divisions":
				return "Divisions";
			case "manufacturers":
				return StringUtil.implode(";", new String[]{"Manufacturer", "CustomerNumber", "SalespersonManufacturers", "ManufacturerTerms", "ManufacturerSpecialOffers"});
			case "order codes":
				return StringUtil.implode(";", new String[]{"OrderCodes"});
			case "options":
				return "Options";
			case "reports":
				return StringUtil.implode(";", new String[]{"ReportOrders", "ReportOrderDetails"});
			case "salespeople":
				return StringUtil.implode(";", new String[]{"Salespeople", "SalespersonManufacturers", "CustomerSalespeople"});
			case "seasons":
				return StringUtil.implode(";", new String[]{"Seasons"});
			case "shipping methods":
				return StringUtil.implode(";", new String[]{"ShipVia", "ShipAccount"});
			default:
				return StringUtil.implode(";", SyncProcess.tblsToClearForSync);

		}
	}

	/**
	 * Convert the spinner selection to something the SyncProcess can understand
	 *
	 * @return The string to use
	 */
	private String getTablesToSync(String tablesString) {
		// Lower-casing lets spinner text such as "Order Codes" match the case "order codes".
		// Unmatched names, including the first spinner entry, return the full
		// SyncProcess.tblsToSync list joined with semicolons.
		switch (tablesString.toLowerCase()) {
			case "catalog":
				return StringUtil.implode(";", new String[]{"Manufacturer", "Catalog", "CatalogSizeColorStyle", "CatalogPriceCode", "CatalogPriceStructure"});
			case "manufacturers":
				return StringUtil.implode(";", new String[]{"Manufacturer", "CustomerNumber", "SalespersonManufacturers", "ManufacturerTerms", "ManufacturerSpecialOffers"});
			case "terms":
				return StringUtil.implode(";", new String[]{"CustomerTerms", "ManufacturerTerms"});
			case "seasons":
				return StringUtil.implode(";", new String[]{"Seasons"});
			case "customers":
				return StringUtil.implode(";", new String[]{"Customer", "CustomerShip", "CustomerContacts", "CustomerNumber", "CustomerTerms", "CustomerSalespeople"});
			case "salespeople":
				return StringUtil.implode(";", new String[]{"Salespeople", "SalespersonManufacturers", "CustomerSalespeople"});
			case "order codes":
				return StringUtil.implode(";", new String[]{"OrderCodes"});
			case "shipping methods":
				return StringUtil.implode(";", new String[]{"ShipVia", "ShipAccount"});
			case "options":
				return StringUtil.implode(";", new String[]{"Options"});
			case "divisions":
				return StringUtil.implode(";", new String[]{"Divisions"});
			case "reports":
				return StringUtil.implode(";", new String[]{"ReportOrders", "ReportOrderDetails"});
			default:
				return StringUtil.implode(";", SyncProcess.tblsToSync);
		}

	}

	/**
	 * Hold a wake lock for the duration of the sync so the device does not go to sleep and pause the process.
	 */
	private void holdWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen may turn off. Each call
		// replaces the field with a new lock before acquiring it.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SYNC_WAKE_LOCK_TAG);
		wakeLock.acquire();
	}

	/**
	 * Hold a wifi lock for the duration of the sync so the wifi connection stays up.
	 */
	private void holdWifiLock() {
		WifiManager consumingAppWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The wifi lock is created only once, and only if the system returned a WifiManager.
		// Turning off reference counting and checking isHeld means repeated pulls acquire it at
		// most once, and one release frees it.
		if (wifiLock == null && consumingAppWifiManager != null) {
			wifiLock = consumingAppWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, SYNC_WIFI_LOCK_TAG);
		}
		if (wifiLock != null) {
			wifiLock.setReferenceCounted(false);
			if (!wifiLock.isHeld()) wifiLock.acquire();
		}
	}

	private void initFields() {
		progressBarText = (TextView) findViewById(R.id.sync_progress_text);
		chkDownloadImagesAfterSync = (CheckBox) findViewById(R.id.checkbox_sync_images_with_regular_sync);
		chkDownloadReportDataAfterSync = (CheckBox) findViewById(R.id.checkbox_sync_report_data_with_regular_sync);
		progressBar = (ProgressBar) findViewById(R.id.sync_progress_bar);
		// The first task is built here so that executeSync can read its status on the first run.
		// It depends on the handler that onCreate set just before.
		syncProcess = new SyncProcess(getApplicationContext(), handler, this, chkDownloadReportDataAfterSync.isChecked());

		syncBtn = (Button) findViewById(R.id.btn_sync_data_start);
		syncReportDataBtn = (Button) findViewById(R.id.btn_sync_report_data_start);
		syncImagesBtn = (Button) findViewById(R.id.btn_sync_images_start);
		cancelBtn = (Button) findViewById(R.id.btn_sync_data_cancel);
		deleteBtn = (Button) findViewById(R.id.btn_db_delete_all);
		ipEdit = (EditText) findViewById(R.id.syncIPInput);
		repGroupIDLayout = (LinearLayout) findViewById(R.id.repGroupIDLayout);
		repGroupIDEdit = (EditText) findViewById(R.id.repGroupIDInput);
		repGroupPasswordEdit = (EditText) findViewById(R.id.repGroupPasswordInput);

		//Setting up spinner
		spinnerSyncTables = (Spinner) findViewById(R.id.sync_spinner_sync_table);
		// The adapter shows tableCategories in order, so the first entry is selected by default.
		spinnerSyncTables.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, tableCategories));
	}

	/**
	 * Field initializers run in textual order, so SPINNER_SYNC_ALL_TABLES is already set when this
	 * array is built. Each entry is lower-cased by getTablesToSync and getTablesToClear, so every
	 * name must match a case there or fall to their defaults.
	 */
	private String[] tableCategories =
			{
					SPINNER_SYNC_ALL_TABLES,
					"Catalog",
					"Customers",
					"Manufacturers",
					"Divisions",
					"Options",
					"Order Codes",
					"Salespeople",
					"Seasons",
					"Shipping Methods"
			};

	/**
	 * Add the listeners for the buttons
	 */
	private void initListeners() {

		cancelBtn.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						displayCancelDialoguePrompt(view);
					}
				}
		);
		syncBtn.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Before any checks, the database of the saved server (getSyncIP, not the
						// field text) is backed up when stored defaults give it a path. This
						// happens even when prepSynch then stops the pull.
						SQLiteHandler dbh = new SQLiteHandler(getApplicationContext());
						Gson gson = new Gson();
						RepGroupDefaultsArray defaultsArray = gson.fromJson(ActivityUtil.getStoredDefaults(getApplicationContext()), RepGroupDefaultsArray.class);
						// Gson returns null for null or empty JSON, and in that case no backup is
						// attempted.
						if (defaultsArray != null) {
							try {
								RepGroupDefaults defaults = defaultsArray.getCurrentDbDefaults(ActivityUtil.getSyncIP(getApplicationContext()));
								if (defaults != null && defaults.getDbPath() != null)
									dbh.backupExistingCompanyDB(getApplicationContext(), defaults.getDbPath());
							}
							catch (IOException e) {
								// A failed backup is only logged, and the pull checks still run.
								RTLogger.e(getClass(), "Error backing up database", e);
							}
						}

						prepSynch(SyncDataActivity.this.SYNC_OPTION_NORMAL);
					}
				}
		);
		syncReportDataBtn.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						prepSynch(SyncDataActivity.this.SYNC_OPTION_REPORT_DATA_ONLY);
					}
				}
		);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(SyncDataActivity.this);

				alert.setTitle("Delete Current Database?");
				alert.setMessage("Do you want to delete your current database? This will delete all order history on the device.");
				alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							// Back up the database, then recreate it empty
							public void onClick(DialogInterface dialog, int which) {
								// Yes clears the stored rep group defaults, backs up the database,
								// recreates it empty and returns to the login screen.
								ActivityUtil.clearDefaults(SyncDataActivity.this);
								final SQLiteHandler db = SQLiteHandler.getInstance(SyncDataActivity.this);
								// run() is called directly, so the backup and the recreation
								// happen on the UI thread inside the click.
								new Runnable() {
									@Override
									public void run() {
										try {
											db.backupDB(SyncDataActivity.this);
										}
										catch (IOException e) {
											// A backup failure is logged and the database is
											// recreated anyway.
											RTLogger.e(getClass(), "Error backing up DB before delete", e);
										}
										db.reCreateDB();
										Toast.makeText(getApplicationContext(), "Database deleted", Toast.LENGTH_LONG).show();
										ActivityUtil.showScreen(SyncDataActivity.this, LoginActivity.class);
									}
								}.run();
							}
						}
				);
				// No only closes the dialog.
				alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}
				);
				alert.setIcon(R.drawable.ic_dialog_alert);
				alert.show();
			}
		});
		syncImagesBtn.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						prepSynch(SyncDataActivity.this.SYNC_OPTION_IMAGES_ONLY);
					}
				}
		);

		ipEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The rep group fields appear whenever the text passes isMarketTimeIP. They are
				// hidden again only if they are currently visible.
				if (s != null && isMarketTimeIP(s.toString())) {
					repGroupIDLayout.setVisibility(View.VISIBLE);
				}
				else if (repGroupIDLayout.getVisibility() == View.VISIBLE) {
					repGroupIDLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initMarketTimeParameters() throws NoSuchAlgorithmException {
		// Reads the current field text. For a matching address the password passes through
		// ActivityUtil.encryptPassword, whose NoSuchAlgorithmException executeSync catches. Other
		// addresses set the ID and password on the task to null.
		if (isMarketTimeIP(ipEdit.getText().toString())) {
			syncProcess.setIsMarketTime(true);
			syncProcess.setRepGroupID(this.repGroupIDEdit.getText().toString());
			syncProcess.setRepGroupPassword(ActivityUtil.encryptPassword(this.repGroupPasswordEdit.getText().toString()));
		}
		else {
			syncProcess.setIsMarketTime(false);
			syncProcess.setRepGroupID(null);
			syncProcess.setRepGroupPassword(null);
		}
	}

	public boolean isFromLogInScreen() {
		return fromLogInScreen;
	}

	private boolean isMarketTimeIP(String ip) {
		// A case-insensitive substring check, so the domain text matches anywhere in the address
		// and in any letter case.
		return ip.toLowerCase().contains("mkttime.com".toLowerCase());
	}

	private void loadFromPreferences() {
		ipEdit.setText(ActivityUtil.getSyncIP(this));
		// The saved ID and password are restored only for an address that passes the check, and
		// the fields are shown without waiting for the watcher.
		if (isMarketTimeIP(ipEdit.getText().toString())) {
			this.repGroupIDEdit.setText(ActivityUtil.getRepGroupID(this));
			this.repGroupPasswordEdit.setText(ActivityUtil.getRepGroupPassword(this));
			this.repGroupIDLayout.setVisibility(View.VISIBLE);
		}
	}

	private boolean pendingOrdersExist() {
		SQLiteHandler db = SQLiteHandler.getInstance(this);
		// Orders are checked first, and a hit returns true without querying OrderDetail. A row
		// counts as pending when its AlternateID is null or empty. Each cursor is closed before
		// returning.
		Cursor c = db.query("Orders", null, "AlternateID IS NULL OR AlternateID =''", null);
		if (c.getCount() > 0) {
			db.closeCursor(c);
			return true;
		}
		db.closeCursor(c);
		c = db.query("OrderDetail", null, "AlternateID IS NULL OR AlternateID =''", null);
		if (c.getCount() > 0) {
			db.closeCursor(c);
			return true;
		}
		db.closeCursor(c);
		return false;
	}

	/**
	 * Checks the network and the entered connection data before starting the sync
	 */
	private void prepSynch(final int syncOpt) {
		// Without a network, only a message appears in the progress text and nothing else happens.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			progressBarText.setText(NO_INTERNET_AVAILABLE);
			progressBarText.setVisibility(View.VISIBLE);
		}
		else if (ipEdit.getText().toString().length() <= 0) {
			promptToPutInIP();
		}
		else {

			String IP = ipEdit.getText().toString();
			// The entered address is compared with the saved one, ignoring case.
			if (!ActivityUtil.getSyncIP(this).equalsIgnoreCase(IP)) {
				isIPChanged = true;
			}
			boolean isMarketTime = this.isMarketTimeIP(IP);
			String repGroupID = this.repGroupIDEdit.getText().toString();
			String password = this.repGroupPasswordEdit.getText().toString();
			// For a matching address, the ID is checked before the password, so if both are empty
			// the user is prompted for the ID first.
			if (isMarketTime && repGroupID.length() <= 0) {
				promptToPutInRepGroupID();
			}
			else if (isMarketTime && password.length() <= 0) {
				promptToPutInRepGroupPassword();
			}
			else {
				doSubmittedOrderCheck(syncOpt);
			}

		}
	}

	/**
	 * Notifies the user to put in the IP*
	 */
	private void promptToPutInIP() {
		Toast.makeText(getApplicationContext(), "Please put in an IP", Toast.LENGTH_LONG).show();
		ipEdit.requestFocus();
	}

	/**
	 * Notifies the user to put in the Rep group ID
	 */
	private void promptToPutInRepGroupID() {
		Toast.makeText(getApplicationContext(), "Please put in your MktTime ID", Toast.LENGTH_LONG).show();
		repGroupIDEdit.requestFocus();
	}

	/**
	 * Notifies the user to put in a password for their repgroup
	 */
	private void promptToPutInRepGroupPassword() {
		Toast.makeText(getApplicationContext(), "Please put in your MktTime Password", Toast.LENGTH_LONG).show();
		repGroupPasswordEdit.requestFocus();
	}

	/**
	 * Release the wakelock when finished with the sync
	 */
	public void releaseWakeLock() {
		// Logs when no wake lock was ever created. It releases only a held lock, so calling it
		// again after a release does nothing.
		if (wakeLock == null) {
			RTLogger.v(SYNC_WAKE_LOCK_TAG, "#" + "releaseWakeLock" + " mWakeLock was not created previously");
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Release the wifi lock when finished with the sync
	 */
	public void releaseWifiLock() {
		// Same pattern as releaseWakeLock: calling it when the lock was never created, or after it
		// was already released, only logs or does nothing.
		if (wifiLock == null) {
			RTLogger.v(SYNC_WIFI_LOCK_TAG, "#" + "releaseWifiLock" + " mWifiLock was not created previously");
		}
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	/**
	 * Restore the database from the given backup file if it exists
	 *
	 * @param backup The file to use to restore
	 */
	void restorePreviousBackup(String backup) throws IOException {
		// No backup (none made yet, or no database before the pull) or a missing backup file is
		// skipped silently, and the database is left as it is.
		if (backup != null && new File(backup).exists()) {
			// Any IOException from the restore reaches the caller. finishSyncWithError catches and
			// logs it.
			SQLiteHandler.getInstance(this).restoreSingleDB(this, new File(backup));
		}
	}

	/**
	 * Backs up the company database and saves the current IP with it in the stored rep group defaults
	 */
	private void saveNewIP(final SyncDataActivity context) {
		SQLiteHandler db = new SQLiteHandler(context);
		// Builds one defaults entry from the company name, the saved address, the current time in
		// milliseconds as a string, and the last edited order JSON (empty when none is stored).
		RepGroupDefaults defaults = new RepGroupDefaults();
		Gson gson = new Gson();
		RepGroupDefaultsArray defaultsArray = gson.fromJson(ActivityUtil.getStoredDefaults(context.getApplicationContext()),
				RepGroupDefaultsArray.class);

		defaults.setRepgroup(ActivityUtil.getCompanyName(context));
		defaults.setIPAddress(ActivityUtil.getSyncIP(context));
		defaults.setLastUse(String.valueOf(System.currentTimeMillis()));
		defaults.setNewOrderJSON(PreferenceManager.getDefaultSharedPreferences(this).getString(
				"prefLastEditedOrder", ""));

		String dbPath = null;
		try {
			dbPath = db.backupDB(context, defaults.getIPAddress().replaceAll("[^A-Za-z0-9]", ""));
		}
		catch (Exception e) {
			RTLogger.e(this.getClass(), "Error setting DB path for saved DB", e);
		}
		catch (Error e) {
			AlertUtil.showMessageDialog("Error Saving Data", "A backup of the company data could not be saved at this time", this);
			throw e;
		}
		if (dbPath != null) {
			defaults.setDbPath(dbPath);
			// The array is created when none is stored, and the new entry is appended before the
			// whole array is saved as JSON.
			if (defaultsArray == null) {
				defaultsArray = new RepGroupDefaultsArray();
			}
			defaultsArray.addDefaults(defaults);
			String json = gson.toJson(defaultsArray);
			ActivityUtil.saveRepGroupDefaultsArray(context.getApplicationContext(), json);
			// Only on success is the trimmed field address saved under "prefSyncIP"; the method
			// then returns before the error dialog.
			ActivityUtil.savePreference(context.getApplicationContext(), "prefSyncIP", ipEdit.getText().toString().trim());
			return;
		}
		AlertUtil.showMessageDialog("Error Saving Data", "A backup of the company data could not be saved at this time", this);
	}

	/**
	 * Show the error using a Toast
	 */
	public void showError(final String errorMsg) {
		// Posts to the UI thread so it can be called from the task. The message is appended
		// directly, with no separator.
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), "There was an error pulling the database" + errorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Update the progress UI
	 *
	 * @param values The values to show
	 */
	public void updateProgress(final Pair<String, Integer>[] values) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String update;
				// The first pair chooses the format. ("Finishing up synchronization.", 42) shows
				// "Adjusting record 42". ("Downloading Images", …) with second values 3 and 10 in
				// the next two pairs shows "Downloading Images 3/10", so that case needs at least
				// three entries. ("Customer", 150) shows "Imported 150 Customer records."
				if (values[0].first.equals("Finishing up synchronization.")) {
					update = "Adjusting record " + values[0].second;
				}
				else if (values[0].first.equals("Downloading Images")) {
					update = "Downloading Images " + values[1].second + "/" + values[2].second;
				}
				else {
					update = "Imported " + values[0].second + " " + ((String) values[0].first) + " records.";
				}

				progressBarText.setText(update);
			}
		});
	}

	/**
	 * Handles the messages from the sync process; holds the activity only weakly
	 */
	static class SyncHandler extends Handler {
		private static final String DEFAULT_ERROR_MESSAGE = "Error during pull. Your pull may not have completed";
		private static final String NO_CONNECTION_TO_SERVER_ERROR_MESSAGE = "A connection could not be made to the server. Please check the IP and make sure that your main office data server is up and running.";
		private static final String ERROR_PULLING_TABLE_MESSAGE = "There was an error pulling data. The connection to the main office was interrupted";
		/**
		 * A weak reference, so queued messages do not keep a closed activity in memory.
		 */
		private final WeakReference<SyncDataActivity> mActivity;

		SyncHandler(SyncDataActivity activity) {
			mActivity = new WeakReference<SyncDataActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Codes 0 and -5 finish normally, and -4, -1, -2, -3, -7 and -666 finish with an error.
			// Any other code goes to super and is then treated as a normal finish.
			switch (msg.what) {
				case SyncProcess.NO_ERROR:
					finishSync();
					break;
				case SyncProcess.NO_IMAGES_TO_DOWNLOAD:
					finishSync();
					break;
				case SyncProcess.ERROR_STOPPED_RESTORED_SYNC:
					finishSyncWithError(SyncProcess.ERROR_STOPPED_RESTORED_SYNC);
					break;
				case SyncProcess.ERROR_NO_CONNECTION_TO_DATA_SERVER:
					finishSyncWithError(SyncProcess.ERROR_NO_CONNECTION_TO_DATA_SERVER);
					break;
				case SyncProcess.ERROR_PULLING_TABLE:
					finishSyncWithError(SyncProcess.ERROR_PULLING_TABLE);
					break;
				case SyncProcess.ERROR_CLOSING_DATA_SERVER_CONNECTION:
				case SyncProcess.ERROR_NO_BACKUP_CREATED:
					finishSyncWithError(msg.what);
					break;
				case SyncProcess.ERROR_OTHER:
					finishSyncWithError(SyncProcess.ERROR_OTHER);
					break;
				default:
					super.handleMessage(msg);
					finishSync();
			}
		}

		private void finishSync() {
			// Saves the last sync date from the calling thread, then posts the view and defaults
			// work to the UI thread.
			final SyncDataActivity syncDataActivity = mActivity.get();
			ActivityUtil.savePreference(syncDataActivity.getApplicationContext(),
					syncDataActivity.getString(R.string.pref_last_sync_date), RT_DateFormater.format(Calendar.getInstance().getTime()));

			syncDataActivity.runOnUiThread(new Runnable() {
				public void run() {
					// This entry is built only so its address can be looked up among the stored
					// defaults.
					RepGroupDefaults defaults = new RepGroupDefaults();
					Gson gson = new Gson();
					RepGroupDefaultsArray defaultsArray = gson.fromJson(ActivityUtil.getStoredDefaults(syncDataActivity.getApplicationContext()),
							RepGroupDefaultsArray.class);
					defaults.setRepgroup(ActivityUtil.getCompanyName(syncDataActivity));
					defaults.setIPAddress(ActivityUtil.getSyncIP(syncDataActivity));
					defaults.setLastUse(String.valueOf(System.currentTimeMillis()));
					defaults.setNewOrderJSON(PreferenceManager.getDefaultSharedPreferences(syncDataActivity).getString(
							"prefLastEditedOrder", ""));
					syncDataActivity.syncBtn.setEnabled(true);
					syncDataActivity.syncImagesBtn.setEnabled(true);
					syncDataActivity.syncReportDataBtn.setEnabled(true);
					syncDataActivity.cancelBtn.setVisibility(View.GONE);
					if (syncDataActivity.DialogueListener != null) syncDataActivity.DialogueListener.dismissDialogue();
					syncDataActivity.progressBar.setVisibility(View.GONE);
					if (syncDataActivity.fromLogInScreen) {
						syncDataActivity.progressBarText.setText(FINISHED_TEXT_FROM_LOGIN);
					}
					else {
						syncDataActivity.progressBarText.setText(FINISHED_TEXT);
					}
					// A known address only refreshes "prefSyncIP". An unknown one goes through
					// saveNewIP, which backs up the database and appends a new defaults entry.
					if (defaultsArray != null && defaultsArray.checkExist(defaults.getIPAddress())) {
						ActivityUtil.savePreference(syncDataActivity, "prefSyncIP", syncDataActivity.ipEdit.getText().toString().trim());
					}
					else {
						syncDataActivity.saveNewIP(syncDataActivity);
					}

				}
			});
			// The notification and the lock release run right after the post, and may run before
			// the posted UI work.
			SyncDataActivity.showSyncFinishedNotification(syncDataActivity);
			// Release failures are logged so that the screen switch below still runs.
			try {
				syncDataActivity.releaseWakeLock();
				syncDataActivity.releaseWifiLock();
			}
			catch (Exception e) {
				RTLogger.e("SyncDataActivity", "Error releasing wake lock", e);
			}
			// After a successful pull to a changed address, a logged-in user is sent to the login
			// screen.
			if (syncDataActivity.isIPChanged && syncDataActivity.getCurrentUser() != null) {
				ActivityUtil.showScreen(syncDataActivity, LoginActivity.class);
			}
		}

		private void finishSyncWithError(int errorType) {
			final SyncDataActivity syncDataActivity = mActivity.get();
			final String errorMessage;
			// Maps the code to a message. ERROR_CLOSING_DATA_SERVER_CONNECTION and
			// ERROR_NO_BACKUP_CREATED fall to the default message. Unlike finishSync, this path
			// saves no sync date, issues no notification and updates no defaults.
			switch (errorType) {
				case SyncProcess.ERROR_PULLING_TABLE:
					errorMessage = ERROR_PULLING_TABLE_MESSAGE;
					break;
				case SyncProcess.ERROR_NO_CONNECTION_TO_DATA_SERVER:
					errorMessage = NO_CONNECTION_TO_SERVER_ERROR_MESSAGE;
					break;
				case SyncProcess.ERROR_STOPPED_RESTORED_SYNC:
					// The restore for a stopped pull is done by SyncProcess.onCancelled, not here.
					errorMessage = "Data Pull was stopped and the previous database version was restored";
					break;
				case SyncProcess.ERROR_OTHER:
					errorMessage = "Unknown error occurred during pull. Make sure you are on the latest version and you have internet available.  If the problem persists, contact RepTime customer support.  Your database will be restored its previous state";
					// Only ERROR_OTHER restores the task's pre-pull backup here.
					// restorePreviousBackup skips a null or missing file, and an IOException is
					// only logged.
					try {
						syncDataActivity.restorePreviousBackup(syncDataActivity.syncProcess.getPrePullBackupLocation());
					}
					catch (IOException e) {
						RTLogger.e(getClass(), "Error restoring backup for Stop/Restore process", e);
					}
					break;
				default:
					errorMessage = DEFAULT_ERROR_MESSAGE;
					break;
			}

			// The views are reset on the UI thread, and then both locks are released on the
			// calling thread.
			syncDataActivity.runOnUiThread(new Runnable() {
				public void run() {
					syncDataActivity.progressBarText.setText(errorMessage);
					syncDataActivity.progressBar.setVisibility(View.INVISIBLE);
					syncDataActivity.cancelBtn.setVisibility(View.INVISIBLE);
					syncDataActivity.syncBtn.setEnabled(true);
					syncDataActivity.syncImagesBtn.setEnabled(true);
					syncDataActivity.syncReportDataBtn.setEnabled(true);
				}
			});
			try {
				syncDataActivity.releaseWakeLock();
				syncDataActivity.releaseWifiLock();
			}
			catch (Exception e) {
				RTLogger.e("SyncDataActivity", "Error releasing wake lock", e);
			}
		}
	}
}
