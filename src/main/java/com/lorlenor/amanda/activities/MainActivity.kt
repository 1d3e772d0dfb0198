/*
 * Builds the home screen of a piano game: it lists every raw audio resource as a playable song,
 * shows each song's stored best score and stars, and launches GameActivity with the chosen Music.
 * onCreate sets things up in order. Preferences come first, since the heart row, the remote
 * ad-code listener and the score label all read pianoPref. The consent prompts come next, then the
 * song list. onResume rebinds the list and redraws the hearts so values written during a game
 * appear on return, and onDestroy detaches the database listener and clears the static fa handle.
 */
package com.lorlenor.amanda.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.lorlenor.amanda.App
import com.lorlenor.amanda.R
import com.lorlenor.amanda.databinding.ActivityMainBinding
import com.lorlenor.amanda.databinding.DialogConsentBinding
import com.lorlenor.amanda.databinding.HolderItemBinding
import com.lorlenor.amanda.model.Music
import com.lorlenor.amanda.support.CustomDialog
import com.lorlenor.amanda.support.PianoPreference
import com.lorlenor.amanda.support.SectionAdapter
import com.lorlenor.amanda.support.Utils
import com.startapp.sdk.adsbase.StartAppSDK

class MainActivity : BaseActivity() {

    private val TAG = "MainActivity"

    private lateinit var binding: ActivityMainBinding
    private lateinit var adapter: SectionAdapter
    /**
     * The single section holding all songs; the play button indexes into its getItems() order.
     */
    private lateinit var listMusic: SectionAdapter.SectionList<Music, HolderItemBinding>


    // exit
    private var backPress: Long = 0
    /**
     * Toast shown on a back press that does not exit; a new one is made on every press. backPress
     * above holds the time in milliseconds of the last such press, 0 before any.
     */
    private var backToast: Toast? = null

    /**
     * Shared store for coin, score and the remote ad code; it must exist before lifeImgHeart, the
     * listener and the score label read it.
     */
    private lateinit var pianoPref: PianoPreference

    private lateinit var consentInformation: ConsentInformation
    /**
     * Assigned only when loadForm succeeds; reading it earlier throws because it is lateinit.
     */
    private lateinit var consentForm: ConsentForm

    private lateinit var myRef: DatabaseReference
    /**
     * Kept so onDestroy can remove the same listener instance it registered.
     */
    private lateinit var adCodeListener: ValueEventListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //TEST START APP
        StartAppSDK.setTestAdsEnabled(false)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        pianoPref = PianoPreference(this)

        // Draws the hearts from the stored coin value; onResume repeats this because coin can
        // change while another screen is open.
        lifeImgHeart(pianoPref.coin)

        //CEK CODE FIREBASE
        myRef = FirebaseDatabase.getInstance("https://piano-db.example/").getReference("codeApp9")
        Log.i(TAG, "CODE FROME FIREBASE: $myRef")
        Log.i(TAG, "UPDATE LIFE HEART: " + pianoPref.coin)


