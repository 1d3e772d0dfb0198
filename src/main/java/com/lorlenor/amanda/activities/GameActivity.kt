/*
 * Runs one round of the piano tile game for a Music passed in the intent, with the TileView
 * reporting reset, start, progress and game over back to this activity. onCreate picks an ad
 * network from the stored ad code and takes one 100-coin heart before play, or blocks with a
 * dialog when the balance is 0. The game-over path animates the end label and then opens a reused
 * finish dialog. That dialog saves stars and the best score, shows an ad, and offers replay, quit
 * or share. Pausing shows a resume overlay that resumes the tile view when tapped.
 */
package com.lorlenor.amanda.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import com.lorlenor.amanda.App
import com.lorlenor.amanda.R
import com.lorlenor.amanda.databinding.ActivityGameBinding
import com.lorlenor.amanda.databinding.DialogCoinBinding
import com.lorlenor.amanda.databinding.DialogFinishBinding
import com.lorlenor.amanda.model.Music
import com.lorlenor.amanda.support.Ads
import com.lorlenor.amanda.support.CustomDialog
import com.lorlenor.amanda.support.PianoPreference
import com.lorlenor.amanda.support.TileView
import kotlin.math.max

class GameActivity : BaseActivity(), TileView.GameListener {
    private lateinit var ad: Ads
    private lateinit var pianoPref: PianoPreference
    private var aniScore: ScaleAnimation? = null
    private var music: Music? = null
    private var binding: ActivityGameBinding? = null
    private var dlgFinish: CustomDialog<DialogFinishBinding>? = null
    private var dialogCoin: CustomDialog<DialogCoinBinding>? = null

    companion object {
        var coin = 300
        val TAG = "GameActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_game)
        pianoPref = PianoPreference(this)

        ad = Ads()
        // The stored ad code selects the network: "1" activates AdMob with the interstitial id,
        // "2" activates Start.io, and any other value activates neither.
        val ad_choice_app = pianoPref.firebaseAdCode
        if (ad_choice_app == "1"){
            ad.admobIsActivated(this, getString(R.string.AdMob_app_interstitial_id))
        }else if (ad_choice_app == "2"){
            ad.startioIsActivated(this,getString(R.string.app_id_start_io))
        }



        val mCoin = pianoPref.coin

        // Each game start costs one heart (100 coins)
        when(mCoin){
            0 ->{

                //Set Dialog Missing coin
                dialogHeartLess()
            } 100->{
                pianoPref.coin = 0
            }
            200->{
                pianoPref.coin = 100
            }
            300->{
                pianoPref.coin = 200
            }
        }



        // Scales the score text from 1.5x down to normal size around its centre over 500 ms. It is
        // replayed on every score update.
        aniScore = ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        aniScore!!.duration = 500
        music = intent.getParcelableExtra("music")
        binding!!.resumeView.visibility = View.GONE
        binding!!.resume.setOnClickListener {
            binding!!.resumeView.visibility = View.GONE
            binding!!.tileView.resume()
        }
        // The tile view is initialised only when the intent carried a Music with an id, and this
        // activity is passed as its listener.
        if (music?.id != null) {
            binding!!.tileView.init(music!!.id, music!!.speed,this)
        }

    }

