package ht.svbase.model;

/**
 * 测量半径批注, created by native (MeasureNatives) and known here by its id.
 */
public class SMeasureRadiusNote extends SNote {
}
