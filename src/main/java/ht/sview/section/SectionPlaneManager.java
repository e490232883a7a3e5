/*
 * Keeps a list of section planes plus the upper and lower bounds of a cutting node, all keyed by a
 * signed distance from the origin stored in each plane's "Dis" tag. loadSectionPlanes fetches and
 * tags the bounds, and sortPlanes tags and orders the list. findNearestPlane, getThickness and
 * getAlphaFor read those tags, so the planes must be tagged first.
 */
package ht.sview.section;

import ht.svbase.base.Plane;
import ht.svbase.base.Vector3;
import ht.svbase.natives.SectionNative;
import ht.svbase.views.SView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SectionPlaneManager {
	private List<Plane> planes = new ArrayList<Plane>();
	
	Vector3 origin = Vector3.Zero;
	private Plane lowerPlane,upperPlane;
	private SView view;
	
	public SectionPlaneManager(SView view){
		this.view = view;
	}
	
	public List<Plane> getPlanes() {
		return planes;
	}
	
	public void setPlanes(List<Plane> planes) {
		this.planes = planes;
	}
	
	public void clearPlanes(){
		planes.clear();
	}
	
	public boolean addPlane(Plane plane){
		boolean add = false;
		if(!planes.contains(plane)){
			planes.add(plane);
			add = true;
		}
		
		return add;
	}
	
	public boolean removePlane(Plane plane){
		return planes.remove(plane);
	}
	
	public void sortPlanes(){
		for (Plane plane : planes) {
			// Distance is the length from the origin to its projection on the plane, multiplied by
			// position(origin).
			float dist = plane.Project(origin).reduce(origin).Length()*plane.position(origin);
			plane.setTag("Dis", dist);
		}
		Collections.sort(planes, new DistanceComparator());
	}
	
	public Plane findNearestPlane(Plane baseplane, float maxdistance){
		float distance = baseplane.Project(origin).reduce(origin).Length()*baseplane.position(origin);
		// A maxdistance of 0 or less disables the cutoff, and an empty list yields null. Example:
		// base 40, tags 10 and 35, maxdistance 3 gives a best delta of 5, which exceeds 3, so the
		// result is null.
		float minDistance = 1000000000;
		Plane nearestPlane = null;
		for (Plane plane : planes) {
			float delta = Math.abs(distance - (Float) plane.getTag("Dis")); 
			if(minDistance > delta){
				minDistance = delta;
				nearestPlane = plane;
			}
		}
		
		if((minDistance > maxdistance) && maxdistance > 0){
			nearestPlane = null;
		}
	
		return nearestPlane;
	}
	
	public void loadSectionPlanes(int cuttingNode){
		if(view != null){
			upperPlane = SectionNative.getSectionPlane(cuttingNode, 1.0f, view.getNativeViewID());
			lowerPlane = SectionNative.getSectionPlane(cuttingNode, 0.0f, view.getNativeViewID());
			
			float distance = upperPlane.Project(origin).reduce(origin).Length()*upperPlane.position(origin);
			upperPlane.setTag("Dis",distance);
			distance = lowerPlane.Project(origin).reduce(origin).Length()*lowerPlane.position(origin);
			lowerPlane.setTag("Dis",distance);
		}
	}
	
	public float getThickness(){
		float up = 0, low = 0;
		if(upperPlane != null && lowerPlane != null){
			up = (Float) upperPlane.getTag("Dis");
			low = (Float) lowerPlane.getTag("Dis");
		}
		
		// Returns 0 when either bound is missing.
		return low - up;
	}
	

	public float getAlphaFor(Plane plane){
		float position = 0;
		float dis;
		if (upperPlane != null && lowerPlane != null) {
			dis = (Float) plane.getTag("Dis");
			float up = (Float) upperPlane.getTag("Dis");
			float low = (Float) lowerPlane.getTag("Dis");
			position = 0;
			if (dis >= up && dis <= low) {
				position = (dis - up) / (low - up);
			}
		}
		// Example: up=10, low=30, dis=15 gives position 0.25 and alpha 0.75. Distances outside the
		// bounds, or missing bounds, give 1.
		return 1 - position;
	}
	
	public Plane interpolatePlane(float alpha){
		Plane result = null;
		if(upperPlane != null && lowerPlane != null){
			float up = upperPlane.getD();
			float low = lowerPlane.getD();
			Vector3 normal = upperPlane.getNormal();
			// Uses the upper plane's normal; alpha 1 yields the upper d and alpha 0 the lower.
			// Example: up=2, low=6, alpha 0.75 gives 3.
			result = new Plane(normal.x,normal.y,normal.z,up+(low-up)*(1-alpha));
		}
		return result;
	}
	
	/**
	 * Untyped comparator: both arguments must be Planes carrying a Float "Dis" tag.
	 */
	public static class DistanceComparator implements Comparator{
		Vector3 origin = Vector3.Zero;

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareDistance((Plane)lhs,(Plane)rhs);
		}
		
		 public int compareDistance(Plane l,Plane r){
			 // Orders planes by ascending stored distance.
			 return Float.compare((Float)l.getTag("Dis"),(Float)r.getTag("Dis"));
		 }
	}
}
