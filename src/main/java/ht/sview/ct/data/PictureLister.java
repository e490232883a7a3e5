/*
 * Lists the PNG files in a directory, except tooth_CT.png, as picture entries that pair the full
 * path with the name before the first dot. It then sorts them by that name read as an integer.
 */
package ht.sview.ct.data;

import ht.sview.bean.CTPictureBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PictureLister {

	public List<CTPictureBean> listPictures(String path) {
		List<CTPictureBean> picList = new ArrayList();

		try {
			
			String picDirStr = path;
						
			File picDir = new File(picDirStr);
			
			
			if (picDir.exists()) {
				
				File[] files = picDir.listFiles();
				
				for (File file : files) {
					String fileName = file.getName();
					if(fileName.endsWith(".png") && !fileName.equals("tooth_CT.png") ) {
						// path is joined directly to the file name, so it needs a trailing
						// separator. For example, "12.png" yields the name "12".
						picList.add(new CTPictureBean(picDirStr + fileName,
							fileName.substring(0, fileName.indexOf("."))));
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();

		}
		// 排序
		Collections.sort(picList, new Comparator() {

			public int compare(Object o1, Object o2) {

				return comparePicNames((CTPictureBean) o1,
						(CTPictureBean) o2);

			}

			public int comparePicNames(CTPictureBean bean1,
					CTPictureBean bean2) {
				// Names that both parse as ints sort ascending, and equal ones give -1. If either
				// name fails to parse, the result stays 1.
				int rst = 1;
				try {
					int i1 = Integer.parseInt(bean1.getPicName());
					int i2 = Integer.parseInt(bean2.getPicName());

					if (i1 > i2)
						rst = 1;
					else
						rst = -1;
				} catch (Exception e) {

				}
				return rst;
			}

		});
		
		return picList;
	}
}
