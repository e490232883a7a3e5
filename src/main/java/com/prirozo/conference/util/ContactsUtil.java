/*
 * Reads the device's contacts, SMS inbox and call log through the ContentResolver. getContacts
 * walks the contacts table in sort_key_alt order and runs two more queries per row through
 * getPhoneNumber and getEmail. It keeps only contacts that have a name and at least one of the
 * two. The other getters each look up one contact or number. Every method opens and closes its own
 * cursor, and the Cursor parameters are overwritten before use, so whatever a caller passes in is
 * ignored.
 */
package com.prirozo.conference.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.prirozo.conference.domain.ContactBean;

import ht.sview.util.PinyinConverter;

import java.util.ArrayList;

/**
 * 系统数据库类
 */
public class ContactsUtil {
	/**
	 * 得到所有的联系人
	 * 
	 * @return
	 */
	public static ArrayList<ContactBean> getContacts(Context context) {
		ContentResolver resolver = context.getContentResolver();
		ArrayList<ContactBean> list = new ArrayList<ContactBean>();
		// This is the method I use to get the contacts from content resolver
		Cursor phones = null;
		String[] PROJECTION = new String[] {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME
		};// 显示名称（联系人姓名）
		/** 排列：按照"sort_key_alt"这个字段升序 */
		String SORT_ORDER = "sort_key_alt" ;

		// Only _ID and DISPLAY_NAME are fetched, and the id column is passed into the per-contact
		// queries as text.
		phones = resolver.query(ContactsContract.Contacts.CONTENT_URI,
				PROJECTION,
				null,
				null,
				SORT_ORDER);

		if (phones != null) {// Loop thru the phones list to get name and
			// phone // number
			while (phones.moveToNext()) {
				String id = phones.getString(0);
				String name = phones.getString(1);
				String phoneNumber = getPhoneNumber(id, null, context);
				String email = getEmail(id, null, context);
				// Both lookups return "" rather than null when nothing valid is found, which this
				// test relies on. A contact is dropped only when both are empty.
				if (phoneNumber.equals("") && email.equals(""))// 联系人信息中必须含有电话号码或者电子邮件
					continue;
				if (name == null)
					continue;
				ContactBean contact = new ContactBean(name, phoneNumber, email,
				        false);
                // Stores the name's pinyin form, from PinyinConverter, on the bean alongside the
                // display name.
                contact.setPyname(PinyinConverter.getInstance().convertToPinyin(name));
				list.add(contact);
			}
			phones.close();
		}
		return list;
	}

