/*
 * Title bar view that inflates view_top_bar into itself and forwards its back and close taps to a
 * single OnTopViewListener. All three constructors run the same initView, so the child views exist
 * before any setter is called. Clicks made before setListener, or while the listener is null, are
 * ignored.
 */
package com.mivitra.charge.views.customs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivitra.charge.R;

public class TopView extends LinearLayout {

    private TextView tvTitle;


    private Context mContext;
    private ImageButton ivbtnBack;//返回按钮
    private RelativeLayout bgView;
    private ImageView ivClose;
    /**
     * Receives both button callbacks; each setListener call replaces it.
     */
    private OnTopViewListener mTopViewListener;

    public TopView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public TopView(Context context, AttributeSet attrs,
                   int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below search them.
        LayoutInflater.from(mContext).inflate(R.layout.view_top_bar, this);

        tvTitle = findViewById(R.id.top_title);
        ivbtnBack = findViewById(R.id.top_back);
        ivClose = findViewById(R.id.iv_close_page);
        ivbtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTopViewListener != null) {
                    mTopViewListener.onBack();
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTopViewListener != null) {
                    // The close image reports through onAction, not through a separate close
                    // callback.
                    mTopViewListener.onAction();
                }
            }
        });

        bgView = findViewById(R.id.top_bar);
    }

    public void showClose(boolean show) {
        // GONE removes the button from the layout, so neighbouring views take its space instead of
        // leaving a gap.
        ivClose.setVisibility(show ? VISIBLE : GONE);
    }

    public void showBack(boolean show) {
        ivbtnBack.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isBackShow() {
        // Reports false for both GONE and INVISIBLE.
        return ivbtnBack.getVisibility() == VISIBLE;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setListener(OnTopViewListener listener) {
        mTopViewListener = listener;
    }

    /**
     * 设置顶部的背景
     */
    public void setNullBg() {
        // Whatever is behind the bar shows through.
        bgView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Implemented by whoever calls setListener, to react to the bar's two buttons.
     */
    public interface OnTopViewListener {
        /**
         * 返回按钮点击事件
         */
        public void onBack();

        /**
         * 关闭按钮点击事件
         */
        public void onAction();
    }
}
