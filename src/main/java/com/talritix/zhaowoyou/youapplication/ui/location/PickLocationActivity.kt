/*
 * A map screen where the user picks a place and gets it back as an activity result. Runtime
 * permissions are checked first, and only then does initMapView create the map, the search client
 * and a one-shot location request. The first location fix centres the camera and restricts later
 * keyword searches to that fix's city. Searches fill a list, and tapping a result moves the camera
 * there. Submit reverse-geocodes the point at the centre of frame_content and returns its address
 * and coordinates. The map's lifecycle is forwarded from the activity's own callbacks.
 */
package com.talritix.zhaowoyou.youapplication.ui.location

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jaeger.library.StatusBarUtil
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity
import com.talritix.zhaowoyou.youapplication.util.showToast
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import com.tencent.lbssearch.`object`.param.Geo2AddressParam
import com.tencent.lbssearch.`object`.param.SearchParam
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject
import com.tencent.lbssearch.`object`.result.SearchResultObject
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

/**
 * Handles clicks for the back, submit and search views, which setOnClickListener registers in
 * initView.
 */
class PickLocationActivity : BaseActivity<Any>(), View.OnClickListener {
    companion object {
        /**
         * Request code passed with the permission request in checkPermissions.
         */
        const val REQ_PERMISSIONS = 1000
    }

    /**
     * On API 23 and above, every entry must already be granted for the map to start without a
     * prompt. If any one is missing, the whole array is requested again.
     */
    private var permissions = arrayOf(
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.CHANGE_NETWORK_STATE,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    )

    /**
     * Null until initMapView runs, so the submit handler and each lifecycle forwarder check it
     * first.
     */
    private var mapView: MapView? = null
    /**
     * Assigned only in initMapView. doSearch tests isInitialized before using it.
     */
    private lateinit var tencentSearch: TencentSearch
    private lateinit var locationManager: TencentLocationManager
    /**
     * Kept so onDestroy can stop updates when no fix has arrived yet.
     */
    private var locationListener: TencentLocationListener? = null
    /**
     * One instance is reused for every search. updateMapViewByLocation sets its city boundary
     * once, and doSearch overwrites the keyword and paging on each call.
     */
    private var searchParam = SearchParam()
    private var searchListAdapter: SearchResultAdapter? = null
    /**
     * Passed by reference to SearchResultAdapter and refilled in place, so the adapter always
     * shows this same list.
     */
    private val searchResultList: MutableList<SearchResultObject.SearchResultData> = ArrayList()


    override fun getContentView(): Int
        {
            return R.layout.activity_location_pick
        }

    override fun beforeSetContentView() {
        // Tints the status bar white with alpha 100.
        StatusBarUtil.setColor(this, Color.WHITE, 100)
    }

    override fun initView() {
        // Map setup starts here when permissions are already held; otherwise it waits for
        // onRequestPermissionsResult.
        checkPermissions()

        setOnClickListener(
            findViewById(R.id.iv_back),
            findViewById(R.id.tv_submit),
            findViewById(R.id.tv_search)
        )
    }

