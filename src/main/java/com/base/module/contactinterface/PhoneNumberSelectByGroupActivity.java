/*
 * An abstract picker that lists the device's contact phone numbers under their contact groups,
 * plus a final entry for contacts in no group, and passes the numbers the user checks to a
 * subclass. Each onResume shows a progress dialog and starts the group loader. onLoadFinished
 * turns the group cursor into GroupInfo objects and calls loadGroupMemberInfo, which fills each
 * group with PhoneInfo rows off the list and posts the result to mHandler. mHandler swaps the list
 * in and restores earlier checks. Check state lives in PhoneInfo.checked, GroupInfo.checkedCount,
 * mCheckedContactsList and mSelected_number, which every click handler updates together before
 * onCheckedCountChange refreshes the OK button.
 */
package com.base.module.contactinterface;

import android.app.ActionBar;
import android.app.ExpandableListActivity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OkCancelBar;
import android.widget.TextView;

import com.base.module.R;
import com.base.module.hwversion.HWVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class PhoneNumberSelectByGroupActivity extends ExpandableListActivity implements View.OnClickListener{
    /**
     * Loader id shared by initLoader in onResume and destroyLoader in onLoadFinished.
     */
    private static final int LOADER_GROUPS = 0;

    private Context mContext;
    private List<GroupInfo> mGroupList;
    /**
     * Numbers from the EXCEPT_NUMBER_KEY extra; any phone row whose number string equals one of
     * these is left out of every group.
     */
    private List<String> mExceptNumber = new ArrayList<String>();
    /**
     * Contact ids kept in at least one real group during the current load; the no-group query
     * excludes them.
     */
    private Set<Long> mHaveGroupContactId;
    /**
     * Adapter that reads mGroupList directly; only mHandler replaces that list's contents.
     */
    private MyExpandableListAdapter mAdapter;
    private LayoutInflater mLayoutInflater;
    private ProgressDialog mProgressDialog;
    private ContactPhotoManager mPhotoManager;
    private OkCancelBar mOkCancelBar;

    /**
     * Intent extra key for a String array of numbers to hide from the picker.
     */
    protected static final String EXCEPT_NUMBER_KEY = "except_number_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expandable_list);

        //用户筛选掉不显示在该页面的联系人
        String[] exceptNumber = getIntent()
                .getStringArrayExtra(EXCEPT_NUMBER_KEY);
        if (exceptNumber != null) {
            // Without this extra the list stays empty and nothing is filtered.
            Collections.addAll(mExceptNumber, exceptNumber);
        }

        mContext = this;
        mGroupList = new ArrayList<GroupInfo>();
        mHaveGroupContactId = new HashSet<Long>();
        // Created here because setActionBar, called below, reads the checked count through
        // onCheckedCountChange.
        mCheckedContactsList = new ArrayList<PhoneInfo>();

        mPhotoManager = ContactPhotoManager.getInstance(this);
        mLayoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        setActionBar();
        mAdapter = new MyExpandableListAdapter();
        setListAdapter(mAdapter);
        getExpandableListView().setEmptyView(findViewById(android.R.id.empty));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A dialog left from an earlier resume is closed before a new one is shown, so only one is
        // on screen.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = getProgressDialog(R.string.loading);
        mProgressDialog.show();
        // Because onLoadFinished destroys this loader, initLoader builds a new GroupListLoader on
        // every resume, so groups and members reload each time the screen returns.
        getLoaderManager().initLoader(LOADER_GROUPS, null, mGroupListLoaderListener);
    }

     /**
     * 初始化actionBar
     */
    private void setActionBar(){
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The custom OK/Cancel bar replaces the action bar's content; its listeners lead back to
        // onClick below.
        mOkCancelBar = (OkCancelBar) mLayoutInflater.inflate(
                R.layout.okcancelbar, null);
        actionbar.setCustomView(mOkCancelBar,
                new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT));

        // Sets the OK label to show a count of 0 and disables OK before anything is checked.
        onCheckedCountChange();

        mOkCancelBar.setOnCancelListener(this);
        mOkCancelBar.setOnOkListener(this);
    }


    @Override
    public void onClick(View v) {
         // button1 leads to onClickCancel and button2 to onClickOK, which receives the live
         // mCheckedContactsList object rather than a copy.
         switch(v.getId()){
         case android.R.id.button1:
             getExpandableListView().setEmptyView(null);
             onClickCancel();
             break;
         case android.R.id.button2:
             getExpandableListView().setEmptyView(null);
             onClickOK(mCheckedContactsList);
             break;
         }
    }

    /**
     * 点击cancel按钮时回调
     */
    public abstract void onClickCancel();

    /**
     * 点击ok按钮时回调
     * @param checkedContactsList 传回已经选中的联系人列表
     */
    public abstract void onClickOK(List<PhoneInfo> checkedContactsList);


    /**
     * 加载群组数据
     */
    LoaderManager.LoaderCallbacks<Cursor> mGroupListLoaderListener = new LoaderManager.LoaderCallbacks<Cursor>(){
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The column layout of the returned cursor comes from GroupListLoader; onLoadFinished
            // reads it by position.
            return new GroupListLoader(mContext);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            List<GroupInfo> groupInfo = new ArrayList<GroupInfo>();
            if (data != null && data.moveToFirst()){
                do{
                    // Indexes 3, 4 and 6 are positions in GroupListLoader's projection and must
                    // change if that projection changes.
                    long groupId = data.getLong(3);
                    String groupName = data.getString(4);
                    byte[] groupPhoto = data.getBlob(6);
                    groupInfo.add(new GroupInfo(groupId, groupName, groupPhoto));
                }while(data.moveToNext());
            }
            // Destroying the loader here makes the next initLoader in onResume start a fresh load
            // instead of reusing this result.
            getLoaderManager().destroyLoader(LOADER_GROUPS);
            //“无群组”增加到列表最后
            groupInfo.add(new GroupInfo(-1, getString(R.string.nogroup), null));
            loadGroupMemberInfo(groupInfo);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

    };

    /**
     * For group id 12 this yields the contacts content URI with the path segment
     * query_contacts_number_by_groupid and then 12 appended.
     */
    private Uri createMemberUri(long groupId){
        return ContentUris.withAppendedId(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                "query_contacts_number_by_groupid"),
                groupId);
    }

    /**
     * Runs the per-group queries through ThreadManager and sends the filled list to mHandler;
     * nothing here touches views or mGroupList.
     */
    private void loadGroupMemberInfo(final List<GroupInfo> groupList){
        ThreadManager.run(new Runnable(){

            @Override
            public void run() {
                // Cleared so contact ids from an earlier load do not hide contacts from the
                // no-group entry.
                mHaveGroupContactId.clear();
                for (GroupInfo ginfo : groupList){
                    Cursor phone = null;

                    //设置“无群组”dataselection，用户遍历出“无群组”的contacts
                    String dataSelection = null;
                    // Only positive ids count as real groups; the -1 entry, or any id at or below
                    // zero, takes the else branch.
                    if (ginfo.getGroupId() > 0 ){
                        phone = getContentResolver().query(createMemberUri(ginfo.getGroupId()),
                                null, null, null, null);
                        if (null != phone && phone.moveToFirst()){
                            do {
                                long contact_id = phone.getLong(phone.getColumnIndex(Phone.CONTACT_ID));
                                long id = phone.getLong(phone.getColumnIndex(Phone._ID));
                                Uri lookupkey = ContentUris.withAppendedId(
                                        Phone.CONTENT_URI, id);
                                String display_name = phone.getString(phone.getColumnIndex(Phone.DISPLAY_NAME));
                                long photo_id = phone.getLong(phone.getColumnIndex(Phone.PHOTO_ID));
                                long raw_contact_id = phone.getLong(phone.getColumnIndex(Phone.RAW_CONTACT_ID));
                                int phone_type = phone.getInt(phone.getColumnIndex(Phone.TYPE));
                                String phone_custom_label = phone.getString(phone.getColumnIndex(Phone.LABEL));
                                String phone_number = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                                // The match is exact string equality, so the same number written
                                // in a different format is not filtered.
                                if (!mExceptNumber.contains(phone_number)){
                                    String photo_uri = phone.getString(phone.getColumnIndex(Phone.PHOTO_URI));
                                    int gsaccount = phone.getInt(phone.getColumnIndex(Phone.DATA11));
                                    PhoneInfo info = new PhoneInfo(id, contact_id, raw_contact_id, lookupkey,
                                            display_name, phone_type, phone_custom_label,
                                            phone_number, photo_id, photo_uri, gsaccount);
                                    info.setGroupInfo(ginfo);
                                    ginfo.addGroupMemberPhoneInfo(info);
                                    // A contact is recorded only when one of its numbers was kept,
                                    // so a grouped contact whose numbers were all excluded can
                                    // still show its other numbers under no group.
                                    mHaveGroupContactId.add(contact_id);
                                }
                            } while (phone.moveToNext());
                            // 排除的号码不计入成员数
                            ginfo.setMemberCount(ginfo.getGroupMemberPhoneInfo().size());
                        }
                    }else {
                        // With an empty set the selection stays null and every phone row in the
                        // provider is queried.
                        if (mHaveGroupContactId.size() > 0){
                            // The grouped contact ids are joined with commas into a NOT IN clause,
                            // so only contacts that appeared in no real group remain.
                            dataSelection = "contact_id not in(" +
                                    ContactsUtils.join(mHaveGroupContactId, ",") +
                                    ")";
                        }
                        // Sorted by the primary sort key so that rows of one contact come
                        // together, which isFirstEntry relies on to show each name once.
                        phone = getContentResolver().query(Phone.CONTENT_URI,
                                null, dataSelection, null, Phone.SORT_KEY_PRIMARY);
                        if (null != phone && phone.moveToFirst()){
                            do {
                                long contact_id = phone.getLong(phone.getColumnIndex(Phone.CONTACT_ID));
                                long id = phone.getLong(phone.getColumnIndex(Phone._ID));
                                Uri lookupkey = ContentUris.withAppendedId(
                                        Phone.CONTENT_URI, id);
                                String display_name = phone.getString(phone.getColumnIndex(Phone.DISPLAY_NAME));
                                long photo_id = phone.getLong(phone.getColumnIndex(Phone.PHOTO_ID));
                                long raw_contact_id = phone.getLong(phone.getColumnIndex(Phone.RAW_CONTACT_ID));
                                int phone_type = phone.getInt(phone.getColumnIndex(Phone.TYPE));
                                String phone_custom_label = phone.getString(phone.getColumnIndex(Phone.LABEL));
                                String phone_number = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                                if (mExceptNumber.contains(phone_number)){
                                    // Inside a do-while, continue jumps to the moveToNext
                                    // condition, so the loop still advances past the excluded row.
                                    continue;
                                }
                                String photo_uri = phone.getString(phone.getColumnIndex(Phone.PHOTO_URI));
                                int gsaccount = phone.getInt(phone.getColumnIndex(Phone.DATA11));
                                PhoneInfo info = new PhoneInfo(id, contact_id, raw_contact_id, lookupkey,
                                        display_name, phone_type, phone_custom_label,
                                        phone_number, photo_id, photo_uri, gsaccount);
                                info.setGroupInfo(ginfo);
                                ginfo.addGroupMemberPhoneInfo(info);
                            } while (phone.moveToNext());
                            // 排除的号码不计入成员数
                            ginfo.setMemberCount(ginfo.getGroupMemberPhoneInfo().size());
                        }
                    }
                    // Both branches leave their cursor in phone, so one close covers either query;
                    // a null cursor is skipped.
                    if (phone != null) {
                        phone.close();
                    }

                }
                // The filled groupList travels in msg.obj to mHandler, which applies it on the
                // thread the handler was created on.
                Message msg = Message.obtain();
                msg.what = HANDLER_LOAD_FINISH;
                msg.obj = groupList;
                mHandler.sendMessage(msg);
            }

        });
    }

    private static final int HANDLER_LOAD_FINISH = 0;
    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the main thread's looper.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
            case HANDLER_LOAD_FINISH:
                // Dismisses the dialog that onResume showed for this load.
                if (mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                List<GroupInfo> groupList = (List<GroupInfo>)msg.obj;
                mGroupList.clear();
                mGroupList.addAll(groupList);
                // The reloaded rows take over the checks of the rows they replace.
                Set<String> checkedIds = new HashSet<String>();
                for (PhoneInfo info : mCheckedContactsList){
                    checkedIds.add(info.getGroupInfo().getGroupId() + ":" + info.getPhoneId());
                }
                mCheckedContactsList.clear();
                for (GroupInfo ginfo : groupList){
                    for (PhoneInfo info : ginfo.getGroupMemberPhoneInfo()){
                        if (checkedIds.contains(ginfo.getGroupId() + ":" + info.getPhoneId())){
                            // The new PhoneInfo objects start unchecked, so setChecked(true)
                            // raises their group's checkedCount exactly once.
                            info.setChecked(true);
                            mCheckedContactsList.add(info);
                        }
                    }
                }
                // The counter is reset to the restored checks, so checks whose rows vanished from
                // the reload no longer count.
                mSelected_number = mCheckedContactsList.size();
                onCheckedCountChange();
                mAdapter.notifyDataSetChanged();
                break;
            }
        }

    };

    /**
     * Expandablelist数据类
     */
    private class MyExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Inflater for group and child rows, fetched once when the adapter is built.
         */
        private LayoutInflater inflater;

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public MyExpandableListAdapter(){
            inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public PhoneInfo getChild(int groupPosition, int childPosition) {
            // Indexes the group's member list; positions come from the ExpandableListView and stay
            // below getChildrenCount.
            return getGroup(groupPosition).getGroupMemberPhoneInfo().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return getGroup(groupPosition).getGroupMemberPhoneInfo()
                    .get(childPosition).getPhoneId();
        }

        /**
         * Returns true when a row starts a new contact: for children with contact ids 7, 7, 9 the
         * answers are true, false, true, because only adjacent rows are compared.
         */
        private boolean isFirstEntry(int groupPosition, int childPosition){
            boolean result = true;
            if (childPosition > 0){
                PhoneInfo currentEntry = getChild(groupPosition, childPosition);
                PhoneInfo oldEntry = getChild(groupPosition, childPosition - 1);
                result = currentEntry.getContactId() != oldEntry.getContactId();
            }

            return result;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            // Recycled row views carry their ViewHolder in the tag, so findViewById runs only when
            // a row is first inflated.
            ViewHolder holder = null;
            if (convertView != null)
                holder = (ViewHolder) convertView.getTag();
            else {
                convertView = inflater.inflate(
                        R.layout.expandable_child_item, null);
                holder = new ViewHolder();
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.number = (TextView)convertView.findViewById(R.id.number);
                holder.cBox = (CheckBox) convertView
                        .findViewById(R.id.ct_checkbox);
                holder.imageview = (ImageView)convertView.findViewById(R.id.imageView);
                holder.dividerline = (TextView) convertView.findViewById(R.id.divider_line);
                convertView.setTag(holder);
            }

            final PhoneInfo gcinfo = getChild(groupPosition, childPosition);
            holder.number.setText(gcinfo.getPhoneNumber());
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.number.getLayoutParams();
            // The first number of a contact shows the name and photo; later numbers of that
            // contact hide both and take a larger start margin, with values that depend on the
            // hardware version.
            if (isFirstEntry(groupPosition, childPosition)){
                holder.name.setVisibility(View.VISIBLE);
                holder.imageview.setVisibility(View.VISIBLE);
                holder.name.setText(gcinfo.getDisplayName());
                loadPhoto(holder.imageview, gcinfo.getPhotoId(), gcinfo.getPhotoUri());

                if (HWVersion.HW_GXV3275.equals(HWVersion.getHWVersion())) {
                    lp.setMarginStart(10);
                } else {
                    lp.setMarginStart(0);
                }
            }else{
                // 列表中的名字只显示第一个
                holder.name.setVisibility(View.GONE);
                holder.imageview.setVisibility(View.GONE);
                // 相应的调整号码left
                if (HWVersion.HW_GXV3275.equals(HWVersion.getHWVersion())) {
                    lp.setMarginStart(360);
                } else {
                    lp.setMarginStart(100);
                }
            }
            // The divider is hidden under the last child of a group, and its color follows the
            // row's checked state.
            holder.dividerline.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
            holder.dividerline.setBackgroundColor(gcinfo.isChecked() ?
                    Color.parseColor("#4196f5"):Color.parseColor("#e5e5e5"));


            // Recycled views keep old check marks, so both the checkbox and the list's checked
            // position are set again from the PhoneInfo on every bind.
            holder.cBox.setChecked(gcinfo.isChecked());
            setItemChecked(groupPosition, childPosition, gcinfo.isChecked());

            return convertView;
        }

        /**
         * A nonzero photo id loads a stored thumbnail; otherwise the photo URI string, if any, is
         * parsed and passed to loadDirectoryPhoto, with null when there is none.
         */
        private void loadPhoto(ImageView view, long photoId, String photo_uri) {
            if (photoId != 0) {
                mPhotoManager.loadThumbnail(view, photoId, false);
            } else {
                Uri photoUri = photo_uri == null ? null : Uri.parse(photo_uri);
                mPhotoManager.loadDirectoryPhoto(view, photoUri, false);
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Uses memberCount rather than the list size; memberCount stays 0 when a group's query
            // returned no rows.
            return groupPosition >= getGroupCount() ? 0 : getGroup(groupPosition).getMemberCount();
        }

        @Override
        public GroupInfo getGroup(int groupPosition) {
            // Out-of-range positions give null instead of throwing.
            return groupPosition >= getGroupCount() ? null : mGroupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mGroupList == null ? 0 : mGroupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are plain positions.
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupInfo ginfo = getGroup(groupPosition);
            if (convertView == null){
                convertView = inflater.inflate(R.layout.expandable_group_layout, null);
            }
            ImageView groupPhotoIv = (ImageView)convertView.findViewById(R.id.group_photo);
            final TextView tv1 = (TextView)convertView.findViewById(R.id.group_name);
            final TextView tv2 = (TextView)convertView.findViewById(R.id.member_count);
            final CheckBox cb = (CheckBox)convertView.findViewById(R.id.group_checkbox);
            ImageView arrow = (ImageView)convertView.findViewById(R.id.group_arrow);
            tv1.setText(ginfo.getGroupName());
            tv2.setText(ginfo.getMemberCount() + getSpace() + getString(R.string.member));
            // The group box is checked only when every member is checked, and an empty group
            // always shows it unchecked.
            if (ginfo.getCheckedCount() == ginfo.getMemberCount() && ginfo.getMemberCount() > 0){
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            // A new listener is set on each bind; it looks up the group by position when clicked,
            // not when bound.
            cb.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    List<PhoneInfo> lists = getGroup(groupPosition).getGroupMemberPhoneInfo();
                    if (lists == null || lists.isEmpty()){
                        return;
                    }
                    // The CheckBox has already toggled itself when this runs, so isChecked gives
                    // the state the user just chose.
                    if (cb.isChecked()){
                        for (PhoneInfo gcinfo : lists){
                            // Only members whose state actually changes touch the counter and
                            // checkedCount, so checking a half-checked group of 4 with 1 already
                            // checked adds 3, not 4.
                            if (!gcinfo.isChecked()){
                                gcinfo.setChecked(cb.isChecked());
                                mSelected_number++;
                            }
                            if (!mCheckedContactsList.contains(gcinfo)){
                                mCheckedContactsList.add(gcinfo);
                            }
                        }
                    }else {
                        for (PhoneInfo gcinfo : lists){
                            if (gcinfo.isChecked()){
                                gcinfo.setChecked(cb.isChecked());
                                mSelected_number--;
                            }
                            if (mCheckedContactsList.contains(gcinfo)){
                                mCheckedContactsList.remove(gcinfo);
                            }
                        }
                    }
                    // Redraws the child rows and this header so their checkboxes match the new
                    // member states.
                    MyExpandableListAdapter.this.notifyDataSetChanged();
                    onCheckedCountChange();
                }

            });

            if (isExpanded){
                arrow.setImageResource(R.drawable.backup_icon_arrow_pressed);
            }else{
                arrow.setImageResource(R.drawable.backup_icon_arrow_unpressed);
            }

            if (ginfo.getGroupPhoto() != null){
                // A blob that cannot be decoded gives a null bitmap and falls back to the default
                // group icon.
                Bitmap image = BitmapFactory.decodeByteArray(ginfo.getGroupPhoto(), 0, ginfo.getGroupPhoto().length);
                if (null != image){
                    groupPhotoIv.setImageBitmap(image);
                }else{
                    groupPhotoIv.setImageResource(R.drawable.contact_group_icon);
                }
            }else{
                groupPhotoIv.setImageResource(R.drawable.contact_group_icon);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Child ids are phone ids and group ids are positions.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    public class GroupInfo{
        long groupId;
        String groupName;
        byte[] groupPhoto;
        /**
         * Set from the kept member count after loading; it can differ from the list size, as
         * getChildrenCount shows.
         */
        int memberCount = 0;
        List<PhoneInfo> groupMemberContactInfo;
        /**
         * Changed only by PhoneInfo.setChecked, one step per call.
         */
        private int checkedCount = 0;

        public GroupInfo(long groupId, String groupName, byte[] groupPhoto){
            this.groupId = groupId;
            this.groupName = groupName;
            this.groupPhoto = groupPhoto;
            groupMemberContactInfo = new ArrayList<PhoneInfo>();
        }

        /**
         * Private, yet the outer activity calls it, as Java allows within one top-level class.
         */
        private int getCheckedCount() {
            return checkedCount;
        }

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public byte[] getGroupPhoto() {
            return groupPhoto;
        }

        public void setGroupPhoto(byte[] groupPhoto) {
            this.groupPhoto = groupPhoto;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public void setMemberCount(int memberCount) {
            this.memberCount = memberCount;
        }

        public List<PhoneInfo> getGroupMemberPhoneInfo() {
            return groupMemberContactInfo;
        }

        public void addGroupMemberPhoneInfo(PhoneInfo info) {
            this.groupMemberContactInfo.add(info);
        }

    }

    public class PhoneInfo{
        long phoneId;
        long contactId;
        long rawContactId;
        /**
         * Holds the phone data row's URI, built from Phone.CONTENT_URI and the row id, not a
         * contact lookup URI.
         */
        Uri lookupUri;
        String displayName;
        int phoneType;
        String phoneCustomLabel;
        String phoneNumber;
        long photoId;
        String photoUri;
        /**
         * Value read from the Phone.DATA11 column.
         */
        int gsAccount;
        /**
         * Back reference set in loadGroupMemberInfo; setChecked and the group-header update in
         * onChildClick use it.
         */
        GroupInfo groupInfo;
        private boolean checked;

        public PhoneInfo(long phoneId, long contactId, long rawContactId,
                        Uri lookupUri, String displayName, int phoneType,
                        String phoneCustomLabel, String phoneNumber, long photoId,
                        String photoUri, int gsAccount){
            this.phoneId = phoneId;
            this.contactId = contactId;
            this.rawContactId = rawContactId;
            this.lookupUri = lookupUri;
            this.displayName = displayName;
            this.phoneType = phoneType;
            this.phoneCustomLabel = phoneCustomLabel;
            this.phoneNumber = phoneNumber;
            this.photoId = photoId;
            this.photoUri = photoUri;
            this.gsAccount = gsAccount;
        }

        public long getPhoneId() {
            return phoneId;
        }

        public void setPhoneId(long phoneId) {
            this.phoneId = phoneId;
        }

        public long getContactId() {
            return contactId;
        }

        public void setContactId(long contactId) {
            this.contactId = contactId;
        }

        public long getRawContactId() {
            return rawContactId;
        }

        public void setRawContactId(long rawContactId) {
            this.rawContactId = rawContactId;
        }

        public Uri getLookupUri() {
            return lookupUri;
        }

        public void setLookupUri(Uri lookupUri) {
            this.lookupUri = lookupUri;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public int getPhoneType() {
            return phoneType;
        }

        public void setPhoneType(int phoneType) {
            this.phoneType = phoneType;
        }

        public String getPhoneCustomLabel() {
            return phoneCustomLabel;
        }

        public void setPhoneCustomLabel(String phoneCustomLabel) {
            this.phoneCustomLabel = phoneCustomLabel;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public long getPhotoId() {
            return photoId;
        }

        public void setPhotoId(long photoId) {
            this.photoId = photoId;
        }

        public String getPhotoUri() {
            return photoUri;
        }

        public void setPhotoUri(String photoUri) {
            this.photoUri = photoUri;
        }

        public int getGsAccount() {
            return gsAccount;
        }

        public void setGsAccount(int gsAccount) {
            this.gsAccount = gsAccount;
        }

        public GroupInfo getGroupInfo() {
            return groupInfo;
        }

        public void setGroupInfo(GroupInfo groupInfo) {
            this.groupInfo = groupInfo;
        }

        private boolean isChecked() {
            return checked;
        }

        /**
         * Each call moves the group's checkedCount by one whatever the previous state, so callers
         * must call it only when the state really changes or the count drifts.
         */
        private void setChecked(boolean checked) {
            this.checked = checked;
            if (groupInfo != null){
                if (checked){
                    groupInfo.checkedCount++;
                }else {
                    groupInfo.checkedCount--;
                }
            }
        }

    }


    /**
     * Converts a group and child position into the list's flat row position so the ListView's own
     * checked state follows the row.
     */
    private void setItemChecked(int groupPosition, int childPosition,
            boolean checked) {
        // 获取打开组的数量
        int numberOfGroupThatIsOpened = 0;
        for (int i = 0; i < groupPosition; i++) {
            if (getExpandableListView().isGroupExpanded(i))
                numberOfGroupThatIsOpened += mAdapter.getChildrenCount(i);
        }
        // Example: group 0 expanded with 3 children, child 2 of group 1 gives 3 + 1 + 2 + 1 = 7,
        // the rows being header 0, children 1 to 3, header 4, then children 5, 6 and 7.
        int position = numberOfGroupThatIsOpened + groupPosition + childPosition + 1;

        getExpandableListView().setItemChecked(position, checked);

    }

    /**
     * Same counting without the +1, which gives the header row of the group; less the first
     * visible row, that is its index among the list's child views. getChildAt returns null when
     * the header is off screen, and callers check for this.
     */
    private View getGroupView(ExpandableListView parent, int groupPosition ) {
        // 获取打开组的数量
        int numberOfGroupThatIsOpened = 0;
        for (int i = 0; i < groupPosition; i++) {
            if (getExpandableListView().isGroupExpanded(i))
                numberOfGroupThatIsOpened += mAdapter.getChildrenCount(i);
        }
        // With the same example, group 1's header is at 3 + 1 = 4.
        int position = numberOfGroupThatIsOpened + groupPosition;

        return parent.getChildAt(position - parent.getFirstVisiblePosition());
    }

    private static class ViewHolder {
        TextView name;
        TextView number;
        CheckBox cBox;
        ImageView imageview;
        TextView dividerline;
    }

    /**
     * Toggles one child row and updates its PhoneInfo, the checked list, the counter and, when it
     * is on screen, the group header checkbox.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        PhoneInfo gcinfo = mAdapter.getChild(groupPosition, childPosition);
        CheckBox cb = (CheckBox) v.findViewById(R.id.ct_checkbox);
        TextView dividerline = (TextView) v.findViewById(R.id.divider_line);
        // The color is chosen from the negated current state, which is the state about to be set
        // by the next line.
        dividerline.setBackgroundColor(!cb.isChecked() ?
                Color.parseColor("#4196f5"):Color.parseColor("#e5e5e5"));
        cb.setChecked(!cb.isChecked());
        setItemChecked(groupPosition, childPosition, cb.isChecked());
        // Updating the PhoneInfo before the header check below keeps checkedCount current when it
        // is compared.
        gcinfo.setChecked(cb.isChecked());
        if (cb.isChecked()) {
            if (!mCheckedContactsList.contains(gcinfo)){
                mCheckedContactsList.add(gcinfo);
            }
            // The counter moves by one per click, in step with the single setChecked call above.
            mSelected_number++;
        } else {
            if (mCheckedContactsList.contains(gcinfo)){
                mCheckedContactsList.remove(gcinfo);
            }
            mSelected_number--;
        }
        View groupView = getGroupView(parent, groupPosition);
        // getGroupView returns null when the header row is scrolled off screen; the next bind of
        // that header then sets its box from checkedCount.
        if(groupView != null){
            CheckBox checkBox = ((CheckBox)groupView.findViewById(R.id.group_checkbox));
            if(checkBox != null){
                checkBox.setChecked(gcinfo.getGroupInfo().getCheckedCount() == gcinfo.getGroupInfo().getMemberCount());
            }
        }

        onCheckedCountChange();

        // Returning true marks the click as handled.
        return true;
    }

    /**
     * Count of checked numbers shown on the OK button; every place that checks or unchecks a
     * PhoneInfo must change it too.
     */
    private int mSelected_number = 0;
    /**
     * Checked numbers in the order they were checked, with no duplicates thanks to the contains
     * checks; onClickOK receives this list.
     */
    private List<PhoneInfo> mCheckedContactsList;

    private ProgressDialog getProgressDialog(int message){
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(
                this.getResources().getString(message));
        // Non-cancelable, so the dialog stays until mHandler dismisses it after loading.
        progress.setCancelable(false);
        return progress;
    }

    /**
     * With 3 numbers checked the OK label reads the platform OK text followed by "(3)", and OK is
     * enabled only while the count is above 0.
     */
    private void onCheckedCountChange(){
        mOkCancelBar.setPositiveText(getResources().getString(
                android.R.string.ok) + "(" + mSelected_number + ")");

        mOkCancelBar.findViewById(android.R.id.button2).setEnabled((mSelected_number > 0));
    }

    /**
     * Separator put between the member count and the member label in group headers: one space,
     * except none when the default language is zh.
     */
    public String getSpace() {
        String space = " ";
        String language = Locale.getDefault().getLanguage();
        if ("zh".equalsIgnoreCase(language)) {
            space = "";
        }
        return space;
    }

}
