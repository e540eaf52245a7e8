/*
 * Shows a seasonal promotion banner with a live countdown. Construction inflates the promo layout,
 * adds it as the only child and caches its subviews. load() then fills texts and colours from a
 * SeasonalPromo, loads its background image through Glide and restarts the countdown. The
 * countdown callback writes the remaining days, hours, minutes and seconds into the time views.
 * The timer needs the promo stored by load(), so onResume() before any load() starts nothing, and
 * onPause()/onResume() let the host stop and restart it with its own lifecycle.
 */
package com.obbemex.libraries.promo

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.obbemex.libraries.promo.model.SeasonalPromo
import com.obbemex.libraries.promo.utils.CountDownUtil
import com.obbemex.libraries.promo.utils.PromoTextHandler
import com.obbemex.libraries.promo.utils.ShapeUtils
import com.obbemex.libraries.promo.utils.ViewGroupTarget
import com.obbemex.libraries.promo.view.RectangleView

class PromoView : FrameLayout {
    /**
     * Holds the promo passed to the last load(). startTimer reads its end date, so while this is
     * null no timer is ever started.
     */
    private var mInfo: SeasonalPromo? = null
    private var mView: View? = null
    private var mDiscount: AppCompatTextView? = null
    private var mDiscountSubtitle: AppCompatTextView? = null
    private var mDiscountDesc: AppCompatTextView? = null
    private var mDays: AppCompatTextView? = null
    private var mHours: AppCompatTextView? = null
    private var mMinutes: AppCompatTextView? = null
    private var mSeconds: AppCompatTextView? = null
    private var mBackDisc: RectangleView? = null
    private var mLblDays: AppCompatTextView? = null
    private var mLblHours: AppCompatTextView? = null
    private var mLblMinutes: AppCompatTextView? = null
    private var mLblSeconds: AppCompatTextView? = null
    private var mLblLeft: AppCompatTextView? = null
    private var mLblDesc: AppCompatTextView? = null
    private var mSemicolonOne: AppCompatTextView? = null
    private var mSemicolonTwo: AppCompatTextView? = null
    private var mSemicolonThree: AppCompatTextView? = null
    private var mPromoBackground: ViewGroup? = null
    private var mTextExtra: AppCompatTextView? = null
    /**
     * Non-null only while a countdown exists; endTimer resets it to null, which is what allows
     * startTimer to create a new one.
     */
    private var countDownTimer: CountDownUtil? = null
    /**
     * Copies each update's four strings straight into the time views; null-safe calls skip any
     * view the layout did not provide.
     */
    private val countDownCallback = object : CountDownUtil.CountDownCallback {
        override fun onUpdate(days: String?, hours: String?, minutes: String?, seconds: String?) {
            mDays?.text = days
            mHours?.text = hours
            mMinutes?.text = minutes
            mSeconds?.text = seconds
        }
    }

    constructor(context: Context) : super(context) {
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }
    /**
     * Every constructor calls this, so the child views exist from construction on. Inflating with
     * a null parent drops the layout root's XML layout params, and addView then gives it
     * FrameLayout's default ones.
     */
    private fun init(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mView = inflater.inflate(R.layout.promo_view, null)
        mDiscount = mView?.findViewById(R.id.discount)
        mDiscountSubtitle = mView?.findViewById(R.id.discount_subtitle)
        mDiscountDesc = mView?.findViewById(R.id.discount_description)
        mDays = mView?.findViewById(R.id.days)
        mHours = mView?.findViewById(R.id.hours)
        mMinutes = mView?.findViewById(R.id.minutes)
        mSeconds = mView?.findViewById(R.id.seconds)
        mBackDisc = mView?.findViewById(R.id.discBackground)
        mPromoBackground = mView?.findViewById(R.id.promo_background)
        mLblDays = mView?.findViewById(R.id.lbl_days)
        mLblHours = mView?.findViewById(R.id.lbl_hours)
        mLblMinutes = mView?.findViewById(R.id.lbl_minutes)
        mLblSeconds = mView?.findViewById(R.id.lbl_seconds)
        mLblLeft = mView?.findViewById(R.id.lbl_left)
        mLblDesc = mView?.findViewById(R.id.lbl_desc)
        mSemicolonOne = mView?.findViewById(R.id.semicolon_one)
        mSemicolonTwo = mView?.findViewById(R.id.semicolon_two)
        mSemicolonThree = mView?.findViewById(R.id.semicolon_three)
        mTextExtra = mView?.findViewById(R.id.text_extra)
        addView(mView)
    }

