/*
 * Shows the cities returned by getOpeningCity in a three-column grid and hands the adapter the
 * city and province that came in under RegisterActivity's keys. initData shows the spinner and
 * loads once; a pull reloads through the same loadCities. A tap puts the tapped row's city and
 * province into the result with RESULT_OK and closes.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.adapter.CityAdapter;
import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel;
import com.talritix.zhaowoyou.youapplication.model.response.CityModel;
import com.talritix.zhaowoyou.youapplication.net.ApiClient;
import com.talritix.zhaowoyou.youapplication.net.ErrorHandlingObserver;
import com.talritix.zhaowoyou.youapplication.net.RequestCallback;
import com.talritix.zhaowoyou.youapplication.util.MediaUtils;

import java.util.List;

/**
 * Lists the cities the service is open in, the current choice marked; a tap answers the caller
 * with selectedCity / selectedProvince. Pull to refresh reloads the list.
 */
public class CityActivity extends BaseActivity {

    /**
     * Filled by ButterKnife in BaseActivity.onCreate, after setContentView and before initView
     * reads them.
     */
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;

    private CityAdapter adapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_city;
    }

    @Override
    protected void initView() {
        setTitle("选择城市", null);
        // Starts empty; the list arrives with the first load.
        adapter = new CityAdapter(null);
        adapter.setCurrCity(getIntent().getStringExtra(RegisterActivity.CHOOSE_CITY));
        adapter.setCurrProvince(getIntent().getStringExtra(RegisterActivity.CHOOSE_PROVINCE));
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // this.adapter is needed because the lambda's first parameter shadows the field.
            CityModel city = this.adapter.getData().get(position);
            Intent data = new Intent();
            data.putExtra("selectedCity", city.getCityName());
            data.putExtra("selectedProvince", city.getProvince());
            setResult(RESULT_OK, data);
            finish();
        });
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        recycler.setAdapter(adapter);
        // Each pull runs a fresh request, so the list is replaced and not appended.
        swipeRefresh.setOnRefreshListener(this::loadCities);
    }

    @Override
    protected void initData() {
        // Setting the spinner in code does not fire the refresh listener, so the first load is
        // started explicitly.
        swipeRefresh.setRefreshing(true);
        loadCities();
    }

    private void loadCities() {
        startSubscription(ApiClient.getApi().getOpeningCity(), new ErrorHandlingObserver<>(new RequestCallback<BaseResponseModel<List<CityModel>>>() {
            @Override
            public void onComplete() {
                // Stops the spinner started by initData or by a pull.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onError(int code, String message) {
                MediaUtils.showToast(CityActivity.this, message);
            }

            @Override
            public void onSuccess(BaseResponseModel<List<CityModel>> response) {
                // Only code 1 counts as success; any other code shows the server's message and
                // leaves the current list in place.
                if (response.getCode() == 1) {
                    // Replaces the whole list with the response's data.
                    adapter.setNewData(response.getData());
                } else {
                    MediaUtils.showToast(CityActivity.this, response.getMessage());
                }
            }
        }));
    }
}
