// The binding classes that the data binding compiler would generate from the tagged layouts:
// each holds its layout's root and the views its callers use. DataBindingUtil finds them by name.
package com.lorlenor.amanda.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.lorlenor.amanda.R
import com.lorlenor.amanda.support.TileView

/**
 * DataBindingUtil.bind builds this class by reflection through its one-View constructor, and
 * inflate below builds it directly. Each view is looked up once here. Every property is non-null,
 * so a layout that lacks one of these ids fails as soon as the binding is built.
 */
class ActivityMainBinding(root: View) : ViewDataBinding(root) {
    val imgIconMain: ImageView = root.findViewById(R.id.imgIconMain)
    val imgLifeHeart: ImageView = root.findViewById(R.id.imgLifeHeart)
    val imgLifeHeart2: ImageView = root.findViewById(R.id.imgLifeHeart2)
    val imgLifeHeart3: ImageView = root.findViewById(R.id.imgLifeHeart3)
    val imgLifeHeartLess: ImageView = root.findViewById(R.id.imgLifeHeartLess)
    val imgLifeHeartLess2: ImageView = root.findViewById(R.id.imgLifeHeartLess2)
    val imgLifeHeartLess3: ImageView = root.findViewById(R.id.imgLifeHeartLess3)
    val imgScore: ImageView = root.findViewById(R.id.imgScore)
    val tvScore: TextView = root.findViewById(R.id.tvScore)
    val list: RecyclerView = root.findViewById(R.id.list)

    companion object {
        // Inflates activity_main with no parent, so the root's own layout_ attributes are dropped.
        // This path also skips the tag lookup that bind does.
        fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null))
    }
}

/**
 * The class name must match the layout tag. DataBindingUtil.bind turns "layout/activity_game_0"
 * into ActivityGameBinding by dropping the trailing _0 and capitalising each underscore-separated
 * word.
 */
class ActivityGameBinding(root: View) : ViewDataBinding(root) {
    val tileView: TileView = root.findViewById(R.id.tileView)
    val title: TextView = root.findViewById(R.id.title)
    val best: TextView = root.findViewById(R.id.best)
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val scoreView: TextView = root.findViewById(R.id.scoreView)
    val endView: TextView = root.findViewById(R.id.endView)
    val startView: TextView = root.findViewById(R.id.startView)
    val resumeView: View = root.findViewById(R.id.resumeView)
    val resume: Button = root.findViewById(R.id.resume)
}

class DialogConsentBinding(root: View) : ViewDataBinding(root) {
    val accept: Button = root.findViewById(R.id.accept)
    val decline: Button = root.findViewById(R.id.decline)
}

/**
 * Holds only root, so views of this layout have to be found through root or through the dialog
 * that shows it.
 */
class DialogCoinBinding(root: View) : ViewDataBinding(root)

class DialogFinishBinding(root: View) : ViewDataBinding(root) {
    val title: TextView = root.findViewById(R.id.title)
    val score: TextView = root.findViewById(R.id.score)
    val best: TextView = root.findViewById(R.id.best)
    val star1: ImageView = root.findViewById(R.id.star1)
    val star2: ImageView = root.findViewById(R.id.star2)
    val star3: ImageView = root.findViewById(R.id.star3)
    val replay: Button = root.findViewById(R.id.replay)
    val quit: Button = root.findViewById(R.id.quit)
    val share: Button = root.findViewById(R.id.share)
}

/**
 * Row binding for holder_item. Callers write title and click play through it, and best and the
 * three stars show a song's stored result.
 */
class HolderItemBinding(root: View) : ViewDataBinding(root) {
    val title: TextView = root.findViewById(R.id.title)
    val best: TextView = root.findViewById(R.id.best)
    val star1: ImageView = root.findViewById(R.id.star1)
    val star2: ImageView = root.findViewById(R.id.star2)
    val star3: ImageView = root.findViewById(R.id.star3)
    val play: Button = root.findViewById(R.id.play)
}
