/*
 * Collects analytics events for the library singleton and holds them in two in-memory queues until
 * a session starts, then hands them to EventReporter. initialize stores the context and config,
 * runs Initializer, records initTime and calls startSession. While userId is empty, startSession
 * retries every second on the async handler for up to 30 seconds. It then marks the instance
 * started, flushes both queues, fetches the ODID, registers a connectivity receiver and sets the
 * heartbeat interval. From then on, addEarlyTracker and addLateTracker report at once instead of
 * queueing.
 */
package com.galnovel;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.galnovel.entity.EventEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisLibImpl extends AnalysisLib {
    /**
     * Double-checked lazy singleton; volatile makes the instance written inside the lock visible
     * to threads that read it outside the lock.
     */
    public static volatile AnalysisLibImpl sInstance;
    public Application application;
    public Context context;
    public AnalysisConfig config;
    public boolean debugMode;
    public boolean initialized;
    public boolean started;
    public long initTime;
    public String userId;
    public boolean logEnabled;

    // 未启动时缓存，启动后通过 report 上报
    public List<EventBase> earlyTasks;

    // 未启动时缓存，启动后通过 reportWithContext 上报
    public List<EventBase> lateTasks;

    public ConnectivityReceiver connectivityReceiver;

    /**
     * Set by ConstIdDrainCallback once the startup ODID fetch has finished, whether it succeeded
     * or failed; until then getConstId parks listeners instead of fetching.
     */
    public boolean constIdReady;

    public static AnalysisLibImpl getInstance() {
        if (sInstance == null) {
            synchronized (AnalysisLibImpl.class) {
                if (sInstance == null) {
                    sInstance = new AnalysisLibImpl();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void getConstId(final Context context, final OnConstIdListener listener) {
        // A stored non-empty ID answers the listener synchronously, with no fetch.
        String constId = AnalysisHelper.getConstId(context);
        if (!TextUtils.isEmpty(constId)) {
            if (listener != null) {
                listener.onSuccess(constId);
            }
            return;
        }
        // Once the startup fetch has finished, a fresh lookup is made with the same third
        // argument, true, that startSession passes.
        if (constIdReady) {
            AnalysisHelper.fetchOdid(context, config, true, new OdidCallback() {
                @Override
                public void onSuccess(String guid) {
                    if (listener != null) {
                        listener.onSuccess(guid);
                    }
                }

                @Override
                public void onFail(String message) {
                    if (listener != null) {
                        listener.onFail(message);
                    }
                }
            });
        } else {
            // Before that, the listener waits in the registry for ConstIdDrainCallback; a null
            // listener is dropped because nobody could be told.
            if (listener != null) {
                ConstIdListenerRegistry.getInstance().addListener(listener);
                ConstIdListenerRegistry.getInstance().rewindListener();
            }
        }
    }

    public boolean isDebug() {
        return debugMode;
    }

    /**
     * Mirrors debugMode, so info logging cannot be switched apart from debug mode.
     */
    public boolean isInfoLogEnabled() {
        return debugMode;
    }

    @Override
    public void initialize(Context context, boolean debug, AnalysisConfig config) {
        // A second call is ignored, so the first context and config stay in effect.
        if (initialized) {
            return;
        }
        debugMode = debug;
        this.context = context;
        this.config = config;

        new Initializer().init();
        // initTime is set after Initializer runs and before startSession, which measures its
        // 30-second retry window from it.
        initTime = System.currentTimeMillis();
        // A userId given through setUserId before initialize wins over the one in the config.
        if (TextUtils.isEmpty(userId)) {
            userId = config.userId;
        }
        startSession();
        // Set even when startSession only scheduled a retry; started is what marks the moment
        // queued events flush.
        initialized = true;
    }

    @Override
    public void onApplicationCreate(Application application) {
        this.application = application;
        AppForegroundTracker.getInstance().register(application);
    }

    @Override
    public void onApplicationTerminate(Application application) {
        AppForegroundTracker.getInstance().unregister(application);
        // The receiver is created in startSession, so it is still null if the session never
        // started.
        if (getContext() != null && connectivityReceiver != null) {
            getContext().unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void setTimerPeriod(int timerPeriod) {
        // Zero or negative periods are ignored; the value is in minutes, e.g. 5 becomes 5 * 60 *
        // 1000 = 300000 ms.
        if (timerPeriod <= 0) {
            return;
        }
        HeartbeatTimer.getInstance().setInterval(timerPeriod * 60 * 1000);
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void trackEvent(EventEntity eventEntity) {
        // Prebuilt entities go straight to the early queue without an ODID fetch.
        addEarlyTracker(eventEntity);
    }

    public Context getContext() {
        // Prefers the Application from onApplicationCreate over the context passed to initialize.
        if (application != null) {
            return application;
        }
        return context;
    }

    @Override
    public void trackEvent(final String Module, final String Event, final String Param, final String Value, final Map<String, String> extendWithMap) {
        // The event is queued the same way on success or failure; the guid is unused, so the fetch
        // only delays queueing until the lookup ends.
        AnalysisHelper.fetchOdid(getContext(), config, false, new OdidCallback() {
            @Override
            public void onSuccess(String guid) {
                addEarlyTracker(new EventEntity(Module, Event, ParamEncoder.encode(extendWithMap), Param, Value, 1, null));
            }

            @Override
            public void onFail(String message) {
                addEarlyTracker(new EventEntity(Module, Event, ParamEncoder.encode(extendWithMap), Param, Value, 1, null));
            }
        });

    }

    public void reportAppExit(String entryTime, String departureTime) {
        final JSONObject json = new JSONObject();
        try {
            json.put("entry_time", entryTime);
            json.put("departure_time", departureTime);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // Same pattern as trackEvent, but into the late queue, which startSession flushes through
        // reportWithContext.
        AnalysisHelper.fetchOdid(getContext(), config, false, new OdidCallback() {
            @Override
            public void onSuccess(String guid) {
                addLateTracker(new EventEntity("app_exit", json.toString(), "9", 1, null));
            }

            @Override
            public void onFail(String message) {
                addLateTracker(new EventEntity("app_exit", json.toString(), "9", 1, null));
            }
        });

    }

    /* 未启动时缓存事件，启动后直接上报 */
    public final synchronized void addEarlyTracker(EventBase tracker) {
        // Holds the same lock as startSession, so an event either lands in the list before the
        // flush or is reported directly after it, never in between.
        if (!started) {
            if (earlyTasks == null) {
                earlyTasks = new ArrayList<>();
            }
            earlyTasks.add(tracker);
        } else {
            EventReporter.getInstance().report(tracker);
        }
    }

    /* 未启动时缓存事件，启动后通过 reportWithContext 上报 */
    public final synchronized void addLateTracker(EventBase tracker) {
        if (!started) {
            if (lateTasks == null) {
                lateTasks = new ArrayList<>();
            }
            lateTasks.add(tracker);
        } else {
            EventReporter.getInstance().reportWithContext(tracker);
        }
    }

    public final synchronized void startSession() {
        final long now = System.currentTimeMillis();
        if (TextUtils.isEmpty(userId)) {
            // Measured from initTime: a call at initTime + 12000 ms is inside the window and posts
            // another try one second later. From 30000 ms on, or on a negative delay, the session
            // starts with whatever userId there is.
            long delay = now - initTime;
            // 初始化后 30 秒内 userId 为空时，每秒重试一次
            if (delay >= 0 && delay < 30000L) {
                Runnable retry = new Runnable() {
                    @Override
                    public void run() {
                        startSession();
                    }
                };
                // init does nothing after its first call; it ensures asyncHandler exists before
                // the post.
                AsyncExecutor.init();
                AsyncExecutor.asyncHandler.postDelayed(retry, 1000L);
                return;
            }
        }

        // Set inside the lock before the flush, so any tracker waiting on the lock reports
        // directly once it gets in.
        started = true;

        // Queued tasks receive config and userId only now, because userId may have been unknown
        // when they were created.
        if (earlyTasks != null) {
            for (EventBase task : earlyTasks) {
                task.initFromConfig(context, config, userId);
                EventReporter.getInstance().report(task);
            }
        }

        if (lateTasks != null) {
            for (EventBase task : lateTasks) {
                task.initFromConfig(context, config, userId);
                EventReporter.getInstance().reportWithContext(task);
            }
        }

        // ConstIdDrainCallback queues the device info event, sets constIdReady and releases
        // listeners parked by getConstId.
        AnalysisHelper.fetchOdid(getContext(), config, true, new ConstIdDrainCallback(this));
        Context context = getContext();
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on getContext(), the same context onApplicationTerminate unregisters from.
        context.registerReceiver(connectivityReceiver, filter);
        int interval = config.timerPeriod;
        // A config period of zero or less keeps the timer's current interval.
        if (interval > 0) {
            HeartbeatTimer.getInstance().setInterval(interval * 60 * 1000);
        }
    }
}
