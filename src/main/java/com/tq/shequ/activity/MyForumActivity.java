/*
 * Shows the signed-in user's own forum topics and replies as two pull-to-refresh lists on one
 * screen, switched by a radio group so that one list is visible at a time. onCreate fills both
 * lists, their last-refresh times and their modes from per-user caches, builds the two list views
 * and sets a one-shot refreshMode. onResume then re-applies the selected tab, which may start a
 * network load when the data is stale. Requests go out through ApiClient with callback objects
 * built from this activity, and the topicLoading and replyLoading flags are set before each send
 * and checked before an automatic reload. The selected tab survives recreation through saved state
 * and the "current_id" intent extra.
 */
package com.tq.shequ.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.MyNoteReplysRequest;
import com.tq.shequ.api.MyNoteTopicsRequest;
import com.tq.shequ.model.CommunityNote;
import com.tq.shequ.model.Topic;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

public class MyForumActivity extends BaseTitleActivity implements
    View.OnClickListener, OnRefreshListener2
{



    /**
     * Kept in sync with currentTabId by createPopupMenu, which checks the matching button.
     */
    private RadioGroup tabGroup;


    /**
     * Topic list; its footer holds topicLoadingView, shown only while a next page loads.
     */
    RefreshableListView topicListView;



    RefreshableListView replyListView;



    /**
     * Taken from the topic cache in onCreate; when loading more, the last item's id is sent as the
     * paging cursor.
     */
    ArrayList< Topic > topicList;


    /**
     * Taken from the reply cache in onCreate; when loading more, the last item's note id is sent
     * as the paging cursor.
     */
    ArrayList< CommunityNote > replyList;

    MyTopicAdapter topicAdapter;

    MyReplyAdapter replyAdapter;



    private View topicErrorLayout;


    private TextView topicErrorText;



    private View replyErrorLayout;


    private TextView replyErrorText;



    /**
     * Set to true just before a topic request is sent; while true, showTopics skips its automatic
     * reload and the empty view does not say "no data".
     */
    boolean topicLoading = false;


    boolean replyLoading = false;

    /**
     * Resource id of the selected tab button; restoreCurrentTab replaces 0 with R.id.my_topic.
     */
    private int currentTabId;

    private View topicLoadingView;


    private View replyLoadingView;


    int topicState;


    int replyState;

    // 0: 不刷新, 1: 数据过期时刷新, 2: 总是刷新
    private int refreshMode;



    /**
     * Cached time of the last topic refresh; a value above 0 is shown as the list's label, and
     * under refreshMode 1 it is passed to TimeoutChecker to decide on a reload.
     */
    long topicLastUpdated;


    long replyLastUpdated;

    /**
     * Width of one thumbnail when three fit across the screen, computed in onCreate.
     */
    int imageSize;

    ArrayList imageList;

    /**
     * Checks the radio button of currentTabId and shows the matching list with the pending
     * refreshMode; any id other than R.id.my_reply shows topics. onResume calls this, so it runs
     * after both onCreate and onNewIntent.
     */
    private void createPopupMenu()
    {
        tabGroup.check( currentTabId );
        if ( currentTabId == R.id.my_reply ) {
            showReplies( refreshMode );
        } else {
            showTopics( refreshMode );
        }
    }

    /**
     * Shows the topic list, hides the reply list, reloads the first page when refreshMode asks for
     * it and no topic request is marked loading, then updates the empty view, the label and the
     * adapter.
     */
    private void showTopics( int refreshMode )
    {
        currentTabId = R.id.my_topic;

        // 切换到我的话题列表

        replyListView.setVisibility( View.GONE );

        topicListView.setVisibility( View.VISIBLE );

        // && binds tighter than ||, so this reads mode 2, or mode 1 with an expired time; mode 0
        // never loads.
        boolean needLoad = refreshMode == 2
                || refreshMode == 1 && TimeoutChecker.isTimeExpired( topicLastUpdated );

        if ( needLoad && ! topicLoading ) {
            // 查询列表
            finishTopicRefresh( false );
            // finishTopicRefresh(false) first puts the topic list into its refreshing state, so
            // the header shows while the request runs.
            requestTopics( false );
        }

        // 刷新视图
        updateTopicEmptyView();
        updateTopicLastUpdated();
        topicAdapter.notifyDataSetChanged();

        // The parameter shadows the field; resetting the field to 0 means a later onResume shows
        // this tab without forcing another reload.
        this.refreshMode = 0;

    }



    @Override
    protected boolean requiresLogin()
    {
        return true;
    }



    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // restoreCurrentTab runs before the lists exist because it only sets currentTabId; the tab
        // is applied later in onResume.
        setContentView( R.layout.activity_myforum );
        super.setTitle( R.string.my_forum );
        restoreCurrentTab( getIntent(), savedInstanceState );
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen width minus four secondary spacings and two image margins, split three ways with
        // integer division; for example 1080 px with 10 px spacing and 15 px margin gives (1080 -
        // 40 - 30) / 3 = 336 px.
        imageSize = ( metrics.widthPixels - getResources().getDimensionPixelSize( R.dimen.default_spacing_secondary ) * 4 - getResources()
            .getDimensionPixelSize( R.dimen.image_default_margin ) * 2 ) / 3;
        imageList = new ArrayList();


        // Both caches are read before the list views and adapters are built.
        PrefsListCache listCache = UserSession.getMyTopicData();

        topicList = listCache.getItems();

        topicLastUpdated = listCache.getLastRefresh();

        // The cache's mode value is kept as the topic state.
        topicState = listCache.getMode();

        PrefsListCache replyCache = UserSession.getMyReplyData();
        replyList  = replyCache.getItems();
        replyLastUpdated = replyCache.getLastRefresh();
        replyState = replyCache.getMode();
        tabGroup = (RadioGroup) findViewById( R.id.radio_group );

        findViewById( R.id.my_topic ).setOnClickListener( this );

        findViewById( R.id.my_reply ).setOnClickListener( this );

        initTopicList();

        initReplyList();


        // A fresh launch reloads only stale data (mode 1); after recreation the saved data is
        // shown without a reload (mode 0).
        refreshMode = savedInstanceState == null ? 1 : 0;
    }

    /**
     * The tab id passed here is read back by restoreCurrentTab under the same key.
     */
    public static void start( Activity activity , int currentId )
    {
        Intent intent = new Intent( activity, MyForumActivity.class );
        intent.putExtra( "current_id", currentId );
        activity.startActivity( intent );
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );

        // Mode 2 makes the next onResume always reload the selected tab.
        refreshMode = 2;
        // If the new intent has no "current_id" extra, the current tab is kept.
        restoreCurrentTab( intent, null );

    }

    /**
     * A saved state bundle wins over intent extras; if neither gives a nonzero id, the topics tab
     * is used. For example, a saved bundle without the key gives getInt 0, which becomes
     * R.id.my_topic.
     */
    private void restoreCurrentTab( Intent intent, Bundle savedInstanceState )
    {
        Bundle bundle = intent == null ? null : intent.getExtras();

        if ( savedInstanceState != null ) {
            currentTabId = savedInstanceState.getInt( "current_id" );
        } else if ( bundle != null && bundle.containsKey( "current_id" ) ) {

            currentTabId = bundle.getInt( "current_id" );

        }
        if(currentTabId == 0){
            currentTabId = R.id.my_topic;
        }

    }




    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // Same key as the intent extra, so restoreCurrentTab reads either source the same way.
        outState.putInt( "current_id", currentTabId );

    }

    /**
     * Any view other than topicListView is treated as the reply list; both reload from the first
     * page without checking the loading flags.
     */
    @Override
    public void onPullDownToRefresh( RefreshView refreshView )
    {
        // 刷新
        if ( refreshView == topicListView ) {
            requestTopics( false );
        } else {
            requestReplies( false );
        }

    }

    /**
     * Both lists stay in pull-down mode only; further pages are loaded by the last-item-visible
     * listeners.
     */
    @Override
    public void onPullUpToRefresh( RefreshView refreshView )
    {

    }

    /**
     * Requests 10 topics per page; the cursor is null for the first page or the last topic's id
     * when loading more, so loading more needs a non-empty topicList.
     */
    void requestTopics( final boolean isLoadingMore )
    {
        if ( NetworkUtils.isNetworkAvailable( this ) ) {
            String from = isLoadingMore ? topicList.get( topicList.size() - 1 ).getId() : null;

            String sid = UserSession.getSid();
            MyNoteTopicsRequest request = new MyNoteTopicsRequest( sid, 10, from );

            // The handler pairs the request with a callback given this activity, the session id
            // and isLoadingMore.
            new ApiResponseHandler( request, new MyForumReplyCallback( this, sid, isLoadingMore ) );

            topicLoading = true;

            ApiClient.send( request );

        } else {
            showToast( R.string.errcode_network_unavailable );
            // finishReplyRefresh(false) ends the topic list's refresh state and hides its footer.
            finishReplyRefresh( false );
        }

    }

    /**
     * Reply counterpart of requestTopics: 10 per page, with the last reply's note id as the cursor
     * when loading more.
     */
    void requestReplies( final boolean isLoadingMore )
    {
        if ( NetworkUtils.isNetworkAvailable( this ) ) {
            String from = isLoadingMore ? replyList.get( replyList.size() - 1 ).getNoteId() : null;

            String sid = UserSession.getSid();
            MyNoteReplysRequest request = new MyNoteReplysRequest( sid, 10, from );

            new ApiResponseHandler( request, new MyForumTopicCallback( this, sid, isLoadingMore ) );

            replyLoading = true;

            ApiClient.send( request );

          } else {
            showToast( R.string.errcode_network_unavailable );
            // With true, the reply list's refresh state ends and its footer is hidden.
            finishReplyRefresh( true );
        }


    }

    private void initTopicList()
    {
        topicListView = (RefreshableListView) findViewById( R.id.pull_refresh_list1 );

        topicListView.setShowIndicator( false );

        topicListView.setMode( RefreshMode.PULL_DOWN_TO_REFRESH );

        ListView listView = (ListView) topicListView.getRefreshableView();
        // The footer is inflated with no parent and added before setAdapter; its loading layout
        // starts hidden.
        View loadingFooterView = LayoutInflater.from( this ).inflate( R.layout.load_more, null );
        topicLoadingView = loadingFooterView.findViewById( R.id.loading_layout );
        topicLoadingView.setVisibility( View.GONE );

        listView.addFooterView( loadingFooterView );

        topicAdapter = new MyTopicAdapter( this );
        listView.setAdapter( topicAdapter );
        // Universal Image Loader pauses loading during a fling but not during a normal scroll.
        topicListView.setOnScrollListener( new PauseOnScrollListener( ImageLoader.getInstance(), false, true ) );

        topicListView.setOnRefreshListener( this );

        // Reaching the last row triggers this listener, which is given this activity.
        topicListView.setOnLastItemVisibleListener( new MyForumLoadMoreListener(this) );
    }

    private void initReplyList()
    {
        // Built like the topic list, but with no pause-on-scroll listener.
        replyListView = (RefreshableListView) findViewById( R.id.pull_refresh_list2 );

        replyListView.setShowIndicator( false );

        replyListView.setMode( RefreshMode.PULL_DOWN_TO_REFRESH );

        ListView listView = (ListView) replyListView.getRefreshableView();
        View loadingFooterView = LayoutInflater.from( this ).inflate( R.layout.load_more, null );
        replyLoadingView = loadingFooterView.findViewById( R.id.loading_layout );
        replyLoadingView.setVisibility( View.GONE );

        listView.addFooterView( loadingFooterView );

        replyAdapter = new MyReplyAdapter( this );
        listView.setAdapter( replyAdapter );

        replyListView.setOnRefreshListener( this );

        replyListView.setOnLastItemVisibleListener( new MyForumTopicLoadMoreListener( this ) );
    }


    /**
     * Reply counterpart of showTopics, using replyLastUpdated and replyLoading.
     */
    private void showReplies( int refreshMode )
    {
        currentTabId = R.id.my_reply;

        // 切换到我的回复列表
        replyListView.setVisibility( View.VISIBLE );

        topicListView.setVisibility( View.GONE );

        boolean needLoad = refreshMode == 2
                || refreshMode == 1 && TimeoutChecker.isTimeExpired( replyLastUpdated );

        if ( needLoad && ! replyLoading ) {
            // 查询列表
            finishTopicRefresh( true );
            requestReplies( false );
        }

        // 刷新视图
        updateReplyEmptyView();
        updateReplyLastUpdated();
        replyAdapter.notifyDataSetChanged();

        this.refreshMode = 0;

    }



    @Override
    public void onClick( View view )
    {

        switch ( view.getId() ) {

            case R.id.my_topic:

                // Tapping the tab that is already selected does nothing; switching reloads only
                // when the data is stale (mode 1).
                if ( currentTabId != R.id.my_topic ) {
                    showTopics( 1 );
                }

                break;

            case R.id.my_reply:

                if ( currentTabId != R.id.my_reply ) {
                    showReplies( 1 );
                }

                break;

        }
    }



    /**
     * The flag picks the reply list (true) or the topic list (false); pull refresh is disabled and
     * the footer shown while a next page loads, then the view scrolls to the last data row, index
     * 9 for 10 items.
     */
    void updateTopicLoadMore( boolean isReplyList )
    {

        if ( isReplyList ) {
            replyListView.setMode( RefreshMode.DISABLED );

            replyLoadingView.setVisibility( View.VISIBLE );

            ( (ListView) replyListView.getRefreshableView() ).setSelection( replyList.size() - 1 );
        } else {
            topicListView.setMode( RefreshMode.DISABLED );

            topicLoadingView.setVisibility( View.VISIBLE );

            ( (ListView) topicListView.getRefreshableView() ).setSelection( topicList.size() - 1 );
        }

    }

    /**
     * The flag picks the list as in updateTopicLoadMore; it restores pull-down mode, shows the
     * refreshing header and hides the footer.
     */
    private void finishTopicRefresh( boolean isReplyList )
    {
        if ( isReplyList ) {
            replyListView.setMode( RefreshMode.PULL_DOWN_TO_REFRESH );

            replyListView.setRefreshing();

            replyLoadingView.setVisibility( View.GONE );
        } else {
            topicListView.setMode( RefreshMode.PULL_DOWN_TO_REFRESH );

            topicListView.setRefreshing();

            topicLoadingView.setVisibility( View.GONE );
        }

    }

    /**
     * An empty list offline shows the network message even while loading; an empty list online
     * shows "no data" only when no request is marked loading; otherwise the empty view is cleared.
     * The error layout is inflated once and reused.
     */
    final void updateTopicEmptyView()
    {
        if ( topicListView != null ) {
            // 更新在列表为空的时候显示的提示
            String errorMessage = null;

            if ( ! NetworkUtils.isNetworkAvailable( this ) && CollectionUtil.isEmpty( topicList ) ) {
                errorMessage = getString( R.string.errcode_network_unavailable );
            } else if ( CollectionUtil.isEmpty( topicList ) && ! topicLoading ) {
                errorMessage = getString( R.string.no_data );
            }

            if ( TextUtils.isEmpty( errorMessage ) ) {
                topicListView.setEmptyView( null );
            } else if ( topicErrorLayout == null ) {
                topicErrorLayout = LayoutInflater.from( this ).inflate( R.layout.error_layout, null );
                topicErrorText = (TextView) topicErrorLayout.findViewById( R.id.error_text );
                topicErrorText.setText( errorMessage );
                topicListView.setEmptyView( topicErrorLayout );
            } else {
                topicErrorText.setText( errorMessage );
                topicListView.setEmptyView( topicErrorLayout );
            }
        }

    }

    final void updateTopicLastUpdated()
    {
        // Null until initTopicList has run.
        if ( topicListView != null ) {
            // 设置上次刷新时间
            if ( topicLastUpdated > 0 ) {
                topicListView.setLastUpdatedLabel( DateFormatUtil.formatLastRefresh( this, topicLastUpdated ) );
            } else {
                topicListView.setLastUpdatedLabel( null );
            }
        }

    }

    /**
     * Ends the refresh for the chosen list and restores the pull-down mode that
     * updateTopicLoadMore disables.
     */
    void finishReplyRefresh( boolean isReplyList )
    {
        if ( isReplyList ) {
            replyListView.setMode( RefreshMode.PULL_DOWN_TO_REFRESH );

            replyListView.onRefreshComplete();

            replyLoadingView.setVisibility( View.GONE );
        } else {
            topicListView.setMode( RefreshMode.PULL_DOWN_TO_REFRESH );

            topicListView.onRefreshComplete();

            topicLoadingView.setVisibility( View.GONE );
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        PageTracker.onPageStart("MyForumActivity");
        PageTracker.onResume( this );
        // Any leftover refresh header is cleared before createPopupMenu, so a refresh that
        // createPopupMenu starts right after is not cancelled.
        if ( ! topicLoading ) {
            topicListView.onRefreshComplete();
        }

        if ( ! replyLoading ) {
            replyListView.onRefreshComplete();
        }

        createPopupMenu();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with onPageStart in onResume under the same page name.
        PageTracker.onPageEnd("MyForumActivity");
        PageTracker.onPause( this );
    }

    /**
     * Reply counterpart of updateTopicEmptyView, using its own lazily inflated error layout.
     */
    final void updateReplyEmptyView()
    {
        if ( replyListView != null ) {
            // 更新在列表为空的时候显示的提示
            String errorMessage = null;

            if ( ! NetworkUtils.isNetworkAvailable( this ) && CollectionUtil.isEmpty( replyList ) ) {
                errorMessage = getString( R.string.errcode_network_unavailable );
            } else if ( CollectionUtil.isEmpty( replyList ) && ! replyLoading ) {
                errorMessage = getString( R.string.no_data );
            }

            if ( TextUtils.isEmpty( errorMessage ) ) {
                replyListView.setEmptyView( null );
            } else if ( replyErrorLayout == null ) {
                replyErrorLayout = LayoutInflater.from( this ).inflate( R.layout.error_layout, null );
                replyErrorText = (TextView) replyErrorLayout.findViewById( R.id.error_text );
                replyErrorText.setText( errorMessage );
                replyListView.setEmptyView( replyErrorLayout );
            } else {
                replyErrorText.setText( errorMessage );
                replyListView.setEmptyView( replyErrorLayout );
            }
        }

    }

    /**
     * Reply counterpart of updateTopicLastUpdated.
     */
    final void updateReplyLastUpdated()
    {
        if ( replyListView != null ) {
            if ( replyLastUpdated > 0 ) {
                replyListView.setLastUpdatedLabel( DateFormatUtil.formatLastRefresh( this, replyLastUpdated ) );
            } else {
                replyListView.setLastUpdatedLabel( null );
            }
        }

    }

}
