/*
 * Shows a list of frequently used contacts, capped at LIMIT_SIZE, and lets the user add, edit and
 * delete them through a greenDAO ContactsDataDao. onCreate loads the rows, then builds the list
 * and adapter, then wires the listeners. New contacts come from the system phone picker after the
 * READ_CONTACTS permission is granted, and are turned into ContactsData rows in onActivityResult.
 * Edits go through ContactsEditDialog, and deletes go through a confirm dialog opened from the
 * swipe menu or the row's delete icon. Each write ends with queryAndSyncContacts and a hand-off of
 * the fresh list to the adapter. Scrolling dims the add button, and it returns to full opacity
 * once the list is idle.
 */
package com.valbelia.fundo.btnotification.newui2.contacts;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.obvelio.base.HandlerMain;
import com.obvelio.fundo.activity.BaseActivity;
import com.obvelio.utils.Log;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.dialog.ContactsEditDialog;
import com.valbelia.fundo.dialog.MyDialogUI2;
import com.valbelia.fundo.util.UIUtil;
import com.valbelia.utils.ToastUtils;
import com.pelrinor.weloopbtsmartdevice.data.greendao.ContactsData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.ContactsDataDao;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.regex.Pattern;

public class CommonContactsActivity extends BaseActivity {

    private static final String TAG = CommonContactsActivity.class.getSimpleName();
    private static final String CHARSET = "UTF-8";
    /**
     * Request code that ties the picker result in onActivityResult to the launch in
     * gotoSelectContacts.
     */
    private static final int REQ_SELECT_CONTACTS = 18;
    /**
     * Maximum number of saved contacts, checked both before the picker opens (checkData) and again
     * when the picked row comes back.
     */
    private static final int LIMIT_SIZE = 10;

    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.ll_right)
    LinearLayout llRight;
    @BindView(R.id.ll_middle)
    LinearLayout llMiddle;
    @BindView(R.id.title_divider)
    View titleDivider;
    @BindView(R.id.lv_contacts)
    SwipeMenuListView swipeMenuListView;
    @BindView(R.id.iv_add)
    ImageView ivAdd;

    ContactsListAdapter adapter;
    /**
     * Replaced with a new list on every queryAndSyncContacts call, so each caller must pass the
     * new reference to the adapter with setDatas before notifying it.
     */
    List<ContactsData> datas;
    ContactsDataDao contactsDataDao;
    RxPermissions rxPermissions;

    /**
     * One animator is shared by the fade-in and the fade-out, so starting either one cancels
     * whichever is running and the two never compete over the button's alpha.
     */
    ObjectAnimator objectAnimator;
    /**
     * Runs the fade runnables and the delayed keyboard task; everything it has queued is dropped
     * in onDestroy.
     */
    HandlerMain<CommonContactsActivity> mHandler = new HandlerMain<>(this);
    Pattern pattern = Pattern.compile("\\+?[0-9]+");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui2_activity_common_contacts);
        ButterKnife.bind(this);
        // The order matters: initView builds the adapter from datas, so data must load first, and
        // initEvent sets listeners on that adapter, so it must come last.
        initData();
        initView();
        initEvent();
    }

    /**
     * ButterKnife binds this to the back area and the add button. An add tap opens the picker only
     * while the list is below the limit.
     */
    @OnClick({R.id.ll_left, R.id.iv_add})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.iv_add:
                if (checkData()) {
                    gotoSelectContacts();
                }
                break;
        }
    }

    /**
     * Returns false and shows a toast when the list already holds LIMIT_SIZE rows or more. A null
     * list counts as size 0; for example, 10 saved rows gives 10 >= 10, which returns false.
     */
    private boolean checkData() {
        boolean result = true;
        int size = datas != null ? datas.size() : 0;
        if (size >= LIMIT_SIZE) {
            ToastUtils.showShort(this, R.string.contacts_limit_text);
            result = false;
        }
        return result;
    }

    private void initData() {
        rxPermissions = new RxPermissions(this);
        contactsDataDao = CommonContactsUtils.getContactsDataDao();
        queryAndSyncContacts();
    }

    /**
     * Reloads all rows from storage and pushes them on through CommonContactsUtils. This only
     * changes the datas field and does not touch the adapter.
     */
    private void queryAndSyncContacts() {
        datas = CommonContactsUtils.queryContacts();
        CommonContactsUtils.pushContactsData(datas);
    }

    private void initView() {
        ivLeft.setVisibility(View.VISIBLE);
        llMiddle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.common_contacts_text);
        titleDivider.setVisibility(View.VISIBLE);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        CommonContactsActivity.this);
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                openItem.setWidth(UIUtil.dip2px(CommonContactsActivity.this, 70));
                // set item title
                openItem.setTitle(getString(R.string.delete_data));
                // set item title color
                openItem.setTitleColor(Color.WHITE);
                // set item title fontsize
                openItem.setTitleSize(18);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };

        // set creator
        swipeMenuListView.setMenuCreator(creator);
        adapter = new ContactsListAdapter(this, datas);
        swipeMenuListView.setAdapter(adapter);


    }

    private void initEvent() {
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position is checked against the current datas, so a tap on a stale row index
                // after a reload does nothing instead of throwing.
                if (datas != null && position >= 0 && position < datas.size()) {
                    ContactsData contactsData = datas.get(position);
                    if (contactsData != null) {
                        showConfirmDeleteDialog(contactsData);
                    }
                }
            }
        });
        swipeMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Both runnables are cancelled before one is queued, so only the latest scroll
                // state takes effect. Idle fades the button in, and touch scrolling or flinging
                // fades it out.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {
                    mHandler.cancel(showRunnable);
                    mHandler.cancel(hideRunnable);
                    mHandler.execute(showRunnable);
                } else {
                    mHandler.cancel(showRunnable);
                    mHandler.cancel(hideRunnable);
                    mHandler.execute(hideRunnable);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter.setCustomClickListener(new ContactsListAdapter.CustomClickListener() {
            @Override
            public void onEdit(View view, int position, ContactsData data) {
                showContactsEditDialog(data);
            }

            @Override
            public void onDelete(View view, int position, ContactsData contactsData) {
                if (contactsData != null) {
                    showConfirmDeleteDialog(contactsData);
                }
            }
        });
    }

    /**
     * Only the right button deletes. It removes the row, reloads, and hands the new list to the
     * adapter; the left button just closes the dialog.
     */
    private void showConfirmDeleteDialog(ContactsData contactsData) {
        MyDialogUI2 confirmDeleteDialog = new MyDialogUI2(CommonContactsActivity.this);
        confirmDeleteDialog.setShowBottom(false);
        confirmDeleteDialog.show();
        confirmDeleteDialog.setMessage(getString(R.string.confirm_delete));
        confirmDeleteDialog.setMyDialogInterface(new MyDialogUI2.MyDialogInterface() {
            @Override
            public void rightClick(View v) {
                contactsDataDao.delete(contactsData);
                queryAndSyncContacts();
                adapter.setDatas(datas);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void leftClick(View v) {

            }
        });
    }

    /**
     * Fades the add button back to full opacity; the listener callbacks are intentionally empty.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showAnimation(ivAdd, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    };

    /**
     * Fades the add button to 0.2 alpha, so it stays visible but dim while the list moves.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideAnimation(ivAdd, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    };

    /**
     * The row being edited is passed to the dialog under "KEY_DATA".
     */
    private void showContactsEditDialog(ContactsData originContactData) {
        ContactsEditDialog contactsEditDialog = new ContactsEditDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DATA", originContactData);
        contactsEditDialog.setArguments(bundle);
        contactsEditDialog.setCustomClickListener(new ContactsEditDialog.DialogCustomClickListener() {
            @Override
            public void onConfirm(View view, ContactsData data, boolean isEdit) {
                // When isEdit is true, the same row is updated in place. Otherwise, the dialog's
                // data replaces the original row, but only if no stored row already has that phone
                // number. The original is deleted before the new row is inserted; when the phone
                // number is taken, a toast is shown and nothing changes.
                if (isEdit) {
                    contactsDataDao.update(data);
                    queryAndSyncContacts();
                    adapter.setDatas(datas);
                    adapter.notifyDataSetChanged();
                } else {
                    boolean isPhoneExist = contactsDataDao.queryBuilder().where(ContactsDataDao.Properties.Phone.eq(data.getPhone())).count() > 0;
                    if (!isPhoneExist) {
                        contactsDataDao.delete(originContactData);
                        contactsDataDao.insertOrReplace(data);
                        queryAndSyncContacts();
                        adapter.setDatas(datas);
                        adapter.notifyDataSetChanged();
                    } else
                    {
                        ToastUtils.showShort(CommonContactsActivity.this, R.string.phone_is_exist);
                    }
                }
            }

            @Override
            public void onCancel(View view) {

            }
        });
        contactsEditDialog.show(getSupportFragmentManager(), "ContactsEditDialog");
        // show() on a dialog fragment commits asynchronously, so the 300 ms delay gives it time to
        // create its views before the name field is focused and the keyboard is opened.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //让EditText获取焦点
                EditText etName = contactsEditDialog.getEtName();
                etName.requestFocus();
                //强制打开软键盘
                forceOpenSoftKeyboard(CommonContactsActivity.this);
            }
        }, 300);
    }

    /**
     * toggleSoftInput flips the keyboard's current state, so this opens the keyboard only when it
     * is closed at the time of the call.
     */
    public void forceOpenSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void gotoSelectContacts() {
        // When the permission is granted, the picker is limited to phone rows (the phone_v2 dir
        // type), so the returned URI points at a single number. When it is denied, only a toast is
        // shown.
        rxPermissions.request(Manifest.permission.READ_CONTACTS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("vnd.android.cursor.dir/phone_v2");
                    startActivityForResult(intent, REQ_SELECT_CONTACTS);
                    Log.d(TAG, "gotoSelectContacts: startActivityForResult ");
                } else {
                    ToastUtils.showShort(CommonContactsActivity.this, R.string.permission_denied);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode + ", Intent = " + data);
        // Any other request code, or a cancelled pick, is ignored.
        if (Activity.RESULT_OK == resultCode && requestCode == REQ_SELECT_CONTACTS) {
            Uri contactUri = data.getData();
            Log.d(TAG, "onActivityResult: contactUri = " + contactUri.toString());
            String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME,};
            //从查询的结果返回联系人的id，姓名，手机号。
            Cursor cursor = getContentResolver().query(contactUri, PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // PhoneLookup.DISPLAY_NAME is the same display_name column that
                // Contacts.DISPLAY_NAME requests in the projection.
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                int phoneColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int contactIdColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                int contactId = cursor.getInt(contactIdColumnIndex);
                String name = cursor.getString(nameFieldColumnIndex);
                String phoneNumber = cursor.getString(phoneColumnIndex);
                Log.d(TAG, "onActivityResult: id = " + contactId);
                Log.d(TAG, "onActivityResult: name = " + name);
                Log.d(TAG, "onActivityResult: phoneNumber = " + phoneNumber);
                // The cursor is closed as soon as the three values are read, before any database
                // writes.
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Leading and trailing whitespace is trimmed, then every run of spaces and dashes
                // is removed. For example, "138-0000 1111" becomes "13800001111".
                if (!TextUtils.isEmpty(phoneNumber)) {
                    phoneNumber = phoneNumber.trim().replaceAll(" +", "").replaceAll("-+", "");
                }

                // Both name and phone are cut by getMaxLengthString with a limit of 16. The cut
                // phone is the value used for the duplicate check and the value stored.
                String limitName = CommonContactsUtils.getMaxLengthString(name, 16, false);
                String limitPhone = CommonContactsUtils.getMaxLengthString(phoneNumber, 16, false);
                // The limit is checked again here because the list is re-read after each change.
                // The duplicate check compares the phone number against every stored row.
                if (datas != null) {
                    if (datas.size() < LIMIT_SIZE) {
                        boolean isPhoneExist = contactsDataDao.queryBuilder().where(ContactsDataDao.Properties.Phone.eq(limitPhone)).count() > 0;
                        if (!isPhoneExist) {
                            ContactsData contactsData = new ContactsData();
                            // Each new row is tagged with the device address saved in
                            // SharedPreUtil.
                            String deviceAddress = SharedPreUtil.getDeviceAddress(this);
                            contactsData.setMac(deviceAddress);
                            contactsData.setName(limitName);
                            contactsData.setPhone(limitPhone);
                            contactsDataDao.insertOrReplace(contactsData);
                            queryAndSyncContacts();
                            adapter.setDatas(datas);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showShort(CommonContactsActivity.this, R.string.phone_is_exist);
                        }
                    } else {
                        ToastUtils.showShort(CommonContactsActivity.this, R.string.contacts_limit_text);
                    }
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Cancels any running fade, then animates from the current alpha to 1 over 300 ms. If the view
     * is already at 1, nothing starts and the listener is not attached. For example, a fade-out
     * stopped at 0.6 resumes from 0.6 up to 1.0.
     */
    @SuppressLint("ObjectAnimatorBinding")
    protected void showAnimation(View view, Animator.AnimatorListener listener) {
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        if (view.getAlpha() != 1.0f) {
            objectAnimator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 1.0f).setDuration(300);
            objectAnimator.addListener(listener);
            objectAnimator.start();
        }
    }

    /**
     * Mirror of showAnimation with 0.2 as the target, skipped when the alpha is already exactly
     * 0.2.
     */
    @SuppressLint("ObjectAnimatorBinding")
    protected void hideAnimation(View view, Animator.AnimatorListener listener) {
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        if (view.getAlpha() != 0.2f) {
            objectAnimator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0.2f).setDuration(300);
            objectAnimator.addListener(listener);
            objectAnimator.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, including the delayed keyboard task, so
        // none of them touch the views after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
