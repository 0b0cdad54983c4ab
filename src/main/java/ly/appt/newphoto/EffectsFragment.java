/*
 * Runs the effect editor screen for one photo. It builds a rendering model, either from a saved
 * item whose path arrives in the "load_image" intent extra or from the bitmap and face vectors
 * that NewPhotoActivity holds, and hands it to the GL view. Taps on the effect strips come back
 * through onEffectClick, which sends paid effects through in-app purchase before setting them on
 * the model. The popup share menu starts snapshot, video or GIF export on worker threads that poll
 * the model's flags, then opens a custom share sheet of the apps that can receive the exported
 * file. Back navigation either leaves edit mode, finishes at once, or saves the working image on a
 * worker thread before finishing.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.profileexpression.FacebookProfileMediaUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.GLView;
import ly.appt.IAB.IABSupport;
import ly.appt.IAB.IABSupportCallback;
import ly.appt.R;
import ly.appt.blazar.AppModelFactory;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;
import ly.appt.monsterfy.MonsterfyModel;

import org.json.JSONObject;

/**
 * Implements both the effect-strip click listener and the popup-menu item listener, so taps on
 * effects and on share-menu entries are handled in this fragment.
 */
public class EffectsFragment extends LargeViewFragment implements EffectsHorizontalScrollView.OnEffectClickListener, PopupMenu.OnMenuItemClickListener {
	@BindView(R.id.edit_apply_button) ImageButton editApplyButton;
	@BindView(R.id.glTestView) GLView mGlView;
	@BindView(R.id.preview) public View mPlaceHolder;
	@BindView(R.id.effects_scroll_view) EffectsHorizontalScrollView mEffectsHorizontalScrollView;
	@BindView(R.id.detail_scroll_view) EffectsHorizontalScrollView mDetailHorizontalScrollView;
	@BindView(R.id.mix_scroll_view) EffectsHorizontalScrollView mMixHorizontalScrollView;
	@BindView(R.id.video_scroll_view) EffectsHorizontalScrollView mVideoHorizontalScrollView;
	@BindView(R.id.shareButton) ImageButton shareButton;
	@BindView(R.id.tapTutorialImage) ImageView mTapTutorialImageView;
	/**
	 * Share text: a string resource plus the app's short link, rebuilt each time launchShareMenu
	 * runs.
	 */
	String shareBody;
	private static final String TAG = EffectsFragment.class.getSimpleName();
	private Model mModel;
	private Effect mSelectedEffect;

	private Effect[] mEffects;
	private String mPathFromIntent = null;
	
	/**
	 * Set true whenever a share or profile flow starts; the share sheet's Done button and its
	 * cancel listener clear it.
	 */
	public boolean mShared = false;
	/**
	 * Guards against a second purchase flow starting while one is in progress; enableShowingIAP
	 * clears it 500 ms after purchaseEffect returns.
	 */
	private boolean isShowingIAP = false;
	AlertDialog shareDialog;
		
