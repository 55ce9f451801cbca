/*
 * Base for background work: subclasses implement runInBackground, and the final run() catches
 * every Throwable so a failure is only logged under the subclass name.
 */
package com.braroto.cmf.common;

import com.braroto.cmf.utils.Logger;

/**
 * 后台静默任务: 由 TaskEngine 在后台线程执行,异常只记录日志
 */
public abstract class SilentTask implements Runnable {

    public abstract void runInBackground();

    @Override
    public final void run() {
        try {
            runInBackground();
        } catch (Throwable t) {
            Logger.e(t, getClass().getSimpleName());
        }
    }
}
