package cn.com.quarelor.word.util;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

/**
 * 在线程池中执行的 AsyncTask；线程池满时不抛出异常
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final void safeExecute(Params... params) {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } catch (RejectedExecutionException e) {
            LogUtil.e("SafeAsyncTask", e.toString());
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
    }
}
