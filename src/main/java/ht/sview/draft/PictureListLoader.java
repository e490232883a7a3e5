/*
 * Builds a sorted list of the PNG pictures in one directory, skipping bearing.png. A missing
 * directory gives an empty list; other errors are printed and leave the list as built so far.
 */
package ht.sview.draft;

import ht.sview.bean.CTPictureBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PictureListLoader {
	public List<CTPictureBean> listPictures(String directory) {

		List<CTPictureBean> pictureList = new ArrayList<CTPictureBean>();
		try {

			File directoryFile = new File(directory);
			if (!directoryFile.exists()) {
				return pictureList;
			}

			File[] files = directoryFile.listFiles();
			for (File file : files) {
				String fileName = file.getName();
				if (fileName.endsWith(".png") && !fileName.equals("bearing.png")) {
					// The path is directory + fileName with no separator added, so directory must
					// end with one. The name is the text before the first dot, e.g. "a.b.png"
					// gives "a".
					CTPictureBean bean = new CTPictureBean(directory+fileName, fileName.substring(0, fileName.indexOf(".")));
					pictureList.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// Sorts by getPicName() in String order.
		Collections.sort(pictureList, new Comparator() {

			@Override
			public int compare(Object object1, Object object2) {
				return compareBeans((CTPictureBean) object1, (CTPictureBean) object2);
			}

			public int compareBeans(CTPictureBean b1, CTPictureBean b2) {
				return b1.getPicName().compareTo(b2.getPicName());
			}
		});
		return pictureList;
	}
}
