package com.wellaren.util;

import android.os.AsyncTask;

/**
 * A background task with the AsyncTask callbacks. Tasks run one after another in the order they
 * were started, so a task always sees the work of the ones started before it.
 */
public abstract class AsyncTaskBase {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    public volatile Status status = Status.PENDING;

    protected abstract Object doInBackground();

    protected abstract void onPreExecute();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public final void execute(Void... params) {
        status = Status.RUNNING;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                AsyncTaskBase.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... voids) {
                return AsyncTaskBase.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                status = AsyncTaskBase.Status.FINISHED;
                AsyncTaskBase.this.onPostExecute(result);
            }

            @Override
            protected void onCancelled() {
                status = AsyncTaskBase.Status.FINISHED;
                AsyncTaskBase.this.onCancelled();
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
