/*
 * Reads the device address book through the platform contacts provider and returns one name and
 * phone record per phone number. For each raw contact id it rescans the whole data cursor, keeping
 * rows of that id whose mimetype marks a name or a phone.
 */
package ht.sview.account.friend;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ht.sview.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class ContactLoader {

	public  List<ContactBean> loadContacts(Context ctx) {
		List<ContactBean> list = new ArrayList<ContactBean>();

		Uri rawContactUri = Uri.parse("content://com.android.contacts/raw_contacts");
		Uri dataUri = Uri.parse("content://com.android.contacts/data");
		Cursor rawContactIdCursor = ctx.getContentResolver().query(
				rawContactUri, new String[] { "_id" }, null, null, null);
		Cursor cursor = ctx.getContentResolver().query(dataUri,
				new String[] { "raw_contact_id", "data1", "mimetype" },
				null, null, null);
		while (rawContactIdCursor.moveToNext()) {
			String contactId = rawContactIdCursor.getString(0);
			// Moving to the first row and then back one leaves the cursor before row 0, so the
			// inner moveToNext loop rescans every data row for each contact.
			cursor.moveToFirst();
			cursor.moveToPrevious();
			ContactBean contact = new ContactBean();
			String name;
			String phoneNumber;
			while (cursor.moveToNext()) {
				if (contactId.equals(cursor.getString(0))) {
					String mimetype = cursor.getString(2);
					if ("vnd.android.cursor.item/name".equals(mimetype)) {
						contact.name = cursor.getString(1);
					} else if ("vnd.android.cursor.item/phone_v2"
							.equals(mimetype)) {
						phoneNumber = cursor.getString(1);
						// Spaces are stripped, so "123 456" is stored as "123456".
						phoneNumber = phoneNumber.replace(" ", "");
						contact.phone = phoneNumber;
						// 每个电话号码单独成一条记录，姓名沿用到下一条
						if (contact.name != null
								&& contact.phone != null) {
							// Once both fields are set, the record is saved and a fresh bean keeps
							// the name. Rows name "A", phone "1", phone "2" give (A,1) and (A,2).
							list.add(contact);
							name = contact.name;
							contact = new ContactBean();
							contact.name = name;
						}
					}
				}
			}

			// Catches a phone that came before the name row. After a save, the fresh bean has no
			// phone, so it is not added twice.
			if (contact.name != null
					&& contact.phone != null) {
				list.add(contact);
			}

		}
		rawContactIdCursor.close();
		cursor.close();
		return list;
	}
}
