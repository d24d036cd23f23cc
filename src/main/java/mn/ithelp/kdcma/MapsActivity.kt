/*
 * Shows churches from the local database as markers on a Google map, and lets a floating button's
 * popup menu narrow them to one area. The church list, camera target latLng, zoom and map are
 * shared between callbacks and set by onCreate, onConnected and the menu handler. Every drawing
 * goes through showMap, which moves the camera and adds one marker per church that has
 * coordinates. The location client connects on each resume and disconnects on pause. Because the
 * map and the connection arrive independently, whichever of onMapReady and onConnected comes
 * second does the first drawing.
 */
package mn.ithelp.kdcma

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.PopupMenu
import android.view.MenuItem
import android.view.View

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import kotlinx.android.synthetic.main.activity_maps.*

import mn.ithelp.kdcma.model.ChurchVO
import mn.ithelp.kdcma.service.DataBaseQuery

class MapsActivity : AppCompatActivity(), OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    companion object {
        /**
         * Larger zoom values show a smaller area; the menu also uses 4f, 5f and ZOOM_REGION + 1
         * directly.
         */
        private const val ZOOM_WORLD = 3f
        private const val ZOOM_REGION = 7f
        private const val ZOOM_AREA = 9f
    }

    private lateinit var apiClient: GoogleApiClient
    private lateinit var latLng: LatLng
    private lateinit var map: GoogleMap
    /**
     * Replaced, not changed in place, by onCreate and by each menu choice, so a later onConnected
     * redraws the most recently chosen area.
     */
    private var list = ArrayList<ChurchVO>()
    /**
     * The first drawing uses ZOOM_WORLD until a menu choice changes it.
     */
    private var zoom = ZOOM_WORLD

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)

        // Loaded before the map exists, so the list is ready whichever callback draws first.
        list = DataBaseQuery(this).readChurchList()

        apiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()

        // The layout's fragmentMap must be a SupportMapFragment, or this cast throws; getMapAsync
        // answers later through onMapReady on this activity.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.fragmentMap) as SupportMapFragment
        mapFragment.getMapAsync(this)

        fabMap.setOnClickListener( object: View.OnClickListener{
            override fun onClick(view: View) {
                popupAreaMenu(this@MapsActivity, view)
            }
        })
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // map is lateinit, so showMap and the menu handlers must only run after this callback has
        // fired. A connection that came first is shown now.
        map = googleMap!!
        if (apiClient.isConnected) onConnected(null)
    }

    override fun onConnected(connectionHint: Bundle?) {
        // onConnected runs after every connect, which happens on each resume. It resets the camera
        // target to this point, while zoom and list keep whatever the last menu choice set. Until
        // the map is ready, onMapReady shows it instead. The markers of the last resume are
        // cleared first, because showMap only adds markers.
        latLng = LatLng(39.913248, -104.952895)
        if (!::map.isInitialized) return
        map.clear()
        showMap(list)
    }

    override fun onConnectionSuspended(cause: Int) { }

    /**
     * Nothing happens on failure, so onConnected never runs and markers appear only after the user
     * picks an area from the menu.
     */
    override fun onConnectionFailed(result: ConnectionResult) {}

    override fun onResume() {
        super.onResume()
        // Each successful connect leads to onConnected, and onPause disconnects so that the next
        // resume triggers it again.
        apiClient.connect()
    }

    override fun onPause() {
        super.onPause()
        if (apiClient.isConnected) apiClient.disconnect()
    }

    /**
     * Every branch keeps the same order: load the list, clear the old markers, set latLng and
     * zoom, then call showMap, which reads those fields for the camera, and finally put the area
     * name and count in the title. For example, the 서부 entry with 12 churches gives the title "서부:
     * 12교회".
     */
    private fun popupAreaMenu(context: Context, view: View) {
        val popup = PopupMenu(context, view)
        popup.menuInflater.inflate(R.menu.area, popup.menu)

        popup.setOnMenuItemClickListener( object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                // An id with no branch changes nothing but still falls through to return true, so
                // the click counts as handled.
                when (menuItem.itemId) {
                    R.id.menu_p0 -> {
                        // Reloads the full list rather than reusing the current one, so after a
                        // filtered view this restores every church at ZOOM_WORLD.
                        list = DataBaseQuery(this@MapsActivity).readChurchList()
                        map.clear()
                        latLng = LatLng(39.913248, -104.952895)
                        zoom = ZOOM_WORLD
                        showMap(list)
                        setTitle("전체: ${list.size} 교회")
                    }
                    R.id.menu_p1 -> {
                        list = DataBaseQuery(this@MapsActivity).searchByArea("동부")
                        map.clear()
                        latLng = LatLng(40.783382, -73.844681)
                        zoom = ZOOM_AREA
                        showMap(list)
                        setTitle("동부: ${list.size} 교회")
                    }
                    R.id.menu_p2 -> {
                        list = DataBaseQuery(this@MapsActivity).searchByArea("동북부")
                        map.clear()
                        latLng = LatLng(40.845835, -74.041166)
                        zoom = ZOOM_AREA
                        showMap(list)
                        setTitle("동북부: ${list.size}교회")
                    }
                    R.id.menu_p3 -> {
                        list = DataBaseQuery(this@MapsActivity).searchByArea("동남부")
                        map.clear()
                        latLng = LatLng(34.089929, -84.016949)
                        // The literal levels 5f and 4f here sit between ZOOM_WORLD and
                        // ZOOM_REGION, giving these two areas a wider view than the other regions.
                        zoom = 5f
                        showMap(list)
                        setTitle("동남부: ${list.size}교회")
                    }
                    R.id.menu_p4 -> {
                        list = DataBaseQuery(this@MapsActivity).searchByArea("중부")
                        map.clear()
                        latLng = LatLng(37.853456, -85.968190)
                        zoom = 4f
                        showMap(list)
                        setTitle("중부: ${list.size}교회")
                    }
                    R.id.menu_p5 -> {
                        list = DataBaseQuery(this@MapsActivity).searchByArea("서부")
                        map.clear()
                        latLng = LatLng(34.069449, -118.276005)
                        zoom = ZOOM_REGION
                        showMap(list)
                        setTitle("서부: ${list.size}교회")
                    }
                    R.id.menu_p6 -> {
                        list = DataBaseQuery(this@MapsActivity).searchByArea("서중부")
                        map.clear()
                        latLng = LatLng(38.617686, -121.355836)
                        zoom = ZOOM_REGION
                        showMap(list)
                        setTitle("서중부: ${list.size}교회")
                    }
                    R.id.menu_p7 -> {
                        list = DataBaseQuery(this@MapsActivity).searchByArea("서북부")
                        map.clear()
                        latLng = LatLng(47.575434, -122.139627)
                        // ZOOM_REGION + 1 gives 8f, one step closer than the other regional views.
                        zoom = (ZOOM_REGION + 1)
                        showMap(list)
                        setTitle("서북부: ${list.size}교회")
                    }
                    R.id.menu_p8 -> {
                        list = DataBaseQuery(this@MapsActivity).searchByArea("한국 C&MA")
                        map.clear()
                        latLng = LatLng(37.542047, 126.869341)
                        zoom = ZOOM_REGION
                        showMap(list)
                        setTitle("한국 C&MA: ${list.size}교회")
                    }
                }
                return true
            }
        })

        popup.show()
    }

    /**
     * Requires map and latLng to be initialised, and callers must set latLng and zoom first.
     * moveCamera jumps to the position without animation.
     */
    private fun showMap(dataList: ArrayList<ChurchVO>) {
        val cameraPosition = CameraPosition.Builder()
                .target(latLng)
                .zoom(zoom)
                .build()
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

        // Decoded once per call and shared by every marker in the loop.
        val icon = BitmapFactory.decodeResource(resources, R.drawable.ic_location)
        for(vo in dataList) {
            // Churches without coordinates get no marker
            if (vo.lat.isEmpty() || vo.lng.isEmpty()) continue
            val place = LatLng(vo.lat.toDouble(), vo.lng.toDouble())
            // The marker title is churchKr, and the snippet joins pastorKr and phone with " / ".
            map.addMarker(MarkerOptions()
                    .position(place)
                    .title(vo.churchKr)
                    .snippet("${vo.pastorKr} / ${vo.phone}")
                    .icon(BitmapDescriptorFactory.fromBitmap(icon)))
        }
    }

}
