package ht.svbase.model;

/**
 * 测量长度批注, created by native (MeasureNatives) and known here by its id.
 */
public class SMeasureLengthNote extends SNote {
}