    /**
     * The shape is sized to the discount view's width and height, so it is rebuilt on every size
     * change. A fixed drawable would stop fitting after a resize. onSizeChanged runs before the
     * children are laid out, so the rebuild is posted to run once they have their new size.
     */
    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post {
            // setBackground exists only from API 16 on, so older devices take the deprecated
            // setter. Both paths install the same blue shape, whatever the promo's colour config
            // says.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mDiscount?.apply {
                    this.background = ShapeUtils.getRectanglePromoShape(mDiscount!!.width,
                            mDiscount!!.height,
                            Color.BLUE)
                }
            } else {
                mDiscount?.apply {
                    @Suppress("DEPRECATION")
                    this.setBackgroundDrawable(ShapeUtils.getRectanglePromoShape(mDiscount!!.width,
                            mDiscount!!.height,
                            Color.BLUE))
                }
            }
        }
    }

    fun load(context: Context, info: SeasonalPromo) {
        mInfo = info
        // discountId is a format string resource and the discount number is passed as its text
        // argument, so a discount of 30 is inserted as "30".
        val discount = context.getString(info.discountId, info.discount.toString())
        mDiscount?.text = discount
        mDiscountDesc?.setText(info.discountDescriptionId)
        mBackDisc?.setColor(info.clrConfig.clrBackgroundDesc)
        // The subtitle reuses the discount colour, the four unit labels share one colour, and the
        // digits share theirs with the three separators between them.
        info.clrConfig?.let {
            mTextExtra?.setTextColor(it.clrTextExtra)
            mDiscount?.setTextColor(it.clrDisc)
            mDiscountSubtitle?.setTextColor(it.clrDisc)
            mDiscountDesc?.setTextColor(it.clrDiscDesc)
            mLblDays?.setTextColor(it.clrTimeUnit)
            mLblHours?.setTextColor(it.clrTimeUnit)
            mLblMinutes?.setTextColor(it.clrTimeUnit)
            mLblSeconds?.setTextColor(it.clrTimeUnit)
            mLblLeft?.setTextColor(it.clrTextLeft)
            mLblDesc?.setTextColor(it.clrDesc)
            mDays?.setTextColor(it.clrTime)
            mHours?.setTextColor(it.clrTime)
            mMinutes?.setTextColor(it.clrTime)
            mSeconds?.setTextColor(it.clrTime)
            mSemicolonOne?.setTextColor(it.clrTime)
            mSemicolonTwo?.setTextColor(it.clrTime)
            mSemicolonThree?.setTextColor(it.clrTime)
        }
        // Glide is bound to the application context, so the request follows the app's lifecycle
        // rather than the host screen's. The placeholder shows until the image arrives, and then
        // the loaded drawable cross-fades in. promo_background must exist in the layout, or the !!
        // throws.
        Glide.with(context.applicationContext)
                .load(info.backgroundUrl)
                .placeholder(R.drawable.promo_banner_default)
                .crossFade()
                .into(object : ViewGroupTarget<GlideDrawable>(mPromoBackground!!) {
                    // The loaded drawable becomes the background of the group rather than image
                    // content, with the same API 16 split as onSizeChanged.
                    override fun setResource(resource: GlideDrawable) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mPromoBackground?.background = resource
                        } else {
                            @Suppress("DEPRECATION")
                            mPromoBackground?.setBackgroundDrawable(resource)
                        }
                    }
                })
        if (TextUtils.isEmpty(info.textExtra)) {
            // fall back to the text registered for this promo id
            val tmpText = PromoTextHandler.handleText(context, info.id)
            // With neither promo text nor fallback text, the view is cleared and set GONE so it
            // takes no space.
            if (TextUtils.isEmpty(tmpText)) {
                mTextExtra?.text = ""
                mTextExtra?.visibility = GONE
            } else {
                mTextExtra?.text = tmpText
                mTextExtra?.visibility = VISIBLE
                // A TextView only scrolls a marquee ellipsis while selected, so selection is set
                // whenever text is shown.
                mTextExtra?.isSelected = true
            }
        } else {
            mTextExtra?.text = info.textExtra
            mTextExtra?.visibility = VISIBLE
            mTextExtra?.isSelected = true
        }
        // A running timer counts to the previous promo's end date, so it is dropped and restarted
        // from this promo's end date.
        endTimer()
        startTimer()
    }
    /**
     * Stopping rather than pausing is enough, because onResume recomputes the remaining time from
     * the clock, so the countdown shows the current value after any pause.
     */
    fun onPause() {
        endTimer()
    }

    fun onResume() {
        startTimer()
    }
    /**
     * Nulling the field after cancel is required, since startTimer refuses to start while the
     * field is set.
     */
    private fun endTimer() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }
    private fun startTimer() {
        // The null check keeps a second timer from running beside the first, and the mInfo check
        // makes a call before load() a no-op.
        if (countDownTimer == null && mInfo != null) {
            val currentTimeMillis = System.currentTimeMillis()
            val endDate = mInfo!!.endDate

            // Clamped so an ended promo starts a zero-length countdown instead of a negative one:
            // an end 5000 ms ago gives 0, and an end 90 seconds ahead gives 90000.
            val delta = if (currentTimeMillis > endDate) {
                0L
            } else {
                endDate - currentTimeMillis
            }
            countDownTimer = CountDownUtil(delta, 1000)
            countDownTimer?.setCallback(countDownCallback)
            countDownTimer?.start()
        }
    }
}
