package com.prirozo.conference.domain;

/** The annotation eraser of the document view. */
public class EraserBean {
}
