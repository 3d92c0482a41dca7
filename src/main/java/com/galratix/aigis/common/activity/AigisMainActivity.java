/*
 * Base activity for the game that bridges its calls to Android features: login and payment status
 * flags, local notifications, the Firebase token, browser and mail intents, a full-screen
 * text-input overlay, a progress spinner, and storage on AigisStorage. onCreate creates the
 * Handler, storage and Firebase objects that later calls rely on, so it must run before any of
 * them. UI work is posted to that Handler rather than done on the calling thread. The input
 * overlay, its limits and the spinner live in static fields shared by every instance. Results and
 * status are read through polling getters rather than callbacks.
 */
package com.galratix.aigis.common.activity;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AndroidException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galratix.aigis.common.R;
import com.galratix.aigis.common.firebase.AigisFirebase;
import com.galratix.aigis.common.firebase.notification.AigisFirebaseMessagingService;
import com.galratix.aigis.common.firebase.notification.AigisLocalNotificationService;
import com.galratix.aigis.common.firebase.notification.AigisNotificationMessage;
import com.galratix.aigis.common.storage.AigisStorage;

import jp.co.aqualead.ALActivity;

/**
 * gameType and gameServerName are not assigned in this class; onCreate passes whatever they hold
 * at that moment to the messaging service.
 */
public abstract class AigisMainActivity extends ALActivity {

	/** AlertDialog */
	protected AlertDialog alertdialog;

	/** ゲーム種別 */
	protected String gameType;

	/** ゲームサーバ名 */
	protected String gameServerName;


	/**
	 * Starts as an empty string, so getAigisUserID returns "" rather than null until a value is
	 * assigned.
	 */
	protected String aigisUserID = "";

	protected String aigisUserKey = "";

	protected String gameAssetsUrl;

	/**
	 * Created in onCreate on the thread running it, so every Runnable posted below runs on that
	 * thread's looper; calling a posting method before onCreate finds this null.
	 */
	protected Handler handler;

	/**
	 * Static, so the latest showKeyboard call replaces the field for all instances, and
	 * getInputText reads whichever field was built last.
	 */
	private static EditText editText;
	private static LinearLayout inputLayout;
	/**
	 * Volatile so the write from the button click on the UI thread is visible to a caller polling
	 * isInputCompleted from another thread.
	 */
	private volatile boolean isInputCompleted = false;
	private static volatile ProgressDialog progressDialog;

	/**
	 * Read by the filter and text watcher each time they run, so a later showKeyboard call changes
	 * the rules for any field still on screen.
	 */
	private static int keyboardFilterType;
	private static int keyboardMaxLength;
	
	/**
	 * Only LoginPrepare touches this here, resetting it to 0; IsLogined returns the value as is.
	 */
	protected int loginedStatus = 0;	// 0:login実行待ち
	protected int isPreparedPayment = 0;	// 0:Payment実行待ち
	protected String paymentId = "";	// Payment ID 用

	protected AigisStorage storage;

	protected AigisFirebase firebase;
	protected AigisFirebaseMessagingService firebaseMessagingService;

	public static int OPENVIEW_REQUEST_CODE = 20000;


	public String getAigisUserID(){
		// Logs the user id at debug level on every call.
		printLog("UserId:"+aigisUserID);
		return aigisUserID;
	}

	public String getAigisUserKey(){
		return aigisUserKey;
	}

	public void LoginPrepare(){
		loginedStatus = 0;
	}

	public int IsLogined(){
		return loginedStatus;
	}

	/**
	 * Clears the id together with the flag so GetPaymentId returns "" until a new value is stored.
	 */
	public void PaymentPrepare(){
		isPreparedPayment = 0;
		paymentId = "";
	}

	public int IsPreparedPayment(){
		return isPreparedPayment;
	}

	public String GetPaymentId(){
		return paymentId;
	}