	String shareSubject;
	/**
	 * Built in launchShareMenu, pinned to one package when a row is tapped, and started by
	 * startShareIntent.
	 */
	Intent shareIntent;
	/**
	 * Kept index-aligned with the share sheet rows, so a tapped row's position selects its
	 * ResolveInfo directly.
	 */
	List<ResolveInfo> appInfo;
	Uri imgUri;
	boolean shouldShowMessengerDialog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates and binds the view, then picks the effect to preselect and builds the model before
	 * starting the renderer. Any exception during setup is logged and shown as a toast, and the
	 * view is still returned, so the screen opens even with no model or renderer.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_effects, container, false);
		ButterKnife.bind(this, view);

		scaleBlazarView(mGlView);
		
		try {
			Class effectClass = null;
			// A "load_image" extra reopens a saved item: the working image is loaded from that
			// path and the model is rebuilt from it, so the preselected effect is whatever the
			// stored model holds.
			if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("load_image")) {
				mPathFromIntent = getActivity().getIntent().getExtras().getString("load_image");
				DataManager.loadWorkingImage(mPathFromIntent);
				mModel = AppModelFactory.load(getActivity(), DataManager.getWorkingImagePath());
				if (mModel.getEffect() != null) {
					effectClass = mModel.getEffect().getClass();
				}
				// Reopened items get a share icon, while a new photo gets a check mark.
				shareButton.setImageResource(R.drawable.android_share_icon);
				// Copies this fragment's public flag onto the loaded model, so the flag must
				// already be set before the view is created to have any effect.
				mModel.shouldLaunchShareMenu = shouldLaunchShareMenu;
			} else {
				// Without the extra, a non-empty default_effect string resource names the effect
				// class to preselect. A name that does not resolve makes Class.forName throw,
				// which lands in the catch below and skips renderer setup.
				String classname = getResources().getString(R.string.default_effect);
				if (!classname.equals("")) {
					effectClass = Class.forName(classname);
				}
				shareButton.setImageResource(R.drawable.monsterfy_check_mark_3x);
			}
			mEffects = AppEffectFactory.getEffects();
			
			this.mSelectedEffect = null;
			
			// Matching uses the exact runtime class, so the first effect of that class in the
			// factory array wins. With no match, or no class at all, mSelectedEffect stays null.
			if (effectClass != null) {
				for (Effect effect : mEffects) {
					if (effect.getClass().equals(effectClass)) {
						this.mSelectedEffect = effect;
						break;
					}
				}
			}

			if (this.mSelectedEffect == null) {
			}

			// A new photo gets its model only here, after the effect is resolved, because create
			// takes the selected effect. The reopen path already built its model with load.
			if (mPathFromIntent == null) {
				NewPhotoActivity photoActivity = ((NewPhotoActivity)getActivity());
				mModel = AppModelFactory.create(getActivity(), DataManager.getWorkingImagePath(), photoActivity.getCurrentBitmap(), 
					photoActivity.getCurrentFaceVectors(), this.mSelectedEffect, photoActivity.isMale());
			}
			// Must follow model creation, because the renderer is started with the model.
			mGlView.initRenderer(mModel);
			
		} catch (Exception ex) {
			Log.e(EffectsFragment.TAG, "Could not initialize Blazar rendering", ex);
			Toast.makeText(getActivity(), "An error occurred setting up the animation effect", Toast.LENGTH_LONG).show();
		}
		
		return view;
	}

	/**
	 * Runs after onCreateView, so the model's view-created hook is called only when setup produced
	 * a model. The activity's progress bar is created either way.
	 */
	public void onViewCreated(View v, Bundle savedInstanceState) {
		if (mModel != null) {
			mModel.onViewCreated();
		}
		((NewPhotoActivity) getActivity()).createProgressBar();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Home defers to goBack and returns its result. action_share only shows a toast and returns
	 * false, so the item is not reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			ok = goBack();
			break;
		case R.id.action_share:
			Toast.makeText(getActivity(), R.string.notice_taking_snapshot, Toast.LENGTH_LONG).show();
			ok = false;
			break;
		case R.id.action_delete:
			new ConfirmDialog().show(getFragmentManager(), "confirm_delete_dialog");
			break;

		default:
			ok = super.onOptionsItemSelected(item);
		}

		return ok;
	}

	/**
	 * Fetches the first 500 characters of a URL through downloadUrl off the main thread and logs
	 * the result at error level. If an IOException occurs, a fixed message is logged in its place.
	 */
	private class DownloadWebpageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			try {
				return EffectsFragment.this.downloadUrl(urls[0]);
			} catch (IOException e) {
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}
		// onPostExecute logs the result of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			Log.e(EffectsFragment.TAG, result);
		}
	}

	public boolean isNewFace() {
		return true;
	}
	
	/**
	 * Handles back in priority order: leave edit mode, finish at once, or save and then finish. It
	 * returns true only for the first two. The save path returns false because saving and
	 * finishing happen later on other threads.
	 */
	boolean goBack() {
		boolean ok = false;
		Activity activity = getActivity();
		if (activity != null) {
			// While the edit control panel is visible, back discards the native edit result and
			// leaves edit mode instead of leaving the screen.
			if (activity.findViewById(R.id.edit_control_view) != null && activity.findViewById(R.id.edit_control_view).getVisibility() == View.VISIBLE) {
				mModel.getEngine().getGl2jniLib().cancelEditResult();
				mModel.exitEditMode();
				ok = true;
			} else {
				boolean shouldSave = false;
				if (mModel.didChangeEffect()) {
					shouldSave = true;
				}
				// Runs before either exit path, after didChangeEffect has been read.
				mModel.prepareToGoBackToScrollView();
				// A reopened item whose effect did not change finishes at once with RESULT_OK. A
				// new photo, or any changed effect, goes through the save path below.
				if (mPathFromIntent != null && !shouldSave) {
					activity.setResult(Activity.RESULT_OK, new Intent());
					activity.finish();
					activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					ok = true;
				} else {
					// Blocks touch input on the window while the delayed save runs. The flag is
					// not cleared on this path because the activity finishes at the end.
					activity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
			       		WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					);
					Thread thread = new Thread() {
					    @Override
					    public void run() {
					        try {
					            Thread.sleep(50);
					        } catch (Exception ex) {
					        }
					        int delay = 0;
					        // If the model has to refresh its thumbnail, the save is delayed 1500
					        // ms behind a progress bar; otherwise the delay is 0. The save itself
					        // is posted to handler, which runs on the looper of the thread that
					        // created this fragment.
					        boolean shouldUpdate = mModel.updateThumbnailIfNeeded();
					        if (shouldUpdate) {
					        	delay = 1500;
					        	mModel.showProgressBar();
					        }
					        handler.postDelayed(new Runnable() {
					        	public void run() {
					        		buttonSaveClick();
					        	}
					        }, delay);
					    }
					};
					thread.start();
				}
			}
		}
		return ok;
	}
	
	/**
	 * Fills and wires the strips only after the activity exists. If setup failed before
	 * AppEffectFactory.getEffects ran, mEffects is null and nothing is wired.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		scaleBlazarView(mPlaceHolder);
		if (mEffects != null) {
			mEffectsHorizontalScrollView.addEffects(mEffects);
			mEffectsHorizontalScrollView.setOnEffectClickListener(this);
			mDetailHorizontalScrollView.setOnEffectClickListener(this);
			mMixHorizontalScrollView.setOnEffectClickListener(this);
			mVideoHorizontalScrollView.setOnEffectClickListener(this);
			// The preselected effect is highlighted only when the strip has entries; the model
			// then syncs the strip and its own selection.
			if (mEffects.length > 0) {
				mEffectsHorizontalScrollView.setSelectedEffect(mSelectedEffect);
			}
			mModel.updateEffectsHorizontalScrollView();
			mModel.setSelectedEffect();
		}
	}
	
	/**
	 * Forwards results to the callback manager that loginToFacebook creates, so the Facebook login
	 * flow can complete. Before any login, that manager is null and nothing is forwarded.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onEffectClick(final Effect effect, EffectView effectView) {
		boolean handled = false;
		
		IABSupport iabSupport = IABSupport.getInstance();
		if (!effect.isFree()) {
			// The BUYALL entry is never selected here; it only shows the buy-all dialog.
			if (effect.getEffectMode(true) == MonsterfyModel.BUYALL) {
				Resources resources = getActivity().getResources();
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle(resources.getString(R.string.buyall_title))
				.setMessage(resources.getString(R.string.buyall_message));
				// Confirming passes the buy-all entry itself to purchaseEffect.
				alertDialog.setPositiveButton(R.string.buynow, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						purchaseEffect(effect);
					}
				});
				AlertDialog dialog = alertDialog.create();
				dialog.show();
				return handled;
			}
			try {
				// Any exception while checking purchase state counts as not handled, so the effect
				// is not applied.
				if (!iabSupport.isPurchased(effect) && !ALAppController.didPurchaseAll()) {
					purchaseEffect(effect);
					return handled;
				}
			} catch (Exception ex) {
				return handled;
			}
		}

		// Sets the effect on both the fragment and the model. Calling onResume directly then
		// reruns the model's resetSnapshot.
		this.mSelectedEffect = effect;
		this.mModel.setEffect(effect);

		this.onResume();
		handled = true;

		return handled;
	}
	
	/**
	 * Drops the request if a purchase flow is already showing. The flag is re-armed through
	 * enableShowingIAP in finally, even if the call throws. Success and restore both unlock the
	 * effect on the model, and only success logs a purchase event to Answers.
	 */
	public void purchaseEffect(final Effect effect) {
		if (isShowingIAP)
			return;
		isShowingIAP = true;
		IABSupport iabSupport = IABSupport.getInstance();
		try {
			iabSupport.purchaseEffect(getActivity(), effect, new IABSupportCallback() {
				@Override
				public void success() {
					Toast.makeText(getActivity(), "Thank you!", Toast.LENGTH_LONG).show();
					mModel.unlockEffect(effect);
					Answers.getInstance().logPurchase(new PurchaseEvent());
				}
				@Override
				public void error() {

				}
				@Override
				public void restore() {
					Toast.makeText(getActivity(), "You've already purchased this product.", Toast.LENGTH_LONG).show();
					mModel.unlockEffect(effect);
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			enableShowingIAP();
		}
	}
	
	/**
	 * Sleeps 500 ms on a background thread, then clears isShowingIAP through handler, so the write
	 * happens on the handler's thread.
	 */
	void enableShowingIAP() {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					handler.post(new Runnable() {
						public void run() {
							isShowingIAP = false;
						}
					});
				} catch (Exception ex) {
				}
			}
		})).start();		
	}

	@OnClick(R.id.edit_apply_button)
	public void editApplyButtonClick() {
		if (mModel.didEditEnough()) {
			mModel.showProgressBar();
			mModel.saveFeaturePoints();
			mModel.getEngine().getGl2jniLib().applyEditResult();
			if (mPathFromIntent != null) {
				DataManager.saveWorkingFeaturePoints(new File(mPathFromIntent));
				mModel.didEdit = true;
			}
			mModel.shouldExitEditMode = true;
			mModel.hideProgressBar();
		} else {
			mModel.exitEditMode();
			mModel.getEngine().getGl2jniLib().cancelEditResult();
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}
	
	/**
	 * Writes the working image on a worker thread: to the intent path when reopening, otherwise
	 * through DataManager's default location. It then finishes with RESULT_OK on the handler's
	 * thread. The activity check covers a fragment that detached while the save ran.
	 */
	public void buttonSaveClick() {
		Thread thread = new Thread() {
		    @Override
		    public void run() {
		        if (mPathFromIntent != null) {
		        	DataManager.saveWorkingImage(new File(mPathFromIntent));
		        } else {
			        DataManager.saveWorkingImage();
		        }
		        handler.post(new Runnable() {
					public void run() {
						if (getActivity() != null) {
							getActivity().setResult(Activity.RESULT_OK, new Intent());
							getActivity().finish();
							getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
						}
					}
				});
		    }
		};
		thread.start();
	}
	
	@OnClick(R.id.shareButton)
	public void shareButtonClick() {
		showShareMenu();
	}
	
	Handler handler = new Handler();
	public boolean shouldLaunchShareMenu = false;
	
	/**
	 * The worker thread only posts to handler, so the popup is built and shown on the handler's
	 * thread. Menu taps go to onMenuItemClick.
	 */
	void showShareMenu() {
		Thread thread = new Thread() {
			@Override 
			public void run() {
				handler.post(new Runnable(){
					@Override 
					public void run() {
						final PopupMenu popup = new PopupMenu(getActivity(), shareButton);
						popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
							public void onDismiss(PopupMenu menu) {
							}
						});
				        popup.setOnMenuItemClickListener(EffectsFragment.this);
				        MenuInflater menuInflater = popup.getMenuInflater();
				        menuInflater.inflate(R.menu.actions, popup.getMenu());
				        // Force the popup menu to show icons via reflection
				        try {
							// Reads PopupMenu's private mPopup helper and calls its
							// setForceShowIcon(true). If the field or method is not found, the
							// exception is printed and the menu still shows, without icons.
							Field mPopup = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
							mPopup.setAccessible(true);
							Object menuPopupHelper = mPopup.get(popup);
							Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
							Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
							setForceIcons.invoke(menuPopupHelper, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
				        
				        popup.show();
					}
				});
			}
		};
		thread.start();
	}
	
	/**
	 * True only when an active network exists and reports connected; no active network gives
	 * false.
	 */
	boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
	}
	
	void showOfflineAlert() {
		Context context = this.getActivity();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.offline_title)
			.setMessage(R.string.offline_message);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
        });
        AlertDialog dialog = alertDialog.create();
		dialog.show();
	}
	
	/**
	 * Sends a GET with a 15 s connect timeout and a 10 s read timeout and logs the status code. It
	 * returns readIt's first read of up to 500 characters. Error statuses surface as IOException
	 * from getInputStream. The stream is closed in finally even when reading throws.
	 */
	private String downloadUrl(String myurl) throws IOException {
		InputStream is = null;
		// Only read the first 500 characters of the retrieved
		// web page content.
		int len = 500;

		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			int response = conn.getResponseCode();
			Log.d(EffectsFragment.TAG, "The response is: " + response);
			is = conn.getInputStream();

			// Convert the InputStream into a string
			String contentAsString = readIt(is, len);
			return contentAsString;
			// Makes sure that the InputStream is closed after the app is
			// finished using it.
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Decodes the stream as UTF-8 into a len-sized char buffer with one read call. The returned
	 * string is always len characters long, and any slots not filled stay as the zero char.
	 */
	public String readIt(InputStream stream, int len) throws IOException,
			UnsupportedEncodingException {
		Reader reader = null;
		reader = new InputStreamReader(stream, "UTF-8");
		char[] buffer = new char[len];
		reader.read(buffer);
		return new String(buffer);
	}
	
	CallbackManager callbackManager;
	
	/**
	 * Creates a new callback manager, registers the result callback on the shared LoginManager,
	 * then starts login for public_profile and email; the result arrives through onActivityResult.
	 * On success, a Graph "me" request for id, name, email, gender and birthday runs
	 * asynchronously, and only its response is logged.
	 */
	void loginToFacebook(final String shareCategory, final String shareLabel) {
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(
				callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.e(EffectsFragment.TAG, "fb login success");
						GraphRequest request = GraphRequest.newMeRequest(
								loginResult.getAccessToken(),
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(
											JSONObject object,
											GraphResponse response) {
										Log.v("LoginActivity",
												response.toString());
									}
								});
						Bundle parameters = new Bundle();
						parameters.putString("fields",
								"id,name,email,gender,birthday");
						request.setParameters(parameters);
						request.executeAsync();
					}

					@Override
					public void onCancel() {
						Log.e(EffectsFragment.TAG, "fb login cancel");
					}

					@Override
					public void onError(FacebookException exception) {
						Log.e(EffectsFragment.TAG, "fb login error");
					}
				});
		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList("public_profile", "email"));
	}
	
	/**
	 * Offers two choices: set the exported image as the Facebook profile picture through the SDK's
	 * profile-media deep link, or share normally. A normal share needs a current access token;
	 * without one, this only starts login and does not share.
	 */
	void handleShareToFacebook(final String shareCategory, final String shareLabel) {
		Resources resources = ApptlyApplication.context().getResources();
		Context context = this.getActivity();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("");
			
        CharSequence[] shareOptions = new CharSequence[] {resources.getString(R.string.use_as_profile_photo), 
        resources.getString(R.string.share_to_facebook)};
        
        alertDialog.setItems(shareOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:		
                {
                	// Marks the share and requests an interstitial before leaving the app, the
                	// same as startShareIntent does.
                	mShared = true;
                	ALAppController.shouldShowInterstitial = true;
                	ALAppController.logEvent(shareCategory, "FB Profile", shareLabel, -1);
                    deepLinkIntoFacebookProfilePictureFlow(getActivity(), imgUri);
                }
                    break;
					case 1: {
						if (AccessToken.getCurrentAccessToken() == null) {
							loginToFacebook(shareCategory, shareLabel);
						} else {
							ALAppController.logEvent(shareCategory, "Facebook", shareLabel, -1);
							startShareIntent();
						}
					}
						break;
					default:
						break;
                }
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = alertDialog.create();
		dialog.show();
	}

	/**
	 * Same two-choice dialog as handleShareToFacebook, except that the first choice starts the
	 * profile-video flow with imgUri.
	 */
	void handleShareToFacebookVideo(final String shareCategory, final String shareLabel) {
		Resources resources = ApptlyApplication.context().getResources();
		Context context = this.getActivity();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("");

		CharSequence[] shareOptions = new CharSequence[] {resources.getString(R.string.use_as_profile_video),
				resources.getString(R.string.share_to_facebook)};

		alertDialog.setItems(shareOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
					{
						mShared = true;
						ALAppController.shouldShowInterstitial = true;
						ALAppController.logEvent(shareCategory, "FB Profile", shareLabel, -1);
						deepLinkIntoFacebookProfileVideoFlow(getActivity(), imgUri);
					}
					break;
					case 1: {
						if (AccessToken.getCurrentAccessToken() == null) {
							loginToFacebook(shareCategory, shareLabel);
						} else {
							ALAppController.logEvent(shareCategory, "Facebook", shareLabel, -1);
							startShareIntent();
						}
					}
					break;
					default:
						break;
				}
			}
		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}

	/**
	 * Passes the image URI, the app's Facebook app id and the package name to the SDK's
	 * profile-picture flow.
	 */
	public void deepLinkIntoFacebookProfilePictureFlow(Context context, Uri imgUri) {
		FacebookProfileMediaUtils.setProfilePicture(
			context, 
			context.getResources().getString(R.string.facebook_app_id), 
			context.getPackageName(), 
			imgUri);
	}

	public void deepLinkIntoFacebookProfileVideoFlow(Context context, Uri videoUri) {
		FacebookProfileMediaUtils.setProfileVideo(
				context,
				context.getResources().getString(R.string.facebook_app_id),
				context.getPackageName(),
				videoUri);
	}
	
	/**
	 * The code treats only status 0 from canSetProfilePicture as available; any other value means
	 * false.
	 */
	public boolean canDeepLinkIntoFacebookProfilePictureFlow(Context context) {
		int deepLinkStatus = FacebookProfileMediaUtils.canSetProfilePicture(context);
    	return deepLinkStatus == 0;
	}

	public boolean canDeepLinkIntoFacebookProfileVideoFlow(Context context) {
		int deepLinkStatus = FacebookProfileMediaUtils.canSetProfileVideo(context);
		return deepLinkStatus == 0;
	}

	/**
	 * Maps the tapped target to a share option by display name or task affinity. The checks run
	 * top to bottom, the first match wins, and "more" is the default. The result is logged twice:
	 * once as a category/option/label event, and once as a "share" event with the current content
	 * name and type and the lowercased label, e.g. "Video" becomes content_format "video".
	 */
	void logShareEvent(String appName, String taskAffinity, String shareCategory, String shareLabel) {
		String shareOption = "more";
		if (appName.equals("Messages") || taskAffinity.equals("android.task.mms")) {
            shareOption = "message";
        } else if (appName.equals("Instagram") || taskAffinity.equals("com.instagram.android.ShareHandlerActivity")) {
        	shareOption = "instagram";
        } else if (appName.equals("Twitter") || taskAffinity.equals("com.twitter.android")) {
        	shareOption = "twitter";
        } else if (appName.equals("Gmail") || appName.equals("Email") || taskAffinity.equals("com.android.email")) {
        	shareOption = "mail";
        } else if (appName.equals("WhatsApp") || taskAffinity.equals("com.whatsapp")) {
        	shareOption = "whats_app";
        } else if (appName.equals("LINE") || taskAffinity.equals("jp.naver.line.android")) {
        	shareOption = "line";
        } else if (appName.equals("Messenger") || taskAffinity.equals("com.facebook.orca")) {
        	shareOption = "facebook_messenger";
        } else if (appName.equals("Facebook") || taskAffinity.equals("com.facebook.katana")) {
        	shareOption = "facebook";
        }
		ALAppController.logEvent(shareCategory, shareOption, shareLabel, -1);

		Bundle params = new Bundle();
		params.putString("send_method", shareOption);
		params.putString("item_id", ALAppController.currentContentName);
		params.putString("content_type", ALAppController.currentContentType);
		params.putString("content_format", shareLabel.toLowerCase());

		ALAppController.logEvent(getActivity(), "share", params);
	}
	
	/**
	 * Selects the exported file name, its MIME type, the log label and the sheet title in
	 * launchShareMenu.
	 */
	enum ShareMode {
		PHOTO,
		VIDEO,
		GIF
	}
	
	public void launchShareMenu(final ShareMode shareMode) {
		final Activity activity = getActivity();
		if (activity == null)
			return;
		String fileName = "";
		String mediaType = "";
		switch(shareMode) {
		case PHOTO:
			fileName = mModel.currentJpegName; 
			mediaType = "image/*";
			break;
		case VIDEO:
			fileName = mModel.currentVideoName;
			mediaType = "video/*";
			break;
		case GIF:
			fileName = mModel.currentVideoName.replace("mp4", "gif");
			mediaType = "image/gif";
			break;
		}
		
		String exportPath = DataManager.getExportPath();
		String full_filepath = "file://" + exportPath + "/" + fileName;
		imgUri = Uri.parse(full_filepath);
		
		final Resources resources = ApptlyApplication.context().getResources();
		
		final String finalMediaType = mediaType;
		activity.runOnUiThread(new Runnable() {
			public void run() {
		        shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType(finalMediaType);
				shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
				// The short link goes after the share text and two newlines. The same link is what
				// gets copied for the "Your Horde" row below.
				String shortLink = ALAppController.getTapstreamPrefix();
				shortLink += ALAppController.getTapstreamWOMSuffix();
				final String finalShortLink = shortLink;
				shareBody = resources.getString(R.string.share_text) + "\n\n" + shortLink;
				shareSubject = ALAppController.getAppName();
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
			    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				final PackageManager pm = activity.getPackageManager();
				appInfo = pm.queryIntentActivities(shareIntent, 0);
				List<CustomData> datas = new ArrayList<CustomData>();
				
				ResolveInfo facebook = null;
				// The Facebook entry is detected by an exact label match.
				CustomData fbData= null;
				
				// Only targets whose icon is a BitmapDrawable get a row, and the others leave
				// appInfo, so a row's position picks its own target. The Facebook entry is held
				// back here so it can go first.
				for (ResolveInfo ri : new ArrayList<ResolveInfo>(appInfo)) {
					// The loop walks a copy, so the remove calls in the else branch can change
					// appInfo without disturbing iteration.
					CustomData customData = new CustomData();
					String str = (String) ri.loadLabel(pm);
					customData.setTextData(str);
					Drawable d = ri.loadIcon(pm);
					if (d != null && d instanceof BitmapDrawable) {
						BitmapDrawable dr = (BitmapDrawable) d;
						customData.setImageData(dr.getBitmap());
						if (ri.loadLabel(pm).equals("Facebook")) {
							facebook = ri;
							fbData = customData;
						} else
							datas.add(customData);
					} else
						appInfo.remove(ri);
				}
				
				// Show Facebook first
				if (facebook != null && fbData != null) {
					// Moving the entry to index 0 in both lists keeps row positions and appInfo
					// indexes in step.
					appInfo.remove(facebook);
					appInfo.add(0, facebook);
					datas.add(0, fbData);
				}
				
				// With no target that has a bitmap icon, only a toast is shown and no sheet opens.
				if (datas.size() <= 0) {
					Toast.makeText(getActivity(), "An error occurred setting up the share sheet", Toast.LENGTH_LONG).show();
					return;
				}
						
				ListView lv = new ListView(activity);
				CustomAdapter adapter = new CustomAdapter(activity, 0, datas);
				lv.setAdapter(adapter);
				lv.setScrollingCacheEnabled(false);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener () {
					public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
						// The position indexes appInfo directly. The intent is pinned to the
						// tapped app's package before any branch, so the share goes to that app.
						ResolveInfo ri = appInfo.get(position);
						EffectsFragment.this.shareIntent.setPackage(ri.activityInfo.packageName);
						String appName = (String) ri.loadLabel(pm);
						String taskAffinity = ri.activityInfo.taskAffinity;
						String shareCategory = "Share Platform";
						String shareLabel = "";
						switch (shareMode) {
						case PHOTO:
							shareLabel = "Photo";
							break;
						case VIDEO:
							shareLabel = "Video";
							break;
						case GIF:
							shareLabel = "GIF";
							break;
						}
						// Targets with both a label and a task affinity are logged. For Facebook
						// with a photo or video, the profile dialog also opens when the deep link
						// is available; for both modes, availability is checked with the picture
						// flow.
						if (appName != null && taskAffinity != null) {
	                        logShareEvent(appName, taskAffinity, shareCategory, shareLabel);
							if ((shareMode == ShareMode.PHOTO || shareMode == ShareMode.VIDEO) && appName.equals("Facebook") && canDeepLinkIntoFacebookProfilePictureFlow(getActivity())) {
								if (shareMode == ShareMode.PHOTO) {
									handleShareToFacebook(shareCategory, shareLabel);
								} else {
									handleShareToFacebookVideo(shareCategory, shareLabel);
								}
							}
						} else if (appName != null && appName.equals("Your Horde")) {
							ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("Link to your Horde", finalShortLink);
							clipboard.setPrimaryClip(clip);
							showCopiedLinkAlert();
						}
						// Runs after every tap, including after the Facebook dialog opens, so the
						// chosen app is always started.
						startShareIntent();
					}
				});

				int titleId = 0;
				switch (shareMode) {
				case PHOTO:
					titleId = R.string.action_share_image;
					break;
				case VIDEO:
					titleId = R.string.action_share_video;
					break;
				case GIF:
					titleId = R.string.action_share_gif;
					break;
				}
				// Done and cancel both clear mShared, so it stays true only while the sheet is
				// open after a share began.
				shareDialog = new AlertDialog.Builder(activity)
				.setTitle(titleId)
				.setPositiveButton(R.string.done, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (mShared)
								mShared = false;
						}
					})
				.setView(lv).create();
				shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (mShared)
							mShared = false;
					}
				});
				shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {

					}				
				});

				shareDialog.show();
			}});
	}

	/**
	 * shareIntent must already be built by launchShareMenu. Flags an interstitial and marks the
	 * share before launching.
	 */
	void startShareIntent() {
		mShared = true;
		ALAppController.shouldShowInterstitial = true;
		startActivity(shareIntent);
	}

	/**
	 * Shows a confirmation after the short link is copied; OK only closes the dialog.
	 */
	public void showCopiedLinkAlert() {
		Resources resources = ApptlyApplication.context().getResources();
		Context context = this.getActivity();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(resources.getString(R.string.link_copied_title));
		alertDialog.setMessage(resources.getString(R.string.link_copied_message));
		alertDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		 boolean handled = true;
		 
		 switch (menuItem.getItemId()) {
		 case R.id.action_save:
			 // Asks the model for a snapshot, then a worker polls every 50 ms until one is taken.
			 // The wait has no timeout, and an interrupted sleep also ends it. Saving to the
			 // gallery and opening the photo sheet follow in either case.
			 mModel.takeSnapshotForShare();
			 
				(new Thread() {
				    @Override 
				    public void run() {
				        try {
				            while (!mModel.hasTakenSnapshot()) {
				                Thread.sleep(50);
				            }
				        } catch (Exception ex) {
	
				        }
				        saveImage();
				        launchShareMenu(ShareMode.PHOTO);
				    }
				}).start();
			break;
		 case R.id.action_share_video:
			// Exporting as MP4 here, while the GIF case sets this flag true and launchShareMenu
			// then looks for the .gif name. Both pick a random video action before saveVideo
			// starts.
			mModel.isExportingGif = false;
			mModel.currentVideoAction = mModel.getRandomVideoAction();
			saveVideo();
			(new Thread() {
				@Override
				public void run() {
	    			// Waits 1 s, then re-checks isSavingVideo every second until it clears, and
	    			// opens the sheet on the handler's thread. An interrupted sleep skips the rest
	    			// of the wait.
	    			try {
				        Thread.sleep(1000);
						while (mModel.isSavingVideo) {
				            Thread.sleep(1000);
						}
					} catch (Exception ex) {
          
					}
	    			handler.post(new Runnable() {
	                    public void run() {
	                    	launchShareMenu(ShareMode.VIDEO);
                        }
	    			});
				}
			}).start();
			break;
		case R.id.action_share_gif:
			mModel.isExportingGif = true;
			mModel.currentVideoAction = mModel.getRandomVideoAction();
			saveVideo();
			(new Thread() {
				@Override
				public void run() {
					 try {
					        Thread.sleep(1000);
							while (mModel.isSavingVideo) {
					            Thread.sleep(1000);
							}
						} catch (Exception ex) {
	           
						}
					handler.post(new Runnable() {
	              		public void run() {
	              			launchShareMenu(ShareMode.GIF);
	              		}
	              	});
				}
			}).start();
			break;
		 case R.id.action_share:
			 // Opens the photo sheet for the file named by the model's currentJpegName, without
			 // taking a new snapshot.
			 launchShareMenu(ShareMode.PHOTO);
			 break;
		 default:
		     handled = false;
		 }
	        
	    return handled;
	}
	
	void saveImage() {
		mModel.saveImageToGallery();
	}
	
	void saveVideo() {
		mModel.saveVideo();
	}

	@Override 
	public void onResume() {
		super.onResume();
		if (mModel != null) {
			mModel.resetSnapshot();
		}
	}
	
	@Override
	public void onPause() {
        super.onPause();
	}

	public Model getModel() {
		return mModel;
	}
	
	public int getGLViewWidth() {
		return mGlView.getWidth();
	}
	
	public int getGLViewHeight() {
		return mGlView.getHeight();
	}
	
	/**
	 * Renders CustomData rows in the share sheet with the image_list_view layout, reusing recycled
	 * row views when the list passes one in.
	 */
	public class CustomAdapter extends ArrayAdapter<CustomData> {
	    private LayoutInflater layoutInflater_;
	    public CustomAdapter(Context context, int textViewResourceId,
	            List<CustomData> objects) {
	        super(context, textViewResourceId, objects);
	        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        CustomData item = getItem(position);
	    
	        if (null == convertView) {
	            convertView = layoutInflater_.inflate(
	                        R.layout.image_list_view,
	                        null,
	                        false);
	        }
	        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
	        Bitmap bitmap = item.getImageData();
	        // Rows built in launchShareMenu always carry a bitmap, because only targets with
	        // bitmap icons get a row.
	        if (null != bitmap) {
	            imageView.setImageBitmap(bitmap);
	        }
	        TextView textView = (TextView) convertView.findViewById(R.id.text);
	        textView.setText(item.getTextData());
			
	        String descriptionTextData = item.getDescriptionTextData();

			TextView descriptionTextView = (TextView) convertView.findViewById(R.id.description);
			TextView numOfHordeTextView = (TextView) convertView.findViewById(R.id.numOfHorde);

			// With a description, the title and description get weight 0.5 each and the count text
			// is filled. Without one, the title takes weight 1 and the description 0, and both
			// extra texts are cleared so a recycled row shows no stale text.
			if (descriptionTextData != null && descriptionTextData.length() > 0) {
				descriptionTextView.setText(descriptionTextData);
				numOfHordeTextView.setText(item.getNumOfHordeTextData());

				TableLayout.LayoutParams textLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0.5f);
				textView.setLayoutParams(textLayoutParams);
				descriptionTextView.setLayoutParams(textLayoutParams);
			} else {
				descriptionTextView.setText("");
				numOfHordeTextView.setText("");

				TableLayout.LayoutParams textLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0f);
				TableLayout.LayoutParams descriptionLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0.0f);
				textView.setLayoutParams(textLayoutParams);
				descriptionTextView.setLayoutParams(descriptionLayoutParams);
			}

			return convertView;
	    }
	}

	/**
	 * Row model for the share sheet. launchShareMenu sets only the icon and label, leaving the
	 * description and count null, so those rows use the single-line layout.
	 */
	public class CustomData {
	    private Bitmap imageData_;
	    private String textData_;
	    private String descriptionTextData_;
	    private String numOfHordeData_;
	    
	    public void setImageData(Bitmap imageData) {
	        imageData_ = imageData;
	    }
	    public Bitmap getImageData() {
	        return imageData_;
	    }
	    public void setTextData(String textData) {
	        textData_ = textData;
	    }
	    public String getTextData() {
	        return textData_;
	    }
	    public void setDescriptionTextData(String descriptionTextData) {
	        descriptionTextData_ = descriptionTextData;
	    }
	    public String getDescriptionTextData() {
	        return descriptionTextData_;
	    }
	    public void setNumOfHordeData(String numOfHordeData) {
	        numOfHordeData_ = numOfHordeData;
	    }
	    public String getNumOfHordeTextData() {
	        return numOfHordeData_;
	    }
	}

	/**
	 * Confirms deletion of a reopened item. On confirm, it recursively deletes the path from the
	 * "load_image" extra and finishes with RESULT_OK; cancel does nothing.
	 */
	public static class ConfirmDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle(R.string.delete_title);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.delete_message);
			builder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// remove working file
					if (getActivity().getIntent().getExtras() != null) {
						StorageHelper.deleteRecursive(new File(getActivity().getIntent().getExtras().get("load_image").toString()));
					}
					if (getActivity() != null) {
						getActivity().setResult(Activity.RESULT_OK, new Intent());
						getActivity().finish();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {

				}
			});
			return builder.create();
		}
	}

}
