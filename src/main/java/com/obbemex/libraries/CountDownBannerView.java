/*
 * A banner view that inflates a fixed layout into itself and shows a days, hours, minutes and
 * seconds countdown beside a background, an icon and three texts. All four constructors go through
 * setupLayout, which finds the child views and, when XML attributes are present, applies the
 * styled background, icon and texts. After construction, startCountDown runs a CountDownTimer
 * whose callbacks write zero-padded values into the four number views, and stop cancels it.
 */
package com.obbemex.libraries;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obbemex.libraries.countdownbanner.R;
import com.obbemex.widget.RobotoTextView;

import java.util.concurrent.TimeUnit;

public class CountDownBannerView extends FrameLayout {

    /**
     * Pads to at least two digits; larger values print in full, so 123 days shows as "123".
     */
    private static final String FORMAT = "%02d";
    /**
     * Null until the first startCountDown, which is why stop checks it before cancelling.
     */
    private CountDownTimer countDownTimer;

    public CountDownBannerView(Context context) {
        super(context);
        setupLayout(context, null, 0);
    }

    public CountDownBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout(context, attrs, 0);
    }

    public CountDownBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CountDownBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupLayout(context, attrs, defStyleAttr);
    }

    private RobotoTextView daysView;
    private RobotoTextView hoursView;
    private RobotoTextView minutesView;
    private RobotoTextView secondsView;
    private ViewGroup promoBackground;
    private ImageView promoIcon;
    private int promoBackgroundId;
    private int iconId;
    private String titleText;
    private String descriptionText;
    private String extraText;
    private RobotoTextView title;
    private RobotoTextView description;
    private RobotoTextView extra;

    private void setupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // With a null parent, the inflated root gets default FrameLayout parameters when addView
        // attaches it at the end of this method.
        View view = LayoutInflater.from(context).inflate(R.layout.count_down_banner, null);
        daysView = view.findViewById(R.id.days);
        hoursView = view.findViewById(R.id.hours);
        minutesView = view.findViewById(R.id.minutes);
        secondsView = view.findViewById(R.id.seconds);
        promoBackground = view.findViewById(R.id.promo_background);
        promoIcon = view.findViewById(R.id.promo_icon);
        title = view.findViewById(R.id.discount);
        description = view.findViewById(R.id.discount_description);
        extra = view.findViewById(R.id.extra);

        // A view built in code without attributes keeps the background, icon and texts from the
        // layout file, and callers set texts through the setters below.
        if (attrs != null) {
            final TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.CountDownBannerView, defStyleAttr, 0);
            // The fallback drawables apply when the attribute is absent from the XML and from the
            // default style.
            promoBackgroundId = style.getResourceId(R.styleable.CountDownBannerView_cdb_background, R.drawable.bg_default_banner);
            iconId = style.getResourceId(R.styleable.CountDownBannerView_cdb_icon, R.drawable.ic_welcome_chart);
            titleText = style.getString(R.styleable.CountDownBannerView_cdb_title);
            descriptionText = style.getString(R.styleable.CountDownBannerView_cdb_description);
            extraText = style.getString(R.styleable.CountDownBannerView_cdb_extra);

            promoBackground.setBackgroundResource(promoBackgroundId);
            promoIcon.setImageResource(iconId);
            title.setText(titleText);
            description.setText(descriptionText);
            extra.setText(extraText);

            // The TypedArray is recycled only after every value is read from it.
            style.recycle();
        }

        addView(view);
    }

    /**
     * Ticks come every 1000 ms on the calling thread, which must be the UI thread because the
     * callbacks change views. Each call cancels the previous timer before replacing it.
     */
    public void startCountDown(long timeInMillis) {
        stop();
        countDownTimer = new CountDownTimer(timeInMillis, 1000) {
            @Override
            public void onTick(long milisUntilFinished) {

                // Each unit is peeled off the remainder in turn; for 90,061,000 ms, days is 1
                // leaving 3,661,000, hours is 1 leaving 61,000, minutes is 1 leaving 1,000, and
                // seconds is 1.
                long days = TimeUnit.MILLISECONDS.toDays(milisUntilFinished);
                long day = milisUntilFinished - TimeUnit.DAYS.toMillis(days);
                long hours = TimeUnit.MILLISECONDS.toHours(day);
                long hour = day - TimeUnit.HOURS.toMillis(hours);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(hour);
                long minute = hour - TimeUnit.MINUTES.toMillis(minutes);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(minute);

                daysView.setText(String.format(FORMAT, days));
                hoursView.setText(String.format(FORMAT, hours));
                minutesView.setText(String.format(FORMAT, minutes));
                secondsView.setText(String.format(FORMAT, seconds));

            }

            @Override
            public void onFinish() {
                // Only the seconds view is set to 00 here; the other three keep the text from the
                // last tick.
                secondsView.setText(String.format(FORMAT, 0));

            }
        }.start();
    }

    public void stop(){
        // Does nothing before the first start, and cancelling an already finished timer has no
        // visible effect.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    /**
     * The setters work at any time after construction because setupLayout has already found the
     * text views.
     */
    public void setTitle(String text){
        title.setText(text);
    }

    public void setDescription(String text){
        description.setText(text);
    }

    public void setExtra(String text){
        extra.setText(text);
    }

}