        // A value listener fires on every later change of the node, not once, so firebaseAdCode
        // follows remote edits until onDestroy removes the listener. A missing node or a cancelled
        // read stores "0".
        adCodeListener = myRef.addValueEventListener(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) {
                    pianoPref.firebaseAdCode = snapshot.value.toString()
                    Log.i(TAG, "onDataChange CODE FCM: ${snapshot.value}")
                }else{
                    pianoPref.firebaseAdCode = "0"
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w(TAG, "onCancelled:", error.toException())
                pianoPref.firebaseAdCode = "0"
            }
        })


        // rotate icon music
        val rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_image)
        binding.imgIconMain.startAnimation(rotate)



        //CHECK ADS CONSENT
        checkAdsConsent()

        val params =
            ConsentRequestParameters
                .Builder()
                .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // The update is asynchronous: the success callback runs later and loads a form only when
        // one is available, and a failure is ignored.
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                if (consentInformation.isConsentFormAvailable) {
                    loadForm()
                }
            },
            {

            })

        // list music
        val music = getMusic()
        listMusic = object :
            SectionAdapter.SectionList<Music, HolderItemBinding>(R.layout.holder_item, music) {

            override fun onBindItem(binder: HolderItemBinding?, music: Music, position: Int) {
                // Rereading best and stars from App on every bind, rather than using the values
                // held in the list, lets a rebind after onResume show results saved by a game.
                val music = music.copy(
                    best = App.getInt("best" + music.id, 0), // stored best, as GameActivity writes it
                    stars = App.getInt("stars" + music.id, 0) // stored stars, as GameActivity writes them
                )
                binder!!.title.text = music.title
                binder.best.text = String.format("Best Score: %s", music.best)

                // All three stars are reset to borders first because a recycled row keeps its old
                // images; with stars = 2 the checks below then fill star1 and star2 and leave
                // star3 empty.
                binder.star1.setImageResource(R.drawable.ic_star_border)
                binder.star2.setImageResource(R.drawable.ic_star_border)
                binder.star3.setImageResource(R.drawable.ic_star_border)

                if (music.stars >= 1) {
                    binder.star1.setImageResource(R.drawable.ic_star_fill)
                }
                if (music.stars >= 2) {
                    binder.star2.setImageResource(R.drawable.ic_star_fill)
                }
                if (music.stars >= 3) {
                    binder.star3.setImageResource(R.drawable.ic_star_fill)
                }
            }

            override fun onClick(view: View?, binder: HolderItemBinding?, item: Music, position: Int) {
                when (view?.id) {
                    R.id.play -> {
                        val intent = Intent(this@MainActivity, GameActivity::class.java)
                        // The item is looked up by its position in listMusic.getItems(), so that
                        // list must keep the order the rows were bound in.
                        intent.putExtra("music", listMusic.getItems()[position])
                        startActivity(intent)
                    }
                }
            }
        }
        // Only the play view is registered, so a click reaches onClick only from that view.
        listMusic.setClickableViews(R.id.play)

        adapter = SectionAdapter()
        adapter.addSection(listMusic)
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.setHasFixedSize(true)
        binding.list.adapter = adapter
        adapter.notifyDataSetChanged()


        // Publishes this instance through the companion object; onDestroy clears it again.
        fa = this

        binding.imgScore.setOnClickListener {
            Toast.makeText(this@MainActivity, "LAST SCORE ${pianoPref.score}", Toast.LENGTH_SHORT).show()
        }

        binding.tvScore.text = "${pianoPref.score}"

    }

    /**
     * Maps coin 0, 100, 200 or 300 to zero to three filled hearts, with the matching empty hearts
     * shown in the remaining slots; e.g. 200 shows two filled hearts and one empty one. Any other
     * value matches no branch and leaves the hearts as they were.
     */
    private fun lifeImgHeart(coin: Int) {
        when (coin) {
            100 -> {
                binding.imgLifeHeart.visibility = View.VISIBLE
                binding.imgLifeHeart2.visibility = View.INVISIBLE
                binding.imgLifeHeart3.visibility = View.INVISIBLE
                binding.imgLifeHeartLess.visibility = View.INVISIBLE
                binding.imgLifeHeartLess2.visibility = View.VISIBLE
                binding.imgLifeHeartLess3.visibility = View.VISIBLE
            }

            200 -> {
                binding.imgLifeHeart.visibility = View.VISIBLE
                binding.imgLifeHeart2.visibility = View.VISIBLE
                binding.imgLifeHeart3.visibility = View.INVISIBLE
                binding.imgLifeHeartLess.visibility = View.INVISIBLE
                binding.imgLifeHeartLess2.visibility = View.INVISIBLE
                binding.imgLifeHeartLess3.visibility = View.VISIBLE
            }
            300 -> {
                binding.imgLifeHeart.visibility = View.VISIBLE
                binding.imgLifeHeart2.visibility = View.VISIBLE
                binding.imgLifeHeart3.visibility = View.VISIBLE
                binding.imgLifeHeartLess.visibility = View.INVISIBLE
                binding.imgLifeHeartLess2.visibility = View.INVISIBLE
                binding.imgLifeHeartLess3.visibility = View.INVISIBLE
            }
            0 ->{
                binding.imgLifeHeart.visibility = View.INVISIBLE
                binding.imgLifeHeart2.visibility = View.INVISIBLE
                binding.imgLifeHeart3.visibility = View.INVISIBLE
                binding.imgLifeHeartLess.visibility = View.VISIBLE
                binding.imgLifeHeartLess2.visibility = View.VISIBLE
                binding.imgLifeHeartLess3.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Stores the loaded form in consentForm on success; a load failure is ignored and leaves it
     * unassigned.
     */
    private fun loadForm() {
        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(
            this,
            {
                this.consentForm = it
            }
        ) {
        }
    }

    /**
     * Turns every field of R.raw into a Music by reflection, passing the resource id first and a
     * title built from the field name with underscores replaced by spaces, e.g. a field some_song
     * yields a title made from "some song". The list order is whatever getFields returns, which
     * Java does not specify.
     */
    private fun getMusic(): List<Music> {
        val list = ArrayList<Music>()
        val fields = R.raw::class.java.fields
        for (field in fields) {
            try {
                val raw: String = field.name
                val title = Utils.wordFirstCap(raw.replace("_", " "))
                // getInt reads a static field, so the object argument passed to it is not used.
                list.add(Music(field.getInt(field), title, 5.0f))
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
        return list
    }

    /**
     * Shows the consent dialog until the user accepts once; acceptance is stored under
     * "ads_consent", so later launches skip it. Declining runs the base activity's back handling
     * without storing anything, so the dialog appears again on the next onCreate.
     */
    private fun checkAdsConsent() {
        if (!App.getBoolean("ads_consent", false)) {
            CustomDialog.with(
                this,
                R.style.AppTheme,
                R.layout.dialog_consent,
                false,
                object : CustomDialog.BindingListener<DialogConsentBinding> {
                    override fun onShow(dialog: DialogInterface?, binder: DialogConsentBinding?) {
                        binder!!.accept.setOnClickListener {
                            App.put("ads_consent", true)
                            dialog?.dismiss()
                        }
                        binder.decline.setOnClickListener {
                            super@MainActivity.onBackPressed()
                            dialog?.dismiss()
                        }
                    }
                }).show()
        }
    }


    /**
     * Runs after onCreate and each time the user returns from GameActivity; the rebind rereads
     * stored best and stars, and coin may have changed meanwhile.
     */
    override fun onResume() {
        super.onResume()
        Log.i(TAG,"onResume RUNNING...")
        Log.i(TAG, "onResume: SISA HEART ${pianoPref.coin}")
        adapter.notifyDataSetChanged()

        lifeImgHeart(pianoPref.coin)
    }

    override fun onDestroy() {
        // Without this the listener would keep writing firebaseAdCode after the activity is gone.
        myRef.removeEventListener(adCodeListener)
        // The identity check keeps an older instance being destroyed from clearing fa when a newer
        // MainActivity has already set it.
        if (fa === this) fa = null
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // only the back key asks for confirmation before leaving
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event)
        }
        backToast = Toast.makeText(this, "Press back again to exit!", Toast.LENGTH_SHORT)
        // A second press within 2000 ms exits: a press at 10000 ms sets backPress to 10000, so a
        // press at 11500 sees 12000 > 11500, opens the home screen and finishes this activity. A
        // press after the window only shows the toast.
        if (backPress + 2000 > System.currentTimeMillis()) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            backToast?.cancel()
            finish()
            return super.onKeyDown(keyCode, event)
        } else {
            backToast?.show()
        }
        // Reached only on a press that does not exit, so the 2 s window always starts from the
        // latest such press.
        backPress = System.currentTimeMillis()
        return true
    }

    companion object {
        /**
         * Static handle to the current MainActivity, or null once that instance is destroyed.
         */
        var fa: Activity? = null
    }
}