    override fun onBackPressed() {
        // Back first closes an open result list, and only exits the screen when the list is
        // hidden.
        if (findViewById<ViewGroup>(R.id.recycler).visibility == View.VISIBLE) {
            findViewById<ViewGroup>(R.id.recycler).visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_submit -> {
                if (mapView == null) {
                    showToast("地图还没有准备好，请等待")
                    return
                }

                var location: LatLng? = null

                // The centre of frame_content is converted to coordinates, e.g. a 1080x1920 frame
                // gives Point(540, 960). With no projection, location stays null and is still sent
                // to geo2address.
                val projection = mapView?.map?.projection
                if (projection != null) {
                    val point = Point(
                        findViewById<FrameLayout>(R.id.frame_content).width / 2,
                        findViewById<FrameLayout>(R.id.frame_content).height / 2
                    )
                    location = projection.fromScreenLocation(point)
                }

                // The callback hops to the UI thread with runOnUiThread before building the result
                // and finishing. On failure it only shows a toast and the screen stays open.
                tencentSearch.geo2address(
                    Geo2AddressParam(location),
                    object : HttpResponseListener<Geo2AddressResultObject>() {
                        override fun onFailure(code: Int, message: String?, error: Throwable?) {
                            runOnUiThread { showToast("解析地理位置失败") }
                        }

                        override fun onSuccess(
                            code: Int,
                            response: Geo2AddressResultObject?
                        ) {
                            runOnUiThread {
                                val intent = Intent()
                                // All four extras are strings. Lat, Lon and Alt come from the
                                // screen-centre point captured above, not from the geocoder
                                // response.
                                intent.putExtra("Address", response?.result?.address)
                                intent.putExtra("Lat", location?.latitude?.toString())
                                intent.putExtra("Lon", location?.longitude?.toString())
                                intent.putExtra("Alt", location?.altitude?.toString())
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        }
                    }//反地址解析（根据坐标获取位置名称）

                )
            }
            R.id.tv_search -> {
                doSearch()
            }
        }

    }

    /**
     * 进行搜索关键字
     */
    private fun doSearch() {
        val text = findViewById<EditText>(R.id.et_input)
        // An empty input shows a toast and sends no request.
        if (text.text == null || text.text.length == 0) {
            showToast("请输入需要搜索的位置")
            return
        }
        // The search client comes with the map, which waits for the permissions.
        if (!::tencentSearch.isInitialized) {
            showToast("地图还没有准备好，请等待")
            return
        }
        hideInputMethod()
        // Each search asks for the first page of 20 results for the typed keyword. The city
        // boundary applies only if a location fix has already arrived.
        tencentSearch.search(searchParam.keyword(findViewById<EditText>(R.id.et_input).text.toString()).pageIndex(1).pageSize(20), object : HttpResponseListener<BaseObject>() {
            // Failures are ignored, so the list simply keeps its previous contents.
            override fun onFailure(code: Int, message: String?, error: Throwable?) {
            }

            override fun onSuccess(code: Int, response: BaseObject?) {
                // A null response, a response of another type, or a result with null data leaves
                // the list unchanged.
                val obj = response as? SearchResultObject

                if (obj != null) {
                    if (obj.data != null) {
                        onSearchResult(obj.data)
                    }
                }
            }
        })
    }

    /**
     * Declared inner so it can pass the activity's searchResultList to the base adapter.
     */
    inner class SearchResultAdapter :
            BaseQuickAdapter<SearchResultObject.SearchResultData, BaseViewHolder>(R.layout.item_location, searchResultList) {

        override fun convert(helper: BaseViewHolder?, item: SearchResultObject.SearchResultData?) {
            // Each row shows only the result's address.
            helper?.setText(R.id.tv_title, item?.address)
        }
    }

    /**
     * 检查权限
     */
    private fun checkPermissions() {
        // Android 版本兼容,小于6.0的话，不用权限直接初始化地图，
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initMapView()
            return
        }

        var permissionSuccess = true
        // The loop checks every entry; a single ungranted permission is enough to trigger the
        // request.
        for (permission in permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionSuccess = false
            }
        }

