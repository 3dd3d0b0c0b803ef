/*
 * Exercises the search screen against the test backend. Each test types or submits a query into
 * the SearchView, waits for the result grid's adapter to be set from the background answer, and
 * then taps items or checks which layout is visible. setUp resets AppConfig.adCounter to 1 before
 * it builds the activity, so counting taps starts from the same point in every test. Taps are
 * checked through the intent that Robolectric records, without running the detail screen.
 */
package com.calvolia.samrajya.dialoguestatus

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.calvolia.samrajya.dialoguestatus.activity.DetailActivity
import com.calvolia.samrajya.dialoguestatus.activity.SearchActivity
import common.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    private lateinit var activity: SearchActivity

    @Before
    fun setUp() {
        TestBackend.start()
        AppConfig.adCounter = 1
        activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
    }

    private fun search(query: String, submit: Boolean) =
        activity.findViewById<SearchView>(R.id.searchView).setQuery(query, submit)

    private fun view(id: Int) = activity.findViewById<View>(id)

    private fun results(): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.listLatest)
        // The adapter is set only when an answer arrives, so a non-null adapter means the first
        // result is in.
        waitUntil { list.adapter != null }
        return list
    }

    /**
     * Reads a result's title from the VideoName extra of the intent that the tap starts.
     */
    private fun titleAt(list: RecyclerView, position: Int): String {
        list.tapItem(position)
        return shadowOf(activity).nextStartedActivity.getStringExtra("VideoName")!!
    }

    @Test
    fun typingMoreThanThreeLettersSearchesAndTapOpensDetail() {
        // Three typed letters without submitting start no search, so the progress dialog stays
        // hidden. "never" has five letters and does search.
        search("Nev", false)
        assertFalse(activity.progressDialog!!.isShowing)
        search("never", false)
        val list = results()
        assertEquals(1, list.adapter!!.itemCount)
        list.tapItem(0)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        assertEquals("Never Give Up", intent.getStringExtra("VideoName"))
        assertEquals("1", intent.getStringExtra("videoId"))
    }

    @Test
    fun submittedShortQuerySearches() {
        // Submitting skips the length rule: "Sun" has only three letters, yet it brings back a
        // result.
        search("Sun", true)
        assertEquals("Rise Like The Sun", titleAt(results(), 0))
    }

    @Test
    fun adCounterCyclesAndEveryTapStillOpensDetail() {
        search("Hero", false)
        val list = results()
        val counters = (1..3).map {
            list.tapItem(0)
            assertEquals(DetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            AppConfig.adCounter
        }
        // Starting from 1, the three taps leave the counter at 2, 3 and then 1, so it wraps on the
        // third tap while every tap still opens DetailActivity.
        assertEquals(listOf(2, 3, 1), counters)
    }

    @Test
    fun eachAnswerReplacesTheGridAndNoResultShowsNoRecordLayout() {
        search("never", false)
        val list = results()
        val first = list.adapter
        search("never", true)
        // This is an identity check: the same query answered again must install a new adapter
        // rather than keep the old one.
        waitUntil { list.adapter !== first }
        assertEquals(1, list.adapter!!.itemCount)
        search("zzzzzz", false)
        waitUntil { view(R.id.layoutNorecord).visibility == View.VISIBLE }
        // An empty answer still replaces the adapter with one of zero items, and only the
        // no-record layout shows, not the connection one.
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.GONE, view(R.id.layoutConnection).visibility)
    }

    @Test
    fun offlineShowsConnectionLayoutAndRetrySearchesAgain() {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        // With no active network, the connection layout shows at once and no adapter is set, so no
        // waitUntil is needed.
        shadowOf(cm).setActiveNetworkInfo(null)
        search("never", false)
        assertEquals(View.VISIBLE, view(R.id.layoutConnection).visibility)
        assertEquals(null, activity.findViewById<RecyclerView>(R.id.listLatest).adapter)

        shadowOf(cm).setActiveNetworkInfo(network)
        // Retry repeats the last query, so "never" is searched again once the saved network is
        // restored.
        view(R.id.txtRetry).performClick()
        assertEquals("Never Give Up", titleAt(results(), 0))
        assertEquals(View.GONE, view(R.id.layoutConnection).visibility)
    }
}
