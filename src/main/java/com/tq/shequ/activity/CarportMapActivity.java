/*
 * Shows a garden's map image with each parking area drawn over it as a rectangle, colored by its
 * share of free spaces. The garden arrives through start's intent extra or from saved state.
 * onCreate prefetches the map image and sends a ParkingAreaItemRequest whose CarportMapCallback
 * receives this activity. loadFloors either shows an error when there are no floors, or loads the
 * image with this activity as listener; the image callbacks then feed showFloorMap, which
 * composites floors over the image or shows the error state. One loading flag covers both the
 * request and the image load, and while it is set, refresh taps are ignored and the loading layout
 * is kept.
 */
package com.tq.shequ.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ParkingAreaItemRequest;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.model.Banner2;
import com.tq.shequ.model.ParkingAreaItem;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.UrlUtils;
import com.tq.ui.widget.photoview.PhotoView;

import java.util.ArrayList;

public class CarportMapActivity extends StatusActivity implements View.OnClickListener, ImageLoadingListener
{

    /**
     * Launches the screen with the garden serialized under the extra key that onCreate reads back.
     */
    public static void start(Activity from, Banner2 garden)
    {
        Intent intent = new Intent(from, CarportMapActivity.class);
        intent.putExtra("extra_garden_map", garden);
        from.startActivity(intent);

    }


    Banner2 garden;
    /**
     * Parking areas to draw, cast to ParkingAreaItem one by one; saved across recreation only when
     * non-empty.
     */
    ArrayList floors;

    private PhotoView photoView;
    private View errorView;

    /**
     * Set while the area request or the map image load runs; each image callback clears it.
     */
    boolean loading;
    private Paint normalPaint;
    private Paint morePaint;
    private Paint fullPaint;