    /**
     * The dialog is not cancelable, so only its two buttons can close it. Yes refills the balance
     * to 300 and shows an ad. No leaves the game with the balance set to 0.
     */
    private fun dialogHeartLess() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_coin)
        val yesBtn = dialog.findViewById<ImageView>(R.id.img_positive_btn)
        val noBtn = dialog.findViewById<ImageView>(R.id.img_negativ_btn)

        yesBtn.setOnClickListener {
            addLifeHeart()

            ad.InterstFullScreenCallback(this,
                getString(R.string.AdMob_app_interstitial_id)
            )
            ad.showChoiceAds(this,"${pianoPref.firebaseAdCode}")

            dialog.dismiss()
        }
        noBtn.setOnClickListener {
            finish()
            pianoPref.coin = 0
        }
        dialog.show()
    }

    private fun addLifeHeart() {
        Toast.makeText(applicationContext, "You get 3 heart to access the game", Toast.LENGTH_LONG).show()
        pianoPref.coin = 300
    }

    private fun kurangkoin(){
        coin -=100
        pianoPref.coin = coin
        Handler().postDelayed({
        },100)



    }
    /**
     * Restores the best score and stars for this music id from App storage, defaulting to 0. It
     * also undoes the end label's game-over animation by resetting its scale to 1 and alpha to 1.
     * The start panel is placed at the root's bottom edge and then slides up by its own height
     * over 500 ms.
     */
    override fun onGameReset() {
        music?.best = App.getInt("best${music?.id}", 0)
        music?.stars = App.getInt("stars${music?.id}", 0)
        binding?.title?.text = music?.title
        binding?.best?.text = String.format("Best Score: %s", music?.best)
        binding?.progress?.progress = 0
        binding?.endView?.visibility = View.INVISIBLE
        binding?.endView?.scaleX = 1.0f
        binding?.endView?.scaleY = 1.0f
        binding?.endView?.alpha = 1.0f
        binding?.startView?.let {
            it.y = binding!!.root.bottom.toFloat()
        }
        binding?.startView?.animate()
                ?.translationYBy(-binding!!.startView.height.toFloat())
                ?.setDuration(500)
                ?.start()
    }

    /**
     * Slides the start panel back down by its height, reversing the move made in onGameReset.
     */
    override fun onGameStart() {
        binding?.startView?.animate()
                ?.translationYBy(binding!!.startView.height.toFloat())
                ?.setDuration(500)
                ?.start()
    }

    override fun onGameUpdate(score: Int, percent: Int) {
        binding?.scoreView?.text = score.toString()
        binding?.scoreView?.startAnimation(aniScore)
        binding?.progress?.progress = percent
        // Called on every score update, so the tile view is asked to gain speed each time the
        // score changes.
        binding?.tileView?.gainSpeedByPercent(0.50f, 9)
    }

    /**
     * Shows the end-of-game animation and the finish dialog.
     */
    override fun onGameOver(score: Int, percent: Int, lost: Boolean) {


        // The dialog is built once and then reused. Its binding listener is replaced on each game
        // over, so onShow sees this round's score, percent and lost values.
        if (dlgFinish == null) dlgFinish = CustomDialog.with(this, R.style.AppTheme, R.layout.dialog_finish)
        dlgFinish?.setBindingListener(object : CustomDialog.BindingListener<DialogFinishBinding> {
            override fun onShow(dialog: DialogInterface?, binder: DialogFinishBinding?) {
                binder!!.title.text = music!!.title
                binder.score.text = score.toString()
                binder.best.text = String.format("Best Score: %s", max(music!!.best,score))
                binder.star1.setImageResource(R.drawable.ic_star_border)
                binder.star2.setImageResource(R.drawable.ic_star_border)
                binder.star3.setImageResource(R.drawable.ic_star_border)
                // Each star needs a higher percent. For example, percent 90 with lost true earns 2
                // stars, because the third star also requires a win.
                var stars = 0
                if (percent > 5) {
                    stars = 1
                    binder.star1.setImageResource(R.drawable.star512)
                }
                if (percent > 55) {
                    stars = 2
                    binder.star2.setImageResource(R.drawable.star512)
                }
                if (percent > 85 && !lost) {
                    stars = 3
                    binder.star3.setImageResource(R.drawable.star512)
                }
                // Stars and best score are stored as the maximum of the old and new values, so a
                // worse round never lowers them.
                App.put("stars${music?.id}", max(music!!.stars,stars))
                App.put("best${music?.id}", max(music!!.best,score))

                ad.InterstFullScreenCallback(this@GameActivity,getString(R.string.AdMob_app_interstitial_id))
                ad.showChoiceAds(this@GameActivity,"${pianoPref.firebaseAdCode}")

                /**
                 * FUNCTION REPLAY IN DIALOG
                 *
                 * */


                binder.replay.setOnClickListener { view ->
                    ad.InterstFullScreenCallback(this@GameActivity,getString(R.string.AdMob_app_interstitial_id))
                    ad.showChoiceAds(this@GameActivity,"${pianoPref.firebaseAdCode}")
                    // Resets the tile view first; the dialog closes 50 ms later from the replay
                    // button's view.
                    binding?.tileView?.reset()

                    view.postDelayed({
                        dialog?.dismiss()
                    }, 50)
                }

                /**
                 * TO QUIT FINISH ACTIVITY
                 *
                 * */

                binder.quit.setOnClickListener {
                    startActivity(Intent(this@GameActivity, MainActivity::class.java))
                    ad.InterstFullScreenCallback(this@GameActivity,getString(R.string.AdMob_app_interstitial_id))
                    ad.showChoiceAds(this@GameActivity,"${pianoPref.firebaseAdCode}")

                    dlgFinish?.dismiss()
                    finish()

                }
                binder.share.setOnClickListener {
                    shareApp()
                }


            }

            // onBackPressed already starts MainActivity and finishes this activity, and finish is
            // then called again.
            override fun onCancel(dialog: DialogInterface?) {
                onBackPressed()
                finish()
            }
        })
        // A lost round above 70 percent shows SO CLOSE!, so percent 80 shows that text and percent
        // 60 shows GAME OVER!.
        binding?.endView?.text = if (lost) {
            if (percent > 70) "SO CLOSE!" else "GAME OVER!"
        } else {
            "GOOD JOB!"
        }
        // The label is made visible when the animation starts, grows by 2x and fades to
        // transparent over 2500 ms. The finish dialog opens only after the animation ends.
        binding?.endView?.animate()
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        binding!!.endView.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        dlgFinish?.show()
                    }
                })
                ?.scaleXBy(2.0f)
                ?.scaleYBy(2.0f)
                ?.alpha(0.0f)
                ?.setDuration(2500)
                ?.start()

        // Saves the last score to preferences and loads an AdMob interstitial, whichever network
        // code is stored.
        pianoPref.score = score
        ad.loadInterstitialAdMob(this,getString(R.string.AdMob_app_interstitial_id))

    }

    /**
     * Every pause stops the tile view and shows the resume overlay, whose button hides it again
     * and resumes play.
     */
    override fun onPause() {
        super.onPause()
        binding?.tileView?.pause()
        binding?.resumeView?.visibility = View.VISIBLE
    }

    /**
     * Releases the tile view when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding?.tileView?.release()
    }

    /**
     * Back always returns to MainActivity and closes this activity rather than only popping it.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

}
