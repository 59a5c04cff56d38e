/*
 * Holds the map screen's state and loads map objects for it in the background. Each camera stop
 * stores the centre, zoom and a radius, then starts either a pin query (people mode, centre plus
 * radius) or a cafe query (centre only). On completion the result or an error message is stored
 * and the view is asked to refresh by flag bits; the fragment then calls the update methods below,
 * which redraw markers, move the camera only after a programmatic position change, set the status
 * indicator, toggle the pin button and, after an access-denied cafe error, run the relog action
 * once.
 */
package ru.briredor.client.activities.main.m.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.MapObjectsCluster;
import ru.briredor.client.entities.UserLocation;
import ru.briredor.client.entities.pins.CafeMarker;
import ru.briredor.client.entities.pins.Pin;
import ru.briredor.client.tools.error.ErrorHelper;
import ru.briredor.client.usecases.exception.UCException;
import ru.briredor.client.usecases.map.MapUC;
import ru.ixtalia.tools.primitives.BooleanReference;
import ru.ixtalia.uitools.presenter.ICanPublishProgress;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.actions.IndeterminateProgressExceptionResultPresenterAction;
import ru.ixtalia.uitools.presenter.fragment.PresenterFragmentForAnotherFragment;
import ru.ixtalia.uitools.presenter.tools.OnlyLastNotCancelledLaunchController;

public class MapFragmentPresenter extends PresenterFragmentForAnotherFragment {

    /**
     * Flags are bits of one long with values 1, 2, 4 and 8; UPDATE_ALL sets every bit, so every
     * flag test passes.
     */
    public static long UPDATE_ALL = 0xFFFF_FFFF_FFFF_FFFFL;
    public static long UPDATE_PINS_PROGRESS_STATUS = 1 << 0;
    public static long UPDATE_MAP = 1 << 1;
    public static long UPDATE_VIEWS = 1 << 2;
    public static long UPDATE_NEED_RELOG = 1 << 3;

    private MapHelper mapHelper = new MapHelper();

    /**
     * Shared by both load actions, so pin and cafe requests go through one cancelator.
     */
    private OnlyLastNotCancelledLaunchController updatePinsController = new OnlyLastNotCancelledLaunchController();

    private IndeterminateProgressExceptionResultPresenterAction<Double, Void, MapUC.PinsResult> updatePinsAction = new IndeterminateProgressExceptionResultPresenterAction<Double, Void, MapUC.PinsResult>() {
        @Override
        public MapUC.PinsResult doInBackgroundWithException(Double[] params, ICanPublishProgress<Void> iCanPublishProgress) throws Exception {
            // params come from onCameraUpdate in order: latitude, longitude, radius in metres.
            return MApp.cnt().getMapUC().getPinsInArea(params[0], params[1], params[2]);
        }

        @Override
        public BooleanReference getProgressVisibleReference() {
            return progressVisible;
        }

        // Four flag values for the base action; both actions return the same array, so cafe loads
        // drive the same status indicator as pin loads.
        @Override
        protected long[] createUpdateFlags() {
            return new long[] {
                    UPDATE_PINS_PROGRESS_STATUS, 0,
                    UPDATE_PINS_PROGRESS_STATUS, UPDATE_ALL
            };
        }

        @Override
        public void onPostExecute(ExceptionResult<MapUC.PinsResult> result) {
            super.onPostExecute(result);
            // A failure leaves the previous pins and dataChanged untouched, so the map keeps
            // showing them while the indicator shows errorText.
            if (result.getError() != null) {
                errorText = ErrorHelper.handleCommonExceptionAndGetMessage(getContext(), result.getError());
            } else {
                errorText = null;
                dataPins = result.getData();
                dataChanged = true;
            }
        }
    };

