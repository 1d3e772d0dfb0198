/*
 * Checks the support pieces without any activity: SectionAdapter's row order, click routing and
 * state rows, the values stored by PianoPreference and App, Utils.wordFirstCap, and Music's parcel
 * round trip. The section helper builds a SectionList of strings over holder_item that writes each
 * item into its title and records play clicks in clicked.
 */
package com.lorlenor.amanda

import android.os.Parcel
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlenor.amanda.databinding.HolderItemBinding
import com.lorlenor.amanda.model.Music
import com.lorlenor.amanda.support.PianoPreference
import com.lorlenor.amanda.support.SectionAdapter
import com.lorlenor.amanda.support.SectionAdapter.Section
import com.lorlenor.amanda.support.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SupportTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each play click appends item@position:shown title, so one entry checks both the item the
     * adapter passes and the title bound into that row.
     */
    private val clicked = mutableListOf<String>()

    private fun section(vararg items: String) =
        object : SectionAdapter.SectionList<String, HolderItemBinding>(R.layout.holder_item, items.toList()) {
            override fun onBindItem(binder: HolderItemBinding?, item: String, position: Int) {
                binder!!.title.text = item
            }

            override fun onClick(view: View?, binder: HolderItemBinding?, item: String, position: Int) {
                if (view?.id == R.id.play) clicked += "$item@$position:${binder!!.title.text}"
            }
        }.apply { setClickableViews(R.id.play) }

    @Test
    fun sectionAdapterShowsRowsInSectionOrderAndPassesClicksWithTheRowsItem() {
        val adapter = SectionAdapter()
        adapter.addSection(section("a", "b"))
        adapter.addSection(section("c"))
        val list = RecyclerView(app)
        list.layoutManager = LinearLayoutManager(app)
        list.adapter = adapter
        // An exact 320 by 2000 measure and layout leave room for all three rows, so each one is a
        // child of the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 2000)

        assertEquals(listOf("a", "b", "c"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text })
        list.getChildAt(2).findViewById<View>(R.id.play).performClick()
        list.getChildAt(1).findViewById<View>(R.id.play).performClick()
        // Positions count within the row's own section. c, the third row overall, is position 0 of
        // the second section, and b is position 1 of the first.
        assertEquals(listOf("c@0:c", "b@1:b"), clicked)
    }

    @Test
    fun sectionStatesShowOneStateRowWithItsOwnViewType() {
        val adapter = SectionAdapter()
        val first = section("a", "b")
        val second = section("c", "d", "e")
        adapter.addSection(first)
        adapter.addSection(second)
        assertEquals(5, adapter.itemCount)
        assertEquals(listOf(2, 2, 8, 8, 8), (0 until 5).map(adapter::getItemViewType))
        assertSame(second, adapter.getSection(2))

        val parent = FrameLayout(app)
        // Creates and binds a holder directly, as the list would for that position, with no layout
        // pass.
        fun row(position: Int): View {
            val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position))
            adapter.onBindViewHolder(holder, position)
            return holder.itemView
        }
        first.setState(Section.LOADING)
        assertEquals(listOf(3, 8, 8, 8), (0 until 4).map(adapter::getItemViewType))
        row(0)
        // An empty item list moves the section to EMPTY without any setState call.
        second.setItems(emptyList())
        assertEquals(Section.EMPTY, second.getState())
        assertEquals(listOf(3, 11), (0 until 2).map(adapter::getItemViewType))
        assertEquals("Empty", (row(1) as TextView).text)
        second.setState(Section.FAILED)
        assertEquals("Failed", (row(1) as TextView).text)
        assertNull((adapter.onCreateViewHolder(parent, 3) as Section.ViewHolder).binding)
    }

    @Test
    fun preferencesKeepWhatIsStoredAndGiveDefaultsOtherwise() {
        val pref = PianoPreference(app)
        assertEquals(300, pref.coin)
        assertEquals(0, pref.score)
        pref.coin = 100
        pref.score = 42
        pref.firebaseAdCode = "2"
        val again = PianoPreference(app)
        assertEquals(listOf<Any?>(100, 42, "2"), listOf(again.coin, again.score, again.firebaseAdCode))

        App.put("key", "text")
        assertEquals("text", App.getString("key", null))
        assertEquals(7, App.getInt("key", 7))
        App.put("flag", true)
        assertEquals(true, App.getBoolean("flag", false))
        App.clear("flag")
        assertEquals(false, App.getBoolean("flag", false))
    }

    @Test
    fun titlesAreCapitalisedWordsAndMusicSurvivesAParcel() {
        assertEquals("Low Note", Utils.wordFirstCap("low note"))
        assertEquals("A B", Utils.wordFirstCap("  a   b "))

        val music = Music(7, "Low Note", 5f, 12, 2)
        val parcel = Parcel.obtain()
        music.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(music, Music.CREATOR.createFromParcel(parcel))
    }
}
