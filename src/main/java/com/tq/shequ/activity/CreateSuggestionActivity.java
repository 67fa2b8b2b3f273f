/*
 * Lets a user compose a suggestion from text, local images and a required type, then send it with
 * AddSuggestionRequest. Images come from the camera (request code 1) or the image chooser.
 * refreshImages draws them into fixed slots inside imageContainer, and DeleteImageActivity sends
 * back the surviving list, which replaces imagePaths. Suggestion types are fetched with
 * SuggestionTypeRequest, whose callback receives this activity, and the type section is redrawn
 * through updateLoadingState. The image list, camera file, open panel, type list and selected type
 * survive recreation through the saved-instance Bundle.
 */
package com.tq.shequ.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.utils.IntentUtils;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.AddSuggestionRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.SuggestionTypeRequest;
import com.tq.shequ.image.ChooseImageActivity;
import com.tq.shequ.image.DeleteImageActivity;
import com.tq.shequ.util.CameraFileUtil;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.CameraGalleryDialog;
import com.tq.ui.widget.badge.ButtonBadge;

import java.io.File;
import java.util.ArrayList;

public class CreateSuggestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Codes 2, 3 and 4 are matched in onActivityResult. 2 and 3 are handled alike and append
     * chooser results, while 4 replaces the whole list. The camera's code 1 has no constant.
     */
    private final static int RESULT_CHOOSE_PICTURE = 2;

    private final static int RESULT_DELETE_PICTURE = 4;

    private final static int REQUEST_CHOOSE_PICTURE = 3;

    private LinearLayout imageContainer;

    HorizontalScrollView scroller;

    private View imageAddView;

    private TextView pictureHint;

    private EditText contentEdit;

    private ImageView pictureButton;

    private ButtonBadge pictureCountBadge;

    View pictureLayout;

    /**
     * Holds either 0 or R.id.button_picture while the picture panel is open. It is saved under
     * "showing" so onCreate can reopen the panel.
     */
    private int currentPanel;

    // 需要显示的图片列表
    ArrayList imagePaths;

    /**
     * Target file of the pending camera capture. It is saved under "file" so the path is still
     * known if the activity is recreated while the camera is in front.
     */
    private File cameraFile;

    private CameraGalleryDialog pictureSelectPopup;

    /**
     * Sent message 0 after each image addition, once the slots have been redrawn.
     */
    Handler handler = new SuggestionScrollHandler(this);

    private CheckBox anonymousBox;

    /**
     * Number of image slots, recomputed by refreshImages as the container's child count minus one.
     * The gallery is told how many of these are still free.
     */
    int maxImageCount;

    // 是否正在操作
    boolean submitting;

    /**
     * True while the type request is in flight; updateLoadingState reads it to choose which of its
     * three views to show.
     */
    boolean loadingTypes;

    private View loadButton;

    private GridView gridView;

    private View loadingLayout;

    ArrayList typeList;

    /**
     * Must be non-empty before submitSuggestion will send anything.
     */
    String selectedTypeId;

    SuggestionTypeAdapter adapter;

    int imageWidth;

    /**
     * Maps imagePaths onto the first maxImageCount children of imageContainer and leaves the last
     * child untouched. For example, with five children and two paths, maxImageCount is 4. Slots 0
     * and 1 show images, slots 2 and 3 are hidden, and the hint reports 2 used and 2 remaining.
     */
    private void refreshImages() {
        maxImageCount = imageContainer.getChildCount() - 1;
        DisplayImageOptions displayOptions;
        for (int i = 0; i < maxImageCount; i++) {
            View view = imageContainer.getChildAt(i);
            if (i < imagePaths.size()) {
                displayOptions = ShequApplication.getInstance().getAvatarOptions();
                view.setVisibility(View.VISIBLE);
                // Reuses the holder kept in the view's tag, otherwise builds one from the view.
                SuggestionImageHolder holder = view.getTag() == null ? SuggestionImageHolder
                        .create(view) : (SuggestionImageHolder) view.getTag();
                // The slot index is stored on the image so onClick can tell DeleteImageActivity
                // which picture was tapped.
                holder.image.setTag(i);
                ImageLoader.getInstance().displayImage(UrlUtils.toFileUrl((String) imagePaths.get(i)), holder.image,
                        displayOptions);
                holder.image.setOnClickListener(this);
            } else {
                view.setVisibility(View.GONE);
            }
        }

        // Once every slot is filled the add view is hidden, so no further picks can be started.
        if (imagePaths.size() < maxImageCount) {
            imageAddView.setVisibility(View.VISIBLE);
            pictureHint.setText(getString(R.string.format_remain_picture, imagePaths.size(), maxImageCount
                    - imagePaths.size()));
        } else {
            pictureHint.setText(R.string.format_picture_over);
            imageAddView.setVisibility(View.GONE);
        }

        // The badge on the picture button shows the image count and is hidden when there are none.
        if (CollectionUtil.isEmpty(imagePaths)) {
            pictureCountBadge.hide();
        } else {
            pictureCountBadge.setText(String.valueOf(imagePaths.size()));
            pictureCountBadge.show();
        }
    }

    /**
     * Null or empty paths are dropped. Otherwise the path is appended, the slots are redrawn, and
     * then the handler is sent message 0.
     */
    private void addImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            imagePaths.add(path);
            refreshImages();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The remaining-slot limit is passed to the chooser in onClick rather than checked here.
     */
    private void addImages(ArrayList paths) {
        imagePaths.addAll(paths);
        refreshImages();
        handler.sendEmptyMessage(0);
    }

    /**
     * Opening the panel also hides the keyboard. currentPanel tracks the open state so it can be
     * saved and restored.
     */
    private void toggleImagePanel() {
        if (pictureLayout.getVisibility() == View.VISIBLE) {
            pictureLayout.setVisibility(View.GONE);
            currentPanel = 0;
        } else {
            currentPanel = R.id.button_picture;
            pictureLayout.setVisibility(View.VISIBLE);
            hideKeyboard(contentEdit);
        }
    }

    /**
     * Checks run in order: network, type chosen, text or at least one image, then no submission
     * already in flight. Only the first failing check shows its toast. The text is trimmed, so
     * whitespace alone counts as empty.
     */
    private void submitSuggestion() {
        String text = contentEdit.getText().toString().trim();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.errcode_network_unavailable);
            return;
        }

        if (TextUtils.isEmpty(selectedTypeId)) {
            showToast(R.string.complete_suggestion_type);
        } else if (TextUtils.isEmpty(text) && CollectionUtil.isEmpty(imagePaths)) {
            showToast(R.string.complete_suggestion_data);
        } else if (submitting) {
            showToast(R.string.loading_create_suggestion);
        } else {
            AddSuggestionRequest request = new AddSuggestionRequest(UserSession.getSid(), ShequApplication
                    .getInstance().getGardenId(), text, imagePaths, anonymousBox.isChecked(), null, selectedTypeId);
            // The handler is built around the request and SuggestionResultCallback before the
            // request is sent; no reference to it is kept here.
            new ApiResponseHandler(request, new SuggestionResultCallback(this));
            // Set before sending, so a second tap falls into the in-flight branch above.
            submitting = true;
            showLoadingResource(R.string.loading_create_suggestion);
            ApiClient.send(request);
        }
    }

    /**
     * Marks loading and shows the spinner before sending. When offline it only shows a toast and
     * leaves the type section as it is.
     */
    private void loadTypes() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.errcode_network_unavailable);
        } else {
            SuggestionTypeRequest request = new SuggestionTypeRequest();
            new ApiResponseHandler(request, new SuggestionTypesCallback(this));
            loadingTypes = true;
            updateLoadingState();
            ApiClient.send(request);
        }
    }

    /**
     * There are three states. While loading, only the spinner shows. After loading with no types,
     * the load button is offered as a retry. With types, the grid shows and the adapter is
     * refreshed.
     */
    final void updateLoadingState() {
        if (loadingTypes) {
            loadButton.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            if (CollectionUtil.isEmpty(typeList)) {
                loadButton.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            } else {
                loadButton.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so cancelling a picker leaves imagePaths unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1:
                // Code 1 comes from the camera branch of onClick. cameraFile may have been
                // restored from saved state in onCreate.
                addImage(cameraFile.getAbsolutePath());
                break;
            case RESULT_CHOOSE_PICTURE:
            case REQUEST_CHOOSE_PICTURE:
                addImages(data.getStringArrayListExtra("result_datas"));
                break;
            case RESULT_DELETE_PICTURE:
                // The delete screen returns the surviving paths, so the old list is cleared before
                // they are added back.
                imagePaths.clear();
                addImages(data.getStringArrayListExtra("result_datas"));
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_back:
            finish();
            break;

        // Sending needs a session; without one the login screen opens and the draft stays on
        // screen.
        case R.id.action_right:
            if (UserSession.isLoggedIn()) {
                submitSuggestion();
            } else {
                startActivity(new Intent(this, Login.class));
            }
            break;

        case R.id.image_add:
            // The dialog is created once and given this activity as its click listener, so its
            // camera and gallery ids arrive in this same switch.
            if (pictureSelectPopup == null) {
                pictureSelectPopup = new CameraGalleryDialog(this, this);
            }
            pictureSelectPopup.show();
            break;

        case R.id.camera:
            cameraFile = null;
            // Each capture gets a fresh file, whose path is read back under request code 1.
            cameraFile = CameraFileUtil.createCameraFile();
            startActivityForResult(IntentUtils.createCaptureIntent(cameraFile), 1);
            break;

        case R.id.gallery:
            // Passes the number of free slots; for example, 4 slots with 1 image already chosen
            // gives 3.
            ChooseImageActivity.start2(this, maxImageCount - imagePaths.size());
            break;

        case R.id.image:
            // The tag was set to the slot index in refreshImages.
            int index = (Integer) v.getTag();
            DeleteImageActivity.start(this, imagePaths, index);
            break;

        case R.id.button_picture:
            toggleImagePanel();
            break;

        // Tapping the text field closes the picture panel.
        case R.id.suggestion_content:
            pictureLayout.setVisibility(View.GONE);
            currentPanel = 0;
            break;

        case R.id.load_button:
            loadTypes();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_suggestion);
        TextView title = (TextView) findViewById(R.id.action_title);
        title.setText(R.string.tab_suggestion);
        Button sendButton = (Button) findViewById(R.id.action_right);
        sendButton.setText(R.string.send_data);

        imageContainer = (LinearLayout) findViewById(R.id.container);
        scroller = (HorizontalScrollView) findViewById(R.id.scroller);
        imageAddView = findViewById(R.id.image_add);
        pictureHint = (TextView) findViewById(R.id.picture_hint);

        contentEdit = (EditText) findViewById(R.id.suggestion_content);
        pictureButton = (ImageView) findViewById(R.id.button_picture);
        pictureCountBadge = new ButtonBadge(this, pictureButton);
        pictureLayout = findViewById(R.id.layout_picture);
        anonymousBox = (CheckBox) findViewById(R.id.anonymous);
        loadButton = findViewById(R.id.load_button);
        loadingLayout = findViewById(R.id.loading_layout);
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new SuggestionTypeAdapter(this);
        gridView.setAdapter(adapter);

        // type_list and selected_id are saved only when the type list was non-empty. Without them
        // selectedTypeId stays null and the types are fetched again below.
        if (savedInstanceState != null) {
            imagePaths = savedInstanceState.getStringArrayList("datas");
            cameraFile = (File) savedInstanceState.getSerializable("file");
            currentPanel = savedInstanceState.getInt("showing");
            selectedTypeId = savedInstanceState.getString("selected_id");
            if (savedInstanceState.containsKey("type_list")) {
                typeList = (ArrayList) savedInstanceState.getSerializable("type_list");
            }
        }

        // With no saved list under "datas" the list starts empty; refreshImages below needs it to
        // be non-null.
        if (imagePaths == null) {
            imagePaths = new ArrayList();
        }

        imageWidth = getResources().getDimensionPixelSize(R.dimen.layout_image_width2);

        refreshImages();

        findViewById(R.id.action_back).setOnClickListener(this);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this);
        imageAddView.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        loadButton.setOnClickListener(this);

        // Reopens the picture panel if it was open when state was saved.
        if (currentPanel == R.id.button_picture) {
            toggleImagePanel();
        }

        // Types restored from saved state are shown directly; otherwise they are requested.
        if (CollectionUtil.isEmpty(typeList)) {
            loadTypes();
        } else {
            updateLoadingState();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Page tracking is paired: onPause ends the page that onResume started.
     */
    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd("CreateSuggestionActivity");
        PageTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart("CreateSuggestionActivity");
        PageTracker.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList("datas", imagePaths);
        outState.putInt("showing", currentPanel);
        outState.putSerializable("file", cameraFile);
        // The selected type is stored only together with a non-empty type list, matching the
        // restore logic in onCreate.
        if (!CollectionUtil.isEmpty(typeList)) {
            outState.putSerializable("type_list", typeList);
            outState.putString("selected_id", selectedTypeId);
        }
        super.onSaveInstanceState(outState);
    }
}
