/*
 * Collects a maintenance order and sends it as an AddMaintenOrderRequest: a description, photos,
 * and a contact phone and address for the user or for someone else. Photos arrive from the camera
 * or a picker through onActivityResult, and refreshImages shows them in the fixed image slots of a
 * horizontal container. imagePaths, photoFile and description survive recreation through the saved
 * state, and the form is reset only on the first onResume after a fresh create. The submitting
 * flag, set when a request is sent, blocks repeat submissions and the add-photo dialog.
 */
package com.tq.shequ.activity.mainten;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.utils.IntentUtils;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.NotificationHelper;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.AddMaintenOrderRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.FormFields;
import com.tq.shequ.image.ChooseImageActivity;
import com.tq.shequ.image.DeleteImageActivity;
import com.tq.shequ.util.CameraFileUtil;
import com.tq.shequ.util.StringFormatter;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.CameraGalleryDialog;

import java.io.File;
import java.util.ArrayList;

public class CreateMaintenActivity extends BaseTitleActivity implements
        OnClickListener,DialogInterface.OnClickListener, OnCheckedChangeListener {
    /**
     * Local file paths of the chosen photos in slot order; the same list is passed to the delete
     * screen and to the request.
     */
    ArrayList imagePaths;
    HorizontalScrollView scroller;
    private LinearLayout imageContainer;
    /**
     * Number of image slots, counted from the container in refreshImages.
     */
    int imageSlots;
    /**
     * Target file of the running camera capture, kept in the saved state so the result can still
     * be read after recreation.
     */
    private File photoFile;
    private EditText descriptionEdit;
    private View addImageButton;
    private CameraGalleryDialog imageDialog;
    /**
     * True only after a create without saved state, until the form has been reset or a result has
     * arrived.
     */
    private boolean firstCreate;
    boolean submitting;
    private EditText myPhoneEdit;
    private EditText myAddressEdit;
    private EditText otherPhoneEdit;
    private EditText otherAddressEdit;
    /**
     * Holds the description text across pause and resume, because onResume writes it back into the
     * editor.
     */
    private String description;
    private View loginView;
    private TextView workTimeView;
    private RadioGroup radioGroup;
    int imageWidth;
    Handler handler = new ScrollHandler(this);
    /**
     * Set when the form is reset and handed to CreateMaintenCallback with each request.
     */
    long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_mainten);
        setTitle(R.string.tab_mainten);
        imageWidth = getResources().getDimensionPixelSize(
                R.dimen.layout_image_width);
        imageContainer = (LinearLayout) findViewById(R.id.container);
        scroller = (HorizontalScrollView) findViewById(R.id.scroller);
        descriptionEdit = (EditText) findViewById(R.id.description);
        addImageButton = findViewById(R.id.image_add);
        myPhoneEdit = (EditText) findViewById(R.id.order_contact_phone);
        otherPhoneEdit = (EditText) findViewById(R.id.order_contact_phone2);
        myAddressEdit = (EditText) findViewById(R.id.order_contact_address);
        otherAddressEdit = (EditText) findViewById(R.id.order_contact_address2);
        loginView = findViewById(R.id.login);
        workTimeView = (TextView) findViewById(R.id.work_time);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);

        addImageButton.setOnClickListener(this);
        loginView.setOnClickListener(this);
        // Any saved state means the user was already editing, so the form must not be reset.
        firstCreate = savedInstanceState == null;
        if (savedInstanceState != null) {
            // These keys match the ones written in onSaveInstanceState.
            imagePaths = savedInstanceState.getStringArrayList("datas");
            photoFile = (File) savedInstanceState.getSerializable("file");
            description = savedInstanceState.getString("description");
        }
        // A fresh start, or saved state without a list, gets an empty list so later code never
        // sees null.
        if (imagePaths == null) {
            imagePaths = new ArrayList();
        }
        refreshImages();
        findViewById(R.id.commit).setOnClickListener(this);
        findViewById(R.id.dial).setOnClickListener(this);
        findViewById(R.id.my_mainten).setOnClickListener(this);
        findViewById(R.id.layout_panels1).setOnClickListener(this);
        findViewById(R.id.layout_panels2).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd("CreateMaintenActivity");
        PageTracker.onPause(this);
        // Captured here so that the setText in onResume restores what was typed rather than an
        // older value.
        description = descriptionEdit.getText().toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageStart("CreateMaintenActivity");
        PageTracker.onResume(this);
        NotificationHelper.cancelNotification(getApplicationContext(), 107);
        // Runs before the description is written back, so a fresh form shows the emptied
        // description.
        if (firstCreate) {
            createPopupMenu();
        }
        descriptionEdit.setText(description);
        String areaName = ShequApplication.getInstance().getGardenAreaName();
        // Without an area name the label is hidden rather than left empty.
        if (TextUtils.isEmpty(areaName)) {
            workTimeView.setVisibility(View.GONE);
        } else {
            workTimeView.setText(areaName);
            workTimeView.setVisibility(View.VISIBLE);
        }

        if (UserSession.isLoggedIn()) {
            loginView.setVisibility(View.GONE);
            // Re-applies the current contact choice, so after a return from login the user's own
            // phone is filled in; with no button checked (id -1), nothing changes.
            onCheckedChanged(radioGroup, radioGroup.getCheckedRadioButtonId());
        } else {
            loginView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the form to a new order: empty description and photos, the address filled from the
     * user's current house or cleared, submitting turned off, and a new startTime.
     */
    private void createPopupMenu() {
        firstCreate = false;
        description = "";
        descriptionEdit.setText(description);
        imagePaths.clear();
        submitting = false;
        String address = UserSession.getCurrentHouseValue();
        if (!TextUtils.isEmpty(address)) {
            myAddressEdit.setText(address);
        } else {
            myAddressEdit.setText("");
        }
        startTime = System.currentTimeMillis();
        refreshImages();
    }

    /**
     * Adds the picked paths after the existing ones, redraws the slots and posts message 0 to
     * handler.
     */
    private void addImages(ArrayList images) {
        imagePaths.addAll(images);
        refreshImages();
        handler.sendEmptyMessage(0);
    }

    /**
     * Empty paths are ignored; otherwise this works like addImages for a single path.
     */
    private void addImagePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            imagePaths.add(path);
            refreshImages();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The checks run in this order: something entered, logged in, no request already running, then
     * the phone and address of the chosen contact.
     */
    private void submit() {
        description = descriptionEdit.getText().toString().trim();
        // Either a photo or a non-blank description is enough; if both are missing, submission
        // stops here.
        if (imagePaths.size() == 0 && TextUtils.isEmpty(description)) {
            showToast(R.string.complete_mainten_data);
        } else if (!UserSession.isLoggedIn()) {
            startActivity(new Intent(CreateMaintenActivity.this, Login.class));
        } else if (submitting) {
            showToast(R.string.loading_create_mainten);
        } else {
            // The myself button selects the first phone and address fields; any other choice,
            // including none, uses the second pair.
            boolean useMyPhone = radioGroup.getCheckedRadioButtonId() == R.id.order_for_myself;
            String phone = null;
            String address = null;
            if (useMyPhone) {
                phone = myPhoneEdit.getText().toString().trim();
                address = myAddressEdit.getText().toString().trim();
            } else {
                phone = otherPhoneEdit.getText().toString().trim();
                address = otherAddressEdit.getText().toString().trim();
            }
            if (!StringFormatter.isValidLength(phone)) {
                showToast(R.string.complete_contact_phone);
                return;
            }
            if (TextUtils.isEmpty(address)) {
                showToast(R.string.complete_contact_address);
                return;
            }
            ShequApplication application = ShequApplication.getInstance();
            // The house fields carry the garden id as value, its city as hint and the typed
            // address as label; the request uses the value and the label.
            FormFields house = new FormFields();
            house.setValue(application.getGardenId());
            house.setHint(application.getGardenCity());
            house.setLabel(address);
            submitMaintenRequest(phone, house, useMyPhone);
        }
    }

    /**
     * Shows one slot per path and hides the rest, so paths beyond the slot count are not shown.
     * With 4 children there are 3 slots, and the add button disappears once 3 paths are present.
     */
    private void refreshImages() {
        // the last child of the container is the add button
        imageSlots = imageContainer.getChildCount() - 1;
        for (int i = 0; i < imageSlots; i++) {
            View view = imageContainer.getChildAt(i);
            if (i < imagePaths.size()) {
                DisplayImageOptions options = ShequApplication.getInstance().getAvatarOptions();
                view.setVisibility(View.VISIBLE);
                ImageViewHolder holder;
                // Reuses the holder kept in the view's tag if there is one.
                if (view.getTag() == null) {
                    holder = ImageViewHolder.bind(view);
                } else {
                    holder = (ImageViewHolder) view.getTag();
                }
                // The slot index on the image lets onClick tell DeleteImageActivity which photo
                // was tapped.
                holder.imageView.setTag(Integer.valueOf(i));
                ImageLoader.getInstance().displayImage(UrlUtils.toFileUrl((String) imagePaths.get(i)), holder.imageView, options);
                holder.imageView.setOnClickListener(this);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        if (imagePaths.size() < imageSlots) {
            addImageButton.setVisibility(View.VISIBLE);
        } else {
            addImageButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Keeps the first onResume after a result from resetting the form and dropping the new
        // photos, since the result arrives before onResume.
        firstCreate = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Code 1 is the camera capture started in onClick; photoFile was set just
                    // before it, or restored from the saved state if the activity was recreated.
                    addImagePath(photoFile.getAbsolutePath());
                    break;
                case 2:
                case 3:
                    // Codes 2 and 3 add the returned paths after the current ones.
                    addImages(data
                            .getStringArrayListExtra("result_datas"));
                    break;
                case 4:
                    ArrayList result = data
                            .getStringArrayListExtra("result_datas");
                    // Code 4 replaces the whole list with the returned paths.
                    imagePaths.clear();
                    addImages(result);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends only when the network is up; otherwise a toast is shown and submitting stays
     * unchanged.
     */
    private void submitMaintenRequest(String phone, FormFields house, boolean byMyself) {
        if(NetworkUtils.isNetworkAvailable(this)==true)
        {
            String userId = UserSession.getUserId();
            // Uses the description trimmed in submit and the address taken from the house label.
            AddMaintenOrderRequest request = new AddMaintenOrderRequest(UserSession.getSid(), house.getValue(), description, phone, house.getLabel(), null, imagePaths, byMyself);
            ResponseCallback callback = new CreateMaintenCallback(CreateMaintenActivity.this, byMyself, userId, house, startTime);
            new ApiResponseHandler(request, callback);
            // Set before the send, so a second tap on commit only shows a toast.
            submitting=true;
            showLoadingResource(R.string.loading_create_mainten);
            ApiClient.send(request);
        }
        else
        {
            showToast(R.string.errcode_network_unavailable);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Taken from the editor, with a guard for the case where the editor has not yet been
        // found.
        description = descriptionEdit == null ? null : descriptionEdit.getText().toString();
        outState.putStringArrayList("datas", imagePaths);
        outState.putSerializable("file", photoFile);
        outState.putString("description", description);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        hideKeyboard((EditText) null);
        switch (view.getId()) {
            case R.id.image:
                // The tag is the slot index set in refreshImages.
                int position = ((Integer) view
                        .getTag()).intValue();
                DeleteImageActivity.start(CreateMaintenActivity.this,
                        imagePaths, position);
                break;
            case R.id.dial:{
                // This activity is the dialog's listener, so its button is handled by
                // onClick(DialogInterface, int), which starts the call.
                showConfirmDialog(String.format(getString(R.string.format_dial_confirm),
                        (ShequApplication.getInstance().getGardenName())),  CreateMaintenActivity.this);
                break;
            }
            case R.id.my_mainten:
                if (UserSession.isLoggedIn())
                {
                    MyMaintenActivity.start(CreateMaintenActivity.this,
                            R.id.my_mainten_unfinish);
                }
                else
                {
                    startActivity(new Intent(CreateMaintenActivity.this, Login.class));
                }
                break;
            case R.id.login:
                startActivity(new Intent(CreateMaintenActivity.this, Login.class));
                break;
            case R.id.commit:
                submit();
                break;
            case R.id.image_add:
                if (imageDialog == null) {
                    // Created once and reused; this activity is passed as its click listener.
                    imageDialog = new CameraGalleryDialog(CreateMaintenActivity.this, this);
                }
                if (!submitting) {
                    imageDialog.show();
                }
                break;
            case R.id.camera:
                photoFile = null;
                // A new file is made for each capture, and request code 1 leads to addImagePath in
                // onActivityResult.
                photoFile = CameraFileUtil.createCameraFile();
                startActivityForResult(IntentUtils.createCaptureIntent(photoFile),
                        1);
                break;
            case R.id.gallery:
                // Asks only for the free slots: 3 slots with 1 photo allow 2 more.
                ChooseImageActivity.start2(CreateMaintenActivity.this, imageSlots
                        - imagePaths.size());
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reached from the dial confirmation shown in onClick.
        startActivity(IntentUtils.createCallIntent(ShequApplication.getInstance().getGardenName()));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.order_for_myself:
                // Ordering for oneself uses the logged-in user's phone, locked against editing;
                // the address is filled only when empty, so a typed address is kept.
                myPhoneEdit.setText(UserSession.getUserPhone());
                if(TextUtils.isEmpty(myAddressEdit.getText().toString())){
                    myAddressEdit.setText(UserSession.getCurrentHouseValue());
                }
                myPhoneEdit.setEnabled(false);
                myPhoneEdit.setVisibility(View.VISIBLE);
                myAddressEdit.setVisibility(View.VISIBLE);
                otherPhoneEdit.setVisibility(View.GONE);
                otherAddressEdit.setVisibility(View.GONE);
                break;
            case R.id.order_for_other:
                // Ordering for someone else swaps in the second phone and address fields, and the
                // contents of the first pair are kept.
                myPhoneEdit.setVisibility(View.GONE);
                myAddressEdit.setVisibility(View.GONE);
                otherPhoneEdit.setVisibility(View.VISIBLE);
                otherAddressEdit.setVisibility(View.VISIBLE);
                break;
        }
    }
}
