/*
 * Runs a falling-tile tapping game on a four-column view, optionally timed to a MediaPlayer track.
 * Each frame, onDraw moves six reused Block rows and keeps redrawing through postInvalidate while
 * running is true. onTouchEvent checks taps against the tile rectangles to start the game, score a
 * row or end the game. onCompletion ends the game two seconds after the track finishes. The
 * running, missed and mixed flags are shared by drawing, touch and the delayed callback, and score
 * and percent are reported to the GameListener. One of the init overloads is called before play,
 * and it ends by calling reset.
 */
package com.lorlenor.amanda.support

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import java.util.Random

class TileView : View, MediaPlayer.OnCompletionListener {

    /**
     * Fall distance per frame in dp that reset copies into speed; only gainSpeedByPercent raises
     * speed above it.
     */
    private var initSpeed = 5F
    private val cols = 4
    private var listener: GameListener? = null
    /**
     * Percent at which speed was last raised, so the same percent never raises speed twice.
     */
    private var progress = 0
    /**
     * While true, onDraw plays the scroll-back animation and taps are ignored.
     */
    @Volatile private var missed = false
    @Volatile private var running = false
    @Volatile private var mixed = false
    private var speed = 0F
    private var score = 0
    private var percent = 0
    /**
     * Index of the block that fell off the bottom untapped; the scroll-back stops on its position.
     */
    private var miss = 0
    /**
     * Track length in ms read in init; it divides the playback position to give percent.
     */
    private var duration = 0
    private val random = Random()
    private var player: MediaPlayer? = null
    private val blocks = Array(6) { Block() }
    private val line = Paint().apply {
        strokeWidth = 1F
        color = Color.parseColor("#eeeeee")
    }

    constructor(context: Context): this(context,null)
    constructor(context: Context, attrs: AttributeSet?): this(context,attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context,attrs,defStyleAttr)

    interface GameListener {
        fun onGameStart()
        fun onGameReset()
        fun onGameOver(score: Int, percent: Int, lost: Boolean)
        fun onGameUpdate(score: Int, percent: Int)
    }

