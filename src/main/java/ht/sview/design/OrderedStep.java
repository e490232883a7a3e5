/*
 * Pairs a ProcessStep with its Order value from the process XML, which can differ from its list
 * position.
 */
package ht.sview.design;

public class OrderedStep {
	
	int order;
	ProcessStep step;
	public ProcessStep getStep() {
		return step;
	}
	public void setStep(ProcessStep step) {
		this.step = step;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public OrderedStep(int order,ProcessStep step) {
		this.order = order;
		this.step = step;
	}
	
}
