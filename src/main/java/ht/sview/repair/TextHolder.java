/*
 * Holds one public, mutable string; the no-argument constructor leaves it null.
 */
package ht.sview.repair;

public class TextHolder {
	public TextHolder(){
		
	}
	public TextHolder(String text){
		this.text = text;
	}
	public String text;

	public String getText() {
		return text;
	}


}