    private IndeterminateProgressExceptionResultPresenterAction<Double, Void, MapUC.CafeMarkersResult> updateCafeMarkersAction = new IndeterminateProgressExceptionResultPresenterAction<Double, Void, MapUC.CafeMarkersResult>() {
        @Override
        public MapUC.CafeMarkersResult doInBackgroundWithException(Double[] params, ICanPublishProgress<Void> iCanPublishProgress) throws Exception {
            return MApp.cnt().getMapUC().getCafesInArea(params[0], params[1]);
        }

        @Override
        public BooleanReference getProgressVisibleReference() {
            return progressVisible;
        }

        @Override
        protected long[] createUpdateFlags() {
            return new long[] {
                    UPDATE_PINS_PROGRESS_STATUS, 0,
                    UPDATE_PINS_PROGRESS_STATUS, UPDATE_ALL
            };
        }

        @Override
        public void onPostExecute(ExceptionResult<MapUC.CafeMarkersResult> result) {
            super.onPostExecute(result);
            if (result.getError() != null) {

                // An error whose text contains AccessDenied marks the session for relog;
                // updateNeedRelog then runs the fragment's relog action on the next
                // UPDATE_NEED_RELOG refresh.
                if (result.getError().toString().contains("AccessDenied")) {
                    needRelog = true;
                }

                errorText = ErrorHelper.handleCommonExceptionAndGetMessage(getContext(), result.getError());
            } else {
                errorText = null;
                dataCafeMarkers = result.getData();
                dataChanged = true;
            }
        }
    };

    private String errorText;
    MapUC.PinsResult dataPins;
    MapUC.CafeMarkersResult dataCafeMarkers;
    private final BooleanReference progressVisible = new BooleanReference(false);
    private boolean dataChanged = true;

    private float cameraZoom = 0;
    private LatLng cameraPosition = null;

    /**
     * Set when the presenter itself picks a camera target; the next updateMapPosition moves the
     * camera and clears it, so positions from user pans alone never move the camera.
     */
    private boolean cameraPositionChangedNotByUser = false;

    private double raduisMeters;
    private double diameterMeters;

    private boolean isPeopleMap;

    private boolean needRelog = false;

    public MapFragmentPresenter() {
        super();
    }

    public void clearStorage() {
        MApp.cnt().getLoginUC().logout();
    }

    /**
     * The distance between the visible north-east and south-west corners is the screen diagonal,
     * and half of it is the radius: corners 4000 m apart give diameter 4000 and radius 2000 for
     * the pin query.
     */
    public void onCameraMoved(LatLng center, LatLng neBound, LatLng swBound, float zoom) {

        cameraPosition = center;
        cameraZoom = zoom;

        diameterMeters = SphericalUtil.computeDistanceBetween(neBound, swBound);
        raduisMeters = diameterMeters / 2d;

        onCameraUpdate();
    }

    /**
     * Uses the stored centre and radius, so a reload after changeData covers the last camera area
     * without moving the map.
     */
    public void onCameraUpdate() {
        if (isPeopleMap)
            executeAsync(updatePinsAction, updatePinsController.getCancelator(), cameraPosition.latitude, cameraPosition.longitude, raduisMeters);
        else
            executeAsync(updateCafeMarkersAction, updatePinsController.getCancelator(), cameraPosition.latitude, cameraPosition.longitude);
    }