    /**
     * Chooses among three outcomes. While loading, it shows the loading layout. With floors and an
     * image, it shows the composited map. Otherwise it shows the error view if showErrorLayout is
     * set, or else calls showErrorText with message, which the image callbacks pass as null.
     */
    void showFloorMap(Bitmap floorBitmap, String message, boolean showErrorLayout)
    {

        if (loading)
        { // do not update image when we are loading another image

            showLoadingLayout();
            return;
        }

        if (!CollectionUtil.isEmpty(floors) && floorBitmap != null)
        {
            photoView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);

            // A new bitmap of the same size takes the overlays and leaves the loaded image
            // unchanged; RGB_565 has no alpha channel.
            Bitmap aBitmap = Bitmap.createBitmap(floorBitmap.getWidth(), floorBitmap.getHeight(), Bitmap.Config.RGB_565);
            // load background image & draw floors on that image
            Canvas canvas = new Canvas(aBitmap);
            canvas.drawBitmap(floorBitmap, 0, 0, null);

            for (int i = 0; i < floors.size(); i++)
                drawFloor(canvas, aBitmap, (ParkingAreaItem) floors.get(i));

            photoView.setImageBitmap(aBitmap);
            showContentLayout();

            return;

        }
        else if (showErrorLayout)
        {

            // INVISIBLE keeps the photo view's space in the layout while the error view shows.
            photoView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.VISIBLE);
            showContentLayout();
            return;
        }

        showErrorText(message);
    }

    /**
     * With no floors it shows the error state. Otherwise it loads the map image, whose result
     * arrives in the ImageLoadingListener callbacks below.
     */
    final void loadFloors(String message)
    {

        if (CollectionUtil.isEmpty(floors))
        {
            showErrorText(message);

        }
        else
        {
            // The URL is built from the garden's image path, the same one prefetched in onCreate.
            ImageLoader.getInstance().loadImage(UrlUtils.resolveUrl(garden.getImage().getPath()), this);
        }
    }

    private void loadGardenMap()
    {

        // A tap during a running request or image load is ignored.
        if (loading)
            return;

        if (NetworkUtils.isNetworkAvailable(this))
        {
            ParkingAreaItemRequest request = new ParkingAreaItemRequest(garden.getId());
            new ApiResponseHandler(request, new CarportMapCallback(this));
            // Set before showFloorMap below, whose loading branch then shows the loading layout.
            loading = true;
            ApiClient.send(request);

            // show the loading state while the request runs
            showFloorMap(null, null, false);

        }
        else
        {
            showToast(R.string.errcode_network_unavailable);
            // Offline, floors already held can still be drawn over the map; with none, the error
            // text is shown.
            loadFloors(getString(R.string.errcode_network_unavailable));
        }
    }

    private void initPaints()
    {

        // One paint per availability band used by drawFloor.
        Resources res = getResources();
        normalPaint = new Paint();
        normalPaint.setColor(res.getColor(R.color.carport_normal));

        morePaint = new Paint();
        morePaint.setColor(res.getColor(R.color.carport_more));

        fullPaint = new Paint();
        fullPaint.setColor(res.getColor(R.color.carport_full));

    }

    public void drawFloor(Canvas canvas, Bitmap bitmap, ParkingAreaItem floor)
    {

        // Floor coordinates are in the garden's units; multiplying by image width over garden
        // width turns them into pixels, and both axes use that same ratio.
        float ratio = bitmap.getWidth() * 1f / garden.getWidth();

        RectF rect = new RectF();
        // Example: garden width 1000 and image width 500 give a ratio of 0.5, so x 200, y 100,
        // width 80, height 40 become the rectangle (100, 50) to (140, 70).
        rect.left = floor.getX() * ratio;
        rect.top = floor.getY() * ratio;
        rect.bottom = (floor.getY() + floor.getHeight()) * ratio;
        rect.right = (floor.getX() + floor.getWidth()) * ratio;

        // Integer percentage of free spaces; a total of zero counts as 0 and is drawn as full.
        int percentage = floor.getTotalCount() > 0 ? (floor.getFreeCount() * 100 / floor.getTotalCount()) : 0;

        // Bands are 50 and above normal, 20 to 49 more, and below 20 full. For example, 3 free of
        // 7 gives 300 / 7 = 42, so morePaint is used.
        Paint paint = percentage >= 50 ? normalPaint : (percentage >= 20 ? morePaint : fullPaint);

        canvas.drawRect(rect, paint);

    }

    @Override
    public void onLoadingStarted(String imageUri, View view)
    {
        // Marks the image load as busy, so refresh taps are ignored until a callback clears the
        // flag.
        loading = true;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
        loading = false;
        showFloorMap(loadedImage, null, false);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
    {
        loading = false;
        // Failure and cancellation both pass a null image, so showFloorMap ends in showErrorText
        // with a null message.
        showFloorMap(null, null, false);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view)
    {
        loading = false;
        showFloorMap(null, null, false);
    }

    @Override
    public void onClick(View view)
    {
        loadGardenMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carport_map);

        // restore if exist
        if (savedInstanceState != null)
        {
            // Restored state takes precedence over the intent; floors come back only if they were
            // saved non-empty.
            garden = (Banner2) savedInstanceState.getSerializable("extra_garden_map");

            if (savedInstanceState.containsKey("extra_floors"))
                floors = (ArrayList) savedInstanceState.getSerializable("extra_floors");

        }
        else
        {
            garden = (Banner2) getIntent().getSerializableExtra("extra_garden_map");
        }

        // garden must be present, from the intent or from saved state, because its area name is
        // read at once for the title.
        setTitleText(garden.getAreaName());
        findViewById(R.id.action_menu).setVisibility(View.GONE);
        // The refresh action reloads the areas and the image through onClick.
        findViewById(R.id.action_refresh).setVisibility(View.VISIBLE);
        findViewById(R.id.action_refresh).setOnClickListener(this);

        initPaints();

        photoView = (PhotoView) findViewById(R.id.photo);
        errorView = findViewById(R.id.error_layout_carport);

        // trigger garden map asynchronous loading... on a target of its own: loadImage's target is keyed by the
        // URI, as the later load with this screen as listener is, and this load's end would drop that one unanswered.
        ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(garden.getImage().getPath()), new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP));

        loadGardenMap();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Page tracking pairs this end with the start in onResume, under the same page name.
        PageTracker.onPageEnd("CarportActivity");
        PageTracker.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        PageTracker.onPageStart("CarportActivity");
        PageTracker.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_garden_map", garden);

        // An empty or null list is not saved, which is why onCreate checks for the key before
        // reading it.
        if (!CollectionUtil.isEmpty(floors))
            outState.putSerializable("extra_floors", floors);
    }


}
