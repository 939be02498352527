/*
 * Stand-in for com.wanjian.cockroach.Cockroach (crash catcher, not served here). install() hands every
 * uncaught exception, the main thread's included, to the given handler through the default
 * uncaught-exception handler.
 */
package com.wanjian.cockroach;

public final class Cockroach {

    public interface ExceptionHandler {
        void handlerException(Thread thread, Throwable throwable);
    }

    private Cockroach() {
    }

    public static synchronized void install(final ExceptionHandler exceptionHandler) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (exceptionHandler != null) {
                    exceptionHandler.handlerException(t, e);
                }
            }
        });
    }
}
