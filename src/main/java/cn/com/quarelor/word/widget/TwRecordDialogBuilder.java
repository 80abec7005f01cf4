/*
 * Shows a playback dialog with a pause/resume button, a seek bar sized to the track in seconds and
 * an mm:ss time label. setDuration resets the counters, binds the seek bar to a MediaPlayer and
 * starts a background thread that counts one second per loop while playing and posts the new time
 * to the handler. handleMessage then updates the label and moves the seek bar on the thread that
 * built the dialog. playing(), pause() and end() switch the mode the thread checks; playing() and
 * end() also notify the thread when it waits on this builder. setDuration must run before any
 * tick, because it assigns the views that handleMessage uses.
 */
package cn.com.quarelor.word.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.quarelor.word.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class TwRecordDialogBuilder implements Handler.Callback {
    private final static String TIMER_FORMAT = "%s:%s";
    /**
     * Modes read by the timer thread: count, wait or stop.
     */
    private static final int PALYING = 0;
    private static final int PAUSE = 1;
    private static final int END = 2;
    private Context mContext;
    private SeekBar seekBar;
    private final Dialog mDialog;
    private TextView dateView;
    private boolean runFlag;
    private int mode;
    private int second = 0;
    private int minute = 0;
    private int hour = 0;
    private Handler handler;
    private DecimalFormat DECIMAL_FROMAT = new DecimalFormat("00");
    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
    private int mDuration;

    public TwRecordDialogBuilder(Context context) {
        mContext = context;
        mDialog = new Dialog(context, R.style.IgDialog);
        mDialog.setContentView(R.layout.record_dialog);
        // Handler(Callback) binds to the Looper of the constructing thread, so the builder must be
        // made on a thread with a Looper, such as the main thread.
        handler = new Handler(this);
    }

    public TwRecordDialogBuilder setPositiveButton(int resId, final DialogInterface.OnClickListener l) {
        bindButton(resId, l, R.id.button1, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    private void bindButton(int resId, final DialogInterface.OnClickListener listener, int btnId, final int btnFlag) {
        View btn = mDialog.findViewById(btnId);
        ((Button) btn).setText(resId);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(mDialog, btnFlag);
                }
                mDialog.dismiss();
            }
        });
    }

    public Dialog create() {
        return mDialog;
    }

    public TwRecordDialogBuilder setCancelable(boolean flag) {
        mDialog.setCancelable(flag);
        return this;
    }

    /**
     * The button calls the listener's pause or continuePlay depending on the current mode, which
     * only changes through setDuration, playing(), pause() and end().
     */
    public void setListener(final RecordListener listener) {
        final Button button = (Button) mDialog.findViewById(R.id.record);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == PALYING) {
                    listener.pause();
                } else {
                    listener.continuePlay();
                }
            }
        });
    }

    public void setDuration(int duration, final MediaPlayer player) {
        Button button = (Button) mDialog.findViewById(R.id.record);
        button.setBackgroundResource(R.drawable.btn_pause);
        restore();
        seekBar = (SeekBar) mDialog.findViewById(R.id.record_length);
        // Slider steps are whole seconds, so a 125000 ms track gives a max of 125.
        int progress = (duration / 1000);
        seekBar.setMax(progress);
        seekBar.setProgress(1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // This also runs for each tick's setProgress in handleMessage; only a drag by the
                // user seeks the player.
                int time = arg1 * 1000;
                if (arg2) {
                    player.seekTo(time);
                }
                // Keeping mDuration equal to the bar lets the next tick continue from a position
                // the user dragged to.
                mDuration = arg1;
                String date = formatter.format(time);
                dateView.setText(date);
            }
        });
        dateView = (TextView) mDialog.findViewById(R.id.data);
        dateView.setText("00:00");
        runFlag = true;
        mode = PALYING;
        // Ticks once a second while playing and waits on this builder while paused
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each loop sleeps one second and advances the seconds, carrying into the minutes
                // after 59. It then adds one to mDuration and posts the mm:ss text as message 1.
                while (runFlag) {
                    if (mode == PALYING) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (second == 59) {
                            minute += 1;
                            second = 0;
                        } else {
                            second++;
                        }
                        if (minute == 59) {
                            hour += 1;
                            minute = 0;
                        }
                        mDuration++;
                        String mm = DECIMAL_FROMAT.format(minute);
                        String ss = DECIMAL_FROMAT.format(second);
                        // For example, minute 1 and second 5 give "01:05".
                        String time = String.format(TIMER_FORMAT, mm, ss);
                        handler.obtainMessage(1, time).sendToTarget();
                    } else if (mode == PAUSE) {
                        // playing() and end() wake this wait.
                        synchronized (TwRecordDialogBuilder.this) {
                            try {
                                TwRecordDialogBuilder.this.wait();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }).start();
    }

    public void playing() {
        mode = PALYING;
        Button button = (Button) mDialog.findViewById(R.id.record);
        button.setBackgroundResource(R.drawable.btn_pause);
        synchronized (TwRecordDialogBuilder.this) {
            notify();
        }
    }

    public void pause() {
        mode = PAUSE;
        Button button = (Button) mDialog.findViewById(R.id.record);
    }

    public void end() {
        mode = END;
        runFlag = false;
        // a thread waiting while paused wakes and ends
        synchronized (TwRecordDialogBuilder.this) {
            notify();
        }
    }

    /**
     * Zeroes the clock and the slider position, so a new playback starts at 00:00.
     */
    public void restore() {
        second = 0;
        minute = 0;
        hour = 0;
        mDuration = 0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Moving the bar here re-enters onProgressChanged with fromUser false whenever the value
        // changes, which rewrites the label from the bar value. Other message codes are left
        // unhandled.
        if (msg.what == 1) {
            dateView.setText((String) msg.obj);
            seekBar.setProgress(mDuration);
        } else {
            return false;
        }
        return true;

    }

    public void seek(int duration) {
    }
}
