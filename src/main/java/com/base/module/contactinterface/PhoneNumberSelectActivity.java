/*
 * Shows the device's contact phone numbers as a multiple-choice list with a letter index, and
 * hands the checked numbers to a subclass when OK is pressed. onResume starts a loader whose query
 * leaves out the numbers passed in the intent. When the cursor arrives, a worker thread builds one
 * PhoneInfo per row plus a section indexer, then posts back to the main thread, which swaps in the
 * new list before the adapter gets the cursor. bindView then reads row i from both mAllPhonesList
 * and the cursor, so both must keep the same order and length. Item clicks and the select-all,
 * invert and unselect-all menu items keep mCheckState, mCheckedPhonesList and mSelected_number in
 * step, and every change rewrites the count on the OK button.
 */
package com.base.module.contactinterface;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.OkCancelBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.base.module.R;
import com.base.module.hwversion.HWVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own loader callbacks, section indexer and scroll and click listener, so all of those
 * calls read and write the same fields below.
 */
public abstract class PhoneNumberSelectActivity extends Activity implements
        LoaderManager.LoaderCallbacks<Cursor>, SectionIndexer,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        View.OnClickListener {
    private final static String TAG = "ContactsSelectActivity";

    /**
     * The same ID is used by initLoader in onResume and destroyLoader in onDestroy.
     */
    private static final int LOADER_PHONES_ID = 1;

    /**
     * Stays false until a cursor reaches the adapter; onResume starts a load only while it is
     * false, so returning to the activity after a finished load does not reload.
     */
    private boolean isLoad = false;
    /**
     * Entry i describes cursor row i; the whole list is replaced on the main thread after each
     * load.
     */
    private List<PhoneInfo> mAllPhonesList = new ArrayList<PhoneInfo>();
    /**
     * Holds the checked rows as PhoneInfo objects. PhoneInfo has no equals, so contains and remove
     * compare identity and only find the very objects held in mAllPhonesList.
     */
    private List<PhoneInfo> mCheckedPhonesList = new ArrayList<PhoneInfo>();

    /**
     * Holds the answer for one list position: the header text when the row starts a section, and
     * whether the row is first or last in its section.
     */
    public static final class Placement {
        /**
         * -1 means nothing is cached, so the next lookup always recomputes.
         */
        private int position = -1;

        public String sectionHeader;

        public boolean firstInSection;

        public boolean lastInSection;

        public void invalidate() {
            position = -1;
        }
    }

    /**
     * One shared instance; getItemPlacementInSection returns this object, so a caller must read it
     * before asking about another position.
     */
    private Placement mPlacementCache = new Placement();
    private ContactPhotoManager mPhotoManager;
    private SectionIndexer mIndexer;
    private LayoutInflater mLayoutInflater;
    private ListView mListView;
    private TextView mEmptyView;
    private OkCancelBar mOkCancelBar;

    private ListAdapter mAdapter;
    
    /**
     * Checked flag per list position, read by bindView to restore recycled rows. Positions change
     * between loads, which is why a load rebuilds it from phone IDs.
     */
    private SparseBooleanArray mCheckState = new SparseBooleanArray();

    /**
     * The number shown on the OK button; every change path adjusts it so it matches
     * mCheckedPhonesList.
     */
    private int mSelected_number = 0;
    /**
     * Rows whose number string equals one of these are left out of the query and skipped by the
     * worker loop.
     */
    private List<String> mExceptNumber = new ArrayList<String>();

    /**
     * Intent extra holding a String array of numbers to hide.
     */
    protected static final String EXCEPT_NUMBER_KEY = "except_number_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactselect);

        isLoad = false;

        String[] exceptNumber = getIntent().getStringArrayExtra(
                EXCEPT_NUMBER_KEY);
        // Without the extra the list stays empty and onCreateLoader builds a query with no
        // selection.
        if (exceptNumber != null) {
            Collections.addAll(mExceptNumber, exceptNumber);
        }

        mPhotoManager = ContactPhotoManager.getInstance(this);
        // Assigned before setActionBar, which inflates the OK/cancel bar with it.
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setActionBar();

        mListView = (ListView) findViewById(R.id.listView);

        mLetterListView = (LettersSelectionBar) findViewById(R.id.letterListView);

        // The letter bar may be absent from the layout; every later use checks for null.
        if (mLetterListView != null) {
            mLetterListView
                    .setOnTouchingLetterChangedListener(new LetterListViewListener());
        }
        View emptyView = findViewById(android.R.id.empty);
        // The ListView shows this view while the adapter has no rows; its text is set only when it
        // is a TextView.
        if (emptyView != null) {
            mListView.setEmptyView(emptyView);

            if (emptyView instanceof TextView) {
                mEmptyView = (TextView) emptyView;
                mEmptyView.setText(R.string.no_phone_show);
            }
        }
        // Multiple-choice mode lets setItemChecked keep the ListView's own check array alongside
        // mCheckState.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        // The adapter starts without a cursor and gets one only from mAdapterRefreshHandler, after
        // mAllPhonesList has been filled.
        mAdapter = new ListAdapter(this, null, true);
        mListView.setAdapter(mAdapter);

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Floating letter bubble that stays hidden until a scroll or a touch on the letter bar
        // shows it.
        mDialogText = (TextView) inflate.inflate(R.layout.overlay, null);
        mDialogText.setVisibility(View.INVISIBLE);

        // The post defers addView until the main thread reaches it, after onCreate returns. The
        // not-touchable and not-focusable flags let touches pass through to the list underneath.
        mHandler.post(new Runnable() {
            public void run() {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                mWindowManager.addView(mDialogText, lp);
            }
        });
    }

    @Override
    protected void onDestroy() {
        isLoad = false;

        // The overlay is detached here, since removeWindow only hides it; destroying the loader
        // stops further onLoadFinished calls.
        mWindowManager.removeView(mDialogText);
        getLoaderManager().destroyLoader(LOADER_PHONES_ID);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.popmenu_three_item_selected, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu item returns true whether or not it matched one of the three selection
        // actions.
        switch (item.getItemId()) {
        case R.id.popmenu_select_all:
            selectAll(true);
            break;
        case R.id.popmenu_invert_all:
            invertAll();
            break;
        case R.id.popmenu_unselect_all:
            selectAll(false);
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Walks every position, not just the visible ones. A visible row is found at child index i
     * minus the first visible position; getChildAt gives null for off-screen rows, which take
     * their new state from mCheckState in bindView. Each row checked adds one and each row
     * unchecked subtracts one: with 5 rows and 2 checked, the count goes 2 + 3 - 2 = 3.
     */
    private void invertAll() {
        
        int count = mListView.getCount();
        int firstposition = mListView.getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            int currentPosition = i - firstposition;
            View view = mListView.getChildAt(currentPosition);
            boolean oldStatus = mCheckState.get(i, false);
            if (view != null) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.ct_checkbox);
                mListView.setItemChecked(i, !oldStatus);
                cb.setChecked(!oldStatus);
            }
            mCheckState.put(i, !oldStatus);
            
            if (!oldStatus) {
                // Reads mAllPhonesList by list position, so it assumes the list is as long as the
                // ListView's row count.
                if (!mCheckedPhonesList.contains(mAllPhonesList.get(i))) {
                    mCheckedPhonesList.add(mAllPhonesList.get(i));
                }
                mSelected_number++;
            } else {
                if (mCheckedPhonesList.contains(mAllPhonesList.get(i))) {
                    mCheckedPhonesList.remove(mAllPhonesList.get(i));
                }
                mSelected_number--;
            }
        }
        mOkCancelBar.setPositiveText(getResources().getString(
                android.R.string.ok)
                + "(" + mSelected_number + ")");
    }

    /**
     * The start value makes the result come out exact: selecting 4 rows goes 0 + 4 = 4, and
     * clearing them goes 4 - 4 = 0, whatever was checked before.
     */
    private void selectAll(boolean b) {
        int count = mListView.getCount();
        mSelected_number = b ? 0 : count;
        int firstposition = mListView.getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            int currentPosition = i - firstposition;
            View view = mListView.getChildAt(currentPosition);
            if (view != null) {
                mListView.setItemChecked(i, b);
                CheckBox cb = (CheckBox) view.findViewById(R.id.ct_checkbox);
                cb.setChecked(b);
            }
            // Off-screen rows get their state only here and pick it up in bindView.
            mCheckState.put(i, b);
            
            if(b){
                if (!mCheckedPhonesList.contains(mAllPhonesList.get(i))) {
                    mCheckedPhonesList.add(mAllPhonesList.get(i));
                }
                mSelected_number++;
            }else{
                if (mCheckedPhonesList.contains(mAllPhonesList.get(i))) {
                    mCheckedPhonesList.remove(mAllPhonesList.get(i));
                }
                mSelected_number--;
            }
        }
        mOkCancelBar.setPositiveText(getResources().getString(
                android.R.string.ok)
                + "(" + mSelected_number + ")");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG,"-------onResume-----"+isLoad);
        // The load runs only before the first cursor has been delivered. mCheckedPhonesList is not
        // cleared here, and the load step carries those checks over by phone ID.
        if (!isLoad) {
            // Closes any dialog left from an earlier resume before a new one replaces the field.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = getProgressDialog(R.string.loading);
            mProgressDialog.show();
            
            mAllPhonesList.clear();
            mCheckState.clear();
            mAllPhonesList.clear();  
            
            mCount = 0;
            mSelected_number = 0;
            mOkCancelBar.setPositiveText(getResources().getString(
                    android.R.string.ok)
                    + "(" + mSelected_number + ")");
            // initLoader reuses an existing loader with this ID and delivers its current data if
            // it has any; otherwise it calls onCreateLoader.
            getLoaderManager().initLoader(LOADER_PHONES_ID, null, this);
        }
    }

    /**
     * Hides rather than removes the overlay, which stays attached until onDestroy.
     */
    private void removeWindow() {
        if (mShowing) {
            mShowing = false;
            mDialogText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A single instance, so removeCallbacks can cancel the pending hide before a new one is
     * posted.
     */
    private final class RemoveWindow implements Runnable {
        public void run() {
            removeWindow();
        }
    }

    private RemoveWindow mRemoveWindow = new RemoveWindow();
    /**
     * Created with the activity on the main thread, so its posts run there.
     */
    Handler mHandler = new Handler();
    private WindowManager mWindowManager;
    private TextView mDialogText;
    /**
     * Tracks only the visibility set by the scroll path; the letter-bar listener changes
     * visibility without touching it.
     */
    private boolean mShowing;
    /**
     * True from a touch scroll until the list goes idle, so onScroll calls outside a dragged
     * scroll, such as after setSelection while idle, change nothing.
     */
    private boolean mReady = false;
    /**
     * The last header seen; kept while the first visible row is not a section start, so the bubble
     * keeps showing the current section's letter.
     */
    private String mPrevLetter;
    private LettersSelectionBar mLetterListView;

    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (mReady) {
            // The header is non-empty only when the first visible row begins a section.
            Placement placement = getItemPlacementInSection(firstVisibleItem);
            if (placement != null
                    && !(TextUtils.isEmpty(placement.sectionHeader))) {
                mPrevLetter = placement.sectionHeader;
            }
            if (!(TextUtils.isEmpty(mPrevLetter))) {
                if (!mShowing) {
                    mShowing = true;
                    mDialogText.setVisibility(View.VISIBLE);
                }
                mDialogText.setText(mPrevLetter);

                // Cancelling before re-posting means the bubble disappears 1000 ms after the last
                // scroll event, not the first.
                mHandler.removeCallbacks(mRemoveWindow);
                mHandler.postDelayed(mRemoveWindow, 1000);

                if (mLetterListView != null) {
                    mLetterListView.setCurrentSectionHeader(mPrevLetter);
                }
            }
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // A fling does not change mReady, so a fling that follows a drag keeps updating the bubble
        // until the list goes idle.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            mReady = true;
        } else if (scrollState == SCROLL_STATE_IDLE) {
            mReady = false;
        }

        // Photo loading pauses during a fling and resumes in any other state.
        if (scrollState == SCROLL_STATE_FLING) {
            mPhotoManager.pause();
        } else {
            mPhotoManager.resume();
        }
    }

    private class LetterListViewListener implements
            LettersSelectionBar.OnTouchingLetterChangedListener {

        /**
         * GONE when the finger lifts; mShowing is left as the scroll path set it.
         */
        public void onTouchingLetterEnd() {
            mDialogText.setVisibility(View.GONE);
        }

        /**
         * The letter string from the bar is tried one character at a time, and the loop stops at
         * the first position above 0. A result of 0 does not stop it, so a later character can
         * replace it; if none is positive, the last character's result stands.
         */
        public void onTouchingLetterChanged(int c, float y, float x) {
            String currentLetter = LettersSelectionBar.getLetterBychoose(c);
            int position = -1;
            for (int i = 0; i < currentLetter.length(); i++) {
                position = getPositionForSection(currentLetter.charAt(i) + "");
                if (position > 0) {
                    break;
                }
            }
            // The section is looked up again from the position, so the bubble shows the indexer's
            // own title, not the bar's letter.
            int section = getSectionForPosition(position);
            // A -1 from either lookup, for example with no indexer or a letter with no section,
            // leaves the list where it is.
            if (position != -1 && section != -1) {
                mListView.setSelection(position);
                mPrevLetter = (String) getSections()[section];
                mDialogText.setText(mPrevLetter);
                mDialogText.setVisibility(View.VISIBLE);
                if (mLetterListView != null) {
                    mLetterListView.setCurrentSectionHeader(c);
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The address-book index parameter asks the contacts provider to attach the title and
        // count extras that updateIndexer reads.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                .buildUpon()
                .appendQueryParameter(
                        ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX,
                        "true").build();

        // The excepted numbers are left out of the query as well, so that the cursor's rows and
        // sections keep the positions of mAllPhonesList.
        String[] except = mExceptNumber.toArray(new String[0]);
        // With two numbers this becomes "NOT IN (?,?)" with both numbers as arguments; with none
        // there is no selection, and every phone row comes back.
        String selection = except.length == 0 ? null : Phone.NUMBER + " NOT IN ("
                + TextUtils.join(",", Collections.nCopies(except.length, "?")) + ")";
        // bindView groups a contact's numbers by comparing neighbouring rows' contact IDs, so
        // grouping works only where this sort order places them together.
        return new CursorLoader(this, uri, null, selection,
                except.length == 0 ? null : except, Phone.SORT_KEY_PRIMARY);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Returns at once; the list and the adapter are updated later on the main thread.
        loadContactsDetail(data);
        mCount = data.getCount();
        Log.i(TAG,"count:"+mCount);
    }

    /**
     * Created on the main thread, so both the Runnable posted to it and the message sent to it run
     * there, in the order sent.
     */
    private Handler mAdapterRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Set once a cursor reaches the adapter, which stops onResume from reloading.
            isLoad = true;
            Cursor cursor = (Cursor)msg.obj;
            // The dialog cannot be cancelled by the user, so it closes here or on the next
            // onResume.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            
            // From here the adapter's row count follows the new cursor, matching the list replaced
            // by the Runnable queued just before this message.
            mAdapter.changeCursor(cursor);

        }
    };
    
    /**
     * Builds the rows on a worker thread and then hands them and the cursor to the main thread
     * through mAdapterRefreshHandler, where they replace mAllPhonesList. The adapter never sees
     * the cursor before the list is filled.
     */
    private void loadContactsDetail(final Cursor cursor){
        new Thread(){

            @Override
            public void run() {
                // Runs on the worker thread and replaces mIndexer and clears the placement cache
                // before the main thread receives the new list.
                updateIndexer(cursor);
                final List<PhoneInfo> phones = new ArrayList<PhoneInfo>();

                // A null or empty cursor gives an empty list, which is still posted, so the old
                // rows and checks are dropped.
                if (cursor != null && cursor.moveToFirst()) {
                    long rawContactId;
                    int gsAccount;
                    String photoUri;
                    long photoId;
                    String phoneNumber;
                    String phoneCustomLabel;
                    int phoneType;
                    String displayName;
                    Uri lookupUri;
                    long contactId;
                    long phoneId;
                    do {
                        contactId = cursor.getLong(cursor
                                .getColumnIndex(Phone.CONTACT_ID));
                        phoneId = cursor.getLong(cursor
                                .getColumnIndex(Phone._ID));
                        lookupUri = ContentUris.withAppendedId(
                                Phone.CONTENT_URI, phoneId);
                        displayName = cursor.getString(cursor
                                .getColumnIndex(Phone.DISPLAY_NAME));
                        photoId = cursor
                                .getLong(cursor.getColumnIndex(Phone.PHOTO_ID));
                        rawContactId = cursor.getLong(cursor
                                .getColumnIndex(Phone.RAW_CONTACT_ID));
                        phoneType = cursor.getInt(cursor
                                .getColumnIndex(Phone.TYPE));
                        phoneCustomLabel = cursor.getString(cursor
                                .getColumnIndex(Phone.LABEL));
                        phoneNumber = cursor.getString(cursor
                                .getColumnIndex(Phone.NUMBER));
                        // In a do-while, continue jumps to moveToNext, so a skipped row still
                        // advances. A row skipped here would shift every later entry against the
                        // cursor row that bindView reads at the same index, which is why the query
                        // filters the same numbers.
                        if (mExceptNumber.contains(phoneNumber)) {
                            continue;
                        }
                        photoUri = cursor.getString(cursor
                                .getColumnIndex(Phone.PHOTO_URI));
                        // DATA11 is read as an int and only passed into PhoneInfo.
                        gsAccount = cursor
                                .getInt(cursor.getColumnIndex(Phone.DATA11));
                        PhoneInfo phoneInfo = new PhoneInfo(phoneId,
                                contactId, rawContactId, lookupUri,
                                displayName, phoneType, phoneCustomLabel,
                                phoneNumber, photoId, photoUri, gsAccount);
                        phones.add(phoneInfo);
                    }

                    while (cursor.moveToNext());
                    // The loop leaves the cursor past the end; this moves it back onto the last
                    // row. bindView positions the cursor itself on each call.
                    cursor.move(-1);
                }
                // Posted before the message below, so this Runnable replaces the list before
                // handleMessage gives the cursor to the adapter.
                mAdapterRefreshHandler.post(new Runnable() {
                    public void run() {
                        // The new rows take over the checks of the rows they replace.
                        List<Long> checkedIds = new ArrayList<Long>();
                        // The new rows are new objects, so checks are matched by phone ID. If IDs
                        // 12 and 40 were checked and only 40 appears, at index 5, then mCheckState
                        // becomes {5: true}, the checked list holds that one row, and the count is
                        // 1.
                        for (PhoneInfo info : mCheckedPhonesList) {
                            checkedIds.add(info.getPhoneId());
                        }
                        mCheckedPhonesList.clear();
                        mCheckState.clear();
                        for (int i = 0; i < phones.size(); i++) {
                            if (checkedIds.contains(phones.get(i).getPhoneId())) {
                                mCheckState.put(i, true);
                                mCheckedPhonesList.add(phones.get(i));
                            }
                        }
                        // Assigned only on the main thread, where bindView and the click handlers
                        // read it.
                        mAllPhonesList = phones;
                        mSelected_number = mCheckedPhonesList.size();
                        mOkCancelBar.setPositiveText(getResources().getString(
                                android.R.string.ok)
                                + "(" + mSelected_number + ")");
                    }
                });
                Message msg = new Message();
                msg.what = 0;
                // The cursor travels in obj for handleMessage.
                msg.obj = cursor;
                mAdapterRefreshHandler.sendMessage(msg);
                
            }
            
        }.start();
        
    }

    /**
     * Plain values copied from one cursor row. As a non-static inner class, each instance holds a
     * reference to the activity. With no equals override, list lookups compare identity.
     */
    public class PhoneInfo {
        long phoneId;
        long contactId;
        long rawContactId;
        Uri lookupUri;
        String displayName;
        int phoneType;
        String phoneCustomLabel;
        String phoneNumber;
        long photoId;
        String photoUri;
        int gsAccount;

        public PhoneInfo(long phoneId, long contactId, long rawContactId,
                Uri lookupUri, String displayName, int phoneType,
                String phoneCustomLabel, String phoneNumber, long photoId,
                String photoUri, int gsAccount) {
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
        
    }

    /**
     * Set from the cursor's row count on each finished load and reset in onResume.
     */
    private int mCount = 0;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG,"--->onPause");
        
    }

    /**
     * Not cancellable, so only code can close the dialog.
     */
    public ProgressDialog getProgressDialog(int message) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(message));
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Reads the index titles and per-section counts that the provider attached to the cursor. A
     * null cursor or missing titles gives a null indexer, after which section lookups return -1
     * and getSections returns one blank title.
     */
    private void updateIndexer(Cursor cursor) {
        if (cursor == null) {
            setIndexer(null);
            return;
        }
        Bundle bundle = cursor.getExtras();
        if (bundle.containsKey(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES)) {
            String sections[] = bundle
                    .getStringArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES);
            int counts[] = bundle
                    .getIntArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS);
            Log.i(TAG, "sections :" + sections.length + " counts:"
                    + counts.length);
            setIndexer(new ContactsSectionIndexer(sections, counts));
        } else {
            setIndexer(null);
        }
    }

    public SectionIndexer getIndexer() {
        return mIndexer;
    }

    /**
     * The cached placement was computed from the old indexer, so it is cleared with every change.
     */
    public void setIndexer(SectionIndexer indexer) {
        mIndexer = indexer;
        mPlacementCache.invalidate();
    }

    /**
     * Matches the header against the titles ignoring case, so "b" finds "B". An empty header or no
     * match gives -1.
     */
    public int getPositionForSection(String sectionHeader) {
        int position = -1;
        if (!(TextUtils.isEmpty(sectionHeader))) {
            Object[] sections = getSections();
            for (int i = 0; i < sections.length; i++) {
                if (sectionHeader.equalsIgnoreCase(sections[i].toString())) {
                    position = getPositionForSection(i);
                    break;
                }
            }
        }
        return position;
    }

    public int getPositionForSection(int sectionIndex) {
        // Without an indexer no section has a position.
        if (mIndexer == null) {
            return -1;
        }
        return mIndexer.getPositionForSection(sectionIndex);
    }

    public int getSectionForPosition(int position) {
        if (mIndexer == null) {
            return -1;
        }
        return mIndexer.getSectionForPosition(position);
    }

    public Object[] getSections() {
        // A single blank title keeps getSections()[0] valid; a letter never matches it, so letter
        // lookups return -1.
        if (mIndexer == null) {
            return new String[] { " " };
        } else {
            return mIndexer.getSections();
        }
    }

    /**
     * Example: if the indexer puts section "A" at position 0 and section "B" at 3, position 3 maps
     * to section 1, whose start is 3, so it is first with header "B". Position 2 maps to section 0
     * and is not first.
     */
    public Placement getItemPlacementInSection(int position) {
        if (mPlacementCache.position == position) {
            return mPlacementCache;
        }
        mPlacementCache.position = position;
        int section = getSectionForPosition(position);
        // A row that is not a section start gets a null header, which bindView uses to hide the
        // letter.
        if (section != -1 && getPositionForSection(section) == position) {
            mPlacementCache.firstInSection = true;
            mPlacementCache.sectionHeader = (String) getSections()[section];
        } else {
            mPlacementCache.firstInSection = false;
            mPlacementCache.sectionHeader = null;
        }
        // Last when the next section starts one row later: for position 2, section 1 starts at 3,
        // and 3 - 1 = 2. With no indexer the section is -1, the lookup gives -1, and -2 never
        // equals a position.
        mPlacementCache.lastInSection = (getPositionForSection(section + 1) - 1 == position);
        return mPlacementCache;
    }

    /**
     * Builds the OK/cancel bar as the action bar's custom view. onCreate calls this before
     * onResume and the other code that set the button text.
     */
    private void setActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        mOkCancelBar = (OkCancelBar) mLayoutInflater.inflate(
                R.layout.okcancelbar, null);
        actionBar.setCustomView(mOkCancelBar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT));
        mOkCancelBar.setPositiveText(getResources().getString(
                android.R.string.ok)
                + "(" + mSelected_number + ")");
        // This activity's onClick handles both buttons and tells them apart by view ID.
        mOkCancelBar.setOnCancelListener(this);
        mOkCancelBar.setOnOkListener(this);

    }

    @Override
    public void onClick(View v) {
        // button1 cancels and button2 confirms. The subclass receives the checked-list field
        // itself, so later changes to the selection change that list.
        switch (v.getId()) {
        case android.R.id.button1:
            mListView.setEmptyView(null);
            
            onClickCancel();
            break;
        case android.R.id.button2:
            mListView.setEmptyView(null);
           
            onClickOK(mCheckedPhonesList);
            break;
        default:
            break;
        }

    }
    
    public abstract void onClickCancel();
    
    public abstract void onClickOK(List<PhoneInfo> checkList);

    /**
     * Reads the checkbox before toggling it, so the divider colour chosen from the negated old
     * state is the colour of the new state. The count moves by one in the matching direction, and
     * mAllPhonesList is read at the clicked position.
     */
    @Override
    public void onItemClick(AdapterView<?> prentview, View view, int position,
            long id) {
        CheckBox cb = (CheckBox) view.findViewById(R.id.ct_checkbox);
        TextView dividerline = (TextView)view.findViewById(R.id.divider_line);
        dividerline.setBackgroundColor(!cb.isChecked()?Color.parseColor("#4196f5")
                :Color.parseColor("#e5e5e5"));
        cb.setChecked(!cb.isChecked());
        mCheckState.put(position, cb.isChecked());
        mListView.setItemChecked(position, cb.isChecked());
        if (cb.isChecked()) {
            if (!mCheckedPhonesList.contains(mAllPhonesList.get(position))) {
                mCheckedPhonesList.add(mAllPhonesList.get(position));
            }
            mSelected_number++;
        } else {
            if (mCheckedPhonesList.contains(mAllPhonesList.get(position))) {
                mCheckedPhonesList.remove(mAllPhonesList.get(position));
            }
            mSelected_number--;
        }
        mOkCancelBar.setPositiveText(getResources().getString(
                android.R.string.ok)
                + "(" + mSelected_number + ")");
    }

    /**
     * Created once per inflated row in newView and stored as its tag, so bindView does not search
     * the view tree again.
     */
    private static class ViewHolder {
        TextView alpha;
        TextView name;
        ImageView imageview;
        TextView number;
        CheckBox cBox;
        TextView dividerline;
    }

    /**
     * Binds row text from mAllPhonesList and reads the cursor only for neighbouring contact IDs
     * and photo columns.
     */
    private class ListAdapter extends CursorAdapter {
        private LayoutInflater inflater;

        public ListAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A photo ID of 0 falls back to the photo URI string, or null when that is absent; any
         * other ID loads the thumbnail by ID.
         */
        private void loadPhoto(ImageView view, Cursor cursor) {
        	String photo_uri = cursor.getString(
 				cursor.getColumnIndex(Phone.PHOTO_URI));
            long photoId = cursor.getInt(cursor
                    .getColumnIndex(Phone.PHOTO_ID));
            if (photoId == 0) {
            	Uri photoUri = (photo_uri == null ? null : Uri.parse(photo_uri));
            	mPhotoManager.loadDirectoryPhoto(view, photoUri, false);
            } else {
                mPhotoManager.loadThumbnail(view, photoId, false);
            }
        }

        @Override
        public void bindView(View v, int position, Context context, Cursor cursor) {

            // Depends on mAllPhonesList already holding this position, which the queue order in
            // loadContactsDetail ensures.
            PhoneInfo phoneInfo = mAllPhonesList.get(position);
            ViewHolder holder = (ViewHolder) v.getTag();

            cursor.moveToPosition(position);
            boolean isFirstEntry = true;
            boolean lastPhoneNumber = true;
            long currentContactId = cursor.getLong(cursor
                    .getColumnIndex(Phone.CONTACT_ID));
            // moveToPrevious fails at row 0, so the first row is always a first entry. Row 6 is a
            // first entry unless row 5 has the same contact ID.
            if (cursor.moveToPrevious() && !cursor.isBeforeFirst()) {
                long preContactId = cursor.getLong(cursor
                        .getColumnIndex(Phone.CONTACT_ID));
                if (currentContactId == preContactId) {
                    isFirstEntry = false;
                }
            }

            // The cursor goes back to this row after each neighbour check, because the following
            // steps read the current row.
            cursor.moveToPosition(position);
            Placement placement = getItemPlacementInSection(position);

            cursor.moveToPosition(position);
            // The divider shows only between contacts within a section. If rows 4 and 5 share a
            // contact, row 4 has none. Row 5 has one before a different contact, unless it ends
            // its section and the next header separates them. The very last row has no next row
            // and keeps its divider.
            if (cursor.moveToNext() && !cursor.isAfterLast()) {
                long nextContactId = cursor.getLong(cursor
                        .getColumnIndex(Phone.CONTACT_ID));
                if (currentContactId == nextContactId) {
                    lastPhoneNumber = false;
                } else {
                    if (placement.lastInSection) {
                        lastPhoneNumber = false;
                    }
                }
            }
            // loadPhoto reads the photo columns of the current row, so the cursor must be back on
            // this position.
            cursor.moveToPosition(position);

            Log.i(TAG, "sectionHeader: " + placement.sectionHeader);
            // The letter shows only on a row that starts a section.
            holder.alpha
                    .setVisibility(TextUtils.isEmpty(placement.sectionHeader) ? View.GONE
                            : View.VISIBLE);
            holder.alpha
                    .setText(TextUtils.isEmpty(placement.sectionHeader) ? ""
                            : placement.sectionHeader);

            if (isFirstEntry) {
                holder.name.setVisibility(View.VISIBLE);
                holder.imageview.setVisibility(View.VISIBLE);
                holder.name.setText(phoneInfo.getDisplayName());

                loadPhoto(holder.imageview, cursor);
                // The first number of a contact gets no start padding.
                holder.number.setPaddingRelative(0, -2, -2, -2);
                
                holder.dividerline.setBackgroundColor(Color.parseColor("#e5e5e5"));
            } else {
                // Further numbers of the same contact are indented per hardware model
                if (HWVersion.HW_GXV3275 == HWVersion.getHWVersion()) {
                    holder.number.setPaddingRelative(294, -2, -2, -2);
                } else if (HWVersion.HW_GXV3240 == HWVersion.getHWVersion()) {
                    holder.number.setPaddingRelative(55, -2, -2, -2);
                }
                holder.name.setVisibility(View.GONE);
                holder.imageview.setVisibility(View.GONE);
            }

            String labelText = Phone.getTypeLabel(getResources(),
                    phoneInfo.getPhoneType(),
                    phoneInfo.getPhoneCustomLabel()).toString();
            holder.number.setText(labelText
                    + getResources().getString(R.string.comma)
                    + phoneInfo.getPhoneNumber());
            
            holder.dividerline.setVisibility(lastPhoneNumber ? View.VISIBLE
                    : View.GONE);
            // Colour and checkbox come from mCheckState, not the recycled view, since a reused
            // view may hold another row's state.
            holder.dividerline.setBackgroundColor(mCheckState.get(position, false) ?
                    Color.parseColor("#4196f5") :Color.parseColor("#e5e5e5"));
            holder.cBox.setChecked(mCheckState.get(position, false));
            
            // Keeps the ListView's check array in line with mCheckState for rows coming back on
            // screen.
            mListView.setItemChecked(position, mCheckState.get(position, false));

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View convertView = inflater.inflate(R.layout.contactselectitem,
                    null);
            ViewHolder holder = new ViewHolder();
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.cBox = (CheckBox) convertView
                    .findViewById(R.id.ct_checkbox);
            holder.imageview = (ImageView) convertView
                    .findViewById(R.id.imageView);
            holder.dividerline = (TextView) convertView
                                .findViewById(R.id.divider_line);
            convertView.setTag(holder);
            return convertView;
        }
    }

}