        if (!permissionSuccess) {
            requestPermissions(permissions, REQ_PERMISSIONS)
        } else {
            initMapView()
        }
    }

    /**
     * 初始化地图
     */
    private fun initMapView() {
        // Any exception is printed, which can leave mapView set while tencentSearch or the
        // location request is not.
        try {
            findViewById<FrameLayout>(R.id.frame_map).visibility = View.VISIBLE

            // The lifecycle overrides forward only to a non-null mapView, so the start and resume
            // this new view missed are called here directly.
            mapView = MapView(this)
            findViewById<FrameLayout>(R.id.frame_map).addView(mapView)
            mapView?.onStart()
            mapView?.onResume()

            tencentSearch = TencentSearch(this)

            locationManager = TencentLocationManager.getInstance(this)
            val request = TencentLocationRequest.create()
            // Requests a fix every 5000 ms at admin-area level, which includes the city used for
            // search, with GPS allowed.
            request.setInterval(5000)
            request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA)
            request.setAllowGPS(true)
            locationManager.requestLocationUpdates(
                    request,
                    object : TencentLocationListener {
                        override fun onLocationChanged(
                                location: TencentLocation?,
                                error: Int,
                                reason: String?
                        ) {
                            if (location != null) {
                                // Removing the listener on the first non-null fix makes this a
                                // one-shot location. A null location keeps updates running.
                                locationManager.removeUpdates(this)
                                runOnUiThread {
                                    updateMapViewByLocation(location)
                                }
                            }
                        }

                        override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
                        }

                    }.also { locationListener = it }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 根据地址更新地图显示位置
     */
    private fun updateMapViewByLocation(location: TencentLocation) {
        try {
            val latLng = LatLng(location.latitude, location.longitude, location.altitude)

            // Centres on the fix at zoom 15 with zero tilt and bearing.
            mapView?.map?.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(latLng, 15f, 0f, 0f)))

            // 根据获得的城市定位结果设置搜索的城市
            val region = SearchParam.Region(location.city)

            // The private autoExtend flag on the region and the boundary field on searchParam are
            // set through reflection. If either field is not found, the error is printed and
            // searches run without a city boundary.
            val regionField = region.javaClass.getDeclaredField("autoExtend")
            regionField.isAccessible = true
            regionField.setBoolean(region, true)

            val declaredField = searchParam.javaClass.getDeclaredField("boundary")
            declaredField.isAccessible = true
            declaredField.set(searchParam, region)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 搜索成功之后的结果显示
     */
    private fun onSearchResult(list: List<SearchResultObject.SearchResultData>) {
        // The list is replaced in place rather than reassigned, because the adapter holds this
        // exact list.
        searchResultList.clear()
        searchResultList.addAll(list)

        // The first set of results builds the adapter, its item-click handler and the layout
        // manager. Later calls only refresh the data.
        if (searchListAdapter == null) {
            searchListAdapter = SearchResultAdapter()
            // The position is looked up in searchResultList, which is the same list the adapter
            // displays.
            searchListAdapter!!.setOnItemClickListener { adapter, view, position ->
                onSearchItemClick(searchResultList[position])
            }
            findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.recycler).adapter = searchListAdapter
        }
        searchListAdapter!!.notifyDataSetChanged()

        // The list stays visible until the user picks an item or presses back.
        findViewById<ViewGroup>(R.id.recycler).visibility = View.VISIBLE
    }

    /**
     * 点击搜索的地址结果后
     */
    private fun onSearchItemClick(data: SearchResultObject.SearchResultData) {
        // The camera moves to the chosen result. The user then presses submit, which geocodes the
        // new screen centre.
        findViewById<ViewGroup>(R.id.recycler).visibility = View.GONE
        if (mapView != null && mapView!!.map != null) {
            mapView!!.map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(data.latLng, 15f, 0f, 0f)))
        }
    }

    /**
     * Each lifecycle callback is forwarded to the map view once it exists.
     */
    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        var success = true
        // A denied location permission shows a toast and skips map setup; the map needs none of
        // the others. An empty grantResults array leaves success true, so the map is initialised.
        for (i in grantResults.indices) {
            // Only a denied fine-location permission blocks setup. For example, a denied
            // READ_PHONE_STATE alone still starts the map.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION) {
                showToast("没有权限，不能定位")
                success = false
            }
        }
        if (success) {
            initMapView()
        }
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onDestroy() {
        // Location updates still waiting for a first fix stop, and the map is destroyed, before
        // the activity's own teardown.
        locationListener?.let { locationManager.removeUpdates(it) }
        mapView?.onDestroy()
        super.onDestroy()
    }

    /**
     * 批量设置点击监听
     */
    private fun setOnClickListener(vararg views: View) {
        // Registers this activity as the click handler for each view passed in.
        for (view in views) {
            view.setOnClickListener(this)
        }
    }


}
