/*
 * Shows a dialog that shares a workout, drill, shootaround, practice or challenge result to
 * Facebook, Twitter, Instagram or any app that accepts a sent image. The arguments carry a
 * DialogMode plus either a challenge or the path of a ready image. onCreateDialog stacks a button
 * view and a compose view in one frame, and switchDialogMode shows one of them at a time. Tapping
 * Facebook or Twitter logs in first if needed; switchToShareContentView then fills the compose
 * view and arms the share button, and the post's outcome arrives through a Facebook callback or a
 * Twitter listener that returns the dialog to the buttons. Challenge images are rendered from an
 * inflated layout into one fixed cache file, and every path that sends a URI reads that file, so
 * it must be written before it is shared.
 */
package com.quavitor.player.common.widgets.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.network.api.requests.GetGlobalChallengeUserSummaryRequest;
import com.quavitor.player.network.core.APIRequestExecutor;
import com.quavitor.player.network.core.HttpRequestResultReceiver;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.obj.Challenge;
import com.quavitor.player.obj.GlobalChallengeUserSummary;
import com.quavitor.player.social.twitter.TwitterBroadcastReceiver;
import com.quavitor.player.social.twitter.TwitterHelper;
import com.quavitor.player.social.twitter.TwitterSessionManagerFragment;
import com.quavitor.player.social.twitter.tasks.TwitterUpdateStatusTask;
import com.quavitor.player.ui.STBaseActivity;
import com.quavitor.player.utils.BitmapUtils;
import com.quavitor.player.utils.log.Log;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class ShareDialogFragment extends DialogFragment {

  public static final String ARG_SHARE_IMAGE_PATH = "ARG_SHARE_IMAGE_PATH";
  private final static String ARG_DIALOG_MODE = "ARG_DIALOG_MODE";
  private final static String ARG_CHALLENGE_OBJ = "ARG_CHALLENGE_OBJ";
  /**
   * The limit the Twitter watcher enforces and the counter shows as its maximum.
   */
  private final static int TW_MAX_SYMBOLS = 140;
  private final static String TAG = ShareDialogFragment.class.getName();
  /**
   * Challenge read from the arguments; it is null when the dialog was built from an image path, so
   * branches that use it must run only in the challenge modes.
   */
  private Challenge challenge;
  /**
   * The two children of the dialog's frame; switchDialogMode keeps one visible and hides the
   * other.
   */
  private View mainShareView;
  private View contentShareView;
  private DialogMode dialogMode;
  /**
   * Set when a challenge image finishes loading into the main view's icon; the login callbacks
   * check it to decide whether that drawable is ready to reuse.
   */
  private ImageView shareDrawableIcon;
  private ImageView shareHeaderIcon;
  private TextView shareHeaderLabel;
  private TextView twitterCounter;
  private EditText contentText;
  private CallbackManager fbCallbackManager;
  private LoginManager fbLoginManager;
  private FacebookCallback<LoginResult> fbLoginCallback;
  private BroadcastReceiver twitterBroadcastReceiver;
  private View progressView;
  private ImageView sharePreviewImage;

  /**
   * Blocks a second post until onShareError or onShareCompleted clears it; onResume also reads it
   * before hiding the progress view.
   */
  private boolean isSharingInProgress = false;
  private boolean isSharingCompleted;

  /**
   * Attached only in Twitter mode. Pasting 150 characters leaves the first 140 with the cursor at
   * the end. The setText call re-enters this method with 140 characters, which pass untouched, so
   * it does not loop. The counter is refreshed on every change.
   */
  private TextWatcher twWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (s != null && s.length() > TW_MAX_SYMBOLS) {
        String origStr = s.subSequence(0, TW_MAX_SYMBOLS).toString();
        contentText.setText(origStr);
        contentText.setSelection(origStr.length());
      }
      // Formats the current length against the limit, e.g. 37 typed characters give 37 against
      // 140.
      twitterCounter.setText(getString(R.string.shots_made_value, contentText.getText() == null ? 0 :
          contentText.getText().length(), TW_MAX_SYMBOLS));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  /**
   * Arguments for the challenge modes; onCreate reads the challenge back out of the bundle.
   */
  public static Bundle createArguments(Challenge challenge, DialogMode dialogMode) {
    Bundle arguments = new Bundle();
    arguments.putParcelable(ARG_CHALLENGE_OBJ, challenge);
    arguments.putSerializable(ARG_DIALOG_MODE, dialogMode);
    return arguments;
  }

  private static Bundle createArguments(String shareImgPath, DialogMode dialogMode) {
    Bundle arguments = new Bundle();
    arguments.putString(ARG_SHARE_IMAGE_PATH, shareImgPath);
    arguments.putSerializable(ARG_DIALOG_MODE, dialogMode);
    return arguments;
  }

  /**
   * Points the dialog at the fixed cache file, so the caller must write the image there before
   * showing the dialog; createShareView loads the icon from this path.
   */
  public static Bundle createArguments(Context context, DialogMode dialogMode) {
    File outBitmapFile = getDefaultTempFileToShareImage(context);
    return createArguments(outBitmapFile.getAbsolutePath(), dialogMode);
  }

  /**
   * Fetches the user's summary for the challenge id asynchronously; on success it adds a dialog
   * built from the summary's challenge.
   */
  public static void openWithChallengeID(final STBaseActivity baseActivity, String challengeID,
                                         final DialogMode dialogMode) {
    APIRequestExecutor globalChallengeExecutor =
        APIRequestExecutor.newInstance(GetGlobalChallengeUserSummaryRequest.class);
    globalChallengeExecutor
        .setArguments(GetGlobalChallengeUserSummaryRequest.createArguments(challengeID));
    globalChallengeExecutor.setReceiver(new HttpRequestResultReceiver(new Handler()) {
      @Override
      public void onSucceeded(long requestId, Bundle resultData,
                              Bundle requestArguments) {
        // The activity may be finishing by the time the reply arrives; in that case no dialog is
        // added.
        if (!baseActivity.isFinishing()) {
          GlobalChallengeUserSummary challenge = GetGlobalChallengeUserSummaryRequest
              .getSummaryResult(resultData);

          ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
          shareDialogFragment.setArguments(createArguments(challenge.getChallenge(), dialogMode));
          // Allows state loss, so a reply after the activity has saved its state still adds it.
          baseActivity.getSupportFragmentManager().beginTransaction().add(shareDialogFragment, null)
              .commitAllowingStateLoss();
        }
      }

      @Override
      public void onFailed(long requestId, String errorId, Bundle requestArguments) {

      }
    });
    globalChallengeExecutor.executeAsync(baseActivity);
  }

  /**
   * The Twitter session fragment is added only on a fresh start. After recreation the fragment
   * manager restores it, and adding it again would create a second one.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      TwitterSessionManagerFragment.addFragment(getFragmentManager());
    }
    challenge = getArguments().getParcelable(ARG_CHALLENGE_OBJ);
    dialogMode = (DialogMode) getArguments().getSerializable(ARG_DIALOG_MODE);

    fbLoginManager = LoginManager.getInstance();
    // This manager receives the login results that onActivityResult forwards.
    fbCallbackManager = CallbackManager.Factory.create();
    fbLoginManager.registerCallback(fbCallbackManager, fbLoginCallback);
  }

  /**
   * The Twitter listener and the login receiver are registered only between onStart and onStop.
   * The receiver must already exist here; onCreateDialog creates it.
   */
  @Override
  public void onStart() {
    App.getInstance().getTwitter().registerRequestListener(twitterRequestListener);
    LocalBroadcastManager.getInstance(getActivity())
        .registerReceiver(twitterBroadcastReceiver, TwitterBroadcastReceiver.INTENT_FILTER_TWITTER_LOGIN);
    super.onStart();
  }

  @Override
  public void onStop() {
    App.getInstance().getTwitter().unregisterRequestListener(twitterRequestListener);
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(twitterBroadcastReceiver);
    super.onStop();
  }

  /**
   * Sends the fixed cache image through the system chooser. The text is a challenge template only
   * in the two challenge modes; every other mode sends an empty text. The cache file must already
   * hold the image.
   */
  private void makeSharePictureAndSend(String filePath) {
    Uri uri = getURIForDefaultShareImageTempFile(getContext());
    Intent emailIntent = new Intent(Intent.ACTION_SEND);

    emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
    String text = "";
    switch (dialogMode) {
      case CHALLENGE_JOIN:
        text = getString(R.string.challenge_join_share_template, challenge.getName());
        break;
      case CHALLENGE_COMPLETE:
        text = getString(R.string.challenge_completed_share_template, challenge.getName());
        break;
    }
    emailIntent.putExtra(Intent.EXTRA_TEXT, text);
    emailIntent.setType("image/jpeg");
    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
    startActivity(Intent.createChooser(emailIntent, "Send message in:"));
  }

  /**
   * Renders the view to a bitmap, overwrites the cache file and opens the chooser. If saving
   * throws, the error is logged and no chooser opens.
   */
  private void makeSharePictureAndSend(View view) {
    Bitmap bitmap = BitmapUtils.loadBitmapFromView(view);
    try {
      BitmapUtils.saveBitmapToFile(bitmap, getDefaultTempFileToShareImage(getContext()));
      makeSharePictureAndSend("stub");
    } catch (Exception e) {
      Log.e(TAG, "Error saving sharing file", e);
    }
  }

  /**
   * Builds the challenge share card for the generic share button. With a challenge image, the
   * chooser opens only after the image has loaded into the card, so the rendered bitmap includes
   * it. Without one, a type icon is chosen and the card is rendered at once. Any mode other than
   * the two challenge modes does nothing.
   */
  private void prepareToSendMessage() {
    View layout = null;
    switch (dialogMode) {
      case CHALLENGE_JOIN:
        layout = View.inflate(getActivity(), R.layout.challenge_joined_share_layout, null);
        break;
      case CHALLENGE_COMPLETE:
        layout = View.inflate(getActivity(), R.layout.challenge_complete_share_layout, null);
        break;
      default:
        Log.e(TAG, "Error inflating sharing view");
        break;
    }
    if (layout != null) {
      ((TextView) layout.findViewById(R.id.challenge_name)).setText(challenge.getName());
      final View finalLayout = layout;
      ImageView challengeIcon = (ImageView) layout.findViewById(R.id.challenge_icon);
      String typeArray[] = getResources().getStringArray(R.array.challenge_types);
      String measure = challenge.getMeasure();

      if (!TextUtils.isEmpty(challenge.getImagePath())) {
        STImageDownloader.getInstance(getActivity()).loadImageByPath(challenge.getImagePath(), challengeIcon,
            null, new STImageDownloader.OnImageLoadCompleteListener() {
              @Override
              public void onImageLoaded() {
                makeSharePictureAndSend(finalLayout);
              }
            }, false, false);
      } else {
        // The first two challenge_types entries give the shot-count icon, the third the time icon,
        // and the fourth or fifth the workouts icon. Any other measure leaves the icon as
        // inflated.
        if (typeArray != null) {
          if (measure.equals(typeArray[0]) || measure.equals(typeArray[1])) {
            challengeIcon.setImageResource(R.drawable.challenge_shotcount);
          } else if (measure.equals(typeArray[2])) {
            challengeIcon.setImageResource(R.drawable.challenge_time);
          } else if (measure.equals(typeArray[3]) || measure.equals(typeArray[4])) {
            challengeIcon.setImageResource(R.drawable.challenge_workouts);
          }
          makeSharePictureAndSend(layout);
        }
      }
    }
  }

  /**
   * Builds the button view. Result modes show the image file as the icon and hide the headers:
   * INVISIBLE keeps their space, while GONE collapses it for practice results. Challenge modes
   * show the challenge image or a type icon and fill the headers from the challenge name.
   */
  private View createShareView(final String shareImageFilepath) {
    View rootView = View.inflate(getActivity(), R.layout.challenge_join_dialog_layout, null);
    TextView headerLabel = (TextView) rootView.findViewById(R.id.header_label);
    TextView headerSublabel = (TextView) rootView.findViewById(R.id.header_sublabel);
    TextView title = (TextView) rootView.findViewById(R.id.title);
    title.setGravity(Gravity.CENTER_HORIZONTAL);
    rootView.findViewById(R.id.progress).setVisibility(View.GONE);
    final ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
    switch (dialogMode) {
      case SHOOTAROUND_COMPLETE:
        title.setText(getString(R.string.shootaround_completed));
        break;
      case WORKOUT_COMPLETE:
        title.setText(getString(R.string.workout_completed));
        break;
      case DRILL_COMPLETE:
        title.setText(getString(R.string.drill_completed));
        break;
      case PRACTICE_RESULTS:
        title.setVisibility(View.GONE);
        break;
    }

    final View fbLayout = rootView.findViewById(R.id.fb_layout);
    final View twLayout = rootView.findViewById(R.id.tw_layout);
    final View instLayout = rootView.findViewById(R.id.inst_layout);
    final View otherLayout = rootView.findViewById(R.id.other_layout);

    if (dialogMode == DialogMode.WORKOUT_COMPLETE || dialogMode == DialogMode.DRILL_COMPLETE ||
        dialogMode == DialogMode.SHOOTAROUND_COMPLETE || dialogMode == DialogMode.PRACTICE_RESULTS) {
      icon.setImageURI(Uri.fromFile(new File(shareImageFilepath)));
      int significantVisibility = dialogMode == DialogMode.PRACTICE_RESULTS ? View.GONE : View.INVISIBLE;
      headerLabel.setVisibility(significantVisibility);
      headerSublabel.setVisibility(significantVisibility);
    } else {
      String typeArray[] = getResources().getStringArray(R.array.challenge_types);
      String measure = challenge.getMeasure();

      // While the challenge image loads, the Facebook, Twitter and Instagram buttons stay disabled
      // so a share cannot start with an empty icon. The load callback re-enables them and records
      // the icon for the login callbacks.
      if (challenge.getImagePath() != null) {
        fbLayout.setEnabled(false);
        twLayout.setEnabled(false);
        instLayout.setEnabled(false);
        STImageDownloader.getInstance(getActivity()).loadImageByPath(challenge.getImagePath(), icon,
            null, new STImageDownloader.OnImageLoadCompleteListener() {
              @Override
              public void onImageLoaded() {
                fbLayout.setEnabled(true);
                twLayout.setEnabled(true);
                instLayout.setEnabled(true);
                shareDrawableIcon = icon;
              }
            }, false, false);
      } else {
        if (typeArray != null) {
          if (measure.equals(typeArray[0]) || measure.equals(typeArray[1])) {
            icon.setImageResource(R.drawable.challenge_shotcount);
          } else if (measure.equals(typeArray[2])) {
            icon.setImageResource(R.drawable.challenge_time);
          } else if (measure.equals(typeArray[3]) || measure.equals(typeArray[4])) {
            icon.setImageResource(R.drawable.challenge_workouts);
          }
        }
      }
    }

    if (dialogMode == DialogMode.CHALLENGE_JOIN) {
      headerLabel.setText(getString(R.string.challenge_join_str, challenge.getName()));
    } else if (dialogMode == DialogMode.CHALLENGE_COMPLETE) {
      headerLabel.setText(getString(R.string.challenge_complete_str, challenge.getName()));
      title.setText(R.string.challenge_complete);
      headerSublabel.setText(R.string.challenge_complete_sub_header);
    }

    // Each of the four buttons must be a CheckedTextView, because the view is cast. It is checked
    // on tap and unchecked again when a login starts instead of a share.
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CheckedTextView checkedTextView = (CheckedTextView) v;
        checkedTextView.setChecked(true);
        switch (v.getId()) {
          case R.id.fb_layout:
            // With no Facebook token, a login starts instead. Its result comes back through
            // onActivityResult to fbLoginCallback, which opens the compose view.
            if (AccessToken.getCurrentAccessToken() == null) {
              checkedTextView.setChecked(false);
              fbLoginManager.logInWithPublishPermissions(ShareDialogFragment.this,
                  Collections.singletonList("publish_actions"));
            } else {
              switchToShareContentView(ShareMode.FB, shareImageFilepath, icon.getDrawable());
            }
            break;
          case R.id.tw_layout:
            // The session fragment is found by its tag after onCreate has added it. A successful
            // login comes back as a broadcast to twitterBroadcastReceiver.
            if (!App.getInstance().getTwitter().isLoggedIn()) {
              checkedTextView.setChecked(false);
              TwitterSessionManagerFragment twitterSessionFragment = (TwitterSessionManagerFragment) getFragmentManager()
                  .findFragmentByTag(TwitterSessionManagerFragment.TAG);
              twitterSessionFragment.login();
            } else {
              switchToShareContentView(ShareMode.TW, shareImageFilepath, icon.getDrawable());
            }
            break;
          case R.id.inst_layout:
            // When there is no image path (the challenge modes), the challenge card is rendered to
            // the cache file first.
            String sharePicPath = shareImageFilepath != null ? shareImageFilepath : prepareToSharePicture(icon.getDrawable());
            postInstagramPicture(sharePicPath);
            break;
          case R.id.other_layout:
            if (dialogMode == DialogMode.CHALLENGE_COMPLETE || dialogMode == DialogMode.CHALLENGE_JOIN) {
              prepareToSendMessage();
            } else {
              makeSharePictureAndSend(shareImageFilepath);
            }
            break;
        }
      }
    };

    fbLayout.setOnClickListener(clickListener);
    twLayout.setOnClickListener(clickListener);
    instLayout.setOnClickListener(clickListener);
    otherLayout.setOnClickListener(clickListener);

    rootView.findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    return rootView;
  }

  /**
   * Opens Instagram's share activity on the cache file. getPackageInfo throws when Instagram is
   * not installed; the catch then unchecks the button and shows an error toast.
   */
  private void postInstagramPicture(String shareImageFilepath) {
    PackageManager pm = getContext().getPackageManager();
    try {
      PackageInfo info = pm.getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);

      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");

      Uri uri = getURIForDefaultShareImageTempFile(getContext());

      shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

      // Pins the intent to Instagram's ACTION_SEND activity. If none of the listed activities
      // belongs to Instagram, the intent stays implicit and the system picks a handler.
      List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
      for (ResolveInfo resolveInfo : resInfos) {
        String packageName = resolveInfo.activityInfo.packageName;
        if ("com.instagram.android".equals(packageName)) {
          shareIntent.setComponent(new ComponentName(info.packageName, resolveInfo.activityInfo.name));
          break;
        }
      }

      // Without this grant, other apps cannot read a FileProvider URI.
      getActivity().grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
      startActivity(shareIntent);
    } catch (PackageManager.NameNotFoundException e) {
      ((CheckedTextView) mainShareView.findViewById(R.id.inst_layout)).setChecked(false);
      showMessage(R.string.instagram_app_missed, true);
    }
  }

  /**
   * Inflates the compose view and caches its widgets in fields. switchToShareContentView,
   * makeSharePicture and the progress methods use these fields, so this must run before any of
   * them.
   */
  private View createShareContentView() {
    View rootView = View.inflate(getActivity(), R.layout.challenge_join_share_dialog_layout, null);
    progressView = rootView.findViewById(R.id.progress);
    progressView.setVisibility(View.GONE);
    shareHeaderIcon = (ImageView) rootView.findViewById(R.id.header_icon);
    shareHeaderLabel = (TextView) rootView.findViewById(R.id.header_label);
    twitterCounter = (TextView) rootView.findViewById(R.id.twitter_limit_counter);
    contentText = (EditText) rootView.findViewById(R.id.content_text);
    sharePreviewImage = (ImageView) rootView.findViewById(R.id.share_preview_image);
    // Starts the counter at 0 against 140.
    twitterCounter.setText(getString(R.string.shots_made_value, 0, TW_MAX_SYMBOLS));
    return rootView;
  }

  /**
   * MAIN shows the buttons; any other mode shows the compose view.
   */
  private void switchDialogMode(ShareMode shareMode) {
    if (shareMode == ShareMode.MAIN) {
      mainShareView.setVisibility(View.VISIBLE);
      contentShareView.setVisibility(View.GONE);
    } else {
      mainShareView.setVisibility(View.GONE);
      contentShareView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Called by the login callbacks when no icon has been recorded. It reloads the challenge image
   * and opens the compose view only if shareDrawableIcon is set once the load completes. With no
   * challenge or no image path, nothing happens.
   */
  private void switchToShareWithChallengeIcon(final ShareMode shareMode, final String shareImageFilepath) {
    if (challenge != null) {
      if (challenge.getImagePath() != null) {
        STImageDownloader.getInstance(getActivity()).loadImageByPath(challenge.getImagePath(), shareDrawableIcon,
            null, new STImageDownloader.OnImageLoadCompleteListener() {
              @Override
              public void onImageLoaded() {
                if (shareDrawableIcon != null) {
                  switchToShareContentView(shareMode, shareImageFilepath, shareDrawableIcon.getDrawable());
                }
              }
            }, false, false);
      }
    }
  }

  /**
   * Builds both views into one frame, creates the login handlers that capture the image path, and
   * starts on the button view.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View rootView = View.inflate(getActivity(), R.layout.challenge_container_dialog_layout, null);
    FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.dialog_container);
    final String shareImageFilepath = getArguments().getString(ARG_SHARE_IMAGE_PATH);
    mainShareView = createShareView(shareImageFilepath);

    // After a Twitter login it opens the compose view, reusing the recorded icon when one exists.
    twitterBroadcastReceiver = new TwitterBroadcastReceiver() {
      @Override
      protected void onLoginSuccess() {
        if (shareDrawableIcon == null) {
          switchToShareWithChallengeIcon(ShareMode.TW, shareImageFilepath);
        } else {
          switchToShareContentView(ShareMode.TW, shareImageFilepath, shareDrawableIcon.getDrawable());
        }
      }

      @Override
      protected void onLoginFailed() {
        showMessage(R.string.twitter_login_error, true);
      }
    };

    // A successful Facebook login opens the compose view in the same way as the Twitter receiver
    // does.
    fbLoginCallback = new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        if (shareDrawableIcon == null) {
          switchToShareWithChallengeIcon(ShareMode.FB, shareImageFilepath);
        } else {
          switchToShareContentView(ShareMode.FB, shareImageFilepath, shareDrawableIcon.getDrawable());
        }
      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onError(FacebookException error) {

      }
    };
    // onCreate registered before the callback existed, so register it again now
    fbLoginManager.registerCallback(fbCallbackManager, fbLoginCallback);

    // Created before switchDialogMode is called, so both views exist when one of them is hidden.
    contentShareView = createShareContentView();

    frameLayout.addView(mainShareView);
    frameLayout.addView(contentShareView);

    switchDialogMode(ShareMode.MAIN);

    return new AlertDialog.Builder(getActivity())
        .setView(rootView)
        .setCancelable(true)
        .create();
  }

  /**
   * Forwards the result so that a Facebook login started with this fragment reaches
   * fbLoginCallback.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    fbCallbackManager.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Sets up the compose view for one network and shows it. It then resolves the image to post and
   * arms the share button. In challenge modes with no path, prepareToSharePicture renders the
   * card, and that card's path is what gets posted.
   */
  private void switchToShareContentView(ShareMode shareMode, String filepath, Drawable drawable) {

    String shareImagePath;
    switch (shareMode) {
      case FB:
        switch (dialogMode) {
          case CHALLENGE_JOIN:
            // Facebook gets a challenge template as its hint, which postFBMessage posts when the
            // user types nothing. Other modes get no hint.
            contentText.setHint(getString(R.string.challenge_join_share_template, challenge.getName()));
            break;
          case CHALLENGE_COMPLETE:
            contentText.setHint(getString(R.string.challenge_completed_share_template, challenge.getName()));
            break;
        }
        twitterCounter.setVisibility(View.INVISIBLE);
        shareHeaderLabel.setText(R.string.txtFaceBook);
        shareHeaderIcon.setImageResource(R.drawable.facebook_label);
        // Removing the watcher keeps Facebook and Instagram text free of the 140-character cut.
        contentText.removeTextChangedListener(twWatcher);
        break;
      case TW:
        twitterCounter.setVisibility(View.VISIBLE);
        shareHeaderLabel.setText(R.string.twitter);
        shareHeaderIcon.setImageResource(R.drawable.twitter_label);
        contentText.addTextChangedListener(twWatcher);
        break;
      case INST:
        twitterCounter.setVisibility(View.INVISIBLE);
        shareHeaderLabel.setText(R.string.instagram_lbl);
        shareHeaderIcon.setImageResource(R.drawable.instagram_label);
        contentText.removeTextChangedListener(twWatcher);
        break;
    }
    // Clears text left from an earlier share; in Twitter mode this also resets the counter to 0.
    contentText.setText(null);
    switchDialogMode(shareMode);
    shareImagePath = filepath != null ? filepath : prepareToSharePicture(drawable);

    // For these four modes the preview is read from the file. For challenge modes
    // makeSharePicture sets it from the bitmap instead.
    if ((dialogMode == DialogMode.WORKOUT_COMPLETE || dialogMode == DialogMode.DRILL_COMPLETE || dialogMode == DialogMode.SHOOTAROUND_COMPLETE ||
        dialogMode == DialogMode.PRACTICE_RESULTS) &&
        shareImagePath != null) {
      sharePreviewImage.setImageURI(Uri.fromFile(new File(shareImagePath)));
      sharePreviewImage.invalidate();
    }

    final String finalShareImageFilepath = shareImagePath;
    ((Button) contentShareView.findViewById(R.id.share_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A second tap while a post is running is ignored.
        if (!isSharingInProgress) {
          isSharingInProgress = true;
          if (shareMode == ShareMode.FB) {
            postFBMessage(finalShareImageFilepath);
          } else if (shareMode == ShareMode.TW) {
            postTwitterMessage(finalShareImageFilepath);
          }
        }
      }
    });
  }

  /**
   * Renders the layout, overwrites the cache file, shows the bitmap as the preview and returns the
   * file's path. If saving fails, it logs to Crashlytics and returns null.
   */
  private String makeSharePicture(View layout) {

    Bitmap bitmap = BitmapUtils.loadBitmapFromView(layout);
    try {
      File imgFile = getDefaultTempFileToShareImage(getContext());
      BitmapUtils.saveBitmapToFile(bitmap, imgFile);
      sharePreviewImage.setImageBitmap(bitmap);
      sharePreviewImage.invalidate();
      return imgFile.getAbsolutePath();
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
    return null;
  }

  /**
   * Builds the challenge card and renders it through makeSharePicture. The card uses the given
   * drawable when the challenge has an image, and a type icon otherwise. Non-challenge modes
   * return null.
   */
  private String prepareToSharePicture(Drawable drawable) {
    View layout = null;
    switch (dialogMode) {
      case CHALLENGE_JOIN:
        layout = View.inflate(getActivity(), R.layout.challenge_joined_share_layout, null);
        break;
      case CHALLENGE_COMPLETE:
        layout = View.inflate(getActivity(), R.layout.challenge_complete_share_layout, null);
        break;
      default:
        Log.e(TAG, "Error inflating sharing view");
        break;
    }
    if (layout != null) {
      ((TextView) layout.findViewById(R.id.challenge_name)).setText(challenge.getName());
      ImageView challengeIcon = (ImageView) layout.findViewById(R.id.challenge_icon);
      String typeArray[] = getResources().getStringArray(R.array.challenge_types);
      String measure = challenge.getMeasure();

      if (TextUtils.isEmpty(challenge.getImagePath()) && typeArray != null) {
        if (measure.equals(typeArray[0]) || measure.equals(typeArray[1])) {
          challengeIcon.setImageResource(R.drawable.challenge_shotcount);
        } else if (measure.equals(typeArray[2])) {
          challengeIcon.setImageResource(R.drawable.challenge_time);
        } else if (measure.equals(typeArray[3]) || measure.equals(typeArray[4])) {
          challengeIcon.setImageResource(R.drawable.challenge_workouts);
        }
      } else {
        challengeIcon.setImageDrawable(drawable);
      }
      return makeSharePicture(layout);
    }
    return null;
  }

  /**
   * Shows progress, then either starts a login when there is no token or posts the image at
   * filepath as a photo. The caption is the typed text, or the hint when nothing was typed, or
   * empty when there is no hint. The post is made only when the token holds publish_actions.
   */
  public void postFBMessage(String filepath) {
    onShareStarted();
    if (AccessToken.getCurrentAccessToken() == null) {
      fbLoginManager.logInWithPublishPermissions(ShareDialogFragment.this,
          Collections.singletonList("publish_actions"));
    } else {
      if (AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
        Bitmap image = BitmapFactory.decodeFile(filepath);
        String messageText;
        if (TextUtils.isEmpty(contentText.getText().toString())) {
          messageText = TextUtils.isEmpty(contentText.getHint()) ? "" : contentText.getHint().toString();
        } else {
          messageText = contentText.getText().toString();
        }

        SharePhoto sharePhoto = new SharePhoto.Builder()
            .setBitmap(image)
            .setCaption(messageText)
            .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
            .addPhoto(sharePhoto)
            .build();
        // On success the share is marked done and the dialog returns to the buttons. On error a
        // toast is shown and the dialog also returns to the buttons.
        ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
          @Override
          public void onSuccess(Sharer.Result result) {
            isSharingCompleted = true;
            onShareCompleted();
          }

          @Override
          public void onCancel() {

          }

          @Override
          public void onError(FacebookException error) {
            onShareError();
          }
        });
      }
    }
  }

  /**
   * Posts the typed text and the image; the hint is not used here. The outcome arrives through
   * twitterRequestListener.
   */
  private void postTwitterMessage(String shareImagePath) {
    onShareStarted();
    TwitterUpdateStatusTask.executeAsync(getActivity(), contentText.getText().toString(), shareImagePath);
  }

  /**
   * Only requests with id 3 are handled; all others are ignored.
   */
  private TwitterHelper.TwitterEventsListener twitterRequestListener = new TwitterHelper.TwitterEventsListener() {
    @Override
    public void onRequestFinished(int requestId, Bundle result) {
      if (requestId == 3) {
        isSharingCompleted = true;
        onShareCompleted();
      }
    }

    @Override
    public void onRequestFailed(int requestId) {
      if (requestId == 3) {
        onShareError();
      }
    }
  };

  /**
   * Hides a progress view that was left visible, unless a post is running or a Twitter login is
   * still in progress.
   */
  @Override
  public void onResume() {
    super.onResume();
    TwitterSessionManagerFragment sessionManagerFragment =
        (TwitterSessionManagerFragment) getFragmentManager().findFragmentByTag(TwitterSessionManagerFragment.TAG);
    if (!isSharingInProgress && sessionManagerFragment != null && !sessionManagerFragment.isLoggingIn()) {
      progressView.setVisibility(View.GONE);
    }
  }

  private void onShareStarted() {
    progressView.setVisibility(View.VISIBLE);
  }

  /**
   * Clears the guard so the user can try again, and returns to the buttons.
   */
  private void onShareError() {
    showMessage(R.string.publish_post_error, true);
    progressView.setVisibility(View.GONE);
    isSharingInProgress = false;
    switchDialogMode(ShareMode.MAIN);
  }

  /**
   * Acts only when isSharingCompleted is set, which both success paths do just before calling.
   */
  private void onShareCompleted() {
    if (isSharingCompleted) {
      isSharingInProgress = false;
      progressView.setVisibility(View.GONE);
      showMessage(R.string.publish_post_successful, false);
      switchDialogMode(ShareMode.MAIN);
    }
  }

  /**
   * Callbacks may arrive after the fragment has detached, so nothing is shown without an activity.
   * Errors and successes use different layouts in a long, full-width toast at the bottom.
   */
  private void showMessage(int messageID, boolean isError) {
    if (getActivity() != null) {
      TextView message;
      if (isError) {
        message = (TextView) View.inflate(getActivity(), R.layout.notification_error_layout, null);
      } else {
        message = (TextView) View.inflate(getActivity(), R.layout.notification_message_layout, null);
      }
      message.setText(messageID);
      Toast toast = new Toast(getActivity());
      toast.setView(message);
      toast.setDuration(Toast.LENGTH_LONG);
      toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
      toast.show();
    }
  }

  /**
   * One fixed file in the cache dir. Every render overwrites it, so only the latest image can be
   * shared.
   */
  public static File getDefaultTempFileToShareImage(Context context) {
    return new File(context.getCacheDir(), "share_img.png");
  }

  /**
   * The authority is the package name plus .fileprovider and must match a FileProvider declared
   * for the app, whose paths must cover the cache dir.
   */
  static Uri getURIForDefaultShareImageTempFile(Context context) {
    return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
        getDefaultTempFileToShareImage(context));
  }

  /**
   * MAIN selects the button view; FB, TW and INST configure the compose view.
   */
  public enum ShareMode {
    FB, TW, INST, MAIN
  }

  /**
   * The first two modes need a challenge argument; the others need an image path.
   */
  public enum DialogMode {
    CHALLENGE_JOIN, CHALLENGE_COMPLETE, DRILL_COMPLETE, SHOOTAROUND_COMPLETE, WORKOUT_COMPLETE,
    PRACTICE_RESULTS
  }
}
