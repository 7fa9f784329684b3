/*
 * Receives broadcasts and turns them into player commands: hardware media-button key events and
 * the custom actions declared on SongService both end in calls to Controls. The delete action
 * instead stops SongService and opens MainActivity. For the headset-hook and play/pause keys the
 * choice between pause and play is made from PlayerConstants.SONG_PAUSED, so that flag must match
 * the real playback state for the toggle to work.
 */
package ralvolia.fsnews.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import ralvolia.fsnews.activities.MainActivity;
import ralvolia.fsnews.controls.Controls;
import ralvolia.fsnews.service.SongService;
import ralvolia.fsnews.utils.PlayerConstants;

public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        action = intent.getAction();
        if (action == null) return;
        if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(
                    Intent.EXTRA_KEY_EVENT);

            // A single press delivers both a down and an up event; acting only on ACTION_DOWN
            // makes one press issue one command instead of two.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;

            // Only the headset-hook, play/pause, next and previous keys do anything; the dedicated
            // play, pause and stop keys reach empty cases and are ignored.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Example: with SONG_PAUSED false, a headset press calls pauseControl; the
                    // next press, once the flag has become true, calls playControl.
                    if (!PlayerConstants.SONG_PAUSED) {
                        Controls.pauseControl(context);
                    } else {
                        Controls.playControl(context);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Log.d("TAG","TAG: KEYCODE_MEDIA_NEXT");
                    Controls.nextControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Log.d("TAG","TAG: KEYCODE_MEDIA_PREVIOUS");
                    Controls.previousControl(context);
                    break;
            }
        }else if(action != null){
            if(action.equals(SongService.NOTIFY_PLAY)){
                Controls.playControl(context);
            }else if(action.equals(SongService.NOTIFY_PAUSE)){
                Controls.pauseControl(context);
            }else if(action.equals(SongService.NOTIFY_NEXT)){
                Controls.nextControl(context);
            }else if(action.equals(SongService.NOTIFY_DELETE)){
                context.stopService(new Intent(context,
                        SongService.class));
                final Intent i = new Intent(context,
                        MainActivity.class);
                // The receiver's context is not an Activity, so starting MainActivity from it
                // needs FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else if(action.equals(SongService.NOTIFY_PREVIOUS)){
                Controls.previousControl(context);
            }
        }

    }

    /**
     * Returns the runtime class name of the receiver; SongService.RegisterRemoteClient passes it
     * to ComponentName to name this class as the media-button receiver.
     */
    public String ComponentName() {
        return getClass().getName();
    }

}
