package ht.svbase.model;

/**
 * 测量直径批注, created by native (MeasureNatives) and known here by its id.
 */
public class SMeasureDiameterNote extends SNote {
}