    /**
     * Zoom is kept; the camera moves to the initial location on the next UPDATE_MAP refresh. If
     * the location lookup fails, a toast shows its message and nothing changes.
     */
    public void onCameraCenter() {

        try {
            cameraPosition = new LatLng(MApp.cnt().getMapUC().getInitialMapLocation().getLatitude(),
                    MApp.cnt().getMapUC().getInitialMapLocation().getLongitude());
        }catch (UCException e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        cameraPositionChangedNotByUser = true;


        onCameraUpdate();
    }

    public void initIfNeeded() {

        // Only a fresh presenter gets the initial location and zoom 11; a stored position is kept.
        if (cameraPosition == null) {

            //Centers map to my geolocation if situation is
            //fresh
            UserLocation location = null;
            try {
                location = MApp.cnt().getMapUC().getInitialMapLocation();
            } catch (UCException e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }

            cameraPosition = new LatLng(location.getLatitude(), location.getLongitude());
            cameraZoom = 11;
        }

        // Set even when a position was already stored, so a recreated map is moved back to it on
        // its first UPDATE_MAP refresh.
        cameraPositionChangedNotByUser = true;

    }

    public Pin searchPin(long selectedPinID) {

        // Linear scan over dataPins.pins only, returning the first pin with the given id, or null.
        for (int i = 0; i < dataPins.pins.size(); i++) {
            if (dataPins.pins.get(i).getId() == selectedPinID) {
                return dataPins.pins.get(i);
            }
        }

        return null;

    }

    public CafeMarker searchCafeMarker(Long tag) {
        for (int i = 0; i < dataCafeMarkers.cafeMarkers.size(); i++) {
            // longValue() unboxes the tag, so ids are compared as numbers rather than as Long
            // references.
            if (dataCafeMarkers.cafeMarkers.get(i).getId() == tag.longValue()) {
                return dataCafeMarkers.cafeMarkers.get(i);
            }
        }
        return null;
    }

    public void setPeopleMap(boolean peopleMap){
        isPeopleMap = peopleMap;
    }

    //==============================================================================================
    //Applying to ui
    //==============================================================================================

    public void updatePinsProgress(MapFragment.StatusHolder vh) {

        // Progress takes precedence: an error is shown only once loading has stopped, and idle
        // only when errorText is null.
        if (progressVisible.getValue()) {
            vh.mapStatusIndicator.setStatusProgress();
        } else {
            if (errorText != null) {
                vh.mapStatusIndicator.setStatusError(errorText);
            } else {
                vh.mapStatusIndicator.setStatusIdle();
            }
        }

    }

    public void updateMap(MapFragment.MapHolder vh) {
        updateMapData(vh);
        updateMapPosition(vh);
    }

    private boolean updateMapData(MapFragment.MapHolder vh) {

        // Markers are rebuilt only after a new result: the map is cleared, then items, clusters
        // and the user's own location are added. With no result yet the map is still cleared, the
        // method returns early and dataChanged stays set, so a later refresh draws the data once
        // it arrives.
        if (dataChanged) {

            vh.map.clear();

            if (isPeopleMap) {

                if (dataPins == null)
                    return true;

                for (Pin pin : dataPins.pins) {
                    mapHelper.addMarker(getActivity(), vh.map, pin);
                }

                for (MapObjectsCluster cluster : dataPins.clusters) {
                    mapHelper.addMarker(getActivity(), vh.map, cluster);
                }

                mapHelper.addMarker(getActivity(), vh.map, dataPins.myGeoLocation);

            } else {

                if (dataCafeMarkers == null)
                    return true;

                for (CafeMarker cafeMarker : dataCafeMarkers.cafeMarkers) {
                    mapHelper.addMarker(getActivity(), vh.map, cafeMarker);
                }

                for (MapObjectsCluster cluster : dataCafeMarkers.clusters) {
                    mapHelper.addMarker(getActivity(), vh.map, cluster);
                }

                mapHelper.addMarker(getActivity(), vh.map, dataCafeMarkers.myGeoLocation);

            }

            dataChanged = false;
            return false;
        }

        return true;

    }

    private void updateMapPosition(MapFragment.MapHolder vh) {

        if (cameraPositionChangedNotByUser) {

            cameraPositionChangedNotByUser = false;

            if (cameraPosition != null) {
                vh.map.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition, cameraZoom));
            }

        }

    }

    public void updateViews(ImageView buttonPin){
        if (isPeopleMap){
            buttonPin.setVisibility(View.VISIBLE);
        }else{
            buttonPin.setVisibility(View.GONE);
        }
    }

    public void updateNeedRelog(MapFragment.NeedRelog needRelog) {
        // Runs the relog action at most once per flagged error, then clears the flag.
        if (this.needRelog) {
            needRelog.relogAction.doIt();
        }
        this.needRelog = false;
    }
}
