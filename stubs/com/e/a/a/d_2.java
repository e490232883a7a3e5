/*
 * Stand-in for the obfuscated background-task name com.e.a.a.d_2: c(params) runs a(params) off
 * the main thread, then hands the result to a(result) on the main thread.
 */
package com.e.a.a;

import android.os.AsyncTask;

public abstract class d_2<P, G, R> {

    protected abstract R a(P... params);

    protected void a(R result) {
    }

    @SafeVarargs
    public final void c(final P... params) {
        new AsyncTask<Void, Void, R>() {
            @Override
            protected R doInBackground(Void... voids) {
                return d_2.this.a(params);
            }

            @Override
            protected void onPostExecute(R result) {
                d_2.this.a(result);
            }
        }.execute();
    }
}
