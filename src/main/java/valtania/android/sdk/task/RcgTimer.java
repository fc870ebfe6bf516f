package valtania.android.sdk.task;

import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/***
 * 
 *  Timer로 주기마다 getCreateRunnable()이 만든 Runnable을 Handler에 post 하는 클래스입니다.
 *  사용방법 : 
 *    RcgTimer timer = new RcgTimer() {
 *        public Runnable getCreateRunnable() {
 *           ... your code ...
 *        }
 *    };
 * 
 *    timer.setInterval(10000).setPeriod(1000).onCreate();
 * 
 *  Call method :
 *   1. timer.startTask();
 *    
 *   2. timer.stopTask();
 * 
 *   3. timer.onDestroy();
 * 
 * */
public abstract class RcgTimer {
    private static boolean isLog = true;
    private static final String TAG = RcgTimer.class.getSimpleName();
    
    private Timer timer = null;
    private TimerTask timerTask = null;
    private Runnable runnable = null;
    /**
     * Bound to the Looper of the thread that constructs the timer, so posted runnables run on that
     * thread.
     */
    private Handler handler = new Handler();
    
    private long delay = 0;
    /**
     * -1 means run once; setPeriod only accepts positive values.
     */
    private long period = -1;
    /**
     * 0 means no limit on the number of runs.
     */
    private long interval = 0;
    private long playTime = 0;
    
    public void onStartTask() {
        // Override method
    }
    
    public void onStopTask() {
        // Override method
    }
    
    public abstract Runnable getCreateRunnable();
    
    public final RcgTimer setDelay(long delay) {
        if(delay > -1) this.delay = delay;
        return this;
    }
    
    public final RcgTimer setPeriod(long period) {
        if(period > 0) this.period = period;
        return this;
    }
    
    public final RcgTimer setInterval(long interval) {
        if(interval > 0) this.interval = interval;
        return this;
    }
    
    private final void start() {
        if( timer == null ) timer = new Timer();
        log("start");
    }
    
    /**
     * A cancelled Timer cannot schedule again, so it is dropped and onCreate builds a new one.
     */
    private final void stop() {
        log("stop");
        stopTask();
        
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final synchronized void stopTask() {
        log("stopTask");
        playTime = 0;
        
        if(handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        
        // onStopTask fires only when a task was actually scheduled.
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            onStopTask();
        }
    }
    
    /**
     * Needs onCreate first, because timer is only created there.
     */
    public final synchronized void startTask() {
        stopTask();

        if(timerTask == null) { 
            timerTask = new TimerTask() {
                public void run() {
                    // Under the same lock as stopTask, and a task that it has ended posts nothing.
                    synchronized (RcgTimer.this) {
                        if(timerTask != this) return;
                        // playTime grows by period on each run. With interval 10000 and period
                        // 1000, stopTask is reached on the 11th run, which posts nothing.
                        if(interval > 0 && playTime >= interval) { stopTask(); return; }
                        playTime += period;
                        // Kept so stopTask can remove a post that has not run yet.
                        handler.post(runnable = getCreateRunnable());
                    }
                }
            };
            
            onStartTask();
            
            if(period > 0) timer.schedule(timerTask, delay, period);
            else timer.schedule(timerTask, delay);
        }
        log("startTask");
    }
    
    public final void onCreate() {
        log("onCreate");
        start();
    }

    public final void onDestroy() {
        log("onDestroy");
        stop();
    }
    
    private static void log(String log) {
        if(isLog) Log.d(TAG, log);
    }
}
