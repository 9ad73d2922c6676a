/*
 * Runs one music command (play/pause toggle, next track or previous track) on the device's active
 * media session and reports the outcome through the completion callback as a result map. execute
 * picks a controller with getMusicController, saves the current album, title and artist, and
 * chooses the command from the preferences. It then registers a MediaController.Callback and sends
 * the command. The result comes asynchronously: either from the callback, once the playback state
 * or track metadata shows the command took effect, or from errorCallback when the timeout ends
 * first. createOutput turns the shared MusicControlResult into either a boolean or a localized
 * message with "$1"/"$2" filled in.
 */
package com.obdanex.sdk.block.executor;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.view.KeyEvent;

import com.obdanex.sdk.R;
import com.obdanex.sdk.ersdk.Completion1;
import com.obdanex.sdk.ersdk.executor.ERServiceBlockExecutor;
import com.obdanex.sdk.ersdk.util.NotificationAccessListener;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RBCMusicControlServiceExecutor implements ERServiceBlockExecutor {

    /**
     * Wait before repeating a previous-track command; backCallback sends it again if the track has
     * not changed by then.
     */
    private static final int PREVIOUS_DELAY_TIMER_MILLISECOND = 500;
    /**
     * Timeout used when the preferences have no integer "errorTime"; errorCallback fires after it.
     */
    private static final int DEFAULT_ERROR_TIMER_MILLISECOND = 3000;

    /**
     * Prebuilt down/up key pairs, shared by all instances; each command sends the down event and
     * sends the up event only if the session accepted the down.
     */
    private static final KeyEvent keyEvent_down_play = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
    private static final KeyEvent keyEvent_up_play = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY);

    private static final KeyEvent keyEvent_down_pause = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
    private static final KeyEvent keyEvent_up_pause = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE);

    private static final KeyEvent keyEvent_down_next = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
    private static final KeyEvent keyEvent_up_next = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);

    private static final KeyEvent keyEvent_down_back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    private static final KeyEvent keyEvent_up_back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);

    /**
     * Used for the media session service lookup and for the default message strings in the
     * resources.
     */
    private Context mContext;
    /**
     * Block definition JSON; createOutput reads it to decide between a boolean and a string
     * result.
     */
    private String mBlockJsonString;
    /**
     * Block preferences holding "controlType", "errorTime" and the per-command message JSON
     * strings.
     */
    private JSONObject mPreferenceJson;
    /**
     * Called exactly once per completed run with the output map and null, from execute or from one
     * of the callbacks.
     */
    private Completion1<Map<String, Object>> mCompletion;
    /**
     * Starts with the pre-command metadata and the chosen command. onNextBackControl overwrites it
     * with the new track, and errorCallback changes its type to UnexpectedError before output is
     * built.
     */
    private MusicControlResult mMusicControlInfo;
    /**
     * Session chosen in execute; getControlType, controlMusic and every callback act on it, so it
     * must be set before any of them run.
     */
    private MediaController controller = null;

    /**
     * Play, Pause, Next and Back are commands and count as success in the output. CtrlError means
     * no usable session or metadata. UnexpectedError means the preferences could not be read or
     * the command timed out.
     */
    private enum ControlType {Play, Pause, Next, Back, CtrlError, UnexpectedError}

    /**
     * Mutable holder shared by execute, the callbacks and the output builders; title and artist
     * are later compared and placed into messages.
     */
    static class MusicControlResult {
        String album;
        String title;
        String artist;
        ControlType controlType;

        public MusicControlResult(String album, String title, String artist, ControlType controlType) {
            this.album = album;
            this.title = title;
            this.artist = artist;
            this.controlType = controlType;
        }

        public String getAlbum() {
            return album;
        }

        public String getArtist() {
            return artist;
        }

        public ControlType getControlType() {
            return controlType;
        }

        public String getTitle() {
            return title;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public void setControlType(ControlType controlType) {
            this.controlType = controlType;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public RBCMusicControlServiceExecutor(Context context) {
        this.mContext = context;
    }

    /**
     * A session in STATE_PLAYING is returned at once. Otherwise the first session with a non-null
     * playback state is kept, and null is returned when there is none or the service or list is
     * missing. Example: sessions [paused A, playing B] returns B, while [paused A, paused B]
     * returns A.
     */
    private MediaController getMusicController() {
        MediaSessionManager mm;
        if ((mm = (MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE)) == null) {
            Timber.e("mm == null");
            return null;
        }

        // The session list is requested on behalf of the notification listener component, which is
        // the access path the platform requires for other apps' sessions.
        List<MediaController> controllers = mm.getActiveSessions(new ComponentName(mContext, NotificationAccessListener.class));
        MediaController mediaController = null;

        if (controllers == null) {
            Timber.e("controllers == null");
            return null;
        }
        if (controllers.size() > 0) {
            for (int i = 0; i < controllers.size(); i++) {
                // An error from one controller is logged and that controller skipped, so a bad
                // session does not stop the search.
                try {

                    if (controllers.get(i).getPlaybackState() != null) {
                        if (controllers.get(i).getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                            Timber.d("now playing controller packageName = %s", controllers.get(i).getPackageName());

                            return controllers.get(i);
                        }
                        if (mediaController == null) {
                            Timber.d("controller packageName = %s", controllers.get(i).getPackageName());

                            mediaController = controllers.get(i);
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }
        return mediaController;
    }

    /**
     * Maps the "controlType" preference to a command. "next" gives Next and "back" gives Back. Any
     * other value, a missing key or a failure gives UnexpectedError.
     */
    private ControlType getControlType(JSONObject preferenceAction) {
        try {
            switch (preferenceAction.getString("controlType")) {
                case "playPause":
                    Timber.d("control Type play/pause");

                    // "playPause" toggles based on the live state: STATE_PLAYING becomes Pause and
                    // every other state becomes Play. A null playback state throws here and ends
                    // as UnexpectedError.
                    try {
                        PlaybackState mPlaybackState = controller.getPlaybackState();
                        int state = mPlaybackState.getState();
                        if (state == PlaybackState.STATE_PLAYING) {
                            Timber.d("get control Type pause");
                            return ControlType.Pause;
                        } else {
                            Timber.d(" get control Type play");
                            return ControlType.Play;
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    return ControlType.UnexpectedError;
                case "next":
                    Timber.d("get control Type next");
                    return ControlType.Next;
                case "back":
                    Timber.d("get control Type previoud");
                    return ControlType.Back;
            }
            Timber.d("get control Type error");
        } catch (JSONException e) {
            Timber.e(e);
            return ControlType.UnexpectedError;
        }
        return ControlType.UnexpectedError;
    }

    /**
     * Sends the matching media key pair, falling back to the transport controls when the session
     * rejects the down event. CtrlError and UnexpectedError match no case and send nothing.
     */
    private void controlMusic(ControlType controlType) {
        switch (controlType) {
            case Play:
                Timber.d("control Type play");

                if (controller.dispatchMediaButtonEvent(keyEvent_down_play)) {
                    Timber.d("keyEvent_play");
                    controller.dispatchMediaButtonEvent(keyEvent_up_play);
                } else {
                    Timber.d("play()");
                    try {
                        controller.getTransportControls().play();
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
                break;
            case Pause:
                Timber.d("control Type pause");
                if (controller.dispatchMediaButtonEvent(keyEvent_down_pause)) {
                    Timber.d("keyEvent_pause");
                    controller.dispatchMediaButtonEvent(keyEvent_up_pause);
                } else {
                    Timber.d("pause()");
                    try {
                        controller.getTransportControls().pause();
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
                break;
            case Next:
                Timber.d("control Type next");
                if (controller.dispatchMediaButtonEvent(keyEvent_down_next)) {
                    Timber.d("keyEvent_next");
                    controller.dispatchMediaButtonEvent(keyEvent_up_next);
                } else {
                    Timber.d("skipToNext()");
                    try {
                        controller.getTransportControls().skipToNext();
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
                break;
            case Back:
                Timber.d("control Type previous");
                if (controller.dispatchMediaButtonEvent(keyEvent_down_back)) {
                    Timber.d("keyEvent_back");
                    controller.dispatchMediaButtonEvent(keyEvent_up_back);
                } else {
                    Timber.d("skipToPrevious()");
                    try {
                        controller.getTransportControls().skipToPrevious();
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
                // Only Back schedules a repeat; onNextBackControl cancels it once the title or
                // artist changes.
                handler.postDelayed(backCallback, PREVIOUS_DELAY_TIMER_MILLISECOND);
                break;
        }

    }

    /**
     * Used for Next and Back. Success means the title or artist differs from the saved values,
     * with nulls treated as empty. Example: saved ("A","X"); metadata ("A","X") is ignored, while
     * ("B","X") stores B and completes.
     */
    private final MediaController.Callback onNextBackControl = new MediaController.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            Timber.d("onMetadataChanged");
            if (metadata == null) {
                Timber.e("metadata == null");
            } else {
                String afterAlbum = (String) metadata.getText(MediaMetadata.METADATA_KEY_ALBUM);

                String afterTitle = (String) metadata.getText(MediaMetadata.METADATA_KEY_TITLE);
                String afterArtist = (String) metadata.getText(MediaMetadata.METADATA_KEY_ARTIST);

                Timber.d("afterAlbum = %s", afterAlbum);
                Timber.d("afterTitle = %s", afterTitle);
                Timber.d("afterArtist = %s", afterArtist);

                // Nulls become "" so the equals checks below and the message substitution never
                // see null.
                if (afterAlbum == null) {
                    Timber.d("afterAlbum == null");
                    afterAlbum = "";
                }
                if (afterTitle == null) {
                    Timber.d("afterTitle == null");
                    afterTitle = "";
                }
                if (afterArtist == null) {
                    Timber.d("afterArtist == null");
                    afterArtist = "";
                }

                try {
                    if (mMusicControlInfo.getControlType().equals(ControlType.Back)) {
                        Timber.d("back music");
                        if (mMusicControlInfo.getTitle().equals(afterTitle) && mMusicControlInfo.getArtist().equals(afterArtist)) {
                            Timber.d("not music changed");
                        } else {
                            Timber.d("music changed");
                            // Cancels the pending repeat so a second previous command cannot skip
                            // past the new track.
                            handler.removeCallbacks(backCallback);
                            mMusicControlInfo.setAlbum(afterAlbum);
                            mMusicControlInfo.setTitle(afterTitle);
                            mMusicControlInfo.setArtist(afterArtist);
                            // Unregistering and cancelling the timeout before completing keeps
                            // later events or the timer from reporting a second time.
                            controller.unregisterCallback(onNextBackControl);
                            handler.removeCallbacks(errorCallback);
                            mCompletion.accept(createOutput(), null);
                        }
                    } else if (mMusicControlInfo.getControlType().equals(ControlType.Next)) {
                        Timber.d("next music");
                        if (mMusicControlInfo.getTitle().equals(afterTitle) && mMusicControlInfo.getArtist().equals(afterArtist)) {
                            Timber.d("not music changed");
                        } else {
                            Timber.d("music changed");
                            mMusicControlInfo.setAlbum(afterAlbum);
                            mMusicControlInfo.setTitle(afterTitle);
                            mMusicControlInfo.setArtist(afterArtist);
                            controller.unregisterCallback(onNextBackControl);
                            handler.removeCallbacks(errorCallback);
                            mCompletion.accept(createOutput(), null);
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }
    };

    /**
     * Used for Play and Pause. Play succeeds on STATE_PLAYING or STATE_BUFFERING, Pause only on
     * STATE_PAUSED; any other state is ignored while the timeout keeps running.
     */
    private final MediaController.Callback onPlayPauseControl = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {

            super.onPlaybackStateChanged(state);

            Timber.d("onPlaybackStateChanged %s", state);
            if (state == null) {
                Timber.e("state == null");
            } else {
                int playingState = state.getState();
                if (mMusicControlInfo.getControlType().equals(ControlType.Play)) {
                    if (playingState == PlaybackState.STATE_PLAYING || playingState == PlaybackState.STATE_BUFFERING) {
                        controller.unregisterCallback(onPlayPauseControl);
                        handler.removeCallbacks(errorCallback);
                        mCompletion.accept(createOutput(), null);
                    }
                } else if (mMusicControlInfo.getControlType().equals(ControlType.Pause)) {
                    if (playingState == PlaybackState.STATE_PAUSED) {
                        controller.unregisterCallback(onPlayPauseControl);
                        handler.removeCallbacks(errorCallback);
                        mCompletion.accept(createOutput(), null);
                    }
                }
            }
        }
    };

    /**
     * Created when the instance is built, so it posts to the constructing thread's Looper; that
     * thread must have one.
     */
    private final Handler handler = new Handler();
    /**
     * Sends previous again, using the same key-then-transport fallback as controlMusic.
     */
    private final Runnable backCallback = () -> {
        Timber.d("recall back");

        if (controller != null) {
            if (controller.dispatchMediaButtonEvent(keyEvent_down_back)) {
                controller.dispatchMediaButtonEvent(keyEvent_up_back);
            } else {
                controller.getTransportControls().skipToPrevious();
            }
        }
    };
    /**
     * Timeout path: removes whichever callback execute registered, marks the run UnexpectedError
     * and completes. It also covers an UnexpectedError from getControlType, where no callback was
     * registered and nothing was sent.
     */
    private final Runnable errorCallback = new Runnable() {
        @Override
        public void run() {
            Timber.e("control failed");

            if (mMusicControlInfo.getControlType().equals(ControlType.Next) || mMusicControlInfo.getControlType().equals(ControlType.Back)) {
                controller.unregisterCallback(onNextBackControl);
            } else if (mMusicControlInfo.getControlType().equals(ControlType.Play) || mMusicControlInfo.getControlType().equals(ControlType.Pause)) {
                controller.unregisterCallback(onPlayPauseControl);
            }
            mMusicControlInfo.setControlType(ControlType.UnexpectedError);
            mCompletion.accept(createOutput(), null);
        }
    };

    /**
     * Reads "errorTime" in milliseconds. A missing or non-integer value falls back to 3000.
     */
    private int getErrorTime(JSONObject blockPreference) {
        int errTime;
        try {
            errTime = blockPreference.getInt("errorTime");
        } catch (JSONException e) {
            Timber.e(e);
            errTime = DEFAULT_ERROR_TIMER_MILLISECOND;
        }
        return errTime;
    }

    @Override
    public void execute(String flowId, String blockJsonString, JSONObject preferenceJson, JSONObject input, Completion1<Map<String, Object>> completion) {
        // Without input the run ends at once with a null map and nothing else happens.
        if (input == null) {
            Timber.e("inputJson == null");
            completion.accept(null, null);
            return;
        }

        mCompletion = completion;
        mPreferenceJson = preferenceJson;
        mBlockJsonString = blockJsonString;
        Timber.d("createTrigger: blockJsonString=%s", blockJsonString);
        Timber.d("createTrigger: preferenceJson=%s", preferenceJson);
        Timber.d("createTrigger: inputJson=%s", input);

        // Read before the controller lookup so the same value is used when the timeout is posted
        // below.
        int ERROR_TIMER_MILLISECOND = getErrorTime(mPreferenceJson);

        Timber.d("ERROR_TIMER_MILLISECOND =%s", ERROR_TIMER_MILLISECOND);

        controller = getMusicController();
        if (controller == null) {
            Timber.d("Controller null");
            mMusicControlInfo = new MusicControlResult("", "", "", ControlType.CtrlError);
            mCompletion.accept(createOutput(), null);
        } else {
            Timber.d("get Controller");

            try {
                // A session without metadata throws a NullPointerException here, which the catch
                // below turns into CtrlError.
                String beforeAlbum = (String) controller.getMetadata().getText(MediaMetadata.METADATA_KEY_ALBUM);
                String beforeTitle = (String) controller.getMetadata().getText(MediaMetadata.METADATA_KEY_TITLE);
                String beforeArtist = (String) controller.getMetadata().getText(MediaMetadata.METADATA_KEY_ARTIST);
                Timber.d("album = %s", beforeAlbum);
                Timber.d("title = %s", beforeTitle);
                Timber.d("artist = %s", beforeArtist);
                // getControlType reads the live playback state, so it must run after controller is
                // set.
                mMusicControlInfo = new MusicControlResult(beforeAlbum, beforeTitle, beforeArtist, getControlType(mPreferenceJson));

                // 获取信息失败
                if (mMusicControlInfo.getTitle() == null && mMusicControlInfo.getArtist() == null) {
                    Timber.d("title and artist null");
                    mMusicControlInfo = new MusicControlResult("", "", "", ControlType.CtrlError);
                    mCompletion.accept(createOutput(), null);
                } else {
                    // 获取信息未完善
                    if (mMusicControlInfo.getTitle() == null) {
                        Timber.d("getTitle == null");
                        mMusicControlInfo.setTitle("");
                    }
                    if (mMusicControlInfo.getArtist() == null) {
                        Timber.d("getArtist == null");
                        mMusicControlInfo.setArtist("");
                    }
                    Timber.d("get title and artist");

                    // 回调注册
                    if (mMusicControlInfo.getControlType().equals(ControlType.Next) || mMusicControlInfo.getControlType().equals(ControlType.Back)) {
                        controller.registerCallback(onNextBackControl);
                    } else if (mMusicControlInfo.getControlType().equals(ControlType.Play) || mMusicControlInfo.getControlType().equals(ControlType.Pause)) {
                        controller.registerCallback(onPlayPauseControl);
                    }

                    // The timeout is posted after sending; every success path removes it before
                    // completing.
                    controlMusic(mMusicControlInfo.getControlType());
                    // 延迟设置
                    handler.postDelayed(errorCallback, ERROR_TIMER_MILLISECOND);
                }
            } catch (Exception e) {
                Timber.e(e);
                mMusicControlInfo = new MusicControlResult("", "", "", ControlType.CtrlError);
                mCompletion.accept(createOutput(), null);
            }
        }
    }

    /**
     * @return 输出内容集合
     */
    private Map<String, Object> createOutput() {
        // Reads output.properties.result.type from the block JSON. "boolean" yields the success
        // flag, while any other type or a parse failure yields the message string under "result".
        String outputType;
        Map<String, Object> output = new HashMap<>();
        try {
            outputType = new JSONObject(mBlockJsonString).getJSONObject("output").getJSONObject("properties").getJSONObject("result").getString("type");
        } catch (Exception e) {
            Timber.e(e);
            outputType = "string";
        }
        if (outputType.equals("boolean")) {
            Timber.d("output Type boolean");
            boolean resultBoolean = createResultBoolean();
            output.put("result", resultBoolean);
        } else {
            Timber.d("output Type String");
            String resultString = createResultString();
            output.put("result", resultString);
            Timber.d("returnString = %s", resultString);
        }

        return output;
    }

    /**
     * Each command has its own preference key and default string. Empty title or artist is
     * replaced with the "unknown" resource text, which also changes the stored result.
     */
    private String createResultString() {
        Timber.d(" createResultString");
        String returnString;
        String controlTypeKey;
        int defString;
        switch (mMusicControlInfo.getControlType()) {
            case Play:
                controlTypeKey = "playMessage";
                defString = R.string.RBCMusicControlServiceExecutor_default_play_message;
                returnString = getPrefMessage(controlTypeKey, defString);
                break;
            case Pause:
                controlTypeKey = "stopMessage";
                defString = R.string.RBCMusicControlServiceExecutor_default_stop_message;
                returnString = getPrefMessage(controlTypeKey, defString);
                break;
            case Next:
                controlTypeKey = "nextMessage";
                defString = R.string.RBCMusicControlServiceExecutor_default_play_message;
                returnString = getPrefMessage(controlTypeKey, defString);
                break;
            case Back:
                controlTypeKey = "backMessage";
                defString = R.string.RBCMusicControlServiceExecutor_default_play_message;
                returnString = getPrefMessage(controlTypeKey, defString);
                break;
            case CtrlError:
                controlTypeKey = "ctrlerErrMessage";
                defString = R.string.RBCMusicControlServiceExecutor_default_ctrl_error_message;
                returnString = getPrefMessage(controlTypeKey, defString);
                break;
            case UnexpectedError:
                controlTypeKey = "unexpectErrMessage";
                defString = R.string.RBCMusicControlServiceExecutor_default_unexp_error_message;
                returnString = getPrefMessage(controlTypeKey, defString);
                break;
            default:
                Timber.e("unKnown Error");
                returnString = "";
                break;
        }
        if (mMusicControlInfo.getTitle() == null || mMusicControlInfo.getTitle().equals("")) {
            Timber.d("unKnown title");
            String temp = mContext.getResources().getString(R.string.RBCMusicControlServiceExecutor_default_unknown_title_message);
            mMusicControlInfo.setTitle(temp);
        }
        if (mMusicControlInfo.getArtist() == null || mMusicControlInfo.getArtist().equals("")) {
            Timber.d("unKnown Artist");
            String temp = mContext.getResources().getString(R.string.RBCMusicControlServiceExecutor_default_unknown_artist_message);
            mMusicControlInfo.setArtist(temp);
        }
        // Error messages are returned as they are, without track details substituted.
        if (mMusicControlInfo.getControlType().equals(ControlType.CtrlError) || mMusicControlInfo.getControlType().equals(ControlType.UnexpectedError)) {
            return returnString;
        }
        // "$1" becomes the title and "$2" the artist. Example: template "$1 - $2" with title
        // "Song" and artist "Band" gives "Song - Band".
        returnString = returnString.replace("$1", mMusicControlInfo.getTitle());
        returnString = returnString.replace("$2", mMusicControlInfo.getArtist());

        return returnString;
    }

    //English = en,jp = ja
    private String getPrefMessage(String controlTypeKey, int defString) {
        String returnString;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String fixLanguage;
        if (language.contains("ja") || language.contains("jp")) {
            fixLanguage = "ja";
        } else {
            fixLanguage = "en";
        }

        try {
            Timber.d("controlTypeKey = %s", controlTypeKey);
            String prefString = mPreferenceJson.getString(controlTypeKey);
            Timber.d("prefString = %s", prefString);
            JSONObject resultMessage = new JSONObject(prefString);
            Timber.d("resultJsonObject = %s", resultMessage);
            returnString = resultMessage.getString(fixLanguage);
            Timber.d("returnString = %s", returnString);
        } catch (Exception e) {
            Timber.e(e);
            returnString = mContext.getResources().getString(defString);
            Timber.d("returnString = %s", returnString);
        }
        return returnString;
    }

    /**
     * True for Play, Pause, Next and Back; false for CtrlError and UnexpectedError, including a
     * timeout.
     */
    private boolean createResultBoolean() {
        Timber.d(" createResultBoolean");
        return !mMusicControlInfo.getControlType().equals(ControlType.CtrlError) && !mMusicControlInfo.getControlType().equals(ControlType.UnexpectedError);
    }

}
