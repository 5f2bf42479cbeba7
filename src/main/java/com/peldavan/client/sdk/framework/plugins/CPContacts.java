/*
 * Lets the H5 page pick a contact with the system contact picker, once READ_CONTACTS has been
 * granted. From the picked contact it reads the display name and _ID. It then gathers the
 * contact's phone numbers with a second query on the phone table filtered by that ID. A single
 * number, or none, is returned at once. Several numbers are offered in a CSIIActionSheetDialog,
 * and the chosen one is returned. The callback receives JSON of the form {"UserName":...,
 * "UserNumber":...}.
 */
package com.peldavan.client.sdk.framework.plugins;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.peldavan.client.sdk.framework.callback.CallBackIntent;
import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.intf.ActivityInterface;
import com.peldavan.client.sdk.framework.permission.PermissionManager;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.framework.view.CSIIActionSheetDialog;
import com.peldavan.client.sdk.framework.web.CSIIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用：获取通讯录
 */
public class CPContacts extends CSIIPlugin{

    public static final String TAG="WebBridge-Contacts";

    /**
     * 手机自带方式获取号码
     * @param entity
     */
    public void SearchBySystem(final PluginEntity entity){
        // Both the activity and its ActivityInterface are required. The interface supplies both
        // the permission check and the result delivery used below.
        final ActivityInterface aInterface = entity.getActInterface();
        if(entity.getActivity() == null || entity.getActInterface() == null){
            WebLog.e(TAG, "Activity或ActivityInterface为空，流程终止！");
            return;
        }

        //需要申请的权限
        String[] pers = new String[]{Manifest.permission.READ_CONTACTS};
        //检查权限
        aInterface.checkPermission(pers, new PermissionManager.AsynMethodListener() {
            // executeMethod runs only after the permission is granted. onDenied is empty, so a
            // refusal means the page gets no reply.
            @Override
            public void executeMethod(Object... objects) {
                //跳转到获取联系人界面
                Intent intent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                aInterface.startActivityForResult(intent, new CallBackIntent() {
                    @Override
                    public void onResult(Intent data) {
                        //声明联系人名字及电话号码列表
                        List<String> UserNumbers = new ArrayList<>();
                        String Name = "";
                        String contactId = "";
                        Uri uriPhoneData = null;
                        // When the picker is cancelled, data is null and no query runs. The page
                        // still gets an empty UserName and an empty UserNumber.
                        if(data != null){
                            uriPhoneData = data.getData();
                        }

                        if (uriPhoneData != null) {
                            // The picked contact's URI points at a single contact, so its first
                            // row holds the name and _ID.
                            Cursor c = entity.getActivity().managedQuery(uriPhoneData, null, null, null, null);
                            if (c.moveToFirst()) {
                                // 读取联系人信息，这里是列名
                                int nameIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                                int contactIdIndex = c.getColumnIndex(ContactsContract.Contacts._ID);

                                // 读取列名对应索引对应的值
                                if(nameIndex != -1){
                                    // Columns missing from the cursor leave Name or contactId
                                    // empty.
                                    Name = c.getString(nameIndex);
                                }

                                if(contactIdIndex != -1){
                                    contactId = c.getString(contactIdIndex);
                                }

                                //一个联系人可能有多个电话。我们有必要使一个循环，使读取所有的电话，包括所有的电话
                                // 使用ContentResolver查找联系人的换话号码
                                Cursor phones = entity.getActivity().getContentResolver()
                                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                null,
                                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                                                null,
                                                null);
                                // Phone rows are matched on CONTACT_ID. One contact can have
                                // several numbers, so every row is read.
                                if(phones != null && phones.moveToFirst()){//这里再次确认游标不为NULL
                                    //遍历所有电话号码
                                    do {
                                        int numberIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                        if(numberIndex == -1){
                                            // In a do-while, continue jumps to the moveToNext()
                                            // check, so an unusable row is skipped without ending
                                            // the loop.
                                            continue;
                                        }
                                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        if(phoneNumber == null || "".equals(phoneNumber)){
                                            // Null and empty numbers are dropped, so the list
                                            // counts only usable numbers.
                                            continue;
                                        }
                                        UserNumbers.add(phoneNumber);
                                    } while (phones.moveToNext());
                                }
                                if(phones != null){
                                    // The phone cursor is closed once its rows are copied out.
                                    phones.close();
                                }
                            }
                        }

                        //修改临时变量，便于传给内部类
                        final String UserName  = Name;

                        //如果号码大于1个，弹出选择框
                        if(UserNumbers.size() > 1){
                            //生成选择框所用的数组
                            final String[] strs = new String[UserNumbers.size()];
                            // The list is copied into an array, because the sheet dialog takes
                            // String[] items.
                            for(int i = 0; i < UserNumbers.size(); i++){
                                strs[i] = UserNumbers.get(i);
                            }

                            //显示选择框
                            CSIIActionSheetDialog dialog = new CSIIActionSheetDialog(entity.getActivity())
                                    .addSheetItems(strs, new CSIIActionSheetDialog.ItemsClickListener(){
                                        @Override
                                        public void onItemClick(int which) {
                                            //生成要返回的报文，并返回给H5
                                            JSONObject json = new JSONObject();
                                            try {
                                                json.put("UserName", UserName);
                                                // which - 1 is the array index, so which equal to 1
                                                // selects strs[0], the first listed number.
                                                json.put("UserNumber", strs[which - 1]);
                                            } catch (JSONException e) {
                                            }
                                            if(entity.getCallback() != null){
                                                entity.getCallback().callback(json.toString());
                                            }
                                        }
                                    });
                            // The callback fires only when an item is chosen. Closing the sheet
                            // any other way sends nothing.
                            dialog.show();
                        }
                        //如果号码为1个，直接返回，没有号码，返回空
                        else{
                            //生成要返回的报文，并返回给H5
                            JSONObject json = new JSONObject();
                            try {
                                json.put("UserName", UserName);
                                // With one number it is returned directly. With none, UserNumber
                                // is an empty string, so the page always gets both keys.
                                if(UserNumbers.size() == 1){
                                    json.put("UserNumber", UserNumbers.get(0));
                                }else{
                                    json.put("UserNumber", "");
                                }
                            } catch (JSONException e) {
                            }
                            if(entity.getCallback() != null){
                                entity.getCallback().callback(json.toString());
                            }
                        }
                    }
                });
            }

            @Override
            public void onDenied(ArrayList<String> deniedList) {

            }
        });
    }

    /**
     * 自定义获取手机号码
     */
    public void SearchByCustom(PluginEntity entity){

    }
}
