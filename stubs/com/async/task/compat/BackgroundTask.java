/*
 * Stand-in for com.async.task.compat.BackgroundTask (an AsyncTask compatibility library not on
 * Maven Central): the platform AsyncTask under that name.
 */
package com.async.task.compat;

import android.os.AsyncTask;

public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
