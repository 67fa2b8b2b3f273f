/*
 * Shows the topics of one group in the current garden in a pull-to-refresh list. A header panel
 * asks a logged-in user for a missing nickname or photo, and a footer shows while the next page
 * loads. Pull-down and the first resume request a fresh page, while reaching the last row requests
 * the page keyed by the last topic's modification time. The loading flag keeps to one list request
 * at a time, and uploading does the same for profile changes, whose results go to separate
 * callback objects holding this activity. Garden, group, topics, refresh time and mode, and the
 * photo file survive recreation through the saved state.
 */
package com.tq.shequ.activity.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.utils.NetworkUtils;
import com.tq.utils.PickerListener;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ChangeUserInfoRequest;
import com.tq.shequ.api.NoteTopicListRequest;
import com.tq.shequ.model.Topic;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.view.PhotoSourceDialog;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.io.File;
import java.util.ArrayList;

public class TopicListActivity extends BaseTitleActivity implements View.OnClickListener,
        OnLastItemVisibleListener, OnRefreshListener2 {

    /**
     * KEY_GROUP_ID and KEY_GROUP_NAME are used both as intent extras by start and as saved-state
     * keys.
     */
    private static final String KEY_GARDEN_ID = "topic_garden_id";
    private static final String KEY_GROUP_ID = "topic_group_id";
    private static final String KEY_GROUP_NAME = "topic_group_name";
    private static final String KEY_REFRESH_TIME = "topic_refresh_time";
    private static final String KEY_REFRESH_MODE = "topic_refresh_mode";
    private static final String KEY_TOPIC_LIST = "topic_list";
    private static final String KEY_FILE = "file";

    private RefreshableListView refreshList;
    private ListView listView;
    TopicListAdapter adapter;
    private String gardenId;
    String groupId;
    private String groupName;
    private View errorView;
    private TextView errorText;
    private View loadingFooter;

    ArrayList<Topic> topics;
    boolean loading = false;
    /**
     * A refreshTime of 0 means no load is recorded: onResume then loads the first page, and
     * updateLastUpdated clears the label.
     */
    long refreshTime;
    /**
     * onLastItemVisible loads more only when this equals 3; restoreState resets it to 1 when the
     * group changes.
     */
    int refreshMode;

    private View panels;
    private View photoHint;
    EditText nickEdit;
    private TextView commitButton;
    private PhotoSourceDialog photoPicker;
    /**
     * Camera target file, created on demand by TopicListPhotoCallback and kept in the saved state.
     */
    File photoFile;
    /**
     * True while a nickname or photo change is in flight. It blocks new changes, and updatePanels
     * disables the field and button while it is set.
     */
    boolean uploading;
    //-- image变量
    // 横向缩略图的宽度
    int itemWidth;
    //-- image变量

    ArrayList imageViewPool;
    /**
     * Receives picked or captured photos and passes them to uploadPhoto.
     */
    private PickerListener photoCallback = new TopicListPhotoCallback(this);

    /**
     * Opens the list for a group; the id selects which topics load and the name becomes the title.
     */
    public static void start(Activity activity, String groupId, String groupName) {
        Intent intent = new Intent(activity, TopicListActivity.class);
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_GROUP_NAME, groupName);
        activity.startActivity(intent);
    }

    /**
     * Saved state takes priority over the intent. From the intent, the topics, loading flag,
     * refresh time and mode are reset only when the app's garden or the requested group differs
     * from the stored one. The group name is always taken from the intent.
     */
    private void restoreState(Intent intent, Bundle b) {
        Bundle args = intent == null ? null : intent.getExtras();
        if (null != b) {
            gardenId = b.getString(KEY_GARDEN_ID);
            groupId = b.getString(KEY_GROUP_ID);
            groupName = b.getString(KEY_GROUP_NAME);
            topics = (ArrayList) b.getSerializable(KEY_TOPIC_LIST);
            refreshTime = b.getLong(KEY_REFRESH_TIME);
            refreshMode = b.getInt(KEY_REFRESH_MODE);
            photoFile = (File) b.getSerializable(KEY_FILE);
        } else if (null != args && args.containsKey(KEY_GROUP_ID)) {
            String garden = ShequApplication.getInstance().getGardenId();
            String group = args.getString(KEY_GROUP_ID);
            if (!garden.equals(gardenId) || !group.equals(groupId)) {
                gardenId = garden;
                groupId = group;
                loading = false;
                if (null != topics) {
                    topics.clear();
                }
                refreshTime = 0;
                refreshMode = 1;
            }

            groupName = args.getString(KEY_GROUP_NAME);
        }
    }

    /**
     * Sends a ChangeUserInfoRequest that carries only the bitmap. A null bitmap, or a call while
     * another change is running, does nothing. The response handler is attached before uploading
     * is set and the panel is updated, and the request is sent last.
     */
    void uploadPhoto(Bitmap bitmap) {
        if (null != bitmap && !uploading) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                String sid = UserSession.getSid();
                ChangeUserInfoRequest request = new ChangeUserInfoRequest(sid, null, bitmap);
                new ApiResponseHandler(request, new TopicDetailCallback(this, sid));
                uploading = true;
                updatePanels();
                showLoadingResource(R.string.loading_upload_photo);
                ApiClient.send(request);
            } else {
                showToast(R.string.errcode_network_unavailable);
            }
        }
    }

    private void loadTopics(String garden, String group, boolean more) {
        // Does nothing without a garden id or while a request is running. With more set, the last
        // topic's modification time is sent as the cursor, so topics must hold at least one item.
        // Otherwise the date is null and a first page of 20 is requested.
        if (!TextUtils.isEmpty(garden) && !loading) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                String date = null;
                if (more) {
                    date = DateFormatUtil.formatCompactDateTime(topics.get(topics.size()
                            - 1).getLastModified());
                }

                final NoteTopicListRequest request = new NoteTopicListRequest(garden, group, 20, date, null);
                new ApiResponseHandler(request, new TopicListLoadCallback(this, garden, group, more));
                loading = true;
                ApiClient.send(request);
            } else {
                showToast(R.string.errcode_network_unavailable);
                // No request is sent offline, so the spinner and footer are reset here.
                finishRefreshing();
            }
        }
    }

    /**
     * Sends only the nickname, and only when it is not empty, differs from the session's nickname
     * and no other change is running.
     */
    private void updateNick(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (!name.equals(UserSession.getUserNick()) && !uploading) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    String sid = UserSession.getSid();
                    ChangeUserInfoRequest request = new ChangeUserInfoRequest(sid, name, null);
                    new ApiResponseHandler(request, new UserActionCallback(this, sid, name));
                    uploading = true;
                    updatePanels();
                    showLoadingResource(R.string.loading_update_nick);
                    ApiClient.send(request);
                } else {
                    showToast(R.string.errcode_network_unavailable);
                }
            }
        }
    }

    private View createLoadMoreView() {
        View footer = LayoutInflater.from(this).inflate(R.layout.load_more, null);
        loadingFooter = footer.findViewById(R.id.loading_layout);
        loadingFooter.setVisibility(View.GONE);

        return footer;
    }

    private View createPanelsView() {
        View header = LayoutInflater.from(this).inflate(R.layout.layout_panels, null);
        panels = header.findViewById(R.id.panels);
        commitButton = (TextView) header.findViewById(R.id.commit);
        photoHint = header.findViewById(R.id.photo_hint);
        nickEdit = (EditText) header.findViewById(R.id.nick);
        commitButton.setOnClickListener(this);

        return header;
    }

    /**
     * Logged in without a nickname shows the nickname field; with a nickname but no head image it
     * shows the photo hint; any other case hides the panel.
     */
    final void updatePanels() {
        if (UserSession.isLoggedIn()) {
            if (TextUtils.isEmpty(UserSession.getUserNick())) {
                panels.setVisibility(View.VISIBLE);
                photoHint.setVisibility(View.GONE);
                nickEdit.setVisibility(View.VISIBLE);
                commitButton.setText(R.string.commit);
            } else if (TextUtils.isEmpty(UserSession.getUserHead())) {
                panels.setVisibility(View.VISIBLE);
                photoHint.setVisibility(View.VISIBLE);
                nickEdit.setVisibility(View.GONE);
                commitButton.setText(R.string.set_photo);
            } else {
                panels.setVisibility(View.GONE);
            }
        } else {
            panels.setVisibility(View.GONE);
        }

        if (uploading) {
            nickEdit.setEnabled(false);
            commitButton.setEnabled(false);
        } else {
            nickEdit.setEnabled(true);
            commitButton.setEnabled(true);
        }
    }

    /**
     * Sets refresh mode to DISABLED while the next page loads, shows the footer spinner and
     * selects the last topic row.
     */
    private void showFooterLoading() {
        refreshList.setMode(RefreshMode.DISABLED);
        loadingFooter.setVisibility(View.VISIBLE);
        refreshList.getRefreshableView().setSelection(topics.size() - 1);
    }

    /**
     * Restores pull-down mode and puts the list into its refreshing state for the load onResume
     * starts next.
     */
    private void stopFooterLoading() {
        refreshList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        refreshList.setRefreshing();
        loadingFooter.setVisibility(View.GONE);
    }

    /**
     * Ends the refresh animation, restores pull-down mode and hides the footer; used when a load
     * cannot start or none is running on resume.
     */
    final void finishRefreshing() {
        refreshList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        refreshList.onRefreshComplete();
        loadingFooter.setVisibility(View.GONE);
    }

    /**
     * The network error text wins when offline with no topics. The "no data" text shows only for
     * an empty list once loading has stopped. Otherwise the empty view is removed, so nothing
     * covers the list during the first load. The error layout is inflated once and then reused.
     */
    final void updateEmptyView() {
        if (null != refreshList) {
            String text = null;
            if (!NetworkUtils.isNetworkAvailable(this) && CollectionUtil.isEmpty(topics)) {
                text = getString(R.string.errcode_network_unavailable);
            } else if (CollectionUtil.isEmpty(topics) && !loading) {
                text = getString(R.string.no_data);
            }

            if (TextUtils.isEmpty(text)) {
                refreshList.setEmptyView(null);
            } else if (null == errorView) {
                errorView = LayoutInflater.from(this).inflate(R.layout.error_layout, null);
                errorText = (TextView) errorView.findViewById(R.id.error_text);
                errorText.setText(text);
                refreshList.setEmptyView(errorView);
            } else {
                errorText.setText(text);
                refreshList.setEmptyView(errorView);
            }
        }
    }

    final void updateLastUpdated() {
        if (null != refreshList) {
            if (refreshTime > 0) {
                refreshList.setLastUpdatedLabel(DateFormatUtil.formatLastRefresh(this, refreshTime));
            } else {
                refreshList.setLastUpdatedLabel(null);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(RefreshView refreshView) {
        loadTopics(gardenId, groupId, false);
    }

    @Override
    public void onPullUpToRefresh(RefreshView refreshView) {
    }

    @Override
    public void onLastItemVisible() {
        // Loads the next page only when refreshMode is 3 and no request is running.
        if (refreshMode == 3 && !loading) {
            showFooterLoading();
            loadTopics(gardenId, groupId, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // If no dialog exists in this instance, one is built with photoCallback, so the camera or
        // gallery result still reaches uploadPhoto.
        if (null != photoPicker) {
            photoPicker.onActivityResult(requestCode, resultCode, intent);
        } else {
            photoPicker = new PhotoSourceDialog(this, photoCallback);
            photoPicker.onActivityResult(requestCode, resultCode, intent);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        hideKeyboard(nickEdit);
        switch (view.getId()) {
            case R.id.commit:
                if (uploading) {
                    showToast(R.string.wait_for_remote_finish);
                } else {
                    // The commit button follows what updatePanels shows: with the photo hint
                    // visible it opens the picker, and with the nickname field visible it submits
                    // the trimmed nickname.
                    if (photoHint.getVisibility() == View.VISIBLE) {
                        if (null == photoPicker) {
                            photoPicker = new PhotoSourceDialog(this);
                        }
                        photoPicker.show(photoCallback);
                    } else if (nickEdit.getVisibility() == View.VISIBLE) {
                        updateNick(nickEdit.getText().toString().trim());
                    }
                }
                break;
            case R.id.action_edit:
                // Users with the feature disabled get a toast instead of the create screen.
                if (UserSession.isFeatureDisabled()) {
                    showToast(R.string.topic_create_denied);
                } else {
                    CreateTopicActivity.start(this, groupId);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_topic_list);
        // After the title, itemWidth is set to a third of the screen width less two default
        // spacings and two image margins; with 1080, 60 and 30 that is 330.
        setTitle(R.string.topic_list);
        // 图片宽度设置
        itemWidth = (getResources().getDisplayMetrics().widthPixels
                - getResources().getDimensionPixelSize(R.dimen.default_spacing) * 2
                - getResources().getDimensionPixelSize(R.dimen.image_default_margin) * 2)
                / 3;
        imageViewPool = new ArrayList();
        // 显示加号小图标
        this.findViewById(R.id.action_edit).setVisibility(View.VISIBLE);
        // 小图标加监听
        this.findViewById(R.id.action_edit).setOnClickListener(this);
        // Must run before setTitleText, which shows the restored or passed group name.
        restoreState(getIntent(), b);
        super.setTitleText(groupName);
        // 查询刷新列表
        this.refreshList = (RefreshableListView) this.findViewById(R.id.pull_refresh_list);
        this.listView = this.refreshList.getRefreshableView();
        // 模式设置
        this.refreshList.setMode(RefreshMode.BOTH);
        this.refreshList.setOnRefreshListener(this);
        // 隐藏滑动条箭头
        this.refreshList.setShowIndicator(false);
        // 列表加内容
        adapter = new TopicListAdapter(this);
        // Header and footer are added before setAdapter, since older Android versions reject them
        // after an adapter is set.
        this.listView.addHeaderView(createPanelsView());
        this.listView.addFooterView(createLoadMoreView());
        this.listView.setAdapter(adapter);
        this.refreshList.setOnLastItemVisibleListener(this);
        // With false and true, image loading pauses during flings but not during touch scrolling.
        this.refreshList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        updateEmptyView();
        updateLastUpdated();
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd("TopicListActivity");
        PageTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageStart("TopicListActivity");
        PageTracker.onResume(this);
        // No load is running, so any leftover refresh state is cleared.
        if (!loading) {
            finishRefreshing();
        }
        updatePanels();

        // Until a load is recorded, every resume starts the first page again.
        if (refreshTime <= 0 && !loading) {
            stopFooterLoading();
            loadTopics(gardenId, groupId, false);
        }

        updateEmptyView();
        updateLastUpdated();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putString(KEY_GARDEN_ID, gardenId);
        b.putString(KEY_GROUP_ID, groupId);
        b.putString(KEY_GROUP_NAME, groupName);
        b.putLong(KEY_REFRESH_TIME, refreshTime);
        b.putInt(KEY_REFRESH_MODE, refreshMode);
        b.putSerializable(KEY_FILE, photoFile);

        // An empty list is not saved, so restoring then yields null topics.
        if (!CollectionUtil.isEmpty(topics)) {
            b.putSerializable(KEY_TOPIC_LIST, topics);
        }
    }

}
