/*
 * Connects a WebView page to the Android contacts provider: add either updates the phone, email
 * and address rows of an existing contact or creates a new raw contact with name, mobile phone,
 * work email and postal rows; delete removes either selected rows or the whole raw contact; open
 * launches the contacts viewer. add and delete both find the contact with the same query, matching
 * Data rows on data2, data5 and data3, which for structured-name rows hold the given, middle and
 * family names. Each method reaches the ContentResolver through the WebView's Context, and add and
 * delete close their cursor in finally.
 */
package com.zalnolia.emp.js;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.webkit.WebView;

import com.zalnolia.emp.tool.Utils;

/**
 * 功能描述：该组件提供的接口用于操作地址簿
 */

public class JsContact {

	private WebView webView = null;
	final String code1="1";
	final String code2="2";
	final String code3="3";
	final String code4="4";
	public JsContact(final WebView webView) {
		super();
		this.webView = webView;
	}

	/**
	 * 
	 * 描述：新增联系人 ,同名的话将用下面的关联数据更新手机里已经存在的联系人,也可用于更新手机联系人的某条数据
	 * 
	 * @param firstName 姓    
	 * @param middleName 中间名   
	 * @param lastName 名 
	 * @param phone 电话  
	 * @param email 邮件    
	 * @param address 地址
	 * @return  新增成功后联系人的ID
	 *          新增联系人异常返回-1
	 * 
	 */
	public long add(final String firstName, final String middleName,
			final String lastName,
			final String phone, final String email, final String address) {
		// Stays -1 only if an exception is thrown; otherwise it holds the matched or newly created
		// raw contact id.
		long rawContactId=-1;//新增联系人的ID
		Cursor cursor = null;
		
		try {

			final Context context = webView.getContext();
			ContentResolver resolver = context.getContentResolver();

			ContentValues values = new ContentValues();

			// 查询是否已经存在该联系人
			cursor = resolver.query(Data.CONTENT_URI,
					new String[] { "raw_contact_id" }, "data2=? AND data5=? AND data3=?",
					new String[] { firstName,middleName,lastName }, null); 
			
			// Only the first matching row is used, so when several contacts share the same three
			// name parts, the first row returned is the one updated.
			if (cursor.moveToFirst()) {
				rawContactId = cursor.getInt(cursor
						.getColumnIndex("raw_contact_id"));
						values.clear();
						// The StructuredPostal constants supply only generic column names here:
						// DATA1 holds the value and TYPE is data2. Type 2 equals Phone.TYPE_MOBILE
						// and Email.TYPE_WORK, the same types add writes for new contacts.
						values.put(ContactsContract.CommonDataKinds.StructuredPostal.DATA1, phone);
						values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, 2);
						// An update changes only rows that already exist, so a matched contact
						// with no phone row gets no new one.
						resolver.update(Data.CONTENT_URI, values, "raw_contact_id =? AND mimetype =? ", new String[]{rawContactId+"","vnd.android.cursor.item/phone_v2"});

						// 更新email
						values.clear();
						values.put(ContactsContract.CommonDataKinds.StructuredPostal.DATA1, email);
						values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, 2);
						resolver.update(Data.CONTENT_URI, values, "raw_contact_id =? AND mimetype =? ", new String[]{rawContactId+"","vnd.android.cursor.item/email_v2"});
						
						// 更新地址  
						values.clear();
						// For postal rows DATA4 is the street column, which is the same column the
						// insert branch fills.
						values.put(StructuredPostal.DATA4, address);

						resolver.update(Data.CONTENT_URI, values, "raw_contact_id =? AND mimetype =? ", new String[]{rawContactId+"","vnd.android.cursor.item/postal-address_v2"});
					
				
			} else {
				// 向raw_contacts表中插入空值以创建_id，并获得_Id
				rawContactId = ContentUris
						.parseId(context.getContentResolver().insert(
								ContactsContract.RawContacts.CONTENT_URI,
								values));

				//插入名字
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE,
						StructuredName.CONTENT_ITEM_TYPE);
				values.put(StructuredName.GIVEN_NAME, firstName);
				values.put(StructuredName.MIDDLE_NAME, middleName);
				values.put(StructuredName.FAMILY_NAME, lastName);
				resolver.insert(Data.CONTENT_URI, values);
				