	// 得到联系人电话号码
	public static String getPhoneNumber(String contactId, Cursor phone,
			Context context) {
		ContentResolver resolver = context.getContentResolver();
		String phoneNumber = "";
		String[] PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.NUMBER,
		};
		// The contact id is concatenated into the selection, and only mobile-type numbers are
		// considered. Rows arrive in provider order.
		phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PROJECTION,
				ContactsContract.CommonDataKinds.Phone.TYPE + " = "
				        + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE + " and "
				        + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
				null,
				null);
		while (phone.moveToNext()) {
			// Spaces are removed before the regex check, and the first number that passes wins.
			// The last 11 characters are kept, so "86 13800000000" becomes "8613800000000" and
			// then "13800000000". If no number passes, "" is returned.
			String phoneNum = phone.getString(0).trim().replaceAll(" ", "");
			if (StringUtil.checkInput(phoneNum, Constants.CONTACTS_PHONENUMBER)) {
				int len = phoneNum.length();
				phoneNumber = phoneNum.substring(len - 11, len);
				break;
			}
		}
		phone.close();
		return phoneNumber;
	}

	// 得到联系人的邮箱地址
	public static String getEmail(String contactId, Cursor email, Context context) {
		ContentResolver resolver = context.getContentResolver();
		String emailAddress = "";
		String[] PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Email.DATA,
		};
		email = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				PROJECTION,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactId, null,
				null);
		// Only the first email row is examined. If it fails EDIT_EMAIL, the result is "", even
		// when a later row would pass.
		if (email.moveToNext()) {
			emailAddress = email.getString(0);
			if (!StringUtil.checkInput(emailAddress, Constants.EDIT_EMAIL))
				emailAddress = "";
		}
		email.close();
		return emailAddress;
	}

	// 得到联系人的公司
	public static String getCompany(String contactId, Cursor company, Context context) {
		ContentResolver resolver = context.getContentResolver();
		String companyData = "";
		// Uses selection arguments and a null projection, so all Data columns come back and
		// COMPANY is found by name. Only the first organization row is read, and "" is returned
		// when the contact has none.
		company = resolver.query(ContactsContract.Data.CONTENT_URI,
				null,
				ContactsContract.Data.CONTACT_ID + " = ?"
				        + " AND "
				        + ContactsContract.Data.MIMETYPE
				        + " = ?",
				new String[] {
				        contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
				},
				null);

		if (company.moveToNext()) {
			// 取得公司
			companyData = company.getString(company.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
		}
		company.close();
		return companyData;
	}

	/*
	 * 得到联系人地址
	 */
	public static String getAddress(String contactId, Cursor address, Context context) {
		ContentResolver resolver = context.getContentResolver();
		String DATA4 = "";
		String DATA5 = "";
		String DATA6 = "";
		String DATA7 = "";
		String DATA8 = "";
		String DATA9 = "";
		String DATA10 = "";
		String DATA2 = "";
		String data = "";
		address = resolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
				null,
				ContactsContract.Data.CONTACT_ID + "=" + contactId,
				null,
				null);
		// Only the first postal row is read. The result joins country, city and street with no
		// separator, each null replaced by "" first, so country "X", city "Y" and street "Z" give
		// "XYZ".
		if (address.moveToNext()) {
			DATA5 = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA5));// 邮政信箱
			if (DATA5 != null)
				DATA5 += "\n";
			DATA4 = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA4));// 街道
			if (DATA4 == null)
				DATA4 = "";
			DATA6 = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA6));// 街区
			DATA7 = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA7));// 城市
			if (DATA7 == null)
				DATA7 = "";
			DATA8 = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA8));// 省、州
			if (DATA8 != null)
				DATA8 += "\n";
			DATA9 = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA9));// 邮政编码
			if (DATA9 != null)
				DATA9 += "\n";
			DATA10 = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA10));// 国家
			if (DATA10 == null)
				DATA10 = "";
			DATA2 = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA2));// 地址类型
			data = DATA10 + DATA7 + DATA4;
		}
		address.close();
		return data;
	}

	/**
	 * 得到某个联系人的短信信息
	 */
	public static ArrayList<String> getSMS(String id, Cursor smsCursor, Context context) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse("content://sms/inbox");
		ArrayList<String> sms = new ArrayList<String>();
		String[] PROJECTION = new String[] {
		        "_id", "address", "person", "body", "date", "type",
		};
		// The argument is matched against the address column, so it must equal the stored sender
		// address exactly. Bodies come back newest first.
		smsCursor = resolver.query(uri, PROJECTION, "address = ?", new String[] {
			id
		}, "date desc");
		int index_body = smsCursor.getColumnIndex("body");

		while (smsCursor.moveToNext()) {
			String body = smsCursor.getString(index_body);
			sms.add(body);
		}

		smsCursor.close();
		return sms;
	}

	public static ArrayList<String> getCallRecord(String number, Cursor incomingCallCursor, Context context) {
		ContentResolver resolver = context.getContentResolver();
		String[] PROJECTION = new String[] {
		        CallLog.Calls.DATE,
		        CallLog.Calls.DURATION,
		        CallLog.Calls.CACHED_NAME,
		        CallLog.Calls.TYPE,
		        CallLog.Calls.NUMBER
		};// 取得里面的五个字段
		ArrayList<String> list = new ArrayList<String>();
		incomingCallCursor = resolver.query(CallLog.Calls.CONTENT_URI,
				PROJECTION,
				CallLog.Calls.NUMBER + " = ?",
				new String[] {
					number
				},
				CallLog.Calls.DEFAULT_SORT_ORDER);// 按降序排列
		while (incomingCallCursor.moveToNext()) {
			// Column 4 is NUMBER, which the selection already fixes to the argument. The list
			// therefore holds that number once per matching call, and its size is the call count.
			list.add(incomingCallCursor.getString(4));

		}
		incomingCallCursor.close();
		return list;
	}

}
