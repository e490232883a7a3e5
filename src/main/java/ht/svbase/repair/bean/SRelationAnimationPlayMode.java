/*
 * Play-mode names as string constants, compared as text with equals.
 */
package ht.svbase.repair.bean;

public class SRelationAnimationPlayMode {
	public final static String PLAYALL="All";
	public final static String PLAYPROCESS="Process";
	public final static String PLAYFROMPROCESS="FromProcess";
	public final static String PLAYPSTEP="Step";
	public final static String PLAYFROMSTEP="FromStep";
}