				//插入电话
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE,
						Phone.CONTENT_ITEM_TYPE);
				// These are generic column names: for a phone row DATA1 is the number and DATA2
				// the type.
				values.put(StructuredName.DATA1, phone);
				values.put(StructuredName.DATA2, Phone.TYPE_MOBILE);
				resolver.insert(Data.CONTENT_URI, values);

				// 添加email
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE,
						Email.CONTENT_ITEM_TYPE);
				values.put(StructuredName.DATA1, email);
				values.put(Email.TYPE, Email.TYPE_WORK);
				resolver.insert(Data.CONTENT_URI, values);

				// 添加地址  
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE,
						StructuredPostal.CONTENT_ITEM_TYPE);
				// DATA4 of a postal row is the street, so the whole address goes into that one
				// field.
				values.put(StructuredName.DATA4, address);
				resolver.insert(Data.CONTENT_URI, values);
				
			}

		} catch (Exception e) {
			// Any failure, including a null cursor or insert result, returns -1. Rows inserted
			// before the failure are not removed.
			Utils.printException(e);
			rawContactId = -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return rawContactId;

	}

	/**
	 * 功能描述：根据姓名删除联系人，彻底删除，在电话簿中也看不到
或者用 姓名 电话 邮件 地址 四个元素中的1个或多个元素删除手机中单个联系人的多项数据

	 * @param firstName 姓     
	 * @param middleName 中间名   
	 * @param lastName 名   
	 * @param phone  电话  
	 * @param email 邮件
	 * @param address 地址
	 * @return 成功删除联系人返回true
	 *       删除联系人异常返回false
	 */
	public boolean delete(final String firstName, final String middleName,
			final String lastName, final String phone, final String email,
			final String address) {

		// Stays true when no contact matches, so true means no exception occurred, not that
		// something was deleted.
		boolean flag = true;
		final Context context = webView.getContext();
		ContentResolver resolver = context.getContentResolver();

		Cursor cursor = null;
		try {
			// 查询是否已经存在该联系人
			cursor = resolver.query(Data.CONTENT_URI,
					new String[] { "raw_contact_id" }, "data2=? AND data5=? AND data3=?",
					new String[] {firstName,middleName,lastName }, null);
			//判断任务数据缺失，如果有则删除
			if (cursor.moveToFirst()) {
				
				// Column 0 is raw_contact_id, the only column in the projection.
				int rawContactId = cursor.getInt(0);
				// If any of the six arguments is empty, only the rows for the non-empty arguments
				// are deleted. Only when all six are filled is the whole contact removed. Example:
				// ("A", "", "B", "123", "", "") deletes the name rows whose given name is A or
				// whose family name is B, plus the mobile phone rows.
				if (Utils.isEmpty(firstName) 
						|| Utils.isEmpty(middleName)
						|| Utils.isEmpty(lastName)
						|| Utils.isEmpty(phone)
						|| Utils.isEmpty(email)
						|| Utils.isEmpty(address) ){
					ContentValues values = new ContentValues();
					
					if(!Utils.isEmpty(firstName)){
						values.put(Data.DATA2, firstName);
						// Name rows are matched by mimetype and by the stored given name, so only
						// structured-name rows holding this value go.
						resolver.delete(Data.CONTENT_URI, " raw_contact_id=? and mimetype=? and data2=?", new String[]{rawContactId+"",StructuredName.CONTENT_ITEM_TYPE,firstName});		
						values.clear();
					}
					if(!Utils.isEmpty(middleName)){
						values.put(Data.DATA5, middleName);
						resolver.delete(Data.CONTENT_URI, " raw_contact_id=? and mimetype=? and data5=?", new String[]{rawContactId+"",StructuredName.CONTENT_ITEM_TYPE,middleName});		
						values.clear();
					}
					if(!Utils.isEmpty(lastName)){
						values.put(Data.DATA3, lastName);
						resolver.delete(Data.CONTENT_URI, " raw_contact_id=? and mimetype=? and data3=?", new String[]{rawContactId+"",StructuredName.CONTENT_ITEM_TYPE,lastName});		
						values.clear();
					}
					if(!Utils.isEmpty(phone)){
						values.put(Data.DATA1, phone);
						// The match is on type mobile, not on the number passed, so every mobile
						// phone row of the contact is deleted.
						resolver.delete(Data.CONTENT_URI, " raw_contact_id=? and mimetype=? and data2=?", new String[]{rawContactId+"",Phone.CONTENT_ITEM_TYPE,String.valueOf(Phone.TYPE_MOBILE)});		
						values.clear();
					}
					if(!Utils.isEmpty(email)){
						values.put(Data.DATA1, email);
						// Likewise every work email row goes, whatever address was passed.
						resolver.delete(Data.CONTENT_URI, " raw_contact_id=? and mimetype=? and data2=?", new String[]{rawContactId+"",Email.CONTENT_ITEM_TYPE,String.valueOf(Email.TYPE_WORK)});		
						values.clear();
					}
					if(!Utils.isEmpty(address)){
						values.put(Data.DATA4, address);
						// No value is matched here, so every postal row of the contact is deleted.
						resolver.delete(Data.CONTENT_URI, " raw_contact_id=? and mimetype=? ", new String[]{rawContactId+"",StructuredPostal.CONTENT_ITEM_TYPE});		
						values.clear();
					}
					
				}else {
						if (rawContactId != 0) {
							// Data rows are removed first, then the raw contact row with the same
							// id.
							resolver.delete(Data.CONTENT_URI, "raw_contact_id=?",
									new String[] { rawContactId+"" });
							resolver.delete(RawContacts.CONTENT_URI, "_id=?",
									new String[] { rawContactId+"" });
						}
				}
			}
		} catch (Exception e) {
			Utils.printException(e);
			// The exception turns into false. Rows deleted before the failure stay deleted.
			flag = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return flag;
	}	

	/**
	 * 
	 * 描述：启动地址簿 ，将显示手机所有联系人
	 * 
	 * @param JSONObject
	 * 
	 */
	public void open(String JSONObject) {
		// The argument is not read; the intent always opens the full contacts list.
		Context context = webView.getContext();
		Intent intent= new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("content://contacts/people"));
		context.startActivity(intent);

	}

}