	/**
	 * onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate so the setting is in place when the base activity's
		// onCreate runs.
		SetDispNavigation(true);
		super.onCreate(savedInstanceState);

		// SaveData
		storage = new AigisStorage(this);

		GetLayout().setFitsSystemWindows(true);

		handler = new Handler();

		firebase = new AigisFirebase(getApplicationContext());
		firebaseMessagingService = new AigisFirebaseMessagingService(gameType,gameServerName);

		// NotificationChannel exists only from API 26; creating a channel whose id already exists
		// does not add a duplicate, so repeated onCreate calls are harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Oreo Notification Channel
			final NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.createNotificationChannel(
						new NotificationChannel(getString(R.string.notification_channel_id_news), getString(R.string.notification_channel_name_news), NotificationManager.IMPORTANCE_HIGH));
				manager.createNotificationChannel(
						new NotificationChannel(getString(R.string.notification_channel_id_stamina), getString(R.string.notification_channel_name_stamina), NotificationManager.IMPORTANCE_HIGH));
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
	}

	/**
	 * The default back behaviour is not invoked; the activity closes only when OK calls finish,
	 * and Cancel just drops the dialog reference.
	 */
	public void onBackPressed() {
		handler.post(new Runnable() {
			public void run() {
				alertdialog = new AlertDialog.Builder(AigisMainActivity.this)
						.setTitle("アプリ終了確認")
						.setMessage("アプリを終了します。よろしいですか？")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										finish();
									}
								})
						.setNegativeButton("キャンセル",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										alertdialog = null;
									}
								}).create();
				alertdialog.show();
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		// The static spinner may belong to an earlier activity instance, so a showing one is
		// rebuilt against this instance.
		if(isProgressShowing()){
			RedisplayProgress();
		}
	}

	/**
	 * ログ出力を行う.
	 * @param log 出力情報
	 */
	public void printLog(String log) {
		Log.d("AigisLog", log);
	}

	/**
	 * Any notification with the same tag is cancelled before scheduling, so two calls with one tag
	 * leave only the newer one pending; the tag also becomes the message's string id and the
	 * stamina channel is used.
	 */
	public void scheduleLocalNotification(String title, String body, String priority, int delay, int notificationManagerTag) {
		AigisNotificationMessage message = new AigisNotificationMessage();
		message.title = title;
		message.body = body;
		message.priority = priority;
		message.notificationId = Integer.toString(notificationManagerTag);
		message.iconResourceId = R.drawable.ic_launcher;
		message.smallIconResourceId = R.drawable.small_icon;
		message.channelId = getString(R.string.notification_channel_id_stamina);
		AigisLocalNotificationService localNotificationService = new AigisLocalNotificationService();
		localNotificationService.cancel(getApplicationContext(), notificationManagerTag);
		localNotificationService.schedule(getApplicationContext(), message, delay);
	}

	public void cancelLocalNotification(int notificationManagerTag) {
		AigisLocalNotificationService localNotificationService = new AigisLocalNotificationService();
		localNotificationService.cancel(getApplicationContext(), notificationManagerTag);
	}


	/**
	 * Firebase Cloud Messaging のTokenを取得.
	 */
	public String getFcmToken() {
		return firebase.getFcmToken();
	}

	/**
	 * Browserを開く.
	 */
	public void openURL(String url) {
		// Hands the parsed URI to whichever app handles ACTION_VIEW for it.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * パッケージに含まれる情報を取得.
	 * @return PackageInfo
	 */
	private PackageInfo getPackageInfo() {
		// GET_SIGNATURES asks the package manager to fill in signatures; on an AndroidException
		// the stack trace is printed and null is returned.
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (AndroidException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	/**
	 * パッケージに含まれる署名情報を取得.
	 * @return Signature
	 */
	public Signature getPackageSignature() {
		PackageInfo packageInfo = getPackageInfo();
		// Only the first signature is used; an empty array gives null.
		return packageInfo.signatures.length > 0 ? packageInfo.signatures[0] : null;
	}

	/**
	 * パッケージに含まれる署名情報の文字を取得.
	 * @return String
	 */
	public String gD0AA0AEF_2B7F10C4() {
		// toCharsString gives the signature bytes as a hex string; when there is no signature a
		// fixed string is returned instead.
		Signature signature = getPackageSignature();
		if (signature != null) {
			return signature.toCharsString();
		} else {
			return "6c300d06092a864886f70d0101";
		}
	}

	/**
	 * パッケージに含まれる署名情報のハッシュコードを取得.
	 * @return int
	 */
	public int g2DC8F395_2B7F10C4() {
		// Signature.hashCode is derived from the signature bytes; a fixed number is returned when
		// there is none.
		Signature signature = getPackageSignature();
		if (signature != null) {
			return signature.hashCode();
		} else {
			return 1815088390;
		}
	}

	/**
	 * キーボードの表示開始.
	 */
	public void showKeyboard(final String text, final String hint, final int filterType, final int maxLength) {
		// Cleared before posting, so a poll right after this call sees false even before the
		// overlay appears.
		isInputCompleted = false;
		keyboardFilterType = filterType;
		// A non-positive length falls back to 256: maxLength 0 or -5 gives 256, while 20 stays 20.
		keyboardMaxLength = (maxLength <= 0) ? 256 : maxLength;
		final AigisMainActivity context = this;
		handler.post(new Runnable() {
			public void run(){
				// An input still open is removed first, so only the newest layout covers the game.
				if (inputLayout != null && inputLayout.getParent() != null) {
					((ViewGroup) inputLayout.getParent()).removeView(inputLayout);
				}
				// A full-screen white layout is added over the existing content with
				// addContentView, hiding the game view behind it.
				AigisMainActivity.inputLayout = new LinearLayout(context);
				inputLayout.setOrientation(LinearLayout.VERTICAL);
				inputLayout.setBackgroundColor(Color.WHITE);
				inputLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				inputLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				AigisMainActivity.this.addContentView(inputLayout, inputLayout.getLayoutParams());

				// Sizes are scaled by density: at 2.0 the button margin is 60 px and the field 600
				// px wide, while the 100 top margin below is raw pixels.
				float dp = AigisMainActivity.this.getResources().getDisplayMetrics().density;
				int buttonMargin = (int) (30 * dp);
				editText = new EditText(context);
				editText.setText(text);
				editText.setHint(hint);
				LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams((int) (300 * dp), LinearLayout.LayoutParams.WRAP_CONTENT);
				editParam.setMargins(0, 100, 0, 0);
				editText.setLayoutParams(editParam);
				editText.setBackgroundColor(Color.LTGRAY);
				editText.setMaxLines(1);
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				inputLayout.addView(editText);

				InputFilter filters[] = new InputFilter[1];
				// filter is overridden without calling super, so the LengthFilter limit is not
				// applied here; length is enforced by the watcher below. With type 1 each inserted
				// chunk must be wholly alphanumeric or is dropped: typing "ab1" passes, pasting
				// "ab-1" inserts nothing.
				InputFilter inputFilter = new InputFilter.LengthFilter(keyboardMaxLength) {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						if (source == null) {
							return "";
						}
						if (keyboardFilterType == 1) {
							// 英数字のみ許可
							if (source.toString().matches("^[0-9a-zA-Z]+$")) {
								return source;
							} else {
								return "";
							}
						} else {
							// 制限なし
							return source;
						}
					}
				};
				filters[0] = inputFilter;
				editText.setFilters(filters);

				editText.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void afterTextChanged(Editable s) {
						// 最大文字数を超えた分を削除
						if (s.length() >= keyboardMaxLength) {
							s.delete(keyboardMaxLength, s.length());
						}
					}
				});

				Button button = new Button(context);
				button.setText("完了");
				LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams((int) (150 * dp), LinearLayout.LayoutParams.WRAP_CONTENT);
				buttonParam.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
				button.setLayoutParams(buttonParam);
				inputLayout.addView(button);
				// Hides the keyboard and removes the overlay before setting the flag, so once a
				// poller sees true the layout is already gone; editText keeps its text after
				// removal for getInputText.
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						//キーボードを隠す
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						if(inputMethodManager != null && getCurrentFocus() != null) {
							inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						//入力部分を消す
						((ViewGroup)inputLayout.getParent()).removeView(inputLayout);
						isInputCompleted = true;
					}
				});
				// Focus is requested first so the soft keyboard has a view to attach to.
				editText.requestFocus();
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if(im != null) {
					im.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	/**
	 * キーボードに入力された文字の取得.
	 * @return String
	 */
	public String getInputText() {
		// editText is assigned only inside the Runnable posted by showKeyboard, so that Runnable
		// must have run before this is called.
		return editText.getText().toString();
	}

	/**
	 * キーボードの入力完了判定.
	 * @return boolean
	 */
	public boolean isInputCompleted() {
		return isInputCompleted;
	}

	/**
	 * 問合せメールの起動.
	 * @param supportToolMailAddress Email sendTo
	 * @param mailTitle email mailTitle
	 * @param message email message
	 */
	public void launchMailer(String supportToolMailAddress, String mailTitle, String message){
		// メーラー起動
		Intent selector = new Intent(Intent.ACTION_SENDTO);
		// The mailto selector limits the chooser to mail apps, while the ACTION_SEND intent
		// carries recipient, subject and body as extras.
		selector.setData(Uri.parse("mailto:"));

		//メールの宛先・件名・本文を埋めた状態で起動
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportToolMailAddress});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, mailTitle);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		sendIntent.setSelector(selector);

		// The chooser is given an empty title.
		startActivity(Intent.createChooser(sendIntent, ""));
	}

	/**
	 * OSのバージョン文字の取得.
	 *
	 * @return String
	 */
	public String getOsVersionString() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * SDKのバージョン文字の取得.
	 *
	 * @return String
	 */
	public String getSdkVersionString() {
		// The API level is returned as a decimal string, such as "26" for Oreo.
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * ProgressDialogの起動.
	 */
	public void showProgress() {
		final AigisMainActivity context = this;
		handler.post(new Runnable() {
			public void run() {
				// The dialog is static, so one spinner is shared across activity instances. One still
				// shown is dismissed first, so a second call leaves no spinner behind.
				if (AigisMainActivity.progressDialog != null) {
					progressDialog.dismiss();
				}
				// Built against the calling instance and not cancelable, so only hideProgress or
				// RedisplayProgress removes it.
				AigisMainActivity.progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("処理中...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	/**
	 * ProgressDialogの停止.
	 */
	public void hideProgress() {
		handler.post(new Runnable() {
			public void run() {
				if (AigisMainActivity.progressDialog != null) {
					// Cleared to null so isProgressShowing returns false and a later showProgress
					// starts fresh.
					progressDialog.hide();
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * ProgressDialogの再表示.
	 */
	public void RedisplayProgress() {
		final AigisMainActivity context = this;
		handler.post(new Runnable() {
			public void run() {
				// Unlike hideProgress, this always ends by building and showing a new spinner
				// bound to this instance.
				if (AigisMainActivity.progressDialog != null) {
					progressDialog.hide();
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("処理中...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	/**
	 * ProgressDialogの表示中フラグ取得.
	 * @return boolean 非表示=false 表示中=true
	 */
	public boolean isProgressShowing() {
		// Because show and hide are posted, this can return a state that lags behind the latest
		// call until the Handler runs it.
		return progressDialog != null && progressDialog.isShowing();
	}

	/**
	 * GameDataDirの設定.
	 *
	 * @param gameDataDir
	 */
	public void setGameDataDir(String gameDataDir) {
		// Storage calls here pass straight to the AigisStorage built in onCreate.
		storage.setGameDataDir(gameDataDir);
	}

	/**
	 * GameDataDirの取得.
	 */
	public String getGameDataDir() {
		return storage.getGameDataDir();
	}

	/**
	 * GameData/以下のファイル群を削除する.
	 * @return true 削除成功
	 */
	public boolean clearGameDataCache() {
		return storage.deleteGameDataDir();
	}

	/**
	 * The named preference file and key are passed through unchanged; the boolean result comes
	 * from AigisStorage.
	 */
	public boolean saveStringPreference(final String spName, final String key, final String value) {
		return storage.saveStringPreference(spName, key, value);
	}

	public String readStringPreferenceOrDefault(final String spName, final String key, final String defValue) {
		return storage.readStringPreferenceOrDefault(spName, key, defValue);
	}

	public boolean removePreference(final String spName, final String key) {
		return storage.removePreference(spName, key);
	}

}
