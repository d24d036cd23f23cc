/*
 * Robolectric tests for MapsActivity's church markers. setUp seeds four churches, three with
 * coordinates and c4 without. It then builds the activity and obtains the GoogleMap through
 * getMapAsync, idling before and after so that the fragment and the callback have run. Tests
 * assert the camera target, zoom, marker titles and snippets, and the activity title after an area
 * is picked from the FAB popup.
 */
package mn.ithelp.kdcma

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import mn.ithelp.kdcma.TestSupport.church
import mn.ithelp.kdcma.service.DataBaseQuery
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MapsActivityTest {

    private lateinit var activity: MapsActivity
    /**
     * Set only inside the getMapAsync callback; a test that reads it before the callback runs
     * fails with an uninitialised-property error.
     */
    private lateinit var map: GoogleMap

    @Before
    fun setUp() {
        TestSupport.reset()
        val db = DataBaseQuery(RuntimeEnvironment.getApplication())
        db.insertChurch(church("c1", "서부교회", "김목사", "서부", lat = "34.1", lng = "-118.2"))
        db.insertChurch(church("c2", "엘에이교회", "이목사", "서부", lat = "34.0", lng = "-118.3"))
        db.insertChurch(church("c3", "뉴욕교회", "박목사", "동부", lat = "40.7", lng = "-73.9"))
        db.insertChurch(church("c4", "좌표없는교회", "최목사", "동부"))
        activity = Robolectric.buildActivity(MapsActivity::class.java).setup().get()
        TestSupport.idle()
        (activity.supportFragmentManager.findFragmentById(R.id.fragmentMap) as SupportMapFragment).getMapAsync { map = it!! }
        TestSupport.idle()
    }

    @Test
    fun resumeCentresOnStartAndMarksChurchesWithCoordinates() {
        // The start position is a fixed point. Only the three churches with lat/lng get markers,
        // and each snippet is "pastor / phone", with 010 taken from the TestSupport defaults.
        assertEquals(LatLng(39.913248, -104.952895), map.cameraPosition!!.target)
        assertEquals(listOf("뉴욕교회", "서부교회", "엘에이교회"), map.markers.map { it.title }.sorted())
        assertEquals("김목사 / 010", map.markers.first { it.title == "서부교회" }.snippet)
    }

    @Test
    fun connectionBeforeMapIsShownOnceTheMapIsReady() {
        // The client reports its connection right after onCreate, before the map is delivered.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) = (activity as MapsActivity).onConnected(null)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        val early = Robolectric.buildActivity(MapsActivity::class.java).setup().get()
        (early.supportFragmentManager.findFragmentById(R.id.fragmentMap) as SupportMapFragment).getMapAsync { map = it!! }
        TestSupport.idle()

        assertEquals(3, map.markers.size)
    }

    @Test
    fun areaPickFiltersMarkersMovesCameraAndSetsTitle() {
        // Picking 서부 keeps its two markers and moves the camera to a fixed point at zoom 7. The
        // title counts 2.
        activity.findViewById<View>(R.id.fabMap).performClick()
        TestSupport.pickPopupItem("서부")

        assertEquals(setOf("서부교회", "엘에이교회"), map.markers.map { it.title }.toSet())
        assertEquals(LatLng(34.069449, -118.276005), map.cameraPosition!!.target)
        assertEquals(7f, map.cameraPosition!!.zoom)
        assertEquals("서부: 2교회", activity.title)

        activity.findViewById<View>(R.id.fabMap).performClick()
        // 전체 shows all three markers again, but the title counts 4 churches, because c4 is counted
        // even though it has no marker.
        TestSupport.pickPopupItem("전체")
        assertEquals(3, map.markers.size)
        assertEquals("전체: 4 교회", activity.title)
    }
}
