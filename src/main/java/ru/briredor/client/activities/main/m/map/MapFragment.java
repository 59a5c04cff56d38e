/*
 * Hosts the map screen inside MainActivity: it owns a MapView, forwards lifecycle calls to it, and
 * leaves all data work to MapFragmentPresenter. Once the map is ready it configures gestures and
 * style, reports each camera stop to the presenter, and opens a pin or cafe screen when a marker
 * is tapped. The presenter answers through updateView with a bit mask, and the fragment hands it
 * small holder objects (map, status indicator, pin button, relog action) to draw into. The
 * people-or-cafe mode comes from MainActivity and is pushed to the presenter on view creation and
 * in changeData.
 */
package ru.briredor.client.activities.main.m.map;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.entities.pins.CafeMarker;
import ru.briredor.client.entities.pins.Pin;
import ru.briredor.client.tools.views.map.MapStatusIndicator;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.tools.log.ALog;
import ru.ixtalia.uitools.presenter.PresenterCallback;
import ru.ixtalia.uitools.presenter.fragment.FragmentPresenterFactory;
import ru.ixtalia.uitools.presenter.fragment.MayBeCallable;
import ru.ixtalia.uitools.resources.ResourceHelper;
import ru.ixtalia.uitools.toast.ToastHelper;

public class MapFragment extends Fragment implements OnMapReadyCallback, PresenterCallback, MayBeCallable {

    /**
     * Turned on only in onMapReady and off in onDestroyView, so isCallable() reports true just
     * while the map and holders exist.
     */
    private boolean isCallable = false;

    /**
     * Thin wrappers passed to the presenter's update methods; this one and StatusHolder are
     * rebuilt with each view and set to null in onDestroyView.
     */
    public class MapHolder {
        public GoogleMap map;
    }

    public class StatusHolder {
        public MapStatusIndicator mapStatusIndicator;
    }

    /**
     * Carries the relog action to presenter.updateNeedRelog, which runs it after a cafe load
     * failed with an access-denied error.
     */
    static class NeedRelog{
        Action relogAction;
    }

    private MapView mapView;
    private ImageView buttonPin;
    private ImageView buttonCenterGeo;

    private MainActivity mainActivity;
    private MapFragmentPresenter presenter;
    private MapHolder mapHolder;
    private StatusHolder statusHolder;
    private NeedRelog needRelog;

    /**
     * Logs out through the presenter, then opens the login screen; it relies on presenter and
     * mainActivity, which are only set while the view exists and the activity is attached.
     */
    private Action relogAction = new Action() {
        @Override
        public void doIt() {
            presenter.clearStorage();
            mainActivity.goToLoginActivity();
        }
    };

