/*
 * Shows one report's details, fetched by the id passed in the start intent. onCreate shows the
 * loading layout and sends a single detail request, with the response handled by a callback given
 * this activity. loadReport chooses which StatusActivity layout to show from the requesting flag,
 * the report and the network state, and fills the views once a report is present. The report type
 * decides the title and whether the plate row shows; tapping an image opens PhotoViewActivity.
 */
package com.tq.shequ.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.PhotoViewActivity;
import com.tq.shequ.R;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.VehicleViolationDetailRequest;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.PropertyComplaint;
import com.tq.shequ.util.UrlUtils;

import java.util.ArrayList;

/**
 * 
 * 描述：举报详情
 */
public class MyReportInfoActivity extends StatusActivity implements View.OnClickListener
{

    /**
     * 启动视图
     * @param activity 来源视图
     * @param reportId 投诉id
     */
    public static void start( Activity activity , String reportId , int reportType)
    {
        // Both extras are read back in onCreate on a fresh start.
        Intent intent = new Intent( activity, MyReportInfoActivity.class );
        intent.putExtra( "report_id", reportId );
        intent.putExtra( "type", reportType );
        activity.startActivity( intent );
    }

    private String reportId;
    
    PropertyComplaint report;

    private TextView carNumView;

    private TextView addressView;

    private TextView contentView;
    
    private TextView handleView;
    
    private LinearLayout handleLayout;

    /**
     * Set to true just before the detail request is sent; while true, loadReport shows the loading
     * layout.
     */
    boolean requesting;

    /**
     * 0 hides the plate row and uses the public title string; any other value shows the row and
     * uses the private title.
     */
    private int reportType;

    private LinearLayout carNumLayout;

    /**
     * Number of image slots in the layout, which caps how many images can show.
     */
    private int imageCount;

    private ArrayList<String> imageUrls;

    private LinearLayout imageContainer;


    private TextView titleView;
    
    private DisplayImageOptions imageOptions;

    /**
     * Checks in order: loading, then report present, then offline, then a non-empty message, then
     * a generic error. For example, offline with no report shows the network error even when a
     * message is passed.
     */
    final void loadReport( String errorMessage )
    {
        if ( requesting ) {
            showLoadingLayout();
        } else if ( report != null ) {
            showContentLayout();
            fillReport();
        } else if ( ! NetworkUtils.isNetworkAvailable( this ) ) {
            showErrorResource( R.string.errcode_network_unavailable );
        } else if ( ! TextUtils.isEmpty( errorMessage ) ) {
            showErrorText( errorMessage );
        } else {
            showErrorLayout();
        }

    }

    /**
     * Fills the text views from the report; an isHandle of 0 hides the handling section, and any
     * other value sets its description.
     */
    private void fillReport()
    {
        // A report without images has getImages() null, which getImageUrls() cannot walk.
        imageUrls = report.getImages() == null ? new ArrayList<String>() : report.getImageUrls();
        contentView.setText( report.getContent() );
        addressView.setText( report.getAddr() );
        carNumView.setText(report.getLicensePlate());
        
        if(report.getIsHandle() == 0){
            handleLayout.setVisibility(View.GONE);
        }else{
            handleView.setText(report.getHandleDescription());
        }
        
        bindImages();
    }
    
    /**
     * Uses the slots already in the layout: the first min(slots, urls) are shown and the rest
     * hidden, so with 3 slots and 2 urls, slot 2 is hidden and any urls past the slot count are
     * not shown. View holders are cached in each slot's tag.
     */
    private void bindImages()
    {
        imageCount = imageContainer.getChildCount();
        View itemView;
        ImageViewHolder holder;
        for ( int i = 0 ; i < imageCount ; i ++ ) {
            itemView = imageContainer.getChildAt( i );
            if ( i < imageUrls.size() ) {
                itemView.setVisibility( View.VISIBLE );
                if ( itemView.getTag() == null ) {
                    holder = ImageViewHolder.bindView( itemView );
                } else {
                    holder = (ImageViewHolder) itemView.getTag();
                }
                ImageLoader.getInstance().displayImage( UrlUtils.resolveUrl( imageUrls.get( i ) ), holder.imageView,
                    imageOptions );
                // onClick uses this slot index to pick the Image to open.
                holder.imageView.setTag(R.id.position, Integer.valueOf(i));
                holder.imageView.setOnClickListener( this );
            } else {
                itemView.setVisibility( View.GONE );
            }
        }
    }

    private void requestDetail()
    {
        // A second call while a request is pending does nothing.
        if ( ! requesting ) {
            if ( NetworkUtils.isNetworkAvailable( this ) ) {
                VehicleViolationDetailRequest request = new VehicleViolationDetailRequest( reportId );

                new ApiResponseHandler( request, new MyReportInfoCallback( this ) );

                requesting = true;

                ApiClient.send( request );

            } else {
                // requesting stays false, so loadReport replaces the loading layout set in onCreate.
                showToast( R.string.errcode_network_unavailable );
                loadReport( null );

            }
        }
    }

    @Override
    public void onClick( View view )
    {
        switch(view.getId()){
        case R.id.action_back:
            finish();
            break;
        case R.id.image:
            int position = (Integer) view.getTag(R.id.position);
            // The tag holds the slot index set by bindImages, used as an index into
            // report.getImages().
            Image image = (Image) report.getImages().get(position);
            PhotoViewActivity.start(this, report.getImages(), image.getPath());
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_report_info );
        imageOptions = new DisplayImageOptions.Builder()
        .displayer( new FadeInBitmapDisplayer( 400 ) )
        .showImageOnLoading( R.drawable.default_picture_square )
        .showImageOnFail( R.drawable.default_picture_square )
        .cacheInMemory()
        .cacheOnDisk(true)
        .bitmapConfig( Bitmap.Config.RGB_565 )
        .build();
        // Only the id and type are restored after recreation; the report is not saved, so it is
        // requested again on every create.
        if(savedInstanceState == null){
        	reportId = getIntent().getStringExtra( "report_id" );
            reportType = getIntent().getIntExtra( "type", 0 );
        }else{
        	reportId = savedInstanceState.getString("report_id");
        	reportType =savedInstanceState.getInt("type");
        }

        findViewById( R.id.action_back ).setOnClickListener( this );
        findViewById( R.id.action_right ).setVisibility( View.GONE);
        titleView = (TextView)findViewById(R.id.action_title);
        carNumView = (TextView)findViewById(R.id.tv_car_num);
        addressView = (TextView)findViewById(R.id.tv_report_addr);
        contentView = (TextView)findViewById(R.id.tv_report_content);
        handleView = (TextView)findViewById(R.id.tv_handle);
        handleLayout = (LinearLayout)findViewById(R.id.llt_handle);
        carNumLayout = (LinearLayout)findViewById(R.id.llt_car_num);
        imageContainer = (LinearLayout)findViewById( R.id.container );
        //准备标题文字
        if(reportType == 0){
            carNumLayout.setVisibility(View.GONE);
            titleView.setText(R.string.report_info_public_title);
        }else{
            carNumLayout.setVisibility(View.VISIBLE);
            titleView.setText(R.string.report_info_private_title);
        }
        
        // The loading layout stays until loadReport replaces it.
        showLoadingLayout();
        requestDetail();
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        // A String is Serializable, and onCreate reads it back with getString.
        outState.putSerializable( "report_id", reportId );
        outState.putInt( "type", reportType );
        super.onSaveInstanceState( outState );
    }

}
