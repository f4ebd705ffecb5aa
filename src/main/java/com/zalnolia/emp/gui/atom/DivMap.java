/*
 * Hosts a map view taken from the activity inside this frame, then lets page code add annotation
 * markers, centre the camera, switch map type and enable or disable gestures. initRealView must
 * run first, because it sets aMap and mUiSettings. Until then, every map method returns without
 * doing anything. initRealView also starts location updates through EMPGPS, with a
 * UserLocationListener that wraps this view. The updates stop when the window becomes GONE.
 * mAddList records each annotation, so getAllAnnotations can report the points without querying
 * the map.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.zalnolia.emp.android.EMPActivity;
import com.zalnolia.emp.UserLocationListener;
import com.zalnolia.emp.device.gps.EMPGPS;
import com.zalnolia.emp.dom.css.ComplexLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIRealView;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class DivMap extends FrameLayout implements GUIRealView, GUIView {

	// 地图类型标记
	protected final String MAP_TYPE_ROAD = "road";
	/**
	 * setMapType compares these values without regard to case, so "Road" and "ROAD" both match.
	 */
	protected final String MAP_TYPE_SATELLITE = "satellite";
	protected final String MAP_TYPE_OTHER = "other";

	/**
	 * The map view is supplied by the activity rather than created here, so the same instance can
	 * move between DivMap containers.
	 */
	protected MapView mMapView = null;
	protected AMap aMap = null;
	protected UiSettings mUiSettings = null;
	public EMPGPS mEMPGPS = null;

	/**
	 * Holds the PoiItem for each annotation in the order it was added. It stays null until the
	 * first addAnnotation call.
	 */
	protected List mAddList = null;
	protected List mCenterList = null;
	public Object[] mUserLocation = null;	// {lat, lon, title, subtitle}

	public DivMap(Context context) {
		super(context);
		// Placeholder until a location arrives: latitude and longitude 0.0, with empty title and
		// subtitle.
		mUserLocation = new Object[] { 0d, 0d, "", "" }; // 初始化
	}

	/**
	 * 在地图上添加一个锚点
	 */
	public void addAnnotation(double lat, double lon, String title, String subtitle) {
		if (aMap == null) {
			return;
		}

		// Every PoiItem gets the same id string, so points can only be told apart by position and
		// text.
		LatLonPoint llp = new LatLonPoint(lat, lon);
		PoiItem poiItem = new PoiItem("id", llp, title, subtitle);
		if (mAddList == null) {
			mAddList = new ArrayList();
		}

		mAddList.add(poiItem);
		// Each call builds its own one-item overlay, so earlier annotations stay on the map while
		// the new one is drawn.
		PoiOverlay poiOverlay = new PoiOverlay(aMap, Collections.singletonList(poiItem));
		poiOverlay.addToMap();

		// 刷新
		aMap.invalidate();
	}

	/**
	 * 获取地图上所有的锚点
	 */
	public CLEntity getAllAnnotations() {

		CLEntity clEntity = new CLEntity(); // 整个CLEntity
		CLEntity entityChild = null; // 单个点CLEntity

		List listSection = mAddList;
		// With no annotations yet, mAddList is null and size is 0, so an empty entity is returned.
		int size = listSection != null ? listSection.size() : 0;

		for (int i = 0; i < size; i++) {
			PoiItem item = (PoiItem) listSection.get(i);
			double lat = item.getLatLonPoint().getLatitude();
			double lon = item.getLatLonPoint().getLongitude();
			String title = item.getTitle();
			String subTitle = item.getSnippet();
			// 添加单个点entity
			entityChild = new CLEntity();
			entityChild.put("lat", lat);
			entityChild.put("lon", lon);
			// A null or empty title or snippet is reported as "" so callers always receive a
			// string.
			entityChild.put("title", Utils.isEmpty(title) ? "" : title);
			entityChild.put("subtitle", Utils.isEmpty(subTitle) ? "" : subTitle);
			clEntity.put(null, entityChild);
		}
		return clEntity;
	}

	/**
	 * 获取用户位置
	 */
	public Object[] getUserLocation() {
		// Returns the live array itself, not a copy, so a caller sees later writes to it.
		return mUserLocation;
	}

	@Override
	public void initRealView(Context c) {
		mMapView = ((EMPActivity) c).getMapView();

		if (mMapView != null && EMPConfig.newInstance().isEmpMap()) {
			// 获取map
			aMap = mMapView.getMap();
			// Clears markers and overlays left on the shared map by its previous host. mAddList is
			// not touched here.
			aMap.clear();

			// 获取UiSettings
			mUiSettings = aMap.getUiSettings();

			// A view can have only one parent in Android, so a previous DivMap still holding the
			// shared map view must give it up before addView.
			if (mMapView.getParent() != null && mMapView.getParent() instanceof DivMap) {
				((ViewGroup) mMapView.getParent()).removeView(mMapView);
			}
			this.addView(mMapView);

			// 初始动态布局gps
			if(mEMPGPS == null)
				mEMPGPS = new EMPGPS();
			// A new GPS helper is created only when none exists. onWindowVisibilityChanged nulls
			// it on GONE, so the next initRealView starts a fresh one.
			mEMPGPS.startLocation(c, new UserLocationListener(this));
		}
	}

	@Override
	public void onBindElement(Element element) {
	}

	@Override
	public Layout onBuildLayout() {
		return new ComplexLayout(Utils.defaultToScreenPositive(ControlConfig.DivMap.DEF_WIDTH),
				Utils.defaultToScreenPositive(ControlConfig.DivMap.DEF_HEIGHT));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops scrolling ancestors from taking over a drag that starts on the map, so panning
			// moves the map instead of the page. The lock holds until UP or CANCEL releases it.
			parent.requestDisallowInterceptTouchEvent(true); // 通知父控件不要拦截事件
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			parent.requestDisallowInterceptTouchEvent(false);
			break;
		}
		// The super result is returned, so the map child still receives the events itself.
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 当窗口可见性发生改变时
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Only GONE is handled. Other visibility changes leave location updates running.
		switch (visibility) {
			case View.GONE:
				if (mEMPGPS != null) {
					mEMPGPS.stopLocation();
					mEMPGPS = null;
				}
				break;
		}
	}

	/**
	 * 设置地图中心点并添加中心标注
	 */
	public void setCenter(double lat, double lon) {
		if (aMap != null) {
			LatLng latLngCenter = new LatLng(lat, lon);
			// The marker icon is looked up by its drawable resource name at run time.
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(
					Utils.getResourcesId(getContext(), "map_marker_center", "drawable"));
			// Each call adds another centre marker. Markers from earlier calls stay on the map.
			MarkerOptions markerOptions = new MarkerOptions().icon(bitmapDescriptor).position(latLngCenter)
					.snippet("当前位置:经度:" + latLngCenter.longitude + "，纬度:" + latLngCenter.latitude);
			// 添加标注
			aMap.addMarker(markerOptions);

			// The arguments are target, zoom 13, tilt 30 degrees and bearing 0, so the camera
			// faces north at a slight angle.
			CameraPosition cameraPosition = new CameraPosition(latLngCenter, 13f, 30f, 0f);
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}

	/**
	 * 设置是否允许滑动手势; true 有手势
	 */
	public void setMapScrollEnabled(boolean mapScrollEnabled) {
		if (mUiSettings != null) {
			mUiSettings.setScrollGesturesEnabled(mapScrollEnabled);
		}
	}

	/**
	 * 设置地图类型; road/satellite/other
	 */
	public void setMapType(String mapType) {
		if (aMap == null) {
			return;
		}
		// The map is reset to normal with traffic off before applying the request, so types never
		// stack. For example, "other" after "satellite" gives a normal map with traffic.
		if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		}
		if (aMap.isTrafficEnabled()) {
			aMap.setTrafficEnabled(false);
		}
		// mapType must be non-null. A value matching none of the three names leaves the plain
		// normal map set above.
		if (!mapType.equalsIgnoreCase(MAP_TYPE_ROAD)) {
			if (mapType.equalsIgnoreCase(MAP_TYPE_SATELLITE)) {
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
			} else if (mapType.equalsIgnoreCase(MAP_TYPE_OTHER)) {
				aMap.setTrafficEnabled(true);
			}
		}
	}

	/**
	 * 设置是否允许缩放; true 有手势
	 */
	public void setMapZoomEnabled(boolean mapZoomEnabled) {
		if (mUiSettings == null || aMap == null) {
			return;
		}
		// One flag drives both the on-screen zoom buttons and pinch zoom.
		mUiSettings.setZoomControlsEnabled(mapZoomEnabled);
		// 设置允许缩放手势
		mUiSettings.setZoomGesturesEnabled(mapZoomEnabled);
	}

}
