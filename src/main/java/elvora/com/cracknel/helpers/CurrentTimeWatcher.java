/*
 * A lazily created singleton that runs a java.util.Timer and records the wall-clock time on each
 * tick. It relays each tick to a callback on the thread whose looper the Handler was bound to.
 * getLastCurrentTime returns the time of the latest tick, or of construction before the first
 * tick. release cancels the timer and clears the singleton, so the next getInstance builds a fresh
 * watcher.
 */
package elvora.com.cracknel.helpers;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class CurrentTimeWatcher {

    private static CurrentTimeWatcher instance;
    private Timer timer = null;
    /**
     * The no-argument Handler binds to the looper of the constructing thread. The first
     * getInstance must therefore run on a thread that has a looper, and callbacks are posted back
     * to that thread.
     */
    private Handler handler = new Handler();
    private long currentTime;

    public CurrentTimeWatcher(){
        currentTime = System.currentTimeMillis();
        this.timer = new Timer();
    }

    public static CurrentTimeWatcher getInstance(){
        if(instance == null){
            instance = new CurrentTimeWatcher();
        }

        return instance;
    }

    public void start(final long delay, final long period, final OnTimerTick onTimerTick){
        this.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                currentTime = System.currentTimeMillis();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTimerTick.onTick();
                    }
                });

            }
        }, delay, period);
    }

    public void start(OnTimerTick onTimerTick){
        // Delay and period are both 60000 ms, so the first tick arrives a minute after start and
        // then every minute.
        final long DEFAULT_TIME = 1000 * 60; //60 sec
        start(DEFAULT_TIME, DEFAULT_TIME, onTimerTick);
    }

    public void release(){
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        handler = null;
        instance = null;
        System.gc();
    }

    public long getLastCurrentTime() {
        return currentTime;
    }

    public interface OnTimerTick{
        void onTick();
    }
}
