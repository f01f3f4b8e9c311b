/*
 * Installs a process-wide default handler that sends each uncaught throwable to MobclickAgent's
 * error report and then passes it to the subclass's handleUncaughtException.
 */
package com.brivavik.cloudoor.app2;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;

/**
 * base application, reports uncaught exceptions
 */
public abstract class BaseApplication extends Application {
    public abstract void handleUncaughtException(Throwable ex);

    public static class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler {
        private BaseApplication app;

        public UncaughtExceptionReporter(BaseApplication app) {
            this.app = app;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            MobclickAgent.reportError(app, ex);
            app.handleUncaughtException(ex);
        }

        public static void install(BaseApplication app) {
            // This replaces any previously set default handler rather than chaining to it.
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(app));
        }
    }
}