    /**
     * Converts dp to px and adds 0.5 without truncating, so 5F at density 2.0 gives 10.5.
     */
    private fun Float.toPx(): Float {
        val scale: Float = resources.displayMetrics.density
        return (this * scale + 0.5f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A row is a quarter of the canvas height, and tall blocks are twice that.
        val height = canvas.height / 4
        (1 until cols).forEach {
            canvas.drawLine(
                    (canvas.width / cols * it).toFloat(),0F,
                    (canvas.width / cols * it).toFloat(),canvas.height.toFloat(),line)
        }
        // Every block moves up 2dp per frame. Once the missed block's bottom is at or above one
        // row height from the bottom, running becomes false and the redraw loop stops.
        if (missed) {
            // Scroll back up until the missed block is visible again
            blocks.forEach {
                it.top -= 2F.toPx()
                it.draw(canvas,false)
                if (blocks[miss].top+blocks[miss].height <= canvas.height-height) running = false
            }
        } else {
            // One index is picked per frame; in mixed mode a recycled block becomes tall only when
            // its index equals this pick.
            val probability = random.nextInt(blocks.size)
            synchronized(blocks) {
                (blocks.indices).forEach {
                    if (running) {
                        blocks[it].top += speed.toPx()
                        // The block has fallen fully past the bottom edge.
                        if (blocks[it].top > canvas.height) {
                            // If lost is still true the row was never tapped, so its black tile
                            // turns red and the game ends as lost.
                            if (blocks[it].lost) {
                                blocks[it].tiles[blocks[it].black].update(true)
                                miss = it
                                missed = true
                                stop(true)
                            } else if (percent < 97) {
                                // Recycle the block above the topmost one
                                blocks[it].reset()
                                blocks[it].tall = it == probability && mixed
                                blocks[it].height = if (blocks[it].tall) (height * 2).toFloat() else height.toFloat()
                                // The new top stacks the block right above the previous index, and
                                // block 0 wraps above block 5; speed is added because block 5 has
                                // not moved yet this frame.
                                blocks[it].top = if (it - 1 >= 0) blocks[it-1].top - blocks[it].height else blocks[blocks.size - 1].top - blocks[it].height + speed.toPx()
                            }
                        }
                        blocks[it].draw(canvas, false)
                    } else {
                        // Before start, the starting layout is rebuilt on every frame. For
                        // example, with height 800 and short rows of 200, block 0 gets top 400,
                        // leaving the bottom row empty, and it is drawn as the starter.
                        blocks[it].reset()
                        blocks[it].tall = it == probability && mixed
                        blocks[it].height = if (blocks[it].tall) (height * 2).toFloat() else height.toFloat()
                        blocks[it].top = if (it == 0) canvas.height-height-blocks[it].height else blocks[it-1].top-blocks[it].height
                        blocks[it].draw(canvas, it == 0)
                    }
                }
            }
        }
        if (running) {
            postInvalidate()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        val index = event.actionIndex
        // Only the first finger down and extra pointers down count, so multi-finger taps each
        // register.
        val down = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
        if(down && !missed){
            val x = event.getX(index)
            val y = event.getY(index)
            blocks.forEach { block ->
                block.tiles.forEach {
                    if (x > it.rect.left && x < it.rect.right && y > it.rect.top && y < it.rect.bottom) {
                        // Tapping the black starter tile sets running, so the same tap also scores
                        // below.
                        if (it.black && it.starter) start()
                        if (running) {
                            it.update(!it.black)
                            if (it.black) {
                                // lost guards against counting a row twice.
                                if (block.lost) {
                                    block.lost = false
                                    // For example, position 30000 of 120000 ms gives 25; without a
                                    // player it is 0.
                                    percent = player?.let { p -> p.currentPosition * 100 / duration } ?: 0
                                    score += if (block.tall) 2 else 1
                                    listener?.onGameUpdate(score, percent)
                                }
                            } else {
                                // Tapping a white tile ends the game as a loss.
                                missed = true
                                running = false
                                stop(true)
                            }
                        }
                    }
                }
            }
            return true
        }
        return false
    }

    override fun onCompletion(mp: MediaPlayer) {
        // After 2 s, the first untapped block is marked red if there is one; unless a miss already
        // ended the game, it stops, and it counts as lost only when such a block was found.
        postDelayed({
            var updated = false
            for (block in blocks) {
                if (block.lost) {
                    block.tiles[block.black].update(true)
                    updated = true
                    break
                }
            }
            if(!missed) {
                running = false
                stop(updated)
            }
        }, 2000)
    }

    /**
     * Stores the settings, hooks the completion callback and reads the duration when a player
     * exists, then resets.
     */
    fun init(speed: Float, mixed: Boolean, listener: GameListener?) {
        this.initSpeed = speed
        this.mixed = mixed
        this.listener = listener
        player?.let {
            it.setOnCompletionListener(this)
            duration = it.duration
        }
        reset()
    }

    /**
     * Creates the player from a resource id and always turns mixed off.
     */
    fun init(music: Int, speed: Float, listener: GameListener?) {
        player = MediaPlayer.create(context, music)
        init(speed,false,listener)
    }

    fun reset(){
        missed = false
        running = false
        score = 0
        percent = 0
        progress = 0
        speed = initSpeed
        listener?.onGameReset()
        listener?.onGameUpdate(score, percent)
        // Rewinds the track so percent starts from the beginning again.
        player?.seekTo(0)
        postInvalidate()
    }

    private fun start(){
        running = true
        listener?.onGameStart()
        player?.start()
        postInvalidate()
    }

    /**
     * Reports game over and pauses music; on a loss it vibrates for 500 ms, and a
     * SecurityException from the vibrator is caught and printed.
     */
    private fun stop(lost: Boolean){
        listener?.onGameOver(score,percent,lost)
        if (player?.isPlaying == true) player?.pause()
        if (lost) {
            try {
                (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).apply {
                    // VibrationEffect is used from API 26 (O) on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        vibrate(500)
                    }
                }
            } catch (error: SecurityException) {
                error.printStackTrace()
            }
        }
    }

    /**
     * Pauses only the track, and only while running.
     */
    fun pause(){
        player?.let { if (running) { it.pause() } }
    }

    fun resume(){
        // Clears missed when not running, so the next draw rebuilds the starting layout.
        if (!running) {
            listener?.onGameReset()
            missed = false
            postInvalidate()
        }
        player?.let { if (running) { it.start() } }
    }

    fun release(){
        player?.let {
            if (it.isPlaying) it.stop()
            it.release()
        }
        // A game over still pending from onCompletion then finds neither player nor screen.
        player = null
        listener = null
    }

    /**
     * With step 10, percent 20 and progress 10, speed rises by gain and progress becomes 20; a
     * second call at 20 changes nothing.
     */
    fun gainSpeedByPercent(gain: Float, percent: Int){
        if (this.percent != progress && this.percent >= percent && this.percent % percent == 0) {
            progress = this.percent
            speed += gain
        }
        Log.e("SPEED", String.format("percent %s => speed %s", this.percent, speed))
    }

    private inner class Block {

        val tiles = Array(cols) { Tile() }
        var top = 0F
        var height = 0F
        /**
         * Column index of the row's black tile.
         */
        var black = 0
        /**
         * True until the black tile is tapped; reset sets it again.
         */
        var lost = false
        var tall = false

        init {
            reset()
        }

        fun reset(){
            // A block that was not tapped keeps its black column
            if (!lost) black = random.nextInt(tiles.size)
            // Makes only the tile at the black index black.
            tiles.indices.forEach {
                tiles[it].reset(it == black)
            }
            // A recycled row must be tapped again before it can score.
            lost = true
        }

        fun draw(canvas: Canvas, starter: Boolean){
            val width = canvas.width / cols
            tiles.indices.forEach {
                // Inset by 1px on the left, right and bottom, so the grid lines stay visible
                // between tiles.
                tiles[it].draw(canvas,(width * it + 1).toFloat(), top,(width * it + (width - 1)).toFloat(),top + height - 1, tiles[it].black && starter)
            }
        }
    }

    private inner class Tile{

        val rect = RectF()
        val paint = Paint().apply { color = Color.TRANSPARENT }
        var image: Drawable? = null
        var black: Boolean = false
        var starter: Boolean = false

        fun reset(black: Boolean){
            this.black = black
            // The black tile is drawn semi-transparent and the others fully transparent.
            paint.color = if (black) Color.parseColor("#cc000000") else Color.TRANSPARENT
            image?.alpha = 0
        }

        /**
         * true turns the tile red for a miss; false fades a tapped tile to alpha 30.
         */
        fun update(lost: Boolean){
            if (lost) paint.color = Color.parseColor("#b71c1c")
            else paint.alpha = 30
            image?.alpha = if (lost) 0 else 135
        }

        fun draw(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float, starter: Boolean){
            // Kept so onTouchEvent can tell that tapping this tile starts the game.
            this.starter = starter
            rect.set(left, top, right, bottom)
            canvas.drawRect(rect, paint)
            if (starter) {
                TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = Color.WHITE
                    textSize = 26f.toPx()
                    textAlign = Paint.Align.CENTER
                    canvas.drawText("START", rect.centerX(), bottom - 10F.toPx(), this)
                }
            }
            image?.let {image ->
                val width = image.intrinsicWidth
                val height = image.intrinsicHeight
                // Offsets the image from the tile corner by two thirds of its own size.
                val rectLeft = (left + width / 1.5).toInt()
                val rectTop = (top + height / 1.5).toInt()
                image.setBounds(rectLeft, rectTop, rectLeft + width, rectTop + height)
                image.draw(canvas)
            }
        }
    }
}
