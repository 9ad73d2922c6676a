/*
 * Builds a tappable list of UTC offset rows once, at construction, inside the inflated layout's
 * LinearLayout. Each row is a WatchTextView labelled with the local_time_utc string followed by
 * the offset text. Its click handler passes that row's UTCTimeModel to whatever listener is set
 * when the row is tapped.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.databinding.LayoutLocalTimeUtcBinding;
import jp.co.norvazo.cal.w770riiiver.model.UTCTimeModel;

/**
 * ローカルタイム UTC オフセット一覧
 * One row per UTCTimeModel.getList() entry (-12:00 to +14:00 in 15-minute steps); a tap reports
 * the offset to the listener.
 */
public class LocalTimeUTCLayout extends RelativeLayout {

    private LayoutLocalTimeUtcBinding binding;
    private UTCSelectListener listener;

    public LocalTimeUTCLayout(Context context) {
        super(context);
        initView(context);
    }

    public LocalTimeUTCLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LocalTimeUTCLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        binding = LayoutLocalTimeUtcBinding.inflate(LayoutInflater.from(context), this, true);

        // The row height is 44 dp, converted to pixels once and used for every row.
        int rowHeight = (int) (44 * context.getResources().getDisplayMetrics().density);
        // The rows follow the order of the returned list and are built only here, so the list is
        // read once per view.
        for (final UTCTimeModel utcTime : UTCTimeModel.getList()) {
            WatchTextView row = new WatchTextView(context);
            row.setText(context.getString(R.string.local_time_utc) + utcTime.getUTCTimeString());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            row.setTextColor(ContextCompat.getColor(context, R.color.text_black));
            row.setGravity(Gravity.CENTER);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the row is tapped, so setListener may come after
                    // construction. Taps before any listener is set are dropped.
                    if (listener != null) {
                        listener.onUTCSelected(utcTime);
                    }
                }
            });
            // The row takes the full width, so the centred text sits in the middle of the row.
            binding.LinearLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    public void setListener(UTCSelectListener listener) {
        this.listener = listener;
    }

    public interface UTCSelectListener {
        void onUTCSelected(UTCTimeModel utcTime);
    }
}