    public static MapFragment newInstance() {
        Bundle args = new Bundle();
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any other host activity is rejected with a RuntimeException, since the buttons, marker taps
     * and relog all call MainActivity methods.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            this.mainActivity = (MainActivity) activity;
        } else
            throw new RuntimeException("MapFragment should be attached to MainActivity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.m_peoplemap_fragment, container, false);

        mapView = (MapView) v.findViewById(R.id.map_view);

        // MapView needs its own onCreate with the saved state before getMapAsync; the lifecycle
        // overrides below forward the remaining calls.
        mapView.onCreate(savedInstanceState);

        statusHolder = new StatusHolder();
        statusHolder.mapStatusIndicator = (MapStatusIndicator) v.findViewById(R.id.map_status_indicator);

        buttonPin = (ImageView) v.findViewById(R.id.button_pin);
        ResourceHelper.setVectorSource(buttonPin, R.drawable.button_pin);
        buttonPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openCreatePinView();
            }
        });

        buttonCenterGeo = (ImageView) v.findViewById(R.id.button_center_geo);
        ResourceHelper.setVectorSource(buttonCenterGeo, R.drawable.center_geo);
        buttonCenterGeo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCameraCenter();
            }
        });

        needRelog = new NeedRelog();
        needRelog.relogAction = relogAction;

        // The presenter is attached after the views exist; the map mode is set before
        // initIfNeeded, which sets the first camera target and zoom 11 only when no position is
        // stored yet.
        presenter = FragmentPresenterFactory.createAndAttachPresenter(this, MapFragmentPresenter.class);
        presenter.setPeopleMap(mainActivity.getCafeOrPeopleCondition());
        presenter.initIfNeeded();

        mapView.getMapAsync(this);

        return v;

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        isCallable = true;

        mapHolder = new MapHolder();
        mapHolder.map = googleMap;

        mapHolder.map.getUiSettings().setRotateGesturesEnabled(false);
        mapHolder.map.getUiSettings().setTiltGesturesEnabled(false);

        mapHolder.map.getUiSettings().setCompassEnabled(false);
        mapHolder.map.getUiSettings().setMapToolbarEnabled(false);

        // A style that fails to parse or cannot be found is only logged; the map then keeps its
        // default look.
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            getContext(), R.raw.style_json));

            if (!success) {
                ALog.info("Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            ALog.info("Can't find style. Error: ", e);
        }

        // Fires after every pan or zoom settles, including camera moves made by the presenter; the
        // visible corners let the presenter compute the search radius before reloading markers.
        mapHolder.map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                CameraPosition cameraPosition = mapHolder.map.getCameraPosition();

                LatLng center = cameraPosition.target;
                float zoom = cameraPosition.zoom;

                LatLngBounds latLngBounds = mapHolder.map.getProjection().getVisibleRegion().latLngBounds;

                LatLng northEast = latLngBounds.northeast;
                LatLng southWest = latLngBounds.southwest;

                presenter.onCameraMoved(center, northEast, southWest, zoom);

            }
        });

        mapHolder.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                Object tag = marker.getTag();

                // Only markers tagged with a Long id are handled: a true condition from
                // MainActivity means pins, which open the pin screen, and false means cafes, which
                // open the cafe profile. An id not found in the last result shows a toast.
                if (tag instanceof Long) {

                    if (mainActivity.getCafeOrPeopleCondition()) {
                        Pin pin = presenter.searchPin((Long) tag);
                        if (pin != null) {
                            mainActivity.openViewPinScreen(pin);
                        } else {
                            ToastHelper.show(getActivity(), "Pin not found");
                        }
                    }
                    else {
                        CafeMarker cafeMarker = presenter.searchCafeMarker((Long) tag);
                        if (cafeMarker != null) {
                            mainActivity.goToCafeProfile(cafeMarker.getId());
                        } else {
                            ToastHelper.show(getActivity(), "Cafe not found");
                        }
                    }
                }

                // Returning true consumes the tap, so the map's default marker behaviour (info
                // window, camera centring) does not run.
                return true;
            }
        });

        // The first full refresh draws any stored markers and moves the camera to the position set
        // by initIfNeeded.
        updateView(MapFragmentPresenter.UPDATE_ALL);

    }

    /**
     * Called when the map mode changes: the presenter gets the new mode, old markers are wiped at
     * once, and a reload for the last camera area is started.
     */
    public void changeData(){
        presenter.setPeopleMap(mainActivity.getCafeOrPeopleCondition());
        mapHolder.map.clear();
        updateMap();
    }

    /**
     * Starts a reload of pins or cafes for the last camera area; the camera itself is not moved.
     */
    public void updateMap() {
        presenter.onCameraUpdate();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // isCallable goes false together with the detach, and the holders are dropped before
        // MapView is destroyed.
        FragmentPresenterFactory.detachPresenter(this, presenter);
        isCallable = false;
        presenter = null;
        mapHolder = null;
        statusHolder = null;
        mapView.onDestroy();
        mapView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mapView can already be null here, because state may be saved after onDestroyView has
        // run; onLowMemory guards the same way.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void updateView(long updateFlag) {

        if ((MapFragmentPresenter.UPDATE_MAP & updateFlag) != 0) {
            presenter.updateMap(mapHolder);
        }

        if ((MapFragmentPresenter.UPDATE_PINS_PROGRESS_STATUS & updateFlag) != 0) {
            presenter.updatePinsProgress(statusHolder);
        }

        if ((MapFragmentPresenter.UPDATE_VIEWS & updateFlag) != 0) {
            presenter.updateViews(buttonPin);
        }

        if ((MapFragmentPresenter.UPDATE_NEED_RELOG & updateFlag) != 0) {
            presenter.updateNeedRelog(needRelog);
        }

    }

    @Override
    public boolean isCallable() {
        return isCallable;
    }
}
