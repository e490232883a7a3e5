/*
 * Keeps a raw info string and a map parsed from its key=value entries.
 */
package ht.svbase.model;

import java.util.HashMap;
import java.util.Map;

public class ShapeGeoInfo {
	private String infos;
	Map<String, String> infosValueMap = new HashMap<String, String>();
	public String getInfos() {
		return infos;
	}
	public Map<String, String> getInfosMap() {
		return infosValueMap;
	}
	
	public void setInfos(String infos) {
		this.infos = infos;
		
		infosValueMap.clear();
		// entries are separated by a literal "||"
		String[] sub = this.infos.split("\\|\\|");
		for (String info : sub) {
			String[] avPair = info.split("=");
			// Entries that do not split into exactly two parts, such as "a=b=c" or "a=", are
			// dropped; a repeated key keeps its last value.
			if (avPair.length == 2) {
				infosValueMap.put(avPair[0], avPair[1]);
			}
		}
	}
}
