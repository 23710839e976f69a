/*
 * Searches places by keyword as the user types and lists them. An optional latitude and longitude
 * from the intent are used as the search centre. Each text change clears the list or starts an
 * asynchronous AMap POI query. onPoiSearched accepts only answers for the text still in the field
 * and rebuilds the shared list from them. The page closes when any LocationSelectedEvent is
 * posted, which EventBus delivers while the page is registered between onCreate and onDestroy.
 */
package cn.rentetix.lawyer.main.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.event.LocationSelectedEvent;
import cn.rentetix.lawyer.main.adapter.ItemAdapter;
import cn.rentetix.lawyer.main.item.Place;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * POI location search page
 *
 */
public class LocationSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    private CommonTopBarView topBarView;
    private InputEditTextView searchInput;
    private RecyclerView resultRecyclerView;
    private ItemAdapter adapter;

    /**
     * Default to 0 when the intent has no "Lat" or "Lng" extra. searchPoi uses them only when both
     * are above 1.
     */
    private double lat;
    private double lng;
    /**
     * This is the list given to the adapter in initData, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<Place> poiLocations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_select);
        initViews();
        initData();
        // Registers for LocationSelectedEvent after the views and data exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        lat = getIntent().getDoubleExtra("Lat", 0);
        lng = getIntent().getDoubleExtra("Lng", 0);

        resultRecyclerView.setLayoutManager(new LinearLayoutManager(LocationSearchActivity.this));
        adapter = new ItemAdapter(LocationSearchActivity.this, poiLocations);
        resultRecyclerView.setAdapter(adapter);
    }

    private void initViews() {
        topBarView = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBarView.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() { }

            @Override
            public void onTitleClicked() { }

            @Override
            public void onMenuClicked() { }
        });
        topBarView.setCenterText("地址搜索");
        topBarView.setRightVisible(false);

        searchInput = (InputEditTextView) findViewById(R.id.input_search);
        searchInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Text that is empty or only spaces clears the list instead of searching. Other
                // text is searched as typed, untrimmed, which keeps it equal to the field content
                // used for the stale check in onPoiSearched.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    clearResults();
                } else {
                    searchPoi(editable.toString());
                }
            }
        });

        resultRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    /**
     * Called only from text changes, which do not start before initViews sets the listener. The
     * null checks cover the list and the adapter.
     */
    private void clearResults() {
        if (poiLocations == null) {
            poiLocations = new ArrayList<>();
        }
        poiLocations.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call starts its own asynchronous query, so several can be in flight at once while
     * typing.
     */
    private void searchPoi(String keyword) {
        if (!NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            ToastUtils.showToast(this, "请连接网络");
            return;
        }
        // The empty strings are the category and city arguments of PoiSearch.Query, and only the
        // first page of 20 results is requested.
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", "");
        query.setPageSize(20);
        query.setPageNum(0);
        // For example, lat 0 from a missing extra skips the centre point, and the search is not
        // tied to a location.
        if (lat > 1 && lng > 1) {
            query.setLocation(new LatLonPoint(lat, lng));
        }
        PoiSearch search = new PoiSearch(LocationSearchActivity.this, query);
        search.setOnPoiSearchListener(this);
        search.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // 1000 is the AMap success code
        if (code != 1000 || !result.getQuery().getQueryString().equals(searchInput.getContent())) {
            // Any other code, or an answer for a text no longer in the field, keeps the previous
            // results on screen.
            return;
        }

        // Results are built into a temporary list first, so the shown list changes only once,
        // after all items are converted.
        ArrayList<PoiItem> results = result.getPois();
        ArrayList<Place> poiLocationsTemp = new ArrayList<>();
        if (results != null && results.size() > 0) {
            for (PoiItem item : results) {
                // The address joins province, city, district and snippet in that order without
                // separators, skipping empty parts.
                StringBuilder stringBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(item.getProvinceName())) {
                    stringBuilder.append(item.getProvinceName());
                }
                if (!TextUtils.isEmpty(item.getCityName())) {
                    stringBuilder.append(item.getCityName());
                }
                if (!TextUtils.isEmpty(item.getAdName())) {
                    stringBuilder.append(item.getAdName());
                }
                if (!TextUtils.isEmpty(item.getSnippet())) {
                    stringBuilder.append(item.getSnippet());
                }
                // A Place is made from the item's title, the joined address, and the latitude and
                // longitude of its point.
                Place currentPlace = new Place(item.getTitle(), stringBuilder.toString(), item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
                poiLocationsTemp.add(currentPlace);
            }
        }

        if (poiLocations == null) {
            poiLocations = new ArrayList<>();
        }
        // A successful query with no results empties the list.
        poiLocations.clear();
        poiLocations.addAll(poiLocationsTemp);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Closes the search page when a location is chosen, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocationSelectedEvent event) {
        finish();
    }
}
