package com.prirozo.conference.file.callback;

/** The file-transfer callback slot of CallbackManager. */
public class FileCallbackImpl implements FileCallback {
}
