/*
 * Provides a title bar with a back button that forwards back presses to a registered
 * SmartNavigationBarListener. setWhite and setBlack pick the text color and back icon. They also
 * remember that color, so setEnable can restore it and setDisable can choose a matching grey. On
 * devices above API level 34, the bar pads its top by 40dp when it is built.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.norvazo.cal.w770riiiver.R;

public class SmartNavigationBar extends RelativeLayout implements OnClickListener{
	private Context con;
    private TextView title;
    private ImageButton btnBack;
    private ImageButton btnMenu;
    private SmartNavigationBarListener listener;
    /**
     * Stays 0 until setWhite or setBlack runs; setEnable reapplies this value and setDisable
     * compares against the white resource color.
     */
    private int navigationColor;

    public SmartNavigationBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public SmartNavigationBar(Context context) {
        super(context);
        initView(context);
    }

    public SmartNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }



    public SmartNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

	@Override
	public void onClick(View isv) {
        if( listener != null ) {
            switch (isv.getId()) {
                case R.id.smart_navigation_back:
                    listener.backClicked();
                    break;
                default:
                    break;
            }

        }
	}

    private void initView(Context context){
    	con = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_smart_navigation_bar, this);

        title = (TextView) view.findViewById(R.id.smart_navigation_title);
        btnBack = (ImageButton) view.findViewById(R.id.smart_navigation_back);


        // デバイスがAndroid15以上のバージョンの場合は、40dpの余白を追加
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 15以上のバージョンを判定
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int topPaddingInDp = 40; // 必要な上部の余白（dp単位）
            // The cast truncates: at density 2.75, 40 × 2.75 gives 110 px, and at 1.5 it gives 60
            // px.
            int topPaddingInPx = (int) (topPaddingInDp * metrics.density); // dpをpxに変換

            // 既存のpaddingと新しい上部paddingを設定
            setPadding(getPaddingLeft(), topPaddingInPx, getPaddingRight(), getPaddingBottom());
        }

        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( listener != null ) listener.backClicked();
            }
        });

    }

    public void setTitle(String str) {
        title.setText(str);
    }
    public void setWhite() {
    	navigationColor = ContextCompat.getColor(con, R.color.white);
    	title.setTextColor(navigationColor);
    	btnBack.setImageDrawable(ContextCompat.getDrawable(con, R.drawable.navigation_white_back_selector));
    }
    public void setBlack() {
    	navigationColor = ContextCompat.getColor(con, R.color.black);
    	title.setTextColor(navigationColor);
    	btnBack.setImageDrawable(ContextCompat.getDrawable(con, R.drawable.navigation_black_back_selector));
    }
    public void setHidden() {
    	// GONE also removes the bar from layout, unlike INVISIBLE, so the views below move up.
    	setVisibility(GONE);
    }

    public void setListener(SmartNavigationBarListener listner) {
        this.listener = listner;
    }

    /**
     * ナビゲーションを有効にする.
     */
    public void setEnable(){
    	if(title!=null) title.setTextColor(navigationColor);
    	if(btnBack!=null) btnBack.setEnabled(true);
    }

    /**
     * ナビゲーションを無効にする.
     */
    public void setDisable(){
    	// A white bar dims to text_grey and any other color to text_navigation_disable; the back
    	// button is disabled in both cases.
    	if (navigationColor == ContextCompat.getColor(con, R.color.white)) {
			title.setTextColor(ContextCompat.getColor(con, R.color.text_grey));
		}else{
			title.setTextColor(ContextCompat.getColor(con, R.color.text_navigation_disable));
		}
		btnBack.setEnabled(false);
    }

    /**
     * メニューの表示切替（現在は何もしない）.
     */
    public void setMenuVisibility(boolean isShow) {
    }

    public interface SmartNavigationBarListener {
        public void backClicked();
        public void iiideaBackClicked();
        public void iiideaBackTitleClicked();
        public void settingClicked();
    }

}
