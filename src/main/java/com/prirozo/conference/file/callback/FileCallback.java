package com.prirozo.conference.file.callback;

/** Callbacks of the native file-transfer module; none is used by this application. */
public interface FileCallback {
}
