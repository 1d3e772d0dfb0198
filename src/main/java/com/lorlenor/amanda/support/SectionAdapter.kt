/*
 * Shows several independent sections in one RecyclerView, each made of an optional header, an
 * optional footer and a body that is either a list of items or a single loading, failed or empty
 * row. SectionAdapter keeps sections in insertion order and gives each one its own block of six
 * view types. Every position lookup walks the visible sections, adding up their itemCount, to find
 * which section owns a global position and its local index within that section. Sections must be
 * registered with addSection before setState or clicks are used, because both reach back through
 * the adapter field. SectionList adds a typed item list and data-bound click handling on top of
 * Section.
 */
package com.lorlenor.amanda.support

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import java.util.UUID

@Suppress("NAME_SHADOWING")
class SectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Sections keyed by tag. mutableMapOf keeps insertion order, which is the order sections
     * appear on screen. Re-adding an existing tag replaces the section but keeps its original
     * slot.
     */
    private val sections = mutableMapOf<String, Section>()
    /**
     * Base view type of each section's block, keyed by the same tag as sections.
     */
    private val sectionViewTypeNumbers = mutableMapOf<String, Int>()

    /**
     * Next free base. It grows by viewTypeQty on every addSection and never shrinks, so blocks
     * never overlap.
     */
    private var viewTypeCount = 0

    companion object {
        /**
         * Width of each section's view type block; the six constants below are offsets inside it.
         */
        private const val viewTypeQty = 6
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_FOOTER = 1
        const val VIEW_TYPE_LOADED = 2
        const val VIEW_TYPE_LOADING = 3
        const val VIEW_TYPE_FAILED = 4
        const val VIEW_TYPE_EMPTY = 5
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var createdHolder: RecyclerView.ViewHolder? = null
        // Each section owns a block of viewTypeQty view types starting at its base number
        for ((adapterId, sectionViewTypeId) in sectionViewTypeNumbers) {
            if (viewType in sectionViewTypeId until sectionViewTypeId + viewTypeQty) {
                val section = sections[adapterId]

                // Converts back to the local offset 0..5 that Section.createViewHolder switches
                // on, e.g. viewType 9 with base 6 gives 3, VIEW_TYPE_LOADING.
                createdHolder = section!!.createViewHolder(parent, viewType - sectionViewTypeId)
            }
        }

        // Throws if no registered block contains viewType.
        return createdHolder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var startPosition = 0
        for (section in sections.values) {
            if(!section.isVisible())
                continue

            // The position of the adapter's section starts in the global view position

            val sectionItemCount = section.itemCount
            // Last global position of this section; a section with itemCount 0 gets an empty range
            // and is skipped.
            val sectionEndPosition = startPosition + sectionItemCount - 1

            // -1 matches neither VIEW_TYPE_HEADER nor VIEW_TYPE_FOOTER, so bindViewHolder falls
            // through to the section state.
            if (position in startPosition..sectionEndPosition) {
                when {
                    // If we are at the correct position, which is the header position
                    section.hasHeader() && position == startPosition -> {
                        // The header receives local position -1, because getItemPositionInSection
                        // subtracts the header slot; the header branch of bindViewHolder ignores
                        // the position.
                        getSection(position).bindViewHolder(holder, getItemPositionInSection(position), VIEW_TYPE_HEADER)
                    }
                    // If we are at the correct position, which is the footer position
                    section.hasFooter() && position == sectionEndPosition -> {
                        getSection(position).bindViewHolder(holder, getItemPositionInSection(position), VIEW_TYPE_FOOTER)
                    }
                    else ->
                        getSection(position).bindViewHolder(holder, getItemPositionInSection(position), -1)
                }

                return
            }

            // Move to where the next visible section begins.
            startPosition += sectionItemCount
        }

        // Reached only when position is at or past getItemCount().
        throw IndexOutOfBoundsException("Invalid position")
    }

    /**
     * Uses the same section walk as onBindViewHolder; the result is the section's base plus a
     * local offset, so onCreateViewHolder can recover both.
     */
    override fun getItemViewType(position: Int): Int {
        var startPosition = 0
        for ((adapterId, section) in sections) {
            if(!section.isVisible())
                continue

            // The position of the adapter's section starts in the global view position

            val currentAdapterStartPosition = startPosition
            val currentAdapterItemCount = section.itemCount
            val currentAdapterEndPosition = startPosition + currentAdapterItemCount - 1

            if (position in currentAdapterStartPosition..currentAdapterEndPosition) {
                var sectionViewType = sectionViewTypeNumbers[adapterId]!!

                if(section.hasHeader() && position == currentAdapterStartPosition)
                    return sectionViewType

                if(section.hasFooter() && position == currentAdapterEndPosition)
                    // Base + 1, which is the VIEW_TYPE_FOOTER offset.
                    return ++sectionViewType

                // Body rows take their type from the section state, e.g. a section with base 6 in
                // LOADING returns 6 + 3 = 9. All body rows of a section share one type because
                // state is per section.
                sectionViewType += when(section.state) {
                    Section.LOADING -> VIEW_TYPE_LOADING
                    Section.LOADED -> VIEW_TYPE_LOADED
                    Section.FAILED -> VIEW_TYPE_FAILED
                    Section.EMPTY -> VIEW_TYPE_EMPTY
                    else -> throw IllegalStateException("Invalid state")
                }


                return sectionViewType
            }

            startPosition += currentAdapterItemCount
        }

        throw IndexOutOfBoundsException("Invalid position")
    }

    /**
     * Sum of itemCount over visible sections; the lookups below walk the same ranges and throw for
     * any position beyond this total.
     */
    override fun getItemCount(): Int {
        var count = 0

        for (section in sections.values) {
            if(!section.isVisible())
                continue

            count += section.itemCount
        }

        return count
    }

    /**
     * Returns the visible section whose global range contains globalPosition.
     */
    fun getSection(globalPosition: Int): Section {
        var startPosition = 0

        for (section in sections.values) {
            if(!section.isVisible())
                continue

            // The position of the adapter's section starts in the global view position

            val currentAdapterStartPosition = startPosition
            val currentAdapterItemCount = section.itemCount
            val currentAdapterEndPosition = startPosition + currentAdapterItemCount - 1

            if (globalPosition in currentAdapterStartPosition..currentAdapterEndPosition) {
                return section
            }

            startPosition += currentAdapterItemCount
        }

        throw IndexOutOfBoundsException("Invalid position")
    }

    /**
     * Example: the first section has a header and 3 loaded items (itemCount 4), so global 2 gives
     * 2 - 0 - 1 = 1; a second section without a header starting at 4 maps global 5 to 1.
     */
    private fun getItemPositionInSection(globalPosition: Int): Int {
        var startPosition = 0

        for (section in sections.values) {
            if(!section.isVisible())
                continue

            // The position of the adapter's section starts in the global view position

            val currentAdapterStartPosition = startPosition
            val currentAdapterItemCount = section.itemCount
            val currentAdapterEndPosition = startPosition + currentAdapterItemCount - 1

            if (globalPosition in currentAdapterStartPosition..currentAdapterEndPosition) {
                // Local position inside the section, not counting the header
                return globalPosition - startPosition - if(section.hasHeader()) 1 else 0
            }

            startPosition += currentAdapterItemCount
        }

        throw IndexOutOfBoundsException("Invalid position")
    }

    fun addSection(section: Section) {
        // A random UUID gives an untagged section its own key, so it does not replace another
        // section.
        val tag = UUID.randomUUID().toString()
        addSection(tag, section)
    }

    fun addSection(tag: String, section: Section) {
        section.setTag(tag)
        // setState and SectionList.onClick rely on this back link.
        section.adapter = this
        sections[tag] = section
        // Assigns the next unused block of view types.
        sectionViewTypeNumbers[tag] = viewTypeCount
        viewTypeCount += viewTypeQty
    }

    /**
     * One block of rows: an optional header, an optional footer, and a body whose row count and
     * view type depend on state. Subclasses supply onBindItem and may override itemCount to grow
     * the body.
     */
    abstract class Section protected constructor(@LayoutRes layout: Int) {

        var adapter: SectionAdapter? = null

        /**
         * 0 means no header; only the three-argument constructor sets it.
         */
        private var headerLayout: Int = 0
        /**
         * Layout inflated for loaded body rows.
         */
        var layout: Int = 0
        private var tag: String? = null

        /**
         * Starts as LOADED.
         */
        @State internal var state: Int = LOADED

        var title: String? = null

        /**
         * lateinit and read by createViewHolder, so setClickableViews must be called before the
         * first holder is created, or Kotlin throws UninitializedPropertyAccessException.
         */
        private lateinit var clickableIds: IntArray
        /**
         * Created on the first failed or empty holder and reused for every later one;
         * bindViewHolder writes into this view rather than into the holder's own view.
         */
        var stateView: TextView? = null

        init {
            this.layout = layout
        }

        @NonNull
        fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // viewType here is the local offset 0..5, not the adapter-wide type.
            val holder = when(viewType) {
                VIEW_TYPE_HEADER -> ViewHolder(parent, headerLayout)
                VIEW_TYPE_FOOTER -> ViewHolder(parent, footerLayout)
                VIEW_TYPE_LOADED -> ViewHolder(parent, layout)
                VIEW_TYPE_LOADING -> {
                    // Loading View
                    val loadingLayout = LinearLayout(parent.context)
                    loadingLayout.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    loadingLayout.orientation = LinearLayout.VERTICAL
                    // The padding and the progress bar height are raw pixel values, not dp.
                    loadingLayout.setPadding(0, 150, 0, 150)

                    val progressBar = ProgressBar(parent.context)
                    progressBar.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 72)
                    loadingLayout.addView(progressBar)

                    ViewHolder(loadingLayout)
                }
                VIEW_TYPE_FAILED, VIEW_TYPE_EMPTY -> {
                    // Shared text view for the failed and empty states
                    if(stateView == null) {
                        stateView = TextView(parent.context)
                        stateView!!.gravity = Gravity.CENTER
                        stateView!!.setPadding(0, 128, 0, 128)
                    }

                    ViewHolder(stateView)
                }
                else -> null
            }

            // Listeners go on each listed child found in the item and on the item root; ids
            // missing from a layout are skipped by the safe call.
            if(holder != null && clickableIds.isNotEmpty()) {
                for(id in clickableIds) {
                    holder.itemView.findViewById<View>(id)?.setOnClickListener {
                        onClick(it, holder)
                    }
                }

                holder.itemView.setOnClickListener {
                    onClick(it, holder)
                }
            }

            // Throws for an offset outside 0..5.
            return holder!!
        }

        fun bindViewHolder(@NonNull holder: RecyclerView.ViewHolder, position: Int, type: Int) {
            // type is VIEW_TYPE_HEADER, VIEW_TYPE_FOOTER, or -1 from the adapter for body rows,
            // which then dispatch on the current state.
            when(type) {
                VIEW_TYPE_HEADER -> onBindHeader(holder.itemView, title)
                VIEW_TYPE_FOOTER -> onBindFooter(holder.itemView)
                else -> when(state) {
                    LOADING -> onStateLoading(holder.itemView)
                    LOADED -> onBindItem(holder, position)
                    // The messages are fixed, and icon 0 means no drawable is set.
                    FAILED -> onStateFailed(stateView, "Failed", 0)
                    EMPTY -> onStateEmpty(stateView, "Empty", 0)
                    else -> throw IllegalStateException("Invalid state")
                }
            }
        }

        /**
         * Base count is one body row plus the header and footer rows; a header-only section gives
         * 2.
         */
        open val itemCount: Int
            get() = 1 + (if(hasHeader()) 1 else 0) + (if(hasFooter()) 1 else 0)

        val spanCount: Int
            get() = 1

        /**
         * Returns true here, so every lookup includes every section.
         */
        fun isVisible(): Boolean {
            return true
        }

        /**
         * Fixed at 0, so hasFooter() returns false and no footer row is counted.
         */
        protected val footerLayout: Int
            get() = 0

        /**
         * Rebinds the whole adapter; throws NullPointerException if the section was never added to
         * an adapter.
         */
        fun setState(@State state: Int) {
            this.state = state
            adapter!!.notifyDataSetChanged()
        }

        fun getState(): Int {
            return state
        }

        /**
         * Called by addSection with the map key.
         */
        fun setTag(tag: String) {
            this.tag = tag
        }

        fun hasHeader(): Boolean {
            return this.headerLayout != 0
        }

        fun hasFooter(): Boolean {
            return this.footerLayout != 0
        }

        /**
         * Hook for the listeners set in createViewHolder; receives the clicked view and its
         * holder.
         */
        protected open fun onClick(@Nullable view: View?, holder: ViewHolder) {}

        protected fun onBindHeader(@Nullable view: View?, @Nullable title: String?) {

        }

        protected fun onBindFooter(@Nullable view: View?) {

        }

        protected abstract fun onBindItem(@NonNull holder: RecyclerView.ViewHolder, position: Int)

        protected fun onStateLoading(view: View?) {}

        /**
         * Expects view to be a non-null TextView (stateView); a non-zero icon is drawn above the
         * text.
         */
        protected fun onStateEmpty(view: View?, message: String?, @DrawableRes icon: Int) {
            if(icon != 0) {
                val drawable = AppCompatResources.getDrawable(view!!.context, icon)
                (view as TextView).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
            }

            (view as TextView?)!!.text = message
        }

        /**
         * Same steps as onStateEmpty, used for the failed state.
         */
        protected fun onStateFailed(view: View?, message: String?, @DrawableRes icon: Int) {
            if(icon != 0) {
                val drawable = AppCompatResources.getDrawable(view!!.context, icon)
                (view as TextView).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
            }

            (view as TextView?)!!.text = message
        }

        protected constructor(title: String?, @LayoutRes layout: Int) : this(layout) {
            this.title = title
        }

        /**
         * Returns this so the call can be chained after construction.
         */
        open fun setClickableViews(@NonNull vararg clickableIds: Int): Section {
            this.clickableIds = clickableIds
            return this
        }

        /**
         * The only constructor that sets headerLayout, so only sections built through it have a
         * header row.
         */
        protected constructor(title: String?,
                              @LayoutRes headerLayout: Int,
                              @LayoutRes itemLayout: Int) : this(itemLayout) {
            this.title = title
            this.headerLayout = headerLayout
        }

        /**
         * Wraps an item view and, when the view was inflated from a data binding layout, its
         * binding.
         */
        inner class ViewHolder : RecyclerView.ViewHolder {

            var binding: ViewDataBinding? = null

            /**
             * Inflates without attaching to parent, as RecyclerView expects; the RecyclerView
             * attaches the view itself.
             */
            internal constructor(@NonNull parent: ViewGroup, @LayoutRes layout: Int)
                    : this(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {

            }

            internal constructor(view: View?) : super(view!!) {
                // Views without a data binding layout leave the binding null
                try {
                    this.binding = DataBindingUtil.bind(itemView)
                } catch (e: Exception) {

                }
            }
        }

        /**
         * Marks ints that must be one of the LOADING..EMPTY constants.
         */
        @Retention(AnnotationRetention.RUNTIME)
        annotation class State

        /**
         * The values of state; getItemViewType and bindViewHolder throw on any other value.
         */
        companion object {
            const val LOADING = 0
            const val LOADED = 1
            const val FAILED = 2
            const val EMPTY = 3
        }
    }

    /**
     * Section backed by a list of items of type M, whose rows are bound through a binding of type
     * B.
     */
    abstract class SectionList<M, B> : Section {

        /**
         * The section's own copy of the items; each constructor copies the passed list and throws
         * on null.
         */
        private val items: MutableList<M> = mutableListOf()

        protected constructor(title: String?, @LayoutRes layout: Int, items: List<M>?) : super(title, layout) {
            this.items.addAll(items!!)
        }

        protected constructor(title: String?, @LayoutRes headerLayout: Int, @LayoutRes itemLayout: Int, items: List<M>?) : super(title, headerLayout, itemLayout) {
            this.items.addAll(items!!)
        }

        protected constructor(@LayoutRes layout: Int, items: List<M>?) : super(layout) {
            this.items.addAll(items!!)
        }

        override fun setClickableViews(@NonNull vararg clickableIds: Int): SectionList<*, *> {
            super.setClickableViews(*clickableIds)
            return this
        }

        /**
         * In LOADED the body shows items.size rows, so the single body row of the base count is
         * extended by size - 1, e.g. a header plus 5 items gives 2 + 4 = 6. The other states keep
         * the single body row.
         */
        override val itemCount: Int
            get() = super.itemCount + when(state) {
                LOADING -> 0
                LOADED -> items.size - 1
                FAILED, EMPTY -> 0
                else -> throw IllegalStateException("Invalid state")
            }

        /**
         * Replaces the list and sets EMPTY for an empty list or LOADED otherwise; setState then
         * refreshes the whole adapter.
         */
        fun setItems(@NonNull items: List<M>) {
            this.items.clear()
            this.items.addAll(items)

            setState(if(items.isEmpty()) EMPTY else LOADED)
        }

        /**
         * Returns the internal list itself, so it reflects later setItems calls.
         */
        fun getItems(): List<M> {
            return items
        }

        override fun onBindItem(@NonNull holder: RecyclerView.ViewHolder, position: Int) {
            // position is the local index from getItemPositionInSection. The cast to B is
            // unchecked because B is erased, so a wrong binding type fails only where the subclass
            // uses it.
            onBindItem((holder as ViewHolder).binding as B, items[position], position)
        }

        /**
         * binder is null when the item layout is not a data binding layout.
         */
        protected abstract fun onBindItem(binder: B?, item: M, position: Int)

        override fun onClick(@Nullable view: View?, holder: ViewHolder) {
            super.onClick(view, holder)

            // adapterPosition is global; converting it through the adapter gives the index into
            // items.
            val position = adapter!!.getItemPositionInSection(holder.adapterPosition)
            val item = items[position]

            // Passes the typed binding and the clicked item to the subclass hook below.
            onClick(view, holder.binding as B, item, position)
        }

        protected open fun onClick(@Nullable view: View?, binder: B?, item: M, position: Int) {

        }
    }
}
