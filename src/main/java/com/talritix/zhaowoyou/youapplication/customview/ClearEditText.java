/*
 * An EditText with a right-side icon whose role depends on the styleable type attribute: for type
 * 0 the icon clears the text and is shown only while the field has focus and holds text, and for
 * any other type it stays visible and switches the input between hidden and visible password on
 * each tap. The view registers itself as its own focus listener and text watcher, so focus and
 * typing drive the icon state. It also caps input length with a length filter and can show a toast
 * once the text reaches the cap, and it can play a horizontal shake animation.
 */
package com.talritix.zhaowoyou.youapplication.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.util.MediaUtils;

public class ClearEditText extends AppCompatEditText implements
		View.OnFocusChangeListener, TextWatcher {

	/**
	 * 删除按钮的引用
	 */
	private Drawable mClearDrawable;
	/**
	 * 控件是否有焦点
	 */
	private boolean hasFocus;

	private LayoutInflater mInflater;

	/**
	 * Toast threshold, 0 until a setMaxLength overload runs; the constructor's length cap of 40
	 * does not set it.
	 */
	private  int maxLength;
	private boolean isToast;
	private String content;
	public ClearEditText(Context context) {
		this(context, null);
		mInflater = LayoutInflater.from(context);

	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);
		// Every instance starts with a 40-character cap; either setMaxLength overload replaces it.
		setMax(40);
	}

    /**
     * 抖动动画
     * @param counts 1秒钟抖动多少次
     */
    public static Animation shakeAnimation(int counts){
        // CycleInterpolator maps time to a sine over counts cycles, so the 10 px offset swings
        // between -10 and +10; shakeAnimation(5) gives 5 swings in the 1000 ms duration.
        Animation translateAnimation=new TranslateAnimation(0,10,0,0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

	private  boolean eyeOpen = false;
    private int type = 0;//0:普通输入框  1：密码输入框
	private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText);
        type = array.getInt(R.styleable.ClearEditText_type, 0);
        array.recycle();
        // Index 2 is the end/right slot; the relative lookup finds a drawableEnd, falling back to
        // drawableRight.
        mClearDrawable = getCompoundDrawablesRelative()[2];
        if (mClearDrawable == null) {
            //左 上 右 下
            mClearDrawable = getCompoundDrawables()[2];
        }
		// setCompoundDrawables draws with the drawable's current bounds, so they are set once here
		// to the intrinsic size.
		if (mClearDrawable != null) {
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
                    mClearDrawable.getIntrinsicHeight());
		}

		// Only the clear-button type starts with the icon hidden; the password type keeps it
		// visible as the toggle.
		if (type == 0) {
			setClearIconVisible(false);
		}
		// A later setOnFocusChangeListener from outside would replace this one and stop the
		// focus-driven icon updates.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Cached so onTextChanged can tell whether the icon may be shown.
		this.hasFocus = hasFocus;
                if (type == 0){
                    if (hasFocus) {
                        setClearIconVisible(getText() != null ? getText().toString().length() > 0 : false);
                    } else {
                        setClearIconVisible(false);
                    }

                }
	}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (type == 0) {
            if (hasFocus) {
                setClearIconVisible(s.length() > 0);
            }
        }
        // Fires on each text change that leaves the length at or above maxLength, so with
        // maxLength 11 entering the 11th character shows content.
        if (isToast && s.length() >= maxLength){
            MediaUtils.showToast(getContext(),content);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// For type 0 the right drawable is null while hidden, so taps there pass through
			// untouched.
			if (getCompoundDrawables()[2] != null) {
				// Only the x band between the start of the right padding area and the inner right
				// padding counts; y is not checked. For example, width 500, total right padding 80
				// and padding 20 give a hit for x in (420, 480).
				boolean touchable = event.getX() > (getWidth()
						- getTotalPaddingRight())
						&& (event.getX() < ((getWidth() - getPaddingRight())));
				if (touchable) {
					if (type == 0){
						this.setText("");
					}else{
                        // eyeOpen true means the text is currently visible; the selected state
                        // follows it.
                        if (eyeOpen) {
                            this.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            setSelected(false);
                        } else {
                            this.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            setSelected(true);
                        }
						// Puts the cursor back at the end after the input type change.
						this.setSelection(getText() != null ? getText().toString().length() : 0);
						eyeOpen = !eyeOpen;
					}
				}
			}
		}
		// Still delegated, so normal cursor and focus handling run even when the icon was hit.
		return super.onTouchEvent(event);
	}

	protected void setClearIconVisible(boolean visible) {
		// Only the right slot changes; the other three drawables are passed back unchanged.
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

    public void setMax(int max) {
        // A negative max drops every filter, not just the length one; 0 allows no input.
        if (max >= 0) setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        else setFilters(new InputFilter[]{});
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		this.isToast = false;
		setMax(maxLength);
		// The watcher is removed before it is added again, so repeated calls never register it
		// twice and never show the toast twice per change.
		removeTextChangedListener(this);
		addTextChangedListener(this);
	}

	public void setMaxLength(int maxLength,String content,boolean isToast) {
		this.maxLength = maxLength;
		this.content = content;
		this.isToast = isToast;
		setMax(maxLength);
		removeTextChangedListener(this);
		addTextChangedListener(this);
	}

    /**
     * 设置晃动
     */
    public void setShakeAnimation(){
        this.startAnimation(shakeAnimation(5));
    }

}
